/*
 * Fills in each court bookmark row and links its delete button to the callback. On every bind, the
 * _id and FDNAME of the cursor's current row go into a new CustomOnClickListener, so a later click
 * reports that row even after the cursor has moved.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.view.View
import android.widget.Button
import android.widget.SimpleCursorAdapter

import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * 我的書籤 - 每列的刪除按鈕回呼 callback
 */
class SimpleBookmarkerFcourtCursorAdapter(context: Context,
                                          layout: Int,
                                          c: Cursor,
                                          from: Array<String>,
                                          to: IntArray,
                                          private val callback: OnCustomClickListener) : SimpleCursorAdapter(context, layout, c, from, to) {

    override fun bindView(view: View, context: Context, cursor: Cursor) {

        super.bindView(view, context, cursor)

        val sId = cursor.getString(cursor.getColumnIndex("_id"))

        val sTitle = cursor.getString(cursor.getColumnIndex("FDNAME"))

        val btnDelete = view.findViewById<Button>(R.id.Bookmarker_btnDelete_Id)
        // cursor.position is read during bindView, while the cursor is on the row being bound;
        // setting a new listener replaces the one left on a recycled view.
        btnDelete.setOnClickListener(CustomOnClickListener(callback, cursor.position,sId,sTitle))

    }

}

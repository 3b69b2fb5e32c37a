/*
 * Fills in each bookmark row and links its delete button to the callback passed in the
 * constructor. Every bind captures the row's _id, FDNAME and cursor position in its own
 * CustomOnClickListener, so the callback can tell which row was pressed.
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
class SimpleBookmarkerFlnameCursorAdapter(context: Context,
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
        // The listener is set again on every bind because list rows are reused, and a row left
        // with an old listener would report the wrong id and title.
        btnDelete.setOnClickListener(CustomOnClickListener(callback, cursor.position,sId,sTitle))

    }

}

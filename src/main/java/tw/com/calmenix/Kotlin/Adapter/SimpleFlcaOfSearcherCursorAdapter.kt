package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.view.View
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * Adapter for the search list. Each row shows the count of articles whose content matches.
 */
class SimpleFlcaOfSearcherCursorAdapter(context: Context, layout: Int, c: Cursor, from: Array<String>, to: IntArray) : SimpleCursorAdapter(context, layout, c, from, to) {

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        super.bindView(view, context, cursor)

        val tvCount = view.findViewById<View>(R.id.Searcher_tvCount_Id) as TextView
        // The CNT value is shown as stored, followed by the label suffix. For example, "3" gives
        // "3條條文內容符合".
        tvCount.text = cursor.getString(cursor.getColumnIndex("CNT")) + "條條文內容符合"
    }
}

/*
 * Binds each chapter row as the chapter text FLDATA followed by " §" and the number FLNO, with the
 * section sign and number drawn smaller.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * Each row shows the chapter text (FLDATA) followed by a "§" sign and the article number (FLNO)
 * in a smaller size.
 */
class SimpleFlnameTabChpaterCursorAdapter(context: Context, layout: Int, c: Cursor, from: Array<String>, to: IntArray) : SimpleCursorAdapter(context, layout, c, from, to) {


    override fun bindView(view: View, context: Context, cursor: Cursor) {
        super.bindView(view, context, cursor)

        val tvFldata = view.findViewById<View>(R.id.Flname_tvFldata_Id) as TextView
        val sj = cursor.getString(cursor.getColumnIndex("FLDATA")) + " §" + cursor.getString(cursor.getColumnIndex("FLNO"))
        val ss = SpannableString(sj)
        // The span runs from the last "§" through FLNO's length plus one for the sign itself.
        // Example: FLDATA "A" and FLNO "3-1" give "A §3-1", and "§3-1" at indices 2 to 5 is drawn
        // at 70% size.
        ss.setSpan(RelativeSizeSpan(0.7f),
                sj.lastIndexOf("§"),
                sj.lastIndexOf("§") + cursor.getString(cursor.getColumnIndex("FLNO")).length + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvFldata.text = ss
    }
}

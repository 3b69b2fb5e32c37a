/*
 * Binds rows of a law's chapter and article list, and each row's ATYPE column chooses one of two
 * layouts inside the same row view. Heading rows (ATYPE 0) show FLDATA alone. Article rows (ATYPE
 * 1) show an underlined bold number and the article text. Each branch shows its own layout and
 * hides the other, because row views are reused. Any other ATYPE value leaves both layouts as they
 * were.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * Adapter for a law's chapter and article list.
 * Depending on whether a row represents an article (ATYPE=1) or a heading (ATYPE=0),
 * the appropriate layout row is shown.
 */
class SimpleFlnameTabChapterListCursorAdapter(context: Context, layout: Int, c: Cursor, from: Array<String>, to: IntArray) :
        SimpleCursorAdapter(context, layout, c, from, to) {

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        super.bindView(view, context, cursor)

        val linearlayout_list2 = view.findViewById<View>(R.id.Flname_tab_listall_list2) as LinearLayout
        val linearlayout_list3 = view.findViewById<View>(R.id.Flname_tab_listall_list3) as LinearLayout


        //ATYPE:0:{FLDATA}; 1:{FLNO1 FLDATA}
        if (cursor.getString(cursor.getColumnIndex("ATYPE")) == "0") {
            // Heading row: only the FLDATA text is shown, in the list2 layout.
            val tvFldata = view.findViewById<View>(R.id.Flname_tvFldata_Id) as TextView
            tvFldata.text = cursor.getString(cursor.getColumnIndex("FLDATA"))
            linearlayout_list2.visibility = View.VISIBLE
            linearlayout_list3.visibility = View.GONE

        } else if (cursor.getString(cursor.getColumnIndex("ATYPE")) == "1") {
            val tvFno_tab_fpoint = view.findViewById<View>(R.id.Flname_tvFno_Id) as TextView
            // When LNDEFINE is "*", FLNO1 is shown padded with single spaces. Otherwise it is
            // wrapped as an article number, so FLNO1 "12" gives "第 12 條".
            val s = if (cursor.getString(cursor.getColumnIndex("LNDEFINE")) == "*") " " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " " else "第 " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " 條"

            tvFno_tab_fpoint.setText(Html.fromHtml("<b><u>$s</u></b>"), TextView.BufferType.SPANNABLE)


            val tvFldata_tab_chaptertext = view.findViewById<View>(R.id.Flname_tvFldata_Des) as TextView
            val sj = cursor.getString(cursor.getColumnIndex("FLDATA"))
            // Carriage returns are stripped so only the LF line breaks remain in the plain-text
            // article body.
            tvFldata_tab_chaptertext.text = sj.replace("\r", "")

            linearlayout_list2.visibility = View.GONE
            linearlayout_list3.visibility = View.VISIBLE
        }
    }
}

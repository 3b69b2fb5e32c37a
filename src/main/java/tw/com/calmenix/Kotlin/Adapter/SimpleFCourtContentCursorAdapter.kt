/*
 * Fills in the detail view of a court decision from the cursor. The issue and content texts lose
 * their carriage returns, the TITLE column is shown bold and underlined through HTML, and CDATE in
 * YYYYMMDD form is shown as a 民國 date by transDate.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.text.Html
import android.view.View
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import tw.com.calmenix.andlawbankbigsixlaw.R

class SimpleFCourtContentCursorAdapter(context: Context, layout: Int, c: Cursor, from: Array<String>, to: IntArray) : SimpleCursorAdapter(context, layout, c, from, to) {
    private var layoutid: Int = 0

    override fun bindView(view: View, context: Context, cursor: Cursor) {

        super.bindView(view, context, cursor)

        val sPOINT = cursor.getString(cursor.getColumnIndex("CISSUE"))
        val tvPOINT = view.findViewById<TextView>(R.id.Fcourt_tvPOINT_Content)
        // Removing \r leaves only \n line breaks, so text stored with CRLF endings does not show
        // stray characters in the TextView.
        tvPOINT.text = sPOINT.replace("\r", "")

        val sCCONTENT = cursor.getString(cursor.getColumnIndex("CCONTENT"))
        val tvCCONTENT = view.findViewById<TextView>(R.id.Fcourt_tvCCONTENT_Content)
        tvCCONTENT.text = sCCONTENT.replace("\r", "")

        val sCCASE_Mix = cursor.getString(cursor.getColumnIndex("TITLE"))
        val tvCCASE_Mix = view.findViewById<TextView>(R.id.Fcourt_tvCCASE_Mix_Id)
        // TITLE is put into the markup as is, so any tags it contains are also read as HTML.
        tvCCASE_Mix.setText(Html.fromHtml("<b><u>$sCCASE_Mix</u></b>"), TextView.BufferType.SPANNABLE)


        val sCDATE = cursor.getString(cursor.getColumnIndex("CDATE"))
        val tvCDATE = view.findViewById<TextView>(R.id.Fcourt_tvCDATE_Id)
        // CDATE must be at least six characters, and its first four must be digits, or transDate
        // throws.
        tvCDATE.text = transDate(sCDATE)

    }


    /**
     * 民國年 傳入 YYYYMMDD
     */
    private fun transDate(sDate: String): String {

        // The year is the Gregorian year minus 1911, so an input starting with 2010 gives 99.
        // Everything after the sixth character becomes the day.
        val sYear = sDate.substring(0, 4)
        val abbrYear = (sYear.toInt() - 1911).toString()

        val sMonth = sDate.substring(4, 6)
        val sDay = sDate.substring(6)

        return "民國" + abbrYear + "年" + sMonth + "月" + sDay + "日"
    }


}

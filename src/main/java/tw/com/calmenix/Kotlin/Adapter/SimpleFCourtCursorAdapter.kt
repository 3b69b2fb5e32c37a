/*
 * Fills in search-result rows of court decisions. CISSUE is shown with keyword matches marked in
 * red, TITLE in bold blue and CDATE as a 民國 date. The keyword and its regex pattern are set once
 * in the constructor and read on every bind.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.text.Html
import android.view.View
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import tw.com.calmenix.andlawbankbigsixlaw.R

class SimpleFCourtCursorAdapter(context: Context, layout: Int, c: Cursor,from: Array<String>, to: IntArray,
                                private var sKeyword: String,private var sKeywordPattern:String) : SimpleCursorAdapter(context, layout, c, from, to) {

    override fun bindView(view: View, context: Context, cursor: Cursor) {

        super.bindView(view, context, cursor)

        // getColumnIndex returns -1 for a column missing from the query, and getString then
        // throws, so the cursor must include CISSUE, TITLE and CDATE.
        val sCISSUE = cursor.getString(cursor.getColumnIndex("CISSUE"))
        val tvCISSUE = view.findViewById<TextView>(R.id.Fcourt_tvCISSUE_Id)

        // An empty keyword shows CISSUE as HTML without highlighting. Otherwise every match of
        // sKeywordPattern, a regex, is replaced by sKeyword in red. The matched text itself is not
        // kept, and sKeyword is shown as written.
        if(sKeyword.equals("")){
            // Even with no keyword, the text goes through Html.fromHtml, so tags inside CISSUE
            // show as formatting, not as literal text.
            tvCISSUE.setText(Html.fromHtml(sCISSUE.replace("\r", "")), TextView.BufferType.SPANNABLE)
        }else{

            // 以紅字標示符合關鍵字樣式的文字
            var sReplaced = sCISSUE.replace("\r", "")
                    .replace(sKeywordPattern.toRegex(), "<font color='red'>${Regex.escapeReplacement(sKeyword)}</font>")


            // Regex.escapeReplacement makes any $ or \ in sKeyword literal. The inserted font tags
            // become red colour spans when fromHtml parses the string.
            tvCISSUE.setText(Html.fromHtml(sReplaced), TextView.BufferType.SPANNABLE)
        }

        val sCCASE_Mix = cursor.getString(cursor.getColumnIndex("TITLE"))
        val tvCCASE_Mix = view.findViewById<TextView>(R.id.Fcourt_tvCCASE_Mix_Id)
        // TITLE is put into the markup unescaped and rendered bold and blue.
        tvCCASE_Mix.setText(Html.fromHtml("<b><font color='blue'>$sCCASE_Mix</font></b>"), TextView.BufferType.SPANNABLE)

        val sCDATE = cursor.getString(cursor.getColumnIndex("CDATE"))
        val tvCDATE = view.findViewById<TextView>(R.id.Fcourt_tvCDATE_Id)
        // transDate needs CDATE to have at least six characters, with the first four digits a
        // year.
        tvCDATE.text = transDate(sCDATE)

    }

    /**
     * 民國年 傳入 YYYYMMDD
     */
    private fun transDate(sDate: String): String {

        // Subtracting 1911 turns the Gregorian year into a 民國 year, so 2010 gives 99. Any
        // characters after the sixth are kept as the day.
        val sYear = sDate.substring(0, 4)
        val abbrYear = (sYear.toInt() - 1911).toString()

        val sMonth = sDate.substring(4, 6)
        val sDay = sDate.substring(6)

        return "民國" + abbrYear + "年" + sMonth + "月" + sDay + "日"
    }

}

/*
 * Binds each row of a case list from a cursor: SimpleCursorAdapter first fills its mapped views,
 * then bindView builds a bold blue case label from JCODE, JYEAR, JCASE and JNO and fills the title
 * and content rows from JTITLE and JCONTENT. Every row shares the keyword and keyword pattern
 * given at construction. With an empty keyword the text is shown as is. Otherwise each pattern
 * match is shown as the keyword in red, and the content is cut to a short window around its first
 * match.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import java.util.regex.Pattern

import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * Adapter for the case list. Displays the combined case label (classification, year, case number),
 * title, and excerpt. Keyword highlighting is applied in red on both the title and content fields.
 * If the title is empty, the title row is hidden; same behavior for content.
 */
class SimpleFjudgeCursorAdapter(context: Context, layout: Int, c: Cursor, from: Array<String>, to: IntArray,
                                private val sKeyword: String,
                                private val sKeywordPattern: String) :
        SimpleCursorAdapter(context, layout, c, from, to) {

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        super.bindView(view, context, cursor)
        val caseNumber: String
        var caseNumberMix: String

        val sType = cursor.getString(cursor.getColumnIndex("JCODE"))
        // JCODE picks the label prefix: A gives the civil-precedent label, B the
        // criminal-precedent label, and any unlisted code gives only the full-width colon.
        if (sType == "A") {
            caseNumber = "民事判例" + "："
        } else if (sType == "B") {
            caseNumber = "刑事判例" + "："
        } else if (sType == "E") {
            caseNumber = "判例" + "："
        } else {
            caseNumber = "："
        }

        // Code E is labelled as administrative precedent; every other code keeps the prefix chosen
        // above.
        caseNumberMix = if (sType == "E") "行政判例" + "：" else caseNumber

        val sJYEAR = cursor.getString(cursor.getColumnIndex("JYEAR"))
        val sJCASE = cursor.getString(cursor.getColumnIndex("JCASE"))
        val sJNO = cursor.getString(cursor.getColumnIndex("JNO"))
        // Example: JCODE A, JYEAR 88, JCASE X and JNO 123 give 民事判例：88年X字第123號.
        caseNumberMix += sJYEAR + "年" + sJCASE + "字第" + sJNO + "號"

        val tvYearCaseNoMix = view.findViewById<View>(R.id.Fjudge_tvYEARCASENO_Mix_Id) as TextView
        val cNumberMix = "<b><font color='blue'>" + caseNumberMix + "</font></b>"
        tvYearCaseNoMix.setText(Html.fromHtml(cNumberMix), TextView.BufferType.SPANNABLE)

        val linearLayout_Jtitle = view.findViewById<View>(R.id.linearLayout1) as LinearLayout
        val tvJtitle = view.findViewById<View>(R.id.Fjudge_tvJtitle_Id) as TextView
        val tvJtitle_Des = view.findViewById<View>(R.id.Fjudge_tvJtitle_Id_Des) as TextView
        val sj = cursor.getString(cursor.getColumnIndex("JTITLE"))
        val sTitleDes: String = view.resources.getString(R.string.Fjudge_tvTitle_Des)
        if (sj == "") {
            // Visibility is set in both branches because row views are reused, so a row hidden for
            // one empty title must be shown again for the next record.
            linearLayout_Jtitle.visibility = View.GONE
        } else {
            linearLayout_Jtitle.visibility = View.VISIBLE
            if (sKeyword == "") {
                tvJtitle.setText(Html.fromHtml(("<font color='blue'>$sTitleDes</font>$sj")), TextView.BufferType.SPANNABLE)
            } else {
                // Each pattern match is replaced by the keyword text itself, escaped so a $ or
                // backslash in it stays literal, wrapped in a red font tag; carriage returns then
                // become <br> so that Html.fromHtml keeps the line breaks.
                var sT = sj.replace(sKeywordPattern.toRegex(), "<font color='red'>${Regex.escapeReplacement(sKeyword)}</font>")
                sT = sT.replace("\\r".toRegex(), "<br>")
                tvJtitle.setText(Html.fromHtml(("<font color='blue'>$sTitleDes</font>$sT")), TextView.BufferType.SPANNABLE)
            }

        }
        // Cleared on every bind so a reused row shows nothing left over from an earlier bind.
        tvJtitle_Des.text = ""

        val linearLayout_Jcontent = view.findViewById<View>(R.id.linearLayout3) as LinearLayout
        val tvJcontent = view.findViewById<View>(R.id.Fjudge_tvJcontent_Id) as TextView
        val tvJcontent_Des = view.findViewById<View>(R.id.Fjudge_tvJcontent_Id_Des) as TextView
        val sjc = cursor.getString(cursor.getColumnIndex("JCONTENT"))
        if (sjc == "") {
            linearLayout_Jcontent.visibility = View.GONE
        } else {
            linearLayout_Jcontent.visibility = View.VISIBLE
            if (sKeyword == "") {
                val s = sjc.replace("\\r".toRegex(), "<br>")
                tvJcontent.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE)
            } else {
                // Cut a snippet of about 50 characters around the first keyword match
                val splits = sjc.replace("[\r\n]".toRegex(), "")
                // The pattern runs on the content with CR and LF removed, so the match position kP
                // indexes that joined text.
                val sP = Pattern.compile(sKeywordPattern)
                val sM = sP.matcher(splits)
                // With no match in the content, the content text is left empty.
                tvJcontent.text = ""
                if (sM.find()) {
                    val kP = sM.toMatchResult().start()
                    val nLen = splits.length
                    val sT: String
                    // A match within the first 10 characters shows the text from its start, capped
                    // at 50 characters plus trailing dots. Otherwise the window starts 10
                    // characters before the match. Example: with nLen 200 and kP 30 this gives
                    // dots, then characters 20 to 69, then dots. With nLen 60 and kP 30, only 40
                    // characters remain, so the result is dots followed by characters 20 to 59.
                    if (kP <= 10) {
                        if (nLen < 50) {
                            sT = splits.substring(0, nLen)
                        } else {
                            sT = splits.substring(0, 50) + "......"
                        }
                    } else {
                        sT = if (nLen - (kP - 10) < 50) "......" + splits.substring(kP - 10, nLen)
                        else "......" + splits.substring(kP - 10, kP - 10 + 50) + "......"
                    }

                    // Red highlight
                    var sT1 = sT.replace(sKeywordPattern.toRegex(), "<font color='red'>${Regex.escapeReplacement(sKeyword)}</font>")
                    sT1 = sT1.replace("\\r".toRegex(), "<br>")
                    tvJcontent.setText(Html.fromHtml(sT1), TextView.BufferType.SPANNABLE)
                }
            }
        }
        // Cleared on every bind for the same reason as the title description.
        tvJcontent_Des.text = ""
    }

    /**
     * 民國年
     */
    private fun transDate(sDate: String): String {
        var rDate = ""
        val sYear = sDate.substring(0, 4)//1999, 2012
        val sNewYear = (sYear.toInt() - 1911).toString()//88, 101
        val sM = sDate.substring(4, 6)
        val sD = sDate.substring(6)
        rDate = sNewYear + "." + sM + "." + sD
        return rDate//88.09.22, 101.09.22
    }
}

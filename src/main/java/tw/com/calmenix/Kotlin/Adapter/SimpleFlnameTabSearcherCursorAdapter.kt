/*
 * Binds law-article search results, showing each article number and its text with keyword matches
 * highlighted. The number wording follows each row's own LNDEFINE. When sKeyword is non-empty, the
 * text is turned into HTML, every match of sKeywordPattern is replaced by sKeyword in red, and the
 * result is rendered with Html.fromHtml.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.text.Html
import android.view.View
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import kotlin.text.Regex

import tw.com.calmenix.andlawbankbigsixlaw.R

class SimpleFlnameTabSearcherCursorAdapter(
        context: Context,
        layout: Int,
        c: Cursor,
        from: Array<String>,
        to: IntArray,
        internal var sKeyword: String,
        internal var sKeywordPattern: String)
//  來源資料與目標程式檔
    : SimpleCursorAdapter(context, layout, c, from, to) {

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        super.bindView(view, context, cursor)
        // Flname_tvFno_Id
        val tvFno_Id = view.findViewById<View>(R.id.Flname_tvFno_Id) as TextView
        // LNDEFINE is checked row by row here: rows marked "*" show FLNO1 bare, and all other rows
        // use the 第 N 條 form.
        if (cursor.getString(cursor.getColumnIndex("LNDEFINE")) != "*") {
            tvFno_Id.setText(Html.fromHtml("<b><u>第 " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " 條</u></b>"), TextView.BufferType.SPANNABLE)
        } else {
            tvFno_Id.setText(Html.fromHtml("<b><u> " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " </u></b>"), TextView.BufferType.SPANNABLE)
        }
        // Flname_tvFldata_Des
        val tvFldata_Id = view.findViewById<View>(R.id.Flname_tvFldata_Des) as TextView
        if (sKeyword == "") {
            var fldata = cursor.getString(cursor.getColumnIndex("FLDATA"))
            fldata = fldata.replace("\r", "")
            tvFldata_Id.text = fldata
        } else {
            var fldata = cursor.getString(cursor.getColumnIndex("FLDATA"))
            fldata = fldata.replace("\r", "")
            //  是否要將[\r\n]做換行
            fldata = fldata.replace("\n", "<br>")
            //  關鍵字樣式轉換
            var sReplaced = Regex(sKeywordPattern).replace(fldata, "<font color='red'>" + Regex.escapeReplacement(sKeyword) + "</font>")
            tvFldata_Id.setText(Html.fromHtml(sReplaced), TextView.BufferType.SPANNABLE)
        }
    }

}

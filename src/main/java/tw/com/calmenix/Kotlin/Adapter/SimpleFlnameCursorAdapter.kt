package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * Adapter for the law name list. When a keyword is given, the matches are rendered in red inside the name.
 * The "廢" image view is shown when the law is marked as abolished.
 */
class SimpleFlnameCursorAdapter(context: Context, layout: Int, c: Cursor, from: Array<String>, to: IntArray,
                                private val sKeyword: String,
                                private val sKeywordPattern: String) : SimpleCursorAdapter(context, layout, c, from, to) {
    internal var tvFlname_tvLnname_Id: TextView? = null

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        super.bindView(view, context, cursor)

        // Only an exact "*" in LNABNDN marks the law as abolished.
        val bFei = cursor.getString(cursor.getColumnIndex("LNABNDN")) == "*"
        val imgvFei = view.findViewById<View>(R.id.imgFei) as ImageView

        // Visibility is set in both branches because list rows are reused for other laws.
        if (bFei) {
            imgvFei.visibility = View.VISIBLE
        } else {
            imgvFei.visibility = View.GONE
        }

        // With an empty keyword, the name keeps whatever super.bindView put there.
        if (sKeyword != "") {
            //將對應的法規的名字變成紅色
            tvFlname_tvLnname_Id = view.findViewById<View>(R.id.Flname_tvLnname_Id) as TextView

            val sj = cursor.getString(cursor.getColumnIndex("LNNAME"))
            // Each pattern match is replaced by the keyword text in red.
            tvFlname_tvLnname_Id!!.setText(Html.fromHtml(sj.replace(sKeywordPattern.toRegex(), "<font color='red'>${Regex.escapeReplacement(sKeyword)}</font>")),
                    TextView.BufferType.SPANNABLE)
        }
    }
}

/*
 * Fills in each bookmark row from the cursor. SimpleCursorAdapter first does its own from/to
 * mapping, then the description TextView gets the FDNAME column and the count TextView gets CNT
 * with a 筆 suffix.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.view.View
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * 我的書籤 - 顯示名稱與筆數
 */
class SimpleBookmarkerCursorAdapter(context: Context, layout: Int, c: Cursor, from: Array<String>, to: IntArray) : SimpleCursorAdapter(context, layout, c, from, to) {
    private var layoutid: Int = 0

    override fun bindView(view: View, context: Context, cursor: Cursor) {

        super.bindView(view, context, cursor)


        // getColumnIndex returns -1 when a column is not in the cursor's projection, and getString
        // then throws, so the query behind this adapter must select both FDNAME and CNT.
        val sTitle = cursor.getString(cursor.getColumnIndex("FDNAME"))

        val tvTitle = view.findViewById<TextView>(R.id.Bookmarker_tvDes_Id)
        tvTitle.text = sTitle

        val sCnt = cursor.getString(cursor.getColumnIndex("CNT"))
        val tvCountDes = view.findViewById<TextView>(R.id.Bookmarker_tvCountDes_Id)
        // CNT is read as text and shown as is, so a count of 3 appears as "3 筆".
        tvCountDes.text = sCnt + " 筆"

    }


    /**
     * 民國年 傳入 YYYYMMDD
     */
    private fun transDate(sDate: String): String {

        val sYear = sDate.substring(0, 4)
        val abbrYear = (sYear.toInt() - 1911).toString()

        val sMonth = sDate.substring(4, 6)
        val sDay = sDate.substring(6)

        return "$abbrYear.$sMonth.$sDay"
    }


}

/*
 * Binds the rows of a law's listing cursor, showing one of three layout sections in each row. Row
 * 0 fills the header section through setData: the law name, a date line in the Minguo calendar,
 * and a foreword chosen by a validity date. Each later row picks its section from its ATYPE
 * column: "0" rows show only FLDATA, and "1" rows show a numbered article with its text. The
 * bLNDEFINE flag, read from row 0 at construction and set again in setData, decides whether
 * article numbers use the 第…條 wording or stand bare.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.content.Context
import android.database.Cursor
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.SimpleCursorAdapter
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date

import tw.com.calmenix.andlawbankbigsixlaw.R

class SimpleFlnameTabListallCursorAdapter(context: Context, layout: Int, c: Cursor, from: Array<String>, to: IntArray) : SimpleCursorAdapter(context, layout, c, from, to) {
    /**
     * Read from row 0's LNDEFINE when the adapter is made, so the form does not depend on which
     * row is bound first.
     */
    private var bLNDEFINE = c.moveToFirst() && c.getString(c.getColumnIndex("LNDEFINE")) == "*"

    override fun bindView(view: View, context: Context, cursor: Cursor) {

        // The superclass fills the from/to column mappings first, so the custom code below can
        // overwrite those views or hide them.
        super.bindView(view, context, cursor)

        val llflListData1 = view.findViewById<View>(R.id.Flname_tab_listall_list1) as LinearLayout
        val llflListData2 = view.findViewById<View>(R.id.Flname_tab_listall_list2) as LinearLayout
        val llflListData3 = view.findViewById<View>(R.id.Flname_tab_listall_list3) as LinearLayout

        // Each branch sets the visibility of all three sections, because a recycled row view may
        // arrive with another row's section still showing.
        if (cursor.position == 0) {
            this.setData(view, context, cursor)

            llflListData1.visibility = View.VISIBLE
            llflListData2.visibility = View.GONE
            llflListData3.visibility = View.GONE
        } else if (cursor.getString(cursor.getColumnIndex("ATYPE")) == "0") {
            val tvFldata_Id = view.findViewById<View>(R.id.Flname_tvFldata_Id) as TextView
            tvFldata_Id.text = cursor.getString(cursor.getColumnIndex("FLDATA"))

            llflListData1.visibility = View.GONE
            llflListData2.visibility = View.VISIBLE
            llflListData3.visibility = View.GONE
        } else if (cursor.getString(cursor.getColumnIndex("ATYPE")) == "1") {
            val tvFno_Id = view.findViewById<View>(R.id.Flname_tvFno_Id) as TextView
            // With bLNDEFINE set, the FLNO1 number is shown bare; otherwise it is wrapped as 第 N
            // 條. Both forms are rendered bold and underlined through Html.fromHtml.
            if (bLNDEFINE) {
                tvFno_Id.setText(Html.fromHtml("<b><u> " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " </u></b>"), TextView.BufferType.SPANNABLE)
            } else {
                tvFno_Id.setText(Html.fromHtml("<b><u>第 " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " 條</u></b>"), TextView.BufferType.SPANNABLE)
            }

            val tvFldata_Id = view.findViewById<View>(R.id.Flname_tvFldata_Des) as TextView
            var fldata = cursor.getString(cursor.getColumnIndex("FLDATA"))
            // Carriage returns are removed so that CRLF text leaves no stray character before each
            // line break.
            fldata = fldata.replace("\r", "")
            tvFldata_Id.text = fldata

            llflListData1.visibility = View.GONE
            llflListData2.visibility = View.GONE
            llflListData3.visibility = View.VISIBLE
        }
    }

    /**
     * Called only for row 0, and it fills every header view of the first section.
     */
    private fun setData(view: View, context: Context, myCursor: Cursor) {
        val tvLnname_Id = view.findViewById<View>(R.id.Flname_tvLnname_Id) as TextView
        tvLnname_Id.setText(Html.fromHtml("<b>" + myCursor.getString(myCursor.getColumnIndex("LNNAME")) + "</b>"), TextView.BufferType.SPANNABLE)

        // Chooses the prefix for the date line: LNABNDN "*" picks Des3 whatever the dates are;
        // otherwise Des1 when LNNDATE equals LNODATE, and Des2 when they differ.
        val ds = if (myCursor.getString(myCursor.getColumnIndex("LNABNDN")) == "*")
            context.getString(R.string.FLNAME_LNNDATE_Des3)
        else if (myCursor.getString(myCursor.getColumnIndex("LNNDATE")) == myCursor.getString(myCursor.getColumnIndex("LNODATE")))
            context.getString(R.string.FLNAME_LNNDATE_Des1)
        else
            context.getString(R.string.FLNAME_LNNDATE_Des2)

        val tvLnndate_Id = view.findViewById<View>(R.id.Flname_tvLnndate_Id) as TextView
        // LNNDATE has to be a yyyyMMdd string, because transDate cuts it at fixed offsets.
        tvLnndate_Id.text = ds + (transDate(myCursor.getString(myCursor.getColumnIndex("LNNDATE"))))

        val dateFormat = SimpleDateFormat("yyyyMMdd");
        var strForeword: String

        if (myCursor.getString(myCursor.getColumnIndex("VALIDDATE")) != "") {
            // Both dates become yyyyMMdd integers, whose numeric order matches calendar order, so
            // a plain < tells whether today comes before VALIDDATE. Spaces are removed from
            // VALIDDATE first so that toInt can parse it.
            val nowTime = dateFormat.format(Date()).toInt()
            val vTime = myCursor.getString(myCursor.getColumnIndex("VALIDDATE")).replace(" ", "").toInt() //校正時間

            // Before VALIDDATE the VALIDMEMO text is shown; on or after that date, or when
            // VALIDDATE is empty, FOREWORD is shown instead.
            if (nowTime < vTime) {
                strForeword = myCursor.getString(myCursor.getColumnIndex("VALIDMEMO")).replace("\r", "")
            } else {
                strForeword = myCursor.getString(myCursor.getColumnIndex("FOREWORD")).replace("\r", "")
            }
        } else {
            strForeword = myCursor.getString(myCursor.getColumnIndex("FOREWORD")).replace("\r", "")
        }

        val tvForeword_Id = view.findViewById<View>(R.id.Flname_tvForeword_Id) as TextView
        tvForeword_Id.setText(Html.fromHtml("<b>" + strForeword + "</b>"), TextView.BufferType.SPANNABLE)

        // This only ever sets the flag to true and never clears it.
        if (myCursor.getString(myCursor.getColumnIndex("LNDEFINE")) == "*") {
            this.bLNDEFINE = true
        }
    }

    //  西元轉民國日期
    private fun transDate(sDate: String): String {
        // Expects at least eight characters in yyyyMMdd form. The year is the first four digits
        // minus 1911, so 1912 gives 1, and the month and day digits keep any leading zeros.
        var date = sDate
        val year = (date.substring(0, 4).toInt() - 1911).toString()
        val month = date.substring(4, 6)
        date = date.substring(6)
        return "民國" + year + "年" + month + "月" + date + "日"
    }
}

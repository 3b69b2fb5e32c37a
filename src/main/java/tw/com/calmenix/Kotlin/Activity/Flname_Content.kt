/*
 * Shows one law article from the local database in an Android screen. onCreate reads the article
 * and parent ids and an optional keyword from the intent extras, shows a progress dialog and
 * starts runProc(1), which queries on a worker thread and stores the result in myCursor. Results
 * return through the handler: code 2 fills the views via setData, then code 1 dismisses the
 * dialog, in the order sent. setData also builds the bookmark insert statement in sSQL, which the
 * bookmark button's listener checks before offering runProc(2). onDestroy closes the cursor and
 * the database helper.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Flname_Content : ActivityWithMenu() {

    internal var tvTitle: TextView? = null
    internal var myProgressDialog: ProgressDialog? = null
    /**
     * Written on the worker thread in runProc and read on the main thread by setData once message
     * 2 arrives.
     */
    internal var myCursor: Cursor? = null
    /**
     * Stays empty until setData finishes; while empty, the bookmark button does nothing.
     */
    internal var sSQL = ""
    internal var sId = "0"
    internal var sParentId = "0"
    internal var sFdlink = ""
    internal var sKeyword = ""
    /**
     * Regex whose matches setData replaces with the highlighted sKeyword, so the pattern, not the
     * keyword itself, decides what gets marked.
     */
    internal var sKeywordPattern = ""
    internal var btnBookmarker: Button? = null
    internal var oSLS : SmallLawSQL? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.second_flname_content)
        context = this

        val extras = intent.extras
        // ID and PARENTID are required; a missing one throws here, while the two keyword extras
        // fall back to an empty string.
        sId = extras!!.get("ID")!!.toString()
        sParentId = extras.get("PARENTID")!!.toString()
        sKeyword = if (extras.get("KEYWORD") == null) "" else extras.get("KEYWORD")!!.toString()
        sKeywordPattern = if (extras.get("KEYWORDPATTERN") == null) "" else extras.get("KEYWORDPATTERN")!!.toString()
        oSLS = SmallLawSQL(this)
        showProgressDialog()
        runProc(1)
    }

    override fun onDestroy() {
        // The cursor is closed only if still open, so a query that never ran or already closed is
        // skipped.
        if (myCursor != null) {
            if (!myCursor!!.isClosed) {
                myCursor!!.close()
            }
        }
        if (oSLS != null) {
            if (oSLS!!.database != null) {
                    if (!oSLS!!.database!!.isOpen) {
                        oSLS!!.closeDatabase()
                    }
            }
            oSLS!!.close()
            oSLS = null
        }
        super.onDestroy()
    }

    /**
     * Created while the activity is built on the main thread, so every message runs there and can
     * touch views. Codes 3 to 5 show the bookmark result dialogs: added, already present, or write
     * failed.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> setData()
                3 -> {
                    AlertDialog.Builder(this@Flname_Content)
                            .setMessage("加入完成")
                            .setPositiveButton("確認") { _, _ -> }.show()
                }
                4 -> AlertDialog.Builder(this@Flname_Content)
                        .setTitle("錯誤訊息")
                        .setMessage("書籤中已有此筆資料")
                        .setPositiveButton("確認") { _, _ -> }.show()
                5 -> AlertDialog.Builder(this@Flname_Content)
                        .setTitle("加入失敗")
                        .setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
                        .setPositiveButton("確認") { _, _ -> }.show()
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Must run before runProc, because the worker thread sends the dismiss message only when this
     * field is set.
     */
    private fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    private fun dismissProgressDialog() {
        // Close the dialog
        myProgressDialog!!.dismiss()
    }

    /**
     * Only iSwitch 1 runs a query; any other value skips the when and just sends the dismiss
     * message.
     */
    internal fun runProc(iSwitch: Int) {
        val requestThread = object : Thread() {
            override fun run() {
                try {
                    when (iSwitch) {
                        1 -> {
                            // Both ids must parse as Long. A non-numeric extra throws, is logged
                            // by the catch, and only the dialog's dismiss is sent.
                            val lParentId = sParentId.trim().toLong()
                            val lId = sId.trim().toLong()
                            // Joins the law row in FLNAME to its articles in FLCA through LSID =
                            // FLCODE, keeping the single article whose ids match both extras.
                            val sQuery = "SELECT A._id AS _id,A.LSID AS LSID,A.LNNAME AS LNNAME,A.LNABNDN AS LNABNDN,A.LNODATE AS LNODATE," +
                                    "A.LNNDATE AS LNNDATE,A.VALIDDATE AS VALIDDATE,A.VALIDMEMO AS VALIDMEMO,A.FOREWORD AS FOREWORD," +
                                    "A.LNDEFINE AS LNDEFINE,B.FLNO1 AS FLNO1,B.FLNO AS FLNO,B.ATYPE AS ATYPE,B.LCAHRCODE AS LCAHRCODE," +
                                    "B.FLDESC AS FLDESC,B.FLDATA AS FLDATA, B.FDLINK AS FDLINK FROM FLNAME AS A LEFT JOIN FLCA AS B ON " +
                                    "A.LSID=B.FLCODE WHERE A._id=$lParentId AND B._id=$lId"

                            myCursor = oSLS!!.getData(sQuery)
                            if (myCursor!=null) {
                                // An empty result sends no code 2, so the views stay blank and
                                // only the dialog is dismissed.
                                if (myCursor!!.count > 0) {
                                    handler.sendEmptyMessage(2)
                                }
                            }
                        }
                    }
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                } catch (e: Exception) {
                    Log.v("SampleBSL", e.message, e)
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }

            }
        }
        requestThread.start()
    }

    /**
     * Sets the custom title bar and wires the bookmark button: with sSQL empty a click is ignored,
     * otherwise a confirm dialog calls runProc(2) on confirmation.
     */
    private fun setTitleStatus() {
        this.window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title)

        btnBookmarker = findViewById<View>(R.id.Common_btn_Bookmark_Id) as Button
        btnBookmarker!!.setOnClickListener {
            if (sSQL == "") {
                return@setOnClickListener
            } else {
                AlertDialog
                    .Builder(this)
                    .setTitle("確定加入書籤?")
                    .setMessage("將此筆法條加入到您的法條書籤中")
                    .setPositiveButton("確認") { dialog, which -> runProc(2) }
                    .setNegativeButton("取消") { dialog, which -> }.show()
            }

        }
        // 將Title 指定為客製化的Title

        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView
        // 呼叫父類別的指定標題方法,將抬頭內容塞入
        super.setTitle(tvTitle!!, btnBookmarker!!, "法條內容")
    }

    private fun setData() {
        try {
            // Uses only the first row; the query filters on both primary keys.
            myCursor!!.moveToFirst()
            // set Lnname data
            var tvLntext = findViewById<View>(R.id.Flname_tvLnname_Id) as TextView
            tvLntext.setText(Html.fromHtml("<b>" + myCursor!!.getString(myCursor!!.getColumnIndex("LNNAME")) + "</b>"), TextView.BufferType.SPANNABLE)
            // set lnabdn data
            val sLnndate: String
            // LNABNDN "*" selects Des3; otherwise Des1 when LNNDATE equals LNODATE, else Des2. The
            // chosen label is then followed by LNNDATE converted by transDate.
            if (myCursor!!
                            .getString(myCursor!!.getColumnIndex("LNABNDN")) == "*") {
                sLnndate = context!!.getString(R.string.FLNAME_LNNDATE_Des3)
            } else {
                val sLnndateValue = myCursor!!.getString(myCursor!!.getColumnIndex("LNNDATE"))
                if (sLnndateValue == myCursor!!.getString(myCursor!!.getColumnIndex("LNODATE"))) {
                    sLnndate = context!!.getString(R.string.FLNAME_LNNDATE_Des1)
                } else {
                    sLnndate = context!!.getString(R.string.FLNAME_LNNDATE_Des2)
                }
            }
            tvLntext = findViewById<View>(R.id.Flname_tvLnndate_Id) as TextView
            tvLntext.text = sLnndate + transDate(myCursor!!.getString(myCursor!!.getColumnIndex("LNNDATE")))

            var sValidDate = ""
            val sdf = SimpleDateFormat("yyyyMMdd")

            // VALIDDATE (spaces removed) and today are compared as eight-digit yyyyMMdd integers,
            // so numeric order matches calendar order. VALIDMEMO is shown only while today is
            // before VALIDDATE; otherwise the view is hidden.
            if (myCursor!!.getString(myCursor!!.getColumnIndex("VALIDDATE")) != "") {
                val now = sdf.format(Date()).toInt()
                val date = myCursor!!.getString(myCursor!!.getColumnIndex("VALIDDATE")).replace(" ", "").toInt()
                if (now < date) {
                    sValidDate = myCursor!!.getString(myCursor!!.getColumnIndex("VALIDMEMO")).replace("\r", "")
                }
            }
            tvLntext = findViewById<View>(R.id.Flname_tvForeword_Id) as TextView
            if (sValidDate == "") {
                tvLntext.visibility = View.GONE
            } else {
                tvLntext.setText(Html.fromHtml("<b>$sValidDate</b>"), TextView.BufferType.SPANNABLE)
            }
            // set flno data
            tvLntext = findViewById<View>(R.id.Flname_tvFno_Id) as TextView
            // When LNDEFINE is not "*", FLNO1 is shown as "第 N 條"; when it is "*", FLNO1 is shown
            // bare between spaces.
            if (myCursor!!.getString(myCursor!!
                            .getColumnIndex("LNDEFINE")) != "*") {
                tvLntext.setText(Html.fromHtml("<b><u>" + "第 " +
                        myCursor!!.getString(myCursor!!.getColumnIndex("FLNO1")) + " 條" + "</u></b>"), TextView.BufferType.SPANNABLE)
            } else {
                tvLntext.setText(Html.fromHtml("<b><u>" + " " + myCursor!!.getString(myCursor!!.getColumnIndex("FLNO1")) + " " + "</u></b>"), TextView.BufferType.SPANNABLE)
            }

            tvLntext = findViewById<View>(R.id.Flname_tvFldata_Des) as TextView
            if (sKeyword == "") {
                tvLntext.text = myCursor!!.getString(myCursor!!.getColumnIndex("FLDATA")).replace("\r", "")
            } else {
                // 刪除CR
                var sLntext = myCursor!!.getString(myCursor!!.getColumnIndex("FLDATA")).replace("\r", "")
                // Html.fromHtml collapses plain newlines, so they become <br> to keep the line
                // breaks.
                sLntext = sLntext.replace("\n", "<br>")
                // 建立替換的物件
                val oLARex = Regex(sKeywordPattern)
                // 取代文字中含有關鍵字部分內容
                sLntext = oLARex.replace(sLntext, "<font color='red'>" + Regex.escapeReplacement(sKeyword) + "</font>")
                tvLntext.setText(Html.fromHtml(sLntext), TextView.BufferType.SPANNABLE)
            }
        } catch (e: Exception) {
            Log.v("SampleBSL", e.message, e)
        }

        // The bookmark row gets FDTYPE 'd', DATA_TYPE 'LA', FDPARENT '2', the article link, and a
        // name of the form "LNNAME-第FLNO條".
        sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT) values ('d','LA'," +
                "'" + myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK")) + "'," +
                "'" + myCursor!!.getString(myCursor!!.getColumnIndex("LNNAME")) +
                "-" + "第" + myCursor!!.getString(myCursor!!.getColumnIndex("FLNO")) + "條" + "'," +
                "'2')"
        sFdlink = myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK"))
    }

    /**
     * Needs at least six characters with a numeric four-digit Gregorian year in front. The ROC
     * year is that year minus 1911, so 2000 becomes 89. Month and day are kept as the two-digit
     * text that follows, giving "民國89年MM月DD日".
     */
    private fun transDate(sDate: String?): String {
        var sRocYear = sDate!!.substring(0, 4)
        sRocYear = (sRocYear.toInt() - 1911).toString()
        val sMonth = sDate.substring(4, 6)
        val sDay = sDate.substring(6)
        return "民國" + sRocYear + "年" + sMonth + "月" + sDay + "日"
    }

}

/*
 * Shows one court interpretation record from the FCOURT table and lets the user bookmark it.
 * onCreate reads the intent extras and opens both databases, then runProc(1) queries the record on
 * a worker thread, keyed by FDLINK or by _id. The result reaches the UI thread through handler:
 * message 2 runs setData, which renders the fields, prepares the bookmark INSERT in sSQL and wires
 * the title bar. The bookmark button then calls runProc(2), which checks MyFolder for a duplicate
 * before running that INSERT, and reports back through messages 3 to 5. Cursors and database
 * helpers are fields shared between the worker thread and the UI thread, and onDestroy releases
 * them.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.res.Configuration
import android.database.Cursor
import android.database.DatabaseUtils
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import tw.com.calmenix.Kotlin.db.MyNotes
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * Main menu handling and the setTitle helper come from ActivityWithMenu.
 */
class Fcourt_Content : ActivityWithMenu() {

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The layout and menu are built before any data arrives, and the record's fields are filled in
     * later by setData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires a window feature to be requested before setContentView; the custom
        // title layout itself is applied later in setTitleStatus.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)

        setContentView(R.layout.second_fcourt_content)
        context = this
        setMenu()

        // Throws if the activity was started without extras.
        val bundle = intent.extras!!

        // Each missing extra becomes "", and that empty string selects a branch elsewhere: an
        // empty FDLINK means a lookup by _id, an empty KEYWORD means no highlighting, and an empty
        // TITLE is filled in from the record.
        sId = if (bundle.get("ID") == null) "" else bundle.get("ID")!!.toString()
        sTitle = if (bundle.get("TITLE") == null) "" else bundle.get("TITLE")!!.toString()
        sFdlink = if (bundle.get("FDLINK") == null) "" else bundle.get("FDLINK")!!.toString()
        sKeyword = if (bundle.get("KEYWORD") == null) "" else bundle.get("KEYWORD")!!.toString()
        sKeywordPattern = if (bundle.get("KEYWORDPATTERN") == null) "" else bundle.get("KEYWORDPATTERN")!!.toString()


        oSLS = SmallLawSQL(this@Fcourt_Content)
        oMyNotes = MyNotes(this@Fcourt_Content)

        // The dialog must exist before runProc runs, because the worker sends message 1 only when
        // myProgressDialog is non-null.
        showProgressDialog()
        // load the record
        runProc(1)
    }


    /**
     * Releases both cursors and both database helpers, nulling the helpers.
     */
    override fun onDestroy() {
        if (myCursor != null) {
            if (!myCursor!!.isClosed) myCursor!!.close()
        }

        if (oSLS != null) {
            if (oSLS!!.database != null && !oSLS!!.database!!.isOpen) oSLS!!.closeDatabase()
            oSLS!!.close()
            oSLS = null
        }

        if (myCursor2 != null) {
            if (!myCursor2!!.isClosed) myCursor2!!.close()
        }

        if (oMyNotes != null) {
            if (oMyNotes!!.database != null && !oMyNotes!!.database!!.isOpen) oMyNotes!!.closeDatabase()
            oMyNotes!!.close()
            oMyNotes = null
        }


        super.onDestroy()
    }

    ///////////////////////////////////////////

    private fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this@Fcourt_Content)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    ///////////////////////////////////////////

    private fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    /**
     * Created on the UI thread, so every handleMessage branch runs there and may touch views.
     */
    private val handler = object : Handler() {
        public override fun handleMessage(msg: Message) {
            // Messages are posted in order: case 1 of runProc sends 2 before 1, so the record is
            // rendered before the dialog is dismissed.
            when (msg.what) {
                // dismiss the progress dialog
                1 -> {
                    if (myProgressDialog != null) {
                        dismissProgressDialog()
                    }
                }
                // show the loaded record
                2 -> setData()
                // bookmark added
                3 -> AlertDialog.Builder(this@Fcourt_Content)
                        .setMessage("加入完成")
                        .setPositiveButton("確認") { dialog, which -> }
                        .show()
                // bookmark already exists
                4 -> AlertDialog.Builder(this@Fcourt_Content)
                        .setTitle("錯誤訊息")
                        .setMessage("書籤中已有此筆資料")
                        .setPositiveButton("確認") { dialog, which -> }
                        .show()
                // bookmark insert failed
                5 -> AlertDialog.Builder(this@Fcourt_Content)
                        .setTitle("加入失敗")
                        .setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
                        .setPositiveButton("確認") { dialog, which -> }
                        .show()
            }

            super.handleMessage(msg)
        }
    }

    /**
     * Case 1 loads the record and case 2 adds the bookmark. Any exception is logged, and message 1
     * is then still sent, so the progress dialog closes.
     */
    fun runProc(iSwitch: Int) {
        // The worker only writes myCursor or myCursor2 and posts messages, and all view work is
        // left to the handler.
        object : Thread() {
            public override fun run() {
                try {
                    when (iSwitch) {
                        // load the record
                        1 -> {
                            // FDLINK takes priority over the ID. Both values are escaped with
                            // sqlEscapeString before being joined into the query.
                            if (sFdlink == "") {
                                myCursor = oSLS!!.getData("SELECT _id,FDLINK,CCONTENT,CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE,CFULL FROM FCOURT WHERE _id=" + DatabaseUtils.sqlEscapeString(sId))
                            } else {
                                myCursor = oSLS!!.getData("SELECT _id,FDLINK,CCONTENT,CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE,CFULL FROM FCOURT WHERE FDLINK=" + DatabaseUtils.sqlEscapeString(sFdlink))
                            }

                            // setData reads myCursor on the UI thread after this message arrives;
                            // if the query throws, this message is never sent and the fields stay
                            // empty.
                            handler.sendEmptyMessage(2)
                        }
                        // add to bookmarks
                        2 -> {
                            // sFdlink is used here after setData has overwritten it with the
                            // record's own FDLINK, so the duplicate check also works when the
                            // screen was opened by ID.
                            myCursor2 = oMyNotes!!.getData("SELECT COUNT(*) AS CNT FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='C' AND FDLINK=" + DatabaseUtils.sqlEscapeString(sFdlink) + " AND FDPARENT='3'")

                            myCursor2!!.moveToFirst()

                            // COUNT(*) always returns one row, so moveToFirst lands on a value; 0
                            // means the record is not yet bookmarked.
                            val iCount = Integer.valueOf(myCursor2!!.getString(myCursor2!!.getColumnIndex("CNT")))
                            myCursor2!!.close()

                            if (iCount != 0) {
                                handler.sendEmptyMessage(4)
                            } else {
                                if (oMyNotes!!.insert(sSQL)) {
                                    handler.sendEmptyMessage(3)
                                } else {
                                    handler.sendEmptyMessage(5)
                                }
                            }
                        }
                    }

                    // Sent after case 2 as well, so the dismiss call in message 1 runs again on
                    // the already dismissed dialog.
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                } catch (e: Exception) {
                    Log.v("CalmenixBSL", e.message, e)
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }

            }
        }.start()
    }

    /**
     * Called only from the end of setData, so the bookmark button is wired only after sSQL has
     * been built.
     */
    private fun setTitleStatus() {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)

        btnBookmarker = findViewById<View>(R.id.Common_btn_Bookmark_Id) as Button
        findViewById<Button>(R.id.Common_btn_Bookmark_Id).setOnClickListener {
            // While sSQL is still "", tapping the button does nothing.
            if (sSQL === "") {
            } else {
                AlertDialog.Builder(this@Fcourt_Content)
                        .setTitle("確定加入書籤?")
                        .setMessage("將此筆大法官解釋加入到您的大法官解釋書籤中")
                        .setPositiveButton("確認") { dialog, which -> runProc(2) }
                        .setNegativeButton("取消") { dialog, which -> }
                        .show()
            }
        }
        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView

        // sTitle may by now have been filled from the record's TITLE column in setData.
        setTitle(tvTitle!!, btnBookmarker!!, sTitle)
    }

    /**
     * Requires myCursor to have been filled by runProc(1), and closes it at the end, so it can run
     * only once per load.
     */
    private fun setData() {
        myCursor!!.moveToFirst()

        //爭點
        var strData: String
        strData = myCursor!!.getString(myCursor!!.getColumnIndex("CISSUE"))
        val tvPoint = findViewById<View>(R.id.Fcourt_tvPOINT_Content) as TextView
        // CISSUE only has its \r stripped; any remaining newlines are treated by Html.fromHtml as
        // ordinary whitespace, unlike CCONTENT and CFULL, where \n becomes <br>.
        if (sKeyword == "") {
            tvPoint.setText(Html.fromHtml(strData.replace("\r", "")), TextView.BufferType.SPANNABLE)
        } else {
            strData = strData.replace("\r", "")
            val sPattern = sKeywordPattern.toRegex()
            // Each match of the pattern is replaced by sKeyword itself, not by the matched text.
            // For example, pattern a\s*b\s*c with keyword abc turns "a b c" into a red "abc".
            strData = sPattern.replace(strData, "<font color='red'>" + sKeyword + "</font>")
            tvPoint.setText(Html.fromHtml(strData), TextView.BufferType.SPANNABLE)
        }

        //大法官解釋內容
        strData = myCursor!!.getString(myCursor!!.getColumnIndex("CCONTENT"))
        val tvContent = findViewById<View>(R.id.Fcourt_tvCCONTENT_Content) as TextView
        if (sKeyword == "") {
            tvContent.setText(Html.fromHtml(strData.replace("\r", "").replace("\n", "<br>")), TextView.BufferType.SPANNABLE)
        } else {
            strData = strData.replace("\r", "").replace("\n", "<br>")
            val sPattern = sKeywordPattern.toRegex()
            strData = sPattern.replace(strData, "<font color='red'>" + sKeyword + "</font>")
            tvContent.setText(Html.fromHtml(strData), TextView.BufferType.SPANNABLE)
        }

        //大法官解釋標題
        val tvTitle_mix = findViewById<View>(R.id.Fcourt_tvCCASE_Mix_Id) as TextView
        tvTitle_mix.setText(Html.fromHtml("<b><font color='#000080'>" + myCursor!!.getString(myCursor!!.getColumnIndex("TITLE")) + "</font></b>"), TextView.BufferType.SPANNABLE)
        // TITLE is built in the query as CCASE || '字第' || CNO || '號'.
        if (sTitle == "") sTitle = myCursor!!.getString(myCursor!!.getColumnIndex("TITLE"))

        //解釋日期
        val tvDate = findViewById<View>(R.id.Fcourt_tvCDATE_Id) as TextView
        strData = myCursor!!.getString(myCursor!!.getColumnIndex("CDATE"))
        // CDATE is expected to hold at least eight digits, yyyyMMdd.
        tvDate.text = transDate(strData)

        //set label color
        val tvLabel_Cfull = findViewById<View>(R.id.Fcourt_tvCFULL_Id) as TextView
        tvLabel_Cfull.setTextColor(Color.BLUE)
        val tvLabel_content = findViewById<View>(R.id.Fcourt_tvCCONTENT_Id) as TextView
        tvLabel_content.setTextColor(Color.BLUE)
        val tvLabel_point = findViewById<View>(R.id.Fcourt_tvPoint_Id) as TextView
        tvLabel_point.setTextColor(Color.BLUE)

        //全文控制
        strData = myCursor!!.getString(myCursor!!.getColumnIndex("CFULL"))
        val linearLayout_Cfull = findViewById<View>(R.id.Fcourt_Content_linearLayout_Cfull_Id) as LinearLayout

        // When CFULL is empty, the whole full-text block, label included, is hidden.
        if (strData == "") {
            linearLayout_Cfull.visibility = View.GONE
        } else {
            val tvCFull = findViewById<View>(R.id.Fcourt_tvCFULL_Content) as TextView
            if (sKeyword == "") {
                tvCFull.setText(Html.fromHtml(strData.replace("\r", "").replace("\n", "<br>")), TextView.BufferType.SPANNABLE)
            } else {
                strData = strData.replace("\r", "").replace("\n", "<br>")
                val sPattern = sKeywordPattern.toRegex()
                strData = sPattern.replace(strData, "<font color='red'>" + sKeyword + "</font>")
                tvCFull.setText(Html.fromHtml(strData), TextView.BufferType.SPANNABLE)
            }
        }

        var iContentSort: Int
        // MAX over no rows returns NULL, which is handled below as sort 0; otherwise the new
        // bookmark goes one past the highest existing FDSORT, so a maximum of 4 gives 5.
        var c: Cursor? = oMyNotes!!.getData("SELECT MAX(FDSORT) AS [FDSORT] FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='C' AND FDPARENT='3'")

        if (c == null) {
            iContentSort = 0
        } else {
            c.moveToFirst()
            if (c.getString(c.getColumnIndex("FDSORT")) == null) {
                iContentSort = 0
            } else {
                iContentSort = Integer.parseInt(c.getString(c.getColumnIndex("FDSORT"))) + 1
            }
            c.close()
        }

        // The INSERT is only prepared here and is run later by runProc(2) after the duplicate
        // check. The display name is built from CNO.
        sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT,FDSORT)"
        sSQL = sSQL + " values ('d','C'," + DatabaseUtils.sqlEscapeString(myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK"))) + ","
        sSQL = sSQL + DatabaseUtils.sqlEscapeString("大法官解釋-第" + myCursor!!.getString(myCursor!!.getColumnIndex("CNO")) + "號") + ","
        sSQL = sSQL + "'" + "3', " + iContentSort + ")"

        // Replaces the value from the intent, which may have been empty, with the record's FDLINK
        // for the bookmark duplicate query.
        sFdlink = myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK"))

        setTitleStatus()
        myCursor!!.close()
    }

    /**
     * Example: "20110315" gives year 2011 - 1911 = 100, month "03", day "15", so the result is
     * 民國100年03月15日. Everything after the sixth character becomes the day.
     */
    private fun transDate(sDate: String): String {
        val iDateYY = Integer.valueOf(sDate.substring(0, 4)) - 1911
        val iDateMM = sDate.substring(4, 6)
        val iDateDD = sDate.substring(6)
        return "民國" + iDateYY + "年" + iDateMM + "月" + iDateDD + "日"
    }

    private fun setMenu() {
        val tvMainMenuItem = arrayOf(findViewById<View>(R.id.tvMainmenuLaw) as TextView, findViewById<View>(R.id.tvMainmenuNote) as TextView, findViewById<View>(R.id.tvMainmenuSearch) as TextView, findViewById<View>(R.id.tvMainmenuAbout) as TextView, findViewById<View>(R.id.tvMainmenuFcourt) as TextView)

        val imgMainMenuItem = arrayOf(findViewById<View>(R.id.img_mainmenu_law) as Button, findViewById<View>(R.id.img_mainmenu_note) as Button, findViewById<View>(R.id.img_mainmenu_search) as Button, findViewById<View>(R.id.img_mainmenu_about) as Button, findViewById<View>(R.id.img_mainmenu_fcourt) as Button)

        // 4 is the position of the Fcourt entries in both arrays.
        setMenu(tvMainMenuItem, imgMainMenuItem, 4)
    }


    internal var btnBookmarker: Button? = null
    internal var tvTitle: TextView? = null
    internal var myProgressDialog: ProgressDialog? = null
    internal var oSLS: SmallLawSQL? = null
    internal var oMyNotes: MyNotes? = null
    /**
     * Set on the worker thread in runProc(1) and read and closed on the UI thread in setData.
     */
    internal var myCursor: Cursor? = null
    internal var myCursor2: Cursor? = null//MyNotes
    internal var sId = "0"
    /**
     * Holds the FDLINK from the intent until setData replaces it with the loaded record's value.
     */
    internal var sFdlink = ""
    /**
     * Empty until setData builds the bookmark INSERT; runProc(2) runs it unchanged.
     */
    internal var sSQL = ""

    internal var sTitle = ""
    internal var sKeyword = ""
    /**
     * A regular expression string; it is used only when sKeyword is non-empty.
     */
    internal var sKeywordPattern = ""
}

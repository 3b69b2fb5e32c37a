/*
 * Shows one court judgment record read from the FJUDGE table of SmallLawSQL and lets the user
 * bookmark it into the MyFolder table of MyNotes. onCreate reads the intent extras, opens both
 * databases, shows a progress dialog and starts runProc(1). runProc(1) queries on a worker thread,
 * then posts message 2 so setData fills the views on the main thread, and message 1 to close the
 * dialog. setData also stores the bookmark folder, sort number and INSERT text in shared fields,
 * and only then wires the bookmark button through setTitleStatus. A confirmed click runs
 * runProc(2), which checks for a duplicate, inserts, and reports through message 3, 4 or 5.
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
import android.widget.LinearLayout
import android.widget.TextView

import tw.com.calmenix.Kotlin.db.MyNotes
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * Builds on ActivityWithMenu, whose setContext, setMenu and setTitle are used here for the shared
 * menu and title bar.
 */
class Fjudge_Content : ActivityWithMenu() {

    internal var oSLS: SmallLawSQL? = null
    internal var oMyNotes: MyNotes? = null
    internal var myCursor: Cursor? = null
    internal var myCursor2: Cursor? = null
    internal var myProgressDialog: ProgressDialog? = null
    internal var tvTitle: TextView? = null
    internal var btnBookmarker: Button? = null

    /**
     * Record key from the ID extra; it is used only when FDLINK is empty, and it must then parse
     * as a Long.
     */
    internal var sId = "0"
    /**
     * Starts as the FDLINK extra; setData overwrites it with the loaded row's FDLINK, so the
     * duplicate check in runProc(2) uses the stored value.
     */
    internal var sFdlink = ""
    /**
     * INSERT statement built by setData; while it is empty, the bookmark button does nothing.
     */
    internal var sSQL = ""
    internal var sTitle = ""
    internal var sTitle2 = ""
    internal var sKeyword = ""
    /**
     * Regex whose every match in JTITLE and JCONTENT is shown as sKeyword in red.
     */
    internal var sKeywordPattern = ""
    internal var sDataType = ""
    /**
     * Bookmark folder chosen in setData from JCODE: A gives 4, B gives 5 and E gives 6; other
     * codes leave it unchanged, which is empty on first load.
     */
    internal var sFDPARENT = ""

    /**
     * Handler() without a Looper binds to the thread that creates the activity, the main thread,
     * so messages from the worker run UI code here. Codes: 1 closes the progress dialog, 2 fills
     * the screen, 3 reports the bookmark as added, 4 says it already exists, 5 says the write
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
                    AlertDialog.Builder(this@Fjudge_Content)
                            .setMessage("加入完成")
                            .setPositiveButton("確認") { _, _ -> }
                            .show()
                }
                4 -> AlertDialog.Builder(this@Fjudge_Content)
                        .setTitle("錯誤訊息")
                        .setMessage("書籤中已有此筆資料")
                        .setPositiveButton("確認") { _, _ -> }
                        .show()
                5 -> AlertDialog.Builder(this@Fjudge_Content)
                        .setTitle("加入失敗")
                        .setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
                        .setPositiveButton("確認") { _, _ -> }
                        .show()
            }
            super.handleMessage(msg)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The custom title feature has to be requested before setContentView; setTitleStatus
        // supplies its layout later.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_fjudge_content)

        val oContext = this@Fjudge_Content
        setContext(oContext)
        setMenu()

        val oBundle = intent.extras
        // The extras must be present, because !! throws otherwise; a missing key becomes an empty
        // string.
        sId = oBundle!!["ID"]?.toString() ?: ""
        sFdlink = oBundle["FDLINK"]?.toString() ?: ""
        sKeyword = oBundle["KEYWORD"]?.toString() ?: ""
        sKeywordPattern = oBundle["KEYWORDPATTERN"]?.toString() ?: ""
        oSLS = SmallLawSQL(oContext)
        oMyNotes = MyNotes(oContext)
        // The dialog is created before the worker starts, so the null checks in runProc find it
        // set.
        showProgressDialog()
        runProc(1)
    }

    /**
     * Closes both cursors if they are still open, closes each database helper and nulls its
     * reference before the base class teardown.
     */
    override fun onDestroy() {
        myCursor?.let {
            if (!it.isClosed){
                it.close()
            }
        }
        oSLS?.let {
            it.database?.let {db->
                if (!db.isOpen){
                    it.closeDatabase()
                }
            }
            it.close()
            oSLS = null
        }

        myCursor2?.let {
            if (!it.isClosed){
                it.close()
            }
        }
        oMyNotes?.let {
            it.database?.let {db->
                if (!db.isOpen){
                    it.closeDatabase()
                }
            }
            it.close()
            oMyNotes = null
        }
        super.onDestroy()
    }

    private fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    private fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    /**
     * Runs the work for the given mode on a new thread; results reach the views only through
     * handler messages.
     */
    fun runProc(mode: Int) {
        object : Thread() {
            override fun run() {
                try {
                    when (mode) {
                        1 -> {
                            // Without an FDLINK the record is looked up by _id. toLong() throws on
                            // a non-numeric ID; the catch below then logs it and sends only message
                            // 1, so the dialog closes.
                            myCursor = if (sFdlink == "") {
                                oSLS!!.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE _id=" + sId.toLong())
                            } else {
                                oSLS!!.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE FDLINK='" + sFdlink.replace("'", "''") + "'")
                            }
                            // Message 2 is queued before message 1 below, so setData runs before
                            // the dialog closes.
                            handler.sendEmptyMessage(2)
                        }
                        2 -> {
                            // sFdlink, sDataType and sFDPARENT here hold the values that setData
                            // stored, so this counts bookmarks of the same record in the same
                            // folder.
                            myCursor2 = oMyNotes!!.getData("SELECT COUNT(*) AS CNT FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='" + sDataType + "' AND FDLINK='" + sFdlink.replace("'", "''") + "' AND FDPARENT='" + sFDPARENT + "'")
                            myCursor2!!.moveToFirst()
                            // COUNT(*) always yields one row, so moveToFirst finds it; a count of
                            // 1 means the record is already bookmarked, and the insert is skipped.
                            val iCount = Integer.parseInt(myCursor2!!.getString(myCursor2!!.getColumnIndex("CNT")))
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
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                } catch (e: Exception) {
                    // An exception in either mode is only logged; message 1 is all that follows,
                    // so no alert appears.
                    Log.v("Calmenix", e.message, e)
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }

            }
        }.start()
    }

    /**
     * Called at the end of setData, once sSQL and sTitle2 exist. It gives the custom title its
     * layout, hooks the bookmark button and passes sTitle2 to the base class as the title text.
     */
    private fun setTitleStatus() {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)

        btnBookmarker = findViewById<View>(R.id.Common_btn_Bookmark_Id) as Button

        (findViewById<View>(R.id.Common_btn_Bookmark_Id) as Button).setOnClickListener {
            // Clicks that come before setData has built sSQL are ignored.
            if (sSQL != "") {
                AlertDialog.Builder(this)
                        .setTitle("確定加入書籤?")
                        .setMessage("將此筆判例加入到您的判例書籤中")
                        .setPositiveButton("確認") { _, _ -> runProc(2) }
                        .setNegativeButton("取消") { _, _ -> }
                        .show()
            }
        }
        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!, btnBookmarker!!, sTitle2)
    }

    /**
     * Runs on the main thread via message 2. It needs myCursor to hold at least one row, reads
     * that row and closes the cursor at the end.
     */
    private fun setData() {
        var sCONTENT = ""
        var sCASETYPE = ""

        myCursor!!.moveToFirst()
        val sJCODE = myCursor!!.getString(myCursor!!.getColumnIndex("JCODE"))
        // \A : 民事判例 \B : 刑事判例 \C : 民事裁判 \D : 刑事裁判 \E : 行政判例 \F : 行政裁判
        when {
            sJCODE == "A" -> {
                sCASETYPE = "民事判例"
                sCONTENT = "依據司法院於民國108年1月4日修正、同年7月4日施行之「法院組織法」第57條之1，「最高法院於中華民國一百零七年十二月七日本法修正施行前依法選編之判例，若無裁判全文可資查考者，應停止適用。未經前項規定停止適用之判例，其效力與未經選編為判例之最高法院裁判相同。」"
            }
            sJCODE == "B" -> {
                sCASETYPE = "刑事判例"
                sCONTENT = "依據司法院於民國108年1月4日修正、同年7月4日施行之「法院組織法」第57條之1，「最高法院於中華民國一百零七年十二月七日本法修正施行前依法選編之判例，若無裁判全文可資查考者，應停止適用。未經前項規定停止適用之判例，其效力與未經選編為判例之最高法院裁判相同。」"
            }
            sJCODE == "E" -> {
                sCASETYPE = "判例"
                sCONTENT = "依據司法院於民國108年1月4日修正、同年7月4日施行之「行政法院組織法」第16條之1，「最高行政法院於中華民國一百零七年十二月七日本法修正施行前依法選編之判例，若無裁判全文可資查考者，應停止適用。未經前項規定停止適用之判例，其效力與未經選編為判例之最高行政法院裁判相同。」"
            }
            sJCODE == "C" -> sCASETYPE = "民事裁判"
            sJCODE == "D" -> sCASETYPE = "刑事裁判"
            sJCODE == "F" -> sCASETYPE = "行政裁判"
        }

        val iTextViewTitle4ID = findViewById<View>(R.id.Fjudge_tvJcontent_Id4) as TextView
        // Only codes A, B and E carry the statutory note; for the other codes the note view is
        // hidden.
        if (sCONTENT == "")
            iTextViewTitle4ID.visibility = View.GONE
        else
            iTextViewTitle4ID.text = sCONTENT

        // For E the heading shows 行政判例 although sCASETYPE holds 判例. For example, JCODE A with
        // JYEAR 70, JCASE 台上 and JNO 123 gives 民事判例：70年台上字第123號.
        val sTitle = (if (sJCODE == "E") "行政判例" else sCASETYPE) + "：" +
                myCursor!!.getString(myCursor!!.getColumnIndex("JYEAR")) + "年" +
                myCursor!!.getString(myCursor!!.getColumnIndex("JCASE")) + "字第" +
                myCursor!!.getString(myCursor!!.getColumnIndex("JNO")) + "號"
        val sYEARCASENO = myCursor!!.getString(myCursor!!.getColumnIndex("JYEAR")) + "年" +
                myCursor!!.getString(myCursor!!.getColumnIndex("JCASE")) + "字第" +
                myCursor!!.getString(myCursor!!.getColumnIndex("JNO")) + "號"


        val iTextViewTitleID = findViewById<View>(R.id.Fjudge_tvYEARCASENO_Mix_Id) as TextView
        iTextViewTitleID.setText(Html.fromHtml("<b><font color='blue'>" + sTitle + "</font></b>"), TextView.BufferType.SPANNABLE)

        val iTextViewDateID = findViewById<View>(R.id.Fjudge_tvJDATE_Id) as TextView
        val sDate = myCursor!!.getString(myCursor!!.getColumnIndex("JDATE"))
        // JDATE goes through transDate, so it must be in YYYYMMDD form.
        iTextViewDateID.text = transDate(sDate)


        val iLinearLayoutID1 = findViewById<View>(R.id.linearLayout1) as LinearLayout
        val iTextView2ID = findViewById<View>(R.id.Fjudge_tvJtitle_Id_Des) as TextView
        val sJTITLE = myCursor!!.getString(myCursor!!.getColumnIndex("JTITLE"))
        if (sJTITLE == "")
            iLinearLayoutID1.visibility = View.GONE
        else {
            if (sKeyword == "")
                // Carriage returns become <br>, so Html.fromHtml keeps the line breaks.
                iTextView2ID.setText(Html.fromHtml(sJTITLE.replace("\\r".toRegex(), "<br>")), TextView.BufferType.SPANNABLE)
            else
                iTextView2ID.setText(Html.fromHtml(sJTITLE.replace(sKeywordPattern.toRegex(), "<font color='red'>" + sKeyword + "</font>").replace("\\r".toRegex(), "<br>")), TextView.BufferType.SPANNABLE)
        }

        val iLinearLayoutID2 = findViewById<View>(R.id.linearLayout3) as LinearLayout
        val iTextView3ID = findViewById<View>(R.id.Fjudge_tvJcontent_Id_Des) as TextView
        val sJCONTENT = myCursor!!.getString(myCursor!!.getColumnIndex("JCONTENT"))
        if (sJCONTENT == "")
            iLinearLayoutID2.visibility = View.GONE
        else {
            if (sKeyword == "")
                iTextView3ID.setText(Html.fromHtml(sJCONTENT.replace("\\r".toRegex(), "<br>")), TextView.BufferType.SPANNABLE)
            else
                iTextView3ID.setText(Html.fromHtml(sJCONTENT.replace(sKeywordPattern.toRegex(), "<font color='red'>" + sKeyword + "</font>").replace("\\r".toRegex(), "<br>")), TextView.BufferType.SPANNABLE)
        }

        if (sJCODE == "A")
            sFDPARENT = "4"
        else if (sJCODE == "B")
            sFDPARENT = "5"
        else if (sJCODE == "E")
            sFDPARENT = "6"

        sDataType = "J"
        // The full name becomes the bookmark's FDNAME, for example 最高行政法院90年判字第5號判例 for E; sTitle2
        // leaves out the case number and is used as the window title.
        this.sTitle = (if (sJCODE == "E") "最高行政法院" else "最高法院") + sYEARCASENO + sCASETYPE
        sTitle2 = (if (sJCODE == "E") "最高行政法院" else "最高法院") + sCASETYPE


        // Next sort slot in the folder is MAX(FDSORT)+1, so a maximum of 7 gives 8; with no rows
        // MAX is null and iSort stays 0.
        var iSort = 0
        val oResult = oMyNotes!!.getData("SELECT MAX(FDSORT) AS [FDSORT] FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='J' AND FDPARENT='" + sFDPARENT + "'")
        if (oResult != null) {
            oResult.moveToFirst()
            if (oResult.getString(oResult.getColumnIndex("FDSORT")) != null)
                iSort = Integer.parseInt(oResult.getString(oResult.getColumnIndex("FDSORT"))) + 1
            oResult.close()
        }

        // Single quotes are doubled so the values stay inside their SQL literals
        sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT,FDSORT) values ('d','" + sDataType + "'," +
                "'" + myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK"))?.replace("'", "''") + "'," +
                "'" + this.sTitle.replace("'", "''") + "'," +
                "'" + sFDPARENT + "'" +
                ", " + iSort + ")"
        // Replaces the extra with the row's FDLINK, the same value written into sSQL.
        sFdlink = myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK"))
        // The button is hooked only here, after sSQL is ready.
        setTitleStatus()
        myCursor!!.close()
    }

    /**
     * Needs YYYYMMDD: the Gregorian year minus 1911 gives the Minguo year, so 20190104 becomes
     * 民國108年01月04日. Month and day keep their leading zeros, and a non-numeric year or a string
     * shorter than six characters throws.
     */
    private fun transDate(sDate: String): String {
        val sYear = (Integer.parseInt(sDate.substring(0, 4)) - 1911).toString()
        val sMonth = sDate.substring(4, 6)
        val sDay = sDate.substring(6)
        return "民國" + sYear + "年" + sMonth + "月" + sDay + "日"
    }

    private fun setMenu() {
        // The label array and the button array list the same five menu entries in the same order.
        val alViewTextView = arrayOf(findViewById<View>(R.id.tvMainmenuLaw) as TextView, findViewById<View>(R.id.tvMainmenuNote) as TextView, findViewById<View>(R.id.tvMainmenuSearch) as TextView, findViewById<View>(R.id.tvMainmenuAbout) as TextView, findViewById<View>(R.id.tvMainmenuFcourt) as TextView)
        val alViewButton = arrayOf(findViewById<View>(R.id.img_mainmenu_law) as Button, findViewById<View>(R.id.img_mainmenu_note) as Button, findViewById<View>(R.id.img_mainmenu_search) as Button, findViewById<View>(R.id.img_mainmenu_about) as Button, findViewById<View>(R.id.img_mainmenu_fcourt) as Button)
        setMenu(alViewTextView, alViewButton, 2)
    }
}

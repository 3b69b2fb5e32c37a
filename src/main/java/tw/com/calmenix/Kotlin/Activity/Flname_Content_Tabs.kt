/*
 * Shows one law article in a tabbed screen and lets the user bookmark it. onCreate reads the
 * article keys from the launching Intent and sets up the custom title bar and bottom menu. It then
 * calls getData, which looks up the article in SmallLawSQL, prepares a bookmark INSERT for
 * MyNotes, counts related interpretations and judgments, and builds the display title. setTab
 * reads those fields, so it only runs after getData. Saving a bookmark runs on a worker thread in
 * runProc, which reports back through handler messages so the result dialogs appear on the UI
 * thread.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.AlertDialog
import android.app.TabActivity
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TabHost
import android.widget.TextView
import android.content.Intent

import tw.com.calmenix.Kotlin.db.MyNotes
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * Shared state lives in fields: getData fills the ids, counts and titles, and later methods and
 * click listeners read them.
 */
class Flname_Content_Tabs: TabActivity() {
    internal var btnBookmarker: Button? = null
    internal var tabHost: TabHost? =null
    /**
     * Set from the saved instance state in onCreate and applied at the end of setTab.
     */
    internal var iCurrentTab:Int = 0  //設定切換到第幾個頁籤
    internal var sId = "0" //FLCA.ID
    internal var sParentId = "0" //flname.ID
    /**
     * Holds the bookmark INSERT built by getData; the bookmark button does nothing until it is
     * filled.
     */
    internal var sSQL = ""
    internal var sLsid = ""
    internal var sFlno = ""
    internal var sTitle = ""
    internal var sTitle2 = ""  //中央法規標準法第1條
    internal var sFdlink = ""  //0000001
    internal var sKeyword = ""
    internal var sKeywordPattern = ""
    /**
     * Counts are kept as the strings read from the cursor, and setTab compares them with "0" as
     * text.
     */
    internal var sFcourtCount = "0"
    internal var sFjudgeCount = "0"
    //DB
    internal var myCursor: Cursor? = null
    internal var myCursor2: Cursor? = null
    internal var oSLS: SmallLawSQL? = null
    internal var oMyNotes: MyNotes? = null
    internal var tvTitle: TextView? = null
    /**
     * Created while the activity is being constructed, so messages are handled on the main thread.
     * Codes: 2 rebuilds the tabs, 3 reports a saved bookmark, 4 a duplicate, 5 a failed insert;
     * runProc sends 3 to 5 from its worker thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> setTab()
                3 -> AlertDialog.Builder(this@Flname_Content_Tabs).setMessage("加入完成")
                        .setPositiveButton("確認") { dialog, which -> }
                        .show()
                4 -> AlertDialog.Builder(this@Flname_Content_Tabs).setTitle("錯誤訊息").setMessage("書籤中已有此筆資料")
                        .setPositiveButton("確認") { dialog, which -> }
                        .show()
                5 -> AlertDialog.Builder(this@Flname_Content_Tabs).setTitle("加入失敗")
                        .setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
                        .setPositiveButton("確認") { dialog, which -> }
                        .show()
            }
            super.handleMessage(msg)
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save the current tab index so it can be restored in onCreate()
        tabHost?.let { outState.putInt("CurrentTab", it.currentTab) }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null)
            iCurrentTab = savedInstanceState.getInt("CurrentTab")  //取出頁籤編號
        // The custom title feature must be requested before setContentView; setTitleStatus then
        // inflates the title layout into it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_flname_content_tabs)
        // 取得 Intent 與其內容
        val bundle = intent.extras
        // Extras are required (bundle!!). A missing key becomes "", which getData uses to choose
        // between the ID/PARENTID lookup and the FDLINK lookup.
        sId = if (bundle!!.get("ID") == null) "" else bundle.get("ID")!!.toString()
        sParentId = if (bundle.get("PARENTID") == null) "" else bundle.get("PARENTID")!!.toString()
        sKeyword = if (bundle.get("KEYWORD") == null) "" else bundle.get("KEYWORD")!!.toString()
        sKeywordPattern = if (bundle.get("KEYWORDPATTERN") == null) "" else bundle.get("KEYWORDPATTERN")!!.toString()
        sFdlink = if (bundle.get("FDLINK") == null) "" else bundle.get("FDLINK")!!.toString()
        sTitle = "法條內容"
        oMyNotes = MyNotes(this)
        oSLS = SmallLawSQL(this)
        setTitleStatus(sTitle)
        setMenu()
        getData()
    }

    /**
     * Reads the article and its law, builds the bookmark statement and title, stores the
     * related-record counts, and finally builds the tabs.
     */
    private fun getData() {
        var SQL: String
        // With no FDLINK the row is found by law id and article id. Otherwise it is found by
        // FDLINK, and FLCAID is also selected so a missing sId can be filled in below. Single
        // quotes are doubled to keep the literals intact.
        if (sFdlink == "")
            SQL = "SELECT A._id AS _id,A.LSID AS LSID,A.LNNAME AS LNNAME,B.FLNO AS FLNO,B.FDLINK AS FDLINK FROM FLNAME AS A " + "LEFT JOIN FLCA AS B ON A.LSID=B.FLCODE WHERE A._id='" + sParentId.replace("'", "''") + "' AND B._id='" + sId.replace("'", "''") + "'"
        else
            SQL = "SELECT A._id AS _id,A.LSID AS LSID,A.LNNAME AS LNNAME,B.FLNO AS FLNO,B.FDLINK AS FDLINK,B._id AS FLCAID FROM FLNAME AS A " + "LEFT JOIN FLCA AS B ON A.LSID=B.FLCODE WHERE B.FDLINK='" + sFdlink.replace("'", "''") + "'"
        myCursor2 = oSLS!!.getData(SQL)

        // A null cursor ends the method here, so no title or tabs are set up.
        if (myCursor2 == null) return
        myCursor2!!.moveToFirst()

        // The new bookmark goes after the existing law bookmarks in folder '2'. For example, a MAX
        // of 4 gives sort 5. On an empty folder MAX is null and the sort stays 0.
        SQL = "SELECT MAX(FDSORT) AS [FDSORT] FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='LA' AND FDPARENT='2'"
        val myCursor3 = oMyNotes!!.getData(SQL)
        var iSort = 0
        if (myCursor3 != null) {
            myCursor3.moveToFirst()
            if (myCursor3.getString(myCursor3.getColumnIndex("FDSORT")) != null)
                iSort = Integer.parseInt(myCursor3.getString(myCursor3.getColumnIndex("FDSORT"))) + 1
            myCursor3.close()
        }

        // Built now but executed only when the user confirms in the bookmark dialog. The name
        // reads LNNAME-第FLNO條.
        sSQL = ("Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT,FDSORT) values ('d','LA','"
                + myCursor2!!.getString(myCursor2!!.getColumnIndex("FDLINK")) + "',"
                + "'" + myCursor2!!.getString(myCursor2!!.getColumnIndex("LNNAME")) + "-第" + myCursor2!!.getString(myCursor2!!.getColumnIndex("FLNO")) + "條',"
                + "'2', " + iSort + ")")

        // FLCAID exists only in the FDLINK form of the query, and this branch is reached only when
        // ID was not passed, which is the FDLINK case.
        if (sId == "")
            sId = myCursor2!!.getString(myCursor2!!.getColumnIndex("FLCAID"))
        if (sParentId == "")
            sParentId = myCursor2!!.getString(myCursor2!!.getColumnIndex("_id"))
        sFdlink = myCursor2!!.getString(myCursor2!!.getColumnIndex("FDLINK"))  //0000001
        sLsid = myCursor2!!.getString(myCursor2!!.getColumnIndex("LSID"))
        sFlno = myCursor2!!.getString(myCursor2!!.getColumnIndex("FLNO"))
        myCursor2!!.close()
        //判斷是否有法解
        SQL = "SELECT DISTINCT B._id AS ID FROM FCRELA AS A LEFT JOIN FCOURT AS B "
        SQL += "ON A.RCCODE=B.CCODE AND TRIM(A.RCNO)=B.CNO WHERE A.RLSID='" + sLsid + "' AND TRIM(A.NEWNO)='" + sFlno + "'"
        SQL = "SELECT COUNT(X.ID) AS CNT FROM (" + SQL + ") AS X"
        myCursor2 = oSLS!!.getData(SQL)
        myCursor2!!.moveToFirst()
        sFcourtCount = myCursor2!!.getString(myCursor2!!.getColumnIndex("CNT"))
        myCursor2!!.close()
        //判斷是否有判例
        SQL = "SELECT COUNT(*) AS CNT FROM FJUDGE WHERE FDLINK IN (SELECT FDLINK FROM FJRELA1 WHERE LSID='" + sLsid + "' AND TRIM(FLNO)='" + sFlno + "')"
        myCursor2 = oSLS!!.getData(SQL)
        myCursor2!!.moveToFirst()
        sFjudgeCount = myCursor2!!.getString(myCursor2!!.getColumnIndex("CNT"))
        myCursor2!!.close()
        // Runs again with the ids filled in above, so it works for both lookup modes.
        SQL = "SELECT A._id AS _id,A.LNNAME AS LNNAME,A.LNABNDN AS LNABNDN,A.LNDEFINE AS LNDEFINE,B.FLNO1 AS FLNO1,B.FLNO AS FLNO FROM FLNAME AS A "
        SQL += "LEFT JOIN FLCA AS B ON A.LSID=B.FLCODE WHERE A._id='" + sParentId.replace("'", "''") + "' AND B._id='" + sId.replace("'", "''") + "'"
        myCursor2 = oSLS!!.getData(SQL)
        myCursor2!!.moveToFirst()
        val sLNNAME = myCursor2!!.getString(myCursor2!!.getColumnIndex("LNNAME"))
        val sFLNO1 = myCursor2!!.getString(myCursor2!!.getColumnIndex("FLNO1"))
        // LNDEFINE "*" gives "-" plus FLNO1. Any other value gives "-第" plus FLNO1. For example,
        // LNNAME "X" with FLNO1 " 1" becomes "X-第1". setTab appends 條 later when the title
        // contains 第.
        val sStr = if (myCursor2!!.getString(myCursor2!!.getColumnIndex("LNDEFINE")) == "*") "-" + sFLNO1.trim { it <= ' ' } else "-第" + sFLNO1.trim { it <= ' ' }
        sTitle2 = "$sLNNAME$sStr"
        myCursor2!!.close()
        setTab()
    }
    /**
     * Closes any open cursors and both database helpers, then drops the helper references.
     */
    override fun onDestroy() {
        if (myCursor != null) if (!myCursor!!.isClosed) myCursor!!.close()
        if (oSLS != null) {
            val db = oSLS!!.database
            if (db != null && db.isOpen) oSLS!!.closeDatabase()
            oSLS!!.close()
            oSLS = null
        }
        if (myCursor2 != null) if (!myCursor2!!.isClosed) myCursor2!!.close()
        if (oMyNotes != null) {
            val db = oMyNotes!!.database
            if (db != null && db.isOpen) oMyNotes!!.closeDatabase()
            oMyNotes!!.close()
            oMyNotes = null
        }
        super.onDestroy()
    }
    /**
     * The first tab always hosts Flname_Content with the ids and keywords. A second tab is added
     * only when at least one related count is non-zero.
     */
    private fun setTab() {
        val res = resources
        tabHost = getTabHost()
        val bd: Bundle
        var intent: Intent
        var spec: TabHost.TabSpec

        bd = Bundle()
        bd.putString("ID", sId)
        bd.putString("PARENTID", sParentId)
        intent = Intent().setClass(this, Flname_Content::class.java)
        bd.putString("KEYWORD", sKeyword)
        bd.putString("KEYWORDPATTERN", sKeywordPattern)
        intent.putExtras(bd)
        spec = tabHost!!.newTabSpec("flnameContent").setIndicator("法條內容").setContent(intent)
        tabHost!!.addTab(spec)

        // Without related interpretations or judgments the tab bar is hidden
        if (sFcourtCount == "0" && sFjudgeCount == "0") {
            tabHost!!.tabWidget.getChildAt(0).layoutParams.height = 0
        } else {
            intent = Intent().setClass(this, Fcourt::class.java)
            spec = tabHost!!.newTabSpec("about").setIndicator("相關實務見解").setContent(intent)
            tabHost!!.addTab(spec)
            // This listener takes over the second tab's click. A tap switches back to tab 0 and
            // opens a chooser, so the user leaves through jumptoFcourt or jumptoFjudge rather than
            // staying on that tab.
            tabWidget.getChildAt(1).setOnClickListener {
                tabHost!!.currentTab = 0
                val items = arrayOf("${sFcourtCount}筆司法解釋", "${sFjudgeCount}筆相關判例")
                AlertDialog.Builder(this@Flname_Content_Tabs).setItems(items) { dialog, which: Int ->
                    if (which == 0) {
                        if (sFcourtCount != "0") {
                            // For example, "X-第1" becomes "X-第1條相關司法解釋". A "*"-style title has no
                            // 第, so no 條 is added.
                            val sTitle = "$sTitle2${if (sTitle2.indexOf("第") != -1) "條" else ""}相關司法解釋"
                            jumptoFcourt(sLsid, sFlno, sTitle)
                        }
                    } else if (which == 1) {
                        if (sFjudgeCount != "0") {
                            val sTitle = "$sTitle2${if (sTitle2.indexOf("第") != -1) "條" else ""}相關判例"
                            jumptoFjudge(sLsid, sFlno, sTitle)
                        }
                    }
                }
                        .setNegativeButton("取消") { dialog, which -> }
                        .show()
            }
        }
        // Applies the tab index restored in onCreate, or the first tab otherwise.
        if (iCurrentTab != 0) {
            tabHost!!.currentTab = iCurrentTab
        } else {
            tabHost!!.currentTab = 0
        }
    }
    /**
     * Fills the custom title bar with the given text and wires up the bookmark button.
     */
    private fun setTitleStatus(sTitle: String) {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        //设置标题
        btnBookmarker = findViewById(R.id.Common_Bookmarker_Id) as Button
        //监听标题左边图片
        btnBookmarker!!.setOnClickListener {
            // sSQL is empty until getData has built the insert, so a tap before that shows
            // nothing.
            if (sSQL !== "") {
                AlertDialog.Builder(this@Flname_Content_Tabs)
                        .setTitle("確定加入書籤?")
                        .setMessage("將此筆法條加入到您的法條書籤中")
                        .setPositiveButton("確認") { dialog, which -> runProc(1) }
                        .setNegativeButton("取消") { dialog, which -> }
                        .show()
            }
        }
        btnBookmarker!!.visibility = View.VISIBLE
        tvTitle = findViewById(R.id.Common_Title_Id) as TextView
        tvTitle!!.text = sTitle
    }
    /**
     * The only case is 1, which saves a bookmark. It first counts rows in folder '2' with the same
     * FDLINK, sends 4 if any exist, and otherwise runs the stored sSQL and sends 3 on success or 5
     * on failure. Exceptions are only logged, and no message is sent.
     */
    internal fun runProc(iSwitch: Int) {
        Thread(Runnable {
            try {
                when (iSwitch) {
                    1 -> {
                        var SQL = "SELECT COUNT(*) AS CNT FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='LA' AND FDLINK='" + sFdlink.replace("'", "''") + "' AND FDPARENT='2'"
                        myCursor = oMyNotes!!.getData(SQL)
                        myCursor!!.moveToFirst()
                        // CNT is read as a string and parsed; a non-numeric value throws and lands
                        // in the catch below.
                        var ICnt = Integer.valueOf(myCursor!!.getString(myCursor!!.getColumnIndex("CNT")))
                        if (ICnt != 0)
                            handler.sendEmptyMessage(4)
                        else {
                            //呼叫儲存資料的方法
                            if (oMyNotes!!.insert(sSQL))
                                handler.sendEmptyMessage(3)
                            else
                                handler.sendEmptyMessage(5)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.v("CalmenixBSL", e.message, e)
            }
        }).start()
    }
    /**
     * The five labels and buttons are listed in the index order used by the overload below, and 0
     * marks the law section as current.
     */
    private fun setMenu() {
        val oTVs = arrayOf(
                findViewById(R.id.tvMainmenuLaw) as TextView,
                findViewById(R.id.tvMainmenuNote) as TextView,
                findViewById(R.id.tvMainmenuSearch) as TextView,
                findViewById(R.id.tvMainmenuAbout) as TextView,
                findViewById(R.id.tvMainmenuFcourt) as TextView)
        val oIVBs = arrayOf(
                findViewById(R.id.img_mainmenu_law) as Button,
                findViewById(R.id.img_mainmenu_note) as Button,
                findViewById(R.id.img_mainmenu_search) as Button,
                findViewById(R.id.img_mainmenu_about) as Button,
                findViewById(R.id.img_mainmenu_fcourt) as Button)
        setMenu(oTVs, oIVBs, 0)
    }

    /**
     * Index n links button n to a fixed screen, so both arrays need at least five entries in that
     * order. The label at iSwitch is highlighted. The screen is also kept awake.
     */
    fun setMenu(tvTitle: Array<TextView>, btnMenu: Array<Button>, iSwitch: Int) { //iSwitch:0=>法條,1=>書籤,2=>搜尋,3=>關於,4=>實務見解
        var oIntent: Intent
        for (n in 0..4) {
            tvTitle[n].setTextColor(Color.GRAY)
            // A new Intent each pass, so every button keeps its own target.
            oIntent = Intent()
            when (n) {
                0 -> oIntent.setClass(this, Flname::class.java)
                1 -> oIntent.setClass(this, Bookmarker::class.java)
                2 -> oIntent.setClass(this, Searcher::class.java)
                3 -> oIntent.setClass(this, About::class.java)
                4 -> oIntent.setClass(this, Fcourt::class.java)
            }
            setMenuLink(btnMenu[n], oIntent)
        }
        setTitleFocus(tvTitle, iSwitch)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    /**
     * Marks the current section with a white label and bold text built through Html.fromHtml.
     */
    private fun setTitleFocus(tvTitle: Array<TextView>, iSwitch: Int) {
        tvTitle[iSwitch].setTextColor(Color.WHITE)
        tvTitle[iSwitch].setText(Html.fromHtml("<b>" + tvTitle[iSwitch].text.toString() + "</b>"), TextView.BufferType.SPANNABLE)
    }
    private fun setMenuLink(btnMenu: Button, oIntent: Intent) {
        btnMenu.setOnClickListener { startActivity(oIntent) }
    }
    /**
     * Opens Fcourt2 with the law id, article number and title as extras. jumptoFjudge passes the
     * same keys to Fjudge.
     */
    internal fun jumptoFcourt(sLsid: String, sFlno: String, sTitle: String) {
        val intent = Intent()
        intent.setClass(this, Fcourt2::class.java)
        val bundle = Bundle()
        bundle.putString("LSID", sLsid)
        bundle.putString("FLNO", sFlno)
        bundle.putString("TITLE", sTitle)
        intent.putExtras(bundle)
        startActivity(intent)
    }
    internal fun jumptoFjudge(sLsid: String, sFlno: String, sTitle: String) {
        val intent = Intent()
        intent.setClass(this, Fjudge::class.java)
        val bundle = Bundle()
        bundle.putString("LSID", sLsid)
        bundle.putString("FLNO", sFlno)
        bundle.putString("TITLE", sTitle)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}

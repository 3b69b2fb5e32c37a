/*
 * A tabbed screen for one law: it reads the law's identifiers from the launching intent, loads the
 * law's row on a worker thread, then builds tabs for all articles, optional chapters, history and
 * search. onCreate fills the fields from the extras, opens the SmallLawSQL and MyNotes databases
 * and calls runProc(2). That worker queries FLNAME, prepares the bookmark insert in sSQL and posts
 * message 2, so handler runs setTab on the main thread. Confirming the title-bar bookmark button
 * runs runProc(1), which posts 3, 4 or 5 to show a result dialog. onDestroy closes the cursors and
 * both databases.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.AlertDialog
import android.app.TabActivity
import android.content.Intent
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
import android.widget.RelativeLayout
import android.widget.TabHost
import android.widget.TextView
import tw.com.calmenix.Kotlin.db.MyNotes
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.second.Flname_Tabs_Listall
import tw.com.calmenix.second.Flname_Tabs_Source
import tw.com.calmenix.andlawbankbigsixlaw.R

class Flname_Tabs : TabActivity() {

    internal var sId: String = "0"
    internal var sTitle: String = ""
    internal var sLsid: String = ""
    internal var sLnabndn: String = ""
    internal var sKeyword: String = ""
    internal var sKeywordPattern: String = ""
    internal var sSQL: String = ""
    internal var iCurrentTab: Int = 0
    internal var tvTitle: TextView? = null
    internal var sFdlink: String = ""
    /**
     * Created while the activity is constructed, so it runs messages on the main thread, where
     * dialogs and tab views may be touched. Codes: 2 builds the tabs, 3 reports an added bookmark,
     * 4 a duplicate, 5 a failed insert; other codes are ignored.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> setTab()
                3 -> AlertDialog.Builder(this@Flname_Tabs).setMessage("加入完成").setPositiveButton("確認") { _, _ -> }.show()
                4 -> AlertDialog.Builder(this@Flname_Tabs).setTitle("錯誤訊息").setMessage("書籤中已有此筆資料").setPositiveButton("確認") { _, _ -> }.show()
                5 -> AlertDialog.Builder(this@Flname_Tabs).setTitle("加入失敗").setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝").setPositiveButton("確認") { _, _ -> }.show()
                else -> {}
            }
            super.handleMessage(msg)
        }
    }
    internal var myCursor: Cursor? = null
    internal var myCursor2: Cursor? = null
    internal var oSLS: SmallLawSQL? = null
    internal var oMyNotes: MyNotes? = null
    internal var tabHost: TabHost? = null
    internal var btnBookmarker: Button? = null
    /**
     * Runs a fresh query on every read, and it is read from setTab on the main thread. It counts
     * FLCA rows for the law's code with ATYPE '0' and LCAHRCODE not '0'. The law is found by _id
     * when sFdlink is empty, otherwise by LSID equal to sFdlink. It returns 0 when the cursor is
     * null.
     */
    private val chapterCount: Int
        get() {
            var iCount = 0
            val oCursor: Cursor?
            oCursor = if (sFdlink == "") {
                oSLS!!.getData("SELECT COUNT(*) AS CNT FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + sId + ") AND ATYPE='0' AND LCAHRCODE<>'0'")
            } else {
                // Single quotes are doubled so the SQL literal stays valid, e.g. A'B becomes A''B.
                oSLS!!.getData("SELECT COUNT(*) AS CNT FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE LSID='" + sFdlink.replace("'", "''") + "') AND ATYPE='0' AND LCAHRCODE<>'0'")
            }
            if (oCursor != null) {
                oCursor.moveToFirst()
                iCount = Integer.valueOf(oCursor.getString(oCursor.getColumnIndex("CNT")))
                oCursor.close()
            }
            return iCount
        }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //記錄目前所在頁面的索引值（以便recreate()後讀取）
        tabHost?.let { outState.putInt("CurrentTab", it.currentTab) }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored value of 0 is the same as no saved state, so setTab then picks the default
        // tab.
        if (savedInstanceState != null) iCurrentTab = savedInstanceState.getInt("CurrentTab")
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_flname_tabs)
        setMenu()
        var extras = intent.extras
        extras!!
        // Each extra is read as a string, and a missing key yields "".
        sId = if (extras.get("ID") != null) extras.get("ID")?.toString() ?: "" else ""
        sTitle = if (extras.get("TITLE") != null) extras.get("TITLE")?.toString() ?: "" else ""
        sLsid = if (extras.get("LSID") != null) extras.get("LSID")?.toString() ?: "" else ""
        sLnabndn = if (extras.get("LNABNDN") != null) extras.get("LNABNDN")?.toString() ?: "" else ""
        sKeyword = if (extras.get("KEYWORD") != null) extras.get("KEYWORD")?.toString() ?: "" else ""
        sFdlink = if (extras.get("FDLINK") != null) extras.get("FDLINK")?.toString() ?: "" else ""
        oMyNotes = MyNotes(this)
        oSLS = SmallLawSQL(this)
        // Tab building waits for this worker, because sSQL is built there and, when FDLINK was
        // given, sId and sTitle are also set there.
        runProc(2)
    }

    /**
     * Each cursor is closed before the helper whose database produced it, and the helpers are set
     * to null afterwards.
     */
    override fun onDestroy() {
        if (myCursor != null) if (!myCursor!!.isClosed()) myCursor!!.close()
        if (oSLS != null) {
            if (oSLS!!.getDatabase() != null) if (oSLS!!.getDatabase()!!.isOpen) oSLS!!.closeDatabase()
            oSLS!!.close()
            oSLS = null
        }
        if (myCursor2 != null) if (!myCursor2!!.isClosed()) myCursor2!!.close()
        if (oMyNotes != null) {
            if (oMyNotes!!.getDatabase() != null) if (oMyNotes!!.getDatabase()!!.isOpen) oMyNotes!!.closeDatabase()
            oMyNotes!!.close()
            oMyNotes = null
        }
        super.onDestroy()
    }

    /**
     * iIndex counts the tabs added before the search tab, so it equals the search tab's index: 3
     * with a chapter tab, 2 without. Example: with no chapters, listall is 0, source is 1 and
     * searcher is 2, so iIndex is 2.
     */
    private fun setTab() {
        setTitleStatus(sTitle)
        val res = resources
        tabHost = getTabHost() // The activity TabHost
        var iIndex = 0
        val bundle = Bundle()
        bundle.putString("ID", sId)
        // Create an Intent to launch an Activity for the tab (to be reused)
        var intent = Intent().setClass(this, Flname_Tabs_Listall::class.java).putExtras(bundle)
        // Initialize a TabSpec for each tab and add it to the TabHost
        var spec = tabHost!!.newTabSpec("listall").setIndicator("所有條文").setContent(intent)
        tabHost!!.addTab(spec)
        iIndex++
        if (chapterCount > 0) {
            // Do the same for the other tabs
            intent = Intent().setClass(this, Flname_Tabs_Chapter::class.java).putExtras(bundle)
            spec = tabHost!!.newTabSpec("chapter").setIndicator("編章節").setContent(intent)
            tabHost!!.addTab(spec)
            iIndex++
        }
        intent = Intent().setClass(this, Flname_Tabs_Source::class.java).putExtras(bundle)
        spec = tabHost!!.newTabSpec("source").setIndicator("法規沿革").setContent(intent)
        tabHost!!.addTab(spec)
        iIndex++
        intent = Intent().setClass(this, Flname_Tabs_Searcher::class.java)
        if (sKeyword != "") bundle.putString("KEYWORD", sKeyword)
        intent.putExtras(bundle)
        spec = tabHost!!.newTabSpec("searcher").setIndicator("條文檢索").setContent(intent)
        tabHost!!.addTab(spec)

        // Each tab indicator is shrunk to 60% of its layout height, e.g. 100 becomes 60, and its
        // title is centred in place of bottom alignment.
        for (i in 0 until tabHost!!.getTabWidget().getChildCount()) {
            val child = tabHost!!.getTabWidget().getChildAt(i)
            val textView = child.findViewById<View>(android.R.id.title) as TextView
            child.layoutParams.height = (child.layoutParams.height * 0.6).toInt()
            val params = textView.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        }
        // A saved nonzero tab wins. Otherwise the search tab opens only when a keyword was passed
        // in.
        if (iCurrentTab == 0) {
            if (sKeyword == "") {
                tabHost!!.setCurrentTab(0)
            } else {
                // Open the search tab, whose index depends on whether the chapter tab exists
                if (iIndex == 3) tabHost!!.setCurrentTab(3) else tabHost!!.setCurrentTab(2)
            }
        } else {
            tabHost!!.currentTab = iCurrentTab
        }
    }

    /**
     * Replaces the custom title bar, which needs the FEATURE_CUSTOM_TITLE request made in onCreate
     * before setContentView.
     */
    private fun setTitleStatus(sTitle: String) {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = findViewById<View>(R.id.Common_Title_Btn_Left) as Button
        // Clicks do nothing while sSQL is still empty. A confirmed click starts runProc(1).
        btnBookmarker!!.setOnClickListener {
            if (sSQL != "") {
                AlertDialog.Builder(this@Flname_Tabs).setTitle("確定加入書籤?").setMessage("將此筆法規加入到您的法規書籤中").setPositiveButton("確認") { _, _ ->
                    runProc(1)
                }.setNegativeButton("取消") { _, _ -> }.show()
            }
        }
        btnBookmarker!!.visibility = View.VISIBLE
        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView
        tvTitle?.text = sTitle
    }

    // 1: add the law to the bookmarks, 2: load the law and prepare the bookmark insert
    public fun runProc(iSwitch: Int) {
        // Database work runs on a new thread, and its results reach the UI only through handler
        // messages. Any exception is logged and swallowed, so a failed load simply leaves the tabs
        // unbuilt.
        val oT = object : Thread() {
            override fun run() {
                try {
                    when (iSwitch) {
                        1 -> {
                            // Duplicate check: counts bookmarks of type 'd'/'LN' in folder '1'
                            // whose FDLINK matches this law's LSID.
                            myCursor = oMyNotes!!.getData("SELECT COUNT(*) AS CNT FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='LN' AND FDLINK='" + sLsid.replace("'", "''") + "' AND FDPARENT='1'")
                            myCursor!!.moveToFirst()
                            var iCount = Integer.valueOf(myCursor!!.getString(myCursor!!.getColumnIndex("CNT")))
                            // An existing entry reports 4 without inserting. Otherwise the boolean
                            // result of insert selects 3 or 5.
                            if (iCount != 0) {
                                handler.sendEmptyMessage(4)
                            } else if (oMyNotes!!.insert(sSQL)) {
                                handler.sendEmptyMessage(3)
                            } else {
                                handler.sendEmptyMessage(5)
                            }
                        }
                        2 -> {
                            myCursor2 = if (sFdlink != "")
                                oSLS!!.getData("SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME WHERE LSID='" + sFdlink.replace("'", "''") + "'")
                            else
                                oSLS!!.getData("SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME WHERE _id=" + sId)
                            if (myCursor2 != null) {
                                var iSort = 0
                                var sSort: String?
                                myCursor2!!.moveToFirst()
                                // With FDLINK the law was found by LSID, so _id and the title come
                                // from the row and overwrite the intent values.
                                if (sFdlink != "") {
                                    sId = myCursor2!!.getString(myCursor2!!.getColumnIndex("_id"))
                                    sTitle = myCursor2!!.getString(myCursor2!!.getColumnIndex("LNNAME"))
                                }
                                sLsid = myCursor2!!.getString(myCursor2!!.getColumnIndex("LSID"))
                                sLnabndn = myCursor2!!.getString(myCursor2!!.getColumnIndex("LNABNDN"))
                                // The new bookmark goes after the current last one: the highest
                                // FDSORT plus 1, e.g. 7 gives 8. MAX over no rows is NULL, so
                                // iSort stays 0.
                                val myCursor3 = oMyNotes!!.getData("SELECT MAX(FDSORT) AS [FDSORT] FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='LN' AND FDPARENT='1'")
                                if (myCursor3 != null) {
                                    myCursor3.moveToFirst()
                                    sSort = myCursor3.getString(myCursor3.getColumnIndex("FDSORT"))
                                    if (sSort != null) iSort = sSort.toInt() + 1
                                    myCursor3.close()
                                }
                                // Only built here. It runs later in runProc(1), once the user
                                // confirms the bookmark.
                                sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT,FDINFO,FDSORT) values ('d','LN','" + sLsid.replace("'", "''") + "','" + sTitle.replace("'", "''") + "','1','" + sLnabndn.replace("'", "''") + "'," + iSort + ")"
                                // Tabs are built only when the FLNAME cursor was returned.
                                handler.sendEmptyMessage(2)
                            }
                        }
                        else -> {
                        }
                    }
                } catch (e: Exception) {
                    Log.v("CalmenixBSL", e.message, e)
                }
            }
        }
        oT.start()
    }

    /**
     * The five labels and buttons are listed in the same order, and index 0 (the law menu) is
     * marked as current.
     */
    private fun setMenu() {
        val tvTitle = arrayOf(
                findViewById<View>(R.id.tvMainmenuLaw) as TextView, findViewById<View>(R.id.tvMainmenuNote) as TextView, findViewById<View>(R.id.tvMainmenuSearch) as TextView
                , findViewById<View>(R.id.tvMainmenuAbout) as TextView, findViewById<View>(R.id.tvMainmenuFcourt) as TextView)
        val btnMenu = arrayOf(
                findViewById<View>(R.id.img_mainmenu_law) as Button, findViewById<View>(R.id.img_mainmenu_note) as Button, findViewById<View>(R.id.img_mainmenu_search) as Button
                ,
                findViewById<View>(R.id.img_mainmenu_about) as Button, findViewById<View>(R.id.img_mainmenu_fcourt) as Button)
        setMenu(tvTitle, btnMenu, 0)
    }

    /**
     * Button i opens activity i, so both arrays need at least five entries in matching order.
     * Every label starts gray before the selected one is highlighted. The window is also kept
     * awake while this screen is shown.
     */
    fun setMenu(tvTitle: Array<TextView>, btnMenu: Array<Button>, iSwitch: Int) {
        for (i in 0..4) {
            tvTitle[i].setTextColor(Color.GRAY)
            val intent = Intent()
            when (i) {
                0 -> intent.setClass(this, Flname::class.java)
                1 -> intent.setClass(this, Bookmarker::class.java)
                2 -> intent.setClass(this, Searcher::class.java)
                3 -> intent.setClass(this, About::class.java)
                4 -> intent.setClass(this, Fcourt::class.java)
            }
            setMenuLink(btnMenu[i], intent)
        }
        setTitleFocus(tvTitle, iSwitch)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // 螢幕恆亮
    }

    /**
     * The selected label is made white and bold by wrapping its current text in a b tag and
     * parsing it with Html.fromHtml.
     */
    private fun setTitleFocus(tvTitle: Array<TextView>, iSwitch: Int) {
        tvTitle[iSwitch].setTextColor(Color.WHITE)
        tvTitle[iSwitch].setText(Html.fromHtml("<b>" + tvTitle[iSwitch].text + "</b>"), TextView.BufferType.SPANNABLE) //在Android應用程式中建置HTML內容
    }

    /**
     * The same Intent instance is launched on every click.
     */
    private fun setMenuLink(btnMenu: Button, intent: Intent) {
        btnMenu.setOnClickListener { startActivity(intent) }
    }
}

/*
 * Searches a local SQLite database for records matching a keyword and lists them, with a tap on a
 * row opening Fcourt_Content for that record. onCreate reads the keyword extras, builds the title
 * bar and menu, shows a progress dialog and starts runProc(1). runProc(1) runs the query on a
 * worker thread and stores the cursor in myCursor. It then posts message 2, which makes the
 * handler bind the list adapter, and message 1, which dismisses the dialog. myCursor is shared by
 * the worker thread, the handler, the row click listener and onDestroy, which closes it together
 * with the database helper.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import tw.com.calmenix.Kotlin.Adapter.SimpleFCourtCursorAdapter
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

//繼承ActivityWithMenu，以產生Menu按鈕
class Searcher_tab_Fcourt_List : ActivityWithMenu() {
    internal var oSLS: SmallLawSQL? = null
    internal var tvTitle: TextView? = null
    internal var btnBookmarker: Button? = null
    internal var myProgressDialog: ProgressDialog? = null
    /**
     * Set by the worker thread in runProc, and replaced by the clicked row's item in the click
     * listener.
     */
    internal var myCursor: Cursor? = null //從本機資料庫讀出來的的符合查詢參數的 Cusror
    internal var lv: ListView? = null //查詢結果的 ListView

    internal var sFlno = ""
    internal var sLsid = ""
    internal var sKeyword = "" //查詢的keyword
    internal var sKeywordPattern = "" //查詢的keyword 斷詞後的pattern

    /**
     * Created while the activity is constructed, so this no-argument Handler runs its messages on
     * the main thread, where view changes are allowed.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }

                2 -> {
                    // Maps the CISSUE, TITLE and CDATE columns to the three row views in that
                    // order. When there is no cursor, a null adapter empties the list.
                    val adapter = if (myCursor != null) SimpleFCourtCursorAdapter( //設定 Adapter
                            this@Searcher_tab_Fcourt_List, R.layout.fcourt_list_content,
                            myCursor!!,
                            arrayOf("CISSUE", "TITLE", "CDATE"),
                            intArrayOf(R.id.Fcourt_tvCISSUE_Id, R.id.Fcourt_tvCCASE_Mix_Id, R.id.Fcourt_tvCDATE_Id), sKeyword, sKeywordPattern)
                    else
                        null
                    lv!!.adapter = adapter
                }
            }
            super.handleMessage(msg)
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {

        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras
        // A missing KEYWORD or KEYWORDPATTERN extra becomes an empty string.
        sKeyword = if (extras!!.get("KEYWORD") == null) "" else extras.get("KEYWORD")!!.toString()
        sKeywordPattern = if (extras.get("KEYWORDPATTERN") == null) "" else extras.get("KEYWORDPATTERN")!!.toString()

        // The custom title feature must be requested before setContentView, and setTitleStatus can
        // only fill that title after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_fcourt)
        setContext(this)
        setTitleStatus("「$sKeyword」大法官解釋查詢結果")

        setMenu()
        lv = findViewById<ListView>(R.id.Fcourt_list_Id)
        lv!!.cacheColorHint = Color.TRANSPARENT
        lv!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            public override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // The row's item is read as a Cursor so that its _id, TITLE and FDLINK columns can
                // be passed to jumpto.
                myCursor = lv!!.adapter.getItem(position) as Cursor
                jumpto(myCursor!!.getString(myCursor!!.getColumnIndex("_id")), myCursor!!.getString(myCursor!!.getColumnIndex("TITLE")), myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK")))
            }
        }

        oSLS = SmallLawSQL(this)
        // The dialog is created before the thread starts, so the worker's null checks see it.
        showProgressDialog()
        runProc(1)
    }

    override fun onDestroy() {
        if (myCursor != null) {
            if (!myCursor!!.isClosed)
                myCursor!!.close()
        }
        if (oSLS != null) {
            if (oSLS!!.database != null) {
                if (!oSLS!!.database!!.isOpen)
                    oSLS!!.closeDatabase()
            }
            oSLS!!.close()
            oSLS = null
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

    private fun runProc(iSwitch: Int) {
        object : Thread() {
            override fun run() {
                try {
                    // Only switch 1 queries. Other values still post message 2, which binds
                    // whatever myCursor already holds.
                    if (iSwitch == 1) {
                        // 單引號需跳脫，避免破壞 SQL 語法
                        val sSpacedKeyword = appendSpace(sKeyword).replace("'", "''")
                        // The first branch selects rows whose FDLINK matches the keyword in
                        // FCOURT_FTS, and the second selects rows whose CNO equals the keyword.
                        // UNION drops duplicate rows, and the results are ordered by newest CDATE
                        // first, then by CNO descending. TITLE joins CCASE, '字第', CNO and '號'.
                        myCursor = oSLS!!.getData("SELECT * FROM (SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE " +
                                "FROM FCOURT WHERE FDLINK in (SELECT FDLINK FROM FCOURT_FTS WHERE CFULL MATCH '\"" + sSpacedKeyword + "\"') " +
                                "UNION " + "SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE " +
                                "FROM FCOURT WHERE CNO='" + sSpacedKeyword + "') ORDER BY CDATE DESC,CNO DESC")
                    }
                    // Message 2 is sent before message 1, so the list is bound before the dialog
                    // closes. On an exception, only message 1 is sent.
                    handler.sendEmptyMessage(2)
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
     * Opens Fcourt_Content with the record's ID and TITLE, and forwards the current keyword and
     * pattern.
     */
    private fun jumpto(sId: String, sTxt: String, sFdlink: String) {
        val intent = Intent()
        intent.setClass(this, Fcourt_Content::class.java)

        val bundle = Bundle()
        bundle.putString("ID", sId)
        bundle.putString("TITLE", sTxt)
        bundle.putString("KEYWORD", sKeyword)
        bundle.putString("KEYWORDPATTERN", sKeywordPattern)
        intent.putExtras(bundle)
        startActivity(intent)
    }


    /**
     * Fills the custom title layout and hides its bookmark button.
     */
    private fun setTitleStatus(sTitle: String) {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = findViewById(R.id.Common_BtnBookMark_Id)
        btnBookmarker!!.visibility = View.GONE

        tvTitle = findViewById(R.id.Common_Title_Id)
        tvTitle!!.text = sTitle
    }

    // 把 sKeyword 拆成繁體字&空白 和 數字&空白
    private fun appendSpace(sKeyword: String): String {
        var sKeyword = sKeyword
        // A keyword of only digits and hyphens, such as "748", is returned as it is (trimmed), so
        // it can match CNO exactly.
        if (!sKeyword.matches("^[0-9\\-]+$".toRegex())) {
            var sSpaced = ""
            if (sKeyword != "") {
                // Each pass recomputes from the whole keyword, so the result is the same as one
                // pass.
                for (i in 0 until sKeyword.length) {
                    // Example: "abc法" becomes "abc 法 ". The trim below turns it into "abc 法", so
                    // runs of Latin letters and digits stay together.
                    sSpaced = sKeyword.replace("[^0-9a-zA-Z]".toRegex(), " $0 ")  // 在非英數字元前後加上空白
                    sSpaced = sSpaced.replace("  ".toRegex(), " ")    // 兩個空白合併為一個
                }
            }
            // An empty keyword stays empty.
            sKeyword = sSpaced
        }
        return sKeyword.trim { it <= ' ' }
    }

    // 功能列相關設定
    private fun setMenu() {
        val tvMenuLabels = arrayOf<TextView>(findViewById(R.id.tvMainmenuLaw), findViewById(R.id.tvMainmenuNote), findViewById(R.id.tvMainmenuSearch), findViewById(R.id.tvMainmenuAbout), findViewById(R.id.tvMainmenuFcourt))
        val btnMenu = arrayOf<Button>(findViewById(R.id.img_mainmenu_law), findViewById(R.id.img_mainmenu_note), findViewById(R.id.img_mainmenu_search), findViewById(R.id.img_mainmenu_about), findViewById(R.id.img_mainmenu_fcourt))
        // Passes the five labels and five buttons in matching order, together with 2, to the
        // inherited setMenu.
        setMenu(tvMenuLabels, btnMenu, 2)
    }
}

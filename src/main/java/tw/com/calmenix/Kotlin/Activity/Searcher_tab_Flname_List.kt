/*
 * Shows the laws whose names match a search keyword passed in the intent, and opens the chosen
 * law. onCreate reads the KEYWORD and KEYWORDPATTERN extras, sets up the custom title and menu,
 * shows a progress dialog, and calls runProc. runProc queries on a worker thread, stores the
 * result in myCursor, and posts messages to handler. Message 2 binds the cursor to the list, and
 * message 1 dismisses the dialog. A tapped row opens Flname_Tabs, and onDestroy closes the cursor
 * and the database helper.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.ProgressDialog
import android.content.Context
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
import tw.com.calmenix.Kotlin.Adapter.SimpleFlnameCursorAdapter
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Searcher_tab_Flname_List : ActivityWithMenu() {

    internal var oSLS: SmallLawSQL? = null
    internal var myProgressDialog: ProgressDialog? = null
    internal var btnBookmarker: Button? = null
    internal var tvTitle: TextView? = null

    internal var sTitle: String = ""
    internal var myCursor: Cursor? = null
    internal var lv: ListView? = null

    internal var sKeyword = ""
    internal var sKeywordPattern = ""

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * This handler is created while the activity is built on the main thread, so the no-argument
     * Handler posts to the main looper and the worker thread in runProc reaches the views through
     * it. Message 2 is queued before message 1, so the list is filled before the dialog closes.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {

                // dismissProgressDialog dereferences the dialog with !!, so this null check guards
                // it.
                1 -> if (myProgressDialog != null) dismissProgressDialog()

                2 -> {
                    val cursor = myCursor
                    // With no cursor the adapter is null, which leaves the list empty. Otherwise
                    // LNNAME is bound to the row text view, and both keyword strings are handed to
                    // the adapter.
                    val myAdapter = if (cursor != null)
                        SimpleFlnameCursorAdapter(this@Searcher_tab_Flname_List, R.layout.flname_list_lnname3, cursor,
                                arrayOf("LNNAME"), intArrayOf(R.id.Flname_tvLnname_Id), sKeyword, sKeywordPattern)
                    else
                        null
                    lv!!.setAdapter(myAdapter)
                }
            }

            super.handleMessage(msg)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A custom title must be requested before setContentView; setTitleStatus later fills it
        // with R.layout.title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)

        setContentView(R.layout.second_flname)
        val context: Context = this
        setContext(context)
        setMenu()

        lv = findViewById<View>(R.id.Flname_list_Id) as ListView
        lv!!.setCacheColorHint(Color.TRANSPARENT)
        lv!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The adapter item is cast to a Cursor and read for the four columns that runProc
                // selects. Storing it in myCursor means onDestroy closes it.
                myCursor = lv!!.getAdapter().getItem(position) as Cursor
                jumpto(myCursor!!.getString(myCursor!!.getColumnIndex("_id")), myCursor!!.getString(myCursor!!.getColumnIndex("LNNAME")), myCursor!!.getString(myCursor!!.getColumnIndex("LSID")), myCursor!!.getString(myCursor!!.getColumnIndex("LNABNDN")))
            }

        })

        // This throws when the intent carries no extras; a missing KEYWORD or KEYWORDPATTERN key
        // becomes an empty string.
        val mBundle: Bundle = getIntent().extras!!
        sKeyword = if (mBundle.get("KEYWORD") == null) "" else mBundle.get("KEYWORD")!!.toString()
        sKeywordPattern = if (mBundle.get("KEYWORDPATTERN") == null) "" else mBundle.get("KEYWORDPATTERN")!!.toString()

        setTitleStatus("「" + sKeyword + "」法規名稱查詢結果")

        oSLS = SmallLawSQL(context)
        showProgressDialog()
        runProc()
    }

    public override fun onDestroy() {
        // The result cursor is closed before the database helper is released.
        if (myCursor != null && !myCursor!!.isClosed())
            myCursor!!.close()
        if (oSLS != null) {
            val db = oSLS!!.database
            if (db != null && !db!!.isOpen())
                oSLS!!.closeDatabase()
            oSLS!!.close()
            oSLS = null
        }
        super.onDestroy()
    }

    private fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this@Searcher_tab_Flname_List)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    private fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    private fun runProc() {
        object : Thread() {
            public override fun run() {
                try {
                    // For example, "民法" becomes "民 法" and "ABC123" stays unchanged before it is
                    // placed inside the quoted MATCH phrase.
                    val sKey = appendSpace(sKeyword)
                    // single quotes are doubled so the keyword stays inside the SQL string literal
                    val sKeyEscaped = sKey.replace("'", "''")
                    // The FTS subquery collects the LSIDs whose LNNAME matches the keyword as a
                    // phrase. The outer query returns those FLNAME rows sorted by LNABNDN, then
                    // LNCODE.
                    myCursor = oSLS!!.getData("SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME WHERE LSID IN (SELECT LSID FROM FLNAME_FTS WHERE LNNAME MATCH '\"" + sKeyEscaped + "\"') ORDER BY LNABNDN,LNCODE")
                    handler.sendEmptyMessage(2)
                    if (myProgressDialog != null)
                        handler.sendEmptyMessage(1)
                } catch (e: Exception) {
                    Log.v("CalmenixBSL", e.message, e)
                    if (myProgressDialog != null)
                        handler.sendEmptyMessage(1)
                }
            }
        }.start()
    }

    /**
     * Passes the tapped row's id, name, LSID and LNABNDN to Flname_Tabs as string extras.
     */
    private fun jumpto(sId: String, sTxt: String, sLsid: String, sLnabndn: String) {
        val mIntent = Intent()
        mIntent.setClass(this@Searcher_tab_Flname_List, Flname_Tabs::class.java)
        val mBundle = Bundle()
        mBundle.putString("ID", sId)
        mBundle.putString("TITLE", sTxt)
        mBundle.putString("LSID", sLsid)
        mBundle.putString("LNABNDN", sLnabndn)
        mIntent.putExtras(mBundle)
        startActivity(mIntent)

    }

    private fun setTitleStatus(sTitle: String?) {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = findViewById<View>(R.id.Common_Bookmarker) as Button
        // The bookmark button from the shared title layout is hidden on this screen.
        btnBookmarker!!.setVisibility(View.GONE)

        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView
        tvTitle!!.setText(sTitle)
    }

    // Pads every non-alphanumeric character with spaces, then trims
    private fun appendSpace(sKeyword: String): String {
        var sTmp1 = ""

        // A purely alphanumeric keyword is returned unchanged, while an empty keyword fails the
        // regex and yields an empty string.
        if (!"^[0-9A-Za-z]+$".toRegex()!!.matches(sKeyword)) {
            if (sKeyword != "" && sKeyword.length > 0) {
                // Each non-alphanumeric character c becomes " c ", so neighbouring ones leave
                // double spaces that the next line folds, as in "民法" → " 民  法 " → " 民 法 ", which
                // the trim turns into "民 法".
                sTmp1 = sKeyword.replace("[^0-9a-zA-Z]".toRegex(), " $0 ")
                sTmp1 = sTmp1.replace("  ".toRegex(), " ")
            }
        } else {
            sTmp1 = sKeyword
        }

        return sTmp1.trim { it <= ' ' }
    }

    private fun setMenu() {
        val tvMainmenuLaw = findViewById<View>(R.id.tvMainmenuLaw) as TextView
        val tvMainmenuNote = findViewById<View>(R.id.tvMainmenuNote) as TextView
        val tvMainmenuSearch = findViewById<View>(R.id.tvMainmenuSearch) as TextView
        val tvMainmenuAbout = findViewById<View>(R.id.tvMainmenuAbout) as TextView
        val tvMainmenuFcourt = findViewById<View>(R.id.tvMainmenuFcourt) as TextView
        val btnMainmenuLaw = findViewById<View>(R.id.img_mainmenu_law) as Button
        val btnMainmenuNote = findViewById<View>(R.id.img_mainmenu_note) as Button
        val btnMainmenuSearch = findViewById<View>(R.id.img_mainmenu_search) as Button
        val btnMainmenuAbout = findViewById<View>(R.id.img_mainmenu_about) as Button
        val btnMainmenuFcourt = findViewById<View>(R.id.img_mainmenu_fcourt) as Button

        val tv_objs = arrayOf(tvMainmenuLaw, tvMainmenuNote, tvMainmenuSearch, tvMainmenuAbout, tvMainmenuFcourt)
        val btn_objs = arrayOf(btnMainmenuLaw, btnMainmenuNote, btnMainmenuSearch, btnMainmenuAbout, btnMainmenuFcourt)

        // Both arrays list the five menu entries in the same order, and 2 is the index of the
        // search label and button.
        setMenu(tv_objs, btn_objs, 2)
    }
}

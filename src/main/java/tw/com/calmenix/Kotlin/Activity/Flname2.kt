/*
 * Shows the child categories of one FTYPE row and opens Flname_List for the one the user taps.
 * onCreate calls setView, which reads the ID and TITLE extras, sets up the custom title bar and
 * menu, shows a progress dialog, opens SmallLawSQL and calls runProc. runProc queries on a
 * background thread and sends what codes to the handler: 2 binds the cursor to the list and 1
 * dismisses the dialog. The thread, the handler, the click listener and onDestroy all share
 * myCursor.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.DatabaseUtils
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
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Flname2 : ActivityWithMenu() {

    internal var btnBookmarker: Button? = null
    internal var lv: ListView? = null
    internal var tvTitle: TextView? = null

    internal var sId = "0"
    internal var sTitle = ""
    var myProgressDialog: ProgressDialog? = null
    internal var myCursor: Cursor? = null
    internal var oSLS: SmallLawSQL? = null

    /**
     * The Handler is created with the activity on the main thread, so list binding and dialog
     * dismissal run there rather than on the worker thread. The adapter maps the FNAME column to
     * Ftype_tvFname_Id and needs the _id column that the query selects.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (this@Flname2.myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> {
                    val adapter = SimpleCursorAdapter(this@Flname2, R.layout.ftype_list2, myCursor,
                            arrayOf("FNAME"), intArrayOf(R.id.Ftype_tvFname_Id))
                    lv!!.adapter = adapter
                }
            }
            super.handleMessage(msg)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setView()
    }

    private fun setView() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)//要放在setContentView之前
        setContentView(R.layout.second_flname)
        setContext(this)
        lv = findViewById(R.id.Flname_list_Id) as ListView
        lv!!.setCacheColorHint(Color.TRANSPARENT)//fix flash black screen on scroll
        // The adapter's item is the shared cursor moved to the tapped position, so reading _id and
        // FNAME here gives that row's values.
        lv!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            myCursor = lv!!.adapter.getItem(position) as Cursor
            val sId = myCursor!!.getString(myCursor!!.getColumnIndex("_id"))
            val sTxt = myCursor!!.getString(myCursor!!.getColumnIndex("FNAME"))
            jumpto(sId, sTxt)
        }
        val oIntent = intent
        val oBundle = oIntent.extras
        // The !! throws if the intent has no extras. A missing ID or TITLE becomes an empty
        // string.
        sId = if (oBundle!!.get("ID") == null) "" else oBundle!!.get("ID")!!.toString()
        sTitle = if (oBundle!!.get("TITLE") == null) "" else oBundle!!.get("TITLE")!!.toString()

        setTitleStatus(sTitle)
        setMenu()
        // The dialog is shown before runProc starts the thread, so the thread's null check sees it
        // and asks for message 1.
        showProgressDialog()//顯示(轉動的)進度條
        oSLS = SmallLawSQL(this)
        runProc()
    }

    override fun onDestroy() {
        // The cursor is closed before SmallLawSQL is released below.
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    private fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    private fun runProc() {
        // oThread lives in the companion object, so every Flname2 instance shares and overwrites
        // the same field.
        oThread = object : Thread() {
            override fun run() {
                try {
                    // The subquery takes the FCODE of row sId with '*' removed, and the outer
                    // query keeps rows whose first FCODE character equals it and that have no '*'.
                    // For example, a parent "A*" gives "A", which matches "A1" and "A2" but not
                    // "A*" itself. sqlEscapeString quotes sId as a literal.
                    myCursor = oSLS!!.getData(
                            "SELECT _id,FNAME FROM FTYPE WHERE SUBSTR(FCODE,1,1) = (SELECT REPLACE(FCODE,'*','') FROM FTYPE WHERE _id="
                                    + DatabaseUtils.sqlEscapeString(sId) + ") AND FCODE NOT LIKE '%*%' ORDER BY FCODE ASC")
                    myCursor!!.moveToFirst()

                    // With an empty result no adapter is set, but the dialog is still dismissed
                    // below.
                    if (myCursor!!.count > 0) {
                        handler.sendEmptyMessage(2)
                    }

                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                } catch (e: Exception) {
                    // Any query failure is logged, and the dialog is still dismissed so it does
                    // not stay on screen.
                    Log.v("Calmenix", e.message, e)
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }

            }
        }
        oThread!!.start()
    }

    /**
     * The same ID and TITLE keys that setView reads are passed on, so Flname_List receives the
     * tapped row's _id and FNAME.
     */
    private fun jumpto(sId: String, sTxt: String) {
        val oIntent = Intent()
        oIntent.setClass(this, Flname_List::class.java)
        val oBundle = Bundle()
        oBundle.putString("ID", sId)
        oBundle.putString("TITLE", sTxt)
        oIntent.putExtras(oBundle)
        startActivity(oIntent)
    }

    private fun setTitleStatus(sTitle: String) {
        // This works only because FEATURE_CUSTOM_TITLE was requested before setContentView. The
        // bookmark button from the shared title layout is hidden on this screen.
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)

        btnBookmarker = findViewById(R.id.Common_Btn_BookmarkerId) as Button
        btnBookmarker!!.setVisibility(View.GONE)

        tvTitle = findViewById(R.id.Common_Title_Id) as TextView
        tvTitle!!.setText(sTitle)
    }

    private fun setMenu() {
        // The labels and buttons are listed in matching order (law, note, search, about, fcourt)
        // for the inherited setMenu.
        val aryMenu = arrayOf<TextView>(findViewById(R.id.tvMainmenuLaw) as TextView, findViewById(R.id.tvMainmenuNote) as TextView, findViewById(R.id.tvMainmenuSearch) as TextView, findViewById(R.id.tvMainmenuAbout) as TextView, findViewById(R.id.tvMainmenuFcourt) as TextView)
        val aryImageButton = arrayOf<Button>(findViewById(R.id.img_mainmenu_law) as Button, findViewById(R.id.img_mainmenu_note) as Button, findViewById(R.id.img_mainmenu_search) as Button, findViewById(R.id.img_mainmenu_about) as Button, findViewById(R.id.img_mainmenu_fcourt) as Button)
        setMenu(aryMenu, aryImageButton, 0)
    }

    companion object {
        private var oThread: Thread? = null
    }
}

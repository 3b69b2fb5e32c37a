/*
 * Shows the chapter list for one law, whose FLNAME _id arrives as the "ID" intent extra, and opens
 * Flname_Tabs_Chapter_List for a tapped chapter. onCreate shows a progress dialog and calls
 * runProc, which queries the FLCA table on a worker thread and stores the result in myCursor. The
 * worker then posts messages to handler: message 2 binds the list and message 1 dismisses the
 * dialog, so views are only touched on the main thread. onDestroy closes myCursor and the
 * SmallLawSQL helper.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.database.DatabaseUtils
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import tw.com.calmenix.Kotlin.Adapter.SimpleFlnameTabChpaterCursorAdapter
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Flname_Tabs_Chapter : ActivityWithMenu() {

    internal var tvTitle: TextView? = null
    internal var btnBookmarker: Button? = null
    internal var lv: ListView? = null
    internal var oSLS: SmallLawSQL? = null
    internal var myProgressDialog: ProgressDialog? = null
    internal var myCursor: Cursor? = null
    /**
     * Holds the law id; onCreate overwrites the "0" default, and throws through !! if the extras
     * or the "ID" key are missing.
     */
    internal var sId = "0"

    // 1: dismiss the progress dialog, 2: bind the loaded chapters to the list
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> {
                    // Message 2 is only sent when the query returned rows, so the null branch is
                    // reached only if myCursor was cleared in between.
                    lv!!.adapter = if (myCursor != null) {
                        SimpleFlnameTabChpaterCursorAdapter(this@Flname_Tabs_Chapter, R.layout.flname_tab_chapter_list, myCursor!!, arrayOf("FLDATA"), intArrayOf(R.id.Flname_tvFldata_Id))
                    } else {
                        null
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this
        setContentView(R.layout.second_flname_tab_chapter)
        setContext(context)
        val bundle = getIntent().extras
        // get("ID") accepts an extra of any type, and toString turns, for example, an Int 5 into
        // "5".
        sId = bundle!!.get("ID")!!.toString()
        lv = findViewById(R.id.Flname_Chapter_List_Id) as ListView
        // A transparent cache colour hint keeps the list background showing while scrolling.
        lv!!.cacheColorHint = Color.TRANSPARENT

        // Each tap reassigns myCursor to the object returned by getItem and reads the FLNO and
        // FLNOE columns of that row.
        lv!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

            myCursor = lv!!.adapter.getItem(position) as Cursor
            val FLNO = myCursor!!.getString(myCursor!!.getColumnIndex("FLNO"))
            val FLNOE = myCursor!!.getString(myCursor!!.getColumnIndex("FLNOE"))

            jumpto(sId, FLNO, FLNOE)

        }
        oSLS = SmallLawSQL(context)

        // The dialog is created before runProc starts, so the worker sees a non-null
        // myProgressDialog and sends message 1 to dismiss it.
        showProgressDialog()
        runProc()
    }

    public override fun onDestroy() {
        if (myCursor != null) {
            if (!myCursor!!.isClosed) {
                myCursor!!.close()
            }
        }
        if (oSLS != null) {
            val database = oSLS!!.database
            if (database != null && !database.isOpen) {
                oSLS!!.closeDatabase()
            }
            oSLS!!.close()
            oSLS = null
        }
        super.onDestroy()
    }

    private fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this@Flname_Tabs_Chapter)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    private fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    private fun runProc() {
        object : Thread() {
            override fun run() {
                try {
                    // The subquery maps the FLNAME _id to its LSID, and the outer query keeps FLCA
                    // rows with that FLCODE, ATYPE '0' and LCAHRCODE other than '0'.
                    // sqlEscapeString quotes the id, so 12 becomes '12'.
                    val selSql = "SELECT * FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + DatabaseUtils.sqlEscapeString(sId) + ") AND ATYPE='0' AND LCAHRCODE<>'0' ORDER BY FLNO1,ATYPE,LCAHRCODE"
                    myCursor = oSLS!!.getData(selSql)
                    // An empty result sends no message 2, so the list keeps no adapter.
                    if (myCursor != null && myCursor!!.count > 0) {
                        handler.sendEmptyMessage(2)
                    }
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                } catch (e: Exception) {
                    // A failed query is logged and the dialog is still dismissed, so it does not
                    // stay on screen.
                    Log.v("CalmenixBSL", e.message, e)
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }
            }
        }.start()
    }

    /**
     * Passes the law id together with the tapped chapter's FLNO and FLNOE as string extras.
     */
    private fun jumpto(sId: String, sFlno: String, sFlnoe: String) {
        val intent = Intent()
        intent.setClass(this, Flname_Tabs_Chapter_List::class.java)
        val bundle = Bundle()
        bundle.putString("ID", sId)
        bundle.putString("FLNO", sFlno)
        bundle.putString("FLNOE", sFlnoe)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}

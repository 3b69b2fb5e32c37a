/*
 * Lists the FLNAME rows whose LNCODE starts with the FCODE of one FTYPE row, and opens Flname_Tabs
 * for the row the user taps. onCreate reads ID and TITLE from the intent extras, builds the title
 * bar and menu, opens SmallLawSQL, shows a progress dialog and starts a background thread. That
 * thread runs the query into myCursor and posts message 2, which binds the cursor to the list, and
 * then message 1, which closes the dialog. Both messages are handled on the thread that built the
 * handler. onDestroy closes the cursor and the database helper.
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
import tw.com.calmenix.Kotlin.Adapter.SimpleFlnameCursorAdapter
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Flname_List : ActivityWithMenu() {

    internal var oSLS: SmallLawSQL? = null
    internal var btnBookmarker: Button? = null

    internal var lv: ListView? = null
    internal var tvTitle: TextView? = null
    /**
     * The default "0" never reaches the query, because onCreate always overwrites sId, using ""
     * when the extras have no ID.
     */
    internal var sId = "0"
    internal var sTitle = ""

    internal var myProgressDialog: ProgressDialog? = null
    internal var myCursor: Cursor? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val i = intent
        // requestWindowFeature must come before setContentView or Android throws. The title layout
        // itself is installed later, in setTitleStatus.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_flname)
        context = this
        lv = findViewById<View>(R.id.Flname_list_Id) as ListView
        lv!!.cacheColorHint = Color.TRANSPARENT
        lv!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tapped item is read as a Cursor. Its _id, LNNAME, LSID and LNABNDN columns
                // go to jumpto in that order.
                myCursor = lv!!.adapter.getItem(position) as Cursor

                jumpto(
                    myCursor!!.getString(myCursor!!.getColumnIndex("_id")),
                    myCursor!!.getString(myCursor!!.getColumnIndex("LNNAME")),
                    myCursor!!.getString(myCursor!!.getColumnIndex("LSID")),
                    myCursor!!.getString(myCursor!!.getColumnIndex("LNABNDN"))
                )
            }
        }

        //-- receive bundle parameter
        val bundle = i.extras

        // bundle!! throws if the intent has no extras at all. A missing key becomes an empty
        // string; for example, no "ID" gives sId = "", which the background thread then rejects.
        sId = if (bundle!!.get("ID") == null) "" else bundle["ID"]!!.toString()
        sTitle = if (bundle.get("TITLE") == null) "" else bundle["TITLE"]!!.toString()

        setTitleStatus()
        setMenu()

        //-- 開啟SQL連結
        oSLS = SmallLawSQL(this)
        // The dialog is created before the thread starts, so the thread sees myProgressDialog set
        // and queues message 1.
        showProgressDialog()
        runProc()
    }

    override fun onDestroy() {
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
            // Clearing oSLS after close keeps a second pass through onDestroy from touching the
            // closed helper.
            oSLS!!.close()
            oSLS            = null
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

    private fun runProc() {
        // The query runs off the UI thread. Results return only through handler messages, because
        // views may be touched only on the thread that owns them.
        val myThread : Thread = object : Thread() {

            override  fun run() {

                try {
                    // A missing or non-numeric ID makes toLong throw, which the catch below logs;
                    // then only message 1 is sent, so the list stays empty and the dialog
                    // closes. Parsing to Long also means only a number is ever joined into the SQL
                    // text.
                    val ftypeId = sId.trim().toLong()
                    myCursor = oSLS!!.getData(
                        "SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME WHERE SUBSTR(LNCODE,1,4) = "
                            + "(SELECT REPLACE(FCODE,'*','') FROM FTYPE WHERE _id="
                            + ftypeId + ") ORDER BY LNABNDN,LNCODE"
                    )

                    // Message 2 is queued before message 1 on the same queue, so the list is bound
                    // before the dialog is dismissed.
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
        }
        myThread.start()
    }

    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            when (msg.what) {
                1 -> if (myProgressDialog != null) dismissProgressDialog()
                // A cursor that arrives after onDestroy's cleanup is closed here instead of bound.
                2 -> if (isDestroyed) myCursor?.close() else {
                    // If myCursor is still null, for example after the query threw, a null adapter
                    // is set and the list shows nothing.
                    var mySimpleCursorAdapter: SimpleFlnameCursorAdapter? = null

                    val cursor = myCursor
                    if (cursor != null) {
                        // Only the LNNAME column is mapped, to the single text view
                        // Flname_tvLnname_Id in each row layout.
                        val myAdapterFields = arrayOf("LNNAME")
                        val myLayoutFields = intArrayOf(R.id.Flname_tvLnname_Id)
                        mySimpleCursorAdapter = SimpleFlnameCursorAdapter(
                            this@Flname_List, R.layout.flname_list_lnname3, cursor, myAdapterFields,
                            myLayoutFields, "", ""
                        )
                    }
                    lv!!.adapter = mySimpleCursorAdapter
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Packs the four strings under the keys ID, TITLE, LSID and LNABNDN and starts Flname_Tabs.
     * This screen stays on the back stack.
     */
    private fun jumpto(sId: String, sTxt: String, sLsid: String, sLnabndn: String) {
        val intent = Intent()
        intent.setClass(this, Flname_Tabs::class.java)

        val bundle = Bundle()

        bundle.putString("ID", sId)
        bundle.putString("TITLE", sTxt)
        bundle.putString("LSID", sLsid)
        bundle.putString("LNABNDN", sLnabndn)

        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun setTitleStatus() {
        // Installs R.layout.title into the custom title area requested in onCreate. The lookups
        // for btnBookmarker and Common_Title_Id depend on it, so this call must come first.
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)

        btnBookmarker = findViewById<View>(R.id.btnBookmarker) as Button

        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!, btnBookmarker!!, sTitle)
    }

    private fun setMenu() {
        val tvMainmenu = arrayOf(
            findViewById<View>(R.id.tvMainmenuLaw) as TextView,
            findViewById<View>(R.id.tvMainmenuNote) as TextView,
            findViewById<View>(R.id.tvMainmenuSearch) as TextView,
            findViewById<View>(R.id.tvMainmenuAbout) as TextView,
            findViewById<View>(R.id.tvMainmenuFcourt) as TextView
        )
        val imgMainmenu = arrayOf(
            findViewById<View>(R.id.img_mainmenu_law) as Button,
            findViewById<View>(R.id.img_mainmenu_note) as Button,
            findViewById<View>(R.id.img_mainmenu_search) as Button,
            findViewById<View>(R.id.img_mainmenu_about) as Button,
            findViewById<View>(R.id.img_mainmenu_fcourt) as Button
        )

        // The five text views and five buttons are passed as parallel arrays, paired by index,
        // together with the value 0.
        setMenu(tvMainmenu, imgMainmenu, 0)
    }
}

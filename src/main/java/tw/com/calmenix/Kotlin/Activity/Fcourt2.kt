/*
 * Shows a list of court entries read through SmallLawSQL: either every FCOURT row, or only those
 * linked through FCRELA to the LSID and FLNO extras of the Intent. onCreate reads the extras, sets
 * the custom title, shows a progress dialog and starts runProc. runProc queries on a worker thread
 * and passes the Cursor to the UI thread through the handler, which builds the list adapter and
 * then dismisses the dialog. Tapping a row opens Fcourt_Content, and onDestroy closes the cursor
 * and then the database.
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

class Fcourt2 : ActivityWithMenu() {

    internal var lv: ListView? = null
    /**
     * Written by the worker thread in runProc and read on the UI thread by the handler; it stays
     * null if the first query throws.
     */
    internal var myCursor: Cursor? = null
    internal var myProgressDialog: ProgressDialog? = null
    internal var oSLS: SmallLawSQL? = null
    internal var tvTitle: TextView? = null
    internal var btnBookmarker: Button? = null

    /**
     * An empty value selects the full list; a non-empty one selects the related-entries query
     * together with sFlno.
     */
    internal var sLsid: String? = ""
    internal var sFlno = ""
    internal var sTitle = ""

    /**
     * Created with the activity on the main thread, so handleMessage runs there, and no message
     * from runProc is handled before onCreate returns, by which time lv is set.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Message 1 follows message 2 from runProc, so the dialog closes only after the
                // list has its adapter; a failed query sends message 1 alone.
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> {
                    var listAdapter: SimpleFCourtCursorAdapter? = null
                    // With a null cursor the list gets a null adapter and shows no rows.
                    if (myCursor != null) {
                        listAdapter = SimpleFCourtCursorAdapter(
                                this@Fcourt2, R.layout.fcourt_list_content, myCursor!!,
                                arrayOf("CISSUE", "TITLE", "CDATE"),
                                intArrayOf(R.id.Fcourt_tvCISSUE_Id, R.id.Fcourt_tvCCASE_Mix_Id, R.id.Fcourt_tvCDATE_Id),
                                "", "")
                    }
                    lv!!.adapter = listAdapter
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Called only for changes the manifest lets the activity handle itself; here it adds nothing
     * to the default.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = this.intent.extras
        if (bundle != null) {
            // Any extra is turned into text with toString, and a missing one becomes empty; for
            // example, no LSID gives "" and so the full list.
            sLsid = (if (bundle.get("LSID") != null) bundle.get("LSID")!!.toString() else "")
            sFlno = (if (bundle.get("FLNO") != null) bundle.get("FLNO")!!.toString() else "")
            sTitle = (if (bundle.get("TITLE") != null) bundle.get("TITLE")!!.toString() else "")
        }

        // Must come before setContentView, so the title layout itself is applied later in
        // setTitleStatus.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        // Set contentView
        setContentView(R.layout.second_fcourt)

        // Both branches create oSLS and the dialog before runProc starts, so the worker thread
        // finds both set.
        if (sLsid != null && sLsid != "") {
            setTitleStatus(sTitle)
            oSLS = SmallLawSQL(this)
            showProgressDialog()
            runProc(2)
        } else {
            setTitleStatus()
            oSLS = SmallLawSQL(this)
            showProgressDialog()
            runProc(1)
        }
        context = this
        setMenu()

        lv = findViewById<View>(R.id.Fcourt_list_Id) as ListView
        // A transparent hint means rows keep their own background while scrolling.
        lv!!.cacheColorHint = Color.TRANSPARENT
        lv!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            myCursor = lv!!.adapter.getItem(position) as Cursor
            // Both queries select _id, TITLE and FDLINK, so each column lookup finds its column on
            // the tapped row.
            jumpto(myCursor!!.getString(myCursor!!.getColumnIndex("_id")), myCursor!!.getString(myCursor!!.getColumnIndex("TITLE")), myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK")))
        }
    }

    override fun onDestroy() {
        // The cursor is closed before the database it was read from.
        if (myCursor != null) {
            if (!myCursor!!.isClosed)
                myCursor!!.close()
        }
        if (oSLS != null) {
            if (oSLS!!.database != null) {
                if (oSLS!!.database!!.isOpen)
                    oSLS!!.closeDatabase()
            }
            // close() runs whether or not the database was open, and oSLS is then cleared.
            oSLS!!.close()
            oSLS = null
        }
        super.onDestroy()
    }

    private fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this@Fcourt2)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    /**
     * Expects showProgressDialog to have run; the handler checks for null before calling this.
     */
    private fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    private fun runProc(iSwitch: Int) {
        // Only the query runs here; all view changes go through the handler.
        Thread(Runnable {
            try {
                // Switch 1 lists every FCOURT row. Switch 2 keeps FCRELA rows whose RLSID equals
                // sLsid and whose trimmed NEWNO equals sFlno, joins them to FCOURT on CCODE and
                // trimmed CNO, and drops repeats with DISTINCT. Both sort newest CDATE first, then
                // CNO descending.
                if (iSwitch == 1) {
                    // TITLE joins the case fields, so CCASE 台上 with CNO 123 becomes 台上字第123號.
                    myCursor = oSLS!!.getData("SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE FROM FCOURT ORDER BY CDATE DESC,CNO DESC")
                } else if (iSwitch == 2) {
                    // Quotes are doubled so the extras cannot break out of the SQL literals
                    myCursor = oSLS!!.getData("SELECT DISTINCT B._id AS _id,B.FDLINK AS FDLINK,B.CISSUE AS CISSUE,B.CCASE AS CCASE,B.CNO AS CNO,B.CDATE AS CDATE,B.CCASE || '字第' || B.CNO || '號' AS TITLE FROM FCRELA AS A "
                            + "LEFT JOIN FCOURT AS B ON A.RCCODE=B.CCODE AND TRIM(A.RCNO)=B.CNO WHERE A.RLSID='${sLsid?.replace("'", "''")}' AND TRIM(A.NEWNO)='${sFlno.replace("'", "''")}' ORDER BY B.CDATE DESC,B.CNO DESC")
                }

                // Reached whenever getData returns without throwing, even with a null cursor,
                // which leaves the list empty.
                handler.sendEmptyMessage(2)
                if (myProgressDialog != null) {
                    handler.sendEmptyMessage(1)
                }
            } catch (e: Exception) {
                // The error is only logged, and myCursor keeps its earlier value, null on a first
                // load, so no adapter is set.
                Log.v("CalmenixBSL", e.message, e)
                if (myProgressDialog != null) {
                    handler.sendEmptyMessage(1)
                }
            } finally {
            }
        }).start()
    }

    /**
     * Starts Fcourt_Content with the row's _id as ID and its built case title as TITLE.
     */
    private fun jumpto(sId: String, sTxt: String, sFdlink: String) {
        // open the selected court entry
        val intent = Intent()
        intent.setClass(this@Fcourt2,
                Fcourt_Content::class.java)
        val bundle = Bundle()
        bundle.putString("ID", sId)
        bundle.putString("TITLE", sTxt)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Applies the title layout requested in onCreate and gives ActivityWithMenu an empty title;
     * used when no LSID came in.
     */
    private fun setTitleStatus() {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = findViewById<View>(R.id.Common_ImageButton_Id) as Button
        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!, btnBookmarker!!, "")
    }

    /**
     * Same as the overload above, but shows the TITLE extra.
     */
    private fun setTitleStatus(sTitle: String) {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = findViewById<View>(R.id.Common_ImageButton_Id) as Button
        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!, btnBookmarker!!, sTitle)
    }

    private fun setMenu() {
        // Labels and buttons are listed in the same order, so index i of TV matches index i of
        // BTN.
        val TV = arrayOf<TextView>(findViewById<View>(R.id.tvMainmenuLaw) as TextView, findViewById<View>(R.id.tvMainmenuNote) as TextView,
                findViewById<View>(R.id.tvMainmenuSearch) as TextView, findViewById<View>(R.id.tvMainmenuAbout) as TextView,
                findViewById<View>(R.id.tvMainmenuFcourt) as TextView)

        val BTN = arrayOf<Button>(findViewById<View>(R.id.img_mainmenu_law) as Button, findViewById<View>(R.id.img_mainmenu_note) as Button,
                findViewById<View>(R.id.img_mainmenu_search) as Button, findViewById<View>(R.id.img_mainmenu_about) as Button,
                findViewById<View>(R.id.img_mainmenu_fcourt) as Button)

        // 4 is the position of the Fcourt label and button in both arrays.
        setMenu(TV, BTN, 4)
    }
}

/*
 * Shows a list of court decisions from the FCOURT table. The list holds every decision, or, when
 * LSID and FLNO extras are given, only the decisions linked to that pair through FCRELA. onCreate
 * picks the layout and query, shows a progress dialog and calls runProc, whose worker thread fills
 * myCursor and then posts messages to handler. The handler is built on the main thread; it binds
 * the cursor to the ListView and dismisses the dialog. Tapping a row opens Fcourt_Content with
 * that row's id and title, and onDestroy closes the cursor before the database helper.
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
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import tw.com.calmenix.Kotlin.Adapter.SimpleFCourtCursorAdapter
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Fcourt : ActivityWithMenu() {
    internal var btnBookmarker: Button? = null
    internal var tvTitle: TextView? = null
    internal var lv: ListView? = null
    internal var oSLS: SmallLawSQL? = null
    internal var myCursor: Cursor? = null
    internal var myProgressDialog: ProgressDialog? = null
    /**
     * An empty LSID means no filter: onCreate then lists every FCOURT row under a custom title
     * bar.
     */
    internal var sLsid: String? = ""
    internal var sFlno: String = ""

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = this.intent.extras
        bundle?.let {
            if (it.get("LSID") != null) {
                sLsid = it.get("LSID")!!.toString()
            }
            if (it.get("FLNO") != null) {
                sFlno = it.get("FLNO")!!.toString()
            }
        }

        if (sLsid != null && sLsid != "") {
            setContentView(R.layout.fcourt)
            oSLS = SmallLawSQL(this)
            showProgressDialog()
            runProc(2)
        } else {
            // requestWindowFeature must come before setContentView, and setTitleStatus relies on
            // the custom title feature being installed first.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
            setContentView(R.layout.second_fcourt)
            setTitleStatus()
            oSLS = SmallLawSQL(this)
            showProgressDialog()
            runProc(1)
        }

        setContext(this)

        // setMenu looks up its views in the layout that was just set, so it has to run after
        // setContentView.
        setMenu()


        // Both layouts must contain Fcourt_list_Id, or this cast throws.
        lv = findViewById<View>(R.id.Fcourt_list_Id) as ListView
        lv!!.setCacheColorHint(Color.TRANSPARENT)
        // The adapter item is cast to Cursor, so the adapter must return a cursor moved to the
        // clicked row.
        lv!!.setOnItemClickListener { _, _, position, _ ->
            myCursor = lv!!.adapter.getItem(position) as Cursor
            jumpto(myCursor!!.getString(myCursor!!.getColumnIndex("_id")),
                    myCursor!!.getString(myCursor!!.getColumnIndex("TITLE")),
                    myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK")))
        }
    }

    override fun onDestroy() {
        // The cursor is closed first so that it is not left reading from a database that has
        // already been closed.
        if (myCursor != null) {
            if (!myCursor!!.isClosed) {
                myCursor!!.close()
            }
        }

        // closeDatabase runs only while the database is open; close is then always called and the
        // field is cleared, so a later onDestroy path skips this block.
        if (oSLS != null) {
            if (oSLS!!.database != null) {
                if (oSLS!!.database!!.isOpen) {
                    oSLS!!.closeDatabase()
                }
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

    /*關閉PorgressDialog*/
    private fun dismissProgressDialog() {
        // Callers check myProgressDialog for null before calling this.
        myProgressDialog!!.dismiss()
    }

    /*在背景執行緒查詢資料，完成後通知 handler 更新清單並關閉 ProgressDialog*/
    private fun runProc(iSwitch: Int) {
        // The query runs off the main thread, and the result is handed over through the shared
        // myCursor field, which handler reads only when message 2 arrives.
        object : Thread() {
            override fun run() {
                try {
                    when (iSwitch) {
                        // TITLE joins CCASE, '字第', CNO and '號', so CCASE A with CNO 12 gives
                        // A字第12號. Rows come newest CDATE first, with ties ordered by CNO
                        // descending.
                        1 -> myCursor = oSLS!!.getData("SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE FROM FCOURT ORDER BY CDATE DESC,CNO DESC")
                        // Single quotes in LSID and FLNO are doubled so they stay inside the SQL
                        // literals, and RCNO and NEWNO are trimmed before comparison. Under the
                        // LEFT JOIN, a relation row with no matching FCOURT row yields null B
                        // columns, and DISTINCT collapses repeated links to the same decision.
                        2 -> myCursor = oSLS!!.getData("SELECT DISTINCT B._id AS _id,B.FDLINK AS FDLINK,B.CISSUE AS CISSUE,B.CCASE AS CCASE,B.CNO AS CNO,B.CDATE AS CDATE,B.CCASE || '字第' || B.CNO || '號' AS TITLE FROM FCRELA AS A LEFT JOIN FCOURT AS B ON A.RCCODE=B.CCODE AND TRIM(A.RCNO)=B.CNO WHERE A.RLSID='" + sLsid?.replace("'", "''") + "' AND TRIM(A.NEWNO)='" + sFlno.replace("'", "''") + "' ORDER BY B.CDATE DESC,B.CNO DESC")
                    }
                    // Message 2 is queued before message 1, so the list is bound before the dialog
                    // is dismissed. On an exception, the error is logged and only message 1 is
                    // sent.
                    handler.sendEmptyMessage(2)
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                } catch (e: Exception) {
                    // A failure is only logged: no list is bound, but the dialog is still
                    // dismissed.
                    Log.v("CalmenixBSL", e.message, e)
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }
            }
        }.start()
    }

    private fun jumpto(sId: String, sTxt: String, sFdlink: String) {
        val intent = Intent()
        intent.setClass(this, Fcourt_Content::class.java)
        val bundle = Bundle()
        bundle.putString("ID", sId)
        bundle.putString("TITLE", sTxt)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private val handler = object : Handler() {
        public override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> {
                    // If getData left myCursor null, the ListView gets a null adapter and shows no
                    // rows.
                    val simpleCursorAdapter: SimpleFCourtCursorAdapter? = if (myCursor != null) {
                        SimpleFCourtCursorAdapter(this@Fcourt, R.layout.fcourt_list_content, myCursor!!, arrayOf("CISSUE", "TITLE", "CDATE"), intArrayOf(R.id.Fcourt_tvCISSUE_Id, R.id.Fcourt_tvCCASE_Mix_Id, R.id.Fcourt_tvCDATE_Id), "", "")
                    } else {
                        null
                    }
                    lv!!.adapter = simpleCursorAdapter
                }
            }
            super.handleMessage(msg)
        }
    }

    private fun setTitleStatus() {
        // Installs R.layout.title as the custom title; the bookmark button and title text are then
        // looked up and passed to the base class with an empty title.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = findViewById<View>(R.id.Common_Btn_BookMark_Id) as Button
        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!, btnBookmarker!!, "")
    }

    private fun setMenu() {
        //setMenu Set image and text menu function
        val myMenuIdTV = arrayOf<TextView>(
                this.findViewById<View>(R.id.tvMainmenuLaw) as TextView,
                this.findViewById<View>(R.id.tvMainmenuNote) as TextView,
                this.findViewById<View>(R.id.tvMainmenuSearch) as TextView,
                this.findViewById<View>(R.id.tvMainmenuAbout) as TextView,
                this.findViewById<View>(R.id.tvMainmenuFcourt) as TextView)
        val myMenuIdImage = arrayOf<Button>(
                this.findViewById<View>(R.id.img_mainmenu_law) as Button,
                this.findViewById<View>(R.id.img_mainmenu_note) as Button,
                this.findViewById<View>(R.id.img_mainmenu_search) as Button,
                this.findViewById<View>(R.id.img_mainmenu_about) as Button,
                this.findViewById<View>(R.id.img_mainmenu_fcourt) as Button)
        super.setMenu(myMenuIdTV, myMenuIdImage, 4)
    }
}

/*
 * Shows a list of the FTYPE rows whose FCODE contains an asterisk, sorted by FCODE, and opens
 * Flname2 for the row the user taps. onCreate builds the custom title bar, the menu and the list,
 * then shows a progress dialog and starts a background thread that runs the query into myCursor.
 * That thread reports back through the main-thread handler: message 2 binds the cursor to the list
 * and message 1 closes the dialog. onDestroy closes the cursor and the SmallLawSQL helper that the
 * query used.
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
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Flname : ActivityWithMenu() {
    internal var lv: ListView? = null
    internal var myCursor: Cursor? = null
    var myProgressDialog: ProgressDialog? = null
    internal var oSLS: SmallLawSQL? = null

    internal var tvTitle: TextView? = null
    internal var btnBookmarker: Button? = null
    // 判斷程式手機旋轉狀態

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setView()
    }

    private fun setView() {
        // The custom title feature has to be requested before setContentView, and setTitleStatus
        // can only fill it in afterwards, so these calls must stay in this order.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        this.setContentView(R.layout.second_flname)
        this.context = this
        setTitleStatus()
        setMenu()
        lv = this.findViewById(R.id.Flname_list_Id) as ListView
        // A transparent cache color hint keeps the list background from being painted over while
        // scrolling.
        lv!!.setCacheColorHint(Color.TRANSPARENT)
        lv!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // The item a SimpleCursorAdapter returns is its own cursor, already moved to the
                // tapped row, so the two reads below return that row's values.
                myCursor = lv!!.adapter.getItem(position) as Cursor
                val sId = myCursor!!.getString(myCursor!!.getColumnIndex("_id"))
                val sTxt = myCursor!!.getString(myCursor!!.getColumnIndex("FNAME"))
                jumpto(sId,sTxt)
            }
        })
        //資料庫
        this.showProgressDialog()
        this.oSLS = SmallLawSQL(this)
        this.runProc()
    }

    public override fun onDestroy() {
        if (myCursor != null) {
            if (!myCursor!!.isClosed()) myCursor!!.close()
        }
        if (oSLS != null) {
            val db = oSLS!!.database
            if (db != null && !db.isOpen()) oSLS!!.closeDatabase()
            oSLS!!.close()
            oSLS = null
        }
        super.onDestroy()
    }

    /**
     * Built while the activity is being constructed, so it runs on the main thread and can touch
     * views that the query thread must not touch.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 ->
                    if (myProgressDialog != null)
                        dismissProgressDialog()
                // Binds the FNAME column of each row to the Ftype_tvFname_Id view in ftype_list2.
                // The adapter relies on the _id column that the query selects.
                2 -> {
                    val adapter =
                            SimpleCursorAdapter(this@Flname, R.layout.ftype_list2, myCursor,
                                    arrayOf("FNAME"), intArrayOf(R.id.Ftype_tvFname_Id))
                    lv!!.adapter = adapter
                }
            }
            super.handleMessage(msg)
        }
    }

    /**Progress Dialog  */
    private fun showProgressDialog() {
        this.myProgressDialog = ProgressDialog(this)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    /** 關閉ProgressDialog  */
    private fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    companion object {
        /**
         * Lives in the companion object, so every Flname instance shares it, and it holds only the
         * most recently started query thread.
         */
        private var oThread: Thread? = null
    }


    /**
     * The query runs off the main thread. If it throws, the error is logged and only message 1,
     * which closes the dialog, is sent.
     */
    private fun runProc() {
        oThread = object : Thread() {
            override fun run() {
                try {
                    myCursor = oSLS!!
                            .getData("SELECT _id,FNAME FROM FTYPE WHERE FCODE LIKE '%*%' ORDER BY FCODE ASC")
                    // When the result is empty, message 2 is never sent and the list stays without
                    // an adapter, but the dialog is still closed.
                    myCursor!!.moveToFirst()
                    if (myCursor!!.getCount() > 0) {
                        // Message 2 is posted before message 1, and both go to the same handler in
                        // order, so the list is filled before the dialog goes away.
                        handler.sendEmptyMessage(2)
                    }
                    // showProgressDialog runs before runProc, so this check normally passes.
                    if (myProgressDialog != null)
                        handler.sendEmptyMessage(1)
                } catch (e: Exception) {
                    Log.v("CalmenixBSL", e.message, e)
                    if (myProgressDialog != null)
                        handler.sendEmptyMessage(1)
                }

            }
        }
        oThread!!.start()
    }


    /**
     * Flname2 receives the row's _id under the key "ID" and its FNAME text under the key "TITLE".
     */
    private fun jumpto(sId : String,sTxt : String) {
        val oIntent= Intent()
        oIntent.setClass(this, Flname2::class.java)
        val oBundle=Bundle()
        oBundle.putString("ID",sId)
        oBundle.putString("TITLE",sTxt)
        oIntent.putExtras(oBundle)
        startActivity(oIntent)
    }

    private fun setTitleStatus() {
        val oWindow = window
        oWindow.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title)
        btnBookmarker = oWindow.findViewById(R.id.btnBookmarker) as Button
        tvTitle = oWindow.findViewById(R.id.Common_Title_Id) as TextView
        // Passes an empty string as the title text.
        super.setTitle(tvTitle!!, btnBookmarker!!,"")
    }

    private fun setMenu() {
        val oTextViews = arrayOf(this.findViewById(R.id.tvMainmenuLaw) as TextView ,
                (this.findViewById(R.id.tvMainmenuNote) as TextView) ,
                (this.findViewById(R.id.tvMainmenuSearch) as TextView) ,
                (this.findViewById(R.id.tvMainmenuAbout) as TextView),
                (this.findViewById(R.id.tvMainmenuFcourt) as TextView)
        )
        val oButtons = arrayOf(this.findViewById(R.id.img_mainmenu_law) as Button ,
                (this.findViewById(R.id.img_mainmenu_note) as Button) ,
                (this.findViewById(R.id.img_mainmenu_search) as Button) ,
                (this.findViewById(R.id.img_mainmenu_about) as Button),
                (this.findViewById(R.id.img_mainmenu_fcourt) as Button)
        )
        // The two arrays are matched by index: law, note, search, about, fcourt.
        super.setMenu(oTextViews, oButtons, 0)
    }

}

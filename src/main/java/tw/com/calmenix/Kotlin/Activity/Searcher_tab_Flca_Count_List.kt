/*
 * Runs a keyword search over law articles on a background thread and lists each law that has hits,
 * ordered by the FLNAME columns LNABNDN and LNCODE. onCreate reads KEYWORD from the launching
 * intent, opens SmallLawSQL, shows a progress dialog and starts runProc. The worker thread stores
 * the result in myCursor and posts messages to handler, which binds the list adapter on message 2
 * and dismisses the dialog on message 1. Tapping a row reads its _id and LNNAME and opens
 * Flname_Tabs, and onDestroy releases myCursor and oSLS.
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
import tw.com.calmenix.Kotlin.Adapter.SimpleFlcaOfSearcherCursorAdapter
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Searcher_tab_Flca_Count_List : ActivityWithMenu() {
    internal var oSLS: SmallLawSQL? = null
    internal var lv: ListView? = null
    internal var myProgressDialog: ProgressDialog? = null
    /**
     * Holds the query result set by the worker thread, and later the row cursor returned by the
     * adapter on a tap; onDestroy closes it.
     */
    internal var myCursor: Cursor? = null
    internal var sKeyword = ""
    internal var sKeywordPattern = ""
    internal var btnBookmarker: Button? = null
    internal var tvTitle: TextView? = null

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A custom title must be requested before setContentView, and setTitleStatus fills it in
        // afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_searcher_tab_flca_count_list)
        val context: Context = this
        this.context = context
        setMenu()


        lv = findViewById<View>(R.id.Searcher_tab_Flca_Count_list_Id) as ListView
        lv!!.setCacheColorHint(Color.TRANSPARENT)
        lv!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The adapter's item is its cursor moved to the tapped row, so the next two reads
                // come from that row.
                myCursor = lv!!.getAdapter().getItem(position) as Cursor
                val sId: String = myCursor!!.getString(myCursor!!.getColumnIndex("_id"))
                val sTxt: String = myCursor!!.getString(myCursor!!.getColumnIndex("LNNAME"))

                jumpto(sId, sTxt)
            }
        })

        val oB: Bundle? = this.intent.getExtras()
        // A missing KEYWORD becomes an empty string, but the extras bundle itself must be present
        // or the !! throws.
        sKeyword = if (oB!!.get("KEYWORD") == null) "" else oB.get("KEYWORD")!!.toString()
        sKeywordPattern = if (oB.get("KEYWORDPATTERN") == null) "" else oB.get("KEYWORDPATTERN")!!.toString()
        setTitleStatus("「" + sKeyword + "」法條內容查詢結果")

        oSLS = SmallLawSQL(context)
        // The dialog is created before the thread starts, so the worker's check for it finds it
        // set.
        showProgressDialog()
        runProc()
    }

    override fun onDestroy() {
        if (myCursor != null) if (!myCursor!!.isClosed) myCursor!!.close()
        if (oSLS != null) {
            if (oSLS!!.getDatabase() != null && !oSLS!!.getDatabase()!!.isOpen()) oSLS!!.closeDatabase()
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


    private fun runProc() {
        object : Thread() {
            public override fun run() {
                try {
                    // single quotes are doubled so the keyword stays inside the SQL string literals
                    val sKeywordSpaced = appendSpace(sKeyword).replace("'", "''")
                    // Each branch counts hits per FLCODE, one by article number and one by
                    // full-text phrase, and the outer query sums them per law. UNION ALL keeps
                    // rows that are identical in both FLCODE and CNT, so such a pair is summed.
                    val sSQL = ("SELECT A._id AS _id,A.LNNAME AS LNNAME,B.CNT AS CNT FROM " +
                            "(SELECT FLCODE,SUM(CNT) AS CNT FROM " +
                            "(SELECT FLCODE,COUNT(FLCODE) AS CNT FROM FLCA_FTS WHERE ATYPE='1' AND FLNO='" + sKeywordSpaced.replace("[\\-]".toRegex(), ".") + "'  GROUP BY FLCODE " +
                            "UNION ALL " +
                            "SELECT FLCODE,COUNT(FLCODE) AS CNT FROM FLCA_FTS WHERE ATYPE='1' AND FLDATA MATCH '\"" + sKeywordSpaced + "\"' GROUP BY FLCODE) GROUP BY FLCODE) AS B " +
                            "LEFT JOIN FLNAME AS A ON A.LSID=B.FLCODE ORDER BY LNABNDN,LNCODE")

                    // getData runs on the worker thread, and the cursor reaches the views only
                    // through message 2.
                    myCursor = oSLS!!.getData(sSQL)

                    // Message 2 is queued before message 1 and the handler takes them in order, so
                    // the list is filled before the dialog closes. With zero rows the list gets no
                    // adapter and only the dialog is dismissed.
                    if (myCursor!!.getCount() > 0) handler.sendEmptyMessage(2)

                    if (myProgressDialog != null) handler.sendEmptyMessage(1)
                } catch (e: Exception) {
                    // On failure the exception is logged, and message 1 closes the dialog.
                    Log.v("CalmenixBSL", e.message, e)
                    if (myProgressDialog != null) handler.sendEmptyMessage(1)
                }
            }
        }.start()
    }

    /**
     * Flname_Tabs receives the law id, its name as TITLE and the search keyword.
     */
    private fun jumpto(sId: String, sTxt: String) {
        val intent: Intent = Intent()
        intent.setClass(this, Flname_Tabs::class.java)

        val bundle: Bundle = Bundle()
        bundle.putString("ID", sId)
        bundle.putString("TITLE", sTxt)
        bundle.putString("KEYWORD", sKeyword)

        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Runs after setContentView, when the custom title layout can be set; the bookmark button is
     * hidden on this screen.
     */
    private fun setTitleStatus(sTitle: String?) {
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = findViewById<View>(R.id.btnCommonBookmarker) as Button
        btnBookmarker!!.setVisibility(View.GONE)
        tvTitle = findViewById<View>(R.id.Common_Title_Id) as TextView
        tvTitle!!.setText(sTitle)
    }


    /**
     * Created without a looper argument, it binds to the thread that constructs the activity, so
     * handleMessage runs there and the list and dialog are touched off the worker thread.
     */
    private val handler: Handler = object : Handler() {
        public override fun handleMessage(msg: Message) {
            var adapter: SimpleFlcaOfSearcherCursorAdapter? = null

            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> {
                    // CursorAdapter subclasses need a column named _id, which the query supplies
                    // by alias; only LNNAME is mapped to the row view.
                    adapter = myCursor?.let { SimpleFlcaOfSearcherCursorAdapter(this@Searcher_tab_Flca_Count_List, R.layout.searcher_tab_flca_count_list_layout, it, arrayOf("LNNAME"), intArrayOf(R.id.Searcher_tvLnname_Id)) }
                    lv!!.setAdapter(adapter)
                }
                else -> {
                }
            }
            super.handleMessage(msg)
        }
    }


    /**
     * Prepares the keyword for both query branches. Input made only of digits and hyphens, such as
     * 12-3, is kept as is, and the FLNO branch then uses 12.3. Other input has every character
     * outside 0-9a-zA-Z surrounded by spaces with double spaces collapsed, so 民法 becomes " 民 法 ",
     * and the ends are trimmed to "民 法". Empty input returns empty.
     */
    private fun appendSpace(sTxt: String): String {
        var sNew: String = sTxt
        if (!sTxt.matches("^[0-9\\-]+$".toRegex())) if (sNew != "") {
            for (i in 0..sNew.length - 1) {
                sNew = sTxt.replace("[^0-9a-zA-Z]".toRegex(), " $0 ")
                sNew = sNew.replace("  ".toRegex(), " ")
            }
        } else {
            sNew = ""
        }

        var iStart = 0
        var iEnd = sNew.length - 1

        var bStartFound = false

        // Scans from the front for the first character above 0x20, then from the back. An
        // all-blank string leaves iStart past iEnd and returns an empty string.
        while (iStart <= iEnd) {
            val bIsBlank = (if (bStartFound) sNew[iEnd] else sNew[iStart]) <= 0x20.toChar()

            if (!bStartFound) {//前端
                if (!bIsBlank) { //前端是文字
                    bStartFound = true//切換到尾端
                } else {
                    iStart++
                }
            } else {//後端
                if (!bIsBlank) break //後端是文字,即停
                else iEnd--
            }
        }
        return sNew.subSequence(iStart, iEnd + 1).toString()
    }

    private fun setMenu() {
        val textViews = arrayOf(
            findViewById<View>(R.id.tvMainmenuLaw) as TextView,
            findViewById<View>(R.id.tvMainmenuNote) as TextView,
            findViewById<View>(R.id.tvMainmenuSearch) as TextView,
            findViewById<View>(R.id.tvMainmenuAbout) as TextView,
            findViewById<View>(R.id.tvMainmenuFcourt) as TextView
        )
        val buttons = arrayOf(
            findViewById<View>(R.id.img_mainmenu_law) as Button,
            findViewById<View>(R.id.img_mainmenu_note) as Button,
            findViewById<View>(R.id.img_mainmenu_search) as Button,
            findViewById<View>(R.id.img_mainmenu_about) as Button,
            findViewById<View>(R.id.img_mainmenu_fcourt) as Button
        )
        // Index 2 picks the search entries, which are third in both arrays.
        setMenu(textViews,buttons,2)
    }

}

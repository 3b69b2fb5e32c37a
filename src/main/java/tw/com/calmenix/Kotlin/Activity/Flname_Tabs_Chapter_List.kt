/*
 * Loads the chapter rows of one law from SQLite on a background thread and lists them, opening a
 * content screen when a row with ATYPE "1" is tapped. onCreate reads the ID, FLNO and FLNOE
 * extras, builds the title bar and menu, wires the list click, opens the database, shows a
 * progress dialog and starts runProc. runProc stores its query result in myCursor and posts
 * message 2 to bind the adapter and message 1 to close the dialog. The handler is created with the
 * activity, so the list is touched only on the UI thread, and onDestroy closes the shared cursor
 * and database helper.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.DatabaseUtils
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import tw.com.calmenix.Kotlin.Adapter.SimpleFlnameTabChapterListCursorAdapter
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Flname_Tabs_Chapter_List : ActivityWithMenu() {
    //SQL
    internal var oSLS : SmallLawSQL?= null

    //傳遞資料
    internal var sFlno = "0"
    internal var sFlnoe = "0"
    internal var sId = "0"

    //畫面
    internal var lv : ListView?= null

    //Title Button
    internal var btnBookmarker : Button?= null
    internal var tvTitle : TextView?= null

    //Progress Dialog
    internal var myProgressDialog : ProgressDialog?= null
    internal var myCursor : Cursor?= null

    /**
     * Message 2 wraps myCursor in an adapter, and message 1 closes the dialog. runProc sends 2
     * before 1, so rows are bound before the dialog goes away. When the query returns no rows,
     * only 1 arrives and the list gets no adapter.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg : Message) {
            when (msg.what) {
                //1為關閉ProgressDialog
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }

                //2為顯示
                2 -> {
                    var adapter : SimpleFlnameTabChapterListCursorAdapter? = null
                    val cursor = myCursor

                    if (cursor != null) {
                        adapter = SimpleFlnameTabChapterListCursorAdapter(this@Flname_Tabs_Chapter_List,
                            R.layout.flname_tab_chapter_list_selected_layout, cursor,
                            arrayOf("FLDATA"),
                            intArrayOf(R.id.Flname_tvFldata_Id))
                    }

                    // If myCursor is null the adapter stays null, so the list is set to show
                    // nothing.
                    lv!!.adapter = adapter
                }
            }

            super.handleMessage(msg)
        }
    }

    override fun onConfigurationChanged(newConfig : Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        //Title Bar
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)

        setContentView(R.layout.second_flname_tab_chapter_list_selected)

        setContext(this@Flname_Tabs_Chapter_List)

        //取得傳送過來的Intent
        var extras = intent.extras
        // All three extras must be present, or the non-null assertions throw and creation stops.
        sId = extras!!.get("ID")!!.toString()
        sFlno = extras.get("FLNO")!!.toString()
        sFlnoe = extras.get("FLNOE")!!.toString()

        setTitleStatus()

        setMenu()

        lv = findViewById(R.id.Flca_List_Id) as ListView
        lv!!.cacheColorHint = Color.TRANSPARENT
        // The item at the tapped position is read as a Cursor and replaces myCursor. Only ATYPE
        // "1" rows navigate, passing the row's _id and this law's sId as the parent.
        lv!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            myCursor = lv!!.adapter.getItem(position) as Cursor
            if ((myCursor!!.getString(myCursor!!.getColumnIndex("ATYPE")) == "1"))
                jumpto(myCursor!!.getString(myCursor!!.getColumnIndex("_id")), sId)
        }

        //宣告SQLite資料庫
        oSLS = SmallLawSQL(this@Flname_Tabs_Chapter_List)

        //視窗等待
        showProgressDialog()

        //執行Thread
        runProc()
    }

    override fun onDestroy() {
        if ((myCursor != null) && (!myCursor!!.isClosed)) {
            myCursor!!.close()
        }
        if (oSLS != null) {
            if ((oSLS!!.database != null) && (!oSLS!!.database!!.isOpen()))
                oSLS!!.closeDatabase()

            oSLS!!.close()
            oSLS = null
        }

        super.onDestroy()
    }

    //顯示Dialog
    private fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this@Flname_Tabs_Chapter_List)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    //關閉Dialog
    private fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    private fun runProc() {
        val th = object : Thread() {
            override fun run() {
                try {
                    // The escaped value becomes a quoted SQL string literal, so the id is never
                    // spliced in raw.
                    val sIdLiteral = DatabaseUtils.sqlEscapeString(sId)
                    // FLNO1 is compared as text against the padded bounds. For example, FLNO "12"
                    // and FLNOE "15" become "  12" and "  15", and rows sort by FLNO1, then ATYPE,
                    // then LCAHRCODE.
                    val sSQLStatement = "SELECT *,(SELECT LNDEFINE FROM FLNAME WHERE _id=" + sIdLiteral + ") AS LNDEFINE FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + sIdLiteral + ") AND FLNO1>=" + DatabaseUtils.sqlEscapeString(transFlnoAndFlnoe(sFlno)) + " AND FLNO1<=" + DatabaseUtils.sqlEscapeString(transFlnoAndFlnoe(sFlnoe)) + " ORDER BY FLNO1,ATYPE,LCAHRCODE"
                    myCursor = oSLS!!.getData(sSQLStatement)

                    if (myCursor != null) {
                        if (myCursor!!.getCount() > 0) {
                            // The adapter is only requested when the cursor holds at least one
                            // row.
                            handler.sendEmptyMessage(2)
                        }
                    }

                    if (myProgressDialog != null) {
                        //叫用handler來停止ProgressDialog
                        handler.sendEmptyMessage(1)
                    }
                }
                catch (e : Exception) {
                    // A failed query still sends message 1, so the dialog does not stay on screen.
                    Log.v("CalmenixBSL", e.message, e)
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }
            }
        }

        th.start()
    }

    private fun jumpto(sId : String, sPId : String) {
        var oIntent = Intent()
        oIntent.setClass(this@Flname_Tabs_Chapter_List, Flname_Content_Tabs::class.java)

        var oBundle = Bundle()
        oBundle.putString("ID", sId)
        oBundle.putString("PARENTID", sPId)

        oIntent.putExtras(oBundle)

        //傳遞Bundle
        startActivity(oIntent)
    }

    /**
     * A value without "-" is padded to 4. One with "-" pads the part before it to 4 and the part
     * after it to 2, so "12-3" gives "  12- 3". Equal widths let the text comparison in runProc
     * follow numeric order, because a space sorts before digits.
     */
    private fun transFlnoAndFlnoe(sNO : String) : String {
        return if (sNO.indexOf("-") == -1)
            spaceAdd(sNO, 4)
        else
            run {
                val sNos = sNO.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                return spaceAdd(sNos[0], 4) + "-" + spaceAdd(sNos[1], 2)
            }
    }

    /**
     * Left-pads with spaces up to iLength, for example "7" with 4 gives "   7". An input longer
     * than iLength returns "" instead.
     */
    private fun spaceAdd(sNO : String, iLength : Int) : String {
        var sNO : String = sNO
        if (iLength >= sNO.length) {
            val imax = iLength - sNO.length

            for (i in 0 until imax) {
                sNO = " $sNO"
            }

            return sNO
        }
        else {
            return ""
        }
    }

    private fun setTitleStatus() {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)

        btnBookmarker = findViewById(R.id.Common_TitleBookmarker_Id) as Button
        tvTitle = findViewById(R.id.Common_Title_Id) as TextView
        // The title text shown in the custom title bar is "編章節".
        super.setTitle(tvTitle!!, btnBookmarker!!, "編章節")
    }

    private fun setMenu() {
        // The five labels and five buttons are listed in the same menu order, so entries at the
        // same index belong together.
        val aTvMainmenu = arrayOf(
            findViewById(R.id.tvMainmenuLaw) as TextView,
            findViewById(R.id.tvMainmenuNote) as TextView,
            findViewById(R.id.tvMainmenuSearch) as TextView,
            findViewById(R.id.tvMainmenuAbout) as TextView,
            findViewById(R.id.tvMainmenuFcourt) as TextView)

        val aImgMainmenu = arrayOf(
            findViewById(R.id.img_mainmenu_law) as Button,
            findViewById(R.id.img_mainmenu_note) as Button,
            findViewById(R.id.img_mainmenu_search) as Button,
            findViewById(R.id.img_mainmenu_about) as Button,
            findViewById(R.id.img_mainmenu_fcourt) as Button)

        setMenu(aTvMainmenu, aImgMainmenu, 0)
    }

}

/*
 * Shows a list of judgment records read from a local SQLite database through SmallLawSQL. onCreate
 * reads its settings from the intent extras and picks one of two queries: judgments linked to a
 * law entry when LSID is set, or a full-text keyword search within a JCODE category when it is
 * not. runProc runs the query on a worker thread and stores the cursor in myCursor, and the
 * handler then binds that cursor to the list and closes the progress dialog on the UI thread.
 * Tapping a row opens Fjudge_Content, and onDestroy closes the cursor and the database.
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

import tw.com.calmenix.Kotlin.Adapter.SimpleFjudgeCursorAdapter
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Fjudge : ActivityWithMenu(){

    internal var btnBookmarker: Button? =null
    internal var tvTitle: TextView? = null
    internal var lv:ListView? = null
    internal var oSLS:SmallLawSQL? = null
    /**
     * Written by the worker thread in runProc, read on the UI thread by the handler and the click
     * listener, and closed in onDestroy.
     */
    internal var myCursor:Cursor? = null
    internal var myProgressDialog: ProgressDialog?=null
    internal var sLsid:String?=""; internal var sFlno:String="";internal var sTitle:String=""; internal var sJcode:String="";
    internal var sKeyword:String=""; internal var sKeywordPattern:String=""


    /**
     * The no-argument Handler binds to the thread that builds the activity, so messages from the
     * worker thread run on the UI thread; what 1 closes the dialog and what 2 binds myCursor to
     * the list.
     */
    private val handler = object : Handler(){
        override fun handleMessage(msg: Message){
            when(msg.what){
                1 -> if(myProgressDialog!=null) dismissProgressDialog() //取消訊息視窗
                2 -> {
                    var adapter: SimpleFjudgeCursorAdapter? = null
                    if(myCursor != null) {
                        adapter = SimpleFjudgeCursorAdapter(
                                    this@Fjudge,						//代表程式本身
                                    R.layout.fjudge_list_content,		//顯示每一列的 Layout
                                    myCursor!!,							//所要顯示的資料
                                    arrayOf("JTITLE","JCONTENT"),	//所要顯示的資料欄位
                                    intArrayOf(R.id.Fjudge_tvJtitle_Id_Des, R.id.Fjudge_tvJcontent_Id_Des),	//資料繫結的元件
                                sKeyword, sKeywordPattern)
                    }
                    // lv is assigned in onCreate after the worker thread starts, but this message
                    // runs on the UI thread only after onCreate returns, so lv is already set; a
                    // null cursor sets a null adapter and empties the list.
                    lv!!.adapter = adapter
                }
            }
            super.handleMessage(msg)
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras every field keeps its empty default, so the search branch runs with an
        // empty keyword.
        val bundle = intent.extras
        if(bundle!=null){
            sLsid = if(bundle.get("LSID")!=null) bundle.get("LSID")!!.toString() else ""
            sFlno = if(bundle.get("FLNO")!=null) bundle.get("FLNO")!!.toString() else ""
            sTitle = if(bundle.get("TITLE")!=null) bundle.get("TITLE")!!.toString() else ""
            sJcode = if(bundle.get("JCODE")!=null) bundle.get("JCODE")!!.toString() else ""
            sKeyword = if(bundle.get("KEYWORD")!=null) bundle.get("KEYWORD")!!.toString() else ""
            sKeywordPattern = if(bundle.get("KEYWORDPATTERN")!=null) bundle.get("KEYWORDPATTERN")!!.toString() else ""
        }
        // Android requires window features to be requested before setContentView; setTitleStatus
        // applies the custom title layout after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_fcourt)
        // A non-empty LSID selects linked judgments (query 2); otherwise the keyword search (query
        // 3) runs.
        if(sLsid!=null && sLsid!=""){
            setTitleStatus(this.sTitle)
            this.oSLS = SmallLawSQL(this)
            showProgressDialog()
            this.runProc(2)
        }else{
            var sCodeName:String = ""
            // Only codes A, B and E get a category label; any other code leaves the label empty in
            // the title.
            if(sJcode == "A") sCodeName = "民事判例"
            else if(sJcode == "B") sCodeName = "刑事判例"
            else if(sJcode == "E") sCodeName = "行政判例"
            setTitleStatus("「"+sKeyword+"」"+sCodeName+"查詢結果")
            this.oSLS = SmallLawSQL(this)
            showProgressDialog()
            runProc(3)
        }
        setContext(this)
        setMenu()
        lv = findViewById(R.id.Fcourt_list_Id) as ListView
        lv!!.setCacheColorHint(Color.TRANSPARENT)
        lv!!.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The code expects the adapter item to be a Cursor positioned at the tapped row,
                // then reads that row's _id and FDLINK from it.
                myCursor = (lv!!.adapter.getItem(position)) as Cursor
                jumpto(myCursor!!.getString(myCursor!!.getColumnIndex("_id")),myCursor!!.getString(myCursor!!.getColumnIndex("FDLINK")))
            }
        })

    }


    /**
     * The cursor is closed only while it is still open, the database is closed only if it is open,
     * and the helper is then released and nulled.
     */
    override fun onDestroy() {
        if(myCursor!=null  ){
            if(!myCursor!!.isClosed) myCursor!!.close()
        }
        if(oSLS!=null){
            if(oSLS!!.getDatabase()!=null && oSLS!!.getDatabase()!!.isOpen()){
                oSLS!!.closeDatabase()
            }
            oSLS!!.close()
            oSLS = null
        }
        super.onDestroy()
    }

    /**
     * Each call builds a new dialog and replaces the previous reference.
     */
    private fun showProgressDialog(){
        myProgressDialog = ProgressDialog(this)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }
    /**
     * Callers check myProgressDialog for null first, since this dereferences it without a check.
     */
    private fun dismissProgressDialog(){
        myProgressDialog!!.dismiss()
    }
    //doubles single quotes so a value cannot break out of its SQL string literal
    private fun escapeSql(s:String?):String? = s?.replace("'", "''")
    /**
     * Every query returns the same columns in the same order (date, year, case, number, code, all
     * descending), so one adapter layout fits all of them.
     */
    private fun runProc(iSwitch:Int){
        //---------------------------------------------------
        //開啟執行緒備用
            object :Thread(){
                override fun run() {
                    try{
                        when(iSwitch){
                            1 -> {
                                myCursor = oSLS!!.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE ORDER BY JDATE DESC,JYEAR DESC,JCASE DESC,JNO DESC,JCODE DESC")
                            }
                            2 -> {
                                // Selects judgments whose FDLINK appears in FJRELA1 for this LSID
                                // and the trimmed FLNO, with both values quote-escaped.
                                myCursor = oSLS!!.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE FDLINK IN (SELECT FDLINK FROM FJRELA1 WHERE LSID='${escapeSql(sLsid)}' AND TRIM(FLNO)='${escapeSql(sFlno)}') ORDER BY JDATE DESC,JYEAR DESC,JCASE DESC,JNO DESC,JCODE DESC")
                            }
                            3 -> {
                                //surround every non-alphanumeric character with spaces
                                // A double quote would end the FTS phrase early; the tokenizer splits on it anyway, so it becomes a space.
                                var sKeywordPara = escapeSql(appendSpace(sKeyword))?.replace("\"", " ")
                                // The keyword is wrapped in double quotes, so MATCH treats it as
                                // one phrase; the UNION returns judgments whose content or title
                                // matches, limited to the given JCODE. Example: "ab-c" becomes the
                                // phrase "ab - c".
                                myCursor = oSLS!!.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE FDLINK IN (SELECT FDLINK FROM FJUDGE_FTS WHERE JCODE='${escapeSql(sJcode)}' AND  JCONTENT MATCH '\"${sKeywordPara}\"' UNION SELECT FDLINK FROM FJUDGE_FTS WHERE JCODE='${escapeSql(sJcode)}' AND  JTITLE MATCH '\"${sKeywordPara}\"') ORDER BY JDATE DESC,JYEAR DESC,JCASE DESC,JNO DESC,JCODE DESC")
                            }
                        }
                        // Both messages go to the same handler in order, so the list is bound
                        // before the dialog is dismissed.
                        handler.sendEmptyMessage(2)
                        // If the query throws, message 2 is not sent, so the list stays empty;
                        // the catch still closes the dialog.
                        if(myProgressDialog!=null) handler.sendEmptyMessage(1)
                    }catch (e:Exception){
                        Log.v("Calmenix",e.message,e)
                        if(myProgressDialog!=null) handler.sendEmptyMessage(1)
                    }
                }
            }.start()
        //---------------------------------------------------
    }
    /**
     * Passes the row id and both keyword values on, so the next screen can look up the record and
     * use the search terms.
     */
    private fun jumpto(sId:String, sFdlink:String){
        //跳頁
        val intent = Intent();
        intent.setClass(this@Fjudge, Fjudge_Content::class.java);
        val bundle = Bundle();
        bundle.putString("ID", sId);
        bundle.putString("KEYWORD", sKeyword);
        bundle.putString("KEYWORDPATTERN", sKeywordPattern);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Puts the shared title layout in place, hides the bookmark button, and shows the given text.
     */
    private fun setTitleStatus(sTitle:String){
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = findViewById(R.id.btnBookmarker) as Button
        btnBookmarker!!.setVisibility(View.GONE)
        tvTitle = findViewById(R.id.Common_Title_Id) as TextView
        tvTitle!!.setText(sTitle)
    }
    /**
     * The no-argument form leaves the title text to ActivityWithMenu.setTitle, passing an empty
     * string.
     */
    private fun setTitleStatus(){
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        btnBookmarker = this.findViewById(R.id.btnBookmarker) as Button
        tvTitle = this.findViewById(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!, btnBookmarker!!, "");
    }
    /**
     * Keeps a purely ASCII alphanumeric keyword as it is; otherwise each other character is padded
     * with spaces so it forms its own token in the phrase query. Example: "民法123" becomes " 民  法
     * 123", the double space collapses to give " 民 法 123", and trimming returns "民 法 123".
     */
    private fun appendSpace(sKeyword:String):String{
        //surround every non-alphanumeric character with spaces
        //-----------------------------
        var sKeywordPara:String = sKeyword
        val regex_isEnNum = Regex("^[0-9A-Za-z]+$")
        val isEnNum = regex_isEnNum.matches(sKeywordPara)
        // The regex needs at least one character, so an empty keyword also enters this branch and
        // comes out as an empty string.
        if(!isEnNum){
            var sNewKeyword = ""
            if(sKeyword!=""){
                var keySize = sKeyword.length
                for(i in 0..keySize-1){

                    var sSourceAlpha = """[^0-9a-zA-Z]"""
                    // Each loop pass computes from the unchanged input, so every pass yields the
                    // same string.
                    sNewKeyword = Regex("  ").replace("""${sKeywordPara}""".replace(sSourceAlpha.toRegex(),""" $0 """)," ")
                }
            }
            sKeywordPara = sNewKeyword
        }
        // The trim removes every character at or below a space, which includes control characters
        // as well as the padding added above.
        return sKeywordPara.trim { it <= ' ' }
    }
    private fun setMenu(){
        val textViews = arrayOf<TextView>(
                findViewById(R.id.tvMainmenuLaw) as TextView,
                findViewById(R.id.tvMainmenuNote) as TextView,
                findViewById(R.id.tvMainmenuSearch) as TextView,
                findViewById(R.id.tvMainmenuAbout) as TextView,
                findViewById(R.id.tvMainmenuFcourt) as TextView
        )
        val buttons = arrayOf<Button>(
                findViewById(R.id.img_mainmenu_law) as Button,
                findViewById(R.id.img_mainmenu_note) as Button,
                findViewById(R.id.img_mainmenu_search) as Button,
                findViewById(R.id.img_mainmenu_about) as Button,
                findViewById(R.id.img_mainmenu_fcourt) as Button
        )

        // Passes the five labels and five buttons, paired by position, with tab index 2 to the
        // three-argument setMenu.
        val tabIndex = 2
        this.setMenu(textViews, buttons, tabIndex)
    }
}

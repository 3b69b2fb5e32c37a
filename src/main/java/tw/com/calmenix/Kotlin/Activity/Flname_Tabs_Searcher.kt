/*
 * Searches the articles of one law, chosen by the "ID" extra, for the text typed into etInput, and
 * lists the hits. The Enter key, an IME Next/Done action, or a "KEYWORD" extra each run the same
 * path: chkSql_Injection, close the old cursor, showProgressDialog, then runProc(1). runProc(1)
 * queries on a background thread and posts numbered messages to handler, which updates the UI on
 * the main thread. myCursor and myProgressDialog are shared across those threads. Tapping a result
 * passes its _id to jumpto, which opens Flname_Content_Tabs.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.AlertDialog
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
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.util.Timer
import java.util.TimerTask
import tw.com.calmenix.Kotlin.Adapter.SimpleFlnameTabSearcherCursorAdapter
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Flname_Tabs_Searcher : ActivityWithMenu() {
  /**
   * Created in onCreate before any search can start; onDestroy closes its database and then the
   * helper itself.
   */
  internal var oSLS: SmallLawSQL? = null
  internal var tvDesc: TextView? = null
  internal var lv: ListView? = null
  internal var tvTitle: TextView? = null
  internal var etInput: EditText? = null
  internal var btnBookmarker: Button? = null
  internal var btnCancelKeyboard: Button? = null
  /**
   * Written by the background thread in runProc and by the item click listener; read on the main
   * thread by the handler and onDestroy.
   */
  internal var myCursor: Cursor? = null
  internal var myProgressDialog: ProgressDialog? = null
  /**
   * Holds the "ID" extra; every query embeds it through DatabaseUtils.sqlEscapeString, so it
   * becomes a quoted SQL literal.
   */
  internal var sParentId = ""
  internal var imm: InputMethodManager? = null
  internal var SoftInputAnchor = -1
  internal var sKeyword = ""
  internal var sKeywordPattern = ""

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.second_flname_tab_searcher)

    val context: Context = this
    setContext( context )

    imm =
      getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

    val iBundle = getIntent().extras
    // The "ID" extra is required: the !! throws if the extras or the ID are missing. "KEYWORD" is
    // optional, and a non-empty value starts a search at the end of onCreate.
    sParentId = iBundle!!["ID"]!!.toString()
    sKeyword = if (iBundle["KEYWORD"] == null) "" else {
      iBundle["KEYWORD"].toString()
    }

    tvDesc = findViewById<View>(R.id.Flname_tab_searcher_Des) as TextView
    tvDesc!!.setText("‧可輸入檢索字詞查詢條文內容" + "\n\n‧可輸入條號（阿拉伯數字）查詢特定法條")

    etInput = findViewById(R.id.Flname_tab_searcher_input_Id)

    // Returning false lets the EditText still handle the touch itself after the soft input is
    // toggled on ACTION_DOWN.
    findViewById<EditText>(R.id.Flname_tab_searcher_input_Id).setOnTouchListener(object :
      View.OnTouchListener {
      override fun onTouch(oView: View, oEvent: MotionEvent): Boolean {
        if (oEvent.action == MotionEvent.ACTION_DOWN) {
          if (imm!!.isActive == true) {
            imm!!.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
          }
        }
        return false
      }
    })
    findViewById<EditText>(R.id.Flname_tab_searcher_input_Id).setOnFocusChangeListener(object :
      View.OnFocusChangeListener {
      override fun onFocusChange(oView: View, hasFocus: Boolean) {
        this@Flname_Tabs_Searcher.setKeyboardShow(hasFocus)
      }
    })
    // Only an Enter key-down is consumed, and it is consumed even when the field is empty or the
    // input is rejected; every other key event is passed on.
    findViewById<EditText>(R.id.Flname_tab_searcher_input_Id).setOnKeyListener(object : View.OnKeyListener {
      override fun onKey(oView: View, keyCode: Int, event: KeyEvent): Boolean {
        var bReturn: Boolean

        if (((event.action == KeyEvent.ACTION_DOWN) &&
            (keyCode == KeyEvent.KEYCODE_ENTER))
        ) {
          bReturn = true
          if (etInput!!.text.toString() != "") {
            if(this@Flname_Tabs_Searcher.chkSql_Injection()){
              return true
            }
            // The previous result cursor is closed before runProc assigns a new one to myCursor.
            if (myCursor != null) {
              if (myCursor!!.isClosed() == false) {
                myCursor!!.close()
              }
            }
            // Run the read thread.
            this@Flname_Tabs_Searcher.showProgressDialog()
            this@Flname_Tabs_Searcher.runProc(1)
          }
        } else {
          bReturn = false
        }
        return bReturn
      }
    })
    // Same search path as the Enter key, but this listener always returns false, so the IME's
    // default action handling still runs.
    findViewById<EditText>(R.id.Flname_tab_searcher_input_Id)
      .setOnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
          if (etInput!!.text.toString() != "") {
            if(this@Flname_Tabs_Searcher.chkSql_Injection()){
              return@setOnEditorActionListener false
            }
            if (myCursor != null) {
              if (myCursor!!.isClosed() == false) {
                myCursor!!.close()
              }
            }
            // Run the read thread.
            this@Flname_Tabs_Searcher.showProgressDialog()
            this@Flname_Tabs_Searcher.runProc(1)
          }
        }
        false
      }


    lv = findViewById<View>(R.id.Flname_tab_Searcher_Result_List_Id) as ListView
    lv!!.setCacheColorHint(Color.TRANSPARENT) //跟ListView背景色顏色一樣可取消顏色漸層

    lv!!.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
      ) {
        // The adapter item at this position is a Cursor; its "_id" column is read from that row.
        myCursor = lv!!.getAdapter().getItem(position) as Cursor

        //取得選取項目的id欄位值，通知系統呼叫jumpto函式進行「顯示文章資料」
        jumpto(
          myCursor!!.getString(myCursor!!.getColumnIndex("_id")),
          sParentId
        )
      }
    }

    // The description stays visible and the result list hidden until handler message 3 arrives.
    switchShow( false )

    oSLS = SmallLawSQL(context)

    // With no keyword, a Timer task runs after 500 ms on the Timer's own thread; it hides the
    // keyboard and then toggles the soft input.
    if(sKeyword == "") {
      //顯示鍵盤
      val task: TimerTask = object : TimerTask() {
        override fun run() {
          setKeyboardShow(false )
          imm!!.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
      }
      val timer = Timer()
      timer.schedule(task, 500)
    }else{
      // The keyword is only copied into the field when the field is empty; the search then runs on
      // whatever text the field holds.
      if(etInput!!.text.toString() == "") {
        etInput!!.setText(sKeyword)
      }
      this@Flname_Tabs_Searcher.showProgressDialog()
      this@Flname_Tabs_Searcher.runProc(1)
    }
  }

  /**
   * Cleanup order is cursor, then the open database, then the helper, then super.onDestroy().
   */
  override fun onDestroy() {
    if(myCursor != null) {
      if(!myCursor!!.isClosed()) {
        myCursor!!.close()
      }
    }

    if (oSLS != null) {
      val database = oSLS!!.database
      if((database != null) && (database.isOpen)) {
        oSLS!!.closeDatabase()
      }
      oSLS!!.close()
      oSLS = null
    }

    super.onDestroy()
  }

  /**
   * Hiding uses etInput's window token; showing uses SHOW_FORCED.
   */
  private fun setKeyboardShow(isShow:Boolean) {
    if (isShow) {
      imm!!.showSoftInput(etInput,InputMethodManager.SHOW_FORCED)
    } else {
      imm!!.hideSoftInputFromWindow(etInput!!.windowToken, 0)
    }
  }

  /**
   * Only iSwitch == 1 does any work; it reads etInput from the background thread.
   */
  private fun runProc(iSwitch: Int) {
    val myThread: Thread = object : Thread() {
      override fun run() {
        try {
          if (iSwitch == 1) { //iSwitch=1,進行資料讀取

            // Single quotes are doubled so the keyword stays inside its SQL literal.
            val sKeyword = appendSpace(etInput!!.text.toString()).replace("'", "''")
            val sParentIdLiteral = DatabaseUtils.sqlEscapeString(sParentId)
            // The result is the FLCA rows whose FDLINK appears in a UNION of two lookups: an exact
            // match of FLNO, and a full-text phrase MATCH on FLDATA with the keyword in double
            // quotes. Both lookups are limited to ATYPE='1' and to the parent law's LSID. Each row
            // also carries the parent's LNDEFINE, and rows are ordered by FLNO1, then LCAHRCODE.
            val sSQL_FLNAME = "SELECT _id,FLNO1,FLDATA," +
              "(SELECT LNDEFINE FROM FLNAME WHERE _id=" + sParentIdLiteral + ") AS LNDEFINE " +
              "FROM FLCA WHERE FDLINK IN " +
              "(SELECT FDLINK FROM FLCA_FTS WHERE FLNO='" + sKeyword + "' " +
              "AND ATYPE='1' AND FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + sParentIdLiteral + ") " +
              "UNION SELECT FDLINK FROM FLCA_FTS WHERE FLDATA MATCH '\"" + sKeyword + "\"' " +
              "AND ATYPE='1' AND FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + sParentIdLiteral + ")) " +
              "ORDER BY FLNO1,LCAHRCODE"
            myCursor = oSLS!!.getData(sSQL_FLNAME)

            // The handler receives messages in the order they are sent. For hits that order is 2
            // (bind the adapter), then 3 (show the list), then 1 (dismiss the dialog). For no hits
            // it is 5, then 1.
            if (myCursor != null && (myCursor as Cursor).count > 0) {
              handler.sendEmptyMessage(2)
              handler.sendEmptyMessage(3)
            } else {
              handler.sendEmptyMessage(5)
            }
          }
          if (myProgressDialog != null) { //卸下myProgressDialog
            handler.sendEmptyMessage(1)
          }
        } catch (exc: Exception) {
          // A failed query is logged, and none of the handler messages below the error point are
          // sent except the one that closes the progress dialog.
          Log.v("CalmenixBSL", exc.message, exc)
          if (myProgressDialog != null) { //卸下myProgressDialog
            handler.sendEmptyMessage(1)
          }
        }
      }
    }
    myThread.start()
  }

  // 資料庫的讀取，避免阻斷UI Thread，使用多執行緒及HANDDLER做控制
  private fun showProgressDialog() {
    myProgressDialog = ProgressDialog(this)
    myProgressDialog!!.setMessage("資料讀取中 ")
    myProgressDialog!!.show()
  }

  private fun dismissProgressDialog() { //資料讀取完成，myProgressDialog卸去。
    myProgressDialog!!.dismiss()
  }

  /**
   * The no-argument Handler binds to the looper of the thread that builds the activity, which is
   * the main thread, so all view changes happen there.
   */
  private val handler: Handler = object : Handler() {
    override fun handleMessage(msg: Message) { //此method在UI Thread中執行
      when (msg.what) {
        1 -> {
          if (myProgressDialog != null) {
            dismissProgressDialog()
          }
        }
        2 -> {
          // Binds the FLDATA column to Flname_tvFldata_Des and passes the raw input text twice; a
          // null cursor clears the list.
          lv!!.setAdapter(
            if ((myCursor != null)) {
              SimpleFlnameTabSearcherCursorAdapter(
                this@Flname_Tabs_Searcher,
                R.layout.flname_tab_searcher_result_list,
                myCursor!!,
                arrayOf("FLDATA"),
                intArrayOf(R.id.Flname_tvFldata_Des),
                etInput!!.text.toString(),
                etInput!!.text.toString()
              )
            } else {
              null
            }
          )

        }
        3 -> switchShow( true )
        4 -> {
          showProgressDialog()
          myCursor = oSLS!!.getData("SELECT _id" +
            ",FLNO1" +
            ",FLDATA" +
            " FROM FLCA" +
            " WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + DatabaseUtils.sqlEscapeString(sParentId) + ")" +
            " AND ATYPE='1' AND (FLNO='" + etInput!!.text.toString().replace("'", "''") + "'" +
            " OR FLDATA LIKE '%" + etInput!!.text.toString().replace("'", "''") + "%') ORDER BY FLNO1,LCAHRCODE")
          handler.sendEmptyMessage(2)
          handler.sendEmptyMessage(3)

          if (myProgressDialog != null) { //卸下myProgressDialog
            handler.sendEmptyMessage(1)
          }
        }
        // Dismisses the progress dialog before the no-data alert, so the two dialogs are never
        // shown together.
        5 -> {
          if (myProgressDialog != null) {
            dismissProgressDialog()
          }
          nodataDialog()
        }
      }
    }
  }

  //執行取得使用者點選之Item的_id，以進行內容展示(第二圖)。
  private fun jumpto(sId: String, sParentId: String) {
    val intent = Intent()
    intent.setClass(this, Flname_Content_Tabs::class.java)
    val bundle = Bundle()
    bundle.putString("ID", sId)
    bundle.putString("PARENTID", sParentId)
    bundle.putString("KEYWORD", etInput!!.text.toString())
    bundle.putString("KEYWORDPATTERN", etInput!!.text.toString())
    intent.putExtras(bundle)
    startActivity(intent)
  }

  /**
   * Exactly one of the description layout and the result layout is visible after each call.
   */
  private fun switchShow(bSwitch:Boolean) {
    val llDes = findViewById<View>(R.id.Flname_tab_Searcher_Des_Linearlayout) as LinearLayout
    val llSearchResult = findViewById<View>(R.id.Flname_tab_Searcher_Result_List_Linearlayout) as LinearLayout
    if (bSwitch)
    {
      llDes.setVisibility(View.GONE);
      llSearchResult.setVisibility(View.VISIBLE);
    }
    else
    {
      llDes.setVisibility(View.VISIBLE);
      llSearchResult.setVisibility(View.GONE);
    }
  }

  /**
   * Returns true, after showing an alert, when Utils.chkSQL_Injection flags the input; both
   * callers then stop before any query runs.
   */
  private fun  chkSql_Injection(): Boolean {
    //SQL_Injection檢查
    val chk_data = etInput!!.text.toString()
    var bSQLIErr: Boolean
    if (Utils.chkSQL_Injection(chk_data)) {
      bSQLIErr = true
      AlertDialog.Builder(this)
        .setMessage("查詢字串中有不合法的字元或符號，請重新輸入！！")
        .setPositiveButton("確認") { dialog, which -> }
        .show()
    } else {
      bSQLIErr = false
    }
    return bSQLIErr
  }

  private fun nodataDialog() {
    AlertDialog.Builder(this)
      .setMessage("查無資料，請修改條件後再查詢！！")
      .setPositiveButton("確認") { dialog, which -> }
      .show()
  }

  /**
   * Input made only of digits and '-' (for example "12-1") is only trimmed. Otherwise every
   * character outside [0-9a-zA-Z] is padded with spaces, double spaces are collapsed, and the
   * result is trimmed. For example, "民法abc" becomes " 民  法 abc", then " 民 法 abc", then "民 法 abc".
   */
  private fun appendSpace(sKeyword:String): String {
    var sReturn = sKeyword

    /** 判斷是否為數字和"-" */
    val mPattern = Regex("^[0-9\\-]+\$")

    if (!mPattern.matches(sKeyword)) {

      if (sKeyword != "") {
        sReturn = sKeyword.replace("[^0-9a-zA-Z]".toRegex(), " $0 ")
        sReturn = sReturn.replace(Regex("  "), " ")
      } else {
        sReturn = ""
      }
    }
    // The trim drops every character with a code at or below a space, including control
    // characters, at both ends.
    sReturn = sReturn.trim { it <= ' ' }
    return sReturn
  }
}

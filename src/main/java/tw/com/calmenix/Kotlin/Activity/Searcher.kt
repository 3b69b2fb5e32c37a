/*
 * Runs the keyword search screen: on Enter the text in etInput is checked by
 * Utils.chkSQL_Injection, a progress dialog is shown, and a worker thread counts matches in law
 * names, law articles, court rulings and judgments through SmallLawSQL queries. The worker writes
 * the counts into the string fields and then posts codes to handler, which acts on the main
 * thread. Code 3 closes the progress dialog and shows the no-data alert, code 2 opens
 * Searcher_Result with the keyword and counts, and code 1 closes the progress dialog. Because code
 * 2 or 3 is always posted before code 1, the result screen starts before the dialog closes.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.util.Timer
import java.util.TimerTask
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class Searcher : ActivityWithMenu() {
    internal var imm: InputMethodManager? = null
    internal var oSLS: SmallLawSQL? = null
    internal var etInput: EditText? = null
    internal var btnBookmarker: Button? = null
    internal var btnCancelKeyboard: Button? = null
    internal var myCursor: Cursor? = null
    internal var tvTitle: TextView? = null
    internal var tvDesc: TextView? = null
    internal var myProgressDialog: ProgressDialog? = null
    /**
     * Counts are kept as the text read from each COUNT column, and "0" means no hits; runProc
     * compares them as strings to choose between the no-data alert and the result screen.
     */
    internal var sFlnameCount = "0"
    internal var sFlcaCount = "0"
    internal var sFcourtCount = "0"
    internal var sACount = "0"
    internal var sBCount = "0"
    internal var sECount = "0"

    /**
     * Created on the main thread, so every branch here touches views and dialogs on the UI thread
     * even though runProc posts from its worker thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> jumpto()
                3 -> {
                    if (myProgressDialog != null) {
                        dismissProgressDialog()
                    }
                    nodataDialog()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Only Enter starts a search, and only when the box is non-empty and chkSql_Injection returns
     * false; oSLS is rebuilt if onDestroy has already set it to null. The key is still passed to
     * super in every case.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (etInput!!.text.toString() != "") {
                if (chkSql_Injection() == false) {
                    showProgressDialog()
                    if (oSLS == null) oSLS = SmallLawSQL(this@Searcher)
                    runProc(1)
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * The cursor is closed first, then the open database, then the helper itself, so no cursor
     * outlives the database it reads from.
     */
    override fun onDestroy() {
        if (myCursor != null) {
            if (!myCursor!!.isClosed) {
                myCursor!!.close()
            }
        }
        if (oSLS != null) {
            val db = oSLS!!.database
            if (db != null) {
                if (db.isOpen) {
                    oSLS!!.closeDatabase()
                }
            }
            oSLS!!.close()
            oSLS = null
        }
        super.onDestroy()
    }

    /**
     * requestWindowFeature must come before setContentView, and setTitleStatus must come after it,
     * for the custom title to take effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_searcher)
        context = this

        //設定title
        setTitleStatus()

        //功能選單Set
        setMenu()

        //鍵盤控制
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        tvDesc = findViewById<View>(R.id.Searcher_Des) as TextView
        tvDesc!!.setText(
            "\u2027可輸入「檢索字詞」查詢法規名稱、法條內容、" +
                    "大法官解釋、判例\n" +
                    "\n" +
                    "\u2027可輸入條號、司法解釋號次、判例號次（阿拉伯數字）查詢特定資料"
        )
        etInput = findViewById<View>(R.id.Searcher_input_Id) as EditText
        // Focusing the input shows the soft keyboard, and losing focus hides it.
        findViewById<EditText>(R.id.Searcher_input_Id).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus -> setKeyboardShow(hasFocus) }
        oSLS = SmallLawSQL(this@Searcher)

        //自動show keyboard出來
        Timer().schedule(object : TimerTask() {
            override fun run() {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                setKeyboardShow(true)
            }
        }, 500)
    }

    private fun setTitleStatus() {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = window.findViewById<View>(R.id.Common_Bookmarker_Id) as Button
        tvTitle = window.findViewById<View>(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!, btnBookmarker!!, "")
    }

    private fun setKeyboardShow(bShow: Boolean) {
        if (bShow) {
            imm!!.showSoftInput(etInput, 0)
        } else {
            imm!!.hideSoftInputFromWindow(etInput!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Only iSwitch 1 runs the queries. Each query's cursor is closed and closeDatabase is called
     * before the next query, and all six counts are reset to "0" before they are read, so counts
     * from an earlier search never remain.
     */
    private fun runProc(iSwitch: Int) {
        object : Thread() {
            override fun run() {
                try {
                    if (iSwitch == 1) {
                        var sKeyword = etInput!!.text.toString()
                        // quotes are doubled so the keyword stays inside the SQL string literals
                        sKeyword = appendSpace(sKeyword).replace("'", "''")
                        // The UNION removes duplicate FLCODE values, so an article found both by
                        // its number in FLNO and by the phrase match on FLDATA counts once; only
                        // rows with ATYPE '1' are counted.
                        myCursor = oSLS!!.getData("SELECT COUNT(FLCODE) AS CNT FROM " +
                                "(SELECT FLCODE FROM FLCA_FTS WHERE FLNO='" + sKeyword + "' AND ATYPE='1' " +
                                "UNION SELECT FLCODE FROM FLCA_FTS WHERE FLDATA MATCH '\"" + sKeyword + "\"' AND ATYPE='1')")
                        sFlcaCount = "0"
                        if (myCursor != null) {
                            // A COUNT query returns exactly one row, so moving to the first row is
                            // enough to read CNT.
                            myCursor!!.moveToFirst()
                            sFlcaCount = myCursor!!.getString(myCursor!!.getColumnIndex("CNT")).toString()
                            myCursor!!.close()
                        }
                        oSLS!!.closeDatabase()
                        myCursor = oSLS!!.getData("SELECT COUNT(LSID) AS CNT FROM FLNAME_FTS WHERE LNNAME MATCH '\"$sKeyword\"'")
                        sFlnameCount = "0"
                        if (myCursor != null) {
                            myCursor!!.moveToFirst()
                            sFlnameCount = myCursor!!.getString(myCursor!!.getColumnIndex("CNT")).toString()
                            myCursor!!.close()
                        }
                        oSLS!!.closeDatabase()
                        // Rulings are found either by a phrase match on CFULL in the full-text
                        // table or by an exact CNO in FCOURT, and the UNION merges the FDLINK
                        // values.
                        myCursor = oSLS!!.getData("SELECT COUNT(FDLINK) AS CNT FROM" +
                                "(SELECT FDLINK FROM FCOURT_FTS WHERE CFULL MATCH '\"" + sKeyword + "\"' " +
                                "UNION SELECT FDLINK FROM FCOURT WHERE CNO='" + sKeyword + "')")
                        sFcourtCount = "0"
                        if (myCursor != null) {
                            myCursor!!.moveToFirst()
                            sFcourtCount = myCursor!!.getString(myCursor!!.getColumnIndex("CNT")).toString()
                            myCursor!!.close()
                        }
                        oSLS!!.closeDatabase()
                        // Produces one row per JCODE with its number of matching judgments. Only
                        // codes A, B and E are kept, so a code with no row leaves its field at
                        // "0". For example, rows (A,5) and (E,2) give sACount "5", sBCount "0" and
                        // sECount "2".
                        myCursor = oSLS!!.getData("select JCODE,COUNT(JCODE) AS CNT from fjudge " +
                                "where fdlink in (select FDLINK from fjudge_fts where jtitle match '\"" + sKeyword + "\"' " +
                                "UNION select FDLINK from fjudge_fts where jcontent match '\"" + sKeyword + "\"') " +
                                "GROUP BY JCODE")
                        sACount = "0"
                        sBCount = "0"
                        sECount = "0"
                        if (myCursor != null) {
                            myCursor!!.moveToFirst()
                            for (i in 0 until myCursor!!.count) {
                                val sJCODE = myCursor!!.getString(myCursor!!.getColumnIndex("JCODE")).toString()
                                if (sJCODE == "A") {
                                    sACount = myCursor!!.getString(myCursor!!.getColumnIndex("CNT")).toString()
                                } else if (sJCODE == "B") {
                                    sBCount = myCursor!!.getString(myCursor!!.getColumnIndex("CNT")).toString()
                                } else if (sJCODE == "E") {
                                    sECount = myCursor!!.getString(myCursor!!.getColumnIndex("CNT")).toString()
                                }
                                // The isLast check stops the cursor from moving past the last row
                                // on the final pass of the loop.
                                if (myCursor!!.isLast == false) {
                                    myCursor!!.moveToNext()
                                }
                            }
                            myCursor!!.close()
                        }
                        oSLS!!.closeDatabase()

                        // no hits in any category: show the no-data dialog, otherwise open the result list
                        if (sFlnameCount == "0" && sFlcaCount == "0" && sFcourtCount == "0" && sACount == "0" && sBCount == "0" && sECount == "0") {
                            handler.sendEmptyMessage(3)
                        } else {
                            handler.sendEmptyMessage(2)
                        }
                    }
                    // Sent after code 2 or 3, so the progress dialog is closed once the outcome
                    // has been queued.
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                } catch (e: Exception) {
                    // An exception here is logged and the progress dialog is dismissed; no result
                    // screen or dialog follows.
                    Log.v("CalmenixBSL", e.message, e)
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }
            }
        }.start()
    }

    private fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    private fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    /**
     * Both KEYWORD and KEYWORDPATTERN carry the raw input text, not the spaced and quote-doubled
     * form used in the queries.
     */
    private fun jumpto() {
        val msgIntent = Intent()
        msgIntent.setClass(this@Searcher, Searcher_Result::class.java)
        val bundle = Bundle()

        bundle.putString("KEYWORD", etInput!!.text.toString())
        bundle.putString("KEYWORDPATTERN", etInput!!.text.toString())
        bundle.putString("FLNAMECNT", sFlnameCount)
        bundle.putString("FLCACNT", sFlcaCount)
        bundle.putString("FCOURTCNT", sFcourtCount)
        bundle.putString("ACNT", sACount)
        bundle.putString("BCNT", sBCount)
        bundle.putString("ECNT", sECount)
        msgIntent.putExtras(bundle)
        startActivity(msgIntent)
    }

    /**
     * Returns true when Utils.chkSQL_Injection flags the input. In that case the alert is shown
     * and onKeyUp skips the search.
     */
    private fun chkSql_Injection(): Boolean {
        var bIblegal = false
        if (Utils.chkSQL_Injection(etInput!!.text.toString())) {
            bIblegal = true
            AlertDialog.Builder(this@Searcher).setMessage(
                "查詢字串中有不合法的字元或符號，請重新輸入！！"
            )
                .setPositiveButton(
                    "確認"
                ) { dialog, which -> }
                .show()
        }
        return bIblegal
    }

    private fun nodataDialog() {
        AlertDialog.Builder(this@Searcher).setMessage(
            "查無資料，請修改條件後再查詢！！"
        )
            .setPositiveButton(
                "確認"
            ) { dialog, which -> }
            .show()
    }

    /**
     * Input made only of digits and hyphens, such as "12-1", is left unchanged apart from
     * trimming, so it can match article and case numbers exactly. Any other input is turned into
     * spaced tokens.
     */
    private fun appendSpace(sKeyword: String): String {
        var sKeyword = sKeyword
        if (!Regex("^[0-9\\-]+$").matches(sKeyword)) {
            // every character other than a digit or a Latin letter is surrounded by spaces
            val REGEX2 = "[^0-9a-zA-Z]"
            var sResult = ""
            if (sKeyword != "") {
                val len = sKeyword.length
                for (i in 0 until len) {
                    // For "民法a", each Chinese character becomes " 民 " and " 法 ", giving " 民  法 a".
                    // The double space then collapses to " 民 法 a", and trimming leaves "民 法 a".
                    sResult = Regex("  ").replace(Regex(REGEX2).replace(sKeyword, " \$0 "), " ")
                }
            }
            sKeyword = sResult
        }

        // trim with it <= ' ' removes leading and trailing control characters as well as spaces.
        return sKeyword.trim { it <= ' ' }
    }

    /**
     * Puts a space after every character and trims the last one, so "abc" becomes "a b c", and an
     * empty string returns empty.
     */
    private fun appendSpace2(sKeyword: String): String {
        var str = ""
        if (sKeyword != "") {
            val len = sKeyword.length
            for (i in 0 until len) {
                var s = sKeyword[i].toString()
                s += " "
                str += s
            }
        }
        return str.trim { it <= ' ' }
    }

    // main menu, with the search item selected
    private fun setMenu() {
        val arrTextView = arrayOf<TextView>(
                findViewById<View>(R.id.tvMainmenuLaw) as TextView,
                findViewById<View>(R.id.tvMainmenuNote) as TextView,
                findViewById<View>(R.id.tvMainmenuSearch) as TextView,
                findViewById<View>(R.id.tvMainmenuAbout) as TextView,
                findViewById<View>(R.id.tvMainmenuFcourt) as TextView
        )
        val arrButton = arrayOf<Button>(
                findViewById<View>(R.id.img_mainmenu_law) as Button,
                findViewById<View>(R.id.img_mainmenu_note) as Button,
                findViewById<View>(R.id.img_mainmenu_search) as Button,
                findViewById<View>(R.id.img_mainmenu_about) as Button,
                findViewById<View>(R.id.img_mainmenu_fcourt) as Button
        )
        // Index 2 is the position of the search entries in both arrays.
        super.setMenu(arrTextView, arrButton, 2)
    }
}

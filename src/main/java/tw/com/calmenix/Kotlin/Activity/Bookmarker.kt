/*
 * Lists the top-level bookmark folders with the number of entries in each, and opens a folder's
 * own screen when a non-empty folder is tapped. onCreate builds the views, creates the MyNotes
 * helper and shows a progress dialog. onStart runs the folder query on a worker thread. The worker
 * stores the result in myCursor and posts messages to the handler, which binds the cursor to the
 * ListView and then dismisses the dialog on the main thread. Because onStart runs after onCreate,
 * oMyNotes already exists when the query runs, and the query repeats each time the activity
 * becomes visible.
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
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import tw.com.calmenix.Kotlin.Adapter.SimpleBookmarkerCursorAdapter
import tw.com.calmenix.Kotlin.db.MyNotes
import tw.com.calmenix.andlawbankbigsixlaw.R

class Bookmarker : ActivityWithMenu() {
    internal var myProgressDialog: ProgressDialog? = null
    internal var oMyNotes: MyNotes? = null
    /**
     * Written by the worker thread in runProc and read by the handler and the item click listener,
     * so it always holds the latest loaded folder cursor.
     */
    internal var myCursor: Cursor? = null
    internal var tvTitle: TextView? = null
    internal var btnBookmarker: Button? = null
    internal var lv: ListView? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_bookmarker)
        // The layout also contains a RecyclerView. It is hidden here so that only the ListView
        // shows the folders.
        findViewById<RecyclerView>(R.id.Bookmarker_List_Id2).visibility = View.GONE
        context = this
        setTitleStatus()

        setMenu()

        var textView = findViewById<TextView>(R.id.sortMessage)
        textView.visibility = View.GONE

        lv = findViewById<View>(R.id.lvMain) as ListView
        // A transparent colour hint means the row background is not replaced with a solid
        // colour while scrolling.
        lv!!.cacheColorHint = Color.TRANSPARENT
        lv!!.setOnItemClickListener { _, _, position, _ ->
            myCursor = lv!!.adapter.getItem(position) as Cursor
            // Only folders that contain entries can be opened
            if (myCursor!!.getString(myCursor!!.getColumnIndex("CNT")) != "0") {
                // The folder's _id picks the destination screen in jumpto, and FDNAME is passed on
                // as the title.
                jumpto(myCursor!!.getString(myCursor!!.getColumnIndex("_id")), myCursor!!.getString(myCursor!!.getColumnIndex("FDNAME")))
            }
        }

        // Created before runProc can run from onStart, because the worker thread dereferences
        // oMyNotes with !!.
        oMyNotes = MyNotes(this)
        showProgressDialog()
    }

    override fun onDestroy() {
        // Releases the folder cursor before the MyNotes helper is closed and cleared.
        if (myCursor != null) {
            if (!myCursor!!.isClosed) {
                myCursor!!.close()
            }
        }
        if (oMyNotes != null) {
            val database = oMyNotes!!.database
            if (database != null) {
                if (!database.isOpen) {
                    oMyNotes!!.closeDatabase()
                }
            }
            oMyNotes!!.close()
            oMyNotes = null
        }
        super.onDestroy()
    }

    override fun onStart() {
        // Closes the cursor from the previous visit before runProc replaces it with a fresh query.
        if (myCursor != null) {
            if (!myCursor!!.isClosed) {
                myCursor!!.close()
            }
        }
        runProc()
        super.onStart()
    }

    private fun setTitleStatus() {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = window.findViewById<View>(R.id.btnTitle) as Button
        tvTitle = window.findViewById<View>(R.id.Common_Title_Id) as TextView
        // Fills the custom title bar from the inherited helper, passing an empty string as the
        // last argument.
        super.setTitle(tvTitle!!, btnBookmarker!!, "")
    }

    private fun showProgressDialog() {
        myProgressDialog =  ProgressDialog(this)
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
                    // Top-level folders with the number of entries in each
                    myCursor = oMyNotes!!.getData("select _id,FDNAME," +
                            "ifnull(TB.CNT,0) as CNT from " +
                            "(select * from MyFolder where FDTYPE = 'f' and FDPARENT is null) as TA " +
                            "left join " +
                            "(select FDPARENT,count(_id) as CNT from MyFolder where FDTYPE = 'd' group by FDPARENT) as TB " +
                            "on TA._id = TB.FDPARENT")
                    // Message 2 is queued before message 1, so the list is bound before the dialog
                    // is dismissed.
                    handler.sendEmptyMessage(2)
                } catch (e: Exception) {
                    // If the query fails, message 2 is never sent, so the list keeps whatever
                    // adapter it had. The finally block still closes the dialog.
                    Log.v("CalmenixBSL", e.message, e)
                } finally {

                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }

                }
            }
        } .start()
    }

    // 1: close the progress dialog, 2: bind the loaded cursor to the list
    private val handler = object: Handler() {
        // This Handler is created while the activity is constructed, so it is tied to the main
        // thread's looper. That lets it touch views even though the messages come from the worker
        // thread.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> {
                    var sca: SimpleBookmarkerCursorAdapter? = null
                    val cursor = myCursor
                    if (cursor != null) {
                        // Maps the FDNAME column of each row into the row layout's description
                        // TextView.
                        sca = SimpleBookmarkerCursorAdapter(this@Bookmarker,
                                R.layout.bookmarker_list,
                                cursor,
                                arrayOf("FDNAME"),
                                intArrayOf(R.id.Bookmarker_tvDes_Id))
                    }
                    // When no cursor is available, sca stays null and the list's adapter is
                    // cleared.
                    lv!!.adapter = sca
                }
            }
            super.handleMessage(msg)
        }
    }

    private fun jumpto(sId: String, sTitle: String) {
        val intent = Intent()
        // Ids 1, 2 and 3 each open their own screen with no extras. Ids 4, 5 and 6 share
        // Bookmarker_Fjudge, which gets ID and TITLE extras to tell them apart. Any other id sets
        // no target class.
        when (sId) {
            "1" -> intent.setClass(this, Bookmarker_Flname::class.java)
            "2" -> intent.setClass(this, Bookmarker_Flca::class.java)
            "3" -> intent.setClass(this, Bookmarker_Fcourt::class.java)
            "4", "5", "6" -> {
                val bundle = Bundle()
                    bundle.putString("ID", sId)
                    bundle.putString("TITLE", sTitle)
                    intent.setClass(this, Bookmarker_Fjudge::class.java)
                    intent.putExtras(bundle)
            }
        }
        startActivity(intent)
    }

    private fun setMenu() {
        val textViews = arrayOf(findViewById<View>(R.id.tvMainmenuLaw) as TextView,
                        findViewById<View>(R.id.tvMainmenuNote) as TextView,
                        findViewById<View>(R.id.tvMainmenuSearch) as TextView,
                        findViewById<View>(R.id.tvMainmenuAbout) as TextView,
                        findViewById<View>(R.id.tvMainmenuFcourt) as TextView)
        val buttons = arrayOf<Button>(findViewById<View>(R.id.img_mainmenu_law) as Button,
                                findViewById<View>(R.id.img_mainmenu_note) as Button,
                                findViewById<View>(R.id.img_mainmenu_search) as Button,
                                findViewById<View>(R.id.img_mainmenu_about) as Button,
                                findViewById<View>(R.id.img_mainmenu_fcourt) as Button)
        // Passes the five menu labels and the five menu buttons, listed in the same order, to the
        // inherited setMenu along with the value 1.
        setMenu(textViews, buttons, 1)
    }
}

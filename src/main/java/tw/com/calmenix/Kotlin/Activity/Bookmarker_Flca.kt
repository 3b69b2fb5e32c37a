/*
 * Shows the bookmarked law folders as a RecyclerView list that can be dragged to reorder, swiped
 * to dismiss, tapped to open and long-clicked for deletion. onCreate shows a progress dialog and
 * starts runProc on a worker thread. runProc loads the folder list and a cursor through MyNotes,
 * then posts message 2 and message 1 to the handler. On the main thread, message 2 builds the
 * adapter and touch helper, and message 1 closes the dialog. Flnamelst is the shared list that the
 * adapter, touch callbacks and click handlers all index by position, so its order must match the
 * screen.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import java.util.Collections

import tw.com.calmenix.Kotlin.Adapter.ItemClick
import tw.com.calmenix.Kotlin.Adapter.OnCustomClickListener
import tw.com.calmenix.Kotlin.Adapter.SimpleBookmarkerFcourtCursorAdapter
import tw.com.calmenix.Kotlin.RecyclerViewTouch.BookmarkerListAdapter
import tw.com.calmenix.Kotlin.RecyclerViewTouch.TouchCallBack
import tw.com.calmenix.Kotlin.db.BookmarkerFlname
import tw.com.calmenix.Kotlin.db.MyNotes
import tw.com.calmenix.andlawbankbigsixlaw.R

class Bookmarker_Flca: ActivityWithMenu(), OnCustomClickListener {

    internal var tvTitle: TextView?=null
    internal var btnBookmarker: Button?=null
    internal var btnDelete: Button?=null
    internal var lv:RecyclerView?=null
    /**
     * Filled by runProc, requeried after each confirmed delete and closed in onDestroy.
     */
    internal var myCursor: Cursor? = null
    internal var myProgressDialog: ProgressDialog? = null
    internal var oMyNotes: MyNotes? = null
    /**
     * runProc replaces this whole list from its worker thread. After that, swaps and removals
     * change it in place, so index i is always the row shown at position i.
     */
    var Flnamelst: MutableList<BookmarkerFlname> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_bookmarker)

        // The layout still contains a ListView, but it is hidden so that only the RecyclerView
        // shows.
        val list = findViewById<ListView>(R.id.Bookmarker_List_Id)
        list.visibility = View.GONE

        val ctx = this
        // Sets the inherited context, which the handler later passes to the adapter and layout
        // manager.
        context=ctx
        setTitleStatus()
        setMenu()
        lv = findViewById<View>(R.id.Bookmarker_recycler_Id) as RecyclerView
        oMyNotes = MyNotes(ctx)
        // The dialog must exist before runProc starts, because runProc only sends the dismiss
        // message when myProgressDialog is non-null.
        showProgressDialog()
        runProc()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Closes resources in order: the cursor if still open, then the database if open, then the
     * MyNotes helper itself, which is then cleared.
     */
    override fun onDestroy() {
        if (myCursor != null) {
            if (!myCursor!!.isClosed) {
                myCursor!!.close()
            }
        }
        if (oMyNotes != null) {
            val db = oMyNotes!!.database
            if (db != null) {
                if (db.isOpen) {
                    oMyNotes!!.closeDatabase()
                }
            }
            oMyNotes!!.close()
            oMyNotes = null
        }
        super.onDestroy()
    }


    //將自定的title和button放上去
    private fun setTitleStatus() {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        val btnB = window.findViewById<View>(R.id.bookmarker) as Button
        btnBookmarker=btnB
        val title = window.findViewById<View>(R.id.Common_Title_Id) as TextView
        tvTitle=title
        super.setTitle(title, btnB, "法條")
    }

    /**
     * Each call creates a new dialog and overwrites the reference, so dismissProgressDialog only
     * closes the most recent one.
     */
    fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    /**
     * Created on the main thread, so worker threads use it to hand UI work back. A 1 dismisses the
     * progress dialog and a 2 builds the list; runProc sends 2 before 1.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }

                2 -> {
                    if (myCursor != null) {
                        val adapter = SimpleBookmarkerFcourtCursorAdapter(this@Bookmarker_Flca, R.layout.bookmarker_flname_list,
                                myCursor!!, arrayOf("FDNAME"),
                                intArrayOf(R.id.Bookmarker_tvDes_Id),
                                this@Bookmarker_Flca)
                    }
                    // Taps go to an itemClick instance, and the custom click (delete) goes to this
                    // activity's OnCustomClick.
                    lv!!.adapter = BookmarkerListAdapter(context, Flnamelst, this@Bookmarker_Flca, itemClick())
                    lv!!.layoutManager=LinearLayoutManager(context);
                    var callback: TouchCallBack = TouchCallBack();
                    callback.setItemTouchHelperCallback(object :TouchCallBack.ItemTouchHelperCallback{
                        // Keeps the data in step with the drag. For example, with [A,B,C],
                        // onItemMove(0,1) leaves [B,A,C] and moves the row on screen to match.
                        override fun onItemMove(fromPosition: Int, toPosition: Int) {
                            Collections.swap(Flnamelst, fromPosition, toPosition);
                            lv!!.adapter?.notifyItemMoved(fromPosition, toPosition);
                        }

                        // Runs on drop: the new order is written to the database off the main
                        // thread while a progress dialog shows.
                        override fun onItemMoved() {
                            showProgressDialog()
                            lv!!.adapter?.notifyDataSetChanged();
                            object : Thread() {
                                override fun run() {
                                    try {
                                        try {
                                            // 依目前列表順序寫回排序欄位
                                            if (lv!!.adapter?.itemCount != null)
                                                // Writes each position as that row's sort value. For
                                                // example, with ids 5,3,7 on screen in that order,
                                                // row 5 gets FDSORT 0, row 3 gets 1 and row 7 gets
                                                // 2. The next runProc sorts by FDSORT, so the order
                                                // persists.
                                                for (i in 0 until (lv!!.adapter?.itemCount as Int)) {
                                                    val sId = lv!!.adapter?.getItemId(i).toString()
                                                    val sSql = "UPDATE MyFolder SET FDSORT = '" + i + "' WHERE _id = '" + sId + "'"
                                                    oMyNotes?.update(sSql)
                                                }
                                        } catch (e: Exception) {
                                            Log.v("CALMENIX_DEBUG",
                                                    e.message, e)
                                        }

                                    } finally {
                                        // The finally block closes the dialog even if an update
                                        // throws partway through the loop.
                                        if (myProgressDialog != null) {
                                            dismissProgressDialog()
                                        }
                                    }
                                }
                            }.start()
                        }

                        // Removes the row from the in-memory list and the screen only; no MyNotes
                        // call is made here.
                        override fun onItemDismiss(position: Int) {
                            Flnamelst.removeAt(position)
                            lv!!.adapter?.notifyItemRemoved(position);
                        }
                    });
                    var helper=ItemTouchHelper(callback);
                    helper.attachToRecyclerView(lv!!);
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Runs the two queries on a worker thread. If either throws, message 2 is never sent, but the
     * finally block still sends message 1 so the dialog closes.
     */
    private fun runProc() {
        object : Thread() {
            override fun run() {
                try {
                    try {
                        // Sorting by FDSORT with _id as the tie-breaker makes the saved drag order
                        // the display order. Rows that share a sort value fall back to insertion
                        // id.
                        val mySQL = "SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='2' AND FDTYPE='d' AND DATA_TYPE='LA' ORDER BY FDSORT, _id"
                        Flnamelst = oMyNotes!!.getFlnameList(mySQL)

                        // Same filter without ordering; this cursor is kept for requery and
                        // closing.
                        val sSQL = "SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='2' AND FDTYPE='d' AND DATA_TYPE='LA'"
                        myCursor = oMyNotes!!.getData(sSQL)

                        handler.sendEmptyMessage(2)
                    } catch (e: Exception) {
                        Log.v("CalmenixBSL", e.message, e)
                    }

                } finally {
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }
            }
        }.start()
    }

    /**
     * Opens Flname_Content_Tabs and passes the folder link under the key FDLINK.
     */
    private fun jumpto(sId: String) {
        val intent = Intent()
        intent.setClass(this@Bookmarker_Flca, Flname_Content_Tabs::class.java)
        val bundle = Bundle()
        bundle.putString("FDLINK", sId)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Asks for confirmation before deleting. On confirm it deletes sId through MyNotes, requeries
     * the cursor and removes the entry at position from Flnamelst. notifyItemRangeChanged then
     * refreshes the rows after it so that later clicks report correct indexes.
     */
    override fun OnCustomClick(aView: View, position: Int, sId: String, sTitle: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("確定將" + sTitle + "從書籤中刪除?")
                .setPositiveButton("確認") { dialog, id ->
                    oMyNotes!!.delete(sId)
                    myCursor!!.requery()
                    Flnamelst.removeAt(position)
                    lv!!.layoutManager?.removeView(lv!!.layoutManager?.findViewByPosition(position));
                    lv!!.getAdapter()?.notifyItemRemoved(position);
                    lv!!.getAdapter()?.notifyItemRangeChanged(position, Flnamelst.size);
                    lv!!.getAdapter()?.notifyDataSetChanged();

                }
        builder.setNegativeButton("取消") { dialog, which ->
        }
        builder.show()


    }

    /**
     * The five labels and five buttons are paired by index, law through fcourt, and passed to
     * ActivityWithMenu.setMenu together with 1.
     */
    private fun setMenu(){
        super.setMenu(
        arrayOf<TextView>(findViewById<View>(R.id.tvMainmenuLaw) as TextView,
            findViewById<View>(R.id.tvMainmenuNote) as TextView,
            findViewById<View>(R.id.tvMainmenuSearch) as TextView,
            findViewById<View>(R.id.tvMainmenuAbout) as TextView,
            findViewById<View>(R.id.tvMainmenuFcourt) as TextView),
        arrayOf<Button>(findViewById<View>(R.id.img_mainmenu_law) as Button,
        findViewById<View>(R.id.img_mainmenu_note) as Button,
        findViewById<View>(R.id.img_mainmenu_search) as Button,
        findViewById<View>(R.id.img_mainmenu_about) as Button,
        findViewById<View>(R.id.img_mainmenu_fcourt) as Button),
        1)

        }
    /**
     * Looks up the tapped entry in Flnamelst by position, so it depends on the list matching the
     * current on-screen order.
     */
    inner class itemClick: ItemClick{
        override fun OnItemClick(v: View, position: Int) {
            jumpto(Flnamelst[position].FDLINK)
        }


    }
}

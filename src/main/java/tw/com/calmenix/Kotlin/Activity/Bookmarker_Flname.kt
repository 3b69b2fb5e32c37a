/*
 * Lists the bookmarked folder rows of MyFolder (FDPARENT '1', FDTYPE 'd', DATA_TYPE 'LN') in a
 * RecyclerView that can be reordered by dragging. runProc loads the rows on a worker thread and
 * posts message 2 to the handler, which builds the adapter, the layout manager and the drag helper
 * on the main thread; message 1 dismisses the loading dialog. When a drag ends, a worker thread
 * writes each row's position back as FDSORT, so the next load keeps the new order. Tapping a row
 * opens Flname_Tabs, and the custom click asks before deleting the bookmark from the database and
 * the list.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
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
import tw.com.calmenix.Kotlin.Adapter.SimpleBookmarkerFlnameCursorAdapter
import tw.com.calmenix.Kotlin.RecyclerViewTouch.BookmarkerListAdapter
import tw.com.calmenix.Kotlin.RecyclerViewTouch.TouchCallBack
import tw.com.calmenix.Kotlin.db.BookmarkerFlname
import tw.com.calmenix.Kotlin.db.MyNotes
import tw.com.calmenix.andlawbankbigsixlaw.R

class Bookmarker_Flname : ActivityWithMenu(), OnCustomClickListener {
    internal var btnBookmarker: Button? = null

    internal var myProgressDialog: ProgressDialog? = null
    internal var myCursor: Cursor? = null
    internal var oMyNotes: MyNotes? = null

    internal var btnDelete: Button? = null
    internal var lv: RecyclerView? = null
    internal var tvTitle: TextView? = null
    /**
     * runProc replaces this list on a worker thread before the adapter exists; the adapter built
     * in message 2 takes this reference, so later swaps and removals must change this same list to
     * keep positions in step with the rows.
     */
    var Flnamelst: MutableList<BookmarkerFlname> = ArrayList()

    /**
     * A Handler built with no Looper binds to the thread that creates the activity (the main
     * thread), so the view work below runs on the UI thread even though runProc posts from a
     * worker.
     */
    private val handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                // Sent by runProc only after both queries return without an exception.
                2 -> {
                    val cursor = myCursor
                    if (cursor != null) {
                        SimpleBookmarkerFlnameCursorAdapter(this@Bookmarker_Flname,
                                R.layout.bookmarker_flname_list, cursor,
                                arrayOf("FDNAME"), intArrayOf(R.id.Bookmarker_tvDes_Id),
                                this@Bookmarker_Flname)
                    }
                    // Taps go to an itemClick; the activity itself is passed as the
                    // OnCustomClickListener that handles delete requests. context is set in
                    // onCreate.
                    lv!!.adapter = BookmarkerListAdapter(context, Flnamelst, this@Bookmarker_Flname,
                            itemClick())
                    lv!!.layoutManager = LinearLayoutManager(context)
                    val callback = TouchCallBack()
                    callback.setItemTouchHelperCallback(object : TouchCallBack.ItemTouchHelperCallback {
                        // Fires during a drag. Swapping the two entries keeps Flnamelst in the
                        // same order as the rows; dragging row 0 down one place swaps entries 0
                        // and 1.
                        override fun onItemMove(fromPosition: Int, toPosition: Int) {
                            Collections.swap(Flnamelst, fromPosition, toPosition)
                            if (lv!!.adapter != null) {
                                lv!!.adapter!!.notifyItemMoved(fromPosition, toPosition)
                            }
                        }

                        // Runs once a move is done. It shows a new dialog and saves the whole
                        // order, not just the rows that moved.
                        override fun onItemMoved() {
                            showProgressDialog()
                            if (lv!!.adapter != null) {
                                lv!!.adapter!!.notifyDataSetChanged()
                            }
                            // Store the new list order as FDSORT in the background
                            val tSave = Thread(Runnable {
                                var i = 0; var firstItem = 0; var totalItemCount = 0
                                try {

                                    var sSQL = ""
                                    if (lv!!.adapter != null) {
                                        totalItemCount = lv!!.adapter!!.itemCount
                                        firstItem = 0
                                        // Each row's index becomes its FDSORT, keyed by the
                                        // adapter's item id for that row as _id. With ids 7, 3, 9
                                        // shown in that order, the rows get FDSORT 0, 1, 2, and
                                        // runProc's ORDER BY FDSORT, _id then reloads them as 7,
                                        // 3, 9.
                                        while (firstItem < totalItemCount) {
                                            i = firstItem
                                            val sOrderById = lv!!.adapter
                                                    ?.getItemId(firstItem).toString()
                                            sSQL = ("UPDATE MyFolder SET FDSORT = '" + i + "' WHERE _id = '" +
                                                    sOrderById + "'")
                                            if (oMyNotes != null) {
                                                oMyNotes!!.update(sSQL)
                                            }
                                            firstItem++

                                        }

                                    }

                                } catch (e: Exception) {
                                    // A failed update is only logged. Rows already written keep
                                    // their new FDSORT, and later rows keep their old one.
                                    Log.v("CALMENIX_DEBUG", e.message, e)
                                } finally {
                                    // Runs after the loop or after an error, so the dialog shown
                                    // by onItemMoved is always closed.
                                    if (myProgressDialog != null) {
                                        dismissProgressDialog()
                                    }
                                }

                            })
                            tSave.start()
                        }

                        // A swipe removes the entry only from the list and the adapter; there is
                        // no database call here, so the row is loaded again the next time runProc
                        // runs.
                        override fun onItemDismiss(position: Int) {
                            Flnamelst.removeAt(position)
                            if (lv!!.adapter != null) {
                                lv!!.adapter!!.notifyItemRemoved(position)
                            }
                        }
                    })
                    val helper = ItemTouchHelper(callback)
                    helper.attachToRecyclerView(lv!!)
                }
                else -> {
                }
            }
            super.handleMessage(msg)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    /**
     * requestWindowFeature must come before setContentView. oMyNotes must exist before runProc,
     * because the worker thread reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        this.setContentView(R.layout.second_bookmarker)
        val lv = findViewById<View>(R.id.Bookmarker_List_Id) as ListView
        // This layout also contains a ListView, which is hidden; the RecyclerView below shows the
        // rows.
        lv.visibility = View.GONE
        context = this
        setTitleStatus()
        setMenu()
        this.lv = findViewById<View>(R.id.bookmarker_list) as RecyclerView
        oMyNotes = MyNotes(this)
        showProgressDialog()
        runProc()

    }

    /**
     * Closes the cursor if it is open, then the database if it is open, then the helper, which is
     * set to null.
     */
    override fun onDestroy() {
        if (myCursor != null) {
            if (!myCursor!!.isClosed) {
                myCursor!!.close()
            }
        }
        if (oMyNotes != null) {
            val database = oMyNotes!!.database
            if (database != null && database.isOpen) {
                oMyNotes!!.closeDatabase()
            }
            oMyNotes!!.close()
            oMyNotes = null
        }
        super.onDestroy()
    }

    private fun setTitleStatus() {
        // This call depends on FEATURE_CUSTOM_TITLE having been requested in onCreate before
        // setContentView.
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = window.findViewById<View>(R.id.Common_Title_Img_Note_Id) as Button
        tvTitle = window.findViewById<View>(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!, btnBookmarker!!, "法規")

    }

    /**
     * Each call makes a new dialog and overwrites the reference, so dismissProgressDialog closes
     * only the most recent one.
     */
    internal fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    internal fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    /**
     * Both queries use the same filter, but only the list is ordered by FDSORT and then _id.
     * Message 1 is sent in finally, so the dialog is dismissed whether the load succeeds or fails.
     */
    private fun runProc() {
        val t = object : Thread() {

            override fun run() {
                try {
                    Flnamelst = oMyNotes!!.getFlnameList("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='1' AND FDTYPE='d' AND DATA_TYPE='LN' ORDER BY FDSORT, _id")
                    myCursor = oMyNotes!!
                            .getData("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='1' AND FDTYPE='d' AND DATA_TYPE='LN'")
                    handler.sendEmptyMessage(2)


                } catch (e: Exception) {
                    Log.v("CalmenixBSL", e.message, e)
                } finally {
                    if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1)
                    }
                }

            }

        }
        t.start()

    }

    /**
     * Flname_Tabs receives the bookmark's link in the extras under the key "FDLINK".
     */
    private fun jumpto(sId: String) {
        val intent = Intent()
        intent.setClass(this, Flname_Tabs::class.java)
        val bundle = Bundle()
        bundle.putString("FDLINK", sId)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * The dialog text includes the item's title. Nothing changes unless the user confirms; cancel
     * does nothing.
     */
    override fun OnCustomClick(aView: View, position: Int, sId: String, sTitle: String) {
        AlertDialog.Builder(this)
                .setMessage("確定將$sTitle" + "從書籤中刪除?")
                .setPositiveButton("確認", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // The row is deleted by sId, and the cursor is requeried so it matches the
                        // database. Then the list entry at the same position is removed, so the
                        // rows and the list stay the same length.
                        oMyNotes!!.delete(sId)
                        myCursor!!.requery()
                        Flnamelst.removeAt(position)
                        lv!!.layoutManager?.removeView(lv!!.layoutManager?.findViewByPosition(position))
                        if (lv!!.adapter != null) {
                            lv!!.adapter!!.notifyItemRemoved(position)
                        }
                        if (lv!!.adapter != null) {
                            // This rebinds the rows from the removed position onward so that their
                            // positions shift down by one.
                            lv!!.adapter!!.notifyItemRangeChanged(position, Flnamelst.size)
                        }
                        if (lv!!.adapter != null) {
                            lv!!.adapter!!.notifyDataSetChanged()
                        }
                    }
                })
                .setNegativeButton("取消",
                        DialogInterface.OnClickListener { dialog, which -> })
                .show()

    }

    /**
     * The five labels and five buttons are matched by index in the call to the inherited setMenu.
     */
    private fun setMenu() {
        //main menu section
        val MainMenuTextId = arrayOf<TextView>(
                findViewById<View>(R.id.tvMainmenuLaw) as TextView,
                findViewById<View>(R.id.tvMainmenuNote) as TextView,
                findViewById<View>(R.id.tvMainmenuSearch) as TextView,
                findViewById<View>(R.id.tvMainmenuAbout) as TextView,
                findViewById<View>(R.id.tvMainmenuFcourt) as TextView
                )
        val mainMenuBtnId = arrayOf<Button>(findViewById<View>(R.id.img_mainmenu_law) as Button,
                findViewById<View>(R.id.img_mainmenu_note) as Button,
                findViewById<View>(R.id.img_mainmenu_search) as Button,
                findViewById<View>(R.id.img_mainmenu_about) as Button,
                findViewById<View>(R.id.img_mainmenu_fcourt) as Button)
        setMenu(MainMenuTextId, mainMenuBtnId, 1)
    }

    /**
     * Maps a tapped position to that entry's FDLINK in Flnamelst and opens it with jumpto.
     */
    inner class itemClick : ItemClick {

        override fun OnItemClick(v: View, position: Int) {
            jumpto(Flnamelst[position].FDLINK)
        }
    }

}

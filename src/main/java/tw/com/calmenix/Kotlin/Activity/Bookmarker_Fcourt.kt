/*
 * Shows a list of saved bookmarks, read from the MYFOLDER table, in a RecyclerView whose rows can
 * be dragged, swiped, tapped or deleted. onCreate shows a progress dialog and starts runProc,
 * which queries the rows on a worker thread. The worker then posts message 2 and message 1 to
 * handler. Message 2 builds the adapter over Flnamelst and attaches the drag and swipe helper on
 * the main thread, and message 1 closes the dialog. Flnamelst is the list shared by the adapter,
 * the touch callbacks, the delete dialog and itemClick, so its order must always match the rows on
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

import java.util.ArrayList
import java.util.Collections

import tw.com.calmenix.Kotlin.Adapter.ItemClick
import tw.com.calmenix.Kotlin.Adapter.OnCustomClickListener
import tw.com.calmenix.Kotlin.Adapter.SimpleBookmarkerFcourtCursorAdapter
import tw.com.calmenix.Kotlin.RecyclerViewTouch.BookmarkerListAdapter
import tw.com.calmenix.Kotlin.RecyclerViewTouch.TouchCallBack
import tw.com.calmenix.Kotlin.db.BookmarkerFlname
import tw.com.calmenix.Kotlin.db.MyNotes
import tw.com.calmenix.andlawbankbigsixlaw.R

class Bookmarker_Fcourt : ActivityWithMenu(),OnCustomClickListener {
    internal var myCursor: Cursor? = null
    internal var oMyNotes: MyNotes? = null
    internal var tvTitle: TextView? = null
    internal var btnBookmarker: Button? =null
    internal var btnDelete: Button? =null
    /**
     * The worker thread replaces this list as a whole. After that, drag, swipe and delete change
     * it in place, so the adapter built in message 2 keeps seeing the same list object.
     */
    var Flnamelst: MutableList<BookmarkerFlname> = ArrayList<BookmarkerFlname>() //接收查詢並解析後之List
    internal var myProgressDialog: ProgressDialog? = null
    internal var lv: RecyclerView? = null

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
    /** Called when the activity is first created. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_bookmarker)
        // The layout's ListView is hidden, and the RecyclerView found below is the one that shows
        // the rows.
        var list: ListView=findViewById<ListView>(R.id.Bookmarker_List_Id)
        list.visibility= View.GONE
            // The inherited context is set before setMenu runs and before the handler passes it to
            // the adapter and LinearLayoutManager.
            context = this@Bookmarker_Fcourt;
            setTitleStatus()
            //設定下方menu
            setMenu()
            lv = findViewById<View>(R.id.Bookmarker_recyclerview_Id) as RecyclerView
            oMyNotes = MyNotes(this@Bookmarker_Fcourt)
            // The dialog is created before the thread starts, so the non-null check in runProc's
            // finally block sees it and sends the dismiss message.
            showProgressDialog()
            runProc()
    }

    override fun onDestroy() {
        // Teardown runs in order: the cursor first, then the open database, then the helper, and
        // oMyNotes is set to null last.
        if (myCursor != null && !myCursor!!.isClosed()) {
            myCursor!!.close()
        }
        if (oMyNotes != null) {
            val db = oMyNotes!!.getDatabase()
            if (db != null && db.isOpen()) {
                oMyNotes!!.closeDatabase()
            }
            oMyNotes!!.close()
            oMyNotes = null
        }
        super.onDestroy()
    }

    private fun setTitleStatus() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = getWindow().findViewById<View>(R.id.Common_Book_Id) as Button
        tvTitle = getWindow().findViewById<View>(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!,btnBookmarker!!, "大法官解釋")
    }

    //顯示讀取中dialog
    fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this@Bookmarker_Fcourt)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    //關閉dialog
    fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    private fun runProc() {
            Thread(Runnable {
                try {
                    // Sorting by FDSORT and then _id restores the order that onItemMoved saved
                    // after a drag. The cursor query below has no ORDER BY and feeds only the
                    // cursor adapter in message 2.
                    Flnamelst = oMyNotes!!.getFlnameList("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='3' AND FDTYPE='d' AND DATA_TYPE='C' ORDER BY FDSORT, _id")
                    myCursor = oMyNotes!!.getData("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='3' AND FDTYPE='d' AND DATA_TYPE='C'")
                    //知會主執行緒更新資料
                    handler.sendEmptyMessage(2)
                } catch (e: Exception) {
                    // A failed query is only logged, and message 2 is not sent, so the list stays
                    // empty.
                    Log.v("CalmenixBSL", e.message, e)
                } finally {
                    if (myProgressDialog != null) {
                        // This runs in finally, so message 1 is sent whether or not the query
                        // succeeded. Message 2 was queued earlier on success, so the list is built
                        // before the dialog closes.
                        handler.sendEmptyMessage(1)
                    }
                }
            }).start()

    }

    /**
     * A Handler made with no arguments binds to the looper of the thread that creates the
     * activity. That puts all view work from the worker threads back on the main thread.
     */
    private val handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> {
                    if (myCursor != null) {
                        val resFlname="FDNAME"
                        val to_Flname= intArrayOf(R.id.Bookmarker_tvDes_Id)
                         val oAdapter = SimpleBookmarkerFcourtCursorAdapter(this@Bookmarker_Fcourt,R.layout.bookmarker_flname_list,myCursor!!,resFlname.split(",").toTypedArray(),to_Flname ,this@Bookmarker_Fcourt)
                    }
                    // Taps on a row go to an itemClick instance, and the delete button reaches
                    // this activity through OnCustomClickListener.
                    val adapter:BookmarkerListAdapter =BookmarkerListAdapter(context, Flnamelst,this@Bookmarker_Fcourt,itemClick());
                    lv!!.setAdapter(adapter)

                    val manager = LinearLayoutManager(context)
                    lv!!.setLayoutManager(manager)


                    val callback = TouchCallBack()
                    callback.setItemTouchHelperCallback(object : TouchCallBack.ItemTouchHelperCallback {
                        // Each move swaps the two positions in both the list and the view. For
                        // example, dragging row 0 down one place swaps entries 0 and 1, so
                        // Flnamelst stays in step with what is shown.
                        override fun onItemMove(fromPosition: Int, toPosition: Int) {
                            //Swap Data
                            Collections.swap(Flnamelst, fromPosition, toPosition);
                            //Swap View
                            lv!!.getAdapter()?.notifyItemMoved(fromPosition, toPosition);
                        }

                        // Runs once the drag ends and writes each row's position into FDSORT on a
                        // new thread. For example, if rows with ids 7 and 3 end up as [3, 7], row
                        // 3 gets FDSORT 0 and row 7 gets FDSORT 1.
                        override fun onItemMoved() {
                             showProgressDialog()
                             lv!!.getAdapter()?.notifyDataSetChanged()
                             Thread(Runnable {

                            try{
                                lv!!.getAdapter()?.let {
                                    // When the adapter has no items, the range 0..-1 is empty and
                                    // no update runs.
                                    for (i in 0..it.getItemCount()-1){
                                        // The id comes from what the adapter reports for position
                                        // i, not from Flnamelst.
                                        val id = lv!!.getAdapter()?.getItemId(i).toString()
                                        oMyNotes?.update("UPDATE MyFolder SET FDSORT = '"+i+"' WHERE _id = '"+id+"'")
                                    }
                                }
                            } catch ( e:Exception) {
                                Log.v("CALMENIX_DEBUG", e.message, e)
                            } finally {
                                if (myProgressDialog!=null){
                                    dismissProgressDialog()
                                }
                            }
                        }).start()
                        }

                        // Swiping removes the item from the list and the view only. This callback
                        // does not write to the database.
                        override fun onItemDismiss(position: Int) {
                             Flnamelst.removeAt(position)
                             lv!!.getAdapter()?.notifyItemRemoved(position)
                        }

                    })

                    val touchHelper = ItemTouchHelper(callback)
                    // Drag and swipe have no effect until the helper is attached to the
                    // RecyclerView.
                    touchHelper.attachToRecyclerView(lv!!)

                }
            }
            super.handleMessage(msg)
        }
    }
    /**
     * Opens Fcourt_Content and passes the link string under the key FDLINK.
     */
    private fun jumpto(sId: String ) {
        val intent = Intent()
        intent.setClass(this@Bookmarker_Fcourt, Fcourt_Content::class.java)
        val bundle = Bundle()
        bundle.putString("FDLINK", sId)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Deletes the bookmark only after the user confirms, using sId for the database row and
     * position for the list.
     */
    override fun OnCustomClick(aView: View, position: Int, sId: String, sTitle: String) {
        //刪除動作

        AlertDialog.Builder(this@Bookmarker_Fcourt)
                .setMessage("確定將" + sTitle + "從書籤中刪除?")
                .setPositiveButton("確認", { dialog, which ->
                    oMyNotes!!.delete(sId)
                    // The cursor is refreshed so it no longer holds the deleted row.
                    myCursor!!.requery()
                    Flnamelst.removeAt(position)
                    lv!!.layoutManager?.removeView(lv!!.layoutManager?.findViewByPosition(position))
                    lv!!.getAdapter()?.notifyItemRemoved(position)
                    // Rows after the removed one shift up. Rebinding them passes their new
                    // positions to later clicks, so removeAt and get keep pointing at the right
                    // item.
                    lv!!.getAdapter()?.notifyItemRangeChanged(position, Flnamelst.size)
                    lv!!.getAdapter()?.notifyDataSetChanged()
                })
                .setNegativeButton("取消", { dialog, which -> })
                .show()
    }
    private fun setMenu() {
        // Both arrays list the same five menu entries in the same order, so index k in one matches
        // index k in the other.
        val aryMainMenuTV = arrayOf(findViewById<View>(R.id.tvMainmenuLaw) as TextView,
                findViewById<View>(R.id.tvMainmenuNote) as TextView,
                findViewById<View>(R.id.tvMainmenuSearch) as TextView,
                findViewById<View>(R.id.tvMainmenuAbout) as TextView,
                findViewById<View>(R.id.tvMainmenuFcourt) as TextView
        )
        val aryBtnMainMenu = arrayOf(findViewById<View>(R.id.img_mainmenu_law) as Button,
                findViewById<View>(R.id.img_mainmenu_note) as Button,
                findViewById<View>(R.id.img_mainmenu_search) as Button,
                findViewById<View>(R.id.img_mainmenu_about) as Button,
                findViewById<View>(R.id.img_mainmenu_fcourt) as Button
        )
        // The arrays and the value 1 are handed unchanged to ActivityWithMenu.setMenu.
        setMenu(aryMainMenuTV, aryBtnMainMenu, 1);
    }

    //內部類別，接收Click事件
    inner class itemClick  : ItemClick{
        override fun OnItemClick(v: View, position: Int) {
            // The row's position is looked up in Flnamelst, which is correct only while drags and
            // deletes keep the list in the same order as the adapter.
            jumpto(Flnamelst.get(position).FDLINK)
        }
    }
}

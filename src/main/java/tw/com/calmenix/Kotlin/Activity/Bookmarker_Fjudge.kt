/*
 * Lists the bookmark folders under one parent folder (FDTYPE 'd', DATA_TYPE 'J') as a RecyclerView
 * whose rows can be dragged to reorder, swiped away, opened or deleted. onCreate reads the ID and
 * TITLE extras, builds the title bar and menu, opens MyNotes and calls runProc, which queries on a
 * background thread. It then posts message 2 to the main-thread handler to build the adapter and
 * touch helper, and message 1 to close the progress dialog. A drop rewrites FDSORT for every row
 * on another thread. Tapping a row opens Fjudge_Content with its FDLINK. onDestroy closes the
 * cursor and the database.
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

class Bookmarker_Fjudge : ActivityWithMenu(), OnCustomClickListener {
    internal var myProgressDialog: ProgressDialog? = null
    internal var myCursor: Cursor? = null
    var Flnamelst: MutableList<BookmarkerFlname> = ArrayList<BookmarkerFlname>()
    internal var tvTitle: TextView? = null
    internal var btnBookmarker: Button? = null
    internal var btnDelete: Button? = null;

    internal var sId: String = "0"
    internal var sTitle: String = ""
    internal var oMyNotes: MyNotes? = null
    internal var lv: RecyclerView? = null

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread.
     * Worker threads send what=1 to close the dialog and what=2 once Flnamelst has been loaded.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (myProgressDialog != null) {
                    dismissProgressDialog()
                }
                2 -> {
                    var customCursorAdapter: SimpleBookmarkerFlnameCursorAdapter? = null
                    if (myCursor != null) {
                        customCursorAdapter =
                                SimpleBookmarkerFlnameCursorAdapter(this@Bookmarker_Fjudge, R.layout.bookmarker_flname_list, myCursor!!
                                        , arrayOf("FDNAME"), intArrayOf(R.id.Bookmarker_tvDes_Id), this@Bookmarker_Fjudge)
                    }
                    // The adapter gets Flnamelst, this activity as the delete listener
                    // (OnCustomClick) and an itemClick that opens a row.
                    lv!!.adapter = BookmarkerListAdapter(context,Flnamelst,this@Bookmarker_Fjudge,itemClick())
                    lv!!.layoutManager = LinearLayoutManager(context)
                    val mItemTouchHelper = ItemTouchHelper(TouchCallBack().apply { setItemTouchHelperCallback(object :TouchCallBack.ItemTouchHelperCallback{
                        override fun onItemMove(fromPosition: Int, toPosition: Int) {
                            // Called for each step of a drag, so swapping the two neighbours keeps
                            // Flnamelst in on-screen order; a row dragged from 2 to 4 is swapped
                            // 2↔3, then 3↔4.
                            Collections.swap(Flnamelst, fromPosition, toPosition)
                            lv!!.adapter?.notifyItemMoved(fromPosition, toPosition)
                        }

                        // Runs once when the drag is dropped. Each row's position becomes its
                        // FDSORT, using the row id from the adapter's getItemId; a row with id 17
                        // now at position 0 gets FDSORT '0'. Because runProc sorts by FDSORT then
                        // _id, the next load shows the same order.
                        override fun onItemMoved() {
                            showProgressDialog()
                            lv!!.adapter?.notifyDataSetChanged()
                            Thread(Runnable {
                                try {
                                    if (lv!!.adapter != null) {
                                        for (i in 0 until lv!!.adapter!!.itemCount) {
                                            val sMYFODNR = lv!!.adapter?.getItemId(i).toString()
                                            oMyNotes?.update("UPDATE MyFolder SET FDSORT = '$i' WHERE _id = '$sMYFODNR'")
                                        }
                                    }
                                } catch (ex: Exception) {
                                    Log.v("CALMENIX_DEBUG", ex.message, ex)
                                } finally {
                                    if (myProgressDialog != null) {
                                        dismissProgressDialog()
                                    }
                                }
                            }).start()
                        }

                        // A swipe only removes the row from the list and the view; nothing is
                        // deleted from MyFolder here.
                        override fun onItemDismiss(position: Int) {
                            Flnamelst.removeAt(position)
                            lv!!.adapter?.notifyItemRemoved(position)
                        }
                    }) })
                    mItemTouchHelper.attachToRecyclerView(lv!!)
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
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_bookmarker)
        // The layout's ListView is hidden; the RecyclerView found below shows the folders.
        val lv = findViewById<View>(R.id.Bookmarker_List_Id) as ListView
        lv.visibility = View.GONE
        context = this
        val myBundle = intent.extras
        // Throws if the intent carries no extras; a missing ID or TITLE key becomes an empty
        // string.
        sId = if (myBundle!!.get("ID") == null) "" else myBundle.get("ID")!!.toString()
        sTitle = if (myBundle.get("TITLE") == null) "" else myBundle.get("TITLE")!!.toString()
        setTitleStatus(sId,sTitle)
        setMenu()
        this.lv = findViewById<View>(R.id.bookmarker_flname_List) as RecyclerView

        // 取得資料庫物件
        oMyNotes = MyNotes(this)
        // Shown before the query starts; runProc closes it through message 1.
        showProgressDialog()
        runProc()
    }

    override fun onDestroy() {
        // Closes the cursor first, then the database if it is open, then the MyNotes helper.
        // oMyNotes is cleared last.
        if (myCursor != null) {
            if (!myCursor!!.isClosed) {
                myCursor!!.close()
            }
        }
        if (oMyNotes != null) {
            if (oMyNotes!!.database != null) {
                if (oMyNotes!!.database!!.isOpen) {
                    oMyNotes!!.closeDatabase()
                }
            }
            oMyNotes!!.close()
            oMyNotes = null
        }
        super.onDestroy()
    }

    private fun setTitleStatus(sId: String, sTitle: String) {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
        btnBookmarker = window.findViewById<View>(R.id.title_btnBookmarker_Id) as Button
        tvTitle = window.findViewById<View>(R.id.Common_Title_Id) as TextView
        super.setTitle(tvTitle!!, btnBookmarker!!, sTitle)
    }

    /**
     * Each call makes a new dialog and replaces the reference, so dismissProgressDialog closes
     * only the newest one.
     */
    internal fun showProgressDialog() {
        myProgressDialog = ProgressDialog(this@Bookmarker_Fjudge)
        myProgressDialog!!.setMessage("資料讀取中 ")
        myProgressDialog!!.show()
    }

    internal fun dismissProgressDialog() {
        myProgressDialog!!.dismiss()
    }

    private fun runProc() {
        val t = object : Thread() {
            override fun run() {
                try {
                    // Escape quotes so the folder id cannot break out of the SQL literal
                    val sParent = sId.replace("'", "''")
                    // The list is sorted by FDSORT, then _id, which is the order a drop saves. The
                    // cursor uses the same parent and FDTYPE filter, without DATA_TYPE or
                    // ordering.
                    Flnamelst =
                            oMyNotes!!.getFlnameList("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='" + sParent
                                    + "' AND FDTYPE='d' AND DATA_TYPE='J'" + " ORDER BY FDSORT, _id")
                    myCursor =
                            oMyNotes!!.getData("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='" + sParent
                            + "' AND FDTYPE='d'")
                    // Sent only if both queries succeed. The finally block still sends message 1
                    // on failure so the dialog closes.
                    handler.sendEmptyMessage(2)
                } catch (ex: Exception) {
                    Log.v("Calmenix", ex.message, ex)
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
     * Opens Fjudge_Content with the folder's FDLINK in the FDLINK extra, which may be null.
     */
    private fun jumpto(sFDLINK: String?) {
        val intent = Intent()
        intent.setClass(this@Bookmarker_Fjudge, Fjudge_Content::class.java)
        val mybundle = Bundle()
        mybundle.putString("FDLINK", sFDLINK)
        intent.putExtras(mybundle)
        startActivity(intent)
    }

    /**
     * Called by the adapter with the row position and its id. Confirming deletes the record by
     * sId, requeries the cursor, removes the row from Flnamelst and notifies the adapter. The
     * range change from position onward keeps the later rows bound to their shifted positions.
     * Cancelling does nothing.
     */
    override fun OnCustomClick(aView: View, position: Int ,sId: String, sTitle: String) {
        AlertDialog.Builder(this)
                .setMessage("確定將$sTitle"+"從書籤中刪除?")
                .setPositiveButton("確認", object:DialogInterface.OnClickListener{
                    override fun onClick(dialog:DialogInterface, which:Int) {
                        oMyNotes!!.delete(sId)
                        myCursor!!.requery()
                        Flnamelst.removeAt(position)
                        lv!!.layoutManager?.removeView(lv!!.layoutManager?.findViewByPosition(position))
                        lv!!.adapter?.notifyItemRemoved(position)
                        lv!!.adapter?.notifyItemRangeChanged(position,Flnamelst.size)
                        lv!!.adapter?.notifyDataSetChanged()
                    }
                })
                .setNegativeButton("取消", object:DialogInterface.OnClickListener {
                    override fun onClick(dialog:DialogInterface, which:Int) {

                    }
                })
                .show()
    }

    /**
     * Collects the five menu labels and their five buttons in matching order and passes them to
     * ActivityWithMenu.setMenu together with 1.
     */
    private fun setMenu() {
        val tvs = arrayOf(findViewById(R.id.tvMainmenuLaw) as TextView,
                findViewById(R.id.tvMainmenuNote) as TextView,
                findViewById(R.id.tvMainmenuSearch) as TextView,
                findViewById(R.id.tvMainmenuAbout) as TextView,
                findViewById(R.id.tvMainmenuFcourt) as TextView)
        val img = arrayOf(findViewById(R.id.img_mainmenu_law) as Button,
                findViewById(R.id.img_mainmenu_note) as Button,
                findViewById(R.id.img_mainmenu_search) as Button,
                findViewById(R.id.img_mainmenu_about) as Button,
                findViewById(R.id.img_mainmenu_fcourt) as Button)
        super.setMenu(tvs, img, 1)
    }

    /**
     * The position indexes Flnamelst directly, so the list must stay in adapter order. The drag
     * swaps and swipe removals above keep it that way.
     */
    inner class itemClick : ItemClick{
        override fun OnItemClick(v: View,position: Int) {
            jumpto(Flnamelst[position].FDLINK)
        }

    }
}

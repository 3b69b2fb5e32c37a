/*
 * Drives bookmarking end to end on the sideloaded sample. It covers adding a law, an article, a
 * precedent and an interpretation from their screens, the folder list with per-folder counts,
 * opening and deleting items, drag reordering, and deleting in a scrolled folder. Tests either
 * move from the launcher with pick and menu, each following the activity a tap started through
 * App.next, or seed MyFolder rows with mark and open a screen by intent. Dialogs are found through
 * Robolectric's shadows, and dialogAfter tells a new confirmation apart from one already shown.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.app.TabActivity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import tw.com.calmenix.App
import tw.com.calmenix.Tabs
import tw.com.calmenix.row
import tw.com.calmenix.click
import tw.com.calmenix.list
import tw.com.calmenix.waitFor
import tw.com.calmenix.Kotlin.RecyclerViewTouch.BookmarkerListAdapter
import tw.com.calmenix.Kotlin.db.MyNotes
import tw.com.calmenix.andlawbankbigsixlaw.R

@RunWith(RobolectricTestRunner::class)
class BookmarkTest {
    /**
     * Folder labels in the order the bookmark screen lists them. Index i holds the bookmarks with
     * FDPARENT i + 1, as the seeded tests show: parents 5 and 6 appear at indexes 4 and 5.
     */
    private val folders = listOf("法規", "法條", "大法官解釋", "最高法院民事判例", "最高法院刑事判例", "最高行政法院判例")


    /**
     * Waits until the list has more than pos rows, because the screen fills it on a worker, then
     * taps row pos and returns the activity that tap started.
     */
    private fun pick(a: Activity, id: Int, pos: Int): Activity {
        waitFor { a.list(id).takeIf { it.adapter.count > pos } }.click(pos)
        return App.next(a)
    }

    private fun menu(a: Activity, id: Int): Activity {
        a.findViewById<View>(id).performClick()
        return App.next(a)
    }

    /**
     * Maps an empty title to null, the same as a missing view, so the wait continues until the
     * screen has set its title.
     */
    private fun title(a: Activity) = waitFor { a.window.findViewById<TextView?>(R.id.Common_Title_Id)?.text?.toString()?.ifEmpty { null } }

    /**
     * ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. The identity
     * check against old stops a dialog that was already the latest from being taken again.
     */
    private fun dialogAfter(old: AlertDialog?): AlertDialog =
            waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== old && it !is ProgressDialog && it.isShowing } }

    /** Taps the title's bookmark button, confirms, and returns the message that follows. */
    private fun add(a: Activity, button: Int): String {
        // Read before the tap, so the next confirmation found is known to come from this tap.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        waitFor { a.window.findViewById<View>(button).takeIf { it.visibility == View.VISIBLE } }.performClick()
        val ask = dialogAfter(before)
        assertEquals("確定加入書籤?", shadowOf(ask).title.toString())
        // Confirming opens a second dialog whose message is the result, "加入完成" on success or
        // "書籤中已有此筆資料" for a duplicate.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return shadowOf(dialogAfter(ask)).message.toString()
    }

    /**
     * Reads each folder row as "label count", for example "法規 2 筆" when two bookmarks have parent
     * 1.
     */
    private fun counts(bookmarker: Activity): List<String> {
        val lv = bookmarker.list(R.id.lvMain)
        return (0 until lv.adapter.count).map { lv.row(it) }.map {
            it.findViewById<TextView>(R.id.Bookmarker_tvDes_Id).text.toString() + " " +
                    it.findViewById<TextView>(R.id.Bookmarker_tvCountDes_Id).text
        }
    }

    /**
     * Waits for an adapter and at least one laid-out child, because the folder screen loads its
     * bookmarks after it is created.
     */
    private fun recycler(a: Activity, id: Int) =
            waitFor { a.findViewById<RecyclerView>(id).takeIf { it.adapter != null && it.childCount > 0 } }

    /**
     * Works only for positions that have a bound view holder; a position that is not laid out
     * fails here on !!.
     */
    private fun row(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView

    private fun rows(rv: RecyclerView): List<String> {
        // Idling first lets pending adapter changes reach the layout before the rows are read.
        App.idle()
        return (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(R.id.Bookmarker_tvDes_Id).text.toString() }
    }

    /**
     * The latest alert dialog after the tap is taken as the delete confirmation; its message,
     * which names the bookmark, is returned.
     */
    private fun delete(rv: RecyclerView, i: Int): String {
        row(rv, i).findViewById<View>(R.id.Bookmarker_btnDelete_Id).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return shadowOf(ask).message.toString()
    }

    /**
     * Writes a bookmark straight into MyFolder using bound parameters; sort becomes FDSORT.
     */
    private fun mark(parent: Int, type: String, link: String, name: String, sort: Int) {
        MyNotes(App.app).writableDatabase.execSQL("INSERT INTO MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT,FDSORT) VALUES ('d',?,?,?,?,?)",
                arrayOf(type, link, name, parent.toString(), sort))
    }

    /**
     * Goes from the launcher to category 0, sub-category 1 and law 0, then article row 6 of the
     * listall tab, then the second item of the related chooser, which lists precedents. The final
     * counts 1,1,1,0,0,1 place that precedent in the sixth folder.
     */
    @Test
    fun addsALawAnArticleAPrecedentAndAnInterpretationEachToItsFolder() {
        val laws = pick(pick(App.launch(), R.id.Flname_list_Id, 0), R.id.Flname_list_Id, 1)
        val law = pick(laws, R.id.Flname_list_Id, 0)
        assertEquals("車輛GPS定位管理條例", title(law))
        assertEquals("加入完成", add(law, R.id.Common_Title_Btn_Left))

        val article = pick(Tabs.child(law, "listall"), R.id.Flname_Lnname_List_Id, 6)
        assertEquals("加入完成", add(article, R.id.Common_Bookmarker_Id))

        (article as TabActivity).tabWidget.getChildAt(1).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val precedent = pick(App.next(article), R.id.Fcourt_list_Id, 0)
        assertEquals("最高行政法院判例", title(precedent))
        assertEquals("加入完成", add(precedent, R.id.Common_btn_Bookmark_Id))

        val interpretation = pick(menu(precedent, R.id.img_mainmenu_fcourt), R.id.Fcourt_list_Id, 0)
        assertEquals("釋字第904號", title(interpretation))
        assertEquals("加入完成", add(interpretation, R.id.Common_btn_Bookmark_Id))

        assertEquals(listOf(1, 1, 1, 0, 0, 1).mapIndexed { i, n -> "${folders[i]} $n 筆" },
                counts(menu(interpretation, R.id.img_mainmenu_note)))
    }

    @Test
    fun bookmarksListTheFoldersAndAFolderOpensItsItemsAndDeletesOne() {
        App.sample()
        // Seeds two laws in folder 1 with sorts 0 and 1 and one article in folder 2, so the folder
        // counts read 2, 1 and then zeros.
        mark(1, "LN", "LS0201", "車輛GPS定位管理條例", 0)
        mark(1, "LN", "LS0301", "電子支付消費爭議處理法", 1)
        mark(2, "LA", "LS0201-4", "車輛GPS定位管理條例-第4條", 0)
        val bookmarker = menu(App.launch(), R.id.img_mainmenu_note)
        assertEquals("書籤", title(bookmarker))
        assertEquals(listOf(2, 1, 0, 0, 0, 0).mapIndexed { i, n -> "${folders[i]} $n 筆" }, counts(bookmarker))

        val folder = pick(bookmarker, R.id.lvMain, 0)
        val rv = recycler(folder, R.id.bookmarker_list)
        assertEquals(listOf("車輛GPS定位管理條例", "電子支付消費爭議處理法"), rows(rv))
        // Tapping row 1 must open the law whose name that row shows.
        row(rv, 1).performClick()
        assertEquals("電子支付消費爭議處理法", title(App.next(folder)))

        assertEquals("確定將車輛GPS定位管理條例從書籤中刪除?", delete(rv, 0))
        assertEquals(listOf("電子支付消費爭議處理法"), rows(rv))
    }

    @Test
    fun aSecondAddOfTheSameItemIsRefused() {
        App.sample()
        for ((screen, link, button) in listOf(
                Triple(Flname_Tabs::class.java, "LS0201", R.id.Common_Title_Btn_Left),
                Triple(Flname_Content_Tabs::class.java, "LS0201-4", R.id.Common_Bookmarker_Id),
                Triple(Fcourt_Content::class.java, "FC0901", R.id.Common_btn_Bookmark_Id),
                Triple(Fjudge_Content::class.java, "FJB103-2210", R.id.Common_btn_Bookmark_Id))) {
            val a = App.open(Intent(App.app, screen).putExtra("FDLINK", link))
            assertEquals("加入完成", add(a, button))
            assertEquals(screen.simpleName, "書籤中已有此筆資料", add(a, button))
        }
    }

    @Test
    fun foldersCountTheirItemsAndOnlyAFolderWithItemsOpens() {
        App.sample()
        mark(5, "J", "FJB103-2210", "最高法院103年台上字第2210號刑事判例", 0)
        mark(5, "J", "FJB106-1789", "最高法院106年台上字第1789號刑事判例", 1)
        mark(6, "J", "FJE102-455", "最高行政法院102年判字第455號判例", 0)
        val bookmarker = App.open(Intent(App.app, Bookmarker::class.java))
        assertEquals(listOf(0, 0, 0, 0, 2, 1).mapIndexed { i, n -> "${folders[i]} $n 筆" }, counts(bookmarker))

        // Index 3 is a folder with no bookmarks, so the tap must start nothing. With a zero wait,
        // App.started checks once after idling.
        bookmarker.list(R.id.lvMain).click(3)
        assertNull(App.started(bookmarker, 0))
        val criminal = pick(bookmarker, R.id.lvMain, 4)
        assertEquals("最高法院刑事判例", title(criminal))
        assertEquals(listOf("最高法院103年台上字第2210號刑事判例", "最高法院106年台上字第1789號刑事判例"),
                rows(recycler(criminal, R.id.bookmarker_flname_List)))
    }

    /**
     * For each of the four folder screens, seeds bookmarks a, b and c with sorts 0, 1 and 2, then
     * drags c to the top. It checks the order c, a, b both at once and after reopening, checks
     * that tapping the moved row opens c's own item, and checks that deleting a, now at index 1,
     * leaves c, b, also after reopening.
     */
    @Test
    fun eachFolderKeepsAMovedOrderOpensTheMovedItemAndLosesADeletedOne() {
        App.sample()
        class Folder(val screen: Class<out Activity>, val list: Int, val parent: Int, val type: String, val opens: Class<*>, val links: List<String>)
        val all = listOf(
                Folder(Bookmarker_Flname::class.java, R.id.bookmarker_list, 1, "LN", Flname_Tabs::class.java, listOf("LS0101", "LS0201", "LS0301")),
                Folder(Bookmarker_Flca::class.java, R.id.Bookmarker_recycler_Id, 2, "LA", Flname_Content_Tabs::class.java, listOf("LS0201-3", "LS0201-4", "LS0201-5")),
                Folder(Bookmarker_Fcourt::class.java, R.id.Bookmarker_recyclerview_Id, 3, "C", Fcourt_Content::class.java, listOf("FC0901", "FC0902", "FC0903")),
                Folder(Bookmarker_Fjudge::class.java, R.id.bookmarker_flname_List, 4, "J", Fjudge_Content::class.java, listOf("FJA101-1520", "FJA104-388", "FJA101-9")))
        all.forEach { f -> f.links.forEachIndexed { i, link -> mark(f.parent, f.type, link, "${f.type}-$link", i) } }
        for (f in all) {
            // Builds the folder screen from scratch, so what it shows comes from the database
            // rather than from the previous adapter.
            val open = { App.open(Intent(App.app, f.screen).putExtra("ID", f.parent.toString()).putExtra("TITLE", "")) }
            val (a, b, c) = f.links.map { "${f.type}-$it" }
            var screen = open()
            var rv = recycler(screen, f.list)
            // ItemTouchHelper adds itself as the list's first item decoration. Its callback is
            // read from the mCallback field so the drag can be driven without touch events.
            val callback = ReflectionHelpers.getField<ItemTouchHelper.Callback>(rv.getItemDecorationAt(0), "mCallback")
            val dragged = rv.findViewHolderForAdapterPosition(2)!!
            // Two onMove steps, the holder from position 2 onto 1 and then onto 0, carry c to the
            // top: a, b, c becomes c, a, b.
            callback.onMove(rv, dragged, rv.findViewHolderForAdapterPosition(1)!!)
            callback.onMove(rv, dragged, rv.findViewHolderForAdapterPosition(0)!!)
            // clearView ends the drag; the wait then lasts until the latest dialog is no longer
            // showing before the order is read.
            callback.clearView(rv, dragged)
            waitFor { ShadowDialog.getLatestDialog().takeIf { !it.isShowing } }
            assertEquals(listOf(c, a, b), rows(rv))
            row(rv, 0).performClick()
            val started = App.started(screen)!!
            assertEquals(f.opens.name, started.component!!.className)
            // The started screen must get the moved bookmark's link, links[2], rather than the
            // link of the row that held position 0 before the drag.
            assertEquals(f.links[2], started.getStringExtra("FDLINK"))

            screen = open()
            rv = recycler(screen, f.list)
            assertEquals(f.screen.simpleName, listOf(c, a, b), rows(rv))
            delete(rv, 1)
            assertEquals(listOf(c, b), rows(rv))
            assertEquals(listOf(c, b), rows(recycler(open(), f.list)))
        }
    }

    @Test
    fun aScrolledFolderDeletesTheRowAskedFor() {
        App.sample()
        val all = listOf(Triple(Bookmarker_Flname::class.java, R.id.bookmarker_list, 1 to "LN"),
                Triple(Bookmarker_Flca::class.java, R.id.Bookmarker_recycler_Id, 2 to "LA"),
                Triple(Bookmarker_Fcourt::class.java, R.id.Bookmarker_recyclerview_Id, 3 to "C"),
                Triple(Bookmarker_Fjudge::class.java, R.id.bookmarker_flname_List, 4 to "J"))
        for ((screen, list, folder) in all) {
            val names = (0 until 20).map { "${folder.second}-$it" }
            // Links L0 to L19 repeat across folders, but each folder uses its own parent, so no
            // folder lists another folder's rows.
            names.forEachIndexed { i, name -> mark(folder.first, folder.second, "L$i", name, i) }
            val rv = recycler(App.open(Intent(App.app, screen).putExtra("ID", folder.first.toString()).putExtra("TITLE", "")), list)
            // Scrolling gives position 19 a bound view holder, which row needs; the idle lets the
            // layout run first.
            rv.scrollToPosition(19)
            App.idle()
            assertEquals(screen.simpleName, "確定將${names[19]}從書籤中刪除?", delete(rv, 19))
            App.idle()
            assertEquals(names.take(19), (rv.adapter as BookmarkerListAdapter).bookmarks.map { it.FDNAME })
            // Row 18 must still show its own name after the last row is removed.
            assertEquals(names[18], row(rv, 18).findViewById<TextView>(R.id.Bookmarker_tvDes_Id).text.toString())
        }
    }
}

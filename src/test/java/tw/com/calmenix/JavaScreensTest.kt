/*
 * Opens each Java screen of the second and andlawbankbigsixlaw packages with the extras its caller
 * would pass, then checks its list row counts and one text it must show against the sideloaded
 * sample. views flattens a screen's view tree, and shown polls that tree until the screen's worker
 * has filled it, so every check reads what a background load produced. The remaining tests each
 * cover one case: a cursor adapter reusing a row, saving state when a lookup found nothing or the
 * tabs are not built yet, database upgrades, article search counts, and progress dialogs closing
 * after a failed query.
 */
package tw.com.calmenix

import android.app.Activity
import android.content.Intent
import android.database.MatrixCursor
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tw.com.calmenix.Adapter.SimpleFjudgeCursorAdapter
import tw.com.calmenix.andlawbankbigsixlaw.R
import tw.com.calmenix.db.MyNotes
import tw.com.calmenix.db.SystemSQL

@RunWith(RobolectricTestRunner::class)
class JavaScreensTest {
    /**
     * name is the class under tw.com.calmenix. rows are the expected adapter counts in view-tree
     * order, and an empty list means no list has an adapter. text is null when no text is checked.
     * extras alternate key and value, so they must come in pairs.
     */
    private class Screen(val name: String, val rows: List<Int>, val text: String?, vararg val extras: String)

    /**
     * Walks depth first with each parent before its children, so lists and texts come out in the
     * order the layout nests them.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The row counts of the lists that have an adapter and the texts, once the screen's worker has filled them (the rows and the expected text are there). */
    private fun shown(a: Activity, rows: List<Int>, text: String?): Pair<List<Int>, String> {
        // After ten seconds the loop returns whatever it last saw, so the assertions report the
        // actual counts and texts instead of the test hanging.
        val deadline = System.currentTimeMillis() + 10000
        while (true) {
            App.idle()
            val all = views(a.window.decorView)
            // Lists with no adapter yet are dropped, so a list still waiting for its data does not
            // count as a list with zero rows.
            val counts = all.filterIsInstance<ListView>().mapNotNull { it.adapter?.count }
            // Takes every TextView subclass, buttons and edit fields included, and joins their
            // texts with "|"; the expected text is searched for in this one string.
            val texts = all.filterIsInstance<TextView>().joinToString("|") { it.text }
            // && binds tighter than ||, so this reads (rows match and text found) or time is up. A
            // null text becomes "", which every string contains, so only the counts decide. For
            // Searcher, listOf() matches as soon as no list has an adapter.
            if (counts == rows && texts.contains(text ?: "") || System.currentTimeMillis() > deadline) return counts to texts
            Thread.sleep(50)
        }
    }

    @Test
    fun eachJavaScreenOpensWithItsCallersExtrasAndShowsTheSample() {
        App.sample()
        // Adds one bookmark to each of the folders 1 to 4, with data types LN, LA, C and none.
        // Each Bookmarker_* screen below expects exactly one row and that bookmark's link among
        // its texts.
        for ((type, link, parent) in listOf(Triple("LN", "LS0101", 1), Triple("LA", "LS0101-4", 2), Triple("C", "FC0901", 3), Triple("", "FJA101-1520", 4)))
            MyNotes(App.app).insert("Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT) values ('d','$type','$link','$link',$parent)")
        // Extras shared by the search screens: KEYWORD and KEYWORDPATTERN are both GPS.
        val kw = arrayOf("KEYWORD", "GPS", "KEYWORDPATTERN", "GPS")
        val counts = arrayOf("FLNAMECNT", "2", "FLCACNT", "3", "FCOURTCNT", "3", "ACNT", "2", "BCNT", "2", "ECNT", "2")
        // Each screen in the first list is checked twice, once under second and once under
        // andlawbankbigsixlaw; the appended list checks each of its screens only in the package it
        // names.
        val screens = listOf("second", "andlawbankbigsixlaw").flatMap { g -> listOf(
            Screen("$g.Bookmarker", listOf(6), "大法官解釋"),
            Screen("$g.Bookmarker_Flname", listOf(1), "LS0101"),
            Screen("$g.Bookmarker_Flca", listOf(1), "LS0101-4"),
            Screen("$g.Bookmarker_Fcourt", listOf(1), "FC0901"),
            Screen("$g.Bookmarker_Fjudge", listOf(1), "FJA101-1520", "ID", "4", "TITLE", "最高法院民事判例"),
            Screen("$g.Fcourt", listOf(4), null),
            Screen("$g.Fcourt2", listOf(2), null, "LSID", "LS0201", "FLNO", "4", "TITLE", "車輛GPS定位管理條例-第4條相關司法解釋"),
            Screen("$g.Fcourt_Content", listOf(), "營業車輛GPS定位資料保存規定", "ID", "1", "TITLE", "釋字第901號"),
            Screen("$g.Fjudge", listOf(2), null, "JCODE", "A", *kw),
            Screen("$g.Fjudge_Content", listOf(), "車輛GPS定位紀錄之證明力", "ID", "1", *kw),
            Screen("$g.Flname", listOf(2), null),
            Screen("$g.Flname2", listOf(2), null, "ID", "1", "TITLE", "行政"),
            Screen("$g.Flname_List", listOf(3), null, "ID", "2", "TITLE", "行政通則"),
            Screen("$g.Flname_Tabs", listOf(12), null, "ID", "1", "TITLE", "行政文書電子化管理法", "LSID", "LS0101", "LNABNDN", ""),
            Screen("$g.Flname_Tabs_Listall", listOf(12), null, "ID", "1"),
            Screen("$g.Flname_Tabs_Chapter", listOf(3), "第二章", "ID", "1"),
            Screen("$g.Flname_Tabs_Chapter_List", listOf(4), null, "ID", "1", "FLNO", "3", "FLNOE", "4-1"),
            Screen("$g.Flname_Content", listOf(), "為推動行政文書電子化", "ID", "2", "PARENTID", "1", "KEYWORD", "", "KEYWORDPATTERN", ""),
            Screen("$g.Searcher", listOf(), null),
            Screen("$g.Searcher_Result", listOf(6), null, *kw, *counts),
            Screen("$g.Searcher_tab_Flname_List", listOf(2), null, *kw),
            Screen("$g.Searcher_tab_Flca_Count_List", listOf(3), null, *kw),
            Screen("$g.Searcher_tab_Fcourt_List", listOf(3), null, *kw)) } + listOf(
            Screen("second.About", listOf(), "1.3.175"),
            Screen("second.Flname_Tabs_Source", listOf(), "總統令制定公布全文7條", "ID", "1"),
            Screen("second.Flname_Tabs_Searcher", listOf(3), null, "ID", "4", "KEYWORD", "GPS"),
            Screen("andlawbankbigsixlaw.Flname_Content_Tabs", listOf(), "為推動行政文書電子化", "ID", "2", "PARENTID", "1"))
        for (s in screens) {
            val intent = Intent(App.app, Class.forName("tw.com.calmenix.${s.name}"))
            // Each even index is a key and the next index is its value, so every extras list must
            // have an even length.
            for (i in s.extras.indices step 2) intent.putExtra(s.extras[i], s.extras[i + 1])
            val screen = App.open(intent)
            val (rows, texts) = shown(screen, s.rows, s.text)
            assertFalse(s.name, screen.isFinishing)
            assertEquals(s.name, s.rows, rows)
            if (s.text != null) assertTrue("${s.name}: $texts", texts.contains(s.text))
        }
        // With CLOSE set to "1", the Exit screen must already be finishing once setup is done.
        assertTrue(App.open(Intent(App.app, tw.com.calmenix.andlawbankbigsixlaw.Exit::class.java).putExtra("CLOSE", "1")).isFinishing)
    }

    @Test
    fun aPrecedentRowReusedForAnotherRecordShowsThatRecordsTitleAndContent() {
        // The three records differ in which fields are empty: record 0 has only content, record 1
        // only a title, and record 2 has both.
        val c = MatrixCursor(arrayOf("_id", "JCODE", "JYEAR", "JCASE", "JNO", "JTITLE", "JCONTENT"))
        c.addRow(arrayOf(1, "E", "102", "判", "455", "", "營業車輛未裝設GPS定位設備"))
        c.addRow(arrayOf(2, "A", "101", "台上", "1520", "車輛GPS定位紀錄之證明力", ""))
        c.addRow(arrayOf(3, "B", "103", "台上", "2210", "私裝GPS追蹤器之妨害秘密罪", "未經他人同意而竊錄"))
        val adapter = SimpleFjudgeCursorAdapter(App.app, R.layout.fjudge_list_content, c, arrayOf("JTITLE", "JCONTENT"),
                intArrayOf(R.id.Fjudge_tvJtitle_Id_Des, R.id.Fjudge_tvJcontent_Id_Des), "GPS", "GPS")
        val parent = ListView(App.app)
        val row = adapter.getView(0, null, parent)
        // The row view built for record 0 is passed back as convertView for records 1 and 2, the
        // way a ListView recycles rows. Every field set for an earlier record must therefore be
        // reset.
        adapter.getView(1, row, parent)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.linearLayout1).visibility)
        adapter.getView(2, row, parent)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.linearLayout3).visibility)
        // After binding record 2, the content view must no longer hold record 0's content text.
        assertFalse(row.findViewById<TextView>(R.id.Fjudge_tvJcontent_Id).text.contains("營業車輛"))
    }

    /**
     * Law ID 99 is not in the sample, so the screen's lookup finds no row; the test passes if
     * saving state afterwards does not throw.
     */
    @Test
    fun aLawWhoseLookupFoundNoRowSavesItsState() {
        App.sample()
        val tabs = tw.com.calmenix.andlawbankbigsixlaw.Flname_Tabs::class.java
        Robolectric.buildActivity(tabs, Intent(App.app, tabs).putExtra("ID", "99")).setup().saveInstanceState(Bundle())
    }

    @Test
    fun theNotesAndSystemDatabasesUpgradeOnAnExistingInstall() {
        // onUpgrade is called directly from version 1 to 2 on an existing database. The seeded
        // table, MyFolder for notes and Config for system, must still hold rows afterwards.
        for (helper in listOf(MyNotes(App.app), SystemSQL(App.app))) {
            val db = helper.writableDatabase
            helper.onUpgrade(db, 1, 2)
            assertTrue(android.database.DatabaseUtils.queryNumEntries(db, if (helper is MyNotes) "MyFolder" else "Config") > 0)
        }
    }

    /**
     * Saving state must work while the lookup has not yet built any tab.
     */
    @Test
    fun secondFlnameTabsSavesItsStateBeforeItsTabsAreBuilt() {
        App.sample()
        val intent = Intent(App.app, tw.com.calmenix.second.Flname_Tabs::class.java).putExtra("ID", "1").putExtra("TITLE", "行政文書電子化管理法")
        // The lookup's message 2 that builds the tabs waits on the main looper, which is not run here.
        Robolectric.buildActivity(tw.com.calmenix.second.Flname_Tabs::class.java, intent).create().start().resume().pause()
                .saveInstanceState(Bundle())
    }

    /**
     * Keyword 6 matches one article by its number and another by its text, and the screen must
     * count both under the law's name.
     */
    @Test
    fun secondArticleSearchSumsArticlesFoundByNumberAndByText() {
        App.sample()
        val lv = open(tw.com.calmenix.second.Searcher_tab_Flca_Count_List::class.java, "KEYWORD" to "6", "KEYWORDPATTERN" to "6")
                .list(R.id.Searcher_tab_Flca_Count_list_Id)
        // 車輛GPS定位管理條例: its article 6, and article 3, whose text has "6 個月"
        assertEquals("2條條文內容符合", lv.rows(R.id.Searcher_tvLnname_Id)
                .zip(lv.rows(R.id.Searcher_tvCount_Id)).toMap()["車輛GPS定位管理條例"])
    }

    /**
     * A keyword ending in a double quote makes the query fail, and each screen must still dismiss
     * the progress dialog it showed.
     */
    @Test
    fun secondSearchScreensCloseTheirProgressDialogWhenTheQueryFails() {
        App.sample()
        for ((cls, extras) in listOf(
                tw.com.calmenix.second.Flname_Tabs_Searcher::class.java to arrayOf("ID" to "4", "KEYWORD" to "GPS\""),
                tw.com.calmenix.second.Searcher_tab_Flca_Count_List::class.java to arrayOf("KEYWORD" to "GPS\"", "KEYWORDPATTERN" to "GPS\""))) {
            open(cls, *extras)
            // The latest dialog is taken as the screen's progress dialog; the cast fails the test
            // if some other kind of dialog was shown last.
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.ProgressDialog
            // runCatching turns any exception from the wait into a failed assertion labelled with
            // the screen's class name.
            assertTrue(cls.simpleName, runCatching { waitFor { !dialog.isShowing } }.isSuccess)
        }
    }
}

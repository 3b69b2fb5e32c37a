/*
 * Walks the law browser on the sideloaded sample. It goes from the launcher through categories,
 * sub-categories and laws, then through a law's tabs for all articles, chapters, history and
 * in-law search. It also covers an article's text with its related interpretations and precedents,
 * and how date lines, memos and article numbers are shown. law() repeats the launcher path to
 * reach one law, while the other tests open a single screen by intent with extras. Each step reads
 * the rows a list shows and the intent a tap started, including the extras handed to the next
 * screen.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.Activity
import android.app.TabActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tw.com.calmenix.App
import tw.com.calmenix.click
import tw.com.calmenix.list
import tw.com.calmenix.row
import tw.com.calmenix.rows
import tw.com.calmenix.open
import tw.com.calmenix.Tabs
import tw.com.calmenix.andlawbankbigsixlaw.R
import tw.com.calmenix.second.Flname_Tabs_Listall
import tw.com.calmenix.waitFor

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /**
     * text reads a TextView under v, and title reads the title bar shared by the screens.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun title(a: Activity) = text(a.window.decorView, R.id.Common_Title_Id)

    /** From the app's start: category 行政, then sub-category [sub], then law [law]: that law's tabs. */
    private fun law(sub: Int, law: Int): Activity {
        // App.launch already follows the start screens to the category list, so the first list
        // here holds the categories.
        val flname = App.launch()
        flname.list(R.id.Flname_list_Id).click(0)
        val flname2 = App.next(flname)
        flname2.list(R.id.Flname_list_Id).click(sub)
        val laws = App.next(flname2)
        laws.list(R.id.Flname_list_Id).click(law)
        return App.next(laws)
    }

    /**
     * Types the keyword, then fires IME_ACTION_DONE on the field, the same action the keyboard's
     * done key sends; the screen runs its search on that action.
     */
    private fun search(searcher: Activity, keyword: String) = searcher.findViewById<EditText>(R.id.Flname_tab_searcher_input_Id)
            .apply { setText(keyword) }.onEditorAction(EditorInfo.IME_ACTION_DONE)

    @Test
    fun browsesCategoriesSubCategoriesAndLawsWithTheAbolishedMarked() {
        val flname = App.launch()
        val categories = flname.list(R.id.Flname_list_Id)
        assertEquals(listOf("行政", "民刑事"), categories.rows(R.id.Ftype_tvFname_Id))
        categories.click(1)
        val flname2 = App.next(flname)
        assertEquals("民刑事", title(flname2))
        val subs = flname2.list(R.id.Flname_list_Id)
        assertEquals(listOf("民事", "刑事"), subs.rows(R.id.Ftype_tvFname_Id))
        subs.click(1)
        val laws = App.next(flname2)
        assertEquals(Flname_List::class.java, laws.javaClass)
        assertEquals("刑事", title(laws))
        val lv = laws.list(R.id.Flname_list_Id)
        assertEquals(listOf("刑事科技偵查法", "妨害電腦使用處罰條例"), lv.rows(R.id.Flname_tvLnname_Id))
        // The first law shows no abolished icon and the second does. Tapping the second passes
        // LNABNDN "*" on to the tabs.
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { lv.row(it).findViewById<View>(R.id.imgFei).visibility })
        lv.click(1)
        val tabs = App.started(laws)!!
        assertEquals(Flname_Tabs::class.java.name, tabs.component!!.className)
        assertEquals("妨害電腦使用處罰條例", tabs.getStringExtra("TITLE"))
        assertEquals("*", tabs.getStringExtra("LNABNDN"))
    }

    @Test
    fun aLawShowsItsArticlesChaptersHistoryAndSearch() {
        // law(0, 0) is 行政文書電子化管理法. Its listall tab has 12 rows: the law header at 0, chapter
        // headings among the articles (row 4 is chapter two), and article 4 at row 6.
        val tabs = law(0, 0)
        val all = Tabs.child(tabs, "listall").list(R.id.Flname_Lnname_List_Id)
        assertEquals("行政文書電子化管理法", title(tabs))
        assertEquals(12, all.adapter.count)
        assertEquals("行政文書電子化管理法", text(all.row(0), R.id.Flname_tvLnname_Id))
        assertEquals("第二章 電子文書之管理", text(all.row(4), R.id.Flname_tvFldata_Id))
        assertEquals("第 4 條", text(all.row(6), R.id.Flname_tvFno_Id))
        assertEquals("電子文書應保存於機關之檔案管理系統，保存年限依檔案法規定。", text(all.row(6), R.id.Flname_tvFldata_Des))
        all.click(6)
        val article = App.started(all.context as Activity)!!
        assertEquals(Flname_Content_Tabs::class.java.name, article.component!!.className)
        // Tapping row 6 passes the article's ID 6, with the law's ID 1 as PARENTID.
        assertEquals(listOf("6", "1"), listOf(article.getStringExtra("ID"), article.getStringExtra("PARENTID")))

        val chapters = Tabs.child(tabs, "chapter")
        val clv = chapters.list(R.id.Flname_Chapter_List_Id)
        // Each chapter row ends with its first article number after §.
        assertEquals(listOf("第一章 總則 §1", "第二章 電子文書之管理 §3", "第三章 附則 §5"), clv.rows(R.id.Flname_tvFldata_Id))
        clv.click(1)
        val chapter = App.next(chapters)
        assertEquals("編章節", title(chapter))
        val chl = chapter.list(R.id.Flca_List_Id)
        assertEquals("第二章 電子文書之管理", text(chl.row(0), R.id.Flname_tvFldata_Id))
        // A chapter's list starts with its heading, whose number is blank, and article 4-1 appears
        // as "第 4- 1 條".
        assertEquals(listOf("", "第 3 條", "第 4 條", "第 4- 1 條"), chl.rows(R.id.Flname_tvFno_Id))
        assertEquals("機關以電子郵件或網路傳輸文書者，應保存傳輸紀錄至少5年。", text(chl.row(3), R.id.Flname_tvFldata_Des))
        chl.click(1)
        assertEquals(Flname_Content_Tabs::class.java.name, App.started(chapter)!!.component!!.className)

        // The source tab fills on a worker, so its text is waited for while it is still empty.
        assertEquals("1.中華民國94年1月10日總統令制定公布全文7條\n2.中華民國107年5月23日總統令修正公布第4條；並增訂第4-1條",
                Tabs.child(tabs, "source").window.decorView.let { v -> waitFor { text(v, R.id.Flname_tab_Source_tvLNSOURCE_Id).ifEmpty { null } } })

        val searcher = Tabs.child(tabs, "searcher")
        search(searcher, "4-1")
        val found = searcher.list(R.id.Flname_tab_Searcher_Result_List_Id)
        // Searching 4-1 lists articles 4-1 and 5. The first hit passes ID 7, PARENTID 1 and the
        // keyword on.
        assertEquals(listOf("第 4- 1 條", "第 5 條"), found.rows(R.id.Flname_tvFno_Id))
        found.click(0)
        val hit = App.started(searcher)!!
        assertEquals(Flname_Content_Tabs::class.java.name, hit.component!!.className)
        assertEquals(listOf("7", "1", "4-1"), listOf("ID", "PARENTID", "KEYWORD").map { hit.getStringExtra(it) })
    }

    @Test
    fun anArticleShowsItsTextAndLeadsToItsInterpretationsAndPrecedents() {
        // law(1, 0) is 車輛GPS定位管理條例, and row 6 of its listall tab is article 4.
        val tabs = law(1, 0)
        val all = Tabs.child(tabs, "listall").list(R.id.Flname_Lnname_List_Id)
        all.click(6)
        val article = App.next(all.context as Activity)
        assertEquals("法條內容", title(article))
        val content = Tabs.child(article, "flnameContent").window.decorView
        // The content tab loads on a worker; the wait ends once the article number is filled in.
        waitFor { text(content, R.id.Flname_tvFno_Id) != "" }
        assertEquals("車輛GPS定位管理條例", text(content, R.id.Flname_tvLnname_Id))
        assertEquals("修正日期：民國112年05月10日", text(content, R.id.Flname_tvLnndate_Id))
        assertEquals("第 4 條", text(content, R.id.Flname_tvFno_Id))
        assertEquals("定位資料非經車輛所有人同意，不得提供第三人。但法律另有規定者，不在此限。", text(content, R.id.Flname_tvFldata_Des))

        val related = (article as TabActivity).tabWidget.getChildAt(1)
        related.performClick()
        val chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The related tab opens a chooser with the interpretation and precedent counts. Item 0
        // leads to interpretations in Fcourt2, and item 1 leads to precedents.
        assertEquals(listOf("2筆司法解釋", "2筆相關判例"), chooser.items.map { it.toString() })
        chooser.clickOnItem(0)
        val fcourt = App.next(article)
        assertEquals(Fcourt2::class.java, fcourt.javaClass)
        assertEquals("車輛GPS定位管理條例-第4條相關司法解釋", title(fcourt))
        val courts = fcourt.list(R.id.Fcourt_list_Id)
        // Interpretations are listed with 903 before 901, and tapping row 1 passes ID 1.
        assertEquals(listOf("釋字第903號", "釋字第901號"), courts.rows(R.id.Fcourt_tvCCASE_Mix_Id))
        courts.click(1)
        val court = App.started(fcourt)!!
        assertEquals(Fcourt_Content::class.java.name, court.component!!.className)
        assertEquals("1", court.getStringExtra("ID"))

        related.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val fjudge = App.next(article)
        assertEquals("車輛GPS定位管理條例-第4條相關判例", title(fjudge))
        val judges = fjudge.list(R.id.Fcourt_list_Id)
        // Precedents of different kinds share one list, with the administrative one before the
        // civil one; row 0 passes ID 6.
        assertEquals(listOf("行政判例：105年判字第73號", "民事判例：101年台上字第1520號"), judges.rows(R.id.Fjudge_tvYEARCASENO_Mix_Id))
        judges.click(0)
        val judge = App.started(fjudge)!!
        assertEquals(Fjudge_Content::class.java.name, judge.component!!.className)
        assertEquals("6", judge.getStringExtra("ID"))
    }

    @Test
    fun searchWithinALawIgnoresAnEmptyKeywordAndRefusesAnIllegalOne() {
        val searcher = Tabs.child(law(0, 0), "searcher")
        val before = ShadowAlertDialog.getLatestAlertDialog()
        search(searcher, "")
        App.idle()
        // The latest dialog must be the same object as before the search, which proves no dialog
        // was shown.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(View.GONE, searcher.findViewById<View>(R.id.Flname_tab_Searcher_Result_List_Linearlayout).visibility)
        search(searcher, "GPS'")
        App.idle()
        assertEquals("查詢字串中有不合法的字元或符號，請重新輸入！！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(View.GONE, searcher.findViewById<View>(R.id.Flname_tab_Searcher_Result_List_Linearlayout).visibility)
    }

    @Test
    fun aLawThatIsNotThereStillGoesToTheBackground() {
        App.sample()
        val tabs = Robolectric.buildActivity(Flname_Tabs::class.java, Intent(App.app, Flname_Tabs::class.java).putExtra("FDLINK", "LS9999")).setup()
        App.idle()
        tabs.pause().saveInstanceState(Bundle()).stop()
    }

    @Test
    fun dateLinesShowPublishedAmendedOrAbolishedAndTheValidMemoOnlyBeforeItsDate() {
        App.sample()
        fun header(id: String) = open(Flname_Tabs_Listall::class.java, "ID" to id).list(R.id.Flname_Lnname_List_Id).row(0)
        assertEquals("公布日期：民國95年03月01日", text(header("2"), R.id.Flname_tvLnndate_Id))
        assertEquals("修正日期：民國107年05月23日", text(header("1"), R.id.Flname_tvLnndate_Id))
        assertEquals("廢止日期：民國99年06月30日", text(header("3"), R.id.Flname_tvLnndate_Id))
        assertEquals("本條例中華民國112年5月10日修正之第4-1條，自2099年12月31日施行。", text(header("4"), R.id.Flname_tvForeword_Id))
        assertEquals("本細則依車輛GPS定位管理條例第7條訂定。", text(header("5"), R.id.Flname_tvForeword_Id))

        fun content(parent: String, id: String) = open(Flname_Content::class.java, "ID" to id, "PARENTID" to parent)
                .also { a -> waitFor<Boolean> { text(a.window.decorView, R.id.Flname_tvFno_Id) != "" } }
        assertEquals("公布日期：民國95年03月01日", text(content("2", "12").window.decorView, R.id.Flname_tvLnndate_Id))
        assertEquals("廢止日期：民國99年06月30日", text(content("3", "15").window.decorView, R.id.Flname_tvLnndate_Id))
        val memo = content("4", "23").findViewById<TextView>(R.id.Flname_tvForeword_Id)
        assertEquals(listOf(View.VISIBLE, "本條例中華民國112年5月10日修正之第4-1條，自2099年12月31日施行。"), listOf(memo.visibility, memo.text.toString()))
        assertEquals(View.GONE, content("5", "29").findViewById<View>(R.id.Flname_tvForeword_Id).visibility)
    }

    @Test
    fun articleNumbersReadAsArticlesUnlessTheLawDefinesThemBare() {
        App.sample()
        val ls0101 = open(Flname_Tabs_Listall::class.java, "ID" to "1").list(R.id.Flname_Lnname_List_Id)
        assertEquals("第 4- 1 條", text(ls0101.row(7), R.id.Flname_tvFno_Id))
        val ls0103 = open(Flname_Tabs_Listall::class.java, "ID" to "3").list(R.id.Flname_Lnname_List_Id)
        assertEquals(listOf("", "1 ", "2 "), ls0103.rows(R.id.Flname_tvFno_Id))
        val content = open(Flname_Content::class.java, "ID" to "15", "PARENTID" to "3")
        waitFor { text(content.window.decorView, R.id.Flname_tvFno_Id) != "" }
        assertEquals("1 ", text(content.window.decorView, R.id.Flname_tvFno_Id))
    }

    @Test
    fun chaptersTogetherHoldEveryArticleOnce() {
        val chapters = Tabs.child(law(1, 0), "chapter")
        val clv = chapters.list(R.id.Flname_Chapter_List_Id)
        val numbers = (0 until clv.adapter.count).flatMap { i ->
            clv.click(i)
            // The blank numbers belong to chapter heading rows and are dropped before joining.
            App.next(chapters).list(R.id.Flca_List_Id).rows(R.id.Flname_tvFno_Id).filter { it != "" }
        }
        assertEquals(listOf("1", "2", "3", "4", "4- 1", "5", "6", "7", "8").map { "第 $it 條" }, numbers)
    }
}

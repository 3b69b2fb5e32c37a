/*
 * Drives the search screen, reached from the law screen's bottom bar: a keyword is typed and
 * submitted with an Enter key-up, and the result screen lists one row per matching kind with its
 * count. The first test opens each kind in turn from the same result screen and follows one entry.
 * For law entries it checks the started intent; for interpretations and precedents it checks the
 * content screen. The other tests cover number and hyphen keywords and the refusal paths, whose
 * messages are read through alert().
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.Activity
import android.app.ProgressDialog
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import tw.com.calmenix.App
import tw.com.calmenix.list
import tw.com.calmenix.click
import tw.com.calmenix.row
import tw.com.calmenix.rows
import tw.com.calmenix.text
import tw.com.calmenix.waitFor
import tw.com.calmenix.andlawbankbigsixlaw.R

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * The result, interpretation and precedent list screens are all read through this one list id.
     */
    private fun Activity.list() = list(R.id.Fcourt_list_Id)

    private fun searcher(): Activity {
        val flname = App.launch()
        flname.findViewById<Button>(R.id.img_mainmenu_search).performClick()
        return App.next(flname)
    }

    /**
     * Submits through onKeyUp with ENTER rather than a button; the text is set first so that the
     * handler sees it.
     */
    private fun Activity.search(keyword: String) {
        findViewById<EditText>(R.id.Searcher_input_Id).setText(keyword)
        onKeyUp(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * Skips any ProgressDialog shown while searching and waits for the first other AlertDialog,
     * then returns its message. ShadowDialog.reset() between searches stops an earlier alert from
     * being read again.
     */
    private fun alert() = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog } }.let { shadowOf(it).message.toString() }

    @Test
    fun aKeywordCountsEachKindAndEachEntryOpensItsList() {
        val searcher = searcher()
        assertEquals("搜尋", searcher.text(R.id.Common_Title_Id))
        searcher.search("GPS")
        val result = App.next(searcher)
        assertEquals("GPS", result.text(R.id.Common_Title_Id))
        val kinds = result.list()
        // The labels are padded with full-width spaces to one width; all six kinds appear because
        // GPS matches each of them.
        assertEquals(listOf("法規名稱　　　　： 2 筆", "法條內容　　　　： 3 筆", "大法官解釋　　　： 3 筆",
                "最高法院民事判例： 2 筆", "最高法院刑事判例： 2 筆", "最高行政法院判例： 2 筆"), kinds.rows(android.R.id.text1))

        kinds.click(0)
        val namesScreen = App.next(result)
        val names = namesScreen.list(R.id.Flname_list_Id)
        assertEquals(listOf("車輛GPS定位管理條例", "車輛GPS定位管理條例施行細則"), names.rows(R.id.Flname_tvLnname_Id))
        names.click(1)
        // Law-name entries are not followed into a screen here; only the intent's class and its
        // LSID and TITLE extras are checked.
        val law = App.started(namesScreen)!!
        assertEquals(listOf(Flname_Tabs::class.java.name, "LS0202", "車輛GPS定位管理條例施行細則"),
                listOf(law.component!!.className, law.getStringExtra("LSID"), law.getStringExtra("TITLE")))

        kinds.click(1)
        val lawsScreen = App.next(result)
        val laws = lawsScreen.list(R.id.Searcher_tab_Flca_Count_list_Id)
        assertEquals(listOf("車輛GPS定位管理條例", "車輛GPS定位管理條例施行細則", "刑事科技偵查法"), laws.rows(R.id.Searcher_tvLnname_Id))
        assertEquals("3條條文內容符合", laws.rows(R.id.Searcher_tvCount_Id)[2])
        laws.click(2)
        val lawWithKeyword = App.started(lawsScreen)!!
        // From the article-count list, KEYWORD is passed on along with TITLE.
        assertEquals(listOf(Flname_Tabs::class.java.name, "刑事科技偵查法", "GPS"), listOf(lawWithKeyword.component!!.className,
                lawWithKeyword.getStringExtra("TITLE"), lawWithKeyword.getStringExtra("KEYWORD")))

        kinds.click(2)
        val interpretations = App.next(result)
        assertEquals("「GPS」大法官解釋查詢結果", interpretations.text(R.id.Common_Title_Id))
        assertEquals(listOf("釋字第903號", "釋字第902號", "釋字第901號"), interpretations.list().rows(R.id.Fcourt_tvCCASE_Mix_Id))
        interpretations.list().click(1)
        val interpretation = App.next(interpretations).apply { waitFor<Any> { text(R.id.Fcourt_tvCDATE_Id).ifEmpty { null } } }
        assertEquals("釋字第902號", interpretation.text(R.id.Common_Title_Id))
        assertEquals("偵查機關未經法院許可裝設GPS追蹤器，是否違憲？", interpretation.text(R.id.Fcourt_tvPOINT_Content))

        // Opens rows 3, 4 and 5 in turn from the same result list, checks each title, and keeps
        // only the last one, the administrative list.
        val precedents = listOf(3 to "民事判例", 4 to "刑事判例", 5 to "行政判例").map { (row, kind) ->
            kinds.click(row)
            App.next(result).apply { assertEquals("「GPS」${kind}查詢結果", text(R.id.Common_Title_Id)) }
        }.last()
        val administrative = precedents.list()
        assertEquals(listOf("行政判例：105年判字第73號", "行政判例：102年判字第455號"), administrative.rows(R.id.Fjudge_tvYEARCASENO_Mix_Id))
        administrative.click(1)
        val precedent = App.next(precedents).apply { waitFor<Any> { text(R.id.Fjudge_tvJDATE_Id).ifEmpty { null } } }
        assertEquals("行政判例：102年判字第455號", precedent.text(R.id.Fjudge_tvYEARCASENO_Mix_Id))
        assertEquals("營業車輛未依規定裝設GPS定位設備，主管機關處以罰鍰，於法並無不合。", precedent.text(R.id.Fjudge_tvJcontent_Id_Des))
    }

    @Test
    fun numberKeywordsMatchArticleAndInterpretationNumbersAndHyphensMatchAsPhrases() {
        val searcher = searcher()
        // A bare number matches article numbers: "7" gives only the article kind, with 3 hits
        // across three laws.
        searcher.search("7")
        val articles = App.next(searcher)
        assertEquals(listOf("法條內容　　　　： 3 筆"), articles.list().rows(android.R.id.text1))
        articles.list().click(0)
        val laws = App.next(articles).list(R.id.Searcher_tab_Flca_Count_list_Id)
        assertEquals(listOf("行政文書電子化管理法", "車輛GPS定位管理條例", "車輛GPS定位管理條例施行細則"), laws.rows(R.id.Searcher_tvLnname_Id))

        // "901" gives only the interpretation kind, with three rows.
        searcher.search("901")
        val interpretations = App.next(searcher)
        assertEquals(listOf("大法官解釋　　　： 3 筆"), interpretations.list().rows(android.R.id.text1))
        interpretations.list().click(0)
        assertEquals(listOf("釋字第903號", "釋字第902號", "釋字第901號"), App.next(interpretations).list().rows(R.id.Fcourt_tvCCASE_Mix_Id))

        // "4-1" is matched as one phrase: 2 article hits and one interpretation, 904.
        searcher.search("4-1")
        val hyphenated = App.next(searcher)
        assertEquals(listOf("法條內容　　　　： 2 筆", "大法官解釋　　　： 1 筆"), hyphenated.list().rows(android.R.id.text1))
        hyphenated.list().click(1)
        assertEquals(listOf("釋字第904號"), App.next(hyphenated).list().rows(R.id.Fcourt_tvCCASE_Mix_Id))
    }

    @Test
    fun anEmptyKeywordDoesNothingARefusedOneIsToldAndOneWithoutMatchesGetsNoData() {
        val searcher = searcher()
        // Clears the recorded dialogs so that the null check below sees only what the empty search
        // produced.
        ShadowDialog.reset()
        searcher.search("")
        // Idled explicitly because alert() is not called here, and nothing else would run the
        // pending work before the check.
        App.idle()
        assertNull(ShadowAlertDialog.getLatestDialog())

        // A keyword with a quote character is refused with the illegal-character message.
        searcher.search("GPS'")
        assertEquals("查詢字串中有不合法的字元或符號，請重新輸入！！", alert())
        ShadowDialog.reset()

        searcher.search("XYZ")
        assertEquals("查無資料，請修改條件後再查詢！！", alert())
        // No matches gives the no-data alert, and no screen is started.
        assertNull(App.started(searcher, 0))
    }
}

/*
 * Drives the court screens under Robolectric. The interpretation list is reached from the law
 * screen's bottom bar, while the precedent lists and contents are opened directly with string
 * extras after App.sample(). Each test reads a list through the shared list, rows and click
 * helpers, clicks a row, and then waits until the content screen's date field has text before
 * reading any field, because content screens fill their fields later. The assertions pin row
 * order, titles built from kind and case number, and which blocks are shown or GONE when a record
 * lacks a part.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tw.com.calmenix.App
import tw.com.calmenix.list
import tw.com.calmenix.click
import tw.com.calmenix.open
import tw.com.calmenix.row
import tw.com.calmenix.rows
import tw.com.calmenix.text
import tw.com.calmenix.waitFor
import tw.com.calmenix.andlawbankbigsixlaw.R

@RunWith(RobolectricTestRunner::class)
class CourtsTest {
    /**
     * True only for VISIBLE, so INVISIBLE and GONE both give false; a false from this helper does
     * not tell those two apart.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Loops through waitFor until the date TextView has text: ifEmpty turns no text into null,
     * which waitFor treats as not ready, and it fails after its ten-second deadline. apply returns
     * the activity so the call chains straight onto App.next.
     */
    private fun Activity.loaded(dateId: Int) = apply { waitFor<Any> { text(dateId).ifEmpty { null } } }
    /**
     * The Fjudge screens are read through this same id, so both Fcourt and Fjudge layouts must use
     * R.id.Fcourt_list_Id for their list.
     */
    private fun Activity.list() = list(R.id.Fcourt_list_Id)

    /**
     * Rows come newest first (904 down to 901), and clicking the last row opens interpretation
     * 901, whose full-text block must be visible.
     */
    @Test
    fun interpretationsListNewestFirstAndOneOpensInFull() {
        val flname = App.launch()
        flname.findViewById<Button>(R.id.img_mainmenu_fcourt).performClick()
        val fcourt = App.next(flname)
        assertEquals("大法官解釋", fcourt.text(R.id.Common_Title_Id))
        val list = fcourt.list()
        // This is an equality on the whole list, so an extra sample record or a change of sort
        // order fails it.
        assertEquals(listOf("釋字第904號", "釋字第903號", "釋字第902號", "釋字第901號"), list.rows(R.id.Fcourt_tvCCASE_Mix_Id))
        assertEquals("民國109年10月30日", list.rows(R.id.Fcourt_tvCDATE_Id)[0])

        // Position 3 is the fourth and oldest row, 釋字第901號.
        list.click(3)
        val content = App.next(fcourt).loaded(R.id.Fcourt_tvCDATE_Id)
        assertEquals("釋字第901號", content.text(R.id.Common_Title_Id))
        assertEquals("釋字第901號", content.text(R.id.Fcourt_tvCCASE_Mix_Id))
        assertEquals("民國104年03月27日", content.text(R.id.Fcourt_tvCDATE_Id))
        assertEquals("營業車輛GPS定位資料保存規定，是否侵害資訊隱私權？", content.text(R.id.Fcourt_tvPOINT_Content))
        assertTrue(content.text(R.id.Fcourt_tvCCONTENT_Content).startsWith("車輛GPS定位管理條例第3條規定"))
        // 901 has full text, so its container is VISIBLE; emptyBlocksAreHidden checks 904, where
        // the same container is GONE.
        assertTrue(content.shown(R.id.Fcourt_Content_linearLayout_Cfull_Id))
        assertTrue(content.text(R.id.Fcourt_tvCFULL_Content).startsWith("資訊隱私權保障人民"))
    }

    @Test
    fun precedentsOfAnArticleListAndOneOpensInFull() {
        App.sample()
        // Opened directly rather than through navigation; open puts every extra as a String, and
        // TITLE is shown unchanged as the screen title.
        val fjudge = open(Fjudge::class.java, "LSID" to "LS0201", "FLNO" to "4", "TITLE" to "車輛GPS定位管理條例-第4條相關判例")
        assertEquals("車輛GPS定位管理條例-第4條相關判例", fjudge.text(R.id.Common_Title_Id))
        val list = fjudge.list()
        // There are two precedents for article 4, the administrative one first. Each row reads as
        // kind label, full-width colon, then year and case number.
        assertEquals(listOf("行政判例：105年判字第73號", "民事判例：101年台上字第1520號"), list.rows(R.id.Fjudge_tvYEARCASENO_Mix_Id))
        assertEquals("要旨：車輛GPS定位紀錄之證明力", list.rows(R.id.Fjudge_tvJtitle_Id)[1])

        list.click(1)
        val content = App.next(fjudge).loaded(R.id.Fjudge_tvJDATE_Id)
        // The content title is the court of the precedent's kind, not the TITLE extra that was
        // passed to the list.
        assertEquals("最高法院民事判例", content.text(R.id.Common_Title_Id))
        assertEquals("民事判例：101年台上字第1520號", content.text(R.id.Fjudge_tvYEARCASENO_Mix_Id))
        assertEquals("民國101年08月16日", content.text(R.id.Fjudge_tvJDATE_Id))
        assertEquals("車輛GPS定位紀錄之證明力", content.text(R.id.Fjudge_tvJtitle_Id_Des))
        assertTrue(content.text(R.id.Fjudge_tvJcontent_Id_Des).startsWith("車輛GPS定位紀錄係由設備自動記錄"))
        assertTrue(content.shown(R.id.Fjudge_tvJcontent_Id4))
        // Fjudge_tvJcontent_Id4 holds the notice text; for this civil precedent it must cite
        // 「法院組織法」第57條之1.
        assertTrue(content.text(R.id.Fjudge_tvJcontent_Id4).contains("「法院組織法」第57條之1"))
    }

    /**
     * JCODE alone chooses the kind: it sets both the row label and the title pattern
     * 「KEYWORD」kind查詢結果. Content screens are then opened with nothing but an ID.
     */
    @Test
    fun precedentKindsAreLabelledByJcodeWithTheirNoticeAndRocDate() {
        App.sample()
        // With JCODE "B", only criminal rows are listed, and KEYWORD fills the quotes in the
        // title.
        val byKind = open(Fjudge::class.java, "JCODE" to "B", "KEYWORD" to "GPS", "KEYWORDPATTERN" to "GPS")
        assertEquals("「GPS」刑事判例查詢結果", byKind.text(R.id.Common_Title_Id))
        assertEquals(listOf("刑事判例：106年台上字第1789號", "刑事判例：103年台上字第2210號"),
                byKind.list().rows(R.id.Fjudge_tvYEARCASENO_Mix_Id))

        // Each ID maps to court title, labelled case number, ROC date and the statute cited in the
        // notice. For example, ID "6" is administrative, so its notice cites 「行政法院組織法」第16條之1
        // instead of 「法院組織法」.
        for ((id, expected) in mapOf(
                "2" to listOf("最高法院民事判例", "民事判例：104年台上字第388號", "民國104年05月22日", "「法院組織法」第57條之1"),
                "4" to listOf("最高法院刑事判例", "刑事判例：106年台上字第1789號", "民國106年09月13日", "「法院組織法」第57條之1"),
                "6" to listOf("最高行政法院判例", "行政判例：105年判字第73號", "民國105年02月04日", "「行政法院組織法」第16條之1"))) {
            // Since only ID is passed, the screen must take its title and kind from the record
            // itself.
            val content = open(Fjudge_Content::class.java, "ID" to id).loaded(R.id.Fjudge_tvJDATE_Id)
            // take(3) compares title, case number and date in order; expected[3] only has to
            // appear somewhere within the notice.
            assertEquals(expected.take(3), listOf(content.text(R.id.Common_Title_Id),
                    content.text(R.id.Fjudge_tvYEARCASENO_Mix_Id), content.text(R.id.Fjudge_tvJDATE_Id)))
            assertTrue(content.text(R.id.Fjudge_tvJcontent_Id4).contains(expected[3]))
        }
    }

    /**
     * Covers parts that disappear: missing full text on an interpretation, a missing subject in a
     * list row and on a content screen, and a ruling with no content block or notice.
     */
    @Test
    fun emptyBlocksAreHidden() {
        App.sample()
        val fcourt = open(Fcourt_Content::class.java, "ID" to "4", "TITLE" to "釋字第904號").loaded(R.id.Fcourt_tvCDATE_Id)
        assertEquals("釋字第904號", fcourt.text(R.id.Fcourt_tvCCASE_Mix_Id))
        // GONE is checked exactly here, unlike shown, which would also accept INVISIBLE.
        assertEquals(View.GONE, fcourt.findViewById<View>(R.id.Fcourt_Content_linearLayout_Cfull_Id).visibility)

        val list = open(Fjudge::class.java, "JCODE" to "E", "KEYWORD" to "GPS", "KEYWORDPATTERN" to "GPS").list()
        assertEquals("行政判例：102年判字第455號", list.rows(R.id.Fjudge_tvYEARCASENO_Mix_Id)[1])
        // row(1) builds a fresh view with a null convertView, so this checks that the adapter
        // itself hides the subject block of 102年判字第455號.
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.linearLayout1).visibility)

        val noSubject = open(Fjudge_Content::class.java, "ID" to "5").loaded(R.id.Fjudge_tvJDATE_Id)
        // ID 5 has content but no subject: linearLayout1 (the subject) is hidden and linearLayout3
        // (the content) is shown.
        assertEquals(listOf(false, true), listOf(noSubject.shown(R.id.linearLayout1), noSubject.shown(R.id.linearLayout3)))

        // ID 7 is a 裁判 rather than a 判例; its subject stays, while both its content block and its
        // notice are hidden.
        val ruling = open(Fjudge_Content::class.java, "ID" to "7").loaded(R.id.Fjudge_tvJDATE_Id)
        assertEquals("民事裁判：108年台抗字第612號", ruling.text(R.id.Fjudge_tvYEARCASENO_Mix_Id))
        assertEquals(listOf(true, false, false), listOf(ruling.shown(R.id.linearLayout1),
                ruling.shown(R.id.linearLayout3), ruling.shown(R.id.Fjudge_tvJcontent_Id4)))
    }

    /**
     * Guards against leftover state when a convertView is reused: each row is drawn fresh, then
     * drawn again into the other row's view, and both results must match.
     */
    @Test
    fun aReusedPrecedentRowShowsWhatAFreshOneShows() {
        App.sample()
        // For one row, gives the subject text and the content text, or null where the block is not
        // VISIBLE, so any stale text left in a hidden block is ignored.
        fun shown(row: View) = listOf(R.id.linearLayout1 to R.id.Fjudge_tvJtitle_Id, R.id.linearLayout3 to R.id.Fjudge_tvJcontent_Id).map { (block, text) ->
            if (row.findViewById<View>(block).visibility == View.VISIBLE) row.findViewById<TextView>(text).text.toString() else null }
        // 行政判例 by GPS: the second has no title; 刑事判例 by 之: only the first has it in its content
        for ((kind, keyword) in listOf("E" to "GPS", "B" to "之")) {
            val list = open(Fjudge::class.java, "JCODE" to kind, "KEYWORD" to keyword, "KEYWORDPATTERN" to keyword).list()
            // Exactly two rows are needed so that each can be drawn into the other's view.
            assertEquals(2, list.adapter.count)
            // Takes (0,1) and then (1,0): a block hidden for one row must be made visible again
            // when the other row is drawn into the same view.
            for ((pos, from) in listOf(0 to 1, 1 to 0))
                // The message, for example "B 1", names the kind and position that failed.
                assertEquals("$kind $pos", shown(list.row(pos)), shown(list.adapter.getView(pos, list.row(from), list)))
        }
    }
}

/*
 * Checks how the screens link together: the five-label bottom bar, the options menu, the back and
 * search keys, and the Exit activity that opens or closes the app. assertBar reads each label's
 * text colour and bold span to find the marked section, key sends a raw key-down, and dialogShown
 * takes Robolectric's latest AlertDialog and requires that it is still showing. Leaving the app is
 * checked as an intent to Exit with CLOSE "1" and exactly CLEAR_TOP|SINGLE_TOP; the first test
 * feeds that intent back into a running Exit to see it finish.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import tw.com.calmenix.App
import tw.com.calmenix.click
import tw.com.calmenix.list
import tw.com.calmenix.andlawbankbigsixlaw.R

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * The order matters: a label's index here is the section number assertBar takes, running 0
     * law, 1 note, 2 search, 3 about and 4 fcourt.
     */
    private val labels = listOf(R.id.tvMainmenuLaw, R.id.tvMainmenuNote, R.id.tvMainmenuSearch, R.id.tvMainmenuAbout, R.id.tvMainmenuFcourt)

    /**
     * Only the label at index current may be white and carry a BOLD StyleSpan; every other label
     * must be grey with no bold span. A text that is not Spanned fails the as? cast and counts as
     * not bold.
     */
    private fun assertBar(screen: Activity, current: Int) = labels.forEachIndexed { i, id ->
        val label = screen.findViewById<TextView>(id)
        assertEquals(if (i == current) Color.WHITE else Color.GRAY, label.currentTextColor)
        assertEquals(i == current, (label.text as? Spanned)?.getSpans(0, label.length(), StyleSpan::class.java)
                ?.any { it.style == Typeface.BOLD } == true)
    }

    /**
     * Calls onKeyDown directly and passes back its Boolean, which the tests check as consumed
     * (true) or not (false).
     */
    private fun key(screen: Activity, code: Int) = screen.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    /**
     * Takes the AlertDialog Robolectric recorded most recently and fails unless it is still
     * showing.
     */
    private fun dialogShown(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog().also { assertTrue(it.isShowing) }

    /**
     * Flags are compared for equality, so any flag beyond CLEAR_TOP|SINGLE_TOP also fails.
     */
    private fun assertToExit(intent: Intent) {
        assertEquals(Exit::class.java.name, intent.component!!.className)
        assertEquals("1", intent.getStringExtra("CLOSE"))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
    }

    @Test
    fun theBottomBarGoesRoundTheTopScreensAndBackLeavesTheApp() {
        App.sample()
        val start = Robolectric.buildActivity(AndCalmeNixMain::class.java).setup().get()
        // Exit is built from the intent that the start screen launched, giving the chain start,
        // then Exit, then the first screen.
        val exit = Robolectric.buildActivity(Exit::class.java, App.started(start)).setup()
        var screen = App.next(exit.get())
        assertBar(screen, 0)
        // Each button is pressed on the previous target, so the marked index moves 1, 2, 3, 4 and
        // back to 0 on Flname.
        for ((button, target, current) in listOf(Triple(R.id.img_mainmenu_note, Bookmarker::class.java, 1),
                Triple(R.id.img_mainmenu_search, Searcher::class.java, 2), Triple(R.id.img_mainmenu_about, About::class.java, 3),
                Triple(R.id.img_mainmenu_fcourt, Fcourt::class.java, 4), Triple(R.id.img_mainmenu_law, Flname::class.java, 0))) {
            screen.findViewById<Button>(button).performClick()
            screen = App.next(screen)
            assertEquals(target, screen.javaClass)
            assertBar(screen, current)
        }

        // On a top screen, back is not consumed; it raises the leave dialog, whose positive button
        // sends the exit intent.
        assertFalse(key(screen, KeyEvent.KEYCODE_BACK))
        dialogShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val toExit = App.started(screen)!!
        assertToExit(toExit)
        assertTrue(screen.isFinishing)
        // The first Exit keeps running until the CLOSE "1" intent arrives through newIntent, and
        // only then does it finish.
        assertFalse(exit.get().isFinishing)
        exit.newIntent(toExit)
        assertTrue(exit.get().isFinishing)
    }

    /**
     * The bar of each lower screen marks the section it belongs to. For example, Fjudge_Content
     * marks search (2), while Fcourt_Content marks fcourt (4), and every one of the five buttons
     * starts its top screen.
     */
    @Test
    fun theBarOfEachLowerScreenMarksItsSectionAndOpensTheTopScreens() {
        App.sample()
        // These are the keyword extras shared by the search-result screens; they are spread with *
        // into the flat key/value arrays below.
        val kw = arrayOf("KEYWORD", "GPS", "KEYWORDPATTERN", "GPS")
        // Each Triple holds the screen class, its expected section index, and its extras as
        // alternating key and value; an empty array opens the screen with no extras.
        val screens = listOf(
                Triple(Flname2::class.java, 0, arrayOf("ID", "1", "TITLE", "行政")),
                Triple(Flname_List::class.java, 0, arrayOf("ID", "2", "TITLE", "行政通則")),
                Triple(Flname_Tabs::class.java, 0, arrayOf("ID", "1", "TITLE", "行政文書電子化管理法", "LSID", "LS0101", "LNABNDN", "")),
                Triple(Flname_Tabs_Chapter_List::class.java, 0, arrayOf("ID", "1", "FLNO", "3", "FLNOE", "4-1")),
                Triple(Flname_Content_Tabs::class.java, 0, arrayOf("ID", "22", "PARENTID", "4")),
                Triple(Bookmarker_Flname::class.java, 1, arrayOf()),
                Triple(Bookmarker_Flca::class.java, 1, arrayOf()),
                Triple(Bookmarker_Fcourt::class.java, 1, arrayOf()),
                Triple(Bookmarker_Fjudge::class.java, 1, arrayOf("ID", "4", "TITLE", "最高法院民事判例")),
                Triple(Searcher_Result::class.java, 2, arrayOf(*kw, "FLNAMECNT", "2", "FLCACNT", "3", "FCOURTCNT", "3", "ACNT", "2", "BCNT", "2", "ECNT", "2")),
                Triple(Searcher_tab_Flname_List::class.java, 2, kw),
                Triple(Searcher_tab_Flca_Count_List::class.java, 2, kw),
                Triple(Searcher_tab_Fcourt_List::class.java, 2, kw),
                Triple(Fjudge::class.java, 2, arrayOf("JCODE", "A", *kw)),
                Triple(Fjudge_Content::class.java, 2, arrayOf("ID", "1", *kw)),
                Triple(Fcourt2::class.java, 4, arrayOf("LSID", "LS0201", "FLNO", "4", "TITLE", "車輛GPS定位管理條例-第4條相關司法解釋")),
                Triple(Fcourt_Content::class.java, 4, arrayOf("ID", "1", "TITLE", "釋字第901號")))
        val buttons = listOf(R.id.img_mainmenu_law to Flname::class.java, R.id.img_mainmenu_note to Bookmarker::class.java,
                R.id.img_mainmenu_search to Searcher::class.java, R.id.img_mainmenu_about to About::class.java,
                R.id.img_mainmenu_fcourt to Fcourt::class.java)
        for ((type, current, extras) in screens) {
            val intent = Intent(App.app, type)
            // Walks the flat array two at a time, so an array of odd length would index past its
            // end.
            for (i in extras.indices step 2) intent.putExtra(extras[i], extras[i + 1])
            val screen = App.open(intent)
            assertBar(screen, current)
            for ((button, target) in buttons) {
                screen.findViewById<Button>(button).performClick()
                // The screen is not advanced between clicks, so each check reads the newest intent
                // from the same screen; the message names the screen under test.
                assertEquals(type.simpleName, target.name, App.started(screen)!!.component!!.className)
            }
        }
    }

    @Test
    fun aboutShowsTheVersion() {
        val flname = App.launch()
        flname.findViewById<Button>(R.id.img_mainmenu_about).performClick()
        val about = App.next(flname)
        assertEquals("1.3.175", about.findViewById<TextView>(R.id.About_Version_Des).text.toString())
    }

    /**
     * Each item is tried on a fresh Fcourt, because selecting an item finishes the screen.
     */
    @Test
    fun theOptionsMenuOpensEachTopScreenAndFinishesAndItsExitAsksFirst() {
        App.sample()
        val targets = listOf(R.id.Menu_Flname_Id to Flname::class.java, R.id.Menu_Fcourt_Id to Fcourt::class.java,
                R.id.Menu_Searcher_Id to Searcher::class.java, R.id.Menu_bookmarker_Id to Bookmarker::class.java,
                R.id.Menu_About_Id to About::class.java)
        for ((item, target) in targets) {
            val screen = App.open(Intent(App.app, Fcourt::class.java))
            val menu = RoboMenu(screen)
            screen.onCreateOptionsMenu(menu)
            // The menu must hold exactly the five targets, in this order, followed by Exit.
            assertEquals(targets.map { it.first } + R.id.Menu_Exit_Id, (0 until menu.size()).map { menu.getItem(it).itemId })
            assertTrue(screen.onOptionsItemSelected(menu.findItem(item)))
            assertEquals(target.name, App.started(screen)!!.component!!.className)
            assertTrue(screen.isFinishing)
        }

        val screen = App.open(Intent(App.app, Searcher::class.java))
        // No menu is inflated here; a bare RoboMenuItem that carries only the exit id is passed
        // straight to the handler.
        assertTrue(screen.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.Menu_Exit_Id)))
        // The negative button must start nothing and leave the screen open.
        dialogShown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertNull(App.started(screen, 0))
        assertFalse(screen.isFinishing)
        // When asked a second time, the positive button sends the exit intent and finishes the
        // screen.
        screen.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.Menu_Exit_Id))
        dialogShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertToExit(App.started(screen)!!)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backAsksToLeaveOnlyOnTheTopScreensAndTheSearchKeyOpensTheSearcher() {
        App.sample()
        // Every top screen asks with the same message before leaving; cancelling keeps the screen
        // and starts nothing.
        for (top in listOf(Flname::class.java, Fcourt::class.java, Searcher::class.java, Bookmarker::class.java, About::class.java)) {
            val screen = App.open(Intent(App.app, top))
            assertFalse(key(screen, KeyEvent.KEYCODE_BACK))
            assertEquals("確定退出系統？", shadowOf(dialogShown()).message.toString())
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            assertFalse(top.simpleName, screen.isFinishing)
            assertNull(App.started(screen, 0))
        }

        val flname = App.open(Intent(App.app, Flname::class.java))
        flname.list(R.id.Flname_list_Id).click(0)
        val flname2 = App.next(flname)
        // Records the last dialog raised in the loop, so the check below can prove that back on a
        // lower screen raised no new one.
        val asked = ShadowAlertDialog.getLatestAlertDialog()
        // Flname2, reached from the law list, consumes back (returns true) and shows no leave
        // dialog.
        assertTrue(key(flname2, KeyEvent.KEYCODE_BACK))
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog())

        // Search on a lower screen is not consumed: it opens Searcher and finishes the screen.
        assertFalse(key(flname2, KeyEvent.KEYCODE_SEARCH))
        assertEquals(Searcher::class.java.name, App.started(flname2)!!.component!!.className)
        assertTrue(flname2.isFinishing)
        // The tw.com.calmenix.second package has its own Flname, whose search key opens that
        // package's Searcher.
        val second = App.open(Intent(App.app, tw.com.calmenix.second.Flname::class.java))
        assertFalse(key(second, KeyEvent.KEYCODE_SEARCH))
        assertEquals(tw.com.calmenix.second.Searcher::class.java.name, App.started(second)!!.component!!.className)
    }

    /**
     * Exit finishes at once for CLOSE "1" and for an intent without CLOSE, starting nothing. CLOSE
     * "0" opens Flname and keeps Exit alive until a new intent arrives, even another CLOSE "0".
     */
    @Test
    fun exitClosesOnCloseOneOrNoneAndOnANewIntentAndOtherwiseOpensTheCategories() {
        for (extras in listOf(Intent().putExtra("CLOSE", "1"), Intent().putExtra("OTHER", "x"))) {
            val exit = App.open(Intent(App.app, Exit::class.java).putExtras(extras))
            assertTrue(exit.isFinishing)
            assertNull(App.started(exit, 0))
        }
        val exit = Robolectric.buildActivity(Exit::class.java, Intent(App.app, Exit::class.java).putExtra("CLOSE", "0")).setup()
        assertEquals(Flname::class.java.name, App.started(exit.get())!!.component!!.className)
        assertFalse(exit.get().isFinishing)
        exit.newIntent(Intent(App.app, Exit::class.java).putExtra("CLOSE", "0"))
        assertTrue(exit.get().isFinishing)
    }
}

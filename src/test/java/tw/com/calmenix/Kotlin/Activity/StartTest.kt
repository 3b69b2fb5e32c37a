/*
 * Checks the start screen against the expansion file placed by App.sideload. With the expected
 * file, it sends CLOSE "0" to Exit, finishes, deletes other files in that directory and leaves
 * App.OBB in Utils.externalDBDir. With a file of another size, it stays on the download screen and
 * shows the licence failure.
 */
package tw.com.calmenix.Kotlin.Activity

import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tw.com.calmenix.App
import tw.com.calmenix.list
import tw.com.calmenix.waitFor
import tw.com.calmenix.andlawbankbigsixlaw.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun withTheExpansionFileOpensTheLawCategoriesAndRemovesOtherFiles() {
        // A file with another name in the same directory, which start is expected to remove.
        val old = File(App.sideload(), "main.204.tw.com.calmenix.andlawbankbigsixlaw.obb").apply { writeText("old") }
        val start = Robolectric.buildActivity(AndCalmeNixMain::class.java).setup().get()
        val toExit = App.started(start)!!
        assertEquals(Exit::class.java.name, toExit.component!!.className)
        assertEquals("0", toExit.getStringExtra("CLOSE"))
        // Waits until start is finishing before checking the files.
        waitFor { start.isFinishing }
        assertFalse(old.exists())
        assertTrue(File(Utils.externalDBDir, App.OBB).exists())

        val flname = App.next(App.open(toExit))
        assertEquals(Flname::class.java, flname.javaClass)
        // Opening the Exit intent leads on to Flname, whose list has two categories.
        assertEquals(2, flname.list(R.id.Flname_list_Id).adapter.count)
    }

    @Test
    fun withAFileOfAnotherSizeShowsTheDownloadScreenAndTheLicenceRefusal() {
        // A 4096-byte file does not match, so the download screen stays up; bindDownloader is
        // called before the activity is built.
        App.sideload(size = 4096)
        App.bindDownloader()
        val start = Robolectric.buildActivity(AndCalmeNixMain::class.java).setup().get()
        App.idle()
        assertEquals(start.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
                start.findViewById<TextView>(R.id.statusText).text.toString())
        assertEquals(View.GONE, start.findViewById<View>(R.id.downloaderDashboard).visibility)
        val pause = start.findViewById<Button>(R.id.pauseButton)
        assertEquals(start.getString(R.string.text_button_resume), pause.text.toString())
        assertFalse(start.isFinishing)

        // Pressing the button leaves its label at resume.
        pause.performClick()
        App.idle()
        assertEquals(start.getString(R.string.text_button_resume), pause.text.toString())

        start.findViewById<Button>(R.id.wifiSettingsButton).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(start).nextStartedActivity.action)
        assertNull(App.started(start, 0))
    }
}

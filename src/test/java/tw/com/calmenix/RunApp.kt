package tw.com.calmenix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.google.android.vending.expansion.downloader.Helpers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tw.com.calmenix.Kotlin.Activity.AndCalmeNixMain
import tw.com.calmenix.andlawbankbigsixlaw.R
import java.io.File

/**
 * The README's start command: does the system's part (sideloads the sample expansion file, starts each
 * activity that the app asks for) and prints what the first list shows.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val obb = "main.205.tw.com.calmenix.andlawbankbigsixlaw.obb"
        File("src/main/obb/$obb").copyTo(File(Helpers.getSaveFilePath(app), obb), true)
        var activity: Activity = Robolectric.buildActivity(AndCalmeNixMain::class.java).setup().get()
        println("started " + activity.javaClass.simpleName)
        repeat(2) { activity = startNext(activity) }
        val list = activity.findViewById<ListView>(R.id.Flname_list_Id)
        for (i in 0 until list.adapter.count) {
            println(list.adapter.getView(i, null, list).findViewById<TextView>(R.id.Ftype_tvFname_Id).text)
        }
    }

    private fun startNext(from: Activity): Activity {
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 10000
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(from).nextStartedActivity ?: Thread.sleep(100).let { null }
        }
        val activity = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup().get()
        println("started " + activity.javaClass.simpleName)
        return activity
    }
}

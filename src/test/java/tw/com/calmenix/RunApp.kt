package tw.com.calmenix

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tw.com.calmenix.andlawbankbigsixlaw.R

/**
 * The README's start command: sideloads the sample expansion file, starts the app and each activity that it asks for,
 * and prints what the first list shows.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val flname = App.launch()
        println("Started " + flname.javaClass.name)
        val list = flname.list(R.id.Flname_list_Id)
        for (i in 0 until list.adapter.count) {
            println(list.adapter.getView(i, null, list).findViewById<TextView>(R.id.Ftype_tvFname_Id).text)
        }
    }
}

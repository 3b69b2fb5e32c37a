package tw.com.calmenix

import android.app.Activity
import android.app.LocalActivityManager
import android.app.TabActivity
import android.content.Intent
import android.view.Window
import android.widget.TabHost
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityGroup
import org.robolectric.shadows.ShadowViewGroup

/**
 * Robolectric's own TabActivity/TabHost shadows keep tabs in a list and start nothing. With these four in
 * `@Config(shadows = [...])` the framework's TabActivity and TabHost run, and each tab's intent starts its activity
 * as LocalActivityManager would, its window going into the tab content.
 */
object Tabs {
    /** The child activity of [tag] in the TabActivity [tabs], once its tabs exist (they may be built later). */
    fun child(tabs: Activity, tag: String): Activity {
        val host = (tabs as TabActivity).tabHost
        waitFor { host.tabWidget.tabCount > 0 }
        host.setCurrentTabByTag(tag)
        App.idle()
        return tabs.localActivityManager.getActivity(tag)
    }
}

/** Idles the main looper until [done] holds, as screens fill themselves from worker threads. */
fun waitFor(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10000
    while (true) {
        App.idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

@Implements(TabActivity::class) class RealTabActivity : ShadowActivityGroup()
@Implements(TabHost::class) class RealTabHost : ShadowViewGroup()
@Implements(TabHost.TabSpec::class) class RealTabSpec

@Implements(LocalActivityManager::class)
class TabActivityManager {
    private val started = HashMap<String, Activity>()

    @Implementation
    fun startActivity(id: String, intent: Intent): Window = started.getOrPut(id) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .create().start().postCreate(null).resume().get()
    }.window

    @Implementation
    fun getActivity(id: String): Activity? = started[id]
}

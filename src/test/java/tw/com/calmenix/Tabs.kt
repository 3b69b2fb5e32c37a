package tw.com.calmenix

import android.app.Activity
import android.app.ActivityGroup
import android.app.LocalActivityManager
import android.app.TabActivity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Window
import android.widget.TabHost
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivityGroup
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/*
 * Tabs as on a device (registered in robolectric.properties). Robolectric's own shadows of TabActivity, TabHost and
 * TabSpec keep a detached TabHost that only lists the specs: no indicator in the TabWidget, no child activity. These
 * let the real ones run, and the LocalActivityManager starts each tab's activity through Robolectric's controller,
 * without a window of its own (as on a device), so that the child's views sit in the tab content.
 */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup() {
    @RealObject lateinit var host: TabHost

    @Implementation
    override fun __constructor__(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) =
            reflector(Body::class.java, host).__constructor__(context, attrs, defStyleAttr, defStyleRes)

    @ForType(TabHost::class)
    interface Body {
        @Direct fun __constructor__(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
    }
}

@Implements(TabHost.TabSpec::class)
class RealTabSpec

@Implements(TabActivity::class)
class RealTabActivity : ShadowActivityGroup() {
    @RealObject lateinit var activity: ActivityGroup

    @Implementation
    override fun getCurrentActivity(): Activity? = reflector(Group::class.java, activity).getCurrentActivity()

    @ForType(ActivityGroup::class)
    interface Group {
        @Direct fun getCurrentActivity(): Activity?
    }
}

@Implements(LocalActivityManager::class)
class TabChildren {
    private val children = LinkedHashMap<String, Activity>()
    private var current: String? = null

    @Implementation
    @Suppress("UNCHECKED_CAST")
    fun startActivity(id: String, intent: Intent): Window {
        val child = children.getOrPut(id) {
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                    .create().start().postCreate(null).resume().get()
        }
        current = id
        return child.window
    }

    @Implementation fun getActivity(id: String): Activity? = children[id]
    @Implementation fun getCurrentActivity(): Activity? = current?.let { children[it] }
    @Implementation fun getCurrentId(): String? = current
}

package tw.com.calmenix

import android.app.Activity
import android.app.TabActivity
import android.content.Context
import android.content.Intent
import android.widget.TabHost
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityGroup
import org.robolectric.shadows.ShadowViewGroup

/**
 * Tabs as on a device (the shadows below are registered in robolectric.properties). Robolectric's own TabActivity,
 * TabHost and TabSpec shadows keep tabs as bare specs: no indicator views, no child activity. These empty shadows let
 * the real classes run, so a tab's activity is started by the LocalActivityManager.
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

@Implements(TabActivity::class) class RealTabActivity : ShadowActivityGroup()
@Implements(TabHost::class) class RealTabHost : ShadowViewGroup()
@Implements(TabHost.TabSpec::class) class RealTabSpec

/** The real launch of a tab's activity asks the package manager about SDK sandboxes, which Robolectric's lacks. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
class NoSandboxActivities {
    companion object {
        @JvmStatic @Implementation
        fun isSdkSandboxActivityIntent(context: Context?, intent: Intent?): Boolean = false
    }
}

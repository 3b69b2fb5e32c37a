package tw.com.calmenix

import android.app.TabActivity
import android.content.Context
import android.content.Intent
import android.widget.TabHost
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityGroup
import org.robolectric.shadows.ShadowViewGroup

/*
 * Robolectric's own TabActivity, TabHost and TabSpec shadows keep tabs as bare specs: no indicator views, no child
 * activity. These empty shadows let the real classes run (@Config(shadows = [...])), so a tab's activity is started by
 * the LocalActivityManager as on a device.
 */
@Implements(TabActivity::class)
class RealTabActivity : ShadowActivityGroup()

@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class RealTabSpec

/** The real launch of a tab's activity asks the package manager about SDK sandboxes, which Robolectric's lacks. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
class NoSandboxActivities {
    companion object {
        @JvmStatic @Implementation
        fun isSdkSandboxActivityIntent(context: Context?, intent: Intent?): Boolean = false
    }
}

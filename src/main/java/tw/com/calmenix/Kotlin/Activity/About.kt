/*
 * Shows an about screen: onCreate requests a custom title bar, inflates the about layout, then
 * fills in the title bar, a five-entry menu and the installed version name, in that order. The
 * title and menu views are passed to the inherited setTitle and setMenu of ActivityWithMenu. The
 * version comes from the package manager's record for this app's own package.
 */
package tw.com.calmenix.Kotlin.Activity

import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.Button
import android.widget.TextView

import tw.com.calmenix.andlawbankbigsixlaw.R

class About : ActivityWithMenu() {

    internal var appVersion = ""

    internal var btnBookmarker: Button? = null
    internal var tvTitle: TextView? = null

    internal var myCursor: Cursor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because Android rejects window feature requests
        // once content is set, and setTitleStatus relies on this feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.second_about)
        context = this
        this.setTitleStatus()

        this.setMenu()

        this.getVerName()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setTitleStatus() {
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title)
        // The later !! assertions throw if either view is missing from the R.layout.title layout.
        btnBookmarker = window
                .findViewById(R.id.Common_Btn_Bookmarker)
        tvTitle = window
                .findViewById(R.id.Common_Title_Id)
        super.setTitle(tvTitle!!, btnBookmarker!!, "")
    }

    private fun getVerName() {
        val pm = packageManager
        try {
            val pi = pm.getPackageInfo(packageName, 0)
            val tvVer = findViewById(R.id.About_Version_Des) as TextView
            tvVer.text = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.v("CalmenixBSL", e.message, e)
        }

    }

    private fun setMenu() {
        val menu = arrayOfNulls<TextView>(5)
        menu[0] = findViewById(R.id.tvMainmenuLaw) as TextView
        menu[1] = findViewById(R.id.tvMainmenuNote) as TextView
        menu[2] = findViewById(R.id.tvMainmenuSearch) as TextView
        menu[3] = findViewById(R.id.tvMainmenuAbout) as TextView
        menu[4] = findViewById(R.id.tvMainmenuFcourt) as TextView

        val img_menu = arrayOfNulls<Button>(5)
        img_menu[0] = findViewById(R.id.img_mainmenu_law) as Button
        img_menu[1] = findViewById(R.id.img_mainmenu_note) as Button
        img_menu[2] = findViewById(R.id.img_mainmenu_search) as Button
        img_menu[3] = findViewById(R.id.img_mainmenu_about) as Button
        img_menu[4] = findViewById(R.id.img_mainmenu_fcourt) as Button

        // Index 3 matches the About entries in both arrays, which selects this screen's own item.
        val curSel = 3

        // requireNoNulls turns each nullable array into a non-null one and throws
        // IllegalArgumentException if any slot is null, so both arrays must keep the same
        // five-entry order.
        this.setMenu(menu.requireNoNulls(), img_menu.requireNoNulls(), curSel)
    }

}

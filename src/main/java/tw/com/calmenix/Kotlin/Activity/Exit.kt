/*
 * An activity that finishes at once when its CLOSE extra is missing or equals "1", and otherwise
 * opens Flname. A new intent delivered to an instance that is already running also finishes it.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class Exit : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extras are required here: an intent with no extras makes this throw before any check
        // runs.
        val myBundle: Bundle = this.getIntent().getExtras()!!
        if (myBundle.get("CLOSE") == null) {
            this.finish()
        } else if (myBundle.get("CLOSE") != null && myBundle.get("CLOSE")!!.toString() == "1") {
            this.finish()
        } else {
            val intent: Intent = Intent()
            if (!Utils.secondVersion) {
                intent.setClass(this, Flname::class.java)
            } else {
                intent.setClass(this, Flname::class.java)
            }
            startActivity(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.finish()
    }
}

/*
 * Provides a base Activity that the app's screens extend to share an options menu, key handling,
 * title-bar setup and a row of navigation buttons. Screens are told apart by their runtime simple
 * class name, so titles, back-key behavior and bookmark-button visibility depend on a subclass
 * being named exactly Flname, Fcourt, Searcher, Bookmarker, About or one of the *_Content names.
 * Options-menu navigation, goExit and setMenu all build explicit intents from the context field,
 * so setContext must run before them. Creating the options menu installs an inflater factory that
 * recolors legacy icon menu items, falling back to hackAndroid23 when direct creation fails.
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.AttributeSet
import android.util.Log
import android.view.InflateException
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.InputStream
import java.io.Reader
import tw.com.calmenix.andlawbankbigsixlaw.R

open class ActivityWithMenu : Activity() {

    /**
     * Base context for every explicit intent built here. While it is null, onOptionsItemSelected
     * returns false, and goExit or setMenu throw on the !! dereference.
     */
    @JvmField internal var context: Context? = null

    fun setContext(context: Context?) { this.context = context }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu XML resource.
        val inflater = menuInflater
        inflater.inflate(R.menu.mainmenu, menu)

        // Runs after the menu XML is inflated. The factory affects views this activity's
        // layoutInflater creates from then on, such as the menu item views built when the menu is
        // shown.
        setMenuBackground()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Declared once and assigned in exactly one branch, which the val rule allows because the
        // branches are exclusive.
        val toStartActivity: Intent
        val intent = Intent()

        // A null context makes the call unhandled for every item, including Exit and unknown ids.
        if (context == null) return false

        // Each navigation branch starts its screen and then finishes the current one, so moving
        // between top-level screens does not stack them in the back history.
        if (item.itemId == R.id.Menu_Flname_Id) {
            run {
                toStartActivity = intent
                toStartActivity.setClass(context!!, Flname::class.java)
                startActivity(toStartActivity)
            }
            finish()
        } else if (item.itemId == R.id.Menu_Fcourt_Id) {
            run {
                toStartActivity = intent
                toStartActivity.setClass(context!!, Fcourt::class.java)
                startActivity(toStartActivity)
            }
            finish()
        } else if (item.itemId == R.id.Menu_Searcher_Id) {
            run {
                toStartActivity = intent
                toStartActivity.setClass(context!!, Searcher::class.java)
                startActivity(toStartActivity)
            }
            finish()
        } else if (item.itemId == R.id.Menu_bookmarker_Id) {
            run {
                toStartActivity = intent
                toStartActivity.setClass(context!!, Bookmarker::class.java)
                startActivity(toStartActivity)
            }
            finish()
        } else if (item.itemId == R.id.Menu_About_Id) {
            run {
                toStartActivity = intent
                toStartActivity.setClass(context!!, About::class.java)
                startActivity(toStartActivity)
            }
            finish()
        } else if (item.itemId == R.id.Menu_Exit_Id) {
            // Confirming calls goExit; cancelling only closes the dialog. The current activity
            // stays open until the user confirms.
            AlertDialog.Builder(this)
                    .setMessage("確定退出系統？")
                    .setPositiveButton("確認") { dialog, which -> goExit() }
                    .setNegativeButton("取消") { dialog, which -> }
                    .show()
        } else {
            // Ids not listed here go to the framework default; every listed id falls through to
            // return true.
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Requires a non-null context.
     */
    private fun goExit() {
        val toExit = Intent()
        toExit.setClass(context!!, Exit::class.java)
        // CLEAR_TOP together with SINGLE_TOP means that if an Exit instance is already in the
        // task, the activities above it are removed and that instance receives the intent through
        // onNewIntent instead of a new one being created.
        toExit.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        toExit.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val bundle = Bundle()
        // Passes the string "1" under the key "CLOSE" to Exit.
        bundle.putString("CLOSE", "1")
        toExit.putExtras(bundle)
        startActivity(toExit)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // simpleName is the bare class name, so a subclass of one of these screens with a
        // different name will not match.
        val className = this.javaClass.simpleName

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the five top-level screens, Back asks before exiting instead of closing the
            // screen. On any other screen, Back goes to the default handling below.
            if (className == "Flname" || className == "Fcourt" || className == "Searcher" ||
                    className == "Bookmarker" || className == "About") {
                AlertDialog.Builder(this)
                        .setMessage("確定退出系統？")
                        .setPositiveButton("確認") { dialog, which -> goExit() }
                        .setNegativeButton("取消") { dialog, which -> }
                        .show()
                // Returning false here does not pass the key to super, so the screen is not
                // finished by this press.
                return false
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key always replaces the current screen with Searcher, even when the
            // current screen is already Searcher.
            val toStartActivity = Intent(this, Searcher::class.java)
            startActivity(toStartActivity)
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Example: on Flname the title becomes "法規類別" and sTitle is ignored, while on Flname_Content
     * the button is shown and the title is sTitle. INVISIBLE keeps the button's layout space and
     * GONE removes it.
     */
    protected fun setTitle(tvTitle: TextView, btnBookmarker: Button, sTitle: String) {

        val className = this.javaClass.simpleName

        if (className == "Flname") {
            btnBookmarker.visibility = View.INVISIBLE
            tvTitle.text = "法規類別"
        } else if (className == "Fcourt") {
            btnBookmarker.visibility = View.GONE
            tvTitle.text = "大法官解釋"
        } else if (className == "Searcher") {
            btnBookmarker.visibility = View.GONE
            tvTitle.text = "搜尋"
        } else if (className == "Bookmarker") {
            btnBookmarker.visibility = View.GONE
            tvTitle.text = "書籤"
        } else if (className == "About") {
            btnBookmarker.visibility = View.GONE
            tvTitle.text = "關於法源"
        } else {
            // Only the three *_Content screens show the bookmark button. Every other unlisted
            // class hides it but still takes sTitle.
            if (className == "Flname_Content") {
                btnBookmarker.visibility = View.VISIBLE
            } else if (className == "Fcourt_Content") {
                btnBookmarker.visibility = View.VISIBLE
            } else if (className == "Fjudge_Content") {
                btnBookmarker.visibility = View.VISIBLE
            } else {
                btnBookmarker.visibility = View.INVISIBLE
            }
            tvTitle.text = sTitle
        }
    }

    // Restyles the legacy icon menu items with a black background and white text.
    private fun setMenuBackground() {
        layoutInflater.factory = object : LayoutInflater.Factory {
            override fun onCreateView(name: String?, context: Context?, attrs: AttributeSet?): View? {

                // Every other tag name returns null, which lets the inflater create that view the
                // default way.
                if (name.equals("com.android.internal.view.menu.IconMenuItemView", ignoreCase = true)) {
                    try {
                        val inflater: LayoutInflater = layoutInflater

                        // One-element array used as a writable holder, so that hackAndroid23's
                        // anonymous parser can hand back the view it creates.
                        val view: Array<View?> = arrayOfNulls(1)
                        try {
                            view[0] = inflater.createView(name, null, attrs)
                        } catch (e: InflateException) {
                            // If this also fails to create a view, view[0] stays null and the
                            // factory returns null.
                            hackAndroid23(name!!, attrs!!, inflater, view)
                        }

                        // Posting delays the recoloring to a later pass of this thread's message
                        // loop, after the view has been returned to the inflater. The safe calls
                        // skip it when creation failed.
                        Handler().post {
                            view[0]?.setBackgroundColor(Color.BLACK)
                            (view[0] as TextView?)?.setTextColor(Color.WHITE)
                        }
                        return view[0]
                    } catch (e: Exception) {
                        Log.e("##Menu##", "Could not create a custom view for menu: " + e.message, e)
                        return null
                    }

                }
                return null
            }
        }
    }

    /**
     * tvTitle and btnMenu need at least five entries, and iSwitch must be a valid tvTitle index.
     * Button slots map as 0 Flname, 1 Bookmarker, 2 Searcher, 3 About, 4 Fcourt.
     */
    fun setMenu(tvTitle: Array<TextView>, btnMenu: Array<Button>, iSwitch: Int) {
        //--- 選單標題
        for (iNum in 0..4) {
            // All titles are reset to gray first, so that only the iSwitch entry stands out once
            // setTitleFocus runs.
            tvTitle[iNum].setTextColor(Color.GRAY)
            val intent = Intent()
            when (iNum) {
                0 -> intent.setClass(context!!, Flname::class.java)
                1 -> intent.setClass(context!!, Bookmarker::class.java)
                2 -> intent.setClass(context!!, Searcher::class.java)
                3 -> intent.setClass(context!!, About::class.java)
                4 -> intent.setClass(context!!, Fcourt::class.java)
            }
            setMenuLink(btnMenu[iNum], intent)
        }

        setTitleFocus(tvTitle, iSwitch)
        // While this window is shown, it keeps the screen from turning off.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun setTitleFocus(tvTitle: Array<TextView>, iSwitch: Int) {
        tvTitle[iSwitch].setTextColor(Color.WHITE)
        // The title text is parsed as HTML, so characters such as < or & in it are read as markup
        // rather than shown as typed.
        val srtHtml = Html.fromHtml("<b>" + tvTitle[iSwitch].text + "</b>")
        tvTitle[iSwitch].setText(srtHtml, TextView.BufferType.SPANNABLE)
    }

    private fun setMenuLink(btnMenu: Button, intent: Intent) {
        // Unlike the options menu, a button click starts the target without finishing the current
        // screen and without flags, so each click pushes a new instance.
        btnMenu.setOnClickListener { startActivity(intent) }
    }


    companion object {

        // Creates the view from inside a stub parser's next(), then aborts the inflation.
        internal fun hackAndroid23(name: String, attrs: AttributeSet, inflater: LayoutInflater, view: Array<View?>) {
            try {
                // LayoutInflater.inflate reads the parser by calling next(), so createView runs
                // while an inflate call is in progress. The XmlPullParserException thrown
                // afterward is wrapped by the inflater as an InflateException, which the catch
                // below swallows.
                inflater.inflate(object : XmlPullParser {
                    // Every other member is an inert stub, since inflation stops at the first
                    // next() call.
                    override fun defineEntityReplacementText(entityName: String, replacementText: String) {
                    }

                    override fun getAttributeCount(): Int {
                        return 0
                    }

                    override fun getAttributeName(index: Int): String? {
                        return null
                    }

                    override fun getAttributeNamespace(index: Int): String? {
                        return null
                    }

                    override fun getAttributePrefix(index: Int): String? {
                        return null
                    }

                    override fun getAttributeType(index: Int): String? {
                        return null
                    }

                    override fun getAttributeValue(index: Int): String? {
                        return null
                    }

                    override fun getAttributeValue(namespace: String, name: String): String? {
                        return null
                    }

                    override fun getColumnNumber(): Int {
                        return 0
                    }

                    override fun getDepth(): Int {
                        return 0
                    }

                    override fun getEventType(): Int {
                        return 0
                    }

                    override fun getFeature(name: String): Boolean {
                        return false
                    }

                    override fun getInputEncoding(): String? {
                        return null
                    }

                    override fun getLineNumber(): Int {
                        return 0
                    }

                    override fun getName(): String? {
                        return null
                    }

                    override fun getNamespace(): String? {
                        return null
                    }

                    override fun getNamespace(prefix: String): String? {
                        return null
                    }

                    override fun getNamespaceCount(depth: Int): Int {
                        return 0
                    }

                    override fun getNamespacePrefix(pos: Int): String? {
                        return null
                    }

                    override fun getNamespaceUri(pos: Int): String? {
                        return null
                    }

                    override fun getPositionDescription(): String? {
                        return null
                    }

                    override fun getPrefix(): String? {
                        return null
                    }

                    override fun getProperty(name: String): Any? {
                        return null
                    }

                    override fun getText(): String? {
                        return null
                    }

                    override fun getTextCharacters(holderForStartAndLength: IntArray): CharArray? {
                        return null
                    }

                    override fun isAttributeDefault(index: Int): Boolean {
                        return false
                    }

                    override fun isEmptyElementTag(): Boolean {
                        return false
                    }

                    override fun isWhitespace(): Boolean {
                        return false
                    }

                    override fun next(): Int {
                        try {
                            // The cast requires the created view to be a TextView. Creation
                            // failures are ignored here, which leaves view[0] null.
                            view[0] = inflater.createView(name, null, attrs) as TextView
                        } catch (e: InflateException) {
                        } catch (e: ClassNotFoundException) {
                        }
                        // Always thrown, so that inflate stops after this single view is created
                        // and never parses further input.
                        throw XmlPullParserException("exit")
                    }

                    override fun nextTag(): Int {
                        return 0
                    }

                    override fun nextText(): String? {
                        return null
                    }

                    override fun nextToken(): Int {
                        return 0
                    }

                    override fun require(type: Int, namespace: String, name: String) {
                    }

                    override fun setFeature(name: String, state: Boolean) {
                    }

                    override fun setInput(inputStream: InputStream, inputEncoding: String) {
                    }

                    override fun setInput(`in`: Reader) {
                    }

                    override fun setProperty(name: String, value: Any) {
                    }
                }, null, false)
            } catch (e: InflateException) {
            }
        }
    }
}

package tw.com.calmenix

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView

/** Idles the main looper until [get] gives a value (not null, not false), as screens fill themselves from worker threads. */
fun <T> waitFor(get: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10000
    while (true) {
        App.idle()
        get()?.takeIf { it != false }?.let { return it }
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

/** Opens [cls] with the string extras that its callers put. */
fun open(cls: Class<*>, vararg extras: Pair<String, String>) =
        App.open(Intent(App.app, cls).apply { extras.forEach { putExtra(it.first, it.second) } })

/** The list [id] of this screen, once the screen's worker has set its adapter. */
fun Activity.list(id: Int): ListView = findViewById<ListView>(id).apply { waitFor<Any> { adapter } }

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun ListView.row(pos: Int) = adapter.getView(pos, null, this)
fun ListView.rows(id: Int) = (0 until adapter.count).map { row(it).findViewById<TextView>(id).text.toString() }
fun ListView.click(pos: Int) = performItemClick(row(pos), pos, adapter.getItemId(pos))

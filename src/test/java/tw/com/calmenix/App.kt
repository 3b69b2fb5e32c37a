package tw.com.calmenix

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.google.android.vending.expansion.downloader.Helpers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tw.com.calmenix.Kotlin.Activity.AndCalmeNixMain
import tw.com.calmenix.Kotlin.Activity.SampleDownloaderService
import tw.com.calmenix.Kotlin.Activity.Utils
import tw.com.calmenix.Kotlin.db.SmallLawSQL
import java.io.File

/** The system's part for the tests: the sideloaded expansion file, the service binding and the activity starts. */
object App {
    const val OBB = "main.205.tw.com.calmenix.andlawbankbigsixlaw.obb"
    val app get() = RuntimeEnvironment.getApplication()

    /** Puts the sample expansion file where the downloader's Helpers look for it; returns that folder. */
    fun sideload(size: Long? = null): File {
        val dir = File(Helpers.getSaveFilePath(app)).apply { mkdirs() }
        val file = File("src/main/obb/$OBB").copyTo(File(dir, OBB), true)
        if (size != null) java.io.RandomAccessFile(file, "rw").use { it.setLength(size) }
        return dir
    }

    /**
     * As the start screen leaves it: the sample in place and Utils holding its path. SmallLawSQL fixes its path once
     * per JVM, so the sample is also put where an earlier test had it.
     */
    fun sample() {
        val dir = sideload()
        Utils.externalDBDir = dir.path
        Utils.externalDbFile = OBB
        val fixed = File(SmallLawSQL.DATABASE_FILE_PATH, SmallLawSQL.DATABASE_NAME)
        if (fixed != File(dir, OBB)) File(dir, OBB).copyTo(fixed, true)
    }

    /** Lets a bind to the downloader service reach the service, as the system does. */
    fun bindDownloader() {
        val intent = Intent(app, SampleDownloaderService::class.java)
        val binder = Robolectric.setupService(SampleDownloaderService::class.java).onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                ComponentName(app, SampleDownloaderService::class.java), binder)
    }

    /** Starts the app from its launcher with the sample in place and follows it to the law categories. */
    fun launch(): Activity {
        sample()
        val start = Robolectric.buildActivity(AndCalmeNixMain::class.java).setup().get()
        return next(next(start))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The intent that [from] started last, waiting for one started from a worker thread. */
    fun started(from: Activity, waitMs: Long = 10000): Intent? {
        val deadline = System.currentTimeMillis() + waitMs
        while (true) {
            idle()
            shadowOf(from).nextStartedActivity?.let { return it }
            if (System.currentTimeMillis() > deadline) return null
            Thread.sleep(50)
        }
    }

    /** Starts, as the system would, the activity that [from] asked for. */
    fun next(from: Activity): Activity = open(started(from) ?: error("${from.javaClass.simpleName} started nothing"))

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
        idle()
        return activity
    }
}

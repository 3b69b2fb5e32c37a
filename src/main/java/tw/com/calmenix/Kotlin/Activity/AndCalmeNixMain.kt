/*
 * Checks whether the app's single main expansion file is already present with the expected size,
 * and either moves straight on or runs the expansion downloader service until the file arrives.
 * onCreate builds the expected file list in the shared xAPKS array. If the file is present,
 * runProc removes other files from the expansion folder and go() hands over to the Exit activity.
 * If it is not, exec() binds the download UI and starts the service. The stub created there
 * connects in onStart, and the service then reports state and progress through the
 * IDownloaderClient callbacks. A COMPLETED state starts validateXAPKZipFiles, whose success path
 * also ends in go().
 */
package tw.com.calmenix.Kotlin.Activity

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.os.Messenger
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.vending.expansion.downloader.DownloadProgressInfo
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller
import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.expansion.downloader.IDownloaderClient
import com.google.android.vending.expansion.downloader.IDownloaderService
import com.google.android.vending.expansion.downloader.IStub

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import tw.com.calmenix.Kotlin.db.SystemSQL
import tw.com.calmenix.andlawbankbigsixlaw.R

class AndCalmeNixMain : Activity(), IDownloaderClient {

    /**
     * Mirrors the pause button's label: true means the button currently offers "resume", so the
     * next click sends requestContinueDownload.
     */
    private var mStatePaused: Boolean = false
    /**
     * Last downloader state shown in mStatusText; it starts at 0, so setState only rewrites the
     * text when a different state arrives.
     */
    private var mState: Int = 0

    /**
     * Set by the verify-cancel click and by onDestroy; unzip checks it after each 1 KB chunk and
     * stops copying once it is true.
     */
    var mCancelValidation: Boolean = false

    private var mPB: ProgressBar? = null
    private var mStatusText: TextView? = null
    private var mProgressFraction: TextView? = null
    private var mProgressPercent: TextView? = null
    private var mAverageSpeed: TextView? = null
    private var mTimeRemaining: TextView? = null
    private var mDashboard: View? = null
    private var mCellMessage: View? = null
    private var mPauseButton: Button? = null
    private var mWiFiSettingsButton: Button? = null

    private var mRemoteService: IDownloaderService? = null
    private var mDownloaderClientStub: IStub? = null

    /**
     * Expected byte size of the expansion file, parsed from the Obb_CompressSize string resource
     * in onCreate and compared against the file on disk.
     */
    private var lExternalFileSize: Long = 0
    private var ltotalCompressedLength: Long = 0

    private var oSystemSQL: SystemSQL? = null

    /**
     * Guards against launching Exit twice; go() sets it, and onPostExecute only calls go() while
     * it is still false.
     */
    var bEntered = false

    /**
     * Destination folder for unzip output; it must be set before unzip runs, because File(null,
     * name) resolves the name relative to the working directory.
     */
    var fileDesDir: File? = null

    /**
     * Reads versionCode from the package manager and also stores it in the shared iVersionCode. If
     * the lookup fails, the previously stored value (0 on first use) is returned.
     */
    private val verCode: Int
        get() {
            try {
                iVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                Log.v("ExampleApp", e.message, e)
            }

            return iVersionCode
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Order matters here: externalDBDir and xAPKS must be filled before expansionFilesDelivered
     * runs, because that method reads xAPKS with !! and writes Utils.externalDbFile.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start)
        Utils.externalDBDir = Helpers.getSaveFilePath(this)

        iVersionCode = verCode
        // The resource must hold a plain decimal number; parseLong throws otherwise, and this line
        // runs outside the try block below.
        lExternalFileSize = java.lang.Long.parseLong(getString(R.string.Obb_CompressSize))

        // A single main expansion file whose version equals the app's versionCode. For example,
        // versionCode 12 with size 3000 expects a main file for version 12 that is exactly 3000
        // bytes long.
        xAPKS = arrayOf(XAPKFile(true, iVersionCode, lExternalFileSize))
        try {
            // In test mode the file check is skipped entirely and clearOtherObb is not run.
            if (Utils.bTest) {
                runProc()
            } else if (expansionFilesDelivered()) {
                Log.v("ExampleApp", "get to start")
                runProc()
            } else {
                exec()
            }
        } catch (e: Exception) {
            Log.v("ExampleApp", e.message, e)
        }

    }

    /**
     * Runs on a worker thread so that the two-second sleep does not block the UI. Only the view
     * change is posted back with runOnUiThread.
     */
    private fun runProc() {
        object : Thread() {

            override fun run() {
                try {
                    runOnUiThread { findViewById<LinearLayout>(R.id.downloadview).visibility = View.INVISIBLE }
                    Thread.sleep(2000)
                    if (!Utils.bTest) clearOtherObb()
                    go()
                } catch (e: Exception) {
                    Log.v("ExampleApp", e.message, e)
                }

            }
        }.start()
    }

    /**
     * Walks the expansion save folder and deletes each entry whose name differs from
     * Utils.externalDbFile, which expansionFilesDelivered sets. When the folder is missing, is not
     * a directory or is empty, nothing is deleted.
     */
    fun clearOtherObb() {
        val file = File(Utils.externalDbFile)

        val dir = File(Utils.externalDBDir)

        if (dir.exists() && dir.isDirectory && dir.list().size > 0) {
            for (sFilePath in dir.list()) {

                if (file.toString() != sFilePath) {
                    val otherFile = File(dir.toString() + File.separator + sFilePath)
                    otherFile.delete()
                }
            }
        }
    }

    /**
     * initializeDownloadUI must run before onStart, because onStart only connects the stub when
     * mDownloaderClientStub is already set.
     */
    private fun exec() {
        initializeDownloadUI()
        if (!expansionFilesDelivered()) {
            try {
                val launchIntent = intent
                val intentToLaunchThisActivityFromNotification = Intent(this, javaClass)
                // NEW_TASK plus CLEAR_TOP make a tap on the download notification bring back this
                // activity instead of stacking a new copy on top of it.
                intentToLaunchThisActivityFromNotification.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                // The action and categories are copied so the relaunch intent matches the one that
                // started the activity.
                intentToLaunchThisActivityFromNotification.action = launchIntent.action

                if (launchIntent.categories != null) {
                    for (category in launchIntent.categories) {
                        intentToLaunchThisActivityFromNotification.addCategory(category)
                    }
                }

                val pendingIntent = PendingIntent.getActivity(this, 0,
                        intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT)

                // The library compares the service's own view of the expansion files with what is
                // on disk. It returns NO_DOWNLOAD_REQUIRED when nothing needs fetching; otherwise
                // it starts the service, which later reports back through the stub.
                val startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                        pendingIntent, SampleDownloaderService::class.java)

                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    initializeDownloadUI()
                    try {
                        val relaunchIntent = intent
                        val intentToRelaunchThisActivityFromNotification = Intent(this, javaClass)
                        intentToRelaunchThisActivityFromNotification.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intentToRelaunchThisActivityFromNotification.action = relaunchIntent.action

                        if (relaunchIntent.categories != null) {
                            for (category in relaunchIntent.categories) {
                                intentToRelaunchThisActivityFromNotification.addCategory(category)
                            }
                        }

                        val relaunchPendingIntent = PendingIntent.getActivity(this, 0,
                                intentToRelaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT)

                        val restartResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                                relaunchPendingIntent, SampleDownloaderService::class.java)

                        if (restartResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                            initializeDownloadUI()
                            return
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        Log.e("ExampleApp", "Cannot find own package! MAYDAY!")
                        e.printStackTrace()
                    }
                    return
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.v("ExampleApp", "Cannot find own package! MAYDAY!")
                e.printStackTrace()
            }

        } else {
            validateXAPKZipFiles()
        }
    }

    /**
     * Setting the cancel flag first stops any unzip copy loop still running on the AsyncTask
     * thread before the database helper is released.
     */
    override fun onDestroy() {
        mCancelValidation = true
        if (oSystemSQL != null) {
            val db = oSystemSQL!!.database
            if (db != null && !db.isOpen) {
                oSystemSQL!!.closeDatabase()
            }
            oSystemSQL!!.close()
            oSystemSQL = null
        }
        super.onDestroy()
    }

    /**
     * Compares the first CONFIG row with the current build. It returns true only when the stored
     * versioncode equals iVersionCode and the stored size equals lSize. For example, a row of
     * "12","3000" matches versionCode 12 with lSize 3000. A null cursor or an empty table gives
     * false.
     */
    private fun chkDBUpdate(lSize: Long): Boolean {
        var chkDBUpdate = false
        val cursor = oSystemSQL!!.getData("SELECT _id,versioncode,size FROM CONFIG")

        if (cursor != null) {
            cursor.moveToFirst()
            if (cursor.count > 0) {

                // Both columns are stored as text and parsed here, so a non-numeric value throws
                // NumberFormatException.
                val iData_verCode = Integer.parseInt(cursor.getString(cursor.getColumnIndex("versioncode")))

                if (iVersionCode == iData_verCode) {
                    val lSize_DB = java.lang.Long.parseLong(cursor.getString(cursor.getColumnIndex("size")))
                    if (lSize == lSize_DB) {
                        chkDBUpdate = true
                    }
                }
            }
            cursor.close()
        }
        return chkDBUpdate
    }

    /**
     * Writes the current version name, version code, ltotalCompressedLength and today's date
     * (yyyyMMdd, e.g. 20240131) into CONFIG. The UPDATE has no WHERE clause, so every row is
     * changed. Any failure is only logged.
     */
    private fun setDBVersion() {
        try {
            val mPm = packageManager
            val sfmt = SimpleDateFormat("yyyyMMdd")

            val sSQL = "UPDATE CONFIG SET version='" +
                    mPm.getPackageInfo(packageName, 0).versionName +
                    "',versioncode='" + iVersionCode +
                    "',size='" + ltotalCompressedLength + "'" +
                    ",recentUpdateDate='" +
                    sfmt.format(Date()) + "'"
            oSystemSQL!!.update(sSQL)
        } catch (e: Exception) {
            Log.v("ExampleApp", e.message, e)
        }

    }

    /**
     * Opens Exit with CLOSE set to "0" and finishes this activity. It may be called from runProc's
     * worker thread as well as from the UI thread.
     */
    fun go() {
        bEntered = true
        val mIntent = Intent()
        mIntent.setClass(this, Exit::class.java)


        val bundle = Bundle()
        bundle.putString("CLOSE", "0")
        mIntent.putExtras(bundle)

        startActivity(mIntent)
        finish()
    }

    private fun setState(newState: Int) {
        if (mState != newState) {
            mState = newState
            mStatusText!!.setText(Helpers.getDownloaderStringResourceIDFromState(newState))
        }
    }

    private fun setButtonPausedState(paused: Boolean) {
        mStatePaused = paused
        // The label names the action the next click will take, so a paused download shows
        // "resume".
        val msg = if (paused)
            R.string.text_button_resume
        else
            R.string.text_button_pause
        mPauseButton!!.setText(msg)
    }

    /**
     * Loops over xAPKS and returns false at the first file that is missing or has the wrong size;
     * doesFileExist is called with false, so a mismatched file is left in place. Each name is
     * stored in Utils.externalDbFile before its check, so the field is set even when the result is
     * false.
     */
    internal fun expansionFilesDelivered(): Boolean {
        for (xf in xAPKS!!) {
            val fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion)
            Utils.externalDbFile = fileName
            if (!Helpers.doesFileExist(this, fileName,
                            xf.mFileSize, false))
                return false
        }
        return true
    }

    internal fun validateXAPKZipFiles() {
        // Checks the expansion files again off the UI thread. The pre and post steps update the
        // dashboard, and the result decides between continuing to Exit and offering only a cancel
        // button.
        object : AsyncTask<Any, DownloadProgressInfo, Boolean>() {

            override fun onPreExecute() {
                mDashboard!!.visibility = View.VISIBLE
                mCellMessage!!.visibility = View.GONE
                mStatusText!!.setText(R.string.text_verifying_download)
                // The pause button is turned into a cancel-verify control but is hidden, so the
                // listener is only reachable if something else makes the button visible.
                mPauseButton!!.setOnClickListener {
                    mCancelValidation = true
                }
                mPauseButton!!.visibility = View.INVISIBLE
                mPauseButton!!.setText(R.string.text_button_cancel_verify)

                super.onPreExecute()
            }

            /**
             * Repeats the name-and-size check of expansionFilesDelivered without writing
             * Utils.externalDbFile. Nothing here publishes progress, so onProgressUpdate only
             * fires from unzip.
             */
            override fun doInBackground(vararg params: Any): Boolean {
                for (xf in xAPKS!!) {
                    val fileName = Helpers.getExpansionAPKFileName(this@AndCalmeNixMain, xf.mIsMain, xf.mFileVersion)
                    if (!Helpers.doesFileExist(this@AndCalmeNixMain, fileName, xf.mFileSize, false)) {
                        return false
                    }
                }
                return true
            }

            /**
             * Progress from unzip is shown through the same method the download service uses, so
             * the bar, percent and fraction reflect bytes written.
             */
            override fun onProgressUpdate(vararg values: DownloadProgressInfo) {
                onDownloadProgress(values[0])
                super.onProgressUpdate(*values)
            }

            override fun onPostExecute(result: Boolean) {
                if (result) {
                    mDashboard!!.visibility = View.VISIBLE
                    mCellMessage!!.visibility = View.GONE
                    mStatusText!!.setText(R.string.text_validation_complete)
                    // Stale expansion files are removed only after validation succeeds, and never
                    // in test mode.
                    if (!Utils.bTest) clearOtherObb()
                    if (!bEntered) go()
                } else {
                    mDashboard!!.visibility = View.VISIBLE
                    mCellMessage!!.visibility = View.GONE
                    mStatusText!!.setText(R.string.text_validation_failed)
                    // On failure the only action left is to close the activity.
                    mPauseButton!!.setOnClickListener { finish() }
                    mPauseButton!!.visibility = View.VISIBLE
                    mPauseButton!!.setText(android.R.string.cancel)
                }
                super.onPostExecute(result)
            }

            /**
             * Extracts every entry of the archive at sSourceFileName into the single file
             * fileDesDir/sOutPutFileName, reporting written bytes against totalCompressedLength.
             * It returns false for an archive with no entries or when an exception occurs before
             * the first entry is fully copied.
             */
            fun unzip(sSourceFileName: String, sOutPutFileName: String,
                      totalCompressedLength: Long): Boolean {
                var success = false
                var fis: FileInputStream? = null
                var fos: FileOutputStream? = null
                var zis: ZipInputStream? = null

                try {
                    Log.v("ExampleApp", totalCompressedLength.toString())
                    val f = File(fileDesDir, sOutPutFileName)

                    // Any old output is removed first. The existence check that follows then only
                    // sees a file if the delete did not succeed, and in that case nothing is
                    // extracted.
                    if (f.exists()) {
                        f.delete()
                    }

                    if (File(fileDesDir, sOutPutFileName).exists()) {
                        Log.v("ExampleApp", "exist")
                    } else {


                        fis = FileInputStream(File(sSourceFileName))

                        val buffer = ByteArray(1024)

                        zis = ZipInputStream(BufferedInputStream(fis))
                        var ze: ZipEntry? = zis.nextEntry
                        while (ze != null) {


                            // Each entry reopens the output without append, so a later entry
                            // overwrites what an earlier one wrote.
                            fos = FileOutputStream(File(fileDesDir,
                                    sOutPutFileName))

                            var len = zis.read(buffer)
                            // The byte count restarts for every entry. With 1 KB reads, 3 chunks
                            // of an entry report 3072 out of totalCompressedLength.
                            var size: Long = 0
                            var bfalse = false
                            while (len > 0) {
                                fos!!.write(buffer, 0, len)
                                size = size + len
                                publishProgress(DownloadProgressInfo(
                                        totalCompressedLength, size, 0, 0f))
                                if (mCancelValidation) {
                                    bfalse = true
                                    break
                                }
                                len = zis.read(buffer)
                            }

                            // A cancelled copy still reports true
                            if (mCancelValidation && bfalse) return true
                            success = true
                            ze = zis.nextEntry
                        }
                    }

                } catch (e: Exception) {
                    Log.v("ExampleApp", e.message, e)
                } finally {
                    // All three streams are closed in one try, so an exception on an earlier close
                    // skips the later ones.
                    try {
                        zis?.close()
                        fis?.close()
                        fos?.close()
                    } catch (e: Exception) {
                        Log.v("ExampleApp", e.message, e)
                    }

                }

                return success
            }
        }.execute(Any())
    }

    /**
     * Creates the client stub and binds every dashboard view. Every view field is later used with
     * !!, so this must run before any state or progress callback.
     */
    private fun initializeDownloadUI() {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                SampleDownloaderService::class.java)

        mPB = findViewById<View>(R.id.progressBar) as ProgressBar
        mStatusText = findViewById<View>(R.id.statusText) as TextView
        mProgressFraction = findViewById<View>(R.id.progressAsFraction) as TextView
        mProgressPercent = findViewById<View>(R.id.progressAsPercentage) as TextView
        mAverageSpeed = findViewById<View>(R.id.progressAverageSpeed) as TextView
        mTimeRemaining = findViewById<View>(R.id.progressTimeRemaining) as TextView
        mDashboard = findViewById(R.id.downloaderDashboard)
        mCellMessage = findViewById(R.id.approveCellular)
        mPauseButton = findViewById<View>(R.id.pauseButton) as Button
        mWiFiSettingsButton = findViewById<View>(R.id.wifiSettingsButton) as Button

        // The pause/resume click relies on mRemoteService, which is only set once
        // onServiceConnected has run; a click before that throws.
        mPauseButton!!.setOnClickListener {
            if (mStatePaused) {
                mRemoteService!!.requestContinueDownload()
            } else {
                mRemoteService!!.requestPauseDownload()
            }
            setButtonPausedState(!mStatePaused)
        }

        mWiFiSettingsButton!!.setOnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }

        (findViewById<View>(R.id.resumeOverCellular) as Button).setOnClickListener {
            mRemoteService!!.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR)
            mRemoteService!!.requestContinueDownload()
            mCellMessage!!.visibility = View.GONE
        }
    }

    /**
     * Connecting in onStart and disconnecting in onStop ties the service callbacks to the visible
     * lifetime. When the files were already present, the stub is null and nothing connects.
     */
    override fun onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub!!.connect(this)
        }
        super.onStart()
    }

    override fun onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub!!.disconnect(this)
        }
        super.onStop()
    }

    /**
     * Wraps the service messenger in a proxy and passes our own messenger back, which is how the
     * service learns where to send state and progress updates.
     */
    override fun onServiceConnected(m: Messenger) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m)
        mRemoteService!!.onClientUpdated(mDownloaderClientStub!!.messenger)
    }

    /**
     * Maps each downloader state to dashboard visibility, cellular-prompt visibility, progress-bar
     * mode and pause-button label. Failure states hide the dashboard. The two need-cellular states
     * hide it and show the cellular prompt instead. Unknown states are treated as paused with an
     * indeterminate bar.
     */
    override fun onDownloadStateChanged(newState: Int) {
        setState(newState)
        var showDashboard = true
        var showCellMessage = false
        var paused: Boolean
        var indeterminate: Boolean
        when (newState) {
            IDownloaderClient.STATE_IDLE -> {
                paused = false
                indeterminate = true
            }
            IDownloaderClient.STATE_CONNECTING, IDownloaderClient.STATE_FETCHING_URL -> {
                paused = false
                indeterminate = true
            }
            IDownloaderClient.STATE_DOWNLOADING -> {
                paused = false
                indeterminate = false
            }

            IDownloaderClient.STATE_FAILED_CANCELED, IDownloaderClient.STATE_FAILED, IDownloaderClient.STATE_FAILED_FETCHING_URL, IDownloaderClient.STATE_FAILED_UNLICENSED -> {
                paused = true
                showDashboard = false
                indeterminate = false
            }
            IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION -> {
                showDashboard = false
                paused = true
                indeterminate = false
                showCellMessage = true
            }

            IDownloaderClient.STATE_PAUSED_BY_REQUEST -> {
                paused = true
                indeterminate = false
            }

            IDownloaderClient.STATE_PAUSED_ROAMING, IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE -> {
                paused = true
                indeterminate = false
            }

            // Completion starts validation and returns early, so the dashboard, cellular prompt
            // and button are left as the previous state set them.
            IDownloaderClient.STATE_COMPLETED -> {
                Log.v("ExampleApp", "Go to check download file")
                validateXAPKZipFiles()
                return
            }

            else -> {
                paused = true
                indeterminate = true
            }
        }
        val newDashboardVisibility = if (showDashboard) View.VISIBLE else View.GONE
        // Visibility is only assigned when it actually changes.
        if (mDashboard!!.visibility != newDashboardVisibility) {
            mDashboard!!.visibility = newDashboardVisibility
        }
        val cellMessageVisibility = if (showCellMessage) View.VISIBLE else View.GONE
        if (mCellMessage!!.visibility != cellMessageVisibility) {
            mCellMessage!!.visibility = cellMessageVisibility
        }

        mPB!!.isIndeterminate = indeterminate
        setButtonPausedState(paused)
    }

    /**
     * Byte counts are shifted right by 8 before going into the Int-based ProgressBar, so large
     * files stay within range. For example, a total of 1,048,576 gives max 4096, and progress of
     * 524,288 gives 2048. The percent line computes 524,288*100/1,048,576 = 50%. mOverallTotal
     * must be non-zero, or that division throws.
     */
    override fun onDownloadProgress(progress: DownloadProgressInfo) {
        mAverageSpeed!!.text = getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed))
        mTimeRemaining!!.text = getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining))

        progress.mOverallTotal = progress.mOverallTotal
        mPB!!.max = (progress.mOverallTotal shr 8).toInt()
        mPB!!.progress = (progress.mOverallProgress shr 8).toInt()
        mProgressPercent!!.text = (progress.mOverallProgress.toLong() * 100 / progress.mOverallTotal).toString() + "%"
        mProgressFraction!!.text = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal)
    }

    /**
     * Describes one expected expansion file: whether it is the main file (rather than the patch
     * file), its version number and its exact size in bytes.
     */
    class XAPKFile(
            val mIsMain: Boolean,
            val mFileVersion: Int,
            val mFileSize: Long
    )

    companion object {

        /**
         * Shared by all instances in the process: written by the verCode getter and read by
         * chkDBUpdate and setDBVersion.
         */
        private var iVersionCode: Int = 0

        /**
         * Filled in onCreate; expansionFilesDelivered and validateXAPKZipFiles read it with !!, so
         * they must not run before onCreate.
         */
        internal var xAPKS: Array<XAPKFile>? = null
        private val SMOOTHING_FACTOR = 0.005f
    }
}

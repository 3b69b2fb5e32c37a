package tw.com.calmenix.Kotlin.Activity

import com.google.android.vending.expansion.downloader.impl.DownloaderService

/** The app's expansion-file download service; all of its behaviour is the base's. */
class SampleDownloaderService : DownloaderService()

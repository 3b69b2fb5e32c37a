// Stand-in for the Google Play expansion-file downloader library: file names, paths and display texts.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
    /** The folder of the app's expansion files: <external storage>/Android/obb/<package>. */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
    }

    /** main.<versionCode>.<package>.obb, or patch.<versionCode>.<package>.obb. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** True only if the file is in the save folder with exactly fileSize bytes; else deletes it if asked. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File f = new File(getSaveFilePath(c), fileName);
        if (!f.isFile()) return false;
        if (f.length() == fileSize) return true;
        if (deleteFileOnMismatch) f.delete();
        return false;
    }

    /** Kilobytes per second, two decimals: 12.5f gives "12.50". */
    public static String getSpeedString(float kilobytesPerSecond) {
        return String.format(Locale.US, "%.2f", kilobytesPerSecond);
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour up: 3723000 gives "1:02:03". */
    public static String getTimeRemaining(long millis) {
        long s = millis / 1000;
        return s >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** Bytes as megabytes: 1048576 of 3145728 gives "1.00MB / 3.00MB". */
    public static String getDownloadProgressString(long progress, long total) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", progress / 1048576f, total / 1048576f);
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_IDLE: return R.string.state_idle;
            case IDownloaderClient.STATE_FETCHING_URL: return R.string.state_fetching_url;
            case IDownloaderClient.STATE_CONNECTING: return R.string.state_connecting;
            case IDownloaderClient.STATE_DOWNLOADING: return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED: return R.string.state_completed;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST: return R.string.state_paused_by_request;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_need_cellular_permission;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_wifi_disabled_need_cellular_permission;
            case IDownloaderClient.STATE_PAUSED_ROAMING: return R.string.state_paused_roaming;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: return R.string.state_paused_sdcard_unavailable;
            case IDownloaderClient.STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL: return R.string.state_failed_fetching_url;
            case IDownloaderClient.STATE_FAILED_CANCELED: return R.string.state_failed_canceled;
            case IDownloaderClient.STATE_FAILED: return R.string.state_failed;
            default: return R.string.state_unknown;
        }
    }
}

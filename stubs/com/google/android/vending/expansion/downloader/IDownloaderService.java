// Stand-in for the Google Play expansion-file downloader library: what a client asks of the service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** Tells the service where to send state changes: the client stub's messenger. */
    void onClientUpdated(Messenger clientMessenger);
}

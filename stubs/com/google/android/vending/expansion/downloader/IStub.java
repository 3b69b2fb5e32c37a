// Stand-in for the Google Play expansion-file downloader library: the client's end of the connection.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    /** Binds to the download service; IDownloaderClient.onServiceConnected follows once bound. */
    void connect(Context c);

    void disconnect(Context c);

    /** Messages sent here reach the IDownloaderClient callbacks on the main thread. */
    Messenger getMessenger();
}

// Stand-in for the Google Play expansion-file downloader library: client-side proxy of the service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    // What the service's messenger receives (impl.DownloaderService reads them).
    public static final int MSG_REQUEST_PAUSE = 1;
    public static final int MSG_REQUEST_CONTINUE = 2;
    public static final int MSG_SET_FLAGS = 3;      // arg1: the flags
    public static final int MSG_CLIENT_UPDATED = 4; // replyTo: the client's messenger

    /** An IDownloaderService whose calls become messages to the service's messenger. */
    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            public void requestPauseDownload() {
                send(Message.obtain(null, MSG_REQUEST_PAUSE));
            }

            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_REQUEST_CONTINUE));
            }

            public void setDownloadFlags(int flags) {
                send(Message.obtain(null, MSG_SET_FLAGS, flags, 0));
            }

            public void onClientUpdated(Messenger clientMessenger) {
                Message m = Message.obtain(null, MSG_CLIENT_UPDATED);
                m.replyTo = clientMessenger;
                send(m);
            }

            private void send(Message m) {
                try {
                    service.send(m);
                } catch (RemoteException e) {
                    // The service has gone: there is no one left to ask.
                }
            }
        };
    }
}

// Stand-in for the Google Play expansion-file downloader library: starting the service and the client stub.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** What the client stub's messenger receives from the service: arg1 is the new state. */
    public static final int MSG_DOWNLOAD_STATE_CHANGED = 10;

    /**
     * Starts the download service. The stand-in keeps no record of finished downloads, so the
     * licence check always has to run first: the answer is always LVL_CHECK_REQUIRED. The
     * notification intent is not used (the stand-in shows no notification).
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client, serviceClass);
    }

    private static class Stub implements IStub, ServiceConnection {
        private final IDownloaderClient client;
        private final Class<?> serviceClass;
        private final Messenger messenger;
        private boolean bound;

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            this.client = client;
            this.serviceClass = serviceClass;
            this.messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
                if (msg.what != MSG_DOWNLOAD_STATE_CHANGED) return false;
                client.onDownloadStateChanged(msg.arg1);
                return true;
            }));
        }

        public void connect(Context c) {
            if (!bound) bound = c.bindService(new Intent(c, serviceClass), this, Context.BIND_AUTO_CREATE);
        }

        public void disconnect(Context c) {
            if (bound) c.unbindService(this);
            bound = false;
        }

        public Messenger getMessenger() {
            return messenger;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            client.onServiceConnected(new Messenger(service));
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }
}

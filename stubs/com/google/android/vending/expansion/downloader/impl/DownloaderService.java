// Stand-in for the Google Play expansion-file downloader library: the download service, whose licence check always refuses.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Base of the app's download service (subclass it and declare the subclass in the manifest).
 * No file is ever fetched: every client that reports itself, pauses or continues is told
 * STATE_FAILED_UNLICENSED.
 */
public abstract class DownloaderService extends Service {
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
            client = msg.replyTo; // a new client hears the licence check's answer at once
        } else if (msg.what != DownloaderServiceMarshaller.MSG_REQUEST_PAUSE
                && msg.what != DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE) {
            return false; // MSG_SET_FLAGS: with nothing to download, the flags change nothing
        }
        tellClient(IDownloaderClient.STATE_FAILED_UNLICENSED);
        return true;
    }));

    private void tellClient(int state) {
        if (client == null) return;
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_DOWNLOAD_STATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            client = null; // the client has gone
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The licence check refuses at once, so a started service has nothing left to do.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}

/*
 * Each start runs the check once and then asks to stop; binding is refused, since onBind returns
 * null.
 */
package com.qihoo.video.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.video.download.MagicProvider;
import com.qihoo.video.downloadutils.MagicPocketDownloadUtils;

/**
 * Started when the magic pocket is on: asks the server for pocket videos while the pocket holds
 * fewer than it keeps; MagicPocketDownloadUtils hands them to MagicProvider, which downloads them.
 */
public class MagicPocketService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MagicProvider.getInstance().needRequestDownloadMagic()) {
            MagicPocketDownloadUtils.getInstance_2().downloadMagic();
        }
        // stopSelf(startId) ends the service only if no newer start has arrived, and
        // START_NOT_STICKY keeps a killed service from being restarted without a new start.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

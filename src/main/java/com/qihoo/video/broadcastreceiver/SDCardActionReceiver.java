/*
 * Process-wide singleton that turns storage media broadcasts into mounted and unmounted calls
 * carrying the volume path. register and unregister tie it to the Application. Listeners are kept
 * in a synchronized list and copied before dispatch, so a callback runs without the lock and may
 * add listeners.
 */
package com.qihoo.video.broadcastreceiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Tells its listeners the path of each storage volume that is mounted or goes away.
 */
public class SDCardActionReceiver extends BroadcastReceiver {

    public interface SDCardActionListener {
        void onMounted(String path);

        void onUnmounted(String path);
    }

    private static SDCardActionReceiver sInstance;

    /**
     * Guarded by this object's monitor; addListener and onReceive both lock it.
     */
    private final ArrayList<SDCardActionListener> mListeners = new ArrayList<SDCardActionListener>();

    /**
     * Lazy creation under the class lock, so concurrent callers get the same instance.
     */
    public static synchronized SDCardActionReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SDCardActionReceiver();
        }
        return sInstance;
    }

    public synchronized void addListener(SDCardActionListener listener) {
        // Adding the same listener twice has no effect, so it is called once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void register(Application application) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file URI, and without this scheme the filter would match none
        // of them.
        filter.addDataScheme("file");
        application.registerReceiver(this, filter);
    }

    public void unregister(Application application) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        application.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // Broadcasts without a data URI have no path to report and are skipped.
        if (data == null) {
            return;
        }
        String path = data.getPath();
        // Every action except MOUNTED, including eject and bad removal, is reported as
        // onUnmounted.
        boolean mounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
        ArrayList<SDCardActionListener> listeners;
        synchronized (this) {
            // The snapshot lets a callback add a listener without changing the list being
            // iterated.
            listeners = new ArrayList<SDCardActionListener>(mListeners);
        }
        for (SDCardActionListener listener : listeners) {
            if (mounted) {
                listener.onMounted(path);
            } else {
                listener.onUnmounted(path);
            }
        }
    }
}

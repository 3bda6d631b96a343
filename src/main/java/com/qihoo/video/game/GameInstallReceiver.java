/*
 * Process-wide singleton that turns package broadcasts into installed and uninstalled calls
 * carrying the package name. register and unregister tie it to the Application. Listeners are kept
 * in a synchronized list and copied before each dispatch.
 */
package com.qihoo.video.game;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Tells its listeners the package name of each app that is installed or removed.
 */
public class GameInstallReceiver extends BroadcastReceiver {

    public interface AppInstalledListener {
        void onInstalled(String packageName);

        void onUninstalled(String packageName);
    }

    private static GameInstallReceiver sInstance;

    /**
     * Guarded by this object's monitor in add, remove and onReceive.
     */
    private final ArrayList<AppInstalledListener> mListeners = new ArrayList<AppInstalledListener>();

    public static synchronized GameInstallReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new GameInstallReceiver();
        }
        return sInstance;
    }

    public synchronized void addListener(AppInstalledListener listener) {
        // Duplicates are ignored, so each listener hears an event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(AppInstalledListener listener) {
        mListeners.remove(listener);
    }

    public void register(Application application) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package URIs, and without this scheme the filter matches none
        // of them.
        filter.addDataScheme("package");
        application.registerReceiver(this, filter);
    }

    public void unregister(Application application) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        application.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // For a package URI the scheme-specific part is the bare package name.
        String packageName = data.getSchemeSpecificPart();
        // Any action other than ADDED counts as removal. An app update sends REMOVED and then
        // ADDED, so listeners see an uninstall followed by an install.
        boolean installed = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
        ArrayList<AppInstalledListener> listeners;
        synchronized (this) {
            // The snapshot lets a callback remove itself without disturbing the loop, and the lock
            // is not held while callbacks run.
            listeners = new ArrayList<AppInstalledListener>(mListeners);
        }
        for (AppInstalledListener listener : listeners) {
            if (installed) {
                listener.onInstalled(packageName);
            } else {
                listener.onUninstalled(packageName);
            }
        }
    }
}

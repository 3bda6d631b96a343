/*
 * Relays connectivity-change broadcasts to registered NetworkObserver callbacks through a
 * process-wide singleton. Building the singleton registers a BroadcastReceiver on the application
 * context for CONNECTIVITY_ACTION. Each received broadcast is fanned out to a snapshot of the
 * observer list. A newly registered observer also gets one immediate call on the main thread, so
 * it can act on the current state without waiting for a change. onDestory undoes the registrations
 * and drops the singleton.
 */
package com.qihoo.video.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Observable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.MainThreadHandlerUtil;

public class NetworkObservable extends Observable<NetworkObservable.NetworkObserver> {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile NetworkObservable sInstance;
    private Context mContext;

    public interface NetworkObserver {
        public void update(NetworkObservable observable, Object data);
    }

    private NetworkObservable() {
        mContext = QihuVideoApplication.getContext();
        registerReceiver();
    }

    public static NetworkObservable getInstance() {
        if (sInstance == null) {
            synchronized (NetworkObservable.class) {
                if (sInstance == null) {
                    sInstance = new NetworkObservable();
                }
            }
        }

        return sInstance;
    }

    /**
     * Exceptions from the base class, such as a null or already-registered observer, are caught
     * and logged. In that case the immediate notification is skipped, since it follows the super
     * call.
     */
    @Override
    public void registerObserver(final NetworkObserver observer) {
        try {
            super.registerObserver(observer);

            // When registration happens off the main thread, the first update is posted to the
            // main handler. Updates therefore reach observers on the main thread, both from here
            // and from the receiver.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyObserver(observer, ConnectivityManager.CONNECTIVITY_ACTION);
            } else {
                MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyObserver(observer, ConnectivityManager.CONNECTIVITY_ACTION);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregisterObserver(final NetworkObserver observer) {
        try {
            super.unregisterObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing sInstance makes the next getInstance build a new instance and register a fresh
     * receiver.
     */
    public void onDestory() {
        unregisterAll();
        unregisterReceiver();
        sInstance = null;
    }

    private void registerReceiver() {
        if (mContext != null && mReceiver != null) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    private void unregisterReceiver() {
        if (mContext != null && mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("NetworkObservable", "action: " + action);
            if (!TextUtils.isEmpty(action) && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                notifyObservers(action);
            }
        }
    };

    /**
     * Copies the observers while holding the lock on mObservers, then calls them unlocked. This
     * lets an observer register or unregister during its callback without disturbing the loop.
     */
    private void notifyObservers(Object data) {
        int size = 0;
        NetworkObserver[] arrays = null;
        synchronized(mObservers) {
            size = mObservers.size();
            arrays = new NetworkObserver[size];
            mObservers.toArray(arrays);
        }

        if (arrays != null) {
            for (NetworkObserver observer : arrays) {
                notifyObserver(observer, data);
            }
        }
    }

    private void notifyObserver(NetworkObserver observer, Object data) {
        if (observer != null) {
            observer.update(this, data);
        }
    }
}

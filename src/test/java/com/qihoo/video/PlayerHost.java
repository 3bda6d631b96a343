/*
 * Helpers that do the device's part for the player tests, used in a fixed order. wifi goes in
 * setup, before any job that checks the network. media must run before the player opens a path or
 * URL, since the shadow only plays sources it knows. surface runs after the activity is set up and
 * the view exists, and it returns the view so tests can check playback.
 */
package com.qihoo.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.player.QihooVideoView;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, as a device does it: a Wi-Fi connection (for the jobs that need the network), media the platform player can
 * open (MediaPlayer's shadow plays a URL or path once it knows its length), and the video surface, which a
 * device creates and sizes to the video the decoder reports (the shadow reports none: 0x0).
 */
public final class PlayerHost {
    /**
     * Only static helpers; no instances.
     */
    private PlayerHost() {
    }

    public static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network, so code that checks the connection type sees Wi-Fi.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void media(String url, int ms) {
        // MediaInfo takes the duration in ms and a preparation delay, here 100 ms; tests pick
        // durations so that episode lengths or sums can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 100));
    }

    /** Creates and sizes the surface of the video view under root; returns that view. */
    static QihooVideoView surface(View root) {
        QihooVideoView view = find(root);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that registers or removes callbacks during
        // surfaceCreated cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The size is given as 0x0, as the shadow decoder reports no video size.
        holder.emitSurfaceChanged(PixelFormat.RGB_565, 0, 0);
        return view;
    }

    /**
     * Depth first in child order; the first QihooVideoView found wins, and null means none under
     * this view.
     */
    private static QihooVideoView find(View view) {
        if (view instanceof QihooVideoView) {
            return (QihooVideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                QihooVideoView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

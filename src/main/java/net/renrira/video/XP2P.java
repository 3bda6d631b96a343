/*
 * Java entry points to the native xp2p library, which serves an HLS proxy on a local port. start
 * initializes it at most once until stop destroys it, and is skipped on 3G. getProxyUrl rewrites a
 * stream URL so that it goes through that local port.
 */
package net.renrira.video;

import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.NetWorkState;

public class XP2P {
    
    public static native void initialize(String sdPath, String tokenM2, int port, int diskCacheLimitSize, int memoryCacheLimitSize);
    
    public static native void destroy();
    
    public static native int getListenPort();
    
    public static native String getVersion();
    
    public static native void eventPrepared();
    
    public static native void eventCompleted();
    
    public static native void eventSeek();
    
    public static native void eventBufferPercent(int bufferPercent);
    
    public static native void eventChangePosition(int position, int duration);
    
    public static String getProxyUrl(String oriUrl) {
        String o_url = new String();
        if (oriUrl == null) {
            Log.i("XP2P", "getProxyUrl: url is null");
            return o_url;
        } else if (oriUrl.length() < 8) {
            Log.i("XP2P", "getProxyUrl: too short url: " + oriUrl);
            return o_url;
        }
        o_url = oriUrl.substring(0, 7);
        o_url += "127.0.0.1:" + XP2P.getListenPort() + "/hls_proxy/";
        o_url += oriUrl.substring(7);
        return o_url;
    }


    static {
        // The library must be loaded before any native method above runs.
        System.loadLibrary("xp2p");
        isStarted = false;
    }
    
    private static boolean isStarted;
    public static void start() {
		// if 3G, return
        if (NetWorkState.is3G(QihuVideoApplication.getContext())) {
            return;
        }
        if (!isStarted) {
			Log.e("p2p", "p2p initialize: sdcard-" + SDCardManager.getInstance().getSelectSdCardPath());
			// Passes port 8300, a 20 MiB disk cache and a 10 MiB memory cache; getProxyUrl asks
			// the native side for the actual port.
			XP2P.initialize(SDCardManager.getInstance().getSelectSdCardPath(), AppInfo.getTokenM2(), 8300, 20 * 1024 * 1024, 10 * 1024 * 1024);
            isStarted = true;
        }
    }
    
    public static void stop() {
        if (isStarted) {
			Log.e("p2p", "p2p destroy");
			XP2P.destroy();
            isStarted = false;
        }
    }
}

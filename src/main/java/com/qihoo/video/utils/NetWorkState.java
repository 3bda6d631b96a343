/*
 * Each call asks the ConnectivityManager for the active network afresh, with nothing cached, and
 * classifies it as connected, Wi-Fi or mobile. A separate lookup reads the SIM operator code from
 * TelephonyManager. Every check answers false or 0 when the service or the network is missing.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Answers from the connectivity service which kind of network is up.
 */
public class NetWorkState {

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active; the callers treat that as
        // offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Needs both a connection and the Wi-Fi type, so a Wi-Fi network that is still connecting
        // answers false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Any connected mobile network counts as 3G.
     */
    public static boolean is3G(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Only the transport type is checked, not the radio generation.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The numeric SIM operator code (MCC+MNC, e.g. 46000), or 0 when there is none.
     */
    public static int getSimOperatorInfo(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        // Empty or non-digit text is rejected before parsing, so parseInt sees only digits. A code
        // such as "310260" becomes 310260, and any leading zero is lost in the int.
        if (TextUtils.isEmpty(operator) || !TextUtils.isDigitsOnly(operator)) {
            return 0;
        }
        return Integer.parseInt(operator);
    }
}

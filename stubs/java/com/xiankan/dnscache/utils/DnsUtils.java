/* Stand-in for the dnscache SDK's DnsUtils. */
package com.xiankan.dnscache.utils;

import android.text.TextUtils;

public class DnsUtils {
    /**
     * An answer that is empty or an HTML page where data was asked for: what a failed or hijacked
     * host lookup gives.
     */
    public static boolean isDnsError(String answer) {
        return TextUtils.isEmpty(answer) || answer.trim().startsWith("<");
    }
}

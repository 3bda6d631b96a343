/* Stand-in for the dnscache SDK's DnsEngine; this stand-in needs no context, so setContext keeps none. */
package com.xiankan.dnscache;

import android.content.Context;

public class DnsEngine {
    private static final DnsEngine INSTANCE = new DnsEngine();

    public static DnsEngine getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
    }
}

/* Stand-in for the app-store update library; the app store is not rebuilt, so the check does nothing. */
package com.qihoo.appstore.updatelib;

import android.content.Context;

public class UpdateManager {
    public static void checkUpdate(Context context) {
    }
}

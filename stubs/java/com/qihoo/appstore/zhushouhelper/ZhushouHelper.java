/* Stand-in for the app-store helper library: silent install is not supported, and a request for it fails. */
package com.qihoo.appstore.zhushouhelper;

import android.content.Context;

public class ZhushouHelper {
    private static final ZhushouHelper INSTANCE = new ZhushouHelper();

    public interface Result {
        void onResult(boolean success);
    }

    public static ZhushouHelper getInstance() {
        return INSTANCE;
    }

    public void create(Context context) {
    }

    public void destroy() {
    }

    public boolean isSupport() {
        return false;
    }

    public void installForSilent(String apkPath, Result result) {
        result.onResult(false);
    }
}

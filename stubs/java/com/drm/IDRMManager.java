/* Stand-in for the DRM SDK's manager interface. */
package com.drm;

import android.content.Context;

public interface IDRMManager {
    interface CallBack {
    }

    void start(Context context, CallBack callBack);
}

/*
 * Stores a DRM manager and callback through regist, and start passes that callback to the
 * manager's start. regist must come first, since start uses both fields.
 */
package com.qihoo.video.manager;

import android.content.Context;

import com.drm.IDRMManager;

public class DRMManager {

    private IDRMManager mDrmManager = null;
    private IDRMManager.CallBack mCallBack = null;

    /**
     * 注册drm管理器
     * @param drmManager
     */
    public void regist(IDRMManager drmManager, IDRMManager.CallBack callBack) {
        mDrmManager = drmManager;
        mCallBack = callBack;
    }

    public void start(Context context) {
        mDrmManager.start(context, mCallBack);
    }
}

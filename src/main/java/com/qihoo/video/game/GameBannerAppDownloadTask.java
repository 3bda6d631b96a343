/*
 * Download task for banner apps that saves each APK as <package name>.apk in the banner-app
 * folder; createSavePath writes that same path into both the app info's mLocalPath and mSavePath.
 */
package com.qihoo.video.game;

import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppDownloadTask;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;

public class GameBannerAppDownloadTask extends AppDownloadTask
{

    public GameBannerAppDownloadTask(AppDownloadInfo appInfo)
    {
        super(appInfo);
    }
    
    protected String createSavePath()
    {
        mAppInfo.mLocalPath = AppFolderManager.getInstance().getBannerAppFolder()+File.separator+mAppInfo.mPackageName+".apk";
        mSavePath = mAppInfo.mLocalPath;
        return mSavePath;
    }

}

/*
 * Keeps the app's working folder paths for the selected storage card and creates those folders on
 * disk. A single eager instance registers itself as a card-change listener in its constructor,
 * then derives every path through AppFolderUtils from the selected SDCardInfo. When the card
 * manager reports a new selection, onChangeSDCard recomputes all paths. Each path getter first
 * recreates the root folder and then its own subfolder before returning the path, because makeDir
 * creates only one directory level.
 */
package com.qihoo.video.utils;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.manager.SDCardManager;

import java.io.File;

public class AppFolderManager implements SDCardManager.OnSDCardChangeListener {

    private String rootFolder = null;
    private String upgradeAppFolder = null;
    private String imageCachesFolder = null;
    // 不能被清理的缓存
    private String notClearableCacheFolder = null;
    private String downloadFolder = null;

    private String zhushouVideoFolder = null;

    private String cleanMasterFolder = null;
    private String tempFolder = null;
    private String apkFileFolder = null;
    private String gameFileFolder = null;
    private String videoAdCacheFolder = null;
    private String bannerAppFolder = null;
    private String sdcardRoot = null;
    private String picFileFolder = null;

    /**
     * Created when the class initializes, so listener registration and the first folder
     * computation happen the first time the class is used.
     */
    private static AppFolderManager folderManager = new AppFolderManager();


    /**
     * The listener is registered before the first update, so any later card selection reruns
     * updateAppFolders.
     */
    private AppFolderManager() {
        SDCardManager.getInstance().addOnSDCardChangeListener(this);

        SDCardInfo info = SDCardManager.getInstance().getSelectedSdCardInfo();
        updateAppFolders(info);
    }

    public static AppFolderManager getInstance() {
        return folderManager;
    }

    /**
     * Uses File.mkdir, which creates one level only, so the parent must already exist. It returns
     * false for a null path and also when the path already exists, so false does not by itself
     * mean creation failed; the callers in this class ignore the result.
     */
    public boolean makeDir(String pathToMake) {
        if (pathToMake == null) return false;

        File file = new File(pathToMake);
        if (!file.exists()) {
            boolean isSucceed = file.mkdir();
            Log.e("wcb", "make dir: " + pathToMake + "--" +isSucceed);
            return isSucceed;
        }
        return false;
    }

    public void updateAppFolders(SDCardInfo info) {
        // Skips a null card and a card whose path matches sdcardRoot; in that case every field
        // keeps its previous value.
        if (info == null || info.getPath().equals(sdcardRoot)) {
            Log.i("wcb", "AppFolderManager--updateAppFolders: return");
            return;
        }

        Log.i("wcb", "AppFolderManager--updateAppFolders: " + info.getPath());

        // The root is computed and created first because every later folder is a child of it, and
        // mkdir needs the parent to exist.
        this.rootFolder = AppFolderUtils.INSTANCE.getRootFolder(info);
        makeDir(this.rootFolder);


        this.upgradeAppFolder = AppFolderUtils.INSTANCE.getUpgradeAppFolder(info);
        makeDir(this.upgradeAppFolder);

        this.imageCachesFolder = AppFolderUtils.INSTANCE.getImageCacheFolder(info);
        makeDir(this.imageCachesFolder);

        this.notClearableCacheFolder = AppFolderUtils.INSTANCE.getNotClearableCacheFolder(info);
        makeDir(this.notClearableCacheFolder);

        this.downloadFolder = AppFolderUtils.INSTANCE.getDownloadFolderPath(info);
        makeDir(this.downloadFolder);

        this.cleanMasterFolder = AppFolderUtils.INSTANCE.getCleanMasterAppFolder(info);
        makeDir(this.cleanMasterFolder);

        this.apkFileFolder = AppFolderUtils.INSTANCE.getApkFileFolder(info);
        makeDir(this.apkFileFolder);

        this.gameFileFolder = AppFolderUtils.INSTANCE.getGameFileFolder(info);
        makeDir(gameFileFolder);

        this.videoAdCacheFolder = AppFolderUtils.INSTANCE.getVideoAdFileFolder(info);
        makeDir(videoAdCacheFolder);

        this.picFileFolder = AppFolderUtils.INSTANCE.getSelfPictureFolder(info);
        makeDir(picFileFolder);

        this.bannerAppFolder = AppFolderUtils.INSTANCE.getBannerAppFolder(info);
        makeDir(bannerAppFolder);

        this.tempFolder = AppFolderUtils.INSTANCE.getTempAppFolder(info);
        makeDir(this.tempFolder);

        this.zhushouVideoFolder = AppFolderUtils.INSTANCE.getZhushouVideoFolderPath(info);
        makeDir(this.zhushouVideoFolder);
    }


    /**
     * Returns null until a non-null card has been processed; makeDir accepts null, so this call
     * does not throw.
     */
    public String getRootFoler() {
        makeDir(rootFolder);
        return rootFolder;
    }

    public String getUpgradeAppFolder() {
        // The root is made again first in case it was removed after the last update, since mkdir
        // cannot create the subfolder without it.
        makeDir(rootFolder);
        makeDir(this.upgradeAppFolder);
        return this.upgradeAppFolder;
    }

    public String getImageCacheFolder() {
        makeDir(rootFolder);
        makeDir(this.imageCachesFolder);
        return this.imageCachesFolder;
    }

    public String getNotClearableCacheFolder() {
        makeDir(rootFolder);
        makeDir(this.notClearableCacheFolder);
        return this.notClearableCacheFolder;
    }


    public String getDownloadFolder() {
        makeDir(rootFolder);
        makeDir(this.downloadFolder);
        return this.downloadFolder;
    }

    public String getCleanMasterFolder() {
        makeDir(rootFolder);
        makeDir(this.cleanMasterFolder);
        return this.cleanMasterFolder;
    }

    public String getApkFileFolder() {
        makeDir(rootFolder);
        makeDir(this.apkFileFolder);
        return this.apkFileFolder;
    }

    public String getGameFileFolder() {
        makeDir(rootFolder);
        makeDir(this.gameFileFolder);
        return this.gameFileFolder;
    }

    public String getBannerAppFolder() {
        makeDir(rootFolder);
        makeDir(this.bannerAppFolder);
        return this.bannerAppFolder;
    }

    public String getZhushouVideoFolder() {
        makeDir(rootFolder);
        makeDir(this.zhushouVideoFolder);
        return this.zhushouVideoFolder;
    }


    public String getTempFolder() {
        makeDir(rootFolder);
        makeDir(this.tempFolder);
        return this.tempFolder;
    }

    /**
     * Unlike the getters, this creates only the download folder, and only when a root has been
     * set.
     */
    public void makeDownloadFolder() {
        if (this.rootFolder != null) {
            makeDir(this.downloadFolder);
        }
    }

    public String getVideoAdCacheFolder() {
        makeDir(rootFolder);
        makeDir(this.videoAdCacheFolder);
        return videoAdCacheFolder;
    }

    public String getSelfPicFolder() {
        makeDir(rootFolder);
        makeDir(this.picFileFolder);
        return this.picFileFolder;
    }

    @Override
    public void onChangeSDCard(SDCardChangeType type) {
        // Other change types are ignored; only a selection change re-reads the selected card.
        if (SDCardManager.OnSDCardChangeListener.SDCardChangeType.SDCARD_SELECTED == type) {
            Log.i("wcb", "AppFolderManager 收到SD卡更改的通知");
            updateAppFolders(SDCardManager.getInstance().getSelectedSdCardInfo());

        }
    }


    // 返回 "下载目录的父目录名/下载目录名"
    public String getRelativeDownloadFileName() {
        // Keeps the last two path segments: a download folder of /a/b/c yields b/c. Returns null
        // when the folder is unset or has no parent.
        if (!TextUtils.isEmpty(downloadFolder)) {
            File file = new File(downloadFolder);
            if (file != null && file.getParentFile() != null) {
                return file.getParentFile().getName() + File.separator + file.getName();
            }
        }
        return null;
    }

}

/*
 * Builds the absolute paths of the app's storage folders from an SDCardInfo. Every card-based path
 * is the root from getRootFolder plus one fixed subfolder name held in the singleton's fields; the
 * no-argument getImageCacheFolder returns only a relative fragment. The constructor swaps some of
 * those names for a clone build, so every path depends on AppInfo's clone meta-data as read when
 * the enum is first used.
 */
package com.qihoo.video.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;

/**
 * 应用文件存放路径管理工具类
 * 特别注意: 如果新添或修改原路径值，注意兼容性操作！
 */

public enum AppFolderUtils {
    /**
     * The only enum constant; its constructor runs once, so the clone check and package lookup
     * happen only the first time the enum is touched.
     */
    INSTANCE;

    private String OLD_ROOT_PATH = "360Video";
    private String NEW_ROOT_PATH = "Android/data/com.qihoo.video/files";
    private String APP_DOWNLOA_PATH = "download";
    private String CLEAN_MASTER_DOWNLOAD_PATH = "360cleanmaster";
    private String IMAGE_CACHE_PATH = "imageCache";
    private String NOT_CLEARABLE_CACHE_PATH = "notClearableCache";
    private String DOWNLOAD = "360VideoCache";
    private String DOWNLOAD_TEMP = "360VideoCacheTemp";
    private String ZHUSHOU_VIDEO_DIRECTORY = "zhushou";
    private String APK_DOWNLOAD_PATH = "apkFile";
    private String TEMP_FILE_PATH = "temp";
    private String GAME_DOWNLOAD_PATH = "gameFile";
    private String BANNER_DOWNLOAD_PATH = "bannerApk";
    private String VIDEO_AD_PATH = "dataCache";
    private String SELF_PIC_DOWNLOAD_PATH = "picFile";

    // 分身版本使用各自包名对应的路径
    AppFolderUtils() {
        // Any non-empty clone value counts as a clone build; the image, temp, apk and other
        // subfolder names stay unchanged. Example: package a.b.c with a clone value gives an old
        // root of bvideo and a new root of Android/data/a.b.c/files.
        if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
            String middleName = AppInfo.getAppMiddlePackageName();
            OLD_ROOT_PATH = middleName + "video";
            NEW_ROOT_PATH = "Android/data/" + AppInfo.getAppPackageName() + "/files";
            CLEAN_MASTER_DOWNLOAD_PATH = "cleanmaster";
            DOWNLOAD = middleName + "VideoCache";
            DOWNLOAD_TEMP = middleName + "VideoCacheTemp";
        }
    }

    public String getZhushouVideoFolderPath(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + ZHUSHOU_VIDEO_DIRECTORY;
    }


    public String getDownloadFolderPath(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + DOWNLOAD;
    }

    String getRootFolder(SDCardInfo sdcardRoot) {
        String ROOT_PATH;
        // The app-specific Android/data root is used only above API 18 and only for a card whose
        // type is 2; otherwise the older root directly under the card path is used. A null
        // sdcardRoot throws on either branch.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && sdcardRoot.getType() == 2) {
            ROOT_PATH = NEW_ROOT_PATH;
        } else {
            ROOT_PATH = OLD_ROOT_PATH;
        }

        return sdcardRoot.getPath() + File.separator + ROOT_PATH;
    }

    String getUpgradeAppFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + APP_DOWNLOA_PATH;
    }

    String getCleanMasterAppFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + CLEAN_MASTER_DOWNLOAD_PATH;
    }

    String getTempAppFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + TEMP_FILE_PATH;
    }

    String getApkFileFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + APK_DOWNLOAD_PATH;
    }

    String getGameFileFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + GAME_DOWNLOAD_PATH;
    }

    String getBannerAppFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + BANNER_DOWNLOAD_PATH;
    }

    String getImageCacheFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + IMAGE_CACHE_PATH;
    }

    /**
     * Returns just the separator-wrapped subfolder name, for example /imageCache/ where the
     * separator is a slash, with no card root in front.
     */
    public String getImageCacheFolder() {
        return File.separator + IMAGE_CACHE_PATH + File.separator;
    }

    String getNotClearableCacheFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + NOT_CLEARABLE_CACHE_PATH;
    }

    String getDownloadTempFolderPath(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + DOWNLOAD_TEMP;
    }

    /**
     * Takes a raw path string and always uses the old root, whatever the API level or card type.
     */
    public String getZhushouVideoOldFolderPath(String sdcardRoot) {
        return sdcardRoot + File.separator + OLD_ROOT_PATH + File.separator + ZHUSHOU_VIDEO_DIRECTORY;
    }

    String getSelfPictureFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + SELF_PIC_DOWNLOAD_PATH;
    }

    String getVideoAdFileFolder(SDCardInfo sdcardRoot) {
        return getRootFolder(sdcardRoot) + File.separator + VIDEO_AD_PATH;
    }
}

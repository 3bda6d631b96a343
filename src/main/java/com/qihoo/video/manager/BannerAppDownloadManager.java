/*
 * Manages downloads of banner-promoted apps as a lazily created singleton built on
 * MyAppBaseDownloadManager. The public downloadApp checks the file, storage and network, then
 * starts the download straight away or after a confirmation dialog. Both routes end in the
 * protected downloadApp, which records a statistics event after the base class acts. createTask
 * builds the task that the base manager queues, and when a waiting task is picked up a
 * notification is shown unless the task is silent.
 */
package com.qihoo.video.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppDownloadTask;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.game.GameBannerAppDownloadTask;
import com.qihoo.video.game.MyAppBaseDownloadManager;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.NetWorkState;

import java.io.File;

/**
 * 横幅应用的下载管理类
 * 
 */
public class BannerAppDownloadManager extends MyAppBaseDownloadManager{

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static BannerAppDownloadManager sInstance;

    private BannerAppDownloadManager(Context con) {
        super(con);
    }

    public static BannerAppDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (BannerAppDownloadManager.class) {
                if (sInstance == null) {
                    // Uses the application context so the singleton does not hold on to an
                    // activity.
                    sInstance = new BannerAppDownloadManager(QihuVideoApplication.getContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取下载任务文件路径
     * 
     * @return
     */
    @Override
    public String getDefaultLocalDir() {
        // Ends with a separator so file names can be appended directly.
        return AppFolderManager.getInstance().getBannerAppFolder() + File.separator;
    }

    @Override
    protected void onNextWattingTaskRetrived(AbsDownloadTask task) {
        super.onNextWattingTaskRetrived(task);
        // Tasks that are not AppDownloadTask get only the base-class handling.
        if (task == null || !(task instanceof AppDownloadTask)) {
            return;
        }
        AppDownloadTask appDownloadTask = (AppDownloadTask)task;
        // Silent downloads run without a notification.
        if (!appDownloadTask.mAppInfo.mIsSilentDownload) {
            initNotification(appDownloadTask);
        }
    }

    @Override
    protected void downloadApp(AppDownloadInfo appDownloadInfo) {
        super.downloadApp(appDownloadInfo);

        // The null check comes after super, so the base class still receives a null info.
        if (appDownloadInfo == null) return;

        // Logged each time a download is actually started, including after the user confirms in
        // the dialog.
        ActionMarkerManager.onEvent(mContext, "app_second_click", appDownloadInfo.mActionMarkerInfoMap);
    }

    @Override
    public void downloadApp(Activity activity, AppDownloadInfo info) {
        // With this form, a confirmation dialog is always shown when an activity is given.
        downloadApp(activity, info, true, true);
    }

    /**
     * 
     * @param activity
     * @param info
     * @param showWifiDialog
     *            --- 是否显示wifi环境下的确认对话框
     * @param show3GDialog
     *            --- 是否显示3g环境下的确认对话框
     */
    public void downloadApp(final Activity activity, final AppDownloadInfo info, boolean showWifiDialog, boolean show3GDialog) {
        // Both a download URL and a local path are required; otherwise nothing happens and no
        // message is shown.
        if (null == info || TextUtils.isEmpty(info.mDownloadUrl) || TextUtils.isEmpty(info.mLocalPath)) {
            return;
        }
        File saveFilePath = new File(info.mLocalPath);
        // An existing file at the local path is installed at once, skipping the storage and
        // network checks.
        if (saveFilePath.exists()) {
            startInstall(info.mLocalPath, info.mPackageName);
        } else {
            // Checks run in this order: usable storage, then space to download, then the network,
            // and the first one that fails shows its message.
            if (!SDCardManager.getInstance().haveSDCardUsable()) {
                showToast(R.string.no_download_space);
                return;
            }
            if (!SDCardManager.getInstance().isCanDownload()) {
                showToast(R.string.no_target_memory);
                return;
            }
            if (NetWorkState.isNetworkAvailable(mContext)) {
                try {
                    // Recorded before any dialog decision, so it is logged even when no dialog is
                    // shown.
                    ActionMarkerManager.onEvent(mContext, "show_download_dialog", info.mActionMarkerInfoMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String tip = QihuVideoApplication.getContext().getString(R.string.network_unwifi_download_tip);
                // The app name is added after the prompt text to form the dialog title.
                tip += info.mAppName;
                if (NetWorkState.isWifi(mContext)) {
                    // On Wi-Fi: with showWifiDialog true and an activity given, a dialog asks
                    // first; otherwise the download starts directly. A null activity always skips
                    // the dialog.
                    if (showWifiDialog && activity != null) {
                        new AlertDialog.Builder(activity).setTitle(tip).setMessage(R.string.network_wifi_download).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadApp(info);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                    } else {
                        downloadApp(info);
                    }
                } else if (show3GDialog && activity != null) {
                    new AlertDialog.Builder(activity).setTitle(tip).setMessage(R.string.network_unwifi_download).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadApp(info);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
                } else {
                    downloadApp(info);
                }
            } else {
                showToast(R.string.without_network);
            }
        }
    }

    @Override
    public AppDownloadTask createTask(Object downloadInfo) {
        // Any other info type gives null, and no task is added.
        if (null == downloadInfo || !(downloadInfo instanceof AppDownloadInfo)) {
            return null;
        }
        AppDownloadInfo appDownloadInfo = (AppDownloadInfo)downloadInfo;

        AppDownloadTask task = new GameBannerAppDownloadTask(appDownloadInfo);
        if (mLogManager != null) {
            // Sets the task's local length from the length the log manager recorded for this task
            // key.
            task.mLocalContentLength = mLogManager.getFileLength(task.getKey());
        }
        // The id comes from the object's hash code, so it is not stable across runs.
        task.mId = task.hashCode();
        // The task is added before this manager is set as its listener.
        addTask(task);
        task.setTaskListener(this);
        return task;
    }

}

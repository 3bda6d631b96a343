/*
 * Downloads the app's own update APK with the inherited AppBaseDownloadManager machinery and
 * reports progress and results to one optional listener. updateApp either changes the silent flag
 * of a download already running for the URL, or deletes older "360Video" files from the upgrade
 * folder and starts a new download named from the version. Silent mode turns off 3G downloading
 * through mNetworkControll and skips the system install when the download completes. The listener
 * hears onUpdateFinished with false on a task error or a missing upgrade folder, and with true
 * once the install step is reached.
 */
package com.qihoo.download.impl.update;

import android.app.Notification;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.AppInfo;

import java.io.File;

public class AppUpdateManager extends AppBaseDownloadManager {
    /**
     * File names are built as prefix + version + ".apk"; for version 120 the name is
     * "360Video120.apk".
     */
    private static final String            APP_DOWNLOAD_NAME = "360Video";
    private static final String            APK               = ".apk";
    private static volatile AppUpdateManager sInstance;
    private IAppUpdateListener mUpdateListener;
    
    private AppUpdateManager(Context context) {
        super(context);
    }

    public static AppUpdateManager getInstance() {
        if (sInstance == null) {
            synchronized (AppUpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new AppUpdateManager(QihuVideoApplication.getContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Does nothing unless a task for the URL exists; it also flips the shared network controller's
     * 3G permission, so the most recent call decides it.
     */
    public void setIsSilentDownload(String downloadUrl, boolean isSilent) {
    	AbsDownloadTask task = findTask(downloadUrl);
    	if (task != null && task instanceof AppDownloadTask) {
			((AppDownloadTask) task).mAppInfo.mIsSilentDownload = isSilent;
			if (mNetworkControll != null) {
				mNetworkControll.setAllow3GDownload(!isSilent);
			}
    	}
    }
    
    public boolean isSilentDownload(String downloadUrl) {
    	AbsDownloadTask task = findTask(downloadUrl);
    	if (task != null && task instanceof AppDownloadTask) {
			return ((AppDownloadTask) task).mAppInfo.mIsSilentDownload;
    	}
    	return false;
    }
    
    public void updateApp(String downloadUrl, int version, boolean silentDownload) {
    	Log.d("zj", "updateApp downloadUrl: " + downloadUrl);
        if (!TextUtils.isEmpty(downloadUrl)) {
            // A repeated request for a URL that is already downloading never starts a second
            // download; it only updates silent mode.
            if (isDownloading(downloadUrl)) {
            	setIsSilentDownload(downloadUrl, silentDownload);
            } else {
                updateApp(downloadUrl, APP_DOWNLOAD_NAME + version + APK, silentDownload);
            }
        } 
    }
    
    
    /**获取新apk路径**/
    public String getAppUpdatePath(int version) {
    	String fileName = APP_DOWNLOAD_NAME + version + APK;
        String savePath = AppFolderManager.getInstance().getUpgradeAppFolder() + File.separator + fileName;
        return savePath;
    }
    
    private void updateApp(String downloadUrl, String fileName, boolean silentDownload) {
        String savePath;
        // No upgrade folder: unless silent, a toast shows the raw external storage state string,
        // and the listener gets a failure with null info.
        if (AppFolderManager.getInstance().getUpgradeAppFolder() == null) {
            if (!silentDownload) {
                Toast.makeText(mContext, Environment.getExternalStorageState(), Toast.LENGTH_SHORT).show();
            }
            if (mUpdateListener != null) {
            	mUpdateListener.onUpdateFinished(null, false);
            }
            return;
        }

        savePath = AppFolderManager.getInstance().getUpgradeAppFolder() + File.separator + fileName;
        //需要更新时，先删除旧文件
        deleteOlderFile(AppFolderManager.getInstance().getUpgradeAppFolder(), fileName);
        
        AppDownloadInfo info = null;
        // A non-empty clone info selects the backup icon and name for the download's notification
        // info.
        if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
            info = new AppDownloadInfo(R.drawable.icon_qihu_clone, mContext.getPackageName(), mContext.getString(R.string.app_name_backup), downloadUrl, savePath);
        } else {
            info = new AppDownloadInfo(R.drawable.icon, mContext.getPackageName(), mContext.getString(R.string.app_name), downloadUrl, savePath);
        }
        info.mIsSilentDownload = silentDownload;
        if (mNetworkControll != null) {
            mNetworkControll.setAllow3GDownload(!info.mIsSilentDownload);
        }
        
        super.downloadApp(info);
    }
        
    //删除比当前文件名旧的文件
    private void deleteOlderFile(String baseDir, String currFileName) {
        if (!TextUtils.isEmpty(baseDir)
                && !TextUtils.isEmpty(currFileName)) {
            File dir = new File(baseDir);
            if (dir != null && dir.isDirectory()) {
                File[] childFiles = dir.listFiles();
                if (childFiles != null && childFiles.length > 0) {
                    int length = childFiles.length;
                    File file;
                    String fileName;
                    for (int i = 0; i < length; i++) {
                        file = childFiles[i];
                        fileName = file.getName();
                        //与apk文件名前缀一致，并且不是当前下载的文件，则删除此文件
                        if (fileName.startsWith(APP_DOWNLOAD_NAME) && !fileName.startsWith(currFileName)) {
                            Log.e("zj", "deleteOlderFile file: " + file.getAbsolutePath());
                            file.delete();
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public AppDownloadTask createTask(Object obj) {
        AppDownloadTask task = super.createTask(obj);
        // Marks every update task with the tag_app_update id.
        task.mId = R.id.tag_app_update;
        return task;
    }

    @Override
    protected void notify(AppDownloadTask task, Notification notification) {
        super.notify(task, notification);
        
        if (mUpdateListener != null) {
        	// The progress passed on is the percentage kept current by onTaskDownloadSizeChanged.
        	mUpdateListener.onUpdateProgressChanged(task.mAppInfo, task.mCurrProgress);
        }
    }

    @Override
    public void onTaskError(AbsDownloadTask task) {
        super.onTaskError(task);
        
        AppDownloadTask appTask = (AppDownloadTask) task;
        if (mUpdateListener != null) {
        	mUpdateListener.onUpdateFinished(appTask.mAppInfo, false);
        }
    }
    
    @Override
    public void onTaskDownloadSizeChanged(AbsDownloadTask task) {
    	super.onTaskDownloadSizeChanged(task);
    	
        AppDownloadTask appTask = (AppDownloadTask) task;
        // Example: 512 of 2048 bytes gives 25. With a total size of 0 the double division gives
        // Infinity (cast to Integer.MAX_VALUE) or, for 0 of 0, NaN (cast to 0).
        int progress = (int) ((task.getDownloadSize() * 100.0) / task.getTotalSize());
        // The stored percentage is only written when it changes.
        if (appTask.mCurrProgress != progress) {
        	appTask.mCurrProgress = progress;
        	Log.d("zj", "AppUpdateManager onTaskDownloadSizeChanged progress: " + appTask.mCurrProgress);
        }
    }
    
    public void setAppUpdateListener(IAppUpdateListener listener) {
    	mUpdateListener = listener;
    }
    
    @Override
	protected boolean startInstall(AppDownloadInfo info) {
		Log.e("zj", "startInstall mIsSilentDownload: " + info.mIsSilentDownload);
		
		//静默更新时不安装
		if (!info.mIsSilentDownload) {
			installBySystem(info);
		}
		
        if (mUpdateListener != null) {
        	mUpdateListener.onUpdateFinished(info, true);
        }
        return !info.mIsSilentDownload;
	}
    
	public void installBySystem(AppDownloadInfo info) {
        File pkgFilePath = new File(info.mLocalPath);
        // A missing downloaded file shows the install_failed toast and skips the base install.
        if (pkgFilePath == null || !pkgFilePath.exists()) {
            Toast.makeText(QihuVideoApplication.getContext(), R.string.install_failed, Toast.LENGTH_SHORT).show();
        } else {
        	super.startInstall(info);
        }
	}

    /**
     * Both callbacks may be given null info when the upgrade folder is unavailable.
     */
    public interface IAppUpdateListener {
    	public void onUpdateFinished(AppDownloadInfo info, boolean isSuccess);
    	public void onUpdateProgressChanged(AppDownloadInfo info, int progress);
    }
}

/*
 * Manages a single download of the player's native library archive and reports the result to
 * registered listeners. downloadSo first removes old library folders, then creates one
 * SoDownloadTask and listens to it; while that task exists, further calls return at once. On
 * status 60 the archive is unzipped into the library path and deleted, and listeners are then told
 * of success on the main thread. Status 50 or an unzip error reports failure instead. Either
 * outcome clears mTask on the main thread so a new download can start.
 */
package com.qihoo.download.impl.so;

import android.content.Context;
import android.util.Log;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.base.BaseDownloadTaskManager;
import com.qihoo.download.base.IDownloadTaskListener;
import com.qihoo.video.utils.FileUtils;
import com.qihoo.video.utils.LoadLibraryUtils;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.ZipAntUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SoDownloadManager
 * @Description:下载视频在线下载播放器核心库
 */
public class SoDownloadManager extends BaseDownloadTaskManager {
    /**
     * 用于下载so的回调监听
     */
    public interface IDowloadSoListener {
        /**
         * Called on the main thread after the archive is unzipped, or from notifyDownloadSuccess
         * on that caller's thread.
         */
        public void onDownloadSucess(AbsDownloadTask task);

        /**
         * Called on status 50 or an unzip error, or from notifyDownloadFailure; when called that
         * way the task can be null.
         */
        public void onDownloadFailed(AbsDownloadTask task);

        /**
         * @Description: 即时刷新下载so的进度
         */
        public void onDownloadSizeChanged(AbsDownloadTask task);
    };

    private static final String TAG = "SoDownloadManager";

    // 实例化
    private static volatile SoDownloadManager mInstance;

    /**
     * Double-checked singleton built with a null context, which is passed on to the base
     * constructor.
     */
    public static SoDownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (SoDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new SoDownloadManager(null);
                }
            }
        }
        return mInstance;
    }

    // 监听器
    private List<IDowloadSoListener> mListeners;

    // 保存监听器
    public void addListener(IDowloadSoListener l) {
        // Null listeners are ignored and each listener is stored only once, so repeated loadSo
        // calls with the same listener do not double its notifications.
        if (l == null) {
            return;
        }
        // 检查是否出现监听器的重复加入
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    // 删除监听器.
    public void removeListener(IDowloadSoListener l) {
        // Removing a listener that is not present does nothing.
        mListeners.remove(l);
    }

    // 构造函数
    private SoDownloadManager(Context context) {
        super(context);
        mListeners = new ArrayList<IDowloadSoListener>();
    }

    @Override
    public AbsDownloadTask createTask() {
        return null;
    }

    @Override
    public AbsDownloadTask createTask(Object obj) {
        return null;

    }

    /**
     * 判断是否库文件存在，需要不需要下载动态链接库
     */
    public boolean needDownloadSo(Context context) {
        // True when LoadLibraryUtils finds no library for this context.
        return !LoadLibraryUtils.isLibraryExist(context);
    }

    // 删除本地旧版本的so文件夹
    boolean deleteOldVersion(final Context context) {
        // Looks in the parent of the cache directory, which is the app's data folder, for entries
        // whose names contain "videolib_" and deletes each one recursively. It stops and returns
        // false at the first IOException, leaving later entries in place. It returns true
        // otherwise, including when nothing matches.
        String path = context.getCacheDir().getParent();
        File file = new File(path);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains("videolib_");
            }
        };
        String[] oldfiles = file.list(filter);
        for(String f : oldfiles)
        {
            try {
                FileUtils.getInstance().deleteFolderFiles(path + File.separator + f, true);
                Log.d("meng", "deleteOldVersion " + path + f);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Non-null only while a download is in progress: set in downloadSo and cleared on the main
     * thread after listeners have the result.
     */
    private SoDownloadTask mTask;

    /**
     * -1 means no limit was set, so the task keeps its own default; any value of 0 or more is
     * passed to setMaxRetryTimes.
     */
    private int mRetryTimes = -1;
    public void setRetryTimes(int times){
        mRetryTimes = times;
    }
    public void downloadSo(final Context context){
        // Guards against a second concurrent download. Listeners are not added here, so callers
        // register them before calling.
        if(mTask != null)
        {
            Log.i("DynamicLoadMediaPlayer", "mTask != null");
            return;
        }
        deleteOldVersion(context);
        mTask = new SoDownloadTask(context);
        if(mRetryTimes >= 0)
            mTask.setMaxRetryTimes(mRetryTimes);
        mTask.setTaskListener(new IDownloadTaskListener() {
            @Override
            public void onTaskStatusChanged(final AbsDownloadTask task) {
                int status = task.getDownloadStatus();

                // Only statuses 50 and 60 are handled and other status changes are ignored.
                // SoDownloadTask sets 50 when no URL string arrives.
                switch (status) {
                    case 50: {
                        MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("SoDownloadManager", "downloadfailed");
                                for (int i = 0; i < mListeners.size(); i++) {
                                    IDowloadSoListener listener = mListeners.get(i);
                                    if (listener != null) {
                                        listener.onDownloadFailed(task);
                                    }
                                }
                                mTask = null;
                            }
                        });

                    }
                    break;
                    case 60: {
                        // Unzipping and deleting the archive run on the thread that reported the
                        // status, before anything is posted to the main thread. Any exception,
                        // such as a corrupt archive, turns the result into a failure report.
                        try{
                            ZipAntUtils.unZipFile(task.getSavePath(), LoadLibraryUtils.getVideoLibPath(context));
                            FileUtils.deleteFile(task.getSavePath());
                            MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("SoDownloadManager", "downloadSucceed");
                                    for (int i = 0; i < mListeners.size(); i++) {
                                        IDowloadSoListener listener = mListeners.get(i);
                                        if (listener != null) {
                                            listener.onDownloadSucess(task);
                                        }
                                    }
                                    mTask = null;
                                }
                            });
                        }catch (Exception e){
                            MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("SoDownloadManager", "downloadFailed");
                                    for (int i = 0; i < mListeners.size(); i++) {
                                        IDowloadSoListener listener = mListeners.get(i);
                                        if (listener != null) {
                                            listener.onDownloadFailed(task);
                                        }
                                    }
                                    mTask = null;
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }

            @Override
            public void onTaskSpeedSizeChanged(AbsDownloadTask task) {

            }

            @Override
            public void onTaskDownloadSizeChanged(final AbsDownloadTask task) {
                // Progress is posted so listeners always run on the main thread.
                MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division drops the remainder: 1,536,000 bytes logs as 1500KB.
                        Log.e("SoDownloadManager", "downloadSizeChanged: "+task.getDownloadSize() / 1024 + "KB");
                        for (int i = 0; i < mListeners.size(); i++) {
                            IDowloadSoListener listener = mListeners.get(i);
                            if (listener != null) {
                                listener.onDownloadSizeChanged(task);
                            }
                        }
                    }
                });
            }
        });
        mTask.startDownload();
    }

    // 通知用户下载完毕
    public void notifyDownloadSuccess() {
        // Runs on the caller's thread and passes the current mTask, which is null when no download
        // is running. Unlike the task callbacks, it leaves mTask unchanged.
        for (int i = 0; i < mListeners.size(); i++) {
            IDowloadSoListener listener = mListeners.get(i);
            if (listener != null) {
                listener.onDownloadSucess(mTask);
            }
        }
    }

    // 通知用户下载失败
    public void notifyDownloadFailure() {
        // Same as notifyDownloadSuccess: it runs on the caller's thread, may pass a null mTask and
        // leaves mTask as it is.
        for (int i = 0; i < mListeners.size(); i++) {
            IDowloadSoListener listener = mListeners.get(i);
            if (listener != null) {
                listener.onDownloadFailed(mTask);
            }
        }
    }

}

/*
 * Runs a download made of one or more URLs, each saved as a numbered part file next to the save
 * path and fetched by its own HttpMutilThreadDownload thread. A subclass prepares the task from
 * startDownload and then calls downloadFile, which resolves the save path, counts bytes already on
 * disk and calls downloadNext to fill free thread slots with parts that are not yet on disk.
 * Threads report back through onResponseReturned, onDownloadSizeChanged, onThreadSucess and
 * onThreadFail. A success renames the part's ".tmp" file and starts the next part; the task
 * finishes once no part is left and no thread runs. mThreadList is the shared state, and every
 * method that changes it holds the list's own monitor.
 */
package com.qihoo.download.base;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.base.utils.CacheManager;
import com.qihoo.download.base.utils.MD5Utils;
import com.qihoo.download.impl.so.SoDownloadManager;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Description: 多线程下载  </p>
 */
public abstract class BaseDownloadTask extends AbsDownloadTask implements CalcDownloadSpeed.ISpeedChangedListener {
    private static final String TAG = "BaseDownloadTask";

    /**
     * Default for mMaxRetryTimes, which initDownloadThread passes to each new thread.
     */
    private final int MAX_RETRY_TIMES = 3; // 最大重试次数

    /**
     * Default for both the slot count and the HTTP thread count; with 1, parts download one after
     * another.
     */
    protected static final int MAX_THREAD_COUNT = 1; // 最大线程数

    /**
     * 临时文件后缀
     */
    public static final String TEMP_FILE_SUFFIX = ".tmp";
    /**
     * Given to each thread as its temp suffix; deleteAllFiles treats names ending in ".tmp" plus
     * this value as thread temp files with a cache entry.
     */
    private static final String THREAD_TEMP_FILE_SUFFIX = "0";
    /**
     * 下载失败重试最大次数
     */
    protected int mMaxRetryTimes = MAX_RETRY_TIMES;
    /**
     * 下载头部
     */
    protected HashMap<String, String> mHeader;
    /**
     * 已下载字节数
     */
    protected long mHasDownloadSize;

    /**
     * 线程池大小
     */
    private int mThreadCount = MAX_THREAD_COUNT;
    /**
     * 分配给http线程池的线程数
     */
    private int mHttpCount = MAX_THREAD_COUNT;
    /**
     * 下载线程集合
     */
    private List<AbsDownloadThread> mThreadList;
    /**
     * Speed calculator fed with mDownloadSize; the constructor registers this task, so results
     * arrive in onSpeedChaned.
     */
    private CalcDownloadSpeed mCalSpeed;

    /**
     * Cached result of malDownloadingMinIndex, refreshed after each thread success; it stays 0
     * until the first success.
     */
    private int mDownloadingIndex;

    public int getDownloadThreadCount() {
        return mThreadCount;
    }

    public void setDownloadThreadCount(int count) {
        // Read as the loop bound in downloadNext, so a change takes effect the next time slots are
        // filled.
        mThreadCount = count;
    }

    public void setHttpThreadCount(int count) {
        // initBaseDownloadInfo overwrites this with suggestHttpThreadCount; the default suggestion
        // returns the value set here, so it survives unless a subclass overrides that method.
        mHttpCount = count;
    }

    public int getHttpThreadCount() {
        return mHttpCount;
    }

    public BaseDownloadTask() {
        mCalSpeed = new CalcDownloadSpeed();
        mCalSpeed.setSpeedListener(this);
        mThreadList = new ArrayList<AbsDownloadThread>();
        mDownloadUrls = new ArrayList<String>();
    }

    /**
     * 创建下载保存路径
     *
     * @return
     */
    protected abstract String createSavePath();

    /**
     * 启动下载
     */
    @Override
    public void startDownload() {
        Log.e(TAG, "startDownload downloadStatus: " + getDownloadStatus() + ",this: " + this);
        // The base class start runs before the subclass preparation.
        super.startDownload();

        downloadPrepared();

        // 当前下载任务准备好之后再判断是否需要下载so
        if (SoDownloadManager.getInstance().needDownloadSo(QihuVideoApplication.getContext())) {
            SoDownloadManager.getInstance().downloadSo(QihuVideoApplication.getContext());
        }
    }

    /**
     * 下载准备工作
     */
    protected abstract void downloadPrepared();

    /**
     * 创建下载文件
     */
    protected final void downloadFile() {
        // The path is recomputed on every call, so a subclass may change it between runs.
        mSavePath = createSavePath();

        if (TextUtils.isEmpty(mSavePath) || mDownloadUrls == null || mDownloadUrls.size() <= 0) {
            // Calls the base class directly with a null thread and code 6, because this class's
            // onThreadFail reads fields of the thread.
            super.onThreadFail(null, 6);
        } else {
            // Sizes and status are set before listeners are notified, so a resumed task reports
            // the bytes already on disk.
            initBaseDownloadInfo();
            notifyTaskStatusChanged();
            downloadNext();
        }
    }

    /**
     * 初始化下载基本信息，下载大小，网络请求线程数
     */
    protected void initBaseDownloadInfo() {
        // The URL count is fixed here; getNextDownloadIndex only scans indexes below it, so URLs
        // added later wait for the next call.
        mDownloadUrlCount = mDownloadUrls.size();
        // Resumed size, for example 140 when part 0 is complete at 100 bytes and part 1 has a 40
        // byte ".tmp" file.
        mHasDownloadSize = initDownloadSize();
        mHttpCount = suggestHttpThreadCount();

        Log.e(TAG, "downloadFile() mThreadCount: " + mThreadCount + ", mHttpCount: " + mHttpCount + ", mDownloadUrlCount: " + mDownloadUrlCount + ", mFinishedFileSize: " + mHasDownloadSize);

        setDownloadStatus(20);
    }

    /**
     * 停止所有下载
     */
    @Override
    public void stopDownload() {
        synchronized (mThreadList) {
            Log.i(TAG, "stopDownload() mThreadList：" + mThreadList);
            // Each thread is stopped and detached from this task before the list is cleared and
            // the base stop runs.
            for (AbsDownloadThread thread : mThreadList) {
                thread.stopDownload();
                thread.setDownloadThreadListener(null);
            }
            mThreadList.clear();
            mDownloadSpeed = 0;
            super.stopDownload();
            Log.e(TAG, "stopDownload() end mThreadList：" + mThreadList);
        }
    }

    /**
     * 删除所有下载文件
     */
    @Override
    public void deleteDownload() {
        synchronized (mThreadList) {
            Log.i(TAG, "deleteDownload() start mThreadList：" + mThreadList);
            // Same teardown as stopDownload, but files are deleted after the lock is released.
            for (AbsDownloadThread thread : mThreadList) {
                thread.stopDownload();
                thread.setDownloadThreadListener(null);
            }
            mThreadList.clear();
        }
        deleteAllFiles();
        super.deleteDownload();
        Log.i(TAG, "deleteDownload() end ");
    }

    /**
     * Factory hook that subclasses can override to supply a different thread type.
     */
    protected HttpMutilThreadDownload createDownloadThread(String url, String savePath) {
        return new HttpMutilThreadDownload(url, savePath, mMaxRetryTimes);
    }

    /**
     * 初始化下载线程
     *
     * @param id
     * @param url
     * @param filePath
     */
    protected AbsDownloadThread initDownloadThread(int id, String url, String filePath) {
        // Copies the task's network control, HTTP thread count, cache directory, headers and part
        // index onto the new thread before it starts.
        HttpMutilThreadDownload thread = createDownloadThread(url, filePath);
        thread.setDownloadThreadListener(this);
        thread.setNetworkControll(mNetworkControll);
        thread.setMaxDownloadThread(mHttpCount);
        thread.setCacheDir(mCacheDir);
        thread.setTempSuffix(THREAD_TEMP_FILE_SUFFIX);
        // The part index lets onThreadSucess restart the same part and lets malDownloadingMinIndex
        // find the highest running part.
        thread.mId = id;
        if (mHeader != null) {
            thread.setDownloadRequestHeader(mHeader);
        }
        return thread;
    }

    /**
     * 设置下載失败重试最大次数
     */
    public void setMaxRetryTimes(int count) {
        mMaxRetryTimes = count;
    }

    /**
     * 获取下載失败重试最大次数
     */
    public int getMaxRetryTimes() {
        return mMaxRetryTimes;
    }

    public void addDownloadUrl(String url) {
        // URLs must be added before downloadFile runs, because initBaseDownloadInfo records the
        // count at that point.
        mDownloadUrls.add(url);
    }

    public void clearDownloadUrl() {
        if (mDownloadUrls != null) {
            mDownloadUrls.clear();
        }
    }

    /**
     * 下载下一个文件
     */
    protected void downloadNext() {
        synchronized (mThreadList) {
            Log.i(TAG, "download() mThreadCount: " + mThreadCount + ", c.size(): " + mThreadList.size());

            // Starts at the current list size, so only free slots are filled; with mThreadCount 3
            // and one thread running, at most two threads are started.
            for (int i = mThreadList.size(); i < mThreadCount; i++) {
                int index = getNextDownloadIndex();
                Log.i(TAG, "download() index: " + index);

                if (index != -1) {
                    String path = getFilePath(index);
                    // The thread writes to the part path with ".tmp" appended, and onThreadSucess
                    // later strips that suffix.
                    downloadFile(index, mDownloadUrls.get(index), getSuffixFilePath(path));
                } else {
                    // The task finishes only when no part is left and no thread is running;
                    // otherwise it waits for the running threads' callbacks.
                    if (mThreadList.size() == 0) {
                        notifyTaskSizeChanged();
                        renameFilePath();
                        downloadFinish();
                    }
                    break;
                }
            }
        }
    }

    protected void renameFilePath() {
        // Only a single-URL task moves part 0 to the plain save path; parts of a multi-URL task
        // stay numbered.
        if (mDownloadUrlCount == 1) {
            renameFileTo(getFilePath(0), mSavePath);
        }
    }

    /**
     * 获取下一个下载任务索引
     *
     * @return -1 表示没有下一个下载任务
     */
    @Override
    public int getNextDownloadIndex() {
        // An index qualifies when its final part file is absent and no running thread has its URL.
        // With URLs a, b and c, part 0 on disk and b running, it returns 2. A repeated URL is
        // skipped while another index with that URL runs.
        for (int i = 0; i < mDownloadUrlCount; i++) {
            String path = getFilePath(i);
            File f = new File(path);
            boolean isExists = f.exists();
            if (!isExists && !hasDownload(mDownloadUrls.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 初始化下载的文件大小
     *
     * @return
     */
    private long initDownloadSize() {
        long size = 0;
        for (int i = 0; i < mDownloadUrlCount; i++) {
            String path = getFilePath(i);
            long finishedSize = getFileLength(path);
            // The ".tmp" file is read only when the final part is missing or empty.
            if (finishedSize == 0) {
                finishedSize = getFileLength(path + TEMP_FILE_SUFFIX);
            }
            size += finishedSize;
        }

        return size;
    }

    protected long getTempFileLength(int index) {
        String path = getFilePath(index);
        return getFileLength(path + TEMP_FILE_SUFFIX);
    }

    private long getFileLength(String path) {
        File f = new File(path);
        if (f.exists()) {
            return f.length();
        }
        return 0;
    }

    private boolean hasDownload(String url) {
        synchronized (mThreadList) {
            for (AbsDownloadThread thread : mThreadList) {
                if (url.equals(thread.mDownloadUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 线程方式下载文件，文件下载后会被重命名成新的文件名
     *
     * @param downloadUrl 下载url
     * @param savePath    下载保存到本地的路径
     */
    protected void downloadFile(int id, String downloadUrl, String savePath) {
        // When network control refuses, the task is set to status 50 with error code 10 and no
        // thread is created.
        if (mNetworkControll != null && !mNetworkControll.canDownload()) {
            mDownloadErrorCode = 10;
            setDownloadStatus(50);
            notifyTaskStatusChanged();
            return;
        }
        File file = new File(savePath);
        if (!file.exists()) {
            // 如果文件所在的文件夹不存在就重建文件夹
            File parentFile = file.getParentFile();
            parentFile.mkdirs();
        }


        Log.i(TAG, "downloadFile downloadUrl: " + downloadUrl + ", savePath: " + savePath + ",mFinishedFileSize : " + mHasDownloadSize);
        AbsDownloadThread downLoadThread = initDownloadThread(id, downloadUrl, savePath);

        startThread(downLoadThread);
    }

    private void startThread(AbsDownloadThread downLoadThread) {
        synchronized (mThreadList) {
            // A thread is added and started only while the task is downloading; if the task was
            // stopped meanwhile, the thread is dropped without starting.
            if (isDownloading()) {
                mThreadList.add(downLoadThread);
                downLoadThread.start();
            }
        }
    }

    @Override
    public final void onThreadFail(AbsDownloadThread thread, int reason) {
        synchronized (mThreadList) {
            Log.e(TAG, "onThreadFail downloadThread: " + thread + ", downloadThread.mSavePath: " + thread.mSavePath + ", mThreadList: " + mThreadList);
            // The task fails only when its last running thread fails; while others run, the
            // failure is absorbed.
            mThreadList.remove(thread);
            if (mThreadList.size() > 0) {
                return;
            }
        }
        // Runs outside the lock and records the reason as the task's error code.
        downloadFailed(thread, reason);
    }

    protected void downloadFailed(AbsDownloadThread downloadThread, int reason) {
        mDownloadErrorCode = reason;
        setDownloadStatus(50);
        notifyTaskStatusChanged();
    }

    @Override
    public void onThreadSucess(AbsDownloadThread downloadThread) {
        Log.i(TAG, "onThreadSucess downloadThread: " + downloadThread + ", downloadThread.mSavePath: " + downloadThread.mSavePath + ", mFinishedFileSize: " + mHasDownloadSize);
        synchronized (mThreadList) {
            mThreadList.remove(downloadThread);
            // If the ".tmp" file exists, it is renamed and the next part starts; otherwise the
            // same part is restarted with a new thread on the same URL and path.
            if (checkFile(downloadThread)) {
                renameFileTo(downloadThread.mSavePath);
                downloadNext();
            } else {
                downloadFile(downloadThread.mId, downloadThread.mDownloadUrl, downloadThread.mSavePath);
            }
            // Refreshed while still holding the lock, after any new thread has been added.
            mDownloadingIndex = malDownloadingMinIndex();
        }
    }

    /**
     * Success is judged only by the file existing, not by its size.
     */
    protected boolean checkFile(AbsDownloadThread thread) {
        File file = new File(thread.mSavePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 根据响应修正已下载大小，非分段响应时先减去已有文件的长度
     *
     * @param downloadThread
     * @param responseInfo
     */
    @Override
    public void onResponseReturned(AbsDownloadThread downloadThread, ResponseInfo responseInfo) {
        long contentLength = responseInfo.getTotalSize();
        Log.i(TAG, "onResponseReturned downloadThread: " + downloadThread + ", contentLength: " + contentLength + ", mFinishedFileSize: " + mHasDownloadSize + ", mTotalSize: " + mTotalSize);

        // A full, non-partial response starts the file over, so bytes counted for the existing
        // file are taken back. For example, a 300 byte ".tmp" counted at start gives -300 before
        // the response's downloaded size is added.
        if (!responseInfo.isPartial()) {
            File file = new File(downloadThread.getSavePath());
            if (file.exists()) {
                mHasDownloadSize -= file.length();
            }
        }

        // Only a single-URL task takes its total size from the response, and only when the length
        // is positive.
        if (mDownloadUrlCount == 1) {
            if (contentLength > 0) {
                mTotalSize = contentLength;
            }
        }
        mHasDownloadSize += responseInfo.getDownloadedSize();
    }

    @Override
    public final void onDownloadSizeChanged(AbsDownloadThread downloadThread, long addSize) {
        // Bytes are added before the status check, so the count includes the last chunk even from
        // a task that was just stopped.
        mHasDownloadSize += addSize;
        if (!isDownloading()) {
            // If the task is no longer downloading, every tracked thread is stopped, or only the
            // reporting thread when none are tracked.
            if (!mThreadList.isEmpty()) {
                stopDownload();
            } else {
                downloadThread.stopDownload();
            }
            Log.e(TAG, "task stopped, but thread exist, mDownloadStatus: " + getDownloadStatus() + ", downloadThread: " + downloadThread);
            return;
        }

        doSizeChanged(mHasDownloadSize);
    }

    protected void doSizeChanged(long downloadSize) {
        // The size is stored first because the speed calculation reads mDownloadSize.
        mDownloadSize = downloadSize;
        calculationSpeed();
        notifyTaskSizeChanged();
    }

    private void calculationSpeed() {
        if (mCalSpeed != null) {
            mDownloadSpeed = mCalSpeed.calculation(mDownloadSize);
        }
    }

    protected void downloadFinish() {
        Log.i(TAG, "downloadFinish savePath: " + mSavePath);
        // Status 60 marks the whole task as finished.
        setDownloadStatus(60);
        notifyTaskStatusChanged();
    }

    /**
     * 将文件后缀名从.tmp改为原文件名
     *
     * @param downLoadedFilePath 文件原文件名，包含.tmp后缀
     */
    protected void renameFileTo(String downLoadedFilePath) {
        // Paths without the ".tmp" ending are left alone; "v_0.tmp" becomes "v_0", cutting at the
        // last ".tmp".
        if (downLoadedFilePath == null || !downLoadedFilePath.endsWith(TEMP_FILE_SUFFIX)) {
            return;
        }
        String downLoadedFileName = downLoadedFilePath.substring(0,
                downLoadedFilePath.lastIndexOf(TEMP_FILE_SUFFIX));
        renameFileTo(downLoadedFilePath, downLoadedFileName);
    }

    /**
     * 重命名文件
     *
     * @param oldPath 旧文件路径
     */
    protected boolean renameFileTo(String oldPath, String newPath) {
        boolean result = false;
        File downLoadedFile = new File(oldPath);
        if (downLoadedFile.exists()) {
            // The result stays false when the source does not exist or File.renameTo fails.
            result = downLoadedFile.renameTo(new File(newPath));
        }
        Log.i(TAG, "renameFileTo src: " + oldPath + ", dst: " + newPath + ", result: " + result);
        return result;
    }

    /**
     * 删除所有临时文件
     */
    protected void deleteAllFiles() {
        if (TextUtils.isEmpty(mSavePath)) {
            mSavePath = createSavePath();
        }

        Log.e(TAG, "deleteAllFile, delete filePath: " + mSavePath);
        // If the save path exists, it is removed with FileUtils.deleteFolder. Otherwise sibling
        // entries starting with the save path plus "_" are removed, so for "/d/v" both "/d/v_0"
        // and "/d/v_1.tmp" go.
        if (!TextUtils.isEmpty(mSavePath)) {
            File deleteFile = new File(mSavePath);
            if (deleteFile.exists()) {
                FileUtils.deleteFolder(mSavePath);
                Log.i(TAG, "deleteFolder mSavePath: " + mSavePath);
            } else {
                File parentDir = deleteFile.getParentFile();
                if (parentDir != null) {
                    File[] subFile = parentDir.listFiles();
                    if (subFile != null && subFile.length > 0) {
                        for (File file : subFile) {
                            String path = file.getAbsolutePath();
                            if (path.startsWith(mSavePath + "_")) {
                                Log.i(TAG, "deleteFile path: " + path);
                                FileUtils.deleteFolder(path);
                                if (path.endsWith(TEMP_FILE_SUFFIX + THREAD_TEMP_FILE_SUFFIX)) {
                                    // For "/d/v_1.tmp0" the key is "/d/v_1.tmp", and its MD5 names
                                    // the cache entry removed from mCacheDir.
                                    String cacheKey = path.substring(0, path.length() - THREAD_TEMP_FILE_SUFFIX.length());
                                    CacheManager.delete(mCacheDir, MD5Utils.encode(cacheKey.getBytes()));
                                    Log.i(TAG, "CacheManager delete: " + path);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected String getFilePath(int index) {
        // Creates the save path on first use, so part paths can be built before downloadFile runs.
        if (TextUtils.isEmpty(mSavePath)) {
            mSavePath = createSavePath();
        }

        StringBuilder sb = new StringBuilder(mSavePath);
        // A negative index returns the save path itself; index 2 gives the save path plus "_2".
        if (index >= 0) {
            sb.append("_").append(index);
        }
        return sb.toString();
    }

    protected String getSuffixFilePath(String path) {
        return path + TEMP_FILE_SUFFIX;
    }

    /**
     * 下载速度回调
     */
    @Override
    public void onSpeedChaned(int speed) {
        Log.i(TAG, "onSpeedChaned speed: " + speed);
        // Called back by CalcDownloadSpeed; the speed is stored before listeners are notified.
        mDownloadSpeed = speed;
        notifyTaskSpeedChaned();
    }

    /**
     * 获取下载线程id
     *
     * @param thread
     * @return
     */
    protected int getIndexFromThread(AbsDownloadThread thread) {
        if (thread != null) {
            return thread.mId;
        }
        // -1 stands for no thread, the same value used for no running part elsewhere.
        return -1;
    }

    /**
     * 根据任务数建议http线程数（可重写进行特殊控制）
     */
    protected int suggestHttpThreadCount() {
        // Called once per downloadFile through initBaseDownloadInfo; the result becomes the HTTP
        // count passed to each new thread.
        return mHttpCount;
    }

    /**
     * 获取当前任务下载中的线程数，可能为0.
     *
     * @return
     */
    public int getDownloadingCount() {
        synchronized (mThreadList) {
            return mThreadList.size();
        }
    }

    /**
     * 获取最近一次计算出的下载列表中最大的线程id
     *
     * @return -1为没有正在下载的任务
     */
    protected int getDownloadingMinIndex() {
        // Returns the cached value without locking; it can lag behind the list until the next
        // thread success.
        return mDownloadingIndex;
    }

    /**
     * 计算当前任务下载列表中id最大的线程id
     *
     * @return -1为没有正在下载的任务
     */
    protected int malDownloadingMinIndex() {
        long t0 = System.currentTimeMillis();
        synchronized (mThreadList) {
            Log.d("zj", "getDownloadingMinIndex start , time: " + (System.currentTimeMillis() - t0));
            // Highest part index among running threads, for example 5 for running parts 2 and 5,
            // or -1 when none run.
            int ret = -1;
            for (int i = 0; i < mThreadList.size(); i++) {
                int id = mThreadList.get(i).mId;
                if (id > ret) {
                    ret = id;
                }
            }
            Log.e("zj", "getDownloadingMinIndex end , time: " + (System.currentTimeMillis() - t0));
            return ret;
        }
    }

    /**
     * 根据在下载列表中的位置获取线程.
     *
     * @param index
     * @return 位置越界返回null.
     */
    protected AbsDownloadThread getDownloadThreadByIndex(int index) {
        synchronized (mThreadList) {
            // Bounds are checked under the lock, so a concurrent removal cannot make the index
            // invalid between the check and the get.
            if (index < 0 || index >= mThreadList.size()) {
                return null;
            }
            return mThreadList.get(index);
        }
    }
}

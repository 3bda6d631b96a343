/*
 * Runs one video download on top of the base download task and keeps a DownloadInfo record in step
 * with it. Size, speed and status changes from the base task are copied into the record. They also
 * drive a check that marks the video playable once enough has arrived. On finish the file is
 * renamed to its probed format and the final sizes, path, date and segment count are written back.
 * Renaming is put off while the video is playing, and file deletion is moved off the main thread.
 */
package com.qihoo.download.impl.video;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.base.AbsDownloadThread;
import com.qihoo.download.base.BaseDownloadTask;
import com.qihoo.download.base.HttpMutilThreadDownload;
import com.qihoo.download.base.ResponseInfo;
import com.qihoo.qplayer.SoMediaPlayer;
import com.qihoo.qplayer.bean.VideoInfo;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.manager.HandlerThreadManager;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.DateUtil;

import java.io.File;

/**
 * @description: 视频下载任务
 *
 */
public abstract class VideoDownloadTask extends BaseDownloadTask {

    private static final String TAG = "VideoDownloadTask";

    /**
     * Shared record that this task reads at construction and writes back into on every size,
     * status and finish event; listeners read the same object.
     */
    protected DownloadInfo mDownloadInfo;

    /**
     * The record is stored before initDownloadInfo runs, so subclasses overriding it can already
     * use mDownloadInfo.
     */
    public VideoDownloadTask(DownloadInfo info) {
        mDownloadInfo = info;
        initDownloadInfo(info);
    }

    /**
     * description：初始化下载信息
     */
    protected void initDownloadInfo(DownloadInfo info) {
        // Status 10 is only a default; when a record is given it is replaced at once by
        // info.changeStatus(). With a null record the task keeps status 10 and no size or path.
        setDownloadStatus(10);
        if (null != info) {
            mTotalSize = info.getTotalSize();
            setDownloadStatus(info.changeStatus());
            mSavePath = info.getLocalFile();
        }
    }

    @Override
    protected void initBaseDownloadInfo() {
        // The base call sets mDownloadUrlCount, so the segment count is copied into the record
        // only after it returns.
        super.initBaseDownloadInfo();
        mDownloadInfo.setSegmentCount(mDownloadUrlCount);
    }

    @Override
    public void onResponseReturned(AbsDownloadThread downloadThread, ResponseInfo responseInfo) {
        super.onResponseReturned(downloadThread, responseInfo);
        // The record is updated, listeners told and the record persisted only when the task's
        // positive total differs from the stored one. A zero or negative total leaves the stored
        // value alone.
        if (mDownloadInfo.getTotalSize() != mTotalSize && mTotalSize > 0) {
            Log.i(TAG, "onResponseReturned mTotalSize: " + mTotalSize + ", mDownloadInfo.getTotalSize(): "
                    + mDownloadInfo.getTotalSize() + ", downloadSize: " + mDownloadInfo.getDownloadedSize());
            mDownloadInfo.setTotalSize(mTotalSize);
            mDownloadInfo.setLocalFile(mSavePath);
            notifyTaskSizeChanged();
            saveDownloadInfo();
        }
        // Clears the flag set in downloadFile, so a multi-segment, single-thread task is marked as
        // requesting only until a response comes back.
        mDownloadInfo.isRequestSegment = false;
    }

    @Override
    protected void downloadFile(int index, String urlStr, String savePath) {
        // 多分片单线程下载时标记为请求分片,不能播放
        if(mDownloadUrlCount > 1 && getDownloadThreadCount() == 1) {
            mDownloadInfo.isRequestSegment = true;
            // Calls the base notify directly, skipping this class's override, so the record's size
            // and speed are not refreshed and checkVideoPlay does not run here.
            super.notifyTaskSizeChanged();
        }
        super.downloadFile(index, urlStr, savePath);
    }

    @Override
    protected void downloadFinish() {
        Log.e(TAG, "downloadFinish mDownloadSize: " + mDownloadSize + ", mTotalSize: " + mTotalSize);
        // While playing, the bytes counted so far become the total. Otherwise the length of the
        // file at mSavePath is read, which is 0 if that file does not exist.
        if (!mDownloadInfo.isPlaying()) {
            long fileSize = getDownloadFileSize();
            Log.i(TAG, "task video finish " + fileSize + " " + mSavePath);
            mTotalSize = fileSize;
        } else {
            mTotalSize = mDownloadSize;
        }
        // Downloaded size is forced equal to the total so the record shows a complete download
        // whichever branch was taken.
        mDownloadSize = mTotalSize;

        mDownloadInfo.setTotalSize(mTotalSize);
        mDownloadInfo.setDownloadedSize(mTotalSize);
        mDownloadInfo.setLocalFile(mSavePath);
        mDownloadInfo.setDownloadedDate(DateUtil.getCurrentTime());
        mDownloadInfo.setSegmentCount(mDownloadUrlCount);

        super.downloadFinish();
    }

    @Override
    public void downloadFailed(AbsDownloadThread downloadThread, int errCode) {
        mDownloadErrorCode = errCode;
        // A missing network overrides whatever errCode was passed with 2. Status 80 follows for
        // code 2, whether it was passed in or forced, and status 50 for every other code.
        if (null != mNetworkControll && !mNetworkControll.isNetworkAvailable()) {
            mDownloadErrorCode = 2;
        }
        if (mDownloadErrorCode == 2) {
            setDownloadStatus(80);
        } else {
            setDownloadStatus(50);
        }
        Log.e(TAG, "downloadFailed downloadThread: " + downloadThread + ", errorCode: "
                + errCode + ", mDownloadErrorCode: " + mDownloadErrorCode + ", mNetworkControll: "
                + mNetworkControll);

        notifyTaskStatusChanged();
    }

    @Override
    public void renameFilePath() {
        // 正在播放的影片需要在播放结束的时候再重命名
        if (!mDownloadInfo.isPlaying()) {
            renameFile();
        } else {
            Log.e(TAG, "is playing , wait to renameFilePath");
        }
    }

    /**
     * description：按视频实际格式修改扩展名
     */
    protected void renameFile() {
        super.renameFilePath();
        // Example: a single-URL file at "/d/movie" whose probe reports "mkv" becomes
        // "/d/movie.mkv". The base rename runs first in every case.
        if (mDownloadUrlCount == 1) { // 有多个地址不修改扩展名
            String fileFormat = getFileFormat();
            renameFileTo(mSavePath, mSavePath + fileFormat);
            mSavePath = mSavePath + fileFormat;
        }
    }

    public void setDownloadFinish() {
        // Renaming first means downloadFinish records the renamed path and, when not playing,
        // measures the renamed file.
        renameFilePath();
        downloadFinish();
    }

    public long getDownloadFileSize() {
        File file = new File(mSavePath);
        return file.length();
    }

    /**
     * description：创建视频下载本地保存路径
     */
    @Override
    protected String createSavePath() {
        String seletedPath = SDCardManager.getInstance().getSelectSdCardPath();
        String fileName = null;
        String localPath = mDownloadInfo.getLocalFile();
        // A stored path already under the selected card path is reused as is. Otherwise only its
        // file name is kept and moved under the download folder. Example: "/old/a.mp4" becomes
        // "<download folder>/a.mp4".
        if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(seletedPath)) {
            if(localPath.startsWith(seletedPath)) return localPath;
            int index = localPath.lastIndexOf(File.separator);
            if (index > -1 && index < localPath.length()) {
                fileName = localPath.substring(index + 1);
            }
        }
        // Falls back to the download name when there is no stored path, no selected card, or the
        // stored path ends in a separator and gives an empty name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = getDownloadFileName();
        }
        localPath = AppFolderManager.getInstance().getDownloadFolder() + File.separator + fileName;
        Log.e(TAG, "createSavePath() fileName: " + fileName + ", localPath: " + localPath);
        return localPath;
    }

    protected String getDownloadFileName() {
        String fileName = mDownloadInfo.getDownloadName();
        Log.i(TAG, "getDownloadFileName() fileName: " + fileName);
        return fileName;
    }

    @Override
    protected void notifyTaskSizeChanged() {
        // Size and speed are copied and playability checked before the base notify, so listeners
        // see the updated record.
        mDownloadInfo.setDownloadedSize(mDownloadSize);
        mDownloadInfo.setSpeed(mDownloadSpeed);
        checkVideoPlay();
        super.notifyTaskSizeChanged();
    }

    @Override
    protected void notifyTaskSpeedChaned() {
        Log.i(TAG, "notifyTaskSpeedChaned mDownloadSize: " + mDownloadSize
                + ", mDownloadSpeed: " + mDownloadSpeed);
        // Speed changes go through the size path so the record's size, speed and playable flag are
        // refreshed too.
        notifyTaskSizeChanged();
    }

    protected void checkVideoPlay() {
        // Only single-URL tasks whose first thread is an HttpMutilThreadDownload are checked. Once
        // canPlay is set it is not cleared here; deleteFile clears it.
        if (mDownloadUrlCount == 1 && !mDownloadInfo.canPlay()) {
            AbsDownloadThread downloadThread = getDownloadThreadByIndex(0);
            if (null != downloadThread && downloadThread instanceof HttpMutilThreadDownload) {
                HttpMutilThreadDownload mutiDownload = (HttpMutilThreadDownload) downloadThread;
                int process = 0;
                if (mutiDownload.getMaxDownloadThread() > 1) {
                    // With more than one thread the thread's own progress figure is used in place
                    // of bytes over total.
                    process = mutiDownload.getDownloadProcess();
                } else if (mTotalSize > 0) {
                    // With an unknown total (mTotalSize 0) the process stays 0; e.g. 6 MB
                    // of 100 MB gives 6, which passes the 5% threshold.
                    process = (int) (mDownloadSize * 100 / mTotalSize);
                }
                Log.d(TAG, "checkVideoPlay process: " + process);
                if (process > 5) {
                    mDownloadInfo.setCanPlay(true);
                }
            }
        }
    }

    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    protected void onRequestError() {
        if (null != mNetworkControll && !mNetworkControll.isNetworkAvailable()) {
            // Status is chosen the same way as in downloadFailed, but the error code is always 11,
            // whatever the network state.
            setDownloadStatus(80);
        } else {
            setDownloadStatus(50);
        }
        mDownloadErrorCode = 11;

        notifyTaskStatusChanged();
    }

    protected void saveDownloadInfo() {
        // The record is persisted only when the listener implements IVideoDownloadTaskListener;
        // other listeners are skipped silently.
        if (mDownloadListener instanceof IVideoDownloadTaskListener) {
            IVideoDownloadTaskListener listener = (IVideoDownloadTaskListener) mDownloadListener;
            listener.onSaveDownloadInfo(this);
        }
    }

    private String getFileFormat() {
        // ".mp4" is used when the player probe returns no info or an empty format.
        String fileFormat = ".mp4";
        VideoInfo videoInfo = SoMediaPlayer.getVideoDetailInfo(mSavePath);
        if (null != videoInfo) {
            String value = videoInfo.getFileFormat();
            if (!TextUtils.isEmpty(value)) {
                fileFormat = "." + value;
            }
        }
        Log.i(TAG, "getFileFormat() fileFormat: " + fileFormat);
        return fileFormat;
    }

    @Override
    public String getSavePath() {
        if (TextUtils.isEmpty(mSavePath)) {
            // The new path is returned but not stored, so each call with an empty mSavePath
            // computes it again.
            return createSavePath();
        }
        return super.getSavePath();
    }

    @Override
    protected void deleteAllFiles() {
        // Called on the main thread, the deletion is posted to the default handler thread and this
        // method returns before any file is removed. On other threads it runs at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            HandlerThreadManager.getInstance().getDefaultThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    deleteFile();
                }
            });
        } else {
            deleteFile();
        }
    }

    private void deleteFile() {
        Log.i(TAG, "deleteFile() thread name: " + Thread.currentThread().getName());
        if (null != mDownloadInfo) {
            // Playability is cleared before the files go, so the record does not report a deleted
            // video as playable.
            if (mDownloadInfo.canPlay()) {
                mDownloadInfo.setCanPlay(false);
            }
        }
        super.deleteAllFiles();
    }

    public void setSegmentCount(int segmentCount) {
        // Overrides the URL count, which decides segment marking in downloadFile, the extension
        // change in renameFile and whether checkVideoPlay runs.
        mDownloadUrlCount = segmentCount;
    }

}

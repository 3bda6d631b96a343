/*
 * Downloads a video made of one or more segment files described by an XstmBean, fetching each
 * segment from the first URI of its entry. download() stores the bean, sets a default total size,
 * registers the segment URLs and thread counts, then starts the transfer with isCheckSegment set.
 * The first response after each start is compared with the segment size saved in DownloadInfo: on
 * a mismatch the temp files are dropped and the download restarts from the first segment,
 * otherwise the size is recorded and the next segment is started. mSegmentArray tracks segments
 * that have responded but not finished, and the size of the lowest such index is the one
 * persisted. When finished, files of a multi-segment download are moved to title_NNNNNN names
 * under the save path.
 */
package com.qihoo.download.impl.video;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo.download.base.AbsDownloadThread;
import com.qihoo.download.base.HttpMutilThreadDownload;
import com.qihoo.download.base.ResponseInfo;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadTaskType;
import com.qihoo.video.download.XstmBean;
import com.qihoo.xstmcrack.httpservices.XstmAsyncRequest;

import java.io.File;
import java.util.Locale;

/**
 * 下载项抓取分段的下载任务
 */
public class SegmentCrackVideoDownloadTask extends CrackVideoDownloadTask implements XstmAsyncRequest.OnXstmRecivedDataListener {
    private static final String TAG = "SegmentCrackVideoDownloadTask";
    /**
     * Parse result supplying the segment list, the overall byte count and the request header;
     * download() must set it before anything reads it.
     */
    private XstmBean mXstmBean;
    /**
     * True until the first response after download() has been handled; createDownloadThread also
     * reads it to preset the saved segment size on new threads.
     */
    private boolean isCheckSegment = true;
    /**
     * Sizes of segments that have responded but not yet succeeded, keyed by segment index;
     * SparseArray keeps keys sorted, so keyAt(0) is the lowest active index.
     */
    private SparseArray<Long> mSegmentArray = new SparseArray<Long>();
    /**
     * Zero when nothing is pending; resumeThreadCount copies it back and resets it to zero.
     */
    private int mTempThreadCount; //当有分段时，会把线程数存在临时变量中，等下载完一个分段之后再把线程数给setDownloadThreadCount(int)

    /**
     * Marks the info as CRACK_GENUINE_TASK and defaults to 3 threads; initDownload later decides
     * how that count is applied.
     */
    public SegmentCrackVideoDownloadTask(DownloadInfo downloadInfo) {
        super(downloadInfo);
        downloadInfo.taskType = DownloadTaskType.CRACK_GENUINE_TASK;
        setDownloadThreadCount(3);
    }

    /**
     * The order matters: the bean is read by both calculateDefaultTotalSize and initDownload, and
     * isCheckSegment is reset so the first response of this run is validated again.
     */
    protected void download(XstmBean xstmBean) {
        this.mXstmBean = xstmBean;
        setDownloadStatus(20);
        calculateDefaultTotalSize();
        initDownload();
        isCheckSegment = true;
        downloadFile();
    }

    @Override
    protected HttpMutilThreadDownload createDownloadThread(String url, String savePath) {
        VideoHttpMutiThreadDownload videoHttpMutiThread = new VideoHttpMutiThreadDownload(url, savePath, mMaxRetryTimes);
        // While the first response is still unchecked, the new thread is given the segment size
        // saved from the previous run.
        if (isCheckSegment) {
            videoHttpMutiThread.setFileSize(mDownloadInfo.getSegmentSize());
        }
        return videoHttpMutiThread;
    }

    /**
     * Takes the larger of the bean's own byte count and the sum of the segment byte counts, e.g.
     * segments of 100 and 200 with bean bytes 250 give mTotalSize 300.
     */
    protected void calculateDefaultTotalSize() {
        // 计算所有分段大小
        long totalSegmentSize = 0;
        for (XstmBean.VideoBean videoBean : mXstmBean.videos) {
            totalSegmentSize += videoBean.bytes;
        }
        // 如果分段大小之和与抓取的总大小不一致，取其中较大的值为视频总大小
        mTotalSize = Math.max(mXstmBean.bytes, totalSegmentSize);
    }

    @Override
    public void onResponseReturned(AbsDownloadThread downloadThread, ResponseInfo response) {
        // Segment index served by this thread, used both to look up a fallback size and as the key
        // in mSegmentArray.
        int index = getIndexFromThread(downloadThread);
        long fileLength = response.getTotalSize();
        // When the server sends no length, the segment's listed byte count stands in, e.g.
        // response 0 for index 1 with videos[1].bytes 200 gives fileLength 200; an out-of-range
        // index keeps 0.
        if (fileLength == 0 && index < mXstmBean.videos.length) {//获取不到ContentLength有另一个值可用时
            XstmBean.VideoBean videoBean = mXstmBean.videos[index];
            fileLength = videoBean.bytes;
        }
        Log.i(TAG, "onResponseReturned isCheckSegment: "+isCheckSegment+", index: "+index+", fileLength: "+fileLength+", path: "+downloadThread.getSavePath()+",downloadThread: "+downloadThread);
        if (isCheckSegment) {
            isCheckSegment = false;//每次下载开始时，用这种方式来重新校验分段文件
            Log.i(TAG, "fileLength: "+fileLength+", mDownloadInfo.getSegmentSize(): "+mDownloadInfo.getSegmentSize());
            boolean isReDownload = false;//上次下载信息中的文件大小和当前服务器返回的大小不一致时，需要删除当前临时文件，并重新下载
            // A mismatch counts only when a size was saved earlier, e.g. saved 5000 against a
            // server length of 4800 triggers the restart; saved 0 always takes the else branch.
            if (mDownloadInfo.getSegmentSize() > 0 && fileLength != mDownloadInfo.getSegmentSize()) {
                Log.e(TAG, "onResponseReturned SegmentSize different ,ready to deleteFile");
                //文件大小与分段信息表不一致，删除临时文件
                deleteByBase();
                // Progress is zeroed so the restart counts from nothing.
                mDownloadSize = 0L;
                isReDownload = true;
            } else {
                calculateTotalSize(fileLength, getTempFileLength(index));
                // 保存此次下载的分段大小
                saveSegmentSize(index, fileLength);
                // 当前分段开始下载时，更新下载信息
                super.onResponseReturned(downloadThread, response);
            }

            Log.e(TAG, "onResponseReturned mDownloadUrlCount: "+mDownloadUrlCount+", mTempThreadCount: "+mTempThreadCount);
            // With several segments the first response is when the stashed thread count is
            // restored for the later threads.
            if (mDownloadUrlCount > 1) {
                // 当前下载多个文件，且是第一个文件时，把线程数传给下载线程
                resumeThreadCount();
            }

            Log.e(TAG, "onResponseReturned mIsStop: "+mIsStop+", path: "+downloadThread.getSavePath()+", mDownloadStatus: "+getDownloadStatus());
            // A deleted state does not stop the task when isReDownload is set, so the restart goes
            // ahead; the thread is stopped before the task itself.
            if (mIsStop
                    || isDownloadStoped()
                    || (isDownloadDeleted() && !isReDownload)) {
                downloadThread.stopDownload();
                super.stopDownload();
                return;
            }

            if (isReDownload) {
                // 需要重新下载，从第一个分段开始
                downloadFile();
            } else {
                // 当前这个分段已经开始正常下载，选择下一个分段开始下载
                downloadNext();
            }
        } else {
            // Later responses only record sizes; no comparison with the saved segment size is
            // made.
            calculateTotalSize(fileLength, getTempFileLength(index));
            // 保存此次下载的分段大小
            saveSegmentSize(index, fileLength);
            // 当前分段开始下载时，更新下载信息
            super.onResponseReturned(downloadThread, response);
        }
    }

    /**
     * Only changes mTotalSize for multi-segment downloads or an unknown length. An unset total is
     * estimated as fileLength times the segment count (3 segments of 200 give 600); it is then
     * raised to mHasDownloadSize plus fileLength minus the bytes already in this segment's temp
     * file if that is larger, e.g. 300 + 200 - 50 = 450 beats 400. It never lowers the total.
     */
    protected void calculateTotalSize(long fileLength, long tempFileLength) {
        if (mDownloadUrlCount > 1 || fileLength <= 0L) {
            // 不清楚文件总大小或者有多个文件
            if (mTotalSize <= 0L) {
                //获取不到视频文件原始大小时，用分段数乘以分段下载的回调大小得到总文件大小
                mTotalSize = fileLength * mDownloadUrlCount;
            }

            long totalSize = mHasDownloadSize + fileLength - tempFileLength;
            if (totalSize > mTotalSize) {
                mTotalSize = totalSize;
            }
        }
    }

    @Override
    public void onThreadSucess(AbsDownloadThread downloadThread) {
        // For multi-segment downloads the finished segment leaves the table, the lowest
        // still-active segment's size becomes the saved one, and setCanplay runs before the base
        // handling.
        if (mDownloadUrlCount > 1) {
            int index = getIndexFromThread(downloadThread);
            synchronized (mSegmentArray) {
                mSegmentArray.remove(index);
            }
            int minIndex = getMinIndex();
            if (minIndex != -1) {
                Long segmentSize = mSegmentArray.get(minIndex);
                Log.e(TAG, "saveSegmentSize minIndex: "+minIndex+", size: "+segmentSize);
                if (segmentSize != null) {
                    saveSegmentSize(segmentSize);
                }
            }
            setCanplay();
        }
        super.onThreadSucess(downloadThread);
    }

    /**
     * Persists the size only when this index is below every active index or none are active, e.g.
     * with {2} active, index 1 is saved and index 3 is not; a repeated index overwrites its entry.
     */
    private void saveSegmentSize(int index, long segmentSize) {
        int minIndex = getMinIndex();
        if (minIndex == -1 || index < minIndex) {
            Log.e(TAG, "saveSegmentSize index: "+index+", segmentSize: "+segmentSize);
            saveSegmentSize(segmentSize);
        }
        synchronized (mSegmentArray) {
            mSegmentArray.put(index, segmentSize);
        }
    }

    /**
     * Writes the size into DownloadInfo and persists the whole info.
     */
    private void saveSegmentSize(long segmentSize) {
        mDownloadInfo.setSegmentSize(segmentSize);
        saveDownloadInfo();
    }

    /**
     * Returns the smallest active segment index, or -1 when the table is empty.
     */
    private int getMinIndex() {
        if (mSegmentArray != null && mSegmentArray.size() > 0) {
            return mSegmentArray.keyAt(0);
        } else {
            return -1;
        }
    }

    /**
     * Rebuilds the URL list with one entry per segment, each the first URI of that segment; an
     * empty URI list would throw.
     */
    private void initDownload() {
        clearDownloadUrl();
        int size = mXstmBean.videos.length;
        Log.i(TAG, "initDownload mDownloadUrlCount: "+size);
        for (int i = 0; i <size ; i++) {
            addDownloadUrl(mXstmBean.videos[i].getUriList().get(0));
        }
        mHeader = mXstmBean.header;

        // One segment gets the count as its per-file HTTP thread count; several segments stash it
        // and run with one download thread until the first response; a count of 1 or less changes
        // nothing.
        int httpThreadCount = getDownloadThreadCount();
        if (httpThreadCount > 1) {
            if (size == 1) { // 总共1个视频文件时,设置为多线程下载
                setHttpThreadCount(httpThreadCount);
            } else {
                // 总共2个及以上视频文件，只有第一个文件时可以多线程下载，其他分段只能暂时单线程下载
                mTempThreadCount = httpThreadCount;
                setDownloadThreadCount(1);
            }
        } else {
            Log.e(TAG, "initDownload() getDownloadThreadCount(): "+getDownloadThreadCount());
        }
    }

    /**
     * Restores the stashed count once; zeroing it makes later calls do nothing.
     */
    private void resumeThreadCount() {
        Log.i(TAG, "resumeThreadCount() mTempThreadCount: "+mTempThreadCount+", getDownloadThreadCount(): "+getDownloadThreadCount());
        if (mTempThreadCount > 1) {
            setDownloadThreadCount(mTempThreadCount);
            mTempThreadCount = 0;
        }
    }

    /**
     * Only a single-segment download with more than one HTTP thread can be narrowed: an existing
     * temp file yields 1, otherwise 0, which defers to the superclass; multi-segment downloads
     * always use the superclass value.
     */
    @Override
    protected int suggestHttpThreadCount() {
        int suggest = 0;
        if (mDownloadUrlCount == 1) {
            /*单一视频文件，如果临时文件已存在，则改为单线程下载*/
            if (getHttpThreadCount() > 1) {
                String filePath = getSuffixFilePath(getFilePath(0));
                File file = new File(filePath);
                Log.i(TAG, "suggestHttpThreadCount() filePath: "+filePath+",file: "+file.exists());
                suggest = file.exists() ? 1 : 0;
            }
        }
        return suggest > 0 ? suggest : super.suggestHttpThreadCount();
    }

    @Override
    protected void renameFile() {
        super.renameFile();
        // 如果有多个分段文件，则对此文件进行重命名，以标识此份文件的所属分段
        if (mDownloadUrlCount > 1) {
            moveFile();
        }
    }

    /**
     * 重命名文件
     */
    protected void moveFile() {
        // Segment i moves from getFilePath(i) to newFilePath(i); segments whose file is missing
        // are skipped.
        for (int i = 0; i < mDownloadUrlCount; i++) {
            moveFile(getFilePath(i), newFilePath(i));
        }
    }

    private void moveFile(String fromPath, String toPath) {
        Log.e(TAG, "moveFile fromPath: "+fromPath+", toPath: "+toPath);
        File fromFile = new File(fromPath);
        if (fromFile.exists()) {
            File toFile = new File(toPath);
            // The target directory is created before renaming so the move has somewhere to land.
            if (!toFile.getParentFile().exists()) {
                toFile.getParentFile().mkdirs();
            }
            renameFileTo(fromPath, toPath);
        }
    }

    /**
     * Builds the save path, created lazily if empty, plus the title and padded index, e.g. index 7
     * with title Show gives savePath/Show_000007; a negative index returns the save path alone.
     */
    private String newFilePath(int index) {
        if (TextUtils.isEmpty(mSavePath)) {
            mSavePath = createSavePath();
        }
        StringBuilder filePath = new StringBuilder(mSavePath);
        if (index >= 0) { // 添加文件分段下载后缀
            filePath.append(File.separator)
                    .append(mDownloadInfo.getDownloadTitle())
                    .append("_")
                    .append(getSegmentFileName(index));
        }
        return filePath.toString();
    }

    private String getSegmentFileName(int index) {
        // Six-digit zero padding; a fixed locale keeps the result independent of the device
        // default.
        return String.format(Locale.CHINA, "%06d", index);
    }
}

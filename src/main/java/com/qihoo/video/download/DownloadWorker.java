/*
 * Downloads one video into a temporary file named after the final path plus ".tmp" by driving an
 * AsyncDownloadThread and reacting to its callbacks, then renames the temp file to the final path
 * once the last byte range arrives. start reads the size of any existing temp file as a resume
 * offset and launches a thread on the first URL. The response callback handles redirects, 502
 * back-off, backup URLs and range totals, while the fail callback retries network errors.
 * mFileOffset, mRetryedTime and totalSize are shared across these callbacks, and every new thread
 * comes from startThread, which does nothing once stop has run.
 */
package com.qihoo.video.download;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.utils.MainThreadHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class DownloadWorker implements AsyncDownloadThread.DownloadListener {
    
    /**
     * Appended to the final path to name the partial file; deleteTempFile uses the same suffix, so
     * the two must agree.
     */
    private final static String TEMP_FILE_SUFFIX = ".tmp";

    private final DownloadWorkerListener mListener;
    private final List<String> mUrlList;

    private AsyncDownloadThread mDownloadTread = null;
    private String mFilePath = null;
    private String mTempFilePath = null;
    /**
     * Index of the next backup URL to try; it starts at 1 because index 0 is the primary URL that
     * start and chunk continuation always use.
     */
    private int mBakUrlIdx = 1;
    private String mVideoType = null;
    private final HashMap<String, String> mHeader;

    /**
     * Bytes already in the temp file; passed as the start position of each new thread and added to
     * every progress report.
     */
    private long mFileOffset = 0;

    private final int MAX_RETRY_TIMES = 6;
    /**
     * Shared by the network-error retry in downloadDidFail and the 502 retry; every 200 or 206
     * response resets it to 0.
     */
    private int mRetryedTime = 0;
    /**
     * Full size taken from a Content-Range total; it stays 0 when the server sends none, so
     * downloadSucess finishes after the first completed response.
     */
    private long totalSize = 0;
    /**
     * Set only by stop; startThread and downloadDidFail check it, so no new thread or error report
     * follows a stop.
     */
    private boolean requestStop = false;
    private boolean allow3GDownload = false;

    public DownloadWorker(List<String> uriList, HashMap<String, String> header,
            String filePath, boolean is3GDownload, DownloadWorkerListener listener) {
        mUrlList = uriList;
        mHeader = header;
        mFilePath = filePath;
        mTempFilePath = mFilePath + TEMP_FILE_SUFFIX;
        mListener = listener;
        allow3GDownload = is3GDownload;
    }

    /**
     * Does nothing when the URL list is empty, and then no callback ever fires. Retries call this
     * again, so each retry re-reads the temp file length and resumes from there.
     */
    public void start() {
        if (!mUrlList.isEmpty()) {
            File file = new File(mTempFilePath);
            if (file != null && file.exists()) {
                mFileOffset = file.length();
                Log.e("wcbd", "DownloadWorker: file.length()" + mFileOffset);
            }
              startThread(mUrlList.get(0));
        }
    }

    /**
     * Each call replaces mDownloadTread, so stop reaches only the most recent thread.
     */
    private void startThread(String url) {
        if(requestStop) {
            return;
        }
        mDownloadTread = new AsyncDownloadThread(url, mTempFilePath, mFileOffset, allow3GDownload);
        mDownloadTread.setDownloadListener(this);
        // The position is set only for a resume; a zero offset leaves the thread to request the
        // whole file.
        if (mFileOffset != 0) {
            mDownloadTread.setStartDownloadPostion(mFileOffset);
        }
        mDownloadTread.setDownloadRequestHeader(mHeader);
        mDownloadTread.start();
    }
    
    /**
     * If start has not yet created a thread, requestStop stays false and a later start still runs.
     */
    public void stop() {
        if (mDownloadTread != null) {
            mDownloadTread.downloadStop();
            requestStop = true;
        }
    }
    
    /**
     * Takes the final path, not the temp path, and appends the suffix itself, e.g. "/sd/v.mp4"
     * deletes "/sd/v.mp4.tmp".
     */
    public static void deleteTempFile(String localPath) {
        Log.e("wcbd", "DownloadWorker--deleteTempFile(): " + localPath);
        localPath += TEMP_FILE_SUFFIX;
        File file = new File(localPath);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    public void downloadDidStart(AsyncDownloadThread downloadThread) {
    }

    @Override
    public void downloadDidFail(AsyncDownloadThread downloadThread, String errorCode) {
        if(requestStop) {
            return;
        }
        // A null code cannot be classified, so it is reported as OTHER without any retry.
        if (null == errorCode) {
            if (null != mListener) {
                mListener.onError(DownloadError.OTHER);
            }
            return;
        }
        // Codes are matched as substrings: any message containing "java.net" or "unexpected end of
        // stream" is retried, except one that also mentions ENETUNREACH, which fails at once.
        boolean isNeedRetry = (errorCode.contains(ErrorType.ENET) || errorCode.contains(ErrorType.EUNEXPECTED_END_OF_STREAM)) && !errorCode.contains(ErrorType.ENETUNREACH);
        // Allows up to six retries; the seventh such failure in a row falls through to the error
        // mapping below.
        if (isNeedRetry && mRetryedTime < MAX_RETRY_TIMES) {
            mRetryedTime++;
            Log.e("wcbd", "retry connection for the " + mRetryedTime + " time");
            // Restarts from the first URL, even if a backup URL was in use, and resumes at the
            // temp file's current length.
            start();
        } else {
            DownloadError err;
            if (errorCode.contains(ErrorType.ENOSPC)) {
                err = DownloadError.SD_NOSPACE;
            } else if (errorCode.contains(ErrorType.ENOENT)) {
                err = DownloadError.SD_UNMOUNTED;
            } else {
                err = DownloadError.OTHER;
            }
            if (null != mListener) {
                mListener.onError(err);
            }
        }
    }

    @Override
    public void downloadCanceled(AsyncDownloadThread downloadThread) {
        if (null != mListener) {
            mListener.onCanceled();
        }
    }

    @Override
    public void downloadDidReceiveResponse(AsyncDownloadThread downloadThread,
            HttpURLConnection response) {
        long totalRange = 0;
        try {
            Log.e("wcbd", "Return header: " + response.getHeaderFields().toString());
            final int responseCode = response.getResponseCode();
            Log.e("wcbd", "responseCode: " + responseCode);
            if ((responseCode == 200 || responseCode == 206)) {
                mRetryedTime = 0;
                long fileLength = response.getContentLength();

                String contentType = response.getContentType();
                Log.e("wcbd", "content type: " + contentType);
                String[] words = null;
                String[] result = null;
                // Derives a file extension from a video MIME type: "video/x-flv" splits into "x"
                // and "flv" and keeps "flv", and "video/mpeg4" becomes "mp4". Non-video types
                // leave mVideoType unchanged.
                if (!TextUtils.isEmpty(contentType) && (words = contentType.split("/")) != null) {
                    if (words.length > 1 && "video".equalsIgnoreCase(words[0])) {
                        result = words[1].split("-");
                        mVideoType = result[result.length - 1].replace("mpeg", "mp");
                    }
                }
                String contentRange = response.getHeaderField("Content-Range");
                if (contentRange != null) {
                    String[] strs = contentRange.split("/");
                    if(strs != null && strs.length > 1) {
                        // Content-Range looks like "bytes 100-199/1000". The part after "/" is the
                        // full size, and it is kept only when it exceeds this response's length,
                        // meaning this is a partial chunk. A "*" total is unknown and is skipped.
                        long total = -1;
                        try {
                            total = Long.parseLong(strs[1]);
                        } catch (NumberFormatException e) {
                            Log.e("wcbd", "unknown total in Content-Range: " + contentRange);
                        }
                        if(total > fileLength) {
                            totalRange = total;
                            totalSize = totalRange;
                            Log.e("wcbd", "totalRange: " + totalRange);
                        }
                    }
                }
                // The length is reported only for a fresh download, where the response length is
                // the whole file; on a resume it would cover only the remainder.
                if (null != mListener && mFileOffset == 0) {
                    mListener.onLengthReturned(fileLength);
                }
                // A 200 on a resume means the server ignored the range and is sending the whole
                // file, so the offset is dropped and later progress reports and chunk arithmetic
                // stop adding the old length.
                if (mFileOffset != 0 && responseCode == 200) {
                    mFileOffset = 0;
                }
            } else if ((responseCode == 301 || responseCode == 302)) {
                // Follows the Location header with a fresh thread at the same offset; the retry
                // counter is left unchanged.
                String newUrl = response.getHeaderField("Location");
                startThread(newUrl);
            } else if (responseCode == 502) {
                // A 502 restarts after 2 s on the main thread until MAX_RETRY_TIMES is reached,
                // then reports OTHER. requestStop in startThread also stops the loop.
                if (mRetryedTime >= MAX_RETRY_TIMES) {
                    if (null != mListener) {
                        mListener.onError(DownloadError.OTHER);
                    }
                    return;
                }
                // The delayed restart runs on the main thread and increments the counter there, so
                // after six 502 replies in a row with no 200 or 206 between them, the seventh
                // reports an error.
                MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRetryedTime++;
                        Log.e("wcbd", "retry connection for the " + mRetryedTime
                                + " time" + "; caused by 502");
                        start();
                    }
                }, 2000);
            } else {
                // Any other status moves on to the next backup URL, and once all are used the
                // download fails with OTHER. For example, with three URLs a 404 on the primary
                // tries index 1, then index 2, then reports the error.
                if (mBakUrlIdx < mUrlList.size()) {
                    startThread(mUrlList.get(mBakUrlIdx));
                    mBakUrlIdx++;
                } else if (null != mListener) {
                    mListener.onError(DownloadError.OTHER);
                }
            }
        } catch (IOException e) {
            // Failures while reading the response are only logged; no error reaches the listener
            // from here.
            e.printStackTrace();
        }
    }

    @Override
    public void downloadSucess(AsyncDownloadThread downloadThread, long dataMLength) {
        Log.e("wcbd", "mTempFilePath: " + mTempFilePath + "\n" + "mFilePath: " + mFilePath);
        // Chunked download: while the Content-Range total exceeds what is on disk, the offset
        // advances and the primary URL is fetched again from there. For example, with a total of
        // 1000 and offset 0, receiving 400 bytes sets the offset to 400 and starts a new request;
        // after 600 more the temp file is renamed.
        if(totalSize > mFileOffset + dataMLength) {
            mFileOffset += dataMLength;
            startThread(mUrlList.get(0));
        } else {
            renameFileTo(mTempFilePath, mFilePath);
            if(null != mListener) {
                mListener.onFinished(mVideoType);
            }
        }
    }

    /**
     * Returns false when the source file is absent; otherwise it returns the result of
     * File.renameTo.
     */
    private boolean renameFileTo(String oldFileName, String newFileName) {
        File oldFile = new File(oldFileName);
        if (oldFile.exists()) {
            File newFile = new File(newFileName);
            return oldFile.renameTo(newFile);
        } else {
            return false;
        }
    }

    @Override
    public void downloadupdateDownloadSize(AsyncDownloadThread downloadThread, long dataLength) {
        if (null != mListener) {
            // Progress includes the resume offset, so 300 new bytes on a 500-byte offset are
            // reported as 800.
            mListener.onSizeChanged(dataLength + mFileOffset);
        }
    }

    /**
     * Markers that downloadDidFail searches for with contains in the failure string.
     */
    class ErrorType {
        private static final String ENOSPC = "ENOSPC";// 本地可用空间不足
        private static final String ENOENT = "ENOENT";// 本地没有此目录
        private static final String ENET = "java.net";
        private static final String ENETUNREACH = "ENETUNREACH";//网络不可达(ConnectionException),当出现此问题,请勿重连
        private static final String EUNEXPECTED_END_OF_STREAM = "unexpected end of stream";
        private static final String NO_WIFI = "have no wifi";
    }

    /**
     * onSizeChanged receives a byte count that includes the resume offset, onLengthReturned is
     * called only for downloads starting at offset 0, and onFinished receives the extension taken
     * from the content type, or null if no video type was seen.
     */
    public static interface DownloadWorkerListener {
        public void onError(DownloadError err);

        public void onCanceled();

        public void onSizeChanged(long totoalSize);

        public void onLengthReturned(long totalSize);

        public void onFinished(String videoType);

    }
}

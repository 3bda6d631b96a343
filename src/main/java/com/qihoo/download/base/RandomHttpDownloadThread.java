/*
 * Downloads one byte range into a file that other instances also use, writing at a fixed offset,
 * so several threads can fill different parts of the file at once.
 */
package com.qihoo.download.base;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomHttpDownloadThread extends HttpDownloadThread {
    
    private static final String TAG = "RandomHttpDownloadThread";
    private long mDownloadSize;

    public RandomHttpDownloadThread(String downloadUrl, String savePath,
            int maxRetryTimes) {
        super(downloadUrl, savePath, maxRetryTimes);
    }
    
    @Override
    long getDownloadedPosition() {
        // The range start is clamped to 0 before the bytes written are added; for example, a start
        // of 60 MB after 2 MB written gives 62 MB.
        return Math.max(0, mRangeInfo.getRangeFrom()) + mDownloadSize;
    }

    @Override
    protected boolean downloadFile(InputStream is) throws Exception {
        int length = 0;
        boolean success = false;
        RandomAccessFile randomFile = null;
        try {
            Log.i(TAG, "downloadFile() seek: " + mFileOffset
                    + ", mFileStart: " + mRangeInfo.getRangeFrom()
                    + ", mFileEnd: " + mRangeInfo.getRangeEnd()
                    + ", mDownloadSize: " + mDownloadSize
                    + ", mIsStop: " + mIsStop
                    + ", id: " + mId
                    + ", mSavePath: " + mSavePath);
            
            // rwd mode writes content synchronously to the device on each write, and opening the
            // file does not truncate it, so parts already written by other workers are kept.
            randomFile = new RandomAccessFile(mSavePath, "rwd");
            randomFile.seek(mFileOffset);
            byte[]buffer = new byte[10240];
            // The stop flag is checked before each read and again after it returns, so a buffer
            // read during a stop is discarded.
            while(!mIsStop && ((length = is.read(buffer)) != -1)) {
                if (!mIsStop) {
                    randomFile.write(buffer, 0, length);	
                    onSizeChanged(length);
                    mDownloadSize += length;
                }
            }
            Log.i(TAG, "thread: " + this + ", mIsStop: " + mIsStop);
            // A stopped thread returns false even if it has written bytes.
            if (!mIsStop) {
                success = true;    
            }
        } finally {
            // The file and the connection are closed whether the loop ended, stopped or threw.
            try {
                if (randomFile != null) {
                    randomFile.close();
                }
                if (mHttpConn != null) {
                    mHttpConn.disconnect();
                }
            } catch (IOException e) {
                Log.e(TAG, "download thread close output error!");
            }
        }
        return success;
    }

}

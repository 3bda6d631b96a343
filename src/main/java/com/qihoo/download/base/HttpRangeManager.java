/*
 * Finds out whether a URL supports byte ranges, and how large it is, by running up to three
 * HttpDownloadThread requests in turn while the caller blocks until one of them settles the
 * answer. A range request from 0 is tried first. If its response is not partial, a request with
 * range support off follows and records any total size reported. If that size is positive, a range
 * request is tried once more with that end. A stop, or a failure with no further step, yields a
 * zero-size ResponseInfo without range support.
 */
package com.qihoo.download.base;

import android.util.Log;

import java.util.HashMap;

public class HttpRangeManager implements AbsDownloadThread.IDownloadThreadListener {

    private static final String TAG = "HttpRangeManager";

    private Object mLock = new Object();
    /**
     * Lets a notify that comes before the wait count; it is never reset, so each instance answers
     * a single query.
     */
    private boolean mNotified = false;
    private ResponseInfo mResponseInfo;
    /**
     * Written by stop() and read on the request threads' callbacks.
     */
    private volatile boolean mIsStop = false;
    private INetworkControll mNetworkControll;

    private HttpDownloadThread.HttpRangeInfo mRangeInfo;
    private String mUrl;
    private HashMap<String, String> mHeaderMap;
    private ICheckRange mCheckRange;

    public HttpRangeManager() {
        mRangeInfo = new HttpDownloadThread.HttpRangeInfo();
    }

    public void setNetworkControll(INetworkControll networkControll) {
        mNetworkControll = networkControll;
    }

    public void stop() {
        mIsStop = true;
    }

    /**
     * If the wait is interrupted, whatever mResponseInfo holds is returned, which may still be
     * null.
     */
    public ResponseInfo getResponseInfo(String url, HashMap<String, String> headerMap) {
        mUrl = url;
        mHeaderMap = headerMap;
        mCheckRange = new FirstCheckRange();
        mCheckRange.doCheck();

        synchronized (mLock) {
            try {
                // A notify that comes before this wait starts is kept in mNotified.
                while (!mNotified) {
                    mLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, this + ", getRangeInfo mResponseInfo: " + mResponseInfo);
        return mResponseInfo;
    }

    public HttpDownloadThread.HttpRangeInfo valuesOf(ResponseInfo info) {
        HttpDownloadThread.HttpRangeInfo rangeInfo = new HttpDownloadThread.HttpRangeInfo();
        rangeInfo.setSupportRange(info.isPartial());
        // The total size becomes the range end, which the segmented downloader reads as the file
        // length.
        rangeInfo.setRangeEnd(info.getTotalSize());
        Log.e(TAG, this + ", valuesOf rangeInfo: " + rangeInfo);
        return rangeInfo;
    }

    private void requestHttp() {
        Log.d(TAG, this + ", requestHttp mRangeInfo: " + mRangeInfo);
        // Each step gets a fresh thread with no save path and no retries, sharing the mRangeInfo
        // that the current step has just set.
        HttpDownloadThread thread = new HttpDownloadThread(mUrl, "", 0);
        thread.setHttpRangeInfo(mRangeInfo);
        thread.setDownloadThreadListener(this);
        thread.setNetworkControll(mNetworkControll);
        thread.setDownloadRequestHeader(mHeaderMap);
        thread.start();
    }

    @Override
    public void onDownloadSizeChanged(AbsDownloadThread downloadThread,
            long increaseSize) {

    }

    @Override
    public void onResponseReturned(AbsDownloadThread downloadThread, ResponseInfo info) {
        Log.d(TAG, this + ", onResponseReturned downloadThread: " + downloadThread + ", info: " + info);
        // Only the response headers are needed, so each request is stopped as soon as they arrive.
        downloadThread.stopDownload();
        if (info != null && info.isPartial()) {
            mResponseInfo = info;
            notifyLock();
        } else {
            if (mIsStop) {
                mResponseInfo = new ResponseInfo(0, 0, false);
                notifyLock();
                return;
            }
            Log.d(TAG, this + ", onResponseReturned mRangeInfo: " + mRangeInfo);
            // Only the second request's reported size is kept, to set the end of the third, ranged
            // attempt.
            if (mCheckRange instanceof SecordCheckRange && info != null && info.getTotalSize() > 0) {
                mRangeInfo.setRangeEnd(info.getTotalSize());
            }
            mCheckRange.onFailed();
        }
    }

    @Override
    public void onThreadFail(AbsDownloadThread downloadThread, int errorCode) {
        Log.d(TAG, this + ", onThreadFail downloadThread: " + downloadThread);
        if (mIsStop) {
            mResponseInfo = new ResponseInfo(0, 0, false);
            notifyLock();
            return;
        }
        // A request that fails outright moves to the next check, just as a non-partial response
        // does.
        mCheckRange.onFailed();
    }

    private void notifyLock() {
        Log.e(TAG, this + ", mLock notifyAll ");
        synchronized (mLock) {
            mNotified = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void onThreadSucess(AbsDownloadThread downloadThread) {

    }

    private interface ICheckRange {
        public void doCheck();

        public void onFailed();
    }

    private class FirstCheckRange implements ICheckRange {

        @Override
        public void doCheck() {
            mRangeInfo.setSupportRange(true);
            mRangeInfo.setRangeFrom(0);
            requestHttp();
        }

        @Override
        public void onFailed() {
            mCheckRange = new SecordCheckRange();
            mCheckRange.doCheck();
        }

    }

    private class SecordCheckRange implements ICheckRange {

        @Override
        public void doCheck() {
            mRangeInfo.setSupportRange(false);
            mRangeInfo.setRangeFrom(-1);
            requestHttp();
        }

        @Override
        public void onFailed() {
            // A third attempt is made only when the second request revealed a size.
            if (mRangeInfo.getRangeEnd() > 0) {
                mCheckRange = new ThirdCheckRange();
                mCheckRange.doCheck();
            } else {
                mResponseInfo = new ResponseInfo(0, 0, false);
                notifyLock();
            }
        }
    }

    private class ThirdCheckRange implements ICheckRange {

        @Override
        public void doCheck() {
            mRangeInfo.setSupportRange(true);
            mRangeInfo.setRangeFrom(0);
            requestHttp();
        }

        @Override
        public void onFailed() {
            mResponseInfo = new ResponseInfo(0, 0, false);
            notifyLock();
        }

    }
}

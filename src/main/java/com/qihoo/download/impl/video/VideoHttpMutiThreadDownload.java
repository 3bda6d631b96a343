/*
 * Multi-thread HTTP download that builds its default range info from a probe request. The probe
 * goes through HttpRangeManager with this download's network control and request headers. The file
 * size is then replaced by the value from setFileSize.
 */
package com.qihoo.download.impl.video;

import com.qihoo.download.base.HttpDownloadThread;
import com.qihoo.download.base.HttpMutilThreadDownload;
import com.qihoo.download.base.HttpRangeManager;
import com.qihoo.download.base.ResponseInfo;

public class VideoHttpMutiThreadDownload extends HttpMutilThreadDownload {

    private long mFileSize;

    public VideoHttpMutiThreadDownload(String url, String savePath, int maxRetryTimes) {
        super(url, savePath, maxRetryTimes);
    }

    @Override
    protected HttpDownloadThread.HttpRangeInfo createDefaHttpRangeInfo() {
        HttpRangeManager requestRangeManager = new HttpRangeManager();
        requestRangeManager.setNetworkControll(mNetworkControll);
        ResponseInfo responseInfo = requestRangeManager.getResponseInfo(mDownloadUrl, getDownloadRequestHeader());
        HttpDownloadThread.HttpRangeInfo rangeInfo = requestRangeManager.valuesOf(responseInfo);
        // The stored size always overrides the probed one, including the default 0 when
        // setFileSize was never called.
        rangeInfo.setFileSize(mFileSize);
        return rangeInfo;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

}

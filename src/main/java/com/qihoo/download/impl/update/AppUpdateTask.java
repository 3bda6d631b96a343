/*
 * A minimal download task that fetches one URL to a fixed save path with no retries and counts as
 * equal to another task, or to a plain URL string, with the same URL.
 */
package com.qihoo.download.impl.update;

import com.qihoo.download.base.BaseDownloadTask;

public class AppUpdateTask  extends BaseDownloadTask{

    public AppUpdateTask(String downloadUrl, String savePath) {
        mDownloadUrl = downloadUrl;
        mSavePath = savePath;
        // Zero retries: one failed attempt ends the task.
        mMaxRetryTimes = 0;
    }

    @Override
    protected String createSavePath() {
        return mSavePath;
    }
    
    @Override
    protected void downloadPrepared() {
        // The URL must be registered before downloadFile runs.
        initDownload();
        downloadFile();
    }

    private void initDownload() {
        addDownloadUrl(mDownloadUrl);
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((mDownloadUrl == null) ? 0 : mDownloadUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // A String argument is compared directly with mDownloadUrl; hashCode also uses only the
        // URL, so two tasks for one URL hash alike.
        if (o == null || !((o instanceof String) || o instanceof AppUpdateTask)) {
            return false;
        }

        String url = null;
        if (o instanceof String) {
            url = (String) o;
        } else {
            url = ((AppUpdateTask) o).mDownloadUrl;
        }
        if (url != null) {
            return url.equals(mDownloadUrl);
        }

        return false;
    }
}

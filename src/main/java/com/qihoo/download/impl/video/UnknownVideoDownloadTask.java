/*
 * Stands in for a download whose source type is not yet known. On prepare it requests episode
 * data; the reply decides between GENUINE_TASK, for a third-party SDK source with a vid, and
 * CRACK_TASK, for one with an xstm URL, and a concrete task is then built by the factory and
 * started. From then on status, sizes, error code, stop and delete are forwarded to that inner
 * task. mRequest guards against sending a second request while one is pending and is cleared once
 * the reply arrives.
 */
package com.qihoo.download.impl.video;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.impl.VideoTaskFactory;
import com.qihoo.video.R;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadTaskType;
import com.qihoo.video.httpservices.EpisodeSingleRequest;
import com.qihoo.video.model.EpisodeSerial;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.xstmcrack.httpservices.XstmAsyncRequest;
import com.qihoo.xstmcrack.httpservices.XstmRequest;

public class UnknownVideoDownloadTask extends VideoDownloadTask implements XstmAsyncRequest.OnXstmRecivedDataListener {
    private static final String TAG = "UnknownDownloadTask";
    private XstmRequest mRequest;
    private VideoDownloadTask mVideoTask;

    public UnknownVideoDownloadTask(DownloadInfo info) {
        super(info);
        info.taskType = DownloadTaskType.UNKNOWN_TASK;
    }

    /**
     * Before the inner task exists, the first call sends the request and calls while it is pending
     * do nothing; afterwards each call restarts the inner task.
     */
    @Override
    protected void downloadPrepared() {
        if (mVideoTask == null) {
            DownloadKey key = mDownloadInfo.getDownloadKey();
            if (mRequest == null) {
                mRequest = new EpisodeSingleRequest(QihuVideoApplication.getContext());
                mRequest.setOnXstmRecivedDataListener(this);
                mRequest.executeOnPoolExecutor(new Object[]{key, key.requestSource, key.zsParmas});
            }
        } else {
            mVideoTask.startDownload();
        }
    }

    /**
     * Stops this task's own state first, then the inner task if one exists.
     */
    @Override
    public void stopDownload() {
        super.stopDownload();
        Log.e(TAG, "stopDownload mVideoTask: "+mVideoTask+", isDownloading(): "+isDownloading());
        if (mVideoTask != null) {
            mVideoTask.stopDownload();
        }
    }

    /**
     * Deletes this task's own state first, then the inner task if one exists.
     */
    @Override
    public void deleteDownload() {
        super.deleteDownload();
        Log.e(TAG, "deleteDownload mVideoTask: "+mVideoTask+", isDownloading(): "+isDownloading());
        if (mVideoTask != null) {
            mVideoTask.deleteDownload();
        }
    }

    @Override
    public void OnRecivedData(XstmAsyncRequest request, Object data) {
        Log.e(TAG, "OnRecivedData videoId: "+mDownloadInfo.getDownloadKey().id+", isDownloading(): "+isDownloading());
        // A reply that arrives after the task stopped is dropped without reporting an error.
        if (data != null && data instanceof EpisodeSerial && isDownloading()) {
            EpisodeSerial episodeSerial = (EpisodeSerial)data;
            String sourceUrl = episodeSerial.episode;
            DownloadKey downloadKey = mDownloadInfo.getDownloadKey();

            Log.e(TAG, "OnRecivedData refUrl: "+sourceUrl+", xstm: "+episodeSerial.xstm);
            // The key is enriched only when both the episode URL and a non-empty xstm are present.
            if (sourceUrl != null && episodeSerial.xstm != null && episodeSerial.xstm.length() > 0) {
                improveDownloadKey(downloadKey, episodeSerial);
            }
            // The third-party branch wins over an xstm URL and overwrites key.xstm with the vid.
            if (WebsiteInfo.isThirdSDKPlay(episodeSerial.playSDk)
                    && !TextUtils.isEmpty(episodeSerial.vid)) {
                downloadKey.xstm = episodeSerial.vid;
                mDownloadInfo.taskType = DownloadTaskType.GENUINE_TASK;
                startVideoTask();
            } else if (episodeSerial.xstmUrl != null && episodeSerial.xstmUrl.length() > 0) {
                mDownloadInfo.taskType = DownloadTaskType.CRACK_TASK;
                startVideoTask();
            } else {
                onRequestError();
            }
        } else if (isDownloading()) {
            onRequestError();
        }
        
        // Cleared in every case so a later downloadPrepared can send a fresh request.
        mRequest = null;
    }

    /**
     * Each caller sets mDownloadInfo.taskType first, and the factory receives that same info; the
     * inner task inherits the cache dir, network controller and listener, and its save path is
     * recorded as the local file before it starts.
     */
    private void startVideoTask() {
        mVideoTask = VideoTaskFactory.getInstance().buildDownloadTask(mDownloadInfo);
        mVideoTask.setCacheDir(mCacheDir);
        mDownloadInfo.setLocalFile(mVideoTask.getSavePath());
        mVideoTask.setNetworkControll(mNetworkControll);
        mVideoTask.setTaskListener(mDownloadListener);
        mVideoTask.startDownload();
    }

    /**
     * Skipped for a null key or catelog 3. The title is stripped of HTML and, unless catelog is 1,
     * gets an episode label whose $ is replaced by episode + 1, so episode 0 reads 1; xstm, refUrl
     * and tracename are overwritten even when the title is null.
     */
    private void improveDownloadKey(DownloadKey downloadKey, EpisodeSerial episodeSerial) {
        if (downloadKey == null || downloadKey.catelog == 3) {
            return;
        }
        if (episodeSerial.title != null) {
            downloadKey.title = Html.fromHtml(episodeSerial.title).toString();
            String title = "";
            if (downloadKey.catelog != 1) {
                String xspecial = QihuVideoApplication.getContextString(R.string.episode_index);
                title = xspecial.replaceAll("\\$", String.valueOf(downloadKey.episode + 1));
            }
            downloadKey.subTitle = downloadKey.title + title;
        }

        Log.d(TAG, "downloadKey.website: "+downloadKey.website);
        Log.d(TAG, "downloadKey.title: "+downloadKey.title);
        Log.d(TAG, "downloadKey.subTitle: "+downloadKey.subTitle);
        Log.d(TAG, "downloadKey.xstm: "+episodeSerial.xstm);
        Log.d(TAG, "downloadKey.tracename: "+episodeSerial.tracename);

        downloadKey.xstm = episodeSerial.xstm;
        downloadKey.refUrl = episodeSerial.episode;
        downloadKey.tracename = episodeSerial.tracename;
    }

    @Override
    public int getDownloadStatus() {
        // Once the inner task exists, its state is reported instead of this task's.
        if (mVideoTask != null) {
            return mVideoTask.getDownloadStatus();
        } else {
            return super.getDownloadStatus();
        }
    }

    @Override
    public void setDownloadStatus(int status) {
        // Applied to both tasks so either one can be queried later.
        if (mVideoTask != null) {
            mVideoTask.setDownloadStatus(status);
        }
        super.setDownloadStatus(status);
    }

    @Override
    public int getDownloadErrorCode() {
        if (mVideoTask != null) {
            return mVideoTask.getDownloadErrorCode();
        } else {
            return super.getDownloadErrorCode();
        }
    }

    @Override
    public long getTotalSize() {
        if (mVideoTask != null) {
            return mVideoTask.getTotalSize();
        } else {
            return super.getTotalSize();
        }
    }

    @Override
    public long getDownloadSize() {
        if (mVideoTask != null) {
            return mVideoTask.getDownloadSize();
        } else {
            return super.getDownloadSize();
        }
    }

    @Override
    protected void deleteAllFiles() {
        // Files belong to the inner task when it exists, so this task deletes them only when no
        // inner task was built.
        if (mVideoTask == null) {
            super.deleteAllFiles();
        }
    }
}

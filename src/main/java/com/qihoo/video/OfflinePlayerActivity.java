/*
 * Plays downloaded videos offline from a list of DownloadInfo entries built from the launching
 * intent. For most catalogs the list holds the group's finished episodes and the requested one,
 * and completion moves on to the next entry; catalog 3 plays only the requested video. Each play
 * call resolves a video source on a background task, from the file, an m3u8 playlist or similar
 * files, then hands it to the video view. mCurrentIndex, mEpisodeArray and mDownloadList share one
 * index space and must stay in step.
 */
package com.qihoo.video;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.download.impl.video.m3u8.M3u8Tools;
import com.qihoo.qplayer.IVideoSource;
import com.qihoo.qplayer.LocalVideoSource;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.httpservices.ParallelAsyncTask;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.player.LocalPlayerView;
import com.qihoo.video.player.PlayerStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OfflinePlayerActivity extends QihooPlayerActivity implements
        LocalPlayerView.LocalPlayerListener, QMediaPlayer.OnDownloadingPlayError {

    /**
     * The four intent keys identify the video id, catalog, 0-based episode and reference URL of
     * the video to play.
     */
    public static final String KEY_VIDEO_ID = "com.qihoo.video.LocalPlayerActivity.KEY_VIDEO_ID";
    public static final String KEY_CATELOG = "com.qihoo.video.LocalPlayerActivity.KEY_CATELOG";
    public static final String KEY_EPISODE = "com.qihoo.video.LocalPlayerActivity.KEY_EPISODE";
    public static final String KEY_REF = "com.qihoo.video.LocalPlayerActivity.KEY_REF";

    private LocalPlayerView mPlayerView;

    private int mCurrentIndex = 0;
    /**
     * Holds 1-based episode numbers in the same order as mDownloadList, and is passed to the
     * player view for episode selection.
     */
    private int mEpisodeArray[] = new int[] {};

    private List<DownloadInfo> mDownloadList = new ArrayList<DownloadInfo>();
    private ParallelAsyncTask<DownloadInfo, Void, IVideoSource> mSourceTask;

    @Override
    protected void requestData() {
        // Nothing is loaded when checkSoLib returns false.
        if (!checkSoLib()) {
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
            return;
        }
        String videoId = intent.getStringExtra(KEY_VIDEO_ID);
        int catlog = intent.getIntExtra(KEY_CATELOG, -1);
        int episode = intent.getIntExtra(KEY_EPISODE, 0);
        String ref = intent.getStringExtra(KEY_REF);
        // A missing id or a catalog of -1 (the default when the extra is absent) ends the
        // activity.
        if (videoId == null || catlog == -1) {
            this.finish();
            return;
        }
        DownloadInfo currInfo = CommonProvider.getInstance().getDownloadInfo(
                videoId, catlog, episode, ref);
        if (currInfo == null) {
            Toast.makeText(getApplicationContext(), "视频不存在", Toast.LENGTH_SHORT)
                    .show();
            this.finish();
            return;
        }
        mDownloadList = new ArrayList<DownloadInfo>();
        // 只播放当前视频，不切换分集
        if (catlog == 3) {
            mDownloadList.add(currInfo);
        } else {
            DownloadGroup group = CommonProvider.getInstance()
                    .getDownloadedGroupManager()
                    .getDownloadGroup(videoId, catlog);
            if (group != null && group.getDownloadGroupInfos() != null) {
                for (DownloadInfo info : group.getDownloadGroupInfos()) {
                    if (info != null
                            && info.getStatus() == DownloadStatus.STATUS_FINISHED) {
                        mDownloadList.add(info);
                    }
                }
            }

            boolean needDownloading = currInfo.getStatus() != DownloadStatus.STATUS_FINISHED
                    && currInfo.canPlay();
            // An unfinished but playable current episode is added so it can be played while it
            // downloads. It is also added when no finished episode exists, so the list is never
            // empty.
            if (needDownloading || mDownloadList.size() == 0) {
                mDownloadList.add(currInfo);
            }
        }
        mEpisodeArray = new int[mDownloadList.size()];
        Collections.sort(mDownloadList);

        int p = 0;
        for (DownloadInfo info : mDownloadList) {
            mEpisodeArray[p++] = info.getEpisode() + 1; // 下载管理器从0开始算第一集
        }

        // binarySearch returns a negative value when episode+1 is not found, and Math.max turns
        // that into 0, the first entry. For example, with the array {1,3,5} and episode 2, it
        // searches for 3 and returns index 1.
        mCurrentIndex = Math.max(
                Arrays.binarySearch(mEpisodeArray, episode + 1), 0);
        playInfo = new PlayerInfo();
        playInfo.setIsLocalFile(true);
        playInfo.setCatlog((byte) catlog);
        playInfo.setVideoId(videoId);
        playInfo.setRefUrl(ref);
        mPlayerView.setPlayerData(mEpisodeArray);
        mPlayerView.setPlayIndex(mCurrentIndex);
        play(mCurrentIndex, getWatchTime(mCurrentIndex));
    }

    @Override
    public void createControllView() {
        mPlayerView = new LocalPlayerView(this);
        mPlayerControlView = mPlayerView;
        mPlayerView.setPlayViewListener(this);
        mViewContorller.addContorollerView(mPlayerView);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.CENTER;
        mPlayerLayout.addView(mPlayerView, fParams);

        // The same view is both the control view and the listener for episode changes.
        mPlayerView.setListener(this);
    }

    @Override
    public void onCompletion(QMediaPlayer mp) {
        PlayerStarter.onPlayCompleted(playInfo);
        // At the last entry the activity finishes. For example, with 3 entries, an index of 2
        // finishes, while an index of 1 advances to 2 and starts from time 0.
        if (mCurrentIndex >= mEpisodeArray.length - 1) {
            mIsComplete = true;
            this.finish();
        } else {
            mCurrentIndex++;
            mPlayerView.setPlayIndex(mCurrentIndex);

            mVideoView.stop();
            play(mCurrentIndex, 0);
        }
    }

    private long getWatchTime(int index) {
        DownloadInfo downloadInfo = mDownloadList.get(index);
        DownloadKey key = downloadInfo.getDownloadKey();
        WatchHistory history = CacheDataManager.getInstance()
                .getHistoryManager()
                .getPalyIndexBy(key.id, key.catelog, key.episode);
        // With no history record, playback starts from the beginning.
        return history == null ? 0 : history.getWatchTime();
    }

    private void play(int index, final long watchTime) {
        Log.i("jy", "OfflinePlayer.play " + index);
        final DownloadInfo downloadInfo = mDownloadList.get(index);
        // The subtitle is used as the title unless it is null or empty.
        String title = (downloadInfo.getSubTitle() == null || downloadInfo
                .getSubTitle().length() == 0) ? downloadInfo.getTitle()
                : downloadInfo.getSubTitle();

        DownloadKey key = downloadInfo.getDownloadKey();
        playInfo.setPlayTimeStamp(watchTime);
        playInfo.setVideoTitle(title);
        playInfo.setPlayCount(key.episode);
        // playInfo is updated before this history write so the record carries the new episode,
        // title and start time.
        writeWatchHistory(false);

        mPlayerView.setTitle(title);
        // Each call creates a new source task, so any earlier task is cancelled first.
        if (mSourceTask != null) {
            mSourceTask.cancel(true);
        }
        mSourceTask = new ParallelAsyncTask<DownloadInfo, Void, IVideoSource>() {

            @Override
            protected IVideoSource doInBackground(DownloadInfo... params) {
                if (params == null || params.length != 1) {
                    return null;
                }
                Log.i("jy", "OfflinePlayer.doInBackground_start");
                DownloadInfo info = params[0];
                String filePath = info.getLocalPlayPath();
                File file = new File(filePath);

                LocalVideoSource source = null;
                // An existing file is parsed as an m3u8 playlist or opened as a segment list. A
                // missing file of an unfinished download is replaced by files of a similar name in
                // the same directory.
                if (file.exists()) {
                    if (M3u8Tools.isM3u8Video(filePath)) {
                        source = M3u8Tools.parse(filePath);
                    } else {
                        source = new LocalVideoSource(
                                LocalVideoSource.getVideoList(filePath));
                    }
                } else if (info.getStatus() != DownloadStatus.STATUS_FINISHED) {
                    // 文件不存在时在父目录中查找相似文件
                    File parentFile = file.getParentFile();
                    if (parentFile != null && parentFile.exists()) {
                        source = new LocalVideoSource(
                                LocalVideoSource.guessSimilarVideoList(
                                        parentFile.getAbsolutePath(),
                                        file.getName()));
                    }
                }
                // Sources of unfinished downloads are switched into downloading-play mode.
                if (source != null
                        && info.getStatus() != DownloadStatus.STATUS_FINISHED) {
                    source.setOpenDownloadingPlay(true);
                }
                Log.i("jy", "OfflinePlayer.doInBackground_end");
                return source;
            }

            @Override
            protected void onPostExecute(IVideoSource result) {
                // If no source could be built, an error toast is shown and the activity closes.
                if (result == null) {
                    Toast.makeText(getApplicationContext(), "播放错误",
                            Toast.LENGTH_SHORT).show();
                    OfflinePlayerActivity.this.finish();
                } else {
                    // The error callback is set before the data source, so errors raised while
                    // opening the source reach onPlayError.
                    mVideoView.setDownloadingPlayError(OfflinePlayerActivity.this);
                    mVideoView.setDataSource(result);
                }
            }
        };

        mSourceTask.executeOnPoolExecutor(downloadInfo);
    }

    @Override
    public void onPlayError(int errorCode) {
        mPlayerView.showPlayDownloadError();
    }

    @Override
    public void onEpisodeChanged(int index) {
        // Selecting the episode already playing does nothing; any other selection stops the
        // current video and plays from time 0.
        if (mCurrentIndex != index) {
            mCurrentIndex = index;
            mVideoView.stop();
            play(index, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Completion is reported even when playback did not reach the end.
        PlayerStarter.onPlayCompleted(playInfo);
    }
}

/*
 * Routes a play request to the right screen: a finished local download, a third-party SDK source
 * that needs an extra address request, a short-video detail page, or the main player or its
 * redirect middle page. One shared instance holds a soft reference to the latest caller's context
 * and the current PlayerInfo. Every later step, including the dialog buttons and the asynchronous
 * request callbacks, therefore reads whatever getInstance and startPlayer set last. startPlayer
 * sends a play count, looks for a downloaded file and, without one, checks the network and may ask
 * the user before playVideo continues. Static helpers find downloaded records and clear their
 * playing flag after playback.
 */
package com.qihoo.video.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.download.impl.VideoTaskFactory;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.dynamic.DotCount;
import com.qihoo.qplayer.LocalVideoSource;
import com.qihoo.video.LocalPlayerActivity;
import com.qihoo.video.MiniHandlerPlayActivity;
import com.qihoo.video.OfflinePlayerActivity;
import com.qihoo.video.QihooPlayerActivity;
import com.qihoo.video.ShortVideoDetailActivity;
import com.qihoo.video.VideoPlayMiddleActivity;
import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.manager.HistoryManager;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.VideoWebSite;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.ObjectPool;
import com.qihoo.video.utils.StartActivityUriUtils;
import com.qihoo.video.utils.VideoRequestUtils;
import com.qihoo.xstmcrack.XstmInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerStarter implements VideoRequestUtils.OnVideoRequestListener,
        AsyncRequest.OnRecivedDataListener {

    /**
     * Soft reference, so the shared singleton does not keep an Activity alive; getContext can
     * return null once the context is reclaimed, which is why most entry points check it.
     */
    private SoftReference<Context> mSoftContext = null;
    private static PlayerStarter instance = null;
    /**
     * Request currently being started; each startPlayer call overwrites it, and dialog buttons and
     * request callbacks read it later, so a newer call replaces the data an older pending callback
     * will use.
     */
    private PlayerInfo mPlayInfo = null;

    private PlayerStarter() {

    }

    /**
     * 获取播放器的启动对象
     *
     * @param mContext 用于启动播放器Activity的环境上下文对象
     */
    public static synchronized PlayerStarter getInstance(Context mContext) {
        // Created lazily once; synchronized so two threads cannot build separate instances.
        if (instance == null) {
            instance = new PlayerStarter();
        }
        // The context is replaced on every call, even for an existing instance, so activities are
        // started from the latest caller's context.
        instance.setContext(mContext);
        return instance;
    }

    private void setContext(Context mContext) {
        mSoftContext = new SoftReference<Context>(mContext);
    }

    private Context getContext() {
        return mSoftContext.get();
    }

    /**
     * 启动播放器的接口方法
     */
    public void startPlayer(PlayerInfo _playInfo) {
        // Stored before the null check, so a null request still replaces the previous one.
        mPlayInfo = _playInfo;
        Context mContext = getContext();
        if (mPlayInfo == null || mContext == null) {
            return;
        }
        // Any failure while building or sending the play count is caught and only printed, so
        // reporting never blocks playback.
        try {
            HashMap<String, String> dotMap = new HashMap<String, String>();
            dotMap.put("actionType", "play");
            dotMap.put("vid", _playInfo.getVideoId());
            // The catalog is a byte and is sent as its decimal text, e.g. 2 becomes "2".
            dotMap.put("catalog", Byte.toString(_playInfo.getCatlog()));
            dotMap.put("episode", _playInfo.getPlayCount() + "");
            String msg = AppInfo.getAntiCheatString(dotMap);
            DotCount.sendCount(mContext, msg);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // A finished download whose file still exists is preferred over any network source;
        // checkLocalVideo must run first because it fills in the local file list, title and resume
        // position that the player intent carries.
        DownloadInfo downloadInfo = findLocalVideo(mPlayInfo);
        if (downloadInfo != null) {
            checkLocalVideo(downloadInfo);
            playLocalVideo(downloadInfo);
        } else {
            // Without a network nothing is started and a toast explains why.
            if (!NetWorkState.isNetworkAvailable(mContext)) {
                String title = mContext.getResources().getString(
                        R.string.network_invaild);
                Toast.makeText(mContext, title, Toast.LENGTH_SHORT).show();
                return;
            }
            // On a mobile connection the user chooses between exiting and continuing over mobile
            // data.
            if (NetWorkState.is3G(mContext)) {
                String tipString = mContext.getResources().getString(
                        R.string.please_tip);
                String errorString = mContext.getResources().getString(
                        R.string.please_connect_wifi);
                String exitString = mContext.getResources().getString(
                        R.string.exit);
                String downloadString = mContext.getResources().getString(
                        R.string.download_use_3G);
                // The dialog is cached and rebuilt only when there is none or it belongs to
                // another context; a reused dialog keeps the listeners built with that context,
                // while mPlayInfo is read live when a button is pressed.
                if (dialog == null || dialog.getContext() != mContext) {
                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(tipString)
                            .setMessage(errorString)
                            .setPositiveButton(exitString,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Only the mini handler screen closes itself on exit;
                                            // other callers stay open with nothing started.
                                            if ((null != mContext) && (mContext instanceof MiniHandlerPlayActivity)) {
                                                ((Activity) mContext).finish();
                                            }
                                        }
                                    })
                            .setNegativeButton(downloadString,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The connection is checked again at click time, and
                                            // the shown-alert flag is set on the request only if
                                            // it is still mobile.
                                            if (NetWorkState.is3G(mContext)) {
                                                mPlayInfo.setIsShow3GAlart(true);
                                            }
                                            playVideo();
                                        }
                                    })
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        // Cancelling with the back key acts like the exit button,
                                        // but reads the current context instead of the captured
                                        // one.
                                        public void onCancel(DialogInterface dialog) {
                                            // 返回键取消
                                            if (getContext() instanceof MiniHandlerPlayActivity) {
                                                ((Activity)getContext()).finish();
                                            }
                                        };
                                    }).show();
                }
                // Needed for a reused dialog that was dismissed earlier; a freshly built one is
                // already showing.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                // Cleared on non-mobile connections so a true value from an earlier use of the
                // same request does not carry over.
                _playInfo.setIsShow3GAlart(false);
                playVideo();
            }

        }
    }

    private AlertDialog dialog;

    /**
     * Only when a selected website needs a third-party SDK and passes the source check is an
     * address fetched first, with onRequestSucess or onRequestFailed continuing later. Otherwise
     * catalog 0 opens the short-video detail page and any other catalog starts the player at once.
     */
    private void playVideo() {
        if (mPlayInfo.getVideoWebSite() != null
                && WebsiteInfo.isThirdSDKPlay(mPlayInfo.getVideoWebSite().getSelectedWebsiteInfo().getPlayerSDK())
                && WebsiteInfo.isLetvSource(mPlayInfo.getVideoWebSite().getSelectedWebsiteInfo().getWebsiteKey())) {
            VideoRequestUtils.VideoRequestParams params = new VideoRequestUtils.VideoRequestParams();
            params.parseToParams(mPlayInfo);
            VideoRequestUtils.INSTANCE.RequestData(params, this, getContext());
        } else {
            if (mPlayInfo.getCatlog() == 0) {
                Intent intent = new Intent(getContext(),
                        ShortVideoDetailActivity.class);
                intent.putExtra("playInfo", mPlayInfo);
                getContext().startActivity(intent);
            } else {
                // The mini handler screen is closed after the player is launched, not before, so
                // its context is still valid for startActivity.
                startMoboPlayer();
                if ((null != getContext())
                        && (getContext() instanceof MiniHandlerPlayActivity)) {
                    ((Activity) getContext()).finish();
                }
            }
        }
    }

    /**
     * 播放网页
     */
    public void startPlayWebUrl(final String url) {
        // Calls without a context or with an empty url are ignored.
        final Context context = getContext();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        // A url that parses without a host is dropped silently, with no toast.
        if (content_url.getHost() != null) {
            intent.setData(content_url);

            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
            // The intent is handed over only when at least one installed activity can resolve it;
            // otherwise a toast reports the format as unsupported.
            boolean isIntentSafe = infos.size() > 0;

            if (isIntentSafe) {
                StartActivityUriUtils.startActivityFormUri(context, intent,
                        content_url);
            } else {
                Toast.makeText(context,
                        context.getString(R.string.player_isnt_support_format),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 播放本地视频
     */
    public void startPlayLocalVideo(DownloadInfo downloadInfo) {
        // Opens the offline player with the four fields of the download key as extras; the keys
        // carry the LocalPlayerActivity prefix, so the receiving side must read exactly these
        // strings.
        if (downloadInfo == null) {
            return;
        }
        Log.i("jy", "PlayerStarter.startPlayLocalVideo: " + downloadInfo);
        Intent intent = new Intent(getContext(), OfflinePlayerActivity.class);
        DownloadKey key = downloadInfo.getDownloadKey();
        intent.putExtra("com.qihoo.video.LocalPlayerActivity.KEY_VIDEO_ID", key.id);
        intent.putExtra("com.qihoo.video.LocalPlayerActivity.KEY_CATELOG", key.catelog);
        intent.putExtra("com.qihoo.video.LocalPlayerActivity.KEY_EPISODE", key.episode);
        intent.putExtra("com.qihoo.video.LocalPlayerActivity.KEY_REF", key.refUrl);
        getContext().startActivity(intent);
    }

    /**
     * 播放本地视频
     */
    public void startPlayLocalVideo(String path) {

        // Unlike the download overload, data goes through ObjectPool instead of extras: start
        // index 0 and a one-element path list, both put before startActivity so the new activity
        // finds them.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Context context = getContext();
        Intent intent = new Intent(context, LocalPlayerActivity.class);
        ObjectPool.put("com.qihoo.video.LocalPlayerActivity.KEY_INDEX", 0);

        ArrayList<String> pathList = new ArrayList<String>();
        pathList.add(path);
        ObjectPool.put("com.qihoo.video.LocalPlayerActivity.KEY_PATHLIST", pathList);

        context.startActivity(intent);
    }

    /**
     * 播放下载的电影
     */
    private void playLocalVideo(DownloadInfo downloadInfo) {
        // Copies the download's ref url onto the request and starts the player; the log lines have
        // no effect on behaviour.
        Log.i("wlc", "downloadInfo.getTaskType():" + downloadInfo.getTaskType());
        mPlayInfo.setLocalRefUrl(downloadInfo.getRefUrl());
        Log.i("xwc", "play crack ");
        startMoboPlayer();

    }

    /**
     * A selected website with a nonzero isRedirect goes through VideoPlayMiddleActivity, with that
     * value passed as redirect_type; otherwise the request goes straight to QihooPlayerActivity.
     * Either way the whole request travels as the playInfo extra, so only fields set before this
     * call reach the player.
     */
    private void startMoboPlayer() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = null;
        VideoWebSite webSite = mPlayInfo.getVideoWebSite();
        if (null != webSite && null != webSite.getSelectedWebsiteInfo() && webSite.getSelectedWebsiteInfo().isRedirect != 0) {
            intent = new Intent(context, VideoPlayMiddleActivity.class);
            intent.putExtra("redirect_type", webSite.getSelectedWebsiteInfo().isRedirect);//传递跳转页面的类型
        } else {
            intent = new Intent(context, QihooPlayerActivity.class);
        }
        intent.putExtra("playInfo", mPlayInfo);
        context.startActivity(intent);
    }

    private void checkLocalVideo(DownloadInfo downloadInfo) {

        // The subtitle is used when non-empty, else the title; e.g. subtitle "" with title "A"
        // gives "A".
        String title = (!(downloadInfo.getSubTitle() == null || downloadInfo
                .getSubTitle().length() == 0)) ? (downloadInfo.getSubTitle())
                : (downloadInfo.getTitle());

        long lastPlayTimeStamp = 0;
        // The resume position comes from watch history keyed by id, catalog and episode; catalog 3
        // and a missing history entry both start from 0.
        if (downloadInfo.getDownloadKey().catelog != 3) {

            final WatchHistory history = HistoryManager.getInstance()
                    .getPalyIndexBy(downloadInfo.getDownloadKey().id,
                            downloadInfo.getDownloadKey().catelog,
                            downloadInfo.getDownloadKey().episode);

            if (history != null) {
                lastPlayTimeStamp = history.getWatchTime();
            }

        }
        mPlayInfo.setPlayTimeStamp(lastPlayTimeStamp);

        // 播放-改变下载列表状态：已播放
        downloadInfo.setPlayed(true);
        // 播放-改变下载列表状态：已读，下载列表中找不到，更新下载列表new标记
        DownloadGroup downloadGroup = findGroupWithDownloadInfo(downloadInfo);
        if (downloadGroup != null) {
            downloadGroup.isNew = false;
            downloadGroup.saveGroup();
        }

        // Marks the request as local and replaces its media list with the list LocalVideoSource
        // builds from the download's play path.
        mPlayInfo.setIsLocalFile(true);
        mPlayInfo.setLocalMediaFile(LocalVideoSource.getVideoList((downloadInfo
                .getLocalPlayPath())));
        mPlayInfo.setVideoTitle(title);
        mPlayInfo.setDownloadType((downloadInfo.getDownloadType()));

    }

    // 播放分集，搜索对应的DownloadGroup对象,找不到返回null
    private DownloadGroup findGroupWithDownloadInfo(DownloadInfo downloadInfo) {
        // Returns null when the provider is unavailable, which leaves the group flags unchanged.
        CommonProvider provider = CommonProvider.getInstance();
        if (null != provider) {
            return provider.getDownloadGroup(downloadInfo);
        }

        return null;
    }

    /**
     * 查找播放信息对应的本地文件
     *
     * @return 没有对应的本地文件 返回 null
     */
    public static DownloadInfo findLocalVideo(PlayerInfo playInfo) {
        // Needs both a finished record with a file path and a file that still exists on disk; a
        // deleted file makes startPlayer fall back to online playback.
        DownloadInfo downloadInfo = findLocalVideoByPlayInfo(playInfo);
        if (downloadInfo != null) {

            if (new File(downloadInfo.getLocalFile()).exists()) {
                return downloadInfo;
            }
        }

        return null;
    }

    private static DownloadInfo findLocalVideoByPlayInfo(PlayerInfo playInfo) {
        DownloadInfo downloadInfo = null;
        // The lookup key depends on the catalog: 0 and 1 use episode 0, 2 and 4 use the play count
        // as the episode, and 3 uses the ref url with null turned into an empty string. Any other
        // catalog finds nothing.
        switch (playInfo.getCatlog()) {
            case 0://短视频
                downloadInfo = CommonProvider.getInstance().getDownloadedInfo(
                        playInfo.getVideoId(), playInfo.getCatlog(), 0);
                break;
            case 1://视频
                downloadInfo = CommonProvider.getInstance().getDownloadedInfo(
                        playInfo.getVideoId(), playInfo.getCatlog(), 0);
                break;
            case 2:
            case 4:
                downloadInfo = CommonProvider.getInstance().getDownloadedInfo(
                        playInfo.getVideoId(), playInfo.getCatlog(),
                        playInfo.getPlayCount());
                break;
            case 3:
                String refUrl = playInfo.getRefUrl();
                if (refUrl == null) {
                    refUrl = "";
                }
                downloadInfo = CommonProvider.getInstance().getDownloadedInfo(
                        playInfo.getVideoId(), playInfo.getCatlog(), refUrl);
                break;

        }
        // Only a record in the finished state with a non-null file path counts; unfinished
        // downloads return null.
        if (downloadInfo != null
                && downloadInfo.getStatus() == DownloadStatus.STATUS_FINISHED
                && downloadInfo.getLocalFile() != null) {
            return downloadInfo;
        }
        return null;
    }

    @Override
    public void onRequestSucess(XstmInfo data) {
        // A non-empty xstm becomes the request's JSON data source before the player starts; an
        // empty one only shows a toast.
        if (!TextUtils.isEmpty(data.xstm)) {
            mPlayInfo.setJsonDataSource(data.xstm);
            startMoboPlayer();
        } else {
            if (getContext() != null)
                Toast.makeText(getContext(), R.string.no_play_source,
                        Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestFailed(VideoRequestUtils.RequestError error) {
        // A failed address request only shows a toast; there is no retry.
        if (getContext() != null)
            Toast.makeText(getContext(), R.string.play_request_failed,
                    Toast.LENGTH_LONG).show();

    }

    @Override
    public void OnRecivedData(AsyncRequest sender, Object data) {
        // Only a non-empty String becomes the play url; any other payload shows a toast.
        if (data != null && data instanceof String
                && !TextUtils.isEmpty((String) data)) {
            mPlayInfo.setPlayUrl((String) data);
            startMoboPlayer();
        } else {
            Toast.makeText(getContext(), R.string.play_url_failed,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 如果是下载的任务，播放器播放完成服务应该暂停
     */
    public static void onPlayCompleted(PlayerInfo info) {
        // In-progress tasks are checked first, and a match only has its playing flag cleared.
        // Otherwise a finished record is looked up, and only if it is still marked playing is the
        // flag cleared and reanmeFile called.
        Log.d("zj", "onPlayCompleted info: " + info);
        if (info != null) {
            //查找所有的正在下载的任务，没有再找下载完成的任务
            DownloadInfo downloadInfo = CommonProvider.getInstance()
                    .findVideoInDownloading(info.getVideoId(),
                            info.getCatlog(), info.getPlayCount(),
                            info.getRefUrl());
            if (downloadInfo != null) {
                Log.e("zj", "onPlayCompleted title: " + info.getVideoTitle() + ", is downloading ");
                //从任务里面查询，有可能是下载完成的，所以只要停止播放就好
                downloadInfo.setPlaying(false);
            } else {
                downloadInfo = findLocalVideoByPlayInfo(info);
                Log.d("zj", "onPlayCompleted title: " + info.getVideoTitle()
                        + ", downloadInfo:  " + downloadInfo);
                //从数据库里面查询
                if (downloadInfo != null && downloadInfo.isPlaying()) {
                    downloadInfo.setPlaying(false);
                    reanmeFile(downloadInfo);
                } else {
                    Log.e("zj", "onPlayCompleted title: " + info.getVideoTitle()
                            + ", has downloaded finished ");
                }
            }
        }
    }

    public static void reanmeFile(DownloadInfo downloadInfo) {
        // Rebuilds a completed task from the record and gives it the record's segment count before
        // setDownloadFinish, then clears the playing flag and saves the record through
        // SQLiteHelper.
        VideoDownloadTask downloadTask = VideoTaskFactory.getInstance().buildCompletedDownloadTask(downloadInfo);
        Log.e("zj", "reanmeFile title: " + downloadInfo.getSubTitle()
                + ", task:  " + downloadTask + ", ready to renameFilePath");
        //重命名
        downloadTask.setSegmentCount(downloadInfo.getSegmentCount());
        downloadTask.setDownloadFinish();
        downloadInfo.setPlaying(false);
        SQLiteHelper.getInstance().saveDownload(downloadInfo);
    }
}

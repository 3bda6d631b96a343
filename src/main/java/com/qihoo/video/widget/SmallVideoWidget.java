/*
 * Embeds a video player that moves between a host container (small, portrait) and the activity's
 * root view (full-screen, landscape). It drives a QihooVideoView through a PlayerViewController
 * that swaps between two controller views. Playback starts from startPlay with a Uri or a
 * PlayerInfo. The native player library is downloaded first when needed; then getDataAndPlay
 * requests a parsed stream through VideoRequestUtils, and onRequestSucess hands the returned JSON
 * to the video view. Mobile-network playback waits behind a confirmation dialog whose outcome is
 * tracked in mStates, and a receiver registered while attached reacts to connectivity changes and
 * unlock. Pre-roll ad state lives in a group of mIsAd/mAd fields that stopPlay, resetOnlyParams
 * and stopAdsToShowVideos reset together.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.so.SoDownloadManager;
import com.qihoo.download.impl.so.SoDownloadUtils;
import com.qihoo.dynamic.DotCount;
import com.qihoo.qplayer.JsonVideoSource;
import com.qihoo.qplayer.NormalVideoSource;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.QUtils;
import com.qihoo.video.ShortVideoDetailActivity.PlayerStates;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.player.IPlayerViewListener;
import com.qihoo.video.player.PlayerView;
import com.qihoo.video.player.PlayerViewController;
import com.qihoo.video.player.PlayerViewUtils;
import com.qihoo.video.player.QihooVideoView;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.ActivityStateUtils;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.LoadLibraryUtils;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.MaskHelper;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.URLEncodeing;
import com.qihoo.video.utils.VideoRequestUtils;
import com.qihoo.xstmcrack.XstmInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The widget is its own stream-request listener, controller-view listener and touch listener, so
 * results, controller clicks and touches all come back into this class.
 */
public class SmallVideoWidget extends ShortPlayerLayout implements VideoRequestUtils.OnVideoRequestListener, IPlayerViewListener, View.OnTouchListener {
    private static final String                 TAG = "SmallVideoWidget";
    private QihooVideoView  mVideoView;
    private PlayerInfo                          mPlayerInfo;
    private ShortSmallPlayerView                mSmallPlayerView;
    private PlayerViewController                viewController;
    private PlayerView                mFullPlayerView;
    /**
     * Last connectivity status handled by the receiver; a broadcast with the same status as this
     * one is ignored.
     */
    private PlayerViewUtils.NetConnectStatus    mLastNetStatus;
    /**
     * When true, getDataAndPlay returns without starting anything.
     */
    private boolean                             mIsInValid = false;
    private boolean                             isPause;
    /**
     * Parsed stream description from onRequestSucess; a non-empty value means a source was set,
     * which onPause, onResume and replay in notifyPauseCheck rely on.
     */
    private String                              mJsonPlayData;
    /**
     * Most recently built mobile-network dialog; its isShowing() is checked so that a second
     * dialog is not stacked and ads are not resumed under it.
     */
    private AlertDialog                         m3GDialog;
    /**
     * PLAY in the normal case; ERROR_PARSE_DATA_3G when stream parsing is waiting behind the
     * mobile dialog, ERROR_PLAY_3G when playback was paused for it. notifyPauseCheck and the Wi-Fi
     * branch of the receiver read it to pick how to continue.
     */
    private PlayerStates                        mStates = PlayerStates.PLAY;

    /**
     * Message code for the ad-request timeout handled by mHandler.
     */
    public static final int AD_REQUEST_TIME_OUT_MSG = 8;
    private AdPlayerView                        mAdPlayerView;
    private Boolean                             mIsAdEnabled = false;  // 默认不启用视频广告
    private Boolean                             mIsAdFinished = false;  // 默认视频广告没结束
    private String                              mAdPlayUrl;
    private long                                mAdTotalDuration = 0;
    /**
     * Upper bound used when computing the allowed ad length; the reset paths set it to 0.
     */
    private long                                mAdMaxPlayDuration;
    /**
     * -1 means no allowed ad length has been computed yet; the ad-prepared listener sets it to the
     * smaller of the limit and the rounded ad length.
     */
    private long                                mAdAllowedTotalDuration = -1;
    /**
     * Furthest ad position seen; it only grows while an ad plays and is reset to 0 by the ad reset
     * paths.
     */
    protected long                              mAdCurPlayPosition = 0;
    private AudioManager                        mAudioManager;
    private Boolean                             mIsAdError = false;     // 默认是无错误的
    private int                                 mVolumeBeforMute = 0;    // 偏好上次的音量
    private final long                          AD_REQUEST_TIME_OUT = 3000; // 3000毫秒钟
    private Boolean                             mIsXstmFailed = false;
    private final String                        SHOW_AD = "1";
    /**
     * While true, the unlock, Wi-Fi and resume paths do not restart the ad.
     */
    private Boolean                             mIsDetailDisplay = false;
    private long                                mediaVStartTime;
    private FrameLayout.LayoutParams            mAdParams;
    /**
     * When true, onRequestSucess ignores any stream result.
     */
    private boolean                             isPlayerExit = false;
    /**
     * Set by startPlay(Uri); when non-null getDataAndPlay takes the Uri path instead of using
     * mPlayerInfo. stopPlay clears it.
     */
    private Uri                                 mUri;
    private VideoRequestUtils.VideoRequestParams mVideoRequestParams;
    private MaskHelper maskHelper;
    /**
     * Created on the constructing thread, normally the main thread. The ad-timeout code swaps in
     * an empty ad source; every other message code just shows the prepare view.
     */
    private Handler                             mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AD_REQUEST_TIME_OUT_MSG: {
                    // Also drops any further queued timeouts, so one timeout replaces the ad
                    // source once.
                    mHandler.removeMessages(AD_REQUEST_TIME_OUT_MSG);
                    mVideoView.setAdDataSource(new NormalVideoSource(""));
                    break;
                }
                default:
                    viewController.showPrepareView();
                    break;
            }
        }
    };

    /**
     * Order matters here: focus is taken so onKeyDown receives back and volume keys, the video
     * surface is created before the controller views, and both controller views exist before
     * initPlayer wires them. getActivity casts the context, so the widget must be created with an
     * Activity context.
     */
    private void init(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Children get the first chance at focus, and the widget itself takes key focus when no
        // child wants it.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
        setBackgroundColor(getResources().getColor(R.color.SHORT_VIDEO_PLAYER_BG));
        mVideoView = new QihooVideoView(context);
        mVideoView.setKeepScreenOn(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Index 0 keeps the video surface beneath the controller and ad views added later, so they
        // draw over it.
        addView(mVideoView, 0, lp);
        mSmallPlayerView = new ShortSmallPlayerView(getContext());
        // The small controller hides its details and comment sections and gets a transparent bar
        // so the video shows through.
        mSmallPlayerView.findViewById(R.id.details_layout).setVisibility(View.GONE);
        mSmallPlayerView.findViewById(R.id.comment).setVisibility(View.GONE);
        mSmallPlayerView.findViewById(R.id.controller_layout).setBackgroundColor(Color.TRANSPARENT);
        mFullPlayerView = new PlayerView(getContext());
        mVideoRequestParams = new VideoRequestUtils.VideoRequestParams();
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if(mIsAdEnabled && mAdPlayerView != null) {
            mAdPlayerView.setVolumeChecked(true);
        }
        // Must run after both controller views are built, because initPlayer registers them with
        // the controller.
        initPlayer();

        // The widget starts in small mode (mIsFullScreen false), so the window is put into the
        // matching non-full-screen portrait state.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setOnTouchListener(this);
    }

    /**
     * Builds the shared controller over both controller views and attaches the main-stream
     * listeners. The position listener keeps mPlayerInfo's timestamp current, and onPrepared seeks
     * back to it, so a reset or replay continues where it stopped.
     */
    private void initPlayer() {
        viewController = new PlayerViewController();
        viewController.addContorollerView(mFullPlayerView);
        viewController.addContorollerView(mSmallPlayerView);
        mVideoView.setMediaController(viewController);
        viewController.setPlayViewListener(this);
        viewController.showPrepareView();
        mVideoView.setOnPreparedListener(new QMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(QMediaPlayer mp) {
                mStates = PlayerStates.PLAY;
                // Seeks to the stored timestamp: the start time from openUriVideo on first play,
                // or the last reported position after a reset or resume.
                mVideoView.seekTo((int) mPlayerInfo.getPlayTimeStamp());
                // Hardware decoding was requested but the player fell back to software, so the
                // setting is turned off and the checkbox disabled, and later plays do not request
                // it again.
                if (AppSettings.getInstance().isHardwareDecoding() && !mp.isHardDecoding()) {
                    Toast.makeText(getContext(), R.string.player_hard_decoder_tip, Toast.LENGTH_SHORT).show();
                    AppSettings.getInstance().setHardDecode(false);
                    mFullPlayerView.disableHardDecodeCheckBox();
                }
            }
        });
        mVideoView.setOnCompletetionListener(new QMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(QMediaPlayer mp) {
                // A video ending in full-screen first drops the guide mask and unlocks the screen
                // lock on the full controller, so the widget is back in portrait before finish
                // detaches it.
                if (getControllView() == mFullPlayerView) {
                	if(maskHelper != null) {
                		maskHelper.destroy();
                	}
                    toSmallScreenPlay();
                    mFullPlayerView.unlockScreen();
                }
                finish();
            }
        });
        mVideoView.setOnErrorListener(new QMediaPlayer.OnErrorListener() {

            @Override
            public void onError(QMediaPlayer mp, int what, Object extra) {
                Log.i("wlc", "onError|what:" + what);
                // A failing main stream while an ad is still running ends the ad first, so the
                // controllers become visible for the error view.
                if(mIsAdEnabled && !mIsAdFinished) {
                    stopAdsToShowVideos();
                }

                // Codes 2 and 3 also call backup(); the mobile-continue paths later call recover()
                // when the state is Error. Code 1 sets mIsXstmFailed, which makes the ad-prepared
                // listener stop the ad rather than start it.
                switch (what) {
                    case 2:
                        viewController.showPlayErrorView();
                        mVideoView.backup();
                        break;
                    case 1:
                        Toast.makeText(getContext(), R.string.video_request_error, Toast.LENGTH_LONG).show();
                        mIsXstmFailed = true;
                        viewController.showPlayErrorView();
                        break;
                    case 3:
                        viewController.showNetworkErrorView();
                        mVideoView.backup();
                        break;
                    default:
                        viewController.showPlayErrorView();
                        break;
                }
            }
        });
        mVideoView.setOnPositionChangeListener(new QMediaPlayer.OnPositionChangeListener() {

            @Override
            public void onPlayPositionChanged(QMediaPlayer mp, int currentPosition, int bufferredPosition) {
                // Keeps the resume point current; stopPlay nulls mPlayerInfo, so this must not
                // fire after a stop.
                mPlayerInfo.setPlayTimeStamp(currentPosition);
            }
        });
        mVideoView.addPrepareingListener(new QihooVideoView.IPrepareingListener() {
            @Override
            public void onPrepateing() {
                viewController.showPrepareingView();
            }
        });
    }

    /**
     * Decides whether the next play gets a pre-roll ad. It returns false here, so getDataAndPlay
     * leaves ads off and stopAdsToShowVideos disables them; a subclass can override it to turn ads
     * on.
     */
    protected Boolean isNeedToAddVideoAd() {
        return false;
    }

    /**
     * Each constructor ends in init, so the player and controllers exist once construction
     * finishes.
     */
    public SmallVideoWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SmallVideoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmallVideoWidget(Context context) {
        super(context);
        init(context);
    }

    /**
     * Throws ClassCastException if the widget was created with a context that is not an Activity.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * The guide mask is shown at most once per widget instance, from the first full-screen entry
     * with no pending ad or from the ad listeners when the ad ends.
     */
    private boolean isFirst = true;
    private boolean mIsFullScreen = false;

    /**
     * Enters full-screen: swaps in the full controller, turns the activity landscape and
     * full-screen, and moves the widget from its container into the activity's root view. onResume
     * calls it again to re-apply the mode after onPause removed the widget.
     */
    private void toFullScreenPlay() {
        if(mAdPlayerView != null) {
            mAdPlayerView.setFullScreenVisibility(false); // 设置全屏状态下的样式
            mAdPlayerView.findViewById(com.letv.sdk.qihu.video.R.id.back).setVisibility(View.VISIBLE);
        }
         // While an ad is still pending the mask is not created here; the ad completion and error
         // listeners create it once the ad is gone.
         if(isFirst && !getActivity().isFinishing() && (!mIsAdEnabled || mIsAdFinished)) {
             maskHelper = new MaskHelper();
             maskHelper.createOnce(getContext(), R.layout.activity_mask, "KEY_PLAYER_GUIDE");
             isFirst = false;
         }

        addControllView(mFullPlayerView);

        // The new controller view starts its own loading animation if the stream is still
        // preparing, since the old view's animation does not carry over.
        if (mVideoView.getStates() == QMediaPlayer.States.Preparing) {
            mFullPlayerView.startAnimation();
        }
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE arrived in API level 9, so API 8 and lower fall back
        // to fixed landscape.
        if (Build.VERSION.SDK_INT <= 8) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsFullScreen = true;
        // The hard-decode popup is held back while an ad plays; the ad listeners request it after
        // the ad ends.
        if(!mIsAdEnabled || mIsAdFinished) {
            mFullPlayerView.notifyShowHardDecodePopWindow(5000);
        }

        // A view can have only one parent, so it leaves the container before being added to the
        // root; addView would throw IllegalStateException otherwise.
        if (mContainer != null) {
            mContainer.removeView(this);
        }
        // In a LinearLayout root the widget is inserted as the first child so it takes the space
        // ahead of the other children; other root types get it appended.
        if (getActivityRootView(getActivity()) instanceof LinearLayout) {
            getActivityRootView(getActivity()).addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            getActivityRootView(getActivity()).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // A visible, unfinished ad takes focus in full-screen.
        if(mAdPlayerView != null && mAdPlayerView.getVisibility() == View.VISIBLE && mIsAdEnabled && !mIsAdFinished) {
            Log.i("xwc", "requestFocus");
            mAdPlayerView.requestOnFocus();
        }
        // The full controller's volume display is synced with the current music-stream volume on
        // every full-screen entry.
        if (mFullPlayerView != null && mAudioManager != null) {
            mFullPlayerView.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Leaves full-screen: hides the full controller's popups, swaps in the small controller,
     * restores portrait and window flags, and moves the widget from the root view back into
     * mContainer. It is also how setContainer first places the widget.
     */
    private void toSmallScreenPlay() {
        if (mFullPlayerView != null) {
            mFullPlayerView.hidePopUpWindow();
        }
        addControllView(mSmallPlayerView);

        if (mVideoView.getStates() == QMediaPlayer.States.Preparing) {
            mSmallPlayerView.startAnimation();
        }

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mIsFullScreen = false;
        if(mAdPlayerView != null) {
            mAdPlayerView.setFullScreenVisibility(true); // 设置全屏状态下的样式
            mAdPlayerView.findViewById(com.letv.sdk.qihu.video.R.id.back).setVisibility(View.GONE);
        }
        // ViewGroup.removeView does nothing when the view is not its child, so this also runs when
        // the widget is already in small mode.
        getActivityRootView(getActivity()).removeView(this);
        // With no container the widget stays detached after leaving the root view.
        if (mContainer != null) {
            mContainer.removeView(this);
            // Removing first avoids the single-parent exception; mLayoutParams are the ones passed
            // to setContainer.
            mContainer.addView(this, mLayoutParams);
        }
    }

    /**
     * Stops everything for the current item: logs an interrupted ad, cancels the ad timeout,
     * resets the player and all ad fields, and drops mPlayerInfo and mUri. A stream result that
     * arrives later then sees a null mPlayerInfo and does not start playback.
     */
    public void stopPlay() {
        // && binds tighter than ||, so this reads: ads enabled and either not finished, or already
        // played past 0 and then failed.
        if (mIsAdEnabled && (!mIsAdFinished || mAdCurPlayPosition > 0 && mIsAdError)) {
            // 如果广告未完成就中止，说明中止的位置
            try {
                Log.i(TAG, "video ad is stopped before expected " + mAdCurPlayPosition / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        stopAdRequest();
        if (mVideoView.getStates() != QMediaPlayer.States.Idle) {
            mVideoView.reset();
        }
        // The ad player is reset only when it is not idle; both branches clear the ad fields.
        if (mVideoView.getAdStates() == QMediaPlayer.States.Idle) {
            resetOnlyParams();
        } else {
            resetVideoAd();
        }
        viewController.hidePrepareView();
        Log.i("xwcd", "set mPlayerInfo == null");
        mPlayerInfo = null;
        mUri = null;
    }

    private void resetVideoAd() {
        resetOnlyParams(); // 只重置各个参数
        mVideoView.resetAD();
    }
    /**
     * Puts every ad field back to its initial value and shows both controller views again, undoing
     * the hiding done by setAdVideoView.
     */
    private void resetOnlyParams() {
        if (mAdPlayerView != null) {
            removeView(mAdPlayerView);
        }
        mIsAdFinished = false;
        mIsAdEnabled = false;
        mAdPlayUrl = "";
        mAdTotalDuration = 0;
        mAdMaxPlayDuration = 0;
        mAdAllowedTotalDuration = -1;
        mAdCurPlayPosition = 0;
        mIsAdError  = false;
        mIsXstmFailed = false;
        mIsDetailDisplay = false;

        mSmallPlayerView.setVisibility(VISIBLE);
        mFullPlayerView.setVisibility(VISIBLE);
    }

    /**
     * Does nothing while the widget has no container. During an unfinished ad the ad is suspended
     * and mIsAdSuspendCalled is recorded, so the mobile-continue path resumes it instead of
     * restarting it. Otherwise the main stream is suspended only once a source has been set.
     */
    public void onPause() {
        if (mContainer == null) {
            return;
        }
        isPause = true;
        Log.e("wlc", "onPause");

        if (mIsAdEnabled && !mIsAdFinished) {
            if (mIsAdEnabled && !mIsAdFinished) {
                mVideoView.suspend();
                mIsAdSuspendCalled = true;
            }
        } else if (!TextUtils.isEmpty(mJsonPlayData)) {
            if (mVideoView.getStates() != QMediaPlayer.States.Idle) {
                mVideoView.suspend();
            }
        }
        if (mFullPlayerView != null) {
            mFullPlayerView.stopControlLight();
        }
        // Posted to the main-thread handler, so mIsFullScreen is read after onPause returns;
        // onResume re-adds the widget through toFullScreenPlay.
        MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mIsFullScreen) {
                    getActivityRootView(getActivity()).removeView(SmallVideoWidget.this);
                }
            }
        });
    }

    /**
     * Re-applies the current screen mode, which re-parents the widget and resets the window flags,
     * then resumes playback. The main stream resumes only if it has a source, has not completed,
     * is not waiting on the mobile dialog (mStates PLAY), and no ad is pending. Otherwise an
     * unfinished ad resumes when no detail view or dialog is showing.
     */
    public void onResume() {
        if (mContainer == null) {
            return;
        }
        Log.e("CBL", "SmallVideoWidget onResume.......");
        isPause = false;
        if (mIsFullScreen) {
            toFullScreenPlay();
        } else {
            toSmallScreenPlay();
        }

        if (mVideoView != null && !TextUtils.isEmpty(mJsonPlayData)
                && mVideoView.getStates() != QMediaPlayer.States.PlaybackCompleted // 状态不为完成
                && mStates == PlayerStates.PLAY
                && ((mIsAdEnabled && mIsAdFinished) || !mIsAdEnabled)) {
            Log.e("CBL", "ShortViedoDetailActivity, onResume, will call start ....");
            mVideoView.resume();
        } else if(mIsAdEnabled && !mIsAdFinished && !mIsDetailDisplay && (m3GDialog == null || m3GDialog != null && !m3GDialog.isShowing())) {
            mVideoView.resume();
            mIsAdSuspendCalled = false;
        }
        if (mFullPlayerView != null) {
            mFullPlayerView.startControlLight();
        }
        // Runs on every resume, after the playback decision.
        pauseMusic();
    }

    /**
     * Set when onPause suspends an unfinished ad; the mobile-continue path in the receiver then
     * calls resume() instead of startAd().
     */
    private boolean mIsAdSuspendCalled = false;
    /**
     * Host view group for small mode. While null, onPause and onResume do nothing and
     * toSmallScreenPlay leaves the widget detached.
     */
    private ViewGroup mContainer;

    /**
     * Sends an implicit broadcast with this pause action and a "pause" command extra, for music
     * players that listen for it.
     */
    private void pauseMusic() {
        Intent freshIntent = new Intent();
        freshIntent.setAction("com.android.music.musicservicecommand.pause");
        freshIntent.putExtra("command", "pause");
        this.getContext().sendBroadcast(freshIntent);
    }

    @Override
    public void playVideo(View view, int pos) {

    }

    @Override
    public void changeQualityVideo(View view, WebsiteInfo currentInfo, WebsiteInfo changeInfo) {
    }

    /**
     * Only the full controller's exit returns to small mode; the small controller's exit is
     * ignored here.
     */
    @Override
    public void finishPlayer(View view) {
        if (view == mFullPlayerView) {
            toSmallScreenPlay();
        }
    }

    @Override
    public void fullScreenPlay(View view) {
        toFullScreenPlay();
    }

    /**
     * isCheck true means play was requested. After completion, play restarts the same JSON source
     * from the top, directly off mobile data or behind the dialog on it. If the widget is waiting
     * on the mobile dialog, the dialog is shown again with the matching continuation: a pending
     * parse or a paused stream. Otherwise the toggle just starts or pauses.
     */
    @Override
    public void notifyPauseCheck(boolean isCheck) {
        if (mVideoView.getStates() == QMediaPlayer.States.PlaybackCompleted) {
            if (isCheck) {
                if (!NetWorkState.is3G(getContext())) {
                    viewController.showPrepareView();
                    // The reset returns the player to idle so the same JSON can be set as a new
                    // source; onPrepared then seeks to the stored timestamp.
                    mVideoView.reset();
                    mVideoView.setDataSource(new JsonVideoSource(mJsonPlayData));
                    return;
                } else {
                    show3GTips(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewController.showPrepareView();
                            mVideoView.reset();
                            mVideoView.setDataSource(new JsonVideoSource(mJsonPlayData));
                        }
                    });
                }
            }
        } else {
            if (mStates == PlayerStates.ERROR_PARSE_DATA_3G) {
                show3GTips(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewController.showPrepareView();
                        doVideoStreamParsing();
                        mVideoView.set3G(false);
                    }
                });
            } else if (mStates == PlayerStates.ERROR_PLAY_3G) {
                show3GTips(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An errored stream (after backup()) is recovered; a paused one is
                        // restarted through viewStart.
                        if (mVideoView.getStates() == QMediaPlayer.States.Error) {
                            mVideoView.recover();
                        } else if (mVideoView.getStates() == QMediaPlayer.States.Paused) {
                            mVideoView.viewStart();
                        }
                        mVideoView.set3G(false);
                    }
                });
            } else if (isCheck) {
                Log.e("CBL", "ShortViedoDetailActivity, notifyPauseCheck, will call start ....");
                mVideoView.start();
            } else {
                mVideoView.controllablePause();
            }
        }
        // The controller not on screen gets the same toggle state, so switching modes shows it
        // correctly.
        if (getControllView() == mFullPlayerView) {
            mSmallPlayerView.setPlayerCheckView(isCheck);
        } else {
            mFullPlayerView.setPlayerCheckView(isCheck);
        }

    }

    @Override
    public void notifyDanmuCheck(boolean isCheck) {
    }

    @Override
    public void notifyShareClick(View view) {
    }

    @Override
    public void notifyHomeClick(View view) {
    }

    /**
     * Marks the player as on mobile data and shows a dialog. Its positive button and a cancel (the
     * back key, since outside touches are disabled) end playback through finish. The negative
     * button sets mStates back to PLAY, runs the given continuation, and dismisses. The dialog is
     * stored even when the activity is finishing and it is not shown.
     */
    private void show3GTips(final DialogInterface.OnClickListener negativeListener) {
        if(mVideoView != null) {
            mVideoView.set3G(true);
        }
        m3GDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.network_3G).setMessage(R.string.use_3g_network_tips)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.has_wifi, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mStates = PlayerStates.PLAY;
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                        Log.i("xwc", "3G continue play");
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).create();
        if (!getActivity().isFinishing()) {
            m3GDialog.show();
        }
        // Applied after show(), but it still takes effect on the shown dialog.
        m3GDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Called when the connection switches to mobile. It does nothing without an item or while a
     * dialog is up. Otherwise it pauses the ad, or backs up and pauses the main stream, sets
     * ERROR_PLAY_3G, and shows the dialog.
     */
    private void playVideoShow3GDialog(final DialogInterface.OnClickListener negativeListener) {
        if (mPlayerInfo == null)
            return;
        if (m3GDialog != null && m3GDialog.isShowing()) {
            return;
        }
        // play() and openUriVideo() set this flag when they already prompted for this item. The
        // next mobile broadcast then only clears the flag instead of prompting a second time, and
        // any later switch to mobile prompts again.
        if (mPlayerInfo.getIsShow3GAlart()) {
            mPlayerInfo.setIsShow3GAlart(false);
        } else {
            // 提示用户是否播放
            if (mVideoView != null) {
                if(mIsAdEnabled && !mIsAdFinished) {
                    mVideoView.pauseAd();
                } else {
                    mVideoView.backup();
                    mVideoView.pause();
                }
            }
            mStates = PlayerStates.ERROR_PLAY_3G;
            show3GTips(negativeListener);
        }
    }

    /**
     * Returns to small mode while the container is still known, then stops and detaches through
     * removeContainer and tells the callback.
     */
    private void finish() {
        toSmallScreenPlay();
        removeContainer();
        if (mCallBack != null) {
            mCallBack.onPlayFinish();
        }
    }

    /**
     * The check views show the playing state, so isPause true clears them and false sets them.
     */
    private void showPauseView(boolean isPause) {
        mSmallPlayerView.setPlayerCheckView(!isPause);
        mFullPlayerView.setPlayerCheckView(!isPause);
    }

    /**
     * If the player library is missing, mDowloadSoListener continues with getDataAndPlay after a
     * successful download; a failed download finishes the widget.
     */
    public void startPlay(Uri uri) {
        mUri = uri;
        viewController.showPrepareView();
        if (!LoadLibraryUtils.isLibraryLoaded()) {
            SoDownloadUtils.loadSo(getContext(), mDowloadSoListener);
        } else {
            getDataAndPlay();
        }
    }
    /**
     * Same flow as the Uri form, but mUri is not cleared here; getDataAndPlay prefers a non-null
     * mUri, which only stopPlay resets.
     */
    public void startPlay(PlayerInfo pInfo) {
        mPlayerInfo = pInfo;
        viewController.showPrepareView();
        getChildCount();
        Log.i("xwcd", "startPlay set mPlayerInfo = " + mPlayerInfo);
        if (!LoadLibraryUtils.isLibraryLoaded()) {
            SoDownloadUtils.loadSo(getContext(), mDowloadSoListener);
        } else {
            getDataAndPlay();
        }
    }

    /**
     * Chooses ad use for this play, tells the video view, then starts the stream request from the
     * Uri or the PlayerInfo. Ad state is set up after the request starts; the request itself is
     * asynchronous.
     */
    private void getDataAndPlay() {
        if (mIsInValid) {
            return;
        }
        mIsAdEnabled = isNeedToAddVideoAd();
        mVideoView.enableAd(mIsAdEnabled);
        if (mUri != null) {
            openUriVideo(mUri);
        } else {
            if (mPlayerInfo != null) {
                play();
            }
        }
        if (mIsAdEnabled) {
            mIsAdFinished = false;
            mIsAdError = false;
            initVideoAd();
        }
    }

    /**
     * Requires a network. On mobile data with no prompt yet for this item, parsing waits behind
     * the dialog (ERROR_PARSE_DATA_3G); otherwise it starts at once. The controllers get the item
     * data in both cases. With no network the widget shows a message and finishes.
     */
    private void play() {
        if(NetWorkState.isNetworkAvailable(getContext())) {
            if(NetWorkState.is3G(getContext()) && !mPlayerInfo.getIsShow3GAlart()) {
                mStates = PlayerStates.ERROR_PARSE_DATA_3G;
                mPlayerInfo.setIsShow3GAlart(true);
                show3GTips(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewController.showPrepareView();
                        doVideoStreamParsing();
                        if(mVideoView != null) { // 重置为非3G
                            // Clears the mobile flag that show3GTips set once the user chose to
                            // continue.
                            mVideoView.set3G(false);
                        }
                    }
                });
            } else {
                doVideoStreamParsing();
            }

            mFullPlayerView.setPlayerData(mPlayerInfo);
            mSmallPlayerView.setPlayerData(mPlayerInfo);
        } else {
            Toast.makeText(getContext(), R.string.network_invaild, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Removes the ad view before adding it so it is never added twice; the bottom controls stay
     * hidden until the ad-prepared listener shows them.
     */
    private void initVideoAd() {
        if(mAdPlayerView != null) {
            removeView(mAdPlayerView);
        }
        mAdPlayerView.setVisibility(View.VISIBLE);
        addView(mAdPlayerView, mAdParams);
        mAdPlayerView.hideBottomControlView();
    }

    /**
     * Hides both controllers behind the ad view and attaches the ad-stream listeners. Completion
     * and error both mark the ad finished and restore the controllers; completion also restarts a
     * loading animation still needed for the main stream. Each then shows the guide mask and
     * hard-decode popup that toFullScreenPlay held back.
     */
    private void setAdVideoView() {
        mAdPlayerView.showPrepareView();
        mSmallPlayerView.setVisibility(INVISIBLE);
        mFullPlayerView.setVisibility(INVISIBLE);
        mVideoView.setOnAdCompletetionListener(new QMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(QMediaPlayer mp) {
                mIsAdFinished = true;
                rmAdPlayerViewAndSetVolume();
                try {
                    Log.i("SmallVideoWidget", "video ad is completion");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The main stream may still be preparing when the ad ends, so the now-visible
                // controllers restart their loading animation.
                if(mVideoView != null && mVideoView.getStates() == QMediaPlayer.States.Preparing) {
                    if(mSmallPlayerView != null) {
                        mSmallPlayerView.startAnimation();
                    }
                    if(mFullPlayerView != null) {
                        mFullPlayerView.startAnimation();
                    }
                }

                if (isFirst && !getActivity().isFinishing()
                        && getControllView() == mFullPlayerView) {
                	maskHelper = new MaskHelper();
                	maskHelper.createOnce(getContext(), R.layout.activity_mask, "KEY_PLAYER_GUIDE");
                	isFirst = false;
                }
                if(getControllView() == mFullPlayerView) {
                    mFullPlayerView.notifyShowHardDecodePopWindow(5000);
                }
            }
        });
        mVideoView.setOnAdPreparedListener(new QMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(QMediaPlayer mp) {
                // A stream-parse failure has already been flagged, so the ad is ended and the
                // video controls shown instead.
                if(!mIsXstmFailed) {
                    synchronized (mIsXstmFailed) {
                        // Both conditions are checked again inside the block before the ad is
                        // started.
                        if(mAdPlayerView != null && !mIsXstmFailed) { // 只有广告正常加载才播放
                            Log.i("xwc", "video ad is started");
                            // 重新更新长度
                            mAdPlayerView.showBottomControlView();
                            mAdTotalDuration = mVideoView.getAdDuration();
                            // The ad length is rounded up to whole seconds; for example 15200 ms
                            // has a remainder of 200, so 800 is added to give 16000, while 15000
                            // stays unchanged.
                            if(mAdTotalDuration % 1000 > 0) {
                                mAdTotalDuration += (1000 - mAdTotalDuration % 1000);
                            }
                            // For example a limit of 30000 and a rounded length of 16000 give
                            // 16000 as the ad time shown and allowed.
                            mAdAllowedTotalDuration = Math.min(mAdMaxPlayDuration, mAdTotalDuration); // 取两则的最小值作为播放时长
                            mAdPlayerView.setTotalTime(mAdAllowedTotalDuration);
                            mAdPlayerView.hidePrepareView();
                            mVideoView.startAd();
                        } else { // 如果xstm错误则直接结束
                            Log.i("xwc", "video is xstmFailed so we stop play");
                            mVideoView.stopAd();
                        }
                    }

                } else {  // 如果xstm错误则直接结束
                    stopAdsToShowVideos();
                }
            }
        });
        mVideoView.setOnAdErrorListener(new QMediaPlayer.OnErrorListener() {
            @Override
            public void onError(QMediaPlayer mp, int what, Object extra) {
                // An ad error counts as a finished ad, so the resume paths treat the main stream
                // as active; mIsAdError also feeds stopPlay's interruption log.
                mIsAdFinished = true;
                mIsAdError = true;
                // 播放失败
                rmAdPlayerViewAndSetVolume();

                Log.d("meng", "视频错误Error打点");

                if(isFirst  && !getActivity().isFinishing()
                        && getControllView() == mFullPlayerView) {
                    maskHelper = new MaskHelper();
                    maskHelper.createOnce(getContext(), R.layout.activity_mask, "KEY_PLAYER_GUIDE");
                    isFirst = false;
                }
                if(getControllView() == mFullPlayerView) {
                    mFullPlayerView.notifyShowHardDecodePopWindow(5000);
                }

            }
        });
        mVideoView.setOnAdPositionChangeListener(new QMediaPlayer.OnPositionChangeListener() {
            @Override
            public void onPlayPositionChanged(QMediaPlayer mp, int currentPosition, int bufferredPosition) {
                if(mAdPlayerView != null) {
                    // Because the position only moves forward, an earlier report does not move the
                    // passed-time display back; for example reports of 4000 then 3900 leave it at
                    // 4000.
                    if (currentPosition > mAdCurPlayPosition) { // 只有播放的时间大于上次才设置播放点
                        mAdPlayerView.setPassedTime(currentPosition);
                        mAdCurPlayPosition = currentPosition;
                    }
                }
            }
        });
        mVideoView.setOnAdBufferListener(new QMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(QMediaPlayer mp, int percent) {
                if(mAdPlayerView != null) {
                    mAdPlayerView.updateBuffer(percent);
                }
            }
        });
    }

    /**
     * Builds a PlayerInfo from the Uri's query parameters title, url, website, startTime and
     * reserve. A missing url or website finishes the widget with an error message. The url is
     * HTML-unescaped and URL-encoded before it goes into the parser request, and the same network
     * and mobile gate as play() follows.
     */
    private void openUriVideo(Uri uri) {

        mPlayerInfo = new PlayerInfo();
        mPlayerInfo.setVideoTitle(uri.getQueryParameter("title"));
        String url = uri.getQueryParameter("url");
        String site = uri.getQueryParameter("website");
        long startTime = 0;
        try {
            // A missing or non-numeric startTime throws and is caught, so the start stays 0.
            startTime = Long.valueOf(uri.getQueryParameter("startTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reserve = uri.getQueryParameter("reserve");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(site)) {
            finish();
            Toast.makeText(getContext(), R.string.uri_param_error, Toast.LENGTH_LONG).show();
            return;
        }
        if (url != null) {
            // Html.fromHtml turns HTML entities such as &amp; back into plain characters before
            // the value is encoded as a query value.
            url = URLEncodeing.uRLEncode(Html.fromHtml(url).toString());
        }
        mPlayerInfo.setCatlog((byte)0);
        // The site becomes a path segment and the encoded url the query value; reserve is appended
        // as given, so it must carry its own separators.
        String xstm = "http://parser.example/movie/" + site + "?url=" + url;
        if (!TextUtils.isEmpty(reserve)) {
            xstm += reserve;
        }
        mPlayerInfo.setXstmUrl(xstm);
        mPlayerInfo.setPlayTimeStamp(startTime);
        // The controllers get the item before the network check, so its title shows even if the
        // widget finishes right after.
        mFullPlayerView.setPlayerData(mPlayerInfo);
        mSmallPlayerView.setPlayerData(mPlayerInfo);
        if(NetWorkState.isNetworkAvailable(getContext())) {
            if(NetWorkState.is3G(getContext()) && !mPlayerInfo.getIsShow3GAlart()) {
                mStates = PlayerStates.ERROR_PARSE_DATA_3G;
                mPlayerInfo.setIsShow3GAlart(true);
                show3GTips(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewController.showPrepareView();
                        doVideoStreamParsing();
                        if(mVideoView != null) { // 重置为非3G
                            mVideoView.set3G(false);
                        }
                    }
                });
            } else {
                doVideoStreamParsing();
            }
        } else {
            Toast.makeText(getContext(), R.string.network_invaild, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shared by both startPlay forms. After a download it initialises the player utilities and
     * continues with getDataAndPlay only if the common library then loads; any exception is
     * printed and playback does not start.
     */
    private SoDownloadManager.IDowloadSoListener mDowloadSoListener = new SoDownloadManager.IDowloadSoListener() {

        @Override
        public void onDownloadSucess(AbsDownloadTask task) {
            try {
                QUtils.init();
                if (LoadLibraryUtils.loadCommonLibrary()) {
                    getDataAndPlay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadSizeChanged(AbsDownloadTask task) {
        }

        @Override
        public void onDownloadFailed(AbsDownloadTask task) {
            Toast.makeText(getContext(), R.string.player_lib_download_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * Does nothing while the widget has no parent. Connectivity changes are deduplicated by status
     * and ignored after playback completed. A switch to mobile asks through playVideoShow3GDialog
     * and resumes the ad or the stream on continue. Losing a non-Wi-Fi connection shows a message
     * and resets mStates. Wi-Fi dismisses any mobile dialog and runs a deferred parse or restarts
     * playback. Unlock restarts the ad or the stream.
     */
    private BroadcastReceiver   receiver            = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getParent() == null)
                return;
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                PlayerViewUtils.NetConnectStatus status = PlayerViewUtils.getNetConnectStatusFromIntent(intent);
                // The first broadcast after mLastNetStatus is still null never matches, so it is
                // handled.
                if (status == mLastNetStatus) {
                    return;
                }
                mLastNetStatus = status;
                if (mVideoView.getStates() == QMediaPlayer.States.PlaybackCompleted) { // 已经完成了，就不走了
                    return;
                }
                if (status == PlayerViewUtils.NetConnectStatus.CONNECTION_3G) {
                    Log.i("xwc", "3G connect");
                    playVideoShow3GDialog(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mVideoView != null) {
                               // An unfinished ad continues unless a detail view is showing:
                               // resume() if onPause suspended it, otherwise startAd().
                               if(mIsAdEnabled && !mIsAdFinished) {
                                   if(!mIsDetailDisplay) {
                                       if(mIsAdSuspendCalled) {
                                           mVideoView.resume();
                                           mIsAdSuspendCalled = false;
                                       } else {
                                           mVideoView.startAd();
                                       }
                                   }
                                } else {
                                    if (mVideoView.getStates() == QMediaPlayer.States.Error) {
                                        mVideoView.recover();
                                    } else if (mVideoView.getStates() == QMediaPlayer.States.Paused) {
                                        mVideoView.viewStart();
                                    }
                                }
                                mVideoView.set3G(false);
                            }
                        }
                    });

                } else if (status == PlayerViewUtils.NetConnectStatus.DISCONNECTION && !NetWorkState.isWifi(getContext())) {
                    Log.i("xwc", "lose connect network error");
                    // Going back to PLAY lets onResume resume the stream once the network returns.
                    mStates = PlayerStates.PLAY;
                    Toast.makeText(getContext(), R.string.player_network_error, Toast.LENGTH_SHORT).show();
                } else if (status == PlayerViewUtils.NetConnectStatus.CONNECTION_WIFI) {
                    Log.i("xwc", "connect wifi network");
                    // The flag is cleared after dismissing, so the next switch to mobile prompts
                    // again.
                    if (m3GDialog != null && m3GDialog.isShowing()) {
                        m3GDialog.dismiss();
                        if(mPlayerInfo != null) {
                           mPlayerInfo.setIsShow3GAlart(false);
                        }
                    }
                    // Parsing that was waiting behind the mobile dialog runs now, since Wi-Fi
                    // needs no prompt.
                    if (mStates == PlayerStates.ERROR_PARSE_DATA_3G) {
                        viewController.showPrepareView();
                        doVideoStreamParsing();
                        mVideoView.set3G(false);
                        mStates = PlayerStates.PLAY;
                    } else {
                        mStates = PlayerStates.PLAY;
                        mVideoView.set3G(false);
                        // Playback restarts only when the screen is unlocked and this activity is
                        // on top, so it does not start unseen.
                        if (!ActivityStateUtils.isScreenLocked(getContext()) && ActivityStateUtils.isTopActivity(getContext())) {
                            if(mIsAdEnabled && !mIsAdFinished) {
                                if(!mIsDetailDisplay) {
                                    mVideoView.startAd(); // 重启广告
                                }
                            } else {
                                if (mVideoView.getStates() == QMediaPlayer.States.Error) {
                                    showPauseView(false);
                                    mVideoView.recover();
                                } else if (mVideoView.getStates() == QMediaPlayer.States.Paused) {
                                    mVideoView.viewStart();
                                }
                            }
                        }
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if(mIsAdEnabled && !mIsAdFinished) {
                    // The ad restarts only with no detail view showing and no mobile dialog on
                    // screen.
                    if(mVideoView != null && !mIsDetailDisplay && (m3GDialog == null || m3GDialog != null && !m3GDialog.isShowing()) ) { // 详情没再展示且非3G的情况下播放
                        mVideoView.startAd(); // 重启广告
                    }
                } else {
                    // The main stream restarts only if this activity is on top and the video has
                    // not completed.
                    if (ActivityStateUtils.isTopActivity(getContext())) {
                        if (mVideoView != null && mVideoView.getStates() != QMediaPlayer.States.PlaybackCompleted) {
                            mVideoView.viewStart();
                        }
                    }
                }
            }
        }
    };

    /**
     * ACTION_USER_PRESENT arrives once the user unlocks the device, which drives the restart
     * branch of the receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver is registered with the activity context while the widget is attached to
        // its window, and unregistered when it is detached.
        getContext().registerReceiver(receiver, filter);
    }

    /**
     * Moving the widget between its container and the root view detaches and reattaches it, so
     * each move unregisters and registers the receiver again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    /**
     * Paired with onAttachedToWindow so every registration made on attach is undone on detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Makes sure the player library is present, then turns mPlayerInfo into request parameters and
     * starts the asynchronous request, with this widget as listener and the application context. A
     * failed download here is ignored, and with no mPlayerInfo (after stopPlay) nothing is
     * requested. The parameter object is reused between requests.
     */
    private void doVideoStreamParsing() {
        if (!LoadLibraryUtils.isLibraryLoaded()) {
            SoDownloadUtils.loadSo(getContext(), new SoDownloadManager.IDowloadSoListener() {

                @Override
                public void onDownloadSucess(AbsDownloadTask task) {
                    if (mPlayerInfo != null) {
                        mVideoRequestParams.parseToParams(mPlayerInfo);
                        VideoRequestUtils.INSTANCE.RequestData(mVideoRequestParams, SmallVideoWidget.this, getContext().getApplicationContext());
                    }
                }

                @Override
                public void onDownloadFailed(AbsDownloadTask task) {
                }

                @Override
                public void onDownloadSizeChanged(AbsDownloadTask task) {
                }
            });
        } else {
            if (mPlayerInfo != null) {
                mVideoRequestParams.parseToParams(mPlayerInfo);
                VideoRequestUtils.INSTANCE.RequestData(mVideoRequestParams, SmallVideoWidget.this, getContext().getApplicationContext());
            }
        }
    }

    /**
     * Ignored after player exit. A non-empty result sets the title and source and reports a play
     * event. An empty result shows error views on both controllers, sets mIsXstmFailed, and ends a
     * pending ad so the error is visible.
     */
    @Override
    public void onRequestSucess(XstmInfo data) {
        if(isPlayerExit) {
            return;
        }
        // Stored before the null check, so the latest stream data is kept even when the item was
        // already stopped.
        mJsonPlayData = data.xstm;
        if(mPlayerInfo == null) {
            Log.i("xwcd", "mPlayerInfo == null, return immediately");
            return;
        }
        // The reference URL from the parser is stored on the item and pushed to both controllers.
        mPlayerInfo.setRefUrl(data.refUrl);

        mSmallPlayerView.setPlayerData(mPlayerInfo);
        mFullPlayerView.setPlayerData(mPlayerInfo);

        if (!TextUtils.isEmpty(mJsonPlayData)) {
            setVideoTitle();
            mVideoView.setDataSource(new JsonVideoSource(mJsonPlayData));
            // The play event carries the reference URL and catalog 0; AppInfo.getAntiCheatString
            // turns the map into the string that DotCount sends.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("actionType", "play");
            hashMap.put("catalog", "" + 0);
            hashMap.put("url", data.refUrl);
            DotCount.sendCount(getContext(), AppInfo.getAntiCheatString(hashMap));

        } else {
            mFullPlayerView.showPlayErrorView();
            mSmallPlayerView.showPlayErrorView();
            Toast.makeText(getContext(), R.string.video_request_error, Toast.LENGTH_LONG).show();
            mIsXstmFailed = true;
            if (mIsAdEnabled && !mIsAdFinished) {
                stopAdsToShowVideos();
            }
        }
    }

    /**
     * Abandons the ad so the main video can show. It cancels the timeout and marks the ad finished
     * with an error, which routes the resume paths to the main stream. It restores both
     * controllers and a muted volume, resets the ad player and re-applies isNeedToAddVideoAd,
     * clears the ad counters, removes the ad view and stops the ad.
     */
    private void stopAdsToShowVideos() {
        synchronized (mIsXstmFailed) {
            stopAdRequest();
            // 停止播放广告
            mIsAdFinished = true;
            mIsAdError = true;
            mSmallPlayerView.setVisibility(VISIBLE);
            mFullPlayerView.setVisibility(VISIBLE);
            if (mAudioManager != null && mAdPlayerView != null && mAdPlayerView.isMute()) {
                mAdPlayerView.setVolumeChecked(true); // 设置音量还原
            }
            mVideoView.resetAD();
            // With the base isNeedToAddVideoAd returning false, this turns ads off on the video
            // view.
            mVideoView.enableAd(isNeedToAddVideoAd());
            mAdTotalDuration = 0;
            mAdMaxPlayDuration = 0;
            mAdAllowedTotalDuration = -1;
            mAdCurPlayPosition = 0;
            mIsDetailDisplay = false;
            removeView(mAdPlayerView);
            mVideoView.stopAd(); // 停止播放
        }
    }

    /**
     * Uses the parsed JSON's "title" only when it is non-empty after HTML unescaping. optString
     * returns an empty string for a missing key, so the existing title stays; invalid JSON is
     * caught and printed.
     */
    private void setVideoTitle() {
        if (!TextUtils.isEmpty(mJsonPlayData)) {
            try {
                JSONObject object = new JSONObject(mJsonPlayData);
                String title = object.optString("title");
                if (title != null) {
                    title = Html.fromHtml(title).toString();
                    if (title.length() > 0) { // 如果新的title为空不覆盖原有标题
                        mPlayerInfo.setVideoTitle(title);
                        mFullPlayerView.setPlayerData(mPlayerInfo);
                        mSmallPlayerView.setPlayerData(mPlayerInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every request failure, whatever the error, shows the network error view.
     */
    @Override
    public void onRequestFailed(VideoRequestUtils.RequestError error) {
        viewController.showNetworkErrorView();

    }

    /**
     * Shared end-of-ad cleanup: both controllers become visible again, a muted ad has its volume
     * restored, and the ad view is hidden and removed from the widget.
     */
    private void rmAdPlayerViewAndSetVolume() {
        mSmallPlayerView.setVisibility(VISIBLE);
        mFullPlayerView.setVisibility(VISIBLE);
        if (mAudioManager != null && mAdPlayerView != null && mAdPlayerView.isMute()) {
            mAdPlayerView.setVolumeChecked(true); // 设置音量还原
        }
        if(mAdPlayerView != null) {
            mAdPlayerView.setVisibility(View.GONE);
        }
        removeView(mAdPlayerView);
    }

    /**
     * Host-supplied position of the item being played; -1 means none. removeContainer resets it,
     * and this class only stores and returns it.
     */
    private int  mCurrentInfoIndex = -1;

    // 设置视频的LayoutParams
    public void setContainer(ViewGroup vg, ViewGroup.LayoutParams lp) {
        // Switching to a new container stops the current item and leaves the old container first.
        // Then toSmallScreenPlay adds the widget to the new one with lp and restores the portrait
        // window state.
        if (mContainer != null) {
            stopPlay();
            mContainer.removeView(this);
        }
        mContainer = vg;
        mLayoutParams = lp;
        toSmallScreenPlay();
    }

    public void setCurrentInfoIndex(int currentInfoIndex) {
        mCurrentInfoIndex = currentInfoIndex;
    }

    public int getCurrentInfoIndex() {
        return mCurrentInfoIndex;
    }

    /**
     * Unlike setContainer, playback is not stopped, no layout params are kept, and the window
     * state is left as it is; the widget is added with default parameters.
     */
    public void addContainer(ViewGroup vg) {
        mContainer = vg;
        if (mContainer != null) {
            mContainer.removeView(this);
            mContainer.addView(this);
        }
    }
    /**
     * Stops playback and detaches only when a container is set; the item index is cleared either
     * way.
     */
    public void removeContainer() {
        if (mContainer != null) {
            stopPlay(); // 停止播放
            mContainer.removeView(this);
            mContainer = null;
        }
        mCurrentInfoIndex = -1;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * Returns the first child of the content frame, which is the root of the layout passed to
     * setContentView; that child must be a ViewGroup.
     */
    private ViewGroup getActivityRootView(Activity context) {
        return (ViewGroup) (((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Key events arrive here because init makes the widget focusable and requests focus. Back in
     * full-screen returns to small mode and is consumed; in small mode it goes to the superclass.
     * Volume keys are always consumed: ignored while a muted ad plays, otherwise they step the
     * music stream with the system UI and a sound, and update the full controller's volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getControllView() == mFullPlayerView) {
                toSmallScreenPlay();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 音量+
            if(mIsAdEnabled && !mIsAdFinished && mAdPlayerView != null && mAdPlayerView.isMute()) {
                return true;
            }
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            mFullPlayerView.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 音量-
            if(mIsAdEnabled && !mIsAdFinished && mAdPlayerView != null && mAdPlayerView.isMute()) {
                return true;
            }
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            mFullPlayerView.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }
    /**
     * finish() calls onPlayFinish after the widget has stopped and left its container.
     */
    public interface IVideoWidgetCallback {
        void onPlayFinish();
    };
    private IVideoWidgetCallback mCallBack;

    public void setCallback(IVideoWidgetCallback c) {
        mCallBack = c;
    }
    /**
     * Returning true in full-screen stops the widget's own onTouchEvent from running and takes the
     * touch; in small mode the event goes on as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(isFullScreen()) {
            return true;
        }
        return false;
    }
    /**
     * Used by stopPlay and stopAdsToShowVideos so a pending timeout does not replace the ad source
     * after playback was stopped or the ad abandoned.
     */
    private void stopAdRequest() {
        if(mHandler != null) {
            // Cancels the pending ad timeout.
            mHandler.removeMessages(AD_REQUEST_TIME_OUT_MSG);
        }
    }
}

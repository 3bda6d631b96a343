/*
 * Shows one live TV channel: a video player on top, with a small-screen or full-screen controller
 * over it, and below it a program guide laid out as one tab and one page per day. Startup runs as
 * a chain of steps. The launch intent gives a LiveStationInfo, and the program list is requested,
 * after the native player library is downloaded and loaded if needed. Its response builds the day
 * tabs and then requests the stream URLs. That response picks a source, starts playback or holds
 * it on mobile data, turns on orientation tracking and registers the broadcast receiver. The steps
 * share state through fields such as mLiveInfo, urlStationList, urlStationIndex and
 * mIsSmallScreen, and each time a stream is loaded a delayed handler message acts as a 20-second
 * watchdog on preparing.
 */
package com.qihoo.video;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.so.SoDownloadManager;
import com.qihoo.download.impl.so.SoDownloadUtils;
import com.qihoo.dynamic.DotCount;
import com.qihoo.qplayer.LiveVideoSource;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.QMediaPlayer.OnCompletionListener;
import com.qihoo.qplayer.QMediaPlayer.OnErrorListener;
import com.qihoo.qplayer.QMediaPlayer.OnPreparedListener;
import com.qihoo.qplayer.QUtils;
import com.qihoo.video.adapter.ChannelPagerAdapter;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.AsyncRequest.OnDialogCanceledListener;
import com.qihoo.video.httpservices.AsyncRequest.OnRecivedDataListener;
import com.qihoo.video.httpservices.LivePlayUrlRequest;
import com.qihoo.video.httpservices.LiveProgrameListRequest;
import com.qihoo.video.httpservices.ReportPlayErrorRequest;
import com.qihoo.video.listener.IReservationListener;
import com.qihoo.video.listener.OrientationManager;
import com.qihoo.video.listener.OrientationManager.IOrientationListener;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LivePrograms;
import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.player.IPlayerViewListener;
import com.qihoo.video.player.LiveFullPlayerView;
import com.qihoo.video.player.LiveSmallPlayerView;
import com.qihoo.video.player.LiveSmallPlayerView.IFavorityListener;
import com.qihoo.video.player.PlayerViewController;
import com.qihoo.video.player.PlayerViewUtils;
import com.qihoo.video.player.PlayerViewUtils.NetConnectStatus;
import com.qihoo.video.player.QihooVideoView;
import com.qihoo.video.player.QihooVideoView.IPrepareingListener;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.LoadLibraryUtils;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.LiveDetailListWidget;
import com.qihoo.video.widget.SegmentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gets the responses of both HTTP requests through OnRecivedData, player-control callbacks through
 * IPlayerViewListener, reservation toggles from the list widgets and the full controller, favorite
 * toggles from the small controller, and the cancel of a request's dialog through onCanceled.
 */
public class LiveDetailPageActivity extends FrameActivity implements OnRecivedDataListener, IPlayerViewListener, IReservationListener, IFavorityListener, OnDialogCanceledListener {

    private static final String TAG = "LiveDetailPageActivity";

    private QihooVideoView mVideoView;           //展示播放视频
    private PlayerViewController viewController; //播放控制层
    /**
     * Created only after play URLs arrive, so enableOrientation does nothing before then; its
     * listener switches to full screen on landscape readings.
     */
    private OrientationManager mOrientationManager;
    /**
     * Both controllers are registered with viewController, but only one at a time is attached to
     * mViewGroup; toSmallScreenPlay and toFullScreenPlay swap them.
     */
    private LiveSmallPlayerView mSmallScreenController;
    private LiveFullPlayerView mFullScreenController;
    /**
     * Player container; initView fixes its height to a 16:9 box, and full screen stretches it to
     * MATCH_PARENT.
     */
    private ViewGroup mViewGroup;
    /**
     * Main content, hidden by startLoading and netWorkUnreachable and shown again by
     * loadingFinished.
     */
    private ViewGroup mContentGroup;

    /**
     * Tab i in mRadioGroup pairs with page i in mViewList; the two listeners below keep the
     * checked button and the pager's current page in step.
     */
    private HorizontalScrollView mTabsBar;
    private RadioGroup mRadioGroup = null;
    private List<View> mViewList = null;
    private ViewPager mViewPager = null;
    private ChannelPagerAdapter mPagerAdapter = null;

    /**
     * The channel on show, built from the launch intent; it carries the name, id, xstm value for
     * the play-URL request, the selected source and favorite state, and onDestroy saves it through
     * TVManager.
     */
    private LiveStationInfo mLiveInfo;

    /**
     * Visible only while the current source passes isSourceFromChinaMobile.
     */
    private TextView mSmallLiveSourceView;
    private TextView RetryPlayBtn;     //重试播放按钮

    /**
     * Assigned at the end of onCreate, after the first program-list request has already been sent.
     */
    private AudioManager mAudioManager;
    /**
     * Small-screen size, captured once in initView and used to restore the player when it leaves
     * full screen.
     */
    private int mSmallScreenWidth;
    private int mSmallScreenHeight;

    /**
     * Kept so onDestroy can cancel both requests and detach this activity as their listener.
     */
    private LiveProgrameListRequest mProgramListRequest;
    private LivePlayUrlRequest mPlayUrlRequest;


    /**
     * Serves two states: startLoading shows it with the unreachable layout hidden, and
     * netWorkUnreachable shows it with that layout visible.
     */
    private ViewGroup mErrorGroup;
    private LinearLayout mUnreachableLayout = null;
    private TextView mClickRetryButton = null;
    private ImageView mErrorImage = null;

    private LinearLayout mLiveProgramLayout = null;
    private LinearLayout mNoLiveProgramLayout = null;
    private ViewGroup mNetWorkTitleGroup;

    /**
     * Tab padding read from dimensions in initView and applied to each day tab built in
     * OnRecivedData.
     */
    private int padding = 0;
    private int padding_y = 0;
    /**
     * Static and built from the application context, so one toast object is reused; showToast only
     * replaces its text.
     */
    private static Toast mToast;

    /**
     * Mobile-data warning dialog; the player's error listener also checks it so that a stream
     * error while it is showing does not become an error view.
     */
    private AlertDialog m3GDialog;

    /**
     * True in portrait small mode; the back key, finishPlayer, the orientation listener and the
     * time-tick refresh all branch on it.
     */
    private boolean mIsSmallScreen = true;

    /**
     * Lets onDestroy unregister the receiver only when it was registered, which happens only after
     * play URLs arrive.
     */
    private boolean isReceiverRegistered = false;

    private int urlStationIndex = 0;    //当前播放的直播源的索引
    private ArrayList<String> urlStationList;    //直播源列表
    private ArrayList<String> mSourceNameList;    //直播源名字列表
    /**
     * The day whose date contains today's server date; it is handed to the full-screen controller
     * on entering full screen and stays null if no day matches.
     */
    private LivePrograms mCurrPlayPrograms;
    /**
     * Copied from mLiveInfo; when it is empty, requestProgramList shows the failure layout instead
     * of loading.
     */
    private String tvName;
    /**
     * Set only when the first source arrives on mobile data, so the dialog's continue button can
     * load it later.
     */
    private String playUrl;    //直播源地址

    /**
     * Index of today's tab; doReserved redraws the widget at this index. It stays 0 when no day
     * matches today.
     */
    private int mIndex;
    private int mVideoWidth;
    private int mVideoHeight;

    public static final int SHOW_ERROR_NETWORK = -2;   //显示无网状态
    public static final int SHOW_ERROR_REQUEST = -4;   //显示请求数据失败状态
    /**
     * Handler message id posted 20000 ms after each setDataSource; onPrepared removes it, and if
     * it fires, mHandler reports error code 3.
     */
    public static final int PREPARE_TIMEOUT = 4;

    /**
     * Keeps the screen on and locks portrait before inflating. If the intent can't be read it
     * returns before any view is set up, which is why onDestroy null-checks the player fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onDestroy() ");
        // requestFeature has to come before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.live_detail_page);
        if (!getIntentData()) {
            return;
        }
        initView();
        // Starts the loading chain that ends with playback in OnRecivedData.
        requestProgramList();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * Accepts two launch forms: a URI with tvname, tvid, cover and xstm query parameters, which
     * also sends a play count, or a serialized LiveStationInfo extra under "liveInfo" as put by
     * startLiveDetailActivity. Returns false only when there is no intent or the URI path throws,
     * and in the throw case the activity is already finishing.
     */
    private boolean getIntentData() {
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            Uri uri = dataIntent.getData();
            if (uri != null) {
                try {
                    mLiveInfo = new LiveStationInfo();
                    mLiveInfo.setTvName(uri.getQueryParameter("tvname"));
                    // parseInt throws on a missing or non-numeric tvid; the catch finishes the
                    // page and shows the play-error toast.
                    mLiveInfo.setTvId(Integer.parseInt(uri.getQueryParameter("tvid")));
                    mLiveInfo.setCover(uri.getQueryParameter("cover"));
                    mLiveInfo.setXstm(uri.getQueryParameter("xstm"));
                    // Count event with action, page and the channel id, passed through the
                    // anti-cheat string before sending.
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("actionType", "play");
                    hash.put("page", "liveVideo");
                    hash.put("vid", Integer.parseInt(uri.getQueryParameter("tvid")) + "");
                    DotCount.sendCount(this, AppInfo.getAntiCheatString(hash));
                } catch (Exception e) {
                    this.finish();
                    Toast.makeText(this, R.string.livedetail_playerror, Toast.LENGTH_LONG).show();
                    return false;
                }
            } else {
                mLiveInfo = (LiveStationInfo) IntentParser.getSerializableExtra("liveInfo", dataIntent);
            }
            // tvName stays null when the extra is absent, and requestProgramList then shows the
            // failure layout.
            tvName = mLiveInfo != null ? mLiveInfo.getTvName() : null;
            return true;
        }
        return false;
    }

    /**
     * Stops rotation tracking and suspends playback unless the player is idle; onResume resumes
     * playback and re-enables rotation.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        enableOrientation(false);
        if (this.mVideoView != null && !mVideoView.isIdle()) {
            this.mVideoView.suspend();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mFullScreenController != null)
            mFullScreenController.startControlLight();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        if (this.mVideoView != null) {
            this.mVideoView.resume();
        }
        enableOrientation(true);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mFullScreenController != null) {
            mFullScreenController.stopControlLight();
        }
    }

    /**
     * Finds the views, sizes the player box, wires the player and controllers, sets up tabs and
     * pager, then attaches the small controller.
     */
    private void initView() {
        mContentGroup = (ViewGroup) findViewById(R.id.content_layout);
        mViewGroup = (ViewGroup) findViewById(R.id.player_layout);
        mVideoView = (QihooVideoView) findViewById(R.id.video_view);
        mLiveProgramLayout = (LinearLayout) findViewById(R.id.live_program_layout);

        //init smallView  width and height
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewGroup.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer division comes before the multiply: a 1080x1920 screen gives 1080/16 = 67, times
        // 9 = 603 px, a 16:9 box based on the short side.
        params.height = Math.min(dm.widthPixels, dm.heightPixels) / 16 * 9;
        mViewGroup.setLayoutParams(params);
        // Read back from the params, so the stored height equals what was applied.
        mSmallScreenHeight = mViewGroup.getLayoutParams().height;
        mSmallScreenWidth = dm.widthPixels;

        // Must run after mVideoView is found, since it attaches controllers and listeners to it.
        initVideoView();

        mTabsBar = (HorizontalScrollView) findViewById(R.id.tabs);
        mRadioGroup = (RadioGroup) findViewById(R.id.msgrp);
        mRadioGroup.setOnCheckedChangeListener(mOnCheckChangedListener);
        // Tabs stay invisible until the program list arrives.
        mRadioGroup.setVisibility(View.INVISIBLE);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewList = new ArrayList<View>();

        mSmallLiveSourceView = (TextView) findViewById(R.id.vipTipSmallView);

        initErrorView();
        padding = (int) getResources().getDimension(R.dimen.common_divider_padding);
        padding_y = (int) getResources().getDimension(R.dimen.common_divider_padding_y);
        // Attaches the small controller; passing true also reads the saved favorite state, which
        // happens only on this first call.
        toSmallScreenPlay(true);
    }

    /**
     * Wires both controllers into one PlayerViewController that the video view drives. onPrepared
     * cancels the watchdog and turns off the hardware-decode setting when the player could not use
     * it. onError turns the player's what code into error views and reports. The preparing
     * listener shows the buffering animation.
     */
    private void initVideoView() {
        mSmallScreenController = new LiveSmallPlayerView(this);
        mSmallScreenController.setFavorityListener(this);
        mSmallScreenController.setTitle(tvName);
        mFullScreenController = new LiveFullPlayerView(this);
        mFullScreenController.setReservationListener(this);
        mFullScreenController.setTitle(tvName);

        viewController = new PlayerViewController();
        viewController.addContorollerView(mFullScreenController);
        viewController.addContorollerView(mSmallScreenController);
        viewController.setPlayViewListener(this);
        viewController.showPrepareView();
        mVideoView.setMediaController(viewController);
        mVideoView.setOnCompletetionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(QMediaPlayer mp) {
                Log.d(TAG, "mVideoView onCompletion ");
            }
        });
        mVideoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(QMediaPlayer mp) {
                Log.d(TAG, "mVideoView preparedSuccess ");
                preparedSuccess();
                mHandler.removeMessages(PREPARE_TIMEOUT);

                if (urlStationList != null && urlStationList.size() > urlStationIndex) {
                    isSourceFromChinaMobile(urlStationList.get(urlStationIndex));
                }
                // The setting asked for hardware decoding but the player did not get it, so the
                // setting is switched off and the full-screen checkbox disabled.
                if (AppSettings.getInstance().isHardwareDecoding() && !mp.isHardDecoding()) {
                    Toast.makeText(LiveDetailPageActivity.this, R.string.player_unsupported_hard_decode, Toast.LENGTH_SHORT).show();
                    AppSettings.getInstance().setHardDecode(false);
                    if (mFullScreenController != null) {
                        mFullScreenController.disableHardDecodeCheckBox();
                    }
                }
            }
        });
        mVideoView.setOnErrorListener(new OnErrorListener() {

            public void onError(QMediaPlayer mp, int what, Object extra) {
                Log.i(TAG, "onError|what:" + what);
                // what 1 marks both controllers as play-error and reports code 2; what 3 shows the
                // network error view and backs up the player.
                switch (what) {
                    case 1:
                        mFullScreenController.changePlayError();
                        mSmallScreenController.changePlayError();
                        reportPlayError(2);
                        break;
                    case 2:
                        // what 2: when the mobile-data dialog is showing or the network is up, no
                        // error view is shown, and code 2 is reported only if the network is up;
                        // otherwise the error view is shown and the player backed up.
                        if (m3GDialog != null && m3GDialog.isShowing() || NetWorkState.isNetworkAvailable(LiveDetailPageActivity.this)) {
                            if (NetWorkState.isNetworkAvailable(LiveDetailPageActivity.this)) {
                                reportPlayError(2);
                            }
                            break;
                        }
                        viewController.showPlayErrorView();
                        mVideoView.backup();
                        break;
                    case 3:
                        viewController.showNetworkErrorView();  //显示“网络连接失败”来提示用户
                        mVideoView.backup();
                        break;
                }
            }
        });
        this.mVideoView.addPrepareingListener(new IPrepareingListener() {

            @Override
            public void onPrepateing() {
                viewController.showPrepareingView();    //显示缓冲动画
            }
        });
    }

    /**
     * The retry button reruns requestProgramList from the start; the title text shown on the error
     * screen finishes the page.
     */
    private void initErrorView() {
        mErrorGroup = (ViewGroup) findViewById(R.id.error_layout);
        if (mUnreachableLayout == null) {
            mUnreachableLayout = (LinearLayout) findViewById(R.id.unreachable_layout);
        }
        mClickRetryButton = (TextView) findViewById(R.id.click_retry);
        mClickRetryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestProgramList();
            }
        });

        mErrorImage = (ImageView) findViewById(R.id.error_image);
        mNetWorkTitleGroup = (ViewGroup) findViewById(R.id.title_layout);
        TextView titleView = (TextView) findViewById(R.id.back_icon);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(tvName);
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveDetailPageActivity.this.finish();
            }
        });
    }

    /**
     * Loading state: content hidden, and the error container shown without the unreachable message
     * or the title bar.
     */
    private void startLoading() {
        mContentGroup.setVisibility(View.GONE);
        mErrorGroup.setVisibility(View.VISIBLE);
        if (mUnreachableLayout != null) {
            mUnreachableLayout.setVisibility(View.GONE);
        }
        mNetWorkTitleGroup.setVisibility(View.GONE);
    }

    /**
     * Normal state: content shown, and all error parts hidden.
     */
    private void loadingFinished() {
        mContentGroup.setVisibility(View.VISIBLE);
        mErrorGroup.setVisibility(View.GONE);
        if (mUnreachableLayout != null) {
            mUnreachableLayout.setVisibility(View.GONE);
        }
        mNetWorkTitleGroup.setVisibility(View.GONE);
    }

    /**
     * Failure state: shows the unreachable layout with the failure image, plus the title bar whose
     * text finishes the page.
     */
    private void netWorkUnreachable() {
        mContentGroup.setVisibility(View.GONE);
        mErrorGroup.setVisibility(View.VISIBLE);
        if (mUnreachableLayout != null) {
            mUnreachableLayout.setVisibility(View.VISIBLE);
            if (mErrorImage != null)
                mErrorImage.setImageResource(R.drawable.load_failure);
        }
        mNetWorkTitleGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the checked button's child index and moves the pager there; the current-item check
     * stops a loop with onPageSelected, which checks the button in turn.
     */
    private OnCheckedChangeListener mOnCheckChangedListener = new OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                final RadioButton view = (RadioButton) group.getChildAt(i);
                if (view.getId() == checkedId) {
                    if (mViewPager.getCurrentItem() != i) {
                        mViewPager.setCurrentItem(i, true);
                    }
                }
            }
        }
    };
    /**
     * Set on every scroll-state change and cleared on page selection and after the toast, so
     * repeated onPageScrolled calls at the last page show the toast only once until the next state
     * change.
     */
    private boolean isToast;
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

        // Checks the matching tab and scrolls the tab bar so the tab stays in view.
        public void onPageSelected(int position) {
            Log.d(TAG, "" + position + "..");
            isToast = false;
            if (mRadioGroup.getChildCount() > position) {
                RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position);
                radioButton.setChecked(true);
                Log.d(TAG, "" + mRadioGroup.getWidth());

                int buttonLeft = radioButton.getLeft();
                int barLeft = mTabsBar.getScrollX();
                int barWidth = mTabsBar.getMeasuredWidth();

                Log.d(TAG, mTabsBar.getScrollX() + "getMaxScrollAmount:" + mTabsBar.getMaxScrollAmount() + "width: " + mTabsBar.getMeasuredWidth());
                Log.d(TAG, "buttonLeft = " + buttonLeft + ", barLeft = " + barLeft + ", barWidth = " + barWidth);
                // Recenters when the tab sits in the right half of the visible bar or within 120
                // px of its left edge. With barWidth 720, scrollX 0 and buttonLeft 500: 500 > 360,
                // so the bar scrolls to 500 - 360 = 140, which puts the tab's left edge mid-bar.
                if ((buttonLeft - barLeft > barWidth / 2) || (buttonLeft - barLeft < 120)) {
                    Log.d(TAG, "buttonLeft");
                    mTabsBar.smoothScrollTo(buttonLeft - barWidth / 2, mTabsBar.getTop());
                }
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Acts only while the last page rests at zero pixel offset.
            if (arg0 == mRadioGroup.getChildCount() - 1) {
                if (arg2 == 0) {
                    if (isToast) {
                        isToast = !isToast;
                        showToast(R.string.the_last_page);
                    }
                }
            }
        }

        public void onPageScrollStateChanged(int arg0) {
            isToast = true;
        }
    };

    /**
     * Ignores non-positive ids; reuses the static toast by replacing its text rather than building
     * a new Toast each time.
     */
    private void showToast(int resId) {
        if (resId > 0) {
            if (null == mToast) {
                mToast = Toast.makeText(getApplicationContext(), getResources().getString(resId), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(getResources().getString(resId));
            }
            mToast.show();
        }
    }

    /**
     * Handles only PREPARE_TIMEOUT: if 20000 ms pass after a setDataSource without onPrepared
     * removing the message, error code 3 is reported.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PREPARE_TIMEOUT:
                    reportPlayError(3);
                    break;
            }
        }
    };

    /**
     * Does nothing without mLiveInfo; otherwise sends the code with the selected source URL and
     * channel name on the pool executor. This class passes 1 when play URLs fail, 2 on player
     * errors and 3 on the prepare timeout.
     */
    private void reportPlayError(int errorCode) {
        if (mLiveInfo != null) {
            Log.d("meng", "LiveReportPlayError+" + errorCode);
            ReportPlayErrorRequest reportRequest = new ReportPlayErrorRequest(this, null, null);
            reportRequest.executeOnPoolExecutor(errorCode, 5, null, null, mLiveInfo.getSelectedSource(), 0, 0, 1, mLiveInfo.getTvName());
        }
    }

    private void preparedSuccess() {

    }

    /**
     * Listens for connectivity, screen on and off, unlock and per-minute time ticks. Called from
     * the play-URL response; the flag lets onDestroy unregister only what was registered.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mReceiver, filter);
        isReceiverRegistered = true;
    }

    /**
     * Stops playback and closes the dialog, detaches the library download listener, saves the
     * channel, unregisters the receiver, and releases the player. It also cancels both requests
     * and clears their listeners, so no response reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy() ");
        disablePlayerView();

        SoDownloadManager.getInstance().removeListener(mDowloadSoListener);
        if (mLiveInfo != null) {
            TVManager.getInstance(this).saveTVChannel(mLiveInfo);
        }

        if (mReceiver != null && isReceiverRegistered) {
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
            isReceiverRegistered = false;
        }
        if (mVideoView != null) {
            mVideoView.stop();
            mVideoView.release();
        }
        // Skipped when initView has not run, which happens when getIntentData fails.
        if (viewController != null) {
            viewController.onDestroy();
        }

        if (mProgramListRequest != null) {
            mProgramListRequest.cancel(true);
            mProgramListRequest.setOnRecivedDataListener(null);
        }

        if (mPlayUrlRequest != null) {
            mPlayUrlRequest.cancel(true);
            mPlayUrlRequest.setOnRecivedDataListener(null);
        }
        super.onDestroy();
    }

    /**
     * Shared by onDestroy and stopPlayer: stops the player and closes the mobile-data dialog.
     */
    private void disablePlayerView() {
        if (mVideoView != null) {
            mVideoView.stop();
        }
        if (m3GDialog != null) {
            m3GDialog.dismiss();
        }
    }

    /**
     * Runs on a switch to mobile data: backs up, stops and flags the player as 3G, then shows a
     * non-cancelable dialog to stop or continue. A dialog that is already showing is left alone,
     * so repeated connectivity broadcasts don't stack dialogs.
     */
    private void show3GTips() {
        if (mVideoView != null) {
            Log.i("jy", "3G Receiver and stop");
            mVideoView.backup();
            mVideoView.stop();
            mVideoView.set3G(true);
        }
        if (m3GDialog != null) {
            if (m3GDialog.isShowing()) {
                return;
            }
            m3GDialog.dismiss();
            m3GDialog = null;
        }
        m3GDialog = new AlertDialog.Builder(LiveDetailPageActivity.this).setTitle(R.string.player_on_t3g_title)
                .setMessage(R.string.player_on_t3g)
                .setPositiveButton(R.string.player_on_t3g_stop_player, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stop: disables rotation, returns to small screen, and shows the retry
                        // button that reopens this dialog.
                        enableOrientation(false);
                        if (!mIsSmallScreen) {
                            toSmallScreenPlay();
                        }
                        showNetwork3GTipView();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.player_on_t3g_play_continue, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mVideoView != null) {
                            enableOrientation(true);
                            // A null data source with a stored playUrl means the first source
                            // arrived on mobile data and nothing was loaded, so it is loaded fresh
                            // with a new watchdog; otherwise the backed-up state is recovered.
                            if (mVideoView.getDataSource() == null && !TextUtils.isEmpty(playUrl)) {
                                mHandler.removeMessages(PREPARE_TIMEOUT);
                                mHandler.sendEmptyMessageDelayed(PREPARE_TIMEOUT, 20000);
                                mVideoView.setDataSource(new LiveVideoSource(playUrl));
                            } else {
                                Log.i("jy", "3G Receiver and recover");
                                mVideoView.recover();
                            }
                            mVideoView.set3G(false);
                        }
                    }
                }).setCancelable(false).show();

    }

    /**
     * Public route to the same stopped state the dialog's stop button leaves: playback stopped,
     * rotation off, retry button shown.
     */
    public void stopPlayer() {
        enableOrientation(false);
        disablePlayerView();
        showNetwork3GTipView();
    }

    /**
     * Shows the retry button and disables the small controller; a click hides the button, reopens
     * the mobile-data dialog and enables the controller again.
     */
    private void showNetwork3GTipView() {
        RetryPlayBtn = (TextView) findViewById(R.id.retry_button);
        RetryPlayBtn.setVisibility(View.VISIBLE);
        if (mSmallScreenController != null) {
            mSmallScreenController.setDisable(true);
        }
        RetryPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                show3GTips();
                mSmallScreenController.setDisable(false);
            }
        });

    }

    /**
     * In full screen this only returns to small screen; finish runs only in small mode, and an
     * IllegalStateException from it is logged.
     */
    public void finishPlayer() {
        if (!mIsSmallScreen) {
            toSmallScreenPlay();
            return;
        }
        try {
            finish();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a request's progress dialog is cancelled: leaves full screen or the page, then
     * broadcasts the play-fail action.
     */
    private void cancel() {
        this.finishPlayer();
        Intent i = new Intent();
        i.setAction("com.qihoo.video.playFail");
        sendBroadcast(i);
    }

    /**
     * Connectivity: mobile data opens the dialog, loss of a non-wifi connection shows a toast, and
     * any other status clears the retry state, closes the dialog and recovers a visible player.
     * Unlock shows the video when this app is on top. Each time tick refreshes the visible list
     * and, in full screen, the playing program.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetConnectStatus netStatus = PlayerViewUtils.getNetConnectStatusFromIntent(intent);
                if (netStatus == NetConnectStatus.CONNECTION_3G) {
                    show3GTips();
                } else if (netStatus == NetConnectStatus.DISCONNECTION && !NetWorkState.isWifi(LiveDetailPageActivity.this)) {
                    Toast.makeText(LiveDetailPageActivity.this, com.qihoo.video.user.R.string.player_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (RetryPlayBtn != null && RetryPlayBtn.getVisibility() == View.VISIBLE) {
                        RetryPlayBtn.setVisibility(View.GONE);
                        mSmallScreenController.setDisable(false);
                        mVideoView.set3G(false);
                    }
                    if (m3GDialog != null && m3GDialog.isShowing()) {
                        m3GDialog.dismiss();
                    }
                    if (mVideoView.getVisibility() == View.VISIBLE) {
                        enableOrientation(true);
                        mVideoView.recover();
                    }
                }

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (LiveDetailPageActivity.this.isTopActivity() && mVideoView != null) {
                    mVideoView.setVisibility(View.VISIBLE);
                }
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                if (mViewPager != null) {
                    // Takes the pager child at the current item's index and refreshes it only if
                    // it is a LiveDetailListWidget.
                    View currentWidget = mViewPager.getChildAt(mViewPager.getCurrentItem());
                    if (currentWidget instanceof LiveDetailListWidget) {
                        ((LiveDetailListWidget) currentWidget).updateDate();
                    }
                    if (!mIsSmallScreen && mFullScreenController != null) {
                        mFullScreenController.updatePlayingProgram();
                    }
                }
            }
        }
    };

    /**
     * Checks only the package of the top task's top activity, so it is true for any activity of
     * this app; any exception, such as a denied lookup, gives false.
     */
    private boolean isTopActivity() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
            if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
                String packageName = runningTaskInfo.get(0).topActivity.getPackageName();
                if (getPackageName().equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Start of the loading chain, also run by the retry button. With no network or no channel name
     * it shows the failure layout. If the native player library isn't loaded it is fetched first,
     * and mDowloadSoListener continues with requestLiveProgramList.
     */
    private void requestProgramList() {
        if (!NetWorkState.isNetworkAvailable(this) || TextUtils.isEmpty(tvName)) {
            showNetErrorLayout(true);
            return;
        }
        startLoading();
        if (!LoadLibraryUtils.isLibraryLoaded()) {
            SoDownloadUtils.loadSo(this, mDowloadSoListener);
            return;
        } else {
            requestLiveProgramList();
        }
    }

    /**
     * Sends tvName and the tv id; the response arrives in OnRecivedData as an ArrayList of days, a
     * Boolean or another value.
     */
    private void requestLiveProgramList() {
        mProgramListRequest = new LiveProgrameListRequest(this);
        mProgramListRequest.setOnRecivedDataListener(this);
        mProgramListRequest.setOnDialogCanceledListener(this);
        mProgramListRequest.executeOnPoolExecutor(tvName, mLiveInfo.getTvId());
    }

    /**
     * Needs network, mLiveInfo and a non-empty xstm; otherwise it shows the failure layout instead
     * of requesting.
     */
    private void requestPlayUrl() {
        if (!NetWorkState.isNetworkAvailable(this) || mLiveInfo == null || TextUtils.isEmpty(mLiveInfo.getXstm())) {
            showNetErrorLayout(true);
            return;
        }
        mPlayUrlRequest = new LivePlayUrlRequest(this);
        mPlayUrlRequest.setOnRecivedDataListener(this);
        mPlayUrlRequest.setOnDialogCanceledListener(this);
        mPlayUrlRequest.executeOnPoolExecutor(mLiveInfo.getXstm());
    }

    /**
     * Every caller in this class passes true, which hides the content and shows the failure state.
     */
    private void showNetErrorLayout(boolean isShow) {
        if (isShow) {
            mContentGroup.setVisibility(View.GONE);
            netWorkUnreachable();
        } else {
            mContentGroup.setVisibility(View.VISIBLE);
            startLoading();
        }
    }

    /**
     * Branches on the request type. Null data shows the failure state. For the program list, an
     * ArrayList rebuilds tabs and pages and then requests play URLs, and a Boolean finishes the
     * page with a no-data toast. For play URLs, it picks a source, starts or holds playback, and
     * starts rotation and network handling.
     */
    @Override
    public void OnRecivedData(AsyncRequest request, Object data) {
        Log.d(TAG, "OnRecivedData data: " + data);
        if (data != null) {
            if (request instanceof LiveProgrameListRequest) {
                if (data instanceof ArrayList) {
                    ArrayList<LivePrograms> livePrograms = (ArrayList<LivePrograms>) data;
                    loadingFinished();
                    // Clears old tabs and pages so that a retry doesn't append to them.
                    mRadioGroup.removeAllViews();
                    mViewList.clear();
                    if (livePrograms == null || livePrograms.isEmpty()) {
                        showNoLiveProgramLayout();
                    } else {
                        showLiveProgramLayout();
                        LiveDetailListWidget widget = null;
                        SegmentItem segmentItem = null;
                        LivePrograms livePrograms2 = null;
                        int size = livePrograms.size();
                        // Each non-null day becomes a weekday tab and a list widget added in the
                        // same pass; null entries are skipped in both, which keeps the indexes
                        // aligned.
                        for (int i = 0; i < size; i++) {
                            livePrograms2 = livePrograms.get(i);
                            if (livePrograms2 != null) {
                                segmentItem = new SegmentItem(this);
                                segmentItem.setPadding(padding, padding_y, padding, padding_y);
                                String date = livePrograms2.getDate();
                                segmentItem.setText(DateUtil.getStrDayOfWeek(date));
                                mRadioGroup.addView(segmentItem);
                                widget = new LiveDetailListWidget(getApplicationContext());
                                widget.setDataList(livePrograms2.getLivePrograms());
                                widget.setReservationListener(this);
                                mViewList.add(widget);

                                // Today is the day whose date string contains the current server
                                // date in yyyy-MM-dd form; it sets mIndex and mCurrPlayPrograms
                                // and scrolls to the playing program when that position is
                                // non-negative.
                                if (!TextUtils.isEmpty(date) && date.contains(DateUtil.getCurrentDateInServer("yyyy-MM-dd"))) {
                                    mIndex = i;
                                    mCurrPlayPrograms = livePrograms2;
                                    int scrollLine = livePrograms2.getPlayingPosition();
                                    if (scrollLine >= 0) {
                                        widget.scrollToPlayingProgram(scrollLine);
                                    }
                                }
                            }
                        }
                        mPagerAdapter = new ChannelPagerAdapter(mViewList);
                        mViewPager.setAdapter(mPagerAdapter);
                        // With more than one tab, today's tab is checked, and through the listener
                        // that moves the pager to it.
                        if (mRadioGroup.getChildCount() > 1) {
                            mRadioGroup.setVisibility(View.VISIBLE);
                            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(mIndex);
                            radioButton.setChecked(true);
                        } else {
                            mRadioGroup.setVisibility(View.VISIBLE);
                        }
                    }
                    // Play URLs are requested even when no programs were listed.
                    requestPlayUrl();
                } else if (data instanceof Boolean) {
                    showToast(R.string.error_live_no_data);
                    LiveDetailPageActivity.this.finish();
                } else {
                    showNetErrorLayout(true);
                }
            } else if (request != null && request instanceof LivePlayUrlRequest) {
                // A non-list payload or a non-zero errorCode reports code 1 and ends the page.
                if (data == null || !(data instanceof ArrayList) || ((LivePlayUrlRequest) request).errorCode != 0) {
                    reportPlayError(1);
                    showToast(R.string.error_live_no_data);
                    LiveDetailPageActivity.this.finish();
                } else {
                    if (urlStationList != null) {
                        urlStationList.clear();
                    }
                    urlStationList = (ArrayList<String>) data;
                    initLiveSourceNameList();

                    if (urlStationList != null && urlStationList.size() > 0) {
                        loadingFinished();
                        if (this.mVideoView != null) {
                            // The saved index is used only if it is non-zero, in range, and its
                            // URL has the same host as the saved selected source. For example,
                            // saved index 2 with three URLs and a matching host is restored; any
                            // other case plays index 0.
                            int index = readSavedPlaySourceIndex();
                            if (index != 0 && !TextUtils.isEmpty(mLiveInfo.getSelectedSource()) &&
                                    urlStationList.size() > index && isSourcesEquals(mLiveInfo.getSelectedSource(), urlStationList.get(index))) {
                                urlStationIndex = index;
                                mLiveInfo.setSelectedSourceIndex(index);
                                if (mSmallScreenController != null)
                                    mSmallScreenController.changePlaySourceIndex(index);
                                if (mFullScreenController != null)
                                    mFullScreenController.changePlaySourceIndex(index);
                            } else {
                                index = 0;
                            }
                            if (isSourceFromChinaMobile(urlStationList.get(index))) {
                                mSmallLiveSourceView.setVisibility(View.VISIBLE);
                                if (mFullScreenController != null) {
                                    mFullScreenController.showLiveSourceView(true);
                                }
                            } else {
                                mSmallLiveSourceView.setVisibility(View.GONE);
                                if (mFullScreenController != null) {
                                    mFullScreenController.showLiveSourceView(false);
                                }
                            }
                            if (NetWorkState.is3G(this)) {//3G网络下只记录直播源地址，暂不播放
                                playUrl = urlStationList.get(index);
                            } else {
                                mHandler.removeMessages(PREPARE_TIMEOUT);
                                // Restarts the 20-second prepare watchdog before loading the
                                // stream.
                                mHandler.sendEmptyMessageDelayed(PREPARE_TIMEOUT, 20000);
                                Log.d(TAG, "setDataSource " + urlStationList.get(index));
                                mVideoView.setDataSource(new LiveVideoSource(urlStationList.get(index)));
                            }
                            if (mLiveInfo != null) {
                                // Remembers the chosen URL so the next launch's host check and
                                // error reports can use it.
                                mLiveInfo.setSelectedSource(urlStationList.get(index));
                            }
                            // Rotation tracking and the receiver start only here, so rotation and
                            // network broadcasts are not handled until a source has been chosen.
                            initVideoWidAndHeight();
                            initOrientationManager();
                            registerReceiver();
                        }
                    } else {
                        reportPlayError(1);
                        showToast(R.string.error_live_no_data);
                        LiveDetailPageActivity.this.finish();
                    }
                }
            }
        } else {
            showNetErrorLayout(true);
        }
    }

    /**
     * Compares hosts only: two URLs on the same host with different paths count as equal.
     */
    public boolean isSourcesEquals(String urlOne, String urlTwo) {
        Uri uri1 = Uri.parse(urlOne);
        Uri uri2 = Uri.parse(urlTwo);
        if (uri1 != null && uri2 != null && uri1.getHost().equals(uri2.getHost())) {
            return true;
        }
        return false;
    }

    /**
     * Shows the empty-guide layout and hides the list layout; showLiveProgramLayout does the
     * reverse.
     */
    private void showNoLiveProgramLayout() {
        if (mNoLiveProgramLayout == null) {
            mNoLiveProgramLayout = (LinearLayout) findViewById(R.id.no_live_program_layout);
        }
        mNoLiveProgramLayout.setVisibility(View.VISIBLE);
        if (mLiveProgramLayout != null) {
            mLiveProgramLayout.setVisibility(View.GONE);
        }
    }

    private void showLiveProgramLayout() {
        if (mLiveProgramLayout == null) {
            mLiveProgramLayout = (LinearLayout) findViewById(R.id.live_program_layout);
        }
        mLiveProgramLayout.setVisibility(View.VISIBLE);
        if (mNoLiveProgramLayout != null) {
            mNoLiveProgramLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one display name per URL. Sources passing isSourceFromChinaMobile get a fixed label;
     * others get tvName, the station string and the 1-based position, so the third URL ends in 3.
     * Both controllers get the list.
     */
    private void initLiveSourceNameList() {
        if (urlStationList != null && urlStationList.size() > 0) {
            int size = urlStationList.size();
            mSourceNameList = new ArrayList<String>(size);
            String sourceName = getString(R.string.station);
            for (int i = 0; i < size; i++) {
                if (isSourceFromChinaMobile(urlStationList.get(i))) {
                    mSourceNameList.add("咪咕视讯源");
                } else {
                    mSourceNameList.add(tvName + sourceName + (i + 1));
                }
            }
        }
        mSmallScreenController.setLiveSourceList(mSourceNameList);
        mFullScreenController.setLiveSourceList(mSourceNameList);
    }

    /**
     * True only when the URL's res_f query parameter equals mobile exactly.
     */
    private boolean isSourceFromChinaMobile(String urlStation) {
        Uri sourceUri = Uri.parse(urlStation);
        if (sourceUri != null) {
            String res_f = sourceUri.getQueryParameter("res_f");
            if (!TextUtils.isEmpty(res_f) && res_f.equals("mobile")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps in the full-screen controller with today's programs and hides tabs and pager. It then
     * requests sensor landscape with fullscreen flags, stretches the container and video to
     * MATCH_PARENT, and syncs the selected source and the current music volume.
     */
    private void toFullScreenPlay() {
        mIsSmallScreen = false;
        mViewGroup.removeView(mSmallScreenController);
        mFullScreenController.setPlayerData(mCurrPlayPrograms);
        addPlayController(mFullScreenController);

        if (urlStationList != null && urlStationList.size() > urlStationIndex) {
            if (isSourceFromChinaMobile(urlStationList.get(urlStationIndex))) {
                mFullScreenController.showLiveSourceView(true);
            } else {
                mFullScreenController.showLiveSourceView(false);
            }
        }

        if (this.mVideoView.getStates() == QMediaPlayer.States.Preparing) {//如果当前影片处于Preparing状态，则显示加载动画
            viewController.startAnimation();
        }
        mTabsBar.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        resetVideoContainerMeasure(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        resetViewMeasure(mFullScreenController, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mFullScreenController.synPlaySource(urlStationIndex);

        if (mFullScreenController != null && mAudioManager != null) {
            mFullScreenController.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Closes the full-screen popup before switching; initView calls the overload directly with
     * true.
     */
    private void toSmallScreenPlay() {
        mFullScreenController.hidePopUpWindow();
        toSmallScreenPlay(false);
    }

    /**
     * Reverses toFullScreenPlay: portrait, flags cleared, tabs shown, and the container and video
     * set back to the saved small size. With isFirst it also reads the favorite state, which
     * requires mLiveInfo to be set.
     */
    private void toSmallScreenPlay(boolean isFirst) {
        mIsSmallScreen = true;
        if (mFullScreenController != null) {
            mFullScreenController.hide();
            mViewGroup.removeView(mFullScreenController);
        }

        if (mVideoView != null && this.mVideoView.getStates() == QMediaPlayer.States.Preparing) {
            viewController.startAnimation();
        }
        addPlayController(mSmallScreenController);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mTabsBar.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);

        resetVideoContainerMeasure(mSmallScreenWidth, mSmallScreenHeight);
        resetViewMeasure(mSmallScreenController, mSmallScreenWidth, mSmallScreenHeight);
        mSmallScreenController.synPlaySource(urlStationIndex);

        if (isFirst) {
            mLiveInfo.setCollected(TVManager.getInstance(this).isCollected(mLiveInfo));
            mSmallScreenController.setFavorityState(mLiveInfo.isCollected());
        }
    }

    /**
     * Inserts the controller at child index 1 with centered gravity, removing it first when it
     * already has a parent so addView doesn't throw.
     */
    private void addPlayController(View view) {
        LayoutParams fParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.CENTER;
        if (view.getParent() != null) {
            mViewGroup.removeView(view);
        }
        mViewGroup.addView(view, 1, fParams);
    }

    /**
     * If the position is in range and its URL non-empty, updates the source badge, restarts the
     * watchdog, loads the stream, shows the prepare view, records index and URL in mLiveInfo, and
     * returns true. Otherwise it returns false and changes nothing.
     */
    private boolean changeLiveSourceUrl(int position) {
        if (urlStationList != null && urlStationList.size() > 0 && urlStationList.size() > position) {
            String changeUrl = urlStationList.get(position);
            if (this.mVideoView != null && !TextUtils.isEmpty(changeUrl)) {
                Log.d("changeLiveSourceUrl", changeUrl);
                if (isSourceFromChinaMobile(changeUrl)) {
                    mSmallLiveSourceView.setVisibility(View.VISIBLE);
                    if (mFullScreenController != null) {
                        mFullScreenController.showLiveSourceView(true);
                    }
                } else {
                    mSmallLiveSourceView.setVisibility(View.GONE);
                    if (mFullScreenController != null) {
                        mFullScreenController.showLiveSourceView(false);
                    }
                }
                mHandler.removeMessages(PREPARE_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(PREPARE_TIMEOUT, 20000);
                this.mVideoView.setDataSource(new LiveVideoSource(changeUrl));
                if (viewController != null) {
                    viewController.showPrepareView();
                }
                if (mLiveInfo != null) {
                    mLiveInfo.setSelectedSourceIndex(position);
                    mLiveInfo.setSelectedSource(changeUrl);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Per-channel index saved by TVManager; OnRecivedData checks it against the saved source's
     * host before using it.
     */
    private int readSavedPlaySourceIndex() {
        return TVManager.getInstance(this).getChannelPlaySourceIndex(mLiveInfo);
    }

    /**
     * The container and the video view always get the same size.
     */
    private void resetVideoContainerMeasure(int width, int height) {
        resetViewMeasure(mViewGroup, width, height);
        resetViewMeasure(mVideoView, width, height);
    }

    /**
     * Changes the params object in place; this method itself calls neither setLayoutParams nor
     * requestLayout.
     */
    private void resetViewMeasure(View view, int width, int height) {
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Volume keys change the music stream with the system UI and a sound, push the new level to
     * the full-screen controller, and are consumed. Back in full screen returns to small screen
     * instead of leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:    //降低音量
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                if (mFullScreenController != null) {
                    mFullScreenController.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:    //增加音量
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                if (mFullScreenController != null) {
                    mFullScreenController.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return true;

            case KeyEvent.KEYCODE_BACK:   //返回键
                if (!mIsSmallScreen) {   //当前为横向播放状态
                    toSmallScreenPlay();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, msg);
                }
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Callback when a source is picked; urlStationIndex takes the position after the switch
     * attempt, whatever its result.
     */
    @Override
    public void playVideo(View v, int position) {
        Log.d(TAG, "playVideo pos: " + position);
        changeLiveSourceUrl(position);
        urlStationIndex = position;
    }

    @Override
    public void changeQualityVideo(View v, WebsiteInfo currentInfo, WebsiteInfo changeInfo) {

    }

    public static interface AlertDialogClickListener {
        void onNegativeButtonClick();
    }

    /**
     * Switches to full screen when the sensor reports 90 or 270 while in small mode and the small
     * controller's source window isn't open; the way back is the back key, the shrink button or
     * finishPlayer.
     */
    private void initOrientationManager() {
        Log.d(TAG, "initOrientationManager ");
        mOrientationManager = new OrientationManager(getApplicationContext());
        mOrientationManager.setOrientationListener(new IOrientationListener() {

            @Override
            public void onOrientationChanged(int orientation) {
                Log.d(TAG, "onOrientationChanged orientation: " + orientation);
                if ((orientation == 90 || orientation == 270) && mIsSmallScreen && !mSmallScreenController.isShowSourceWindow()) {
                    toFullScreenPlay();
                }
            }
        });
        enableOrientation(true);
    }

    /**
     * Safe to call before initOrientationManager, since a null manager is skipped.
     */
    private void enableOrientation(boolean enable) {
        Log.d(TAG, "enableOrientation enable: " + enable + ", mOrientationManager: " + mOrientationManager);
        if (null != mOrientationManager) {
            if (enable) {
                mOrientationManager.enable();
            } else {
                mOrientationManager.disable();
            }
        }
    }

    @Override
    public void finishPlayer(View v) {
        this.finishPlayer();
    }

    @Override
    public void fullScreenPlay(View v) {
        // Acts as a toggle: shrink when in full screen, expand when small.
        if (mIsSmallScreen) {
            toFullScreenPlay();
        } else {
            toSmallScreenPlay();  //当全屏幕播放时，点击收缩按钮，则进行小屏幕的切屏播放
        }
    }

    @Override
    public void notifyPauseCheck(boolean isPause) {
        // true calls start and false calls controllablePause.
        if (isPause) {
            mVideoView.start();
        } else {
            mVideoView.controllablePause();
        }
    }

    @Override
    public void notifyDanmuCheck(boolean isOpen) {

    }

    @Override
    public void notifyHomeClick(View v) {

    }

    @Override
    public void notifyShareClick(View v) {

    }

    @Override
    public void doFavority(boolean favority) {
        // Acts only when the requested state differs from the current one, so a repeat with the
        // same value neither stores nor toasts again.
        if (mLiveInfo != null && mLiveInfo.isCollected() != favority) {
            mLiveInfo.setCollected(favority);
            if (mLiveInfo.isCollected()) {
                TVManager.getInstance(this).collectTVChannel(mLiveInfo);
                showToast(R.string.collect_tip);
            } else {
                TVManager.getInstance(this).cancelTVChannel(mLiveInfo);
                showToast(R.string.cancel_collect_tip);
            }
        }
    }

    @Override
    public void doReserved(LiveProgram program) {

        // A program starting within 5 * 60 * 1000 = 300000 ms of server time, or already started,
        // is refused: the flag is reverted and a cancel toast shown. For example, a start 240000
        // ms away is refused. Otherwise the reservation is stored with the channel. Either way,
        // today's widget at mIndex is redrawn, except on refusal, which returns early.
        if (program.reserved) {
            long startTimeStamp = DateUtil.getCurrentTimestampInServer();
            long mills = program.getStartTimeStamp() - startTimeStamp;
            if (mills <= 5 * 60 * 1000) {
                program.reserved = false;
                showToast(R.string.livedetail_reserve_cancel);
                return;
            }
            TVManager.getInstance(this).reserveLivePrograms(program, mLiveInfo);
            showToast(R.string.livedetail_reserve_ok);
        } else {
            TVManager.getInstance(this).cancelReserveLivePrograms(program);
            showToast(R.string.livedetail_reserve_cancel_ok);
        }
        LiveDetailListWidget view = (LiveDetailListWidget) mViewList.get(mIndex);
        view.invalidateViews();
    }

    @Override
    public void onCanceled() {
        cancel();
    }

    private void initVideoWidAndHeight() {
        mVideoWidth = mSmallScreenController.getWidth();
        mVideoHeight = mSmallScreenController.getHeight();
        Log.d(TAG, "initVideoWidAndHeight() mVideoWidth: " + mVideoWidth + ", mVideoHeight: " + mVideoHeight);
    }

    /**
     * On success, initializes the player and continues with requestLiveProgramList only if the
     * common library loads; if that returns false or throws, nothing further runs and the page
     * stays in its loading state. On failure, it leaves the loading state, shows a toast and
     * finishes.
     */
    private SoDownloadManager.IDowloadSoListener mDowloadSoListener = new SoDownloadManager.IDowloadSoListener() {

        @Override
        public void onDownloadSucess(AbsDownloadTask task) {
            try {
                QUtils.init();
                if (LoadLibraryUtils.loadCommonLibrary()) {
                    requestLiveProgramList();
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
            loadingFinished();
            Toast.makeText(LiveDetailPageActivity.this, R.string.livedetail_playerrorcoreerror, Toast.LENGTH_LONG).show();
            LiveDetailPageActivity.this.finish();
        }
    };

    /**
     * Builds a LiveStationInfo from the given fields and launches through the extra path that
     * getIntentData reads.
     */
    public static void startLiveDetailActivity(Context context, String tvname, int tvid, String tvcover, String xstm) {
        LiveStationInfo info = new LiveStationInfo();
        info.setTvName(tvname);
        info.setTvId(tvid);
        info.setCover(tvcover);
        info.setXstm(xstm);
        startLiveDetailActivity(context, info);
    }

    public static void startLiveDetailActivity(Context context, LiveStationInfo info) {
        Intent i = new Intent(context, LiveDetailPageActivity.class);
        // The key must match the "liveInfo" key getIntentData reads, or the page opens with no
        // channel.
        i.putExtra("liveInfo", info);
        context.startActivity(i);
    }

    public static interface IPlaybackListener {
        void doPlayback(LiveProgram program);
    }
}

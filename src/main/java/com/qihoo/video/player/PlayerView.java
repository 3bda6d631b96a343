/*
 * Implements the on-screen controller that sits over a video player. It inflates the control
 * layout and shows or hides the top and bottom bars. It reflects buffering, preparation and
 * errors, and turns taps, drags, seek bars, check boxes and hardware keys into calls on an
 * IMediaPlayerController and on the base class's view listener. Preparation is a three-step state
 * machine: showPrepareView, then showPrepareingView, then hidePrepareView; calls made out of that
 * order are logged and ignored. A private Handler carries the delayed work, the isScreenLocked
 * flag gates showing, touches and keys, and the player and player data need to be set before
 * buffering updates and list clicks arrive.
 */
package com.qihoo.video.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.sdk.qihu.video.R;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.video.adapter.PlayerAnthologyAdapter;
import com.qihoo.video.adapter.VideoSourceAdapter;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.VideoWebSite;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.model.WebsiteStatus;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.LightnessControl;
import com.qihoo.video.widget.VerticalSeekBar;

import java.util.ArrayList;

/**
 * Registers itself as the listener for its own list views, touches, clicks, check boxes, seek bars
 * and gestures. Each callback below therefore first tells the source apart by view id, seek bar id
 * or gesture type before acting.
 */
public class PlayerView extends BasePlayerControllView
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnTouchListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, GestureDetectorController.IGestureListener  {
    // 音频焦点
    private AudioManager mAudioManager = null;

    protected View mTopView;
    protected View mBottomView;
    protected View mBufferView;
    protected TextView mTitleTextView;

    /**
     * Set through setMediaPlayer. While the screen is locked, hide casts it to QihooVideoView to
     * read its state, so the object passed in must be of that type when locking is used.
     */
    private IMediaPlayerController mPlayer;
    protected ListView mAnthologyListView;
    private CheckBox mVolumeCheckBox;
    private TextView mDragText;
    private TextView mBufferTextView;
    private ImageView mLogoImage;

    protected SeekBar mProgressSeekBar;
    protected TextView mDragProgressTextView;
    private VerticalSeekBar mVolumeSeekBar;
    private PopupWindow mQualityPopupWindow;
    private PopupWindow mHardDecodeWindow;
    protected CheckBox mQualityCheckBox;
    protected CheckBox mAnthologyCheckBox;
    protected CheckBox mPlayerCheckBox;
    protected CheckBox mOpenHardDecodeCheckBox;
    private TextView mTotalPlayTimeText;
    private ImageView mPauseImage;
    protected ImageView mBufferImage;
    /**
     * Re-read from mBufferImage whenever its image resource is reset. setImageResource creates a
     * new drawable, so starting or stopping an older reference would not affect the frames on
     * screen.
     */
    protected AnimationDrawable mBufferAnim;

    /**
     * Handler message code for the delayed quality hint. It is also used as a plain number, so it
     * must not clash with 1, DELAY_SHOW, SHOW_HARDDECODE_TIPS or START_ANIMATION.
     */
    public static final int TOAST_QUAITY_ANIMATION = 3;
    /**
     * Value stored in lastBuffer once buffering reports 100 or more. It is negative, so it can
     * never be mistaken for a real buffering percentage.
     */
    public static final int BUFFER_END = -3;
    /**
     * Delay in milliseconds before the quality hint, scheduled while buffering. If buffering
     * completes sooner, updateBuffer removes the message and no hint appears.
     */
    protected static int DELAY_HIDE_TOAST_TIME = 5000;
    /**
     * Near-end window for playLastToast, in the same units as the seek bar max set by setDuration.
     */
    private static final int PLAY_NEXT_INTERVAL = 8000;
    /**
     * A horizontal drag across the full view width moves the seek target by half of this, which is
     * 300000 progress units; see onScrollHorizontal.
     */
    private int SLIDE_DISTANCE = 10 * 60 * 1000; /* 滑动距离 */
    private PlayerInfo mPlayerInfo = null;
    protected TextView mCurrentPlayTimeTextView = null;
    /**
     * Scale between system volume steps and volume seek bar progress. Step 7 shows as progress 70,
     * and progress 75 maps back to step 7 through integer division.
     */
    public static final int VOLUME_TIMES = 10;
    private static final int PROGRESS_INIT = -1;
    /**
     * Seek target built up by a horizontal drag and applied on ACTION_UP. PROGRESS_INIT (-1) means
     * no target is pending, and the check in onTouch uses "> -1" for exactly that.
     */
    private int    mScrollProgress = PROGRESS_INIT;
    /**
     * Zero until setDuration is called. updatePlayProgress ignores updates while it stays zero.
     */
    private int mPlayDuration;
    private int systemLightness = -1; // 系统亮度数值
    /**
     * True while updateBuffer reports a value below 100, and cleared when buffering ends, by
     * initData and by showErrorView. checkBufferView only re-shows the buffer view while it is
     * set.
     */
    protected boolean isVideoBuffer;
    private boolean mIsAutoBrightness = false; // 是否有自动亮度
    /**
     * Brightness on a 0..255 scale. It is seeded from the system value in initViews and changed by
     * left-side vertical drags.
     */
    private int mCurrentLight; // 当前亮度
    private ImageView mBackImage;
    protected TextView mLiveSourceView;
    private ImageView mLockImageView;
    private ImageView mUnLockImageView;
    public ImageView mOpenInputImageView;
    protected CheckBox mDanmukuCheck;
    private TextView mCountDownText;

    /**
     * Notified from onClick when the unlock_image view is tapped and the controls switch to the
     * locked state.
     */
    public interface OnScreenLockedListener {
        void onScreenLocked();
    }

    OnScreenLockedListener mOnScreenLockedListener;

    /**
     * While true, show displays only the lock image, every touch just calls show, and keys other
     * than volume and back are swallowed.
     */
    private Boolean isScreenLocked = false;
    /**
     * Recorded by hide while locked, so that show can bring the pause image back after the lock
     * ends. It is cleared when playback resumes or a new preparation starts.
     */
    private Boolean mIsVideoPausedBeforeLock = false; //当锁屏时，视频是否处于暂停状态;

    /**
     * Handler message codes; 1, which hides the bars, is used as a bare literal alongside them.
     */
    private final int DELAY_SHOW = 5;
    private final int SHOW_HARDDECODE_TIPS = 6;
    private final int START_ANIMATION = 7;
    /**
     * Delay in milliseconds before the bars reappear after unlocking, sent as DELAY_SHOW.
     */
    protected static int DELAY_SHOW_TIME = 250;
    /**
     * How long in milliseconds the lock image stays up after a touch while locked, before message
     * 1 hides it.
     */
    protected static int DELAY_HIDE_UNLOCK_TIME = 5000;

    /**
     * Preparation steps: showPrepareView moves prepared to preparebegin, showPrepareingView moves
     * preparebegin to prepareing, and hidePrepareView moves either of those back to prepared.
     */
    private enum PrepareState{
        preparebegin, prepareing, prepared;
    }
    /**
     * Starts as prepared, so the first showPrepareView passes its state check.
     */
    protected PrepareState prepareState = PrepareState.prepared;

    /**
     * True in both preparebegin and prepareing. While true, updateBuffer is ignored and gestures
     * are not passed to the gesture controller.
     */
    protected boolean isPrepareing() {
        if (prepareState != PrepareState.prepared) {
            return true;
        }
        return false;
    }

    public void setOnScreenLockedListener(OnScreenLockedListener onScreenLockedListener) {
        mOnScreenLockedListener = onScreenLockedListener;
    }

    // 消息 1 用于隐藏操作栏
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 hides the bars, TOAST_QUAITY_ANIMATION shows the quality hint, DELAY_SHOW
            // shows the bars, SHOW_HARDDECODE_TIPS may show the hard-decode popup, and
            // START_ANIMATION starts the buffer animation. Unknown codes are ignored.
            switch (msg.what) {
                case 1:
                    hide();
                    break;
                case TOAST_QUAITY_ANIMATION:
                    toastSelectQuality();
                    break;
                case DELAY_SHOW:
                    show();
                    break;
                case SHOW_HARDDECODE_TIPS:
                    // The tip appears at most once, since showHardDecodePopWindow marks it shown.
                    // It only appears after buffering has completed (lastBuffer equals BUFFER_END)
                    // or when playing a local file, which never shows buffering.
                    if (!AppSettings.getInstance().hadShownHardDecodingTips() && (lastBuffer == BUFFER_END
                            || mPlayerInfo != null && mPlayerInfo.getIsLocalFile())) {
                        showHardDecodePopWindow();
                    }
                    break;
                case START_ANIMATION:
                    if (mBufferAnim != null) {
                        mBufferAnim.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 耳机插拔后同步音量条
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The headset plug broadcast sets "state" to 0 on unplug and 1 on plug. The
                // default of -1 and any other value are ignored.
                int state = intent.getIntExtra("state", -1);
                if ((state == 0 || state == 1) && mAudioManager != null) {
                    // The stream volume is read 50 ms later on the handler rather than inside
                    // onReceive. It is then multiplied by VOLUME_TIMES to become the volume bar's
                    // progress.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mVolumeSeekBar != null) {
                                mVolumeSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                        * VOLUME_TIMES);
                            }
                        }
                    }, 50L);
                }
            }
        }
    };

    /**
     * All three constructors call init once super has run.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerView(Context context) {
        super(context);
        init(context);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private GestureDetectorController gestureController;

    /**
     * Inflates the control layout into this view and wires all child views. It lets the activity
     * window lay out beyond screen limits, routes this view's own touches into onTouch, and builds
     * the gesture controller that calls back onScrollBegin, onScrollLeft, onScrollRight and
     * onScrollHorizontal.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_control, this);
        initViews();
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setOnTouchListener(this);
        gestureController = new GestureDetectorController(mContext);
        gestureController.setGestureListener(this);
        AppSettings.getInstance().readHardDecode();
    }

    protected void initViews() {
        mTopView = findViewById(R.id.top_layout);
        mBottomView = findViewById(R.id.bottom_layout);
        mBufferView = findViewById(R.id.buffer_view);
        mTotalPlayTimeText = (TextView) findViewById(R.id.total_time_text);
        mCountDownText=(TextView)findViewById(R.id.count_down_tv);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mTitleTextView.setOnClickListener(this);
        mTitleTextView.setOnTouchListener(this);

        mBackImage = (ImageView) findViewById(R.id.player_back);
        mBackImage.setOnTouchListener(this);
        mBackImage.setOnClickListener(this);

        mLiveSourceView = (TextView) findViewById(R.id.live_source_text);
        mLiveSourceView.setOnClickListener(this);
        mLiveSourceView.setOnTouchListener(this);
        mAnthologyListView = (ListView) findViewById(R.id.anthology_list);
        mVolumeSeekBar = (VerticalSeekBar) findViewById(R.id.volume_seeker);
        mAnthologyCheckBox = (CheckBox) findViewById(R.id.anthology_check);
        mQualityCheckBox = (CheckBox) findViewById(R.id.quality_check);
        mOpenHardDecodeCheckBox = (CheckBox) findViewById(R.id.player_hard_decode_checkbox);
        // When the hard-decode option is not offered, the tip is marked as already shown, so
        // SHOW_HARDDECODE_TIPS never displays it. Otherwise the check box mirrors the saved
        // setting first and gets its listener afterwards, so this setChecked does not trigger a
        // player restart.
        if (!AppSettings.getInstance().getShouldShowHardDecode()) {
            AppSettings.getInstance().setShownHardDecodeTips();
        } else {
            mOpenHardDecodeCheckBox.setVisibility(View.VISIBLE);
            mOpenHardDecodeCheckBox.setChecked(AppSettings.getInstance().isHardwareDecoding());
            mOpenHardDecodeCheckBox.setOnCheckedChangeListener(this);
        }
        mPlayerCheckBox = (CheckBox) findViewById(R.id.player_checkbox);
        mVolumeCheckBox = (CheckBox) findViewById(R.id.volume_check);
        mDanmukuCheck = (CheckBox) findViewById(R.id.danmu_check);

        mVolumeCheckBox.setOnCheckedChangeListener(this);
        mProgressSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
        mDragProgressTextView = (TextView) findViewById(R.id.drag_progress_text);
        mDragText = (TextView) findViewById(R.id.drag_text);
        mPauseImage = (ImageView) findViewById(R.id.play_image);
        mBufferImage = (ImageView) findViewById(R.id.buffer_image);
        // This cast requires the buffer image in the layout to hold an AnimationDrawable.
        mBufferAnim = (AnimationDrawable) mBufferImage.getDrawable();
        mLogoImage = (ImageView)findViewById(R.id.logo_image);
        if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
            mLogoImage.setImageResource(R.drawable.splash_0);
        }
        mBufferTextView = (TextView) findViewById(R.id.buffer_text);
        mCurrentLight = LightnessControl.getSystemLightness(mContext);

        // Play and pause run only in onClick, after the click has toggled the box.
        // onCheckedChanged has no branch for this id, so a programmatic setChecked on it does not
        // start or pause the player.
        mPlayerCheckBox.setOnClickListener(this);
        mVolumeSeekBar.setOnSeekBarChangeListener(this);
        mProgressSeekBar.setOnSeekBarChangeListener(this);
        mPauseImage.setOnClickListener(this);
        mQualityCheckBox.setOnCheckedChangeListener(this);

        mLockImageView = (ImageView) findViewById(R.id.lock_image);
        mUnLockImageView = (ImageView) findViewById(R.id.unlock_image);
        mOpenInputImageView = (ImageView) findViewById(R.id.open_input);
        mLockImageView.setOnTouchListener(this);
        mLockImageView.setOnClickListener(this);
        mUnLockImageView.setOnClickListener(this);
        // 音频控制
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested once per instance and released in onDestroy.
        PlayerViewUtils.requestAudioFocus(mAudioManager, mContext);
        // Both values are scaled by VOLUME_TIMES. For example, stream volume 7 with a maximum of
        // 15 gives progress 70 of 150.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * VOLUME_TIMES;
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * VOLUME_TIMES;
        mVolumeSeekBar.setMax(maxVolume);
        mVolumeSeekBar.setProgress(currentVolume);
        // 耳机监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered here and unregistered in onDestroy. onDestroy must run exactly once per
        // instance, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.registerReceiver(receiver, filter);

        mCurrentPlayTimeTextView = (TextView) findViewById(R.id.current_play_time_textview);
        // The check state is set before the listener is attached at the end, so restoring the
        // saved setting does not call the view listener.
        if(AppSettings.getInstance().getIsShowDanmu()){
            mDanmukuCheck.setChecked(true);
        }else{
            mDanmukuCheck.setChecked(false);
        }
        mDanmukuCheck.setOnCheckedChangeListener(this);
    }

    /**
     * A null or empty title leaves the previous text in place.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleTextView.setText(title);
        }
    }

    protected void onViewPreDraw() {
        showBufferView();
    }

    /**
     * Passing false switches to movie-play mode. The thumb is replaced by a drawable that draws
     * nothing, horizontal drags stop seeking, and hidePrepareView disables the seek bar. Passing
     * true clears the flag but does not restore a thumb.
     */
    public void setProgressEnabled(boolean ret) {
        isMoviePlay = !ret;
        if (isMoviePlay && mProgressSeekBar != null) {
            try {
                mProgressSeekBar.setThumb(new Drawable() {

                    public void setColorFilter(ColorFilter cf) {

                    }

                    public void setAlpha(int alpha) {

                    }

                    public int getOpacity() {
                        return 0;
                    }

                    public void draw(Canvas canvas) {

                    }
                });
            } catch (Exception e) {
                Log.i("wlc","e:"+e.getMessage());
            }
        }
    }

    private boolean isMoviePlay = false;
    protected boolean isSendQuaityAnimation;

    /**
     * Each call adds the margin again to the volume bar's existing right margin, so two calls add
     * it twice.
     */
    public void setMoviePlayer() {
        if (mVolumeSeekBar != null) {
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.player_volume_margin_right);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVolumeSeekBar.getLayoutParams();
            lp.rightMargin += margin;
        }
    }

    /**
     * Progress 0 or below shows the muted icons on both the volume check box and the drag text;
     * any positive progress shows the normal ones.
     */
    private void refreshVolumeImage(int progress) {
        if (progress <= 0) {
            mVolumeCheckBox.setButtonDrawable(R.drawable.player_btn_voice_off);
            PlayerViewUtils.setTextTopDrawables(mDragText, R.drawable.mute,mContext);
        } else {
            mVolumeCheckBox.setButtonDrawable(R.drawable.player_btn_voice_selector);
            PlayerViewUtils.setTextTopDrawables(mDragText, R.drawable.volume_icon, mContext);
        }
    }

    @Override
    public void setMediaPlayer(IMediaPlayerController listener) {
        mPlayer = listener;
    }

    /**
     * Requires all three of top bar, bottom bar and unlock image to be VISIBLE. While locked, show
     * hides them, so this returns false, and checking any check box is reverted.
     */
    protected boolean isShow() {
        if (mTopView.getVisibility() == View.VISIBLE &&
                mBottomView.getVisibility() == View.VISIBLE && mUnLockImageView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }



    @Override
    @SuppressLint("NewApi")
    public void show() {
        // While locked, the bars stay hidden and only the lock image shows. Message 1 is re-queued
        // so the lock image hides 5000 ms after the latest touch; removing the old message first
        // keeps a single pending hide.
        if (isScreenLocked) {
            hide();
            mLockImageView.setVisibility(View.VISIBLE);
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, DELAY_HIDE_UNLOCK_TIME);
            return;
        }
        // SYSTEM_UI_FLAG_VISIBLE needs API 14; hide sets LOW_PROFILE under the same check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        pressTitle(false);
        isShowWindowTitle(true);
        mTopView.setVisibility(View.VISIBLE);
        mUnLockImageView.setVisibility(View.VISIBLE);
        mBottomView.setVisibility(View.VISIBLE);
        // The input image comes back only if it is INVISIBLE, not GONE, and the danmu setting is
        // on.
        if (mOpenInputImageView.getVisibility() == View.INVISIBLE) {
            if (AppSettings.getInstance().getIsShowDanmu()) {
                mOpenInputImageView.setVisibility(View.VISIBLE);
            }
        }
        startDelayHide();
        // If playback was paused when the lock began, the pause image hidden during the lock is
        // shown again.
        if(mIsVideoPausedBeforeLock) {
            mPauseImage.setVisibility(View.VISIBLE);
        }

        checkVolumeProgress();
    }

    /**
     * 检测播放栏 音量 和 真实音量大小
     */
    private void checkVolumeProgress() {
        // Integer division drops the fraction, so progress 75 compares as step 7. Only a mismatch
        // with the real stream volume calls setVolume, which posts progress = volume * 10.
        if (mVolumeSeekBar != null && mAudioManager != null) {
            int progress = mVolumeSeekBar.getProgress();
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (progress / VOLUME_TIMES != currentVolume) {
                setVolume(currentVolume);
                Log.i("xwc", "yes change...., progress / VOLUME_TIMES: " + (progress / VOLUME_TIMES ) + " currentVolume: "+currentVolume);
            } else {
                Log.i("xwc", "no change...., progress / VOLUME_TIMES: " + (progress / VOLUME_TIMES) + " currentVolume: "+currentVolume);
            }

        }
    }

    @Override
    @SuppressLint("NewApi")
    public void hide() {
        // Hiding also clears the quality hint animation and unchecks every registered check box.
        // Each uncheck runs onCheckedChanged, which hides the volume bar and the episode list and
        // dismisses the quality popup.
        isShowWindowTitle(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        mTopView.setVisibility(View.INVISIBLE);
        mUnLockImageView.setVisibility(View.INVISIBLE);
        mLockImageView.setVisibility(View.INVISIBLE);
        mBottomView.setVisibility(View.INVISIBLE);
        // 隐藏了操作栏 需要把打开输入框也隐藏掉 并不是都需要显示
        if (mOpenInputImageView.getVisibility() == View.VISIBLE) {
            mOpenInputImageView.setVisibility(View.INVISIBLE);
        }
        setQualityCheckBoxAnimation(false, null);
        setListChecked(false);
        stopDelayHide();

        // 隐藏暂停按钮
        if (isScreenLocked) {
            // The video counts as paused if the pause image is up or the player reports Paused or
            // PlaybackCompleted. The pause image is then hidden for as long as the lock lasts.
            if(mPauseImage.getVisibility() == View.VISIBLE || ((QihooVideoView)mPlayer).getStates() == QMediaPlayer.States.Paused || ((QihooVideoView)mPlayer).getStates() == QMediaPlayer.States.PlaybackCompleted) {
                mIsVideoPausedBeforeLock = true;
            } else {
                mIsVideoPausedBeforeLock = false;
            }

            mPauseImage.setVisibility(View.INVISIBLE);
        }

        Log.i("xwc","requestFocus");
        // Focus is taken so that this view's onKeyDown receives hardware volume and back keys.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // 让此view可以获得焦点
        this.requestFocus();
    }

    /*some box checkbox not checked after click the play now item, so call this methed*/
    protected void setListChecked(boolean checked) {
        // Only check boxes that were once passed to mutexCheckBox are in this list. Each
        // setChecked fires onCheckedChanged for that box.
        for (CheckBox check : mCheckBoxList) {
            check.setChecked(checked);
        }
    }

    private void isShowWindowTitle(boolean isShow) {
        // The window's fullscreen flag is changed only when the context is an Activity and this
        // view is attached. Showing clears FLAG_FULLSCREEN and hiding sets it.
        if (mContext instanceof Activity && getParent() != null) {
            if (isShow) {
                ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * 提示
     */
    private void toastSelectQuality() {
        // Unlocking first makes isScreenLocked false, so the show() inside the overload below
        // displays the bars rather than only the lock image.
        unlockScreen();
        toastSelectQuality(R.string.player_toast_quality_info);
    }

    /**
     * 画质选择提示
     */
    protected void toastSelectQuality(int defaultStr) {
        // Setting the flag makes isShowQuaityAnimation return false until initData clears it, so
        // the hint runs at most once per preparation.
        isSendQuaityAnimation = true;
        final Animation mQuaityAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha);
        mQuaityAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setQualityCheckBoxAnimation(false, null);
            }
        });

        stopDelayHide();
        show();
        setQualityCheckBoxAnimation(true, mQuaityAnimation);
        // The bars and the animation are already applied; only the toast is skipped when the
        // activity is finishing.
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }
        Toast.makeText(mContext, mContext.getResources().getString(defaultStr), Toast.LENGTH_SHORT).show();
    }

    /**
     * 画质动画
     */
    protected void setQualityCheckBoxAnimation(boolean isSetAnimation, Animation animation) {
        // 已经有动画
        if (mQualityCheckBox.getAnimation() == animation) {
            // The requested animation is already attached. With no animation attached,
            // getAnimation() is null, so a call with (false, null) does nothing.
            return;
        }
        // Padding is read before setBackgroundResource and written back after it, because setting
        // a background can replace the view's padding with the drawable's padding.
        int paddingBottom = mQualityCheckBox.getPaddingBottom();
        int paddingTop = mQualityCheckBox.getPaddingTop();
        int paddingRight = mQualityCheckBox.getPaddingRight();
        int paddingLeft = mQualityCheckBox.getPaddingLeft();
        if (isSetAnimation) {
            mQualityCheckBox.setBackgroundResource(R.drawable.quality_choose_querybox_bg);
            mQualityCheckBox.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            mQualityCheckBox.startAnimation(animation);
        } else {
            mQualityCheckBox.clearAnimation();
            mQualityCheckBox.setBackgroundResource(R.drawable.quality_choose);
            mQualityCheckBox.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

    }

    /**
     * Highest percentage seen in the current buffering run. It is 0 when a run starts and
     * BUFFER_END after the run completes.
     */
    protected int lastBuffer;

    @Override
    public void updateBuffer(int buffer) {
        // 准备时候不显示缓冲
        if (isPrepareing()) {
            return;
        }
        // 100 or more ends the buffering run. The pending quality hint is cancelled, and the
        // hard-decode tip is scheduled for 5000 ms later if this view is attached.
        if (buffer >= 100) {
            isVideoBuffer = false;
            hideBufferView();
            if (mHandler.hasMessages(TOAST_QUAITY_ANIMATION)) {
                mHandler.removeMessages(TOAST_QUAITY_ANIMATION);
            }
            lastBuffer = BUFFER_END;
            if (null != this.getParent()) {
                Log.e("PlayerView", "parent:" + this.getParent());
                notifyShowHardDecodePopWindow(5000);
            }
        } else if (buffer == 0) {
            // 0 starts a new run. The quality hint is queued for 5000 ms later only when it is
            // eligible and not already queued, so it fires only if buffering lasts that long.
            lastBuffer = 0;
            isVideoBuffer = true;
            mBufferTextView.setText(R.string.player_brufferring);
            changeBufferViewText(0);
            showBufferView();
            if (isShowQuaityAnimation() && !mHandler.hasMessages(TOAST_QUAITY_ANIMATION)) {
                mHandler.sendEmptyMessageDelayed(TOAST_QUAITY_ANIMATION, DELAY_HIDE_TOAST_TIME);
            }
        } else {
            isVideoBuffer = true;
            showBufferView();
            // lastBuffer only rises within a run. Reports of 30 then 20 keep showing 30%.
            if (lastBuffer < buffer) {
                lastBuffer = buffer;
            }
            changeBufferViewText(buffer);
            if (isShowQuaityAnimation() && !mHandler.hasMessages(TOAST_QUAITY_ANIMATION)) {
                mHandler.sendEmptyMessageDelayed(TOAST_QUAITY_ANIMATION, DELAY_HIDE_TOAST_TIME);
            }
        }
    }

    public boolean isShowQuaityAnimation() {
        boolean isShow = false;
        // True only when the hint has not been sent this preparation, playback position is past 0,
        // and the player data lists more than one website. mPlayer must already be set.
        if (!isSendQuaityAnimation && mPlayer.getCurrentPosition() > 0) {
            if (mPlayerInfo != null && mPlayerInfo.getVideoWebSite() != null && mPlayerInfo.getVideoWebSite().getCount() > 1) {
                isShow = true;
            }
        }
        return isShow;
    }

    protected void showBufferView() {

        // Local files never show the buffer view.
        if (mPlayerInfo != null) {
            if (mPlayerInfo.getIsLocalFile()) {
                return;
            }
        }
        // While the drag text is shown, the buffer view is hidden. checkBufferView brings it back
        // when the drag ends.
        if (mDragText.getVisibility() == View.VISIBLE) {// 正在拖动过程中 隐藏缓存条
            mBufferView.setVisibility(View.GONE);
        } else {
            // Nothing is done if the view is already up and animating, or if the user has paused.
            // Otherwise the drawable is reloaded so the animation starts from its first frame.
            if (mBufferView.getVisibility() == View.VISIBLE && mBufferAnim.isRunning()) {
                return;
            }
            if (mPauseImage.getVisibility() == View.VISIBLE) {// 用户暂停了播放
                return;
            }
            mBufferView.setVisibility(View.VISIBLE);
            mBufferImage.setImageResource(R.drawable.buffer_loading);
            mBufferAnim = (AnimationDrawable) mBufferImage.getDrawable();
            mBufferAnim.start();
        }
    }

    /**
     * Hides the buffer view and stops the current animation drawable.
     */
    private void hideBufferView() {
        mBufferView.setVisibility(View.GONE);
        mBufferAnim.stop();
    }

    @Override
    public void showPrepareView() {
        QihooLog.debug("PlayerView", "showPrepareView", "begin.....");
        if(prepareState != PrepareState.prepared){
            QihooLog.error("PlayerView", "showPrepareView", new IllegalStateException("prepareState Illegal, current prepareState = "+prepareState));
            return;
        }
        prepareState = PrepareState.preparebegin;
        mBufferImage.setVisibility(View.GONE);
        mBufferTextView.setText("");
        mLogoImage.setVisibility(View.VISIBLE);
        setBackgroundColor(mContext.getResources().getColor(R.color.black));
        mIsVideoPausedBeforeLock = false;
        mCountDownText.setVisibility(View.GONE);
        setViewEnabled(false);
        mHandler.removeMessages(TOAST_QUAITY_ANIMATION);
        initData();
        if (mPlayerInfo != null) {
            setSourceTextView(mPlayerInfo.getPlaySource());
        }
        mPauseImage.setVisibility(View.INVISIBLE);
        // The listener is detached around setChecked so that this reset does not run
        // onCheckedChanged.
        mPlayerCheckBox.setOnCheckedChangeListener(null);
        mPlayerCheckBox.setChecked(true);
        mPlayerCheckBox.setOnCheckedChangeListener(this);
        QihooLog.debug("PlayerView", "showPrepareView", "end.....");
    }

    @Override
    public void showPrepareingView() {
        QihooLog.debug("PlayerView", "showPrepareingView", "begin.....");
        if(prepareState != PrepareState.preparebegin){
            new IllegalStateException("prepareState Illegal, current prepareState = "+prepareState).printStackTrace();
            QihooLog.error("PlayerView", "showPrepareingView", new IllegalStateException("prepareState Illegal, current prepareState = "+prepareState));
            return;
        }
        prepareState = PrepareState.prepareing;
        mBufferImage.setVisibility(View.VISIBLE);
        mBufferImage.setImageResource(R.drawable.buffer_loading);
        mBufferAnim = (AnimationDrawable) mBufferImage.getDrawable();
        mBufferView.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(START_ANIMATION, 500);
        changeBufferViewText(0);
        QihooLog.debug("PlayerView", "showPrepareingView", "end.....");
    }

    @Override
    public void hidePrepareView() {
        QihooLog.debug("PlayerView", "hidePrepareView", "begin.....");
        if(!isPrepareing()){
            QihooLog.error("PlayerView", "hidePrepareView", new IllegalStateException("prepareState Illegal, current prepareState = "+prepareState));
            return;
        }
        prepareState = PrepareState.prepared;
        setViewEnabled(true);
        if (isMoviePlay) {
            mProgressSeekBar.setEnabled(false);
        }
        setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        mLogoImage.setVisibility(View.GONE);
        hideBufferView();
        show();
        QihooLog.debug("PlayerView", "hidePrepareView", "end.....");
    }

    @Override
    public void startAnimation() {
        if (mBufferAnim != null) {
            mBufferAnim.stop();
            mBufferAnim.start();
        }
    }

    /**
     * The percentage comes from lastBuffer, not the argument. After lastBuffer reached 60, a call
     * with 40 still shows 60%.
     */
    private void changeBufferViewText(int progress) {
        if (progress == 0) {
            mBufferTextView.setText(mContext.getString(R.string.player_brufferring));
        } else {
            mBufferTextView.setText(mContext.getString(R.string.bufferint) + "  " +lastBuffer + "%");
        }
    }

    /**
     * Does nothing when not locked. Otherwise it hides the lock image and queues DELAY_SHOW,
     * replacing any queued one, so the bars reappear 250 ms later.
     */
    public void unlockScreen() {
        if (isScreenLocked) {
            isScreenLocked = false;
            mLockImageView.setVisibility(View.GONE);
            if (mHandler.hasMessages(DELAY_SHOW)) {
                mHandler.removeMessages(DELAY_SHOW);
            }
            mHandler.sendEmptyMessageDelayed(DELAY_SHOW, DELAY_SHOW_TIME);
            Toast.makeText(mContext, mContext.getString(R.string.player_unlock_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Affects only the play check box and the progress seek bar.
     */
    private void setViewEnabled(boolean isEnabled) {
        mPlayerCheckBox.setEnabled(isEnabled);
        mProgressSeekBar.setEnabled(isEnabled);
    }

    /**
     * Per-video reset run by showPrepareView. It re-arms the quality hint and the near-end toast,
     * zeroes progress and duration, clears buffering, and marks the state as playing without
     * firing the check box listener.
     */
    private void initData() {
        isSendQuaityAnimation = false;
        isPlayEndToast = false;
        setPlayProgressView(0);
        mPlayerCheckBox.setOnCheckedChangeListener(null);
        mPlayerCheckBox.setChecked(true);
        mPauseImage.setVisibility(View.INVISIBLE);
        mPlayerCheckBox.setOnCheckedChangeListener(this);
        mPlayDuration = 0;
        isVideoBuffer = false;
    }

    @Override
    public void onError(int error) {
        // Errors only lift the lock, with the same steps and toast as unlockScreen. Other error
        // display is left to the showXxxErrorView methods.
        if (isScreenLocked) {
            isScreenLocked = false;
            mLockImageView.setVisibility(View.GONE);
            if (mHandler.hasMessages(DELAY_SHOW)) {
                mHandler.removeMessages(DELAY_SHOW);
            }
            mHandler.sendEmptyMessageDelayed(DELAY_SHOW, DELAY_SHOW_TIME);
            Toast.makeText(mContext, mContext.getString(R.string.player_unlock_toast), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        Log.e("PlayerView", "onDestroy()");
        mContext.unregisterReceiver(receiver);
        PlayerViewUtils.abandonAudioFocus(mAudioManager, mContext);
        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                if (mQualityPopupWindow != null) {
                    mQualityPopupWindow.dismiss();
                    mQualityPopupWindow = null;
                }
                if (mHardDecodeWindow != null) {
                    mHardDecodeWindow.dismiss();
                    mHardDecodeWindow = null;
                }
            }
        }

        if (mHandler != null) {
            mHandler.removeMessages(SHOW_HARDDECODE_TIPS);
        }
        AppSettings.getInstance().writeHardDecode();

    }

    @Override
    public void setPlayerData(Object data) {
        // Null and objects that are not PlayerInfo are ignored, and the previous data stays.
        if (data == null) {// 设置播放头部的内容可能为空
            return;
        }
        if (data instanceof PlayerInfo) {
            final PlayerInfo info = (PlayerInfo) data;
            mPlayerInfo = info;
            setSourceTextView(info.getPlaySource());
            VideoWebSite videoSite = info.getVideoWebSite();
            // The quality list is built only for non-local videos that have website data;
            // otherwise the quality box is hidden.
            if (videoSite != null && !info.getIsLocalFile()) {
                ArrayList<WebsiteInfo> webSiteInfo = new ArrayList<WebsiteInfo>();
                webSiteInfo.addAll(videoSite.getWebsites());
                if (mPlayerInfo.getPlayCount() > 0 && videoSite.getWebsites() != null &&
                        videoSite.getWebsites().size() > 0) {
                    // Walks backwards so that removals never shift entries not yet visited. With
                    // play count 5 and websites whose updated counts are 4, 5 and 8, only the one
                    // with 8 stays.
                    for (int i = webSiteInfo.size(); i > 0; i--) {
                        WebsiteInfo websiteInfo = webSiteInfo.get(i - 1);
                        if (websiteInfo.getUpdatedInfo() <= mPlayerInfo.getPlayCount()) {
                            webSiteInfo.remove(websiteInfo);
                        }
                    }
                }
                initQualityView(webSiteInfo.toArray());
                mQualityCheckBox.setText(videoSite.getSelectedWebsiteInfo().getWebsiteNameAndQuality());
                mQualityCheckBox.setOnCheckedChangeListener(this);
                mQualityCheckBox.setVisibility(View.VISIBLE);
            } else {
                mQualityCheckBox.setVisibility(View.GONE);
            }
            // 只有类别 2 和 4 显示选集
            if (info.getCatlog() == 2 || info.getCatlog() == 4) {
                if (videoSite != null) {
                    initAntholotyView(videoSite.getSelectedWebsiteInfo());
                    mAnthologyCheckBox.setOnCheckedChangeListener(this);
                    mAnthologyCheckBox.setVisibility(View.VISIBLE);
                } else {
                    mAnthologyCheckBox.setVisibility(View.GONE);
                }
            } else {
                mAnthologyCheckBox.setVisibility(View.GONE);
            }
            String title = info.getVideoTitle();
            setTitle(title);
        }
    }

    private PlayerAnthologyAdapter mAnthologyAdapter = null;

    /**
     * The adapter's play index is set to the current play count, its episode list is built from
     * the given website info, and the list is scrolled to the adapter index for that play count.
     */
    private void initAntholotyView(WebsiteInfo info) {
        mAnthologyAdapter = new PlayerAnthologyAdapter();
        mAnthologyListView.setAdapter(mAnthologyAdapter);
        mAnthologyListView.setOnItemClickListener(this);
        mAnthologyListView.setOnScrollListener(this);
        mAnthologyListView.setSelection(mAnthologyAdapter.getIndex(mPlayerInfo.getPlayCount()));
        mAnthologyAdapter.setPlayIndex(mPlayerInfo.getPlayCount());
        mAnthologyAdapter.setAnthology(PlayerAnthologyAdapter.genAnthologyList(info));
        mAnthologyAdapter.notifyDataSetChanged();
    }

    /**
     * Empty text hides the source label. Otherwise the label shows the video_source string
     * followed by the text.
     */
    private void setSourceTextView(String text) {
        if (TextUtils.isEmpty(text)) {
            mLiveSourceView.setVisibility(View.GONE);
            return;
        }
        text = mContext.getString(R.string.video_source) + text;
        mLiveSourceView.setText(text);
        mLiveSourceView.setVisibility(View.VISIBLE);
    }

    private ListView qualityListView;

    /**
     * If the popup already exists, its adapter is refilled in place. Otherwise only the list view
     * is built here; the popup around it is made lazily by createQualityPopupWindow on first
     * display.
     */
    protected void initQualityView(Object[] array) {
        if (mQualityPopupWindow != null) {
            VideoSourceAdapter adapter = (VideoSourceAdapter) ((ListView) mQualityPopupWindow.getContentView()).getAdapter();
            adapter.reset();
            adapter.addItems(array);
            return;
        }
        qualityListView = new PopwindowListView(mContext);
        qualityListView.setCacheColorHint(0);
        Drawable divider = new ColorDrawable(mContext.getResources().getColor(R.color.lightgray));
        qualityListView.setDivider(divider);
        qualityListView.setDividerHeight(mContext.getResources().getDimensionPixelSize(R.dimen.player_quality_view_divder_hight));
        qualityListView.setFadingEdgeLength(0);
        qualityListView.setOnScrollListener(this);
        qualityListView.setOnItemClickListener(this);
        VideoSourceAdapter adapter = createQualityAdapter();
        adapter.addItems(array);
        qualityListView.setAdapter(adapter);
    }

    /**
     * Any queued tip is replaced, so the delay counts from the latest call. Nothing is queued once
     * the tip has been shown.
     */
    public void notifyShowHardDecodePopWindow(long delayMillis) {

        if (!AppSettings.getInstance().hadShownHardDecodingTips()) {
            mHandler.removeMessages(SHOW_HARDDECODE_TIPS);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_HARDDECODE_TIPS), delayMillis);
        }
    }

    /**
     * Skipped while locked. The window is built once and reused. Its button checks the hard-decode
     * box, which runs onCheckedChanged and restarts the player, and then dismisses the window.
     */
    private void showHardDecodePopWindow() {
        if(isScreenLocked) {
            return;
        }
        if (mHardDecodeWindow == null) {
            View window = LayoutInflater.from(getContext()).inflate(R.layout.player_hard_decode_pop_layout, null);
            mHardDecodeWindow = new PopupWindow(window, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mHardDecodeWindow.setOutsideTouchable(true);
            View experientBtn = window.findViewById(R.id.player_experient_btn);
            experientBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOpenHardDecodeCheckBox.setChecked(true);
                    if (mHardDecodeWindow != null) {
                        if (mHardDecodeWindow.isShowing()) {
                            mHardDecodeWindow.dismiss();
                        }
                    }

                }

            });
        }
        try {

            if (mContext instanceof Activity) {
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
            }
            show();
            mHardDecodeWindow.showAtLocation(PlayerView.this, Gravity.CENTER, 0, 0);
            // The tip is marked shown only after showAtLocation returns. If it throws, the
            // exception is printed and a later buffering end can try again.
            AppSettings.getInstance().setShownHardDecodeTips();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the tip if it is showing; otherwise it cancels a tip that is still queued.
     */
    public void hidePopUpWindow() {
        if (mHardDecodeWindow != null && mHardDecodeWindow.isShowing()) {
            mHardDecodeWindow.dismiss();
        } else {
            if(mHandler != null){
                mHandler.removeMessages(SHOW_HARDDECODE_TIPS);
            }
        }
    }


    /**
     * Overridable hook that supplies the adapter for the quality list.
     */
    protected VideoSourceAdapter createQualityAdapter() {
        VideoSourceAdapter adapter = new VideoSourceAdapter(mContext, true);
        return adapter;
    }

    /**
     * Returns null until initQualityView has built the list. The height is taken once, at first
     * creation: with a view height of 720, a top bar of 100 and a bottom bar of 120, the popup is
     * 500 pixels tall.
     */
    private PopupWindow createQualityPopupWindow() {
        if (qualityListView == null) {
            return null;
        }
        if (mQualityPopupWindow == null) {
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.player_view_quality_popwindow_width);
            int height = getHeight() - mTopView.getHeight() - mBottomView.getHeight();
            mQualityPopupWindow = new PopupWindow(qualityListView, width, height);
            mQualityPopupWindow.setAnimationStyle(R.style.popwindow_right_animation_fade);
            mQualityPopupWindow.setOutsideTouchable(true);
        }
        return mQualityPopupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int listViewId = parent.getId();
        // Clicks on the episode list are told apart by its id, and every other list, including the
        // quality list, goes to the else branch. A click on the episode already playing does
        // nothing.
        if (listViewId == R.id.anthology_list && parent.getVisibility() == View.VISIBLE) {// 选集
            PlayerAnthologyAdapter adapter = (PlayerAnthologyAdapter) parent.getAdapter();
            // Choosing a new episode re-enters preparation through changePlaySource and passes the
            // adapter's episode number, not the row position, to the view listener.
            if (mAnthologyAdapter.getEpisode(position) != mPlayerInfo.getPlayCount()) {// 集数选择相同 不重新播放
                adapter.setPlayIndex(position);
                adapter.notifyDataSetChanged();
                changePlaySource();
                if (mViewListener != null) {
                    mViewListener.playVideo(this, adapter.getEpisode(position));
                }
                hide();
            }
        } else {
            // A null item view just hides the bars and leaves the quality box as it is.
            if (view == null) {
                hide();
                return;
            }
            if (mViewListener != null) {// 画质选择
                if (parent.getVisibility() == View.VISIBLE) {
                    selectQuality(parent, position);
                }
            }
            // Unchecking closes the quality popup through onCheckedChanged.
            mQualityCheckBox.setChecked(false);
        }
    }

    protected void selectQuality(AdapterView<?> parent, int position) {// 选择同一个且未失败时 不处理
        // Acts when a different website is chosen or the chosen one has failed. It switches only
        // if the current play count does not exceed the site's updated count; otherwise it shows a
        // toast naming the site.
        WebsiteInfo old = mPlayerInfo.getVideoWebSite().getSelectedWebsiteInfo();
        WebsiteInfo newInfo = (WebsiteInfo) ((Adapter) parent.getAdapter()).getItem(position);

        if (old != newInfo || newInfo.getStatus() == WebsiteStatus.STATUS_FAILED) {
            if (mPlayerInfo.getPlayCount() <= newInfo.getUpdatedInfo()) {
                mQualityCheckBox.setText(newInfo.getWebsiteNameAndQuality());
                // A failed site is set back to loading before the retry, so selecting it again is
                // allowed.
                if (newInfo.getStatus() == WebsiteStatus.STATUS_FAILED) {
                    newInfo.setStatus(WebsiteStatus.STATUS_LOADING);
                }
                changePlaySource();
                mViewListener.changeQualityVideo(this, old, newInfo);
            } else {
                String text = "“" + newInfo.getWebsiteNameAndQuality() + "”" + mContext.getString(R.string.player_quality_other_notice);
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* change source time, reshow the prepare view */
    protected void changePlaySource() {
        // Forcing prepared lets showPrepareView pass its state check from any state. The player is
        // reset after the preparation view is up.
        QihooLog.debug("PlayerView", "changePlaySource", "begin.....");
        prepareState = PrepareState.prepared;
        showPrepareView();
        if (mPlayer != null) {
            mPlayer.reset();
        }
        QihooLog.debug("PlayerView", "changePlaySource", "end.....");
    }

    @Override
    public void showCompleteView() {
        QihooLog.debug("PlayerView", "showCompleteView", "begin....");
        mCurrentPlayTimeTextView.setText(mTotalPlayTimeText.getText());
        mProgressSeekBar.setProgress(mProgressSeekBar.getMax());
        mPauseImage.setVisibility(View.VISIBLE);
        mPauseImage.setBackgroundResource(R.drawable.play_replay);
        mProgressSeekBar.setEnabled(false);
        QihooLog.debug("PlayerView", "showCompleteView", "end....");
    }

    @Override
    public void setDuration(int duration) {
        mPlayDuration = duration;
        mProgressSeekBar.setMax(duration);
        String progress = DateUtil.formatVideoDuration(duration);
        mTotalPlayTimeText.setText(progress);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // view的scrollState为SCROLL_STATE_IDLE表示停止了
            startDelayHide();
        } else {
            stopDelayHide();
            startDelayHide();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets or clears the pressed look on the title, back image and source label together.
     */
    private void pressTitle(boolean isPressed) {
        mTitleTextView.setPressed(isPressed);
        mBackImage.setPressed(isPressed);
        mLiveSourceView.setPressed(isPressed);
    }

    /**
     * Set while a seek bar is being dragged, so that updatePlayProgress does not move the thumb
     * under the finger.
     */
    boolean isTouchSeekBar;
    /**
     * Set by onScrollBegin and cleared on ACTION_UP; it tells a drag apart from a tap.
     */
    private boolean isMove;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // While locked, every touch only refreshes the lock image and is not consumed.
        if (isScreenLocked) {
            show();
            return false;
        }

        // The title views show the pressed state and treat ACTION_UP as a click. They consume the
        // event so the gesture controller never sees it.
        if (id == R.id.player_back || id == R.id.title_text || id == R.id.live_source_text) {
            pressTitle(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onClick(v);
            }
            return true;

        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:// 点击
                // A tap hides the bars unless it lands on a bar, the visible episode list or the
                // visible volume bar, and shows them when hidden. It also closes the hard-decode
                // tip.
                if (!isMove) {
                    if (isShow()) {// 操作栏显示
                        boolean isPoint = pointInControlView(event.getX(), event.getY());
                        if (!isPoint)
                            hide();

                    } else {
                        show();
                    }
                    if (mHardDecodeWindow != null) {// 点击除了弹出层以外的区域就移掉弹出层吧
                        if (mHardDecodeWindow.isShowing()) {
                            mHardDecodeWindow.dismiss();
                        }
                    }
                }
                else {
                    // The end of a drag hides the drag feedback and, if a horizontal drag left a
                    // target, seeks to it and clears it.
                    isMove = false;
                    setDragImageVisibility(View.GONE);
                    mDragProgressTextView.setVisibility(View.GONE);
                    if (mScrollProgress > -1) {
                        setPlayProgressView(mScrollProgress);
                        updateProgress(mScrollProgress, true);
                        mScrollProgress = PROGRESS_INIT;
                    }
                }
                break;
            default:
                break;
        }


        // 暂停后 无法滑动
        if (mPlayerCheckBox.isChecked() && !isPrepareing()) {
            return gestureController.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 判断是不是在需要隐藏的view范围内
     *
     * @param x
     * @param y
     * @return
     */
    private boolean pointInControlView(float x, float y) {
        // Coordinates are relative to this view. The list and the volume bar count only while
        // visible.
        if (PlayerViewUtils.isPointInsideView(x, y, mTopView) || PlayerViewUtils.isPointInsideView(x, y, mBottomView)
                || (mAnthologyListView.getVisibility() == View.VISIBLE && PlayerViewUtils.isPointInsideView(x, y, mAnthologyListView))
                || (mVolumeSeekBar.getVisibility() == View.VISIBLE && PlayerViewUtils.isPointInsideView(x, y, mVolumeSeekBar))) {
            return true;
        }
        return false;
    }

    @Override
    public void updatePlayProgress(int progress) {
        // Ignored during a seek bar drag, for position 0, and before a duration is known.
        if (isTouchSeekBar) {
            return;
        }
        if (progress > 0 && mProgressSeekBar != null) {
            if (mPlayDuration > 0) {
                setPlayProgressView(progress);
            }
        }
    }

    protected void setPlayProgressView(int currentposition) {
        mProgressSeekBar.setProgress(currentposition);
        mCurrentPlayTimeTextView.setText(DateUtil.formatVideoDuration(currentposition));
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View view) {
        // The title views finish the player only while the bars are visible, so a tap while hidden
        // does nothing here.
        int id = view.getId();
        if (id == R.id.title_text || id == R.id.player_back || id == R.id.live_source_text) {
            if (mViewListener != null && isShow()) {
                mViewListener.finishPlayer(PlayerView.this);
                pressTitle(false);
            }
        } else if (id == R.id.play_image) {
            // setChecked does not reach onClick, so resuming is left to the view listener through
            // notifyPauseCheck(true).
            mPlayerCheckBox.setChecked(true);
            if (mViewListener != null) {
                mViewListener.notifyPauseCheck(true);
            }

            // The pause image is hidden on the next loop pass through post rather than at once.
            post(new Runnable() {

                @Override
                public void run() {
                    mPauseImage.setVisibility(View.INVISIBLE);

                }
            });
            mIsVideoPausedBeforeLock = false;
            mPauseImage.setBackgroundResource(R.drawable.player_pause_selector);
        } else if (id == R.id.unlock_image) {
            // Locks the controls: hide records whether playback was paused, the listener is told,
            // and show then displays only the lock image.
            isScreenLocked = true;
            hide();

            // 给Activity返回锁屏的消息
            if (mOnScreenLockedListener != null) {
                mOnScreenLockedListener.onScreenLocked();
            }

            show();
            Toast.makeText(mContext, mContext.getString(R.string.player_lock_toast), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.lock_image) {
            // Unlocks like unlockScreen but without its guard, and the bars reappear after
            // DELAY_SHOW_TIME.
            isScreenLocked = false;
            mLockImageView.setVisibility(View.INVISIBLE);
            if (mHandler.hasMessages(DELAY_SHOW)) {
                mHandler.removeMessages(DELAY_SHOW);
            }
            mHandler.sendEmptyMessageDelayed(DELAY_SHOW, DELAY_SHOW_TIME);
            Toast.makeText(mContext, mContext.getString(R.string.player_unlock_toast), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.player_checkbox) {
            // By the time onClick runs, the click has already toggled the box. Checked means start
            // and unchecked means pause, and the pause image follows on the next loop pass.
            boolean isChecked = mPlayerCheckBox.isChecked();
            if (isChecked) {
                if (mPlayer != null) {
                    mPlayer.start();
                }
                post(new Runnable() {

                    @Override
                    public void run() {
                        mPauseImage.setVisibility(View.INVISIBLE);

                    }
                });
                if (mViewListener != null) {
                    mViewListener.notifyPauseCheck(true);
                }

                mIsVideoPausedBeforeLock = false;
            } else {
                if (mPlayer != null) {
                    mPlayer.pause();
                }
                if (mViewListener != null) {
                    mViewListener.notifyPauseCheck(false);
                }
                post(new Runnable() {

                    @Override
                    public void run() {
                        mPauseImage.setVisibility(View.VISIBLE);

                    }
                });
            }
            mPauseImage.setBackgroundResource(R.drawable.player_pause_selector);
            checkBufferView(mPauseImage.getVisibility());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (R.id.volume_seeker == seekBar.getId()) {
            if (mAudioManager != null) {
                int p = progress / VOLUME_TIMES;
                if (p == 0 && progress > 0) {
                    p = 1;
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, p, 0);
                refreshVolumeImage(progress);
            }
            stopDelayHide();
            startDelayHide();
        } else if (seekBar.getId() == R.id.player_seekbar && mFromUser) {
            // 快进时 直接将用户的当前进度显示出来
            mCurrentPlayTimeTextView.setText(DateUtil.formatVideoDuration(progress));
        }
    }

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch on either seek bar.
     */
    private boolean mFromUser;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        stopDelayHide();
        mFromUser = true;
        isTouchSeekBar = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTouchSeekBar = false;
        // Seek and the near-end toast run only while the bar is enabled, so a bar disabled by
        // showCompleteView, movie mode or preparation does not seek.
        if (seekBar.isEnabled()) {
            updateProgress(seekBar.getProgress(), mFromUser);
            playLastToast(seekBar.getProgress(), seekBar.getMax());
        }
        mFromUser = false;
    }

    /**
     * 更新进度
     */
    protected void updateProgress(int progress, boolean fromUser) {
        // With fromUser false, only the delayed hide is restarted.
        if (fromUser) {
            mPlayer.seekTo(progress);
            mCurrentPlayTimeTextView.setText(DateUtil.formatVideoDuration(progress));
        }
        stopDelayHide();
        startDelayHide();
    }

    /**
     * At most one near-end check per preparation; initData resets it.
     */
    private boolean isPlayEndToast;

    /**
     * 拖到最后8秒时 提示下一集的播放
     *
     * @param progress
     */
    private void playLastToast(int progress, int max) {
        // 已经提示过了 不用再提示
        if (mPlayerInfo == null) {
            return;
        }
        if (mPlayerInfo.getVideoWebSite() == null) {
            return;
        }
        if (isPlayEndToast) {
            return;
        }

        // The check passes only in the last PLAY_NEXT_INTERVAL of the bar. With max 1200000,
        // progress 1195000 passes, while 1192000 or less returns.
        if (progress <= 0 || max <= 0 || progress <= max - PLAY_NEXT_INTERVAL) {
            return;
        }

        byte type = mPlayerInfo.getCatlog();
        WebsiteInfo websiteInfo = mPlayerInfo.getVideoWebSite().getSelectedWebsiteInfo();
        // The toast is for catalog 2 or 4 when the next episode number is still below the site's
        // updated count. The flag is set even when no toast shows, so later drags are not checked
        // again.
        if (websiteInfo != null && (type == 2 || type == 4)) {
            int nextNumber = mPlayerInfo.getPlayCount() + 1;
            if (nextNumber < websiteInfo.getUpdatedInfo()) {
                Toast.makeText(mContext, mContext.getString(R.string.player_play_next_notice), Toast.LENGTH_SHORT).show();
            }
        }
        isPlayEndToast = true;
    }

    /**
     * Acts only while buffering and never for local files. If an overlay (pause image or drag
     * text) is visible the buffer view hides; otherwise it reappears and its animation starts.
     */
    private void checkBufferView(int visibility) {
        if (mPlayerInfo != null) {
            if (mPlayerInfo.getIsLocalFile()) {
                return;
            }
        }
        if (isVideoBuffer) {
            if (visibility == View.VISIBLE) {
                mBufferView.setVisibility(View.GONE);
            } else {
                mBufferView.setVisibility(View.VISIBLE);
                mBufferAnim.start();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.volume_check) {
            if (isChecked) {
                // Checking while the bars are hidden is reverted, which re-enters this method with
                // false. Otherwise mutexCheckBox unchecks the other boxes before this box's panel
                // opens.
                if (isShowCheckBox(buttonView)) {
                    return;
                }
                mutexCheckBox((CheckBox) buttonView);
                mVolumeSeekBar.setVisibility(View.VISIBLE);
            } else {
                mVolumeSeekBar.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.quality_check) {
            clickQualityCheckBox(buttonView, isChecked);
        } else if (id == R.id.anthology_check) {
            if (isChecked) {
                if (isShowCheckBox(buttonView)) {
                    return;
                }
                mutexCheckBox((CheckBox) buttonView);
                mAnthologyListView.setVisibility(View.VISIBLE);
                mAnthologyListView.setSelection(mAnthologyAdapter.getIndex(mPlayerInfo.getPlayCount()));
            } else {
                mAnthologyListView.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.player_hard_decode_checkbox) {// 硬解
            // After disableHardDecodeCheckBox, the first change is consumed without saving and
            // re-arms the flag. Otherwise the setting is saved, the preparation state is settled
            // as below, and the player restarts.
            if (!mHardDecodeFail) {
                AppSettings.getInstance().setHardDecode(isChecked);
                if (isChecked) {
                    Toast.makeText(getContext(), R.string.player_open_hard_decode, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.player_close_hard_decode, Toast.LENGTH_SHORT).show();
                }
                // In preparebegin the state is left as it is; in prepareing hidePrepareView
                // finishes it; any other state is set to prepared.
                if(prepareState == PrepareState.preparebegin){
                    QihooLog.debug("PlayerView", "onCheckedChanged", "change hard decode , current prepareState is preparebegin");
                }else if (prepareState == PrepareState.prepareing){
                    QihooLog.debug("PlayerView", "onCheckedChanged", "change hard decode , current prepareState is prepareing");
                    hidePrepareView();
                }else {
                    QihooLog.debug("PlayerView", "onCheckedChanged", "change hard decode , current prepareState is prepared");
                    prepareState = PrepareState.prepared;
                }

                mPlayer.restart();
            } else {
                mHardDecodeFail = false;
            }
        } else if(id == R.id.danmu_check){
            // Without a view listener the box still toggles, but the setting is not stored and the
            // input image does not change.
            if(mViewListener != null){
                AppSettings.getInstance().setIsShowDanmu(isChecked);
                mViewListener.notifyDanmuCheck(isChecked);
                if(isChecked){
                    mOpenInputImageView.setVisibility(View.VISIBLE);
                }else{
                    mOpenInputImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Any check change restarts the delayed hide.
        stopDelayHide();
        startDelayHide();
    }

    /**
     * Checking opens the quality popup after closing the other panels and the hint animation;
     * unchecking dismisses the popup.
     */
    private void clickQualityCheckBox(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (isShowCheckBox(buttonView)) {
                return;
            }
            mutexCheckBox((CheckBox) buttonView);
            setQualityCheckBoxAnimation(false, null);
            showQualityPopWindow(buttonView);
        } else {
            dismissQualityPopup();
        }
    }

    /**
     * Returns true after reverting the box when the bars are hidden, so callers stop. The revert
     * calls onCheckedChanged again with false.
     */
    protected boolean isShowCheckBox(CompoundButton buttonView) {
        if (!isShow()) {
            buttonView.setChecked(false);
            return true;
        }
        return false;
    }

    /**
     * If initQualityView never built a list, the popup stays null and the exception that follows
     * is caught and printed.
     */
    private void showQualityPopWindow(View view) {
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }
        if (mQualityPopupWindow == null) {
            mQualityPopupWindow = createQualityPopupWindow();
        }
        try {
            ListView listView = (ListView) mQualityPopupWindow.getContentView();
            // The x offset is measured from mTopView's left edge: with this view 1280 wide and the
            // popup 300 wide, it is 980, just below mTopView.
            mQualityPopupWindow.showAsDropDown(mTopView, getWidth() - mQualityPopupWindow.getWidth(), 0);
            ((VideoSourceAdapter) (listView).getAdapter()).notifyDataSetChanged();
            listView.setSelection(getSelectSourceIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getSelectSourceIndex() {
        // The selected index comes from the player data's website object, and defaults to 0
        // without player data.
        return mPlayerInfo == null ? 0 : mPlayerInfo.getVideoWebSite().getSelectedIndex();
    }

    private void dismissQualityPopup() {
        if (mQualityPopupWindow != null) {
            try {
                mQualityPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty; showResume and showSuspend call this and stopControlLight.
     */
    public void startControlLight() {
    }

    private void initControlLight() {
    }

    public void stopControlLight() {
    }

    /**
     * Filled lazily: a box joins the first time mutexCheckBox sees it.
     */
    private ArrayList<CheckBox> mCheckBoxList = new ArrayList<CheckBox>();

    /**
     * Unchecks every other registered box, and each one's listener closes its panel. The given box
     * is added only if it is not already listed, so there are no duplicates.
     */
    protected void mutexCheckBox(CheckBox compound) {
        boolean bFlag = false;
        for (CheckBox checkBox : mCheckBoxList) {
            if (checkBox == compound) {
                bFlag = true;
                continue;
            } else {
                checkBox.setChecked(false);
            }
        }
        if (!bFlag) {
            mCheckBoxList.add(compound);
        }
    }

    @Override
    public void setPlayViewListener(IPlayerViewListener listener) {
        mViewListener = listener;
    }

    /**
     * Shows "target / total", both formatted by DateUtil.formatVideoDuration.
     */
    private void updateProgressTextView(int progress) {
        mDragProgressTextView.setText(DateUtil.formatVideoDuration(progress) + "/"
                + DateUtil.formatVideoDuration(mProgressSeekBar.getMax()));
    }

    @Override
    public void onScrollBegin(GestureDetectorController.ScrollViewType viewType) {
        isMove = true;
        if (isShow()) {
            hide();
        }
        if (viewType == GestureDetectorController.ScrollViewType.VERTICAL_LEFT) {
            PlayerViewUtils.setTextTopDrawables(mDragText,R.drawable.bright_icon,mContext);
            setDragImageVisibility(View.VISIBLE);
            changeDragText(mCurrentLight, 255);
        } else if (viewType == GestureDetectorController.ScrollViewType.VERTICAL_RIGHT) {
            refreshVolumeImage(mVolumeSeekBar.getProgress());
            setDragImageVisibility(View.VISIBLE);
            changeDragText(mVolumeSeekBar.getProgress(), mVolumeSeekBar.getMax());
        } else if (viewType == GestureDetectorController.ScrollViewType.HORIZONTAL && !isMoviePlay) {
            mDragProgressTextView.setVisibility(View.VISIBLE);
            mScrollProgress = PROGRESS_INIT;
        }
    }

    /**
     * Showing the drag text hides the buffer view, and hiding it lets checkBufferView restore the
     * buffer view while buffering.
     */
    private void setDragImageVisibility(int vis){
        mDragText.setVisibility(vis);
        checkBufferView(vis);
    }

    @Override
    public void onScrollLeft(float distanceX, float distanceeY) {
        // Change = 255 * distanceX / view height. With a height of 720 and distanceX 36 that is
        // 12.75, truncated to 12, and brightness is kept within 0..255. Steps below 1 are dropped,
        // not accumulated.
        int changeVolume = (int)(255.0F * distanceX / getHeight());
        if (Math.abs(changeVolume) >= 1) {
            mCurrentLight += changeVolume;
            mCurrentLight = Math.max(0, Math.min(255, mCurrentLight));
            LightnessControl.setLightness(mContext, mCurrentLight );
            changeDragText(mCurrentLight, 255);
        }
    }

    @Override
    public void onScrollRight(float distanceX, float distanceY) {
        // The volume bar's setProgress fires onProgressChanged, which writes the new system
        // volume.
        getMoveProgress(mVolumeSeekBar, distanceX);
    }

    @Override
    public void onScrollHorizontal(float distanceX, float distanceY) {
        if (isMoviePlay) {
            return;
        }
        // Uses the distanceY argument against the width. With width 1280 and distanceY 128, the
        // move is 0.1 * 300000 = 30000. It is added to the bar's current progress and kept within
        // 0..max.
        int moveProgress = (int) (distanceY / getWidth() * (SLIDE_DISTANCE / 2));
        int progress = moveProgress + mProgressSeekBar.getProgress();
        progress = Math.max(0, Math.min(mProgressSeekBar.getMax(), progress));
        mScrollProgress = progress;
        updateProgressTextView(progress);

    }

    /**
     * 更新拖动进度
     *
     * @param positon
     * @param duration
     */
    private void changeDragText(int positon, int duration) {
        // Shows position divided by duration as a percentage; 128 of 255 is about 50%.
        double percent = positon / (double) duration;
        String result = PlayerViewUtils.changeDoubleToPercent(percent);
        mDragText.setText(result);
    }

    private int getMoveProgress(VerticalSeekBar seekBar, float distanceX) {
        // Change = distanceX / bar height * max. With height 400, max 150 and distanceX 40,
        // progress moves by 15, which is 1.5 volume steps. It returns the new progress, or -1 when
        // the change rounds to 0.
        int changeVolume = (int) (distanceX / (seekBar.getHeight()) * seekBar.getMax());
        if (Math.abs(changeVolume) >= 1) {
            int progress = Math.max(0, Math.min(seekBar.getMax(), seekBar.getProgress() + changeVolume));
            seekBar.setProgress(progress);
            changeDragText(progress, seekBar.getMax());
            return progress;
        }
        return -1;
    }

    /**
     * Checking the box runs clickQualityCheckBox, which opens the quality popup if the bars are
     * showing.
     */
    protected void setQualityText() {
        mQualityCheckBox.setChecked(true);
        mQualityCheckBox.setText(mPlayerInfo.getVideoWebSite().getSelectedWebsiteInfo().getWebsiteNameAndQuality());
    }

    /**
     * 硬件按钮 调解 音量大小
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While locked, every key except volume up, volume down and back is swallowed.
        if (isScreenLocked && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_BACK)) {
            return true;
        }

        switch (keyCode) {// 音量键 返回键
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mAudioManager != null) {
                    // Keys adjust the system volume with its UI and a sound, and the bar is
                    // resynced as volume * VOLUME_TIMES. Returning true keeps the default volume
                    // handling from running too.
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);// 降低音量
                    mVolumeSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * VOLUME_TIMES);
                }

                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:

                if (mAudioManager != null) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);// 调高音量
                    mVolumeSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * VOLUME_TIMES);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setPlayerCheckView(boolean isChecked) {

        QihooLog.debug("PlayerView", "setPlayerCheckView", "begin... ");
        QihooLog.debug("PlayerView", "setPlayerCheckView", "isCheck = " + isChecked);
        // Acts only when the state differs. setChecked fires onCheckedChanged, which has no play
        // branch, so this syncs the view without starting or pausing the player.
        if(isChecked != mPlayerCheckBox.isChecked()){
            QihooLog.debug("PlayerView", "setPlayerCheckView", "isCheck != mPlayerCheckBox.isChecked");
            if (isChecked) {
                mPlayerCheckBox.setEnabled(true);
                mPauseImage.setVisibility(View.INVISIBLE);
            } else {
                mPlayerCheckBox.setEnabled(true);
                mPauseImage.setVisibility(View.VISIBLE);
            }
            mPlayerCheckBox.setChecked(isChecked);
        }

        QihooLog.debug("PlayerView", "setPlayerCheckView", "end... ");
    }


    public void setPlayerCheckViewForVideoView(boolean isChecked) {

        QihooLog.debug("PlayerView", "setPlayerCheckViewForVideoView", "begin... ");
        QihooLog.debug("PlayerView", "setPlayerCheckViewForVideoView", "isCheck = " + isChecked);
        // Unlike setPlayerCheckView, unchecking leaves the pause image as it is.
        if(isChecked != mPlayerCheckBox.isChecked()){
            QihooLog.debug("PlayerView", "setPlayerCheckViewForVideoView", "isCheck != mPlayerCheckBox.isChecked");
            if (isChecked) {
                mPlayerCheckBox.setEnabled(true);
                mPauseImage.setVisibility(View.INVISIBLE);
            } else {
                mPlayerCheckBox.setEnabled(true);
            }
            mPlayerCheckBox.setChecked(isChecked);
        }

        QihooLog.debug("PlayerView", "setPlayerCheckViewForVideoView", "end... ");
    }
    /**
     * Set by disableHardDecodeCheckBox; the next hard-decode change is ignored once and resets it.
     */
    private boolean mHardDecodeFail = false;

    /**
     * 解码失败 禁止操作硬件解码check
     */
    public void disableHardDecodeCheckBox() {
        QihooLog.debug("PlayerView", "disableHardDecodeCheckBox", "....... ");
        mHardDecodeFail = true;
        mOpenHardDecodeCheckBox.setEnabled(false);
    }

    /**
     * 设置音量
     *
     * @param progress
     */
    public void setVolume(final int progress) {
        Log.i("xwc", "volume progress: " + progress);
        post(new Runnable() {

            @Override
            public void run() {
                mVolumeSeekBar.setProgress(progress * 10);
            }
        });
    }

    @Override
    public void showResume() {
        setPlayerCheckViewForVideoView(true);
        startControlLight();
    }

    @Override
    public void showSuspend() {
        setPlayerCheckViewForVideoView(false);
        stopControlLight();
    }

    /**
     * Shows the bars and re-enables the selectors. setQualityText checks the quality box, which
     * opens the popup now that the bars are visible. The error image and text go in the buffer
     * view, a visible popup list is refreshed, and the lock is lifted.
     */
    public void changePlayError() {
        show();
        if (mAnthologyCheckBox != null) {
            mAnthologyCheckBox.setEnabled(true);
        }
        mQualityCheckBox.setEnabled(true);
        setQualityText();
        mBufferAnim.stop();
        mBufferImage.setImageResource(R.drawable.player_error);
        mBufferTextView.setText(R.string.play_error);
        mBufferView.setVisibility(View.VISIBLE);
        if (mQualityPopupWindow != null && mQualityPopupWindow.isShowing()) {
            ((BaseAdapter) ((ListView) mQualityPopupWindow.getContentView()).getAdapter()).notifyDataSetChanged();
        }

        unlockScreen();
        stopDelayHide();
        prepareState = PrepareState.prepared;
    }

    @Override
    public void showPlayErrorView() {
        Log.e("CBL", "ShortSmallPlayerView, showVideoErrorView .......");
        setViewEnabled(false);
        mBufferAnim.stop();
        mBufferImage.setImageResource(R.drawable.player_error);
        mBufferTextView.setText(mContext.getResources().getString(R.string.player_quality_error));
        mBufferView.setVisibility(View.VISIBLE);
        prepareState = PrepareState.prepared;
    }
    
    /**
     * Same error image and text as showPlayErrorView, but it lifts the lock and leaves the buffer
     * view's visibility as it is.
     */
    public void showVideoErrorView() {
    	setViewEnabled(false);
        mBufferAnim.stop();
        mBufferImage.setImageResource(R.drawable.player_error);
        mBufferTextView.setText(mContext.getResources().getString(R.string.player_quality_error));
        unlockScreen();
        prepareState = PrepareState.prepared;
    }
    
    public void showErrorView(final String errStr) {
    	// A queued START_ANIMATION is cancelled so it cannot restart an animation over the error
    	// image. If the user has paused, the buffer view stays hidden.
    	mHandler.removeMessages(START_ANIMATION);
		isVideoBuffer = false;
    	mBufferAnim.stop();
        mBufferImage.setImageResource(R.drawable.player_error);
        mBufferTextView.setText(errStr);
        mBufferView.setVisibility(mPauseImage.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mHandler.removeMessages(TOAST_QUAITY_ANIMATION);
        unlockScreen();
        prepareState = PrepareState.prepared;
    }
    
    @Override
    public void showNetworkErrorView() {
    	showErrorView(mContext.getResources().getString(R.string.bufferint_err));
    }

}

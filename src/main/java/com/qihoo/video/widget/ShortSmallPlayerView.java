/*
 * Drives the small-screen control overlay for short-video playback. It inflates its layout, shows
 * or hides the top and bottom bars on touch, and uses one shared buffer view for the buffering
 * animation, network errors and play errors. Play, pause, seek, back and fullscreen actions go to
 * an IMediaPlayerController and an IPlayerViewListener. A prepare state machine sets the call
 * order: showPrepareView moves prepared to preparebegin, showPrepareingView moves it to
 * prepareing, and hidePrepareView or a 100% buffer update returns it to prepared. Calls made out
 * of that order are logged and ignored, and both error views also reset the state to prepared.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.player.BasePlayerControllView;
import com.qihoo.video.player.IMediaPlayerController;
import com.qihoo.video.player.IPlayerViewListener;
import com.qihoo.video.player.PlayerViewUtils;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.DateUtil;

/**
 * 通用**短视频**小屏幕层播放器控制
 */
public class ShortSmallPlayerView extends BasePlayerControllView implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	private final static String TAG = "ShortSmallPlayerView";

	private View mTopView;
	private View mBottomView;

	protected View mBufferView;
	protected ImageView mPauseImage;

	private CheckBox mPlayerCheckBox;

	protected CheckBox mFullScreenBox;

	protected ImageView mBufferImage;

	protected TextView mBufferTextView;

	/**
	 * True while buffering or after a network error; checkBufferView reads it to decide whether
	 * the buffer view should come back when the pause overlay disappears.
	 */
	protected boolean isVideoBuffer;

	/**
	 * Reassigned every time the buffer image resource is reset, because getDrawable then returns a
	 * new drawable; start and stop must go through the current one.
	 */
	private AnimationDrawable mBufferAnim;

	protected SeekBar mSeekBar;
	private TextView mTitleTextView;

	private TextView mCountDownText;
	private TextView mTotleTimeText;
	private TextView mCurrentTimeText;

	private IMediaPlayerController mPlayer;

	/**
	 * Zero until setDuration runs; updatePlayProgress ignores progress while this is zero.
	 */
	private int mPlayDuration;

	/**
	 * Last fromUser flag seen in onProgressChanged; onStopTrackingTouch uses it to decide whether
	 * to seek.
	 */
	private boolean mFromUser;

	/**
	 * Message code that mHandler handles by starting the buffering animation after a delay.
	 */
	private final int START_ANIMATION = 7;

	private ImageView mLogoImage;

	/**
	 * preparebegin is set by showPrepareView, prepareing by showPrepareingView, and prepared by
	 * hidePrepareView or either error view.
	 */
	private enum PrepareState {
		preparebegin, prepareing, prepared;
	}

	/**
	 * Starts as prepared so that the first showPrepareView call is accepted.
	 */
	protected PrepareState prepareState = PrepareState.prepared;

	/**
	 * True in both preparebegin and prepareing, which are the states hidePrepareView accepts.
	 */
	protected boolean isPrepareing() {
		return prepareState != PrepareState.prepared;
	}

	public ShortSmallPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ShortSmallPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShortSmallPlayerView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The layout is inflated with this view as parent before initView runs, since initView's
	 * findViewById lookups search the inflated children.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.short_video_small_controller,
				ShortSmallPlayerView.this);
		initView();
		this.setOnTouchListener(this);
	}

	/**
	 * The Handler is created without a Looper argument, so it posts to the looper of the thread
	 * that constructs the view; showPrepareingView sends START_ANIMATION here with a 100 ms delay.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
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

	protected void initView() {
		mTopView = findViewById(R.id.player_top);
		mBottomView = findViewById(R.id.player_bottom);

		mBufferView = findViewById(R.id.buffer_view);

		mCountDownText = (TextView) findViewById(R.id.count_down_text);
		mTotleTimeText = (TextView) findViewById(R.id.totletime_text);
		mCurrentTimeText = (TextView) findViewById(R.id.current_time);

		mSeekBar = (SeekBar) findViewById(R.id.playe_seekbar);
		mSeekBar.setVisibility(View.VISIBLE);
		mPauseImage = (ImageView) findViewById(R.id.start_btn);
		mPauseImage.setOnClickListener(this);

		mTitleTextView = (TextView) findViewById(R.id.small_title);
		findViewById(R.id.small_back).setOnClickListener(this);
		findViewById(R.id.small_vr).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.small_download).setVisibility(View.GONE);

		mPlayerCheckBox = (CheckBox) findViewById(R.id.player_pause);
		mFullScreenBox = (CheckBox) findViewById(R.id.full_screen_box);

		mBufferImage = (ImageView) findViewById(R.id.buffer_image);
		// The cast needs the layout's buffer image to hold an AnimationDrawable, otherwise it
		// throws ClassCastException.
		mBufferAnim = (AnimationDrawable) mBufferImage.getDrawable();
		mLogoImage = (ImageView) findViewById(R.id.logo_image);
		mBufferTextView = (TextView) findViewById(R.id.buffer_info);
		// A non-empty clone info string swaps in a different logo resource.
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			mLogoImage.setImageResource(R.drawable.logo_biube);
		}

		mPlayerCheckBox.setOnClickListener(this);
		mFullScreenBox.setOnCheckedChangeListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mTitleTextView.setOnClickListener(this);

	}

	/**
	 * Anchors the countdown text below the top bar while the bars are visible, then starts the
	 * delayed hide.
	 */
	public void show() {
		mTopView.setVisibility(View.VISIBLE);

		mBottomView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mCountDownText.getLayoutParams();
		lParams.addRule(RelativeLayout.BELOW, R.id.player_top);
		
		startDelayHide();
	}

	
	public void hide() {
		mTopView.setVisibility(View.INVISIBLE);
		mBottomView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mCountDownText.getLayoutParams();
		// An anchor id of 0 removes the BELOW rule, so the countdown text is no longer placed
		// under the hidden top bar.
		lParams.addRule(RelativeLayout.BELOW, 0);
		stopDelayHide();
	}

	/**
	 * Both bars must be VISIBLE; a single hidden bar counts as not shown.
	 */
	private boolean isShow() {
		if (mTopView.getVisibility() == View.VISIBLE
				&& mBottomView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Exactly 100 also ends a pending prepare; 100 or more hides the buffer view; 0 shows the
	 * first-load hint; any other value shows the highest percent seen so far. Example: updates of
	 * 40 then 30 both display 40%. Negative values take the last branch and leave lastBuffer
	 * unchanged if it is larger.
	 */
	public void updateBuffer(int percentage) {
		Log.i("xwc", "updateBuffer: " + percentage);
		if (percentage == 100) {
			if(isPrepareing()){
				hidePrepareView();
			}
		}
		if (percentage >= 100) {
			isVideoBuffer = false;
			hideBufferView();
			// -3 is below any real percentage, so the next partial update replaces it.
			lastBuffer = -3;
		} else if (percentage == 0) {
			lastBuffer = 0;
			isVideoBuffer = true;
			mBufferTextView.setText(R.string.buffer_first_hint);
			showBufferView();
		} else {
			isVideoBuffer = true;
			showBufferView();
			if (lastBuffer < percentage) {
				lastBuffer = percentage;
			}
			mBufferTextView.setText(mContext.getString(R.string.buffer_hint) + "  " + lastBuffer
					+ "%");
		}
	}

	/**
	 * Accepted only from prepared. It resets progress, disables the controls, shows the logo on
	 * black and checks the play box. The check listener is detached during setChecked so this
	 * programmatic change fires no callback.
	 */
	@Override
	public void showPrepareView() {
		if (prepareState != PrepareState.prepared) {
			QihooLog.error(TAG, "showPrepareView", new IllegalStateException(
					"prepareState Illegal, current prepareState = " + prepareState));
			return;
		}
		prepareState = PrepareState.preparebegin;
		initData();
		setViewEnabled(false);
		mBufferView.setVisibility(View.GONE);
		mBufferTextView.setText("");
		mLogoImage.setVisibility(View.VISIBLE);
		setBackgroundColor(mContext.getResources().getColor(R.color.black));
		mPauseImage.setVisibility(View.GONE);
		mPlayerCheckBox.setOnCheckedChangeListener(null);
		mPlayerCheckBox.setChecked(true);
		mPlayerCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Accepted only right after showPrepareView. It reloads the animation drawable and starts it
	 * through mHandler instead of directly.
	 */
	@Override
	public void showPrepareingView() {
		if (prepareState != PrepareState.preparebegin) {
			new IllegalStateException("prepareState Illegal, current prepareState = "
					+ prepareState).printStackTrace();
			QihooLog.error(TAG, "showPrepareingView",
					"prepareState != PrepareState.preparebegin........");
			return;
		}
		prepareState = PrepareState.prepareing;
		mBufferImage.setImageResource(R.drawable.buffer_anim_list);
		mBufferAnim = (AnimationDrawable) mBufferImage.getDrawable();
		mBufferView.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(START_ANIMATION, 100);
		 mBufferTextView.setText(mContext.getString(R.string.buffer_first_hint));
	}

	/**
	 * 开始动画防止停止后不启动的情况
	 */
	public void startAnimation() {
		// stop before start makes the animation restart from its first frame even if it is already
		// running.
		if (mBufferAnim != null) {
			mBufferAnim.stop();
			mBufferAnim.start();
		}
	}

	/**
	 * 播放器初始化
	 */
	private void initData() {
		mPlayDuration = 0;
		isVideoBuffer = false;
		setPlayProgressView(0);
	}

	protected void setViewEnabled(boolean enabled) {
		mPlayerCheckBox.setEnabled(enabled);
		mSeekBar.setEnabled(enabled);
	}

	@Override
	public void hidePrepareView() {
		if (!isPrepareing()) {
			QihooLog.error(TAG, "hidePrepareView", new IllegalStateException(
					"hidePrepareView prepareState Illegal, current prepareState = " + prepareState));
			return;
		}
		prepareState = PrepareState.prepared;
		setViewEnabled(true);
		// 设置背景色
		setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		mLogoImage.setVisibility(View.GONE);
		hideBufferView();

		show();
	}

	@Override
	public void onError(int type) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void setPlayerData(Object o) {
		// Throws ClassCastException if the object is not a PlayerInfo.
		PlayerInfo playerInfo = (PlayerInfo) o;
		mTitleTextView.setText(playerInfo.getVideoTitle());
	}

	@Override
	public void setDuration(int duration) {
		mPlayDuration = duration;
		mSeekBar.setMax(duration);
		mTotleTimeText.setText(DateUtil.formatVideoDuration(duration));
		mCurrentTimeText.setVisibility(View.VISIBLE);
	}

	@Override
	public void setMediaPlayer(IMediaPlayerController mc) {
		mPlayer = mc;
	}

	@Override
	public void showCompleteView() {
		QihooLog.debug(TAG, "showCompleteView", "begin....");
		mCurrentTimeText.setText(mTotleTimeText.getText() + "/");
		mSeekBar.setProgress(mSeekBar.getMax());

		mPauseImage.setVisibility(View.VISIBLE);
		mPauseImage.setBackgroundResource(R.drawable.replay_small);
		mSeekBar.setEnabled(false);

		QihooLog.debug(TAG, "showCompleteView", "end....");
	}

	@Override
	public void updatePlayProgress(int progress) {
		if (isTouchSeekBar) {
			return;
		}
		// 播放时间大于零
		if (progress > 0 && mCurrentTimeText != null && mPlayDuration > 0) {
			setPlayProgressView(progress);
		}
	}

	protected void setPlayProgressView(int progress) {
		mSeekBar.setProgress(progress);
		setPlayerTimeText(DateUtil.formatVideoDuration(progress));
	}

	@Override
	public void setPlayViewListener(IPlayerViewListener viewClickListener) {
		mViewListener = viewClickListener;
	}

	/**
	 * Hidden while the pause overlay is visible. Otherwise the animation is reloaded when the view
	 * was hidden, the image no longer holds an animation (for example the network error icon) or
	 * the animation has stopped.
	 */
	protected void showBufferView() {
		if (mPauseImage.getVisibility() == View.VISIBLE) { // 暂停状态则不显示
			mBufferView.setVisibility(View.GONE);
		} else {
			Drawable animationDrawable = mBufferImage.getDrawable();
			boolean isAnimationDrawable = (animationDrawable != null && animationDrawable instanceof AnimationDrawable);
			if (mBufferView.getVisibility() != View.VISIBLE || !isAnimationDrawable
					|| !mBufferAnim.isRunning()) {// 避免动画停止后不能继续开始
				Log.i("xwc", "showBufferView start Buffer again");
				mBufferImage.setImageResource(R.drawable.buffer_anim_list);
				mBufferAnim = (AnimationDrawable) mBufferImage.getDrawable();
				mBufferAnim.start();
				mBufferView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Stops the field's animation, which the show paths keep in step with the image's current
	 * drawable.
	 */
	private void hideBufferView() {
		mBufferView.setVisibility(View.GONE);
		mBufferAnim.stop();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mFullScreenBox) {
			if (mViewListener != null)
				mViewListener.fullScreenPlay(this);
		}

	}

	/**
	 * 处理加载显示时的层级显示状态
	 * 
	 * @param otherViewVisibility
	 */
	private void checkBufferView(int otherViewVisibility) {
		if (isVideoBuffer) {
			if (otherViewVisibility == View.VISIBLE) {
				mBufferView.setVisibility(View.GONE);
			} else {
				mBufferView.setVisibility(View.VISIBLE);
				mBufferAnim.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The overlay button checks the play box and notifies the listener, but does not call
		// mPlayer.start itself.
		if (v == mPauseImage) {
			mPlayerCheckBox.setChecked(true);
			if (mViewListener != null) {
				mViewListener.notifyPauseCheck(true);
			}
			mPauseImage.setVisibility(View.GONE);
			mPauseImage.setBackgroundResource(R.drawable.pause_small);
		} else if(v.getId() == R.id.small_back || v == mTitleTextView) {
			if (mViewListener != null) {
				mViewListener.finishPlayer(this);
			}
		} else if (v == mPlayerCheckBox) {
			// A CheckBox toggles before its click listener runs, so this reads the new state.
			boolean isChecked = mPlayerCheckBox.isChecked();
			if (isChecked) {
				if (mPlayer != null) {
					mPlayer.start();
				}
				if (mViewListener != null) {
					mViewListener.notifyPauseCheck(true);
				}
				mPauseImage.setVisibility(View.GONE);
			} else {
				if (mPlayer != null) {
					mPlayer.pause();
				}
				if (mViewListener != null) {
					mViewListener.notifyPauseCheck(false);
				}
				mPauseImage.setVisibility(View.VISIBLE);
			}
			mPauseImage.setBackgroundResource(R.drawable.pause_small);
			// Keeps the buffer view consistent with the overlay that was just shown or hidden.
			checkBufferView(mPauseImage.getVisibility());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isShow()) {
				int x, y;
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				x = location[0];
				y = location[1];
				// The view's screen position is added to the event's view-relative coordinates
				// before the hit test against the bars.
				boolean isPoint = pointInControlView(x + event.getX(), y + event.getY());
				if (!isPoint) {
					hide();// 隐藏bottombar
				}
			} else {
				show();// 显示bottombar
			}

			break;
		default:
			break;
		}

		return false;
	}

	private boolean pointInControlView(float x, float y) {
		boolean isInTop = PlayerViewUtils.isPointInsideView(x, y, mTopView);
		boolean isInBottom = PlayerViewUtils.isPointInsideView(x, y, mBottomView);
		if (isInTop || isInBottom) {// 点在控制点内
			return true;
		}
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mFromUser = fromUser;
		if (fromUser) {
			setPlayerTimeText(DateUtil.formatVideoDuration(progress));
		}
	}

	/**
	 * The trailing slash separates the current time from the total time text.
	 */
	private void setPlayerTimeText(String currentTimeText) {
		mCurrentTimeText.setText(currentTimeText + "/");
	}

	/**
	 * Pauses the delayed hide during the drag and blocks updatePlayProgress.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		stopDelayHide();
		isTouchSeekBar = true;

	}

	boolean isTouchSeekBar;

	/**
	 * Seeks only if the last progress change came from the user, then restarts the delayed hide.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		isTouchSeekBar = false;
		updateProgress(seekBar.getProgress(), mFromUser);
		startDelayHide();
	}

	protected int lastBuffer;

	/**
	 * A user seek needs setMediaPlayer to have been called first, because mPlayer is used without
	 * a null check.
	 */
	protected void updateProgress(int progress, boolean fromUser) {
		if (fromUser) {
			mPlayer.seekTo(progress);
		}
		stopDelayHide();
		startDelayHide();
	}

	/**
	 * 显示网络错误页
	 */
	@Override
	public void showNetworkErrorView() {
		Log.i("xwc", "showNetworkErrorView");
		isVideoBuffer = true;
		mBufferAnim.stop();
		mBufferImage.setImageResource(R.drawable.network_error_icon);
		mBufferTextView.setText(mContext.getResources().getString(R.string.network_error));
		mBufferView.setVisibility(mPauseImage.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE);
		prepareState = PrepareState.prepared;
	}

	/**
	 * Does nothing if the box already matches; otherwise it hides the buffer view and shows the
	 * pause overlay only when pausing.
	 */
	public void setPlayerCheckView(boolean isCheck) {
		if (isCheck != mPlayerCheckBox.isChecked()) {
			hideBufferView();
			if (isCheck) {
				mPlayerCheckBox.setEnabled(true);
				mPauseImage.setVisibility(View.GONE);
			} else {
				mPlayerCheckBox.setEnabled(true);
				mPauseImage.setVisibility(View.VISIBLE);
			}
			mPlayerCheckBox.setChecked(isCheck);
		}
	}

	/**
	 * Unlike setPlayerCheckView, this leaves the buffer view alone and does not show the pause
	 * overlay on pause.
	 */
	public void setPlayerCheckViewForVideoView(boolean isCheck) {
		if (isCheck != mPlayerCheckBox.isChecked()) {
			if (isCheck) {
				mPlayerCheckBox.setEnabled(true);
				mPauseImage.setVisibility(View.GONE);
			} else {
				mPlayerCheckBox.setEnabled(true);
			}
			mPlayerCheckBox.setChecked(isCheck);
		}
	}

	@Override
	public void showPlayErrorView() {
		Log.e("CBL", "ShortSmallPlayerView, showVideoErrorView .......");
		setViewEnabled(false);
		mBufferAnim.stop();
		mBufferImage.setImageResource(R.drawable.network_error_icon);
		mBufferTextView.setText(mContext.getResources().getString(R.string.video_play_error));
		mBufferView.setVisibility(View.VISIBLE);
		prepareState = PrepareState.prepared;
	}

	@Override
	public void showResume() {
		setPlayerCheckViewForVideoView(true);
	}

	@Override
	public void showSuspend() {
		setPlayerCheckViewForVideoView(false);
	}

}

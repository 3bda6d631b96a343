/*
 * Ad playback overlay: it inflates back, countdown, volume, detail and full-screen controls plus a
 * buffering area, and turns taps, checkbox changes and volume keys into calls on the one
 * OnAdControlListener the host sets. The host drives the display: setTotalTime then setPassedTime
 * for the countdown, showPrepareView, updateBuffer and hidePrepareView for loading, and the
 * show/hide methods for the bottom bar. The view keeps focus so it receives hardware volume keys
 * itself.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;

public class AdPlayerView extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

	public interface OnAdControlListener {
		void onAdBackPress();

		void onAdDetailPress();

		void onAdCheckedChange(Boolean isChecked);

		void onAdVolumeChanged(int volume);

		void onAdFullScreenClick();
	}

	private TextView mBackTextView;
	private TextView mCountTextView;
	private CheckBox mVolumeCheckBox;
	private TextView mDetailTextView;
	/**
	 * Ad length in milliseconds as given to setTotalTime; setPassedTime counts down from it.
	 */
	private long mTotalTime = 0;
	private OnAdControlListener mOnAdControlListener;

	private View mLoadingWholeView;
	private ImageView mLoadingImageView;
	private ImageView mLogoImage;
	private AnimationDrawable mBufferAnim;
	private TextView mBufferTextView;
	private View topControlView;
	/**
	 * Highest buffer percent shown since buffering restarted; -1 after a finished buffer, 0 when
	 * buffering begins.
	 */
	protected int lastBuffer = -1;
	private AudioManager mAudio;
	private Context mContext;

	private CheckBox mAdFullScreenCheckBox;
	private View mAdFullPlayerView;

	private View bottomControlView;

	public AdPlayerView(Context context) {
		this(context, null);
	}

	public AdPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.ad_playview, this);
		mContext = context;
		mBackTextView = (TextView) findViewById(R.id.back);
		mCountTextView = (TextView) findViewById(R.id.ad_count);
		mCountTextView.setVisibility(View.GONE);
		mVolumeCheckBox = (CheckBox) findViewById(R.id.cb_volume);
		mDetailTextView = (TextView) findViewById(R.id.ad_detail);
		mAdFullScreenCheckBox = (CheckBox) findViewById(R.id.full_screen);
		mAdFullPlayerView = findViewById(R.id.ad_full_player);

		mBackTextView.setOnClickListener(this);
		mVolumeCheckBox.setOnCheckedChangeListener(this);
		mDetailTextView.setOnClickListener(this);
		mAdFullPlayerView.setOnClickListener(this);
		mAdFullScreenCheckBox.setOnCheckedChangeListener(this);

		mLoadingWholeView = findViewById(R.id.loading_whole);
		mLoadingImageView = (ImageView) findViewById(R.id.buffer);
		mBufferTextView = (TextView) findViewById(R.id.tv_buffer);
		// The buffer image must carry an AnimationDrawable from the layout, or this cast fails.
		mBufferAnim = (AnimationDrawable) mLoadingImageView.getDrawable();
		mLogoImage = (ImageView) findViewById(R.id.logo_image);
		// Non-empty clone info switches the loading logo to the alternate drawable.
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			mLogoImage
					.setImageResource(R.drawable.video_player_defaultlogo_zhushou);
		}
		topControlView = findViewById(R.id.mController);
		// This id is taken from a different R class than the other ids in this layout.
		bottomControlView = findViewById(com.qihoo.video.user.R.id.bottom);
		mAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Focus in touch mode lets this view receive key events, which onKeyDown needs to handle
		// the volume keys.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();

	}

	// 重新获取焦点
	public void requestOnFocus() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	public void setOnAdControlListener(OnAdControlListener onAdControlListener) {
		mOnAdControlListener = onAdControlListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			if (mOnAdControlListener != null) {
				mOnAdControlListener.onAdBackPress();
			}

		} else if (v.getId() == R.id.ad_detail) {// 点击查看详情
			if (mOnAdControlListener != null) {
				mOnAdControlListener.onAdDetailPress();
			}
		}else if (v.getId() == R.id.ad_full_player) {// 点击铺满整个广告
			// Whether tapping anywhere on the ad opens its details is a server-provided setting;
			// when it is off the tap is only logged.
			if (AppSettings.getInstance().isVideoAdFullScreenTouch()) {// 服务器决定
				Log.i("xwcd", "detailPress and jump");
				if (mOnAdControlListener != null) {
					mOnAdControlListener.onAdDetailPress();
				}
			}else {
				Log.i("xwcd", "detailPress but server tell us not to jump");
			}

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// The checked state is forwarded as is; isMute treats an unchecked box as muted.
		if (v.getId() == R.id.cb_volume) {// 静音
			if (mOnAdControlListener != null) {
				mOnAdControlListener.onAdCheckedChange(isChecked);
			}

		} else if (v.getId() == R.id.full_screen) {// 切换全屏状态
			if (mOnAdControlListener != null) {
				mOnAdControlListener.onAdFullScreenClick();
			}

		}
	}

	/**
	 * Shows the countdown and sets it in whole seconds, so 15000 ms shows 15.
	 */
	public void setTotalTime(long time) {

		if (mCountTextView.getVisibility() != View.VISIBLE) {
			mCountTextView.setVisibility(View.VISIBLE);
		}

		this.mTotalTime = time;
		mCountTextView.setText(time / 1000 + "");
	}

	/**
	 * Each value is truncated to seconds before subtracting: a total of 15000 ms and 4300 ms
	 * passed give 15 - 4 = 11.
	 */
	public void setPassedTime(long time) {
		mCountTextView.setText((mTotalTime / 1000 - time / 1000) + "");
	}

	public void setVolumeChecked(Boolean isChecked) {
		mVolumeCheckBox.setChecked(isChecked);
	}

	public void showPrepareView() {
		mLoadingWholeView.setVisibility(View.VISIBLE);
		mLoadingImageView.setImageResource(R.anim.video_buffer);
		mLogoImage.setVisibility(View.VISIBLE);
		// setImageResource replaced the drawable, so the animation reference is re-read before it
		// is started.
		mBufferAnim = (AnimationDrawable) mLoadingImageView.getDrawable();
		// Starting is posted to the image's queue instead of being called directly, so it runs
		// after the current UI work finishes.
		mLoadingImageView.post(new Runnable() {

			@Override
			public void run() {
				mBufferAnim.start();
			}
		});
		setBackgroundColor(getResources().getColor(
				R.color.avplayer_loading_background));
		changeBufferViewText(0);
	}

	/**
	 * Percent 100 or more ends buffering and 0 restarts it. Values in between only move the text
	 * forward: with lastBuffer 40, a report of 35 leaves "40%" shown, while 55 updates it.
	 */
	public void updateBuffer(int percent) {
		if (percent >= 100) {
			hideBufferView();
			lastBuffer = -1;
			Log.i("xwc", "lastBUffer: " + lastBuffer);
		} else if (percent == 0) {
			lastBuffer = 0;
			mBufferTextView
					.setText(R.string.speed_preparing);
			showBufferView();
			changeBufferViewText(0);
		} else {
			Log.i("xwc", "buffer: " + percent);

			if (lastBuffer < percent) {
				changeBufferViewText(percent);
				lastBuffer = percent;
			}
		}
	}

	public void hidePrepareView() {
		setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		mLogoImage.setVisibility(View.GONE);
		hideBufferView();
	}

	private void changeBufferViewText(int percent) {
		if (percent == 0) {
			mBufferTextView.setText(getResources().getString(
					R.string.speed_preparing));
		} else {
			mBufferTextView.setText(getResources().getString(
					R.string.vps_buffer_text)
					+ "  " + percent + "%");
		}
	}

	/**
	 * Stops the animation as well as hiding the area, so it does not keep running while hidden.
	 */
	private void hideBufferView() {
		mLoadingWholeView.setVisibility(View.GONE);
		mBufferAnim.stop();
	}

	private void showBufferView() {
		mLoadingWholeView.setVisibility(View.VISIBLE);
		mLoadingImageView.setImageResource(R.anim.video_buffer);
		mBufferAnim = (AnimationDrawable) mLoadingImageView.getDrawable();
		mBufferAnim.start();
	}

	public void showBottomControlView() {
		bottomControlView.setVisibility(View.VISIBLE);
		mCountTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the bar's space in the layout, unlike GONE.
	 */
	public void hideBottomControlView() {
		bottomControlView.setVisibility(View.INVISIBLE);
		mCountTextView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The volume box is checked when sound is on, so an unchecked box means muted.
	 */
	public Boolean isMute() {
		return !mVolumeCheckBox.isChecked();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			Log.i("xwc", "KEYCODE_VOLUME_DOWN in AdPlayerView");
			// While muted, the key is consumed without changing the system volume.
			if (isMute()) {
				Log.i("xwc", "mute");
				return true;
			}
			// After the music stream is adjusted, the new level is read back and passed to the
			// listener.
			mAudio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			if (mOnAdControlListener != null) {
				mOnAdControlListener.onAdVolumeChanged(mAudio
						.getStreamVolume(AudioManager.STREAM_MUSIC));
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			Log.i("xwc", "KEYCODE_VOLUME_UP in AdPlayerView");
			if (isMute()) {
				Log.i("xwc", "mute");
				return true;
			}
			mAudio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			if (mOnAdControlListener != null) {
				mOnAdControlListener.onAdVolumeChanged(mAudio
						.getStreamVolume(AudioManager.STREAM_MUSIC));
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setFullScreenVisibility(Boolean isVisible) {
		LinearLayout.LayoutParams detailParams = (LinearLayout.LayoutParams) mDetailTextView
				.getLayoutParams();
		if (isVisible) {
			mAdFullScreenCheckBox.setVisibility(View.VISIBLE);
			// The detail link sits closer to the full-screen box when that box is shown, and keeps
			// a wider margin when it is gone.
			detailParams.rightMargin = dp2px(5);
		} else {
			mAdFullScreenCheckBox.setVisibility(View.GONE);
			detailParams.rightMargin = dp2px(15);
		}
	}

	/**
	 * Converts using scaledDensity and rounds half up: at 1.5, 5 dp gives (int)(7.5 + 0.5) = 8 px.
	 */
	private int dp2px(int dpVal) {
		return (int) (mContext.getResources().getDisplayMetrics().scaledDensity
				* dpVal + 0.5);
	}

}

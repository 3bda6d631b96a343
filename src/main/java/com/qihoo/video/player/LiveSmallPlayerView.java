/*
 * Drives the small-window overlay for live video: the top and bottom bars, a buffering indicator
 * with logo, and checkboxes for play/pause, full screen, favorite and source switching. Taps on
 * the view show or hide the bars. Player callbacks step a prepare state from prepared to
 * preparebegin, then prepareing, then back to prepared through showPrepareView, showPrepareingView
 * and hidePrepareView, and updateBuffer(100) can also end preparation. lastBuffer and
 * isVideoBuffer are shared by buffer updates, the error views and the play box. With two or more
 * source URLs, a full-screen popup list lets the user pick one, which pauses playback, returns to
 * the prepare view and asks the view listener to play that index.
 */
package com.qihoo.video.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.video.adapter.LiveVideoSourceAdapter;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.AppInfo;

import java.util.List;

public class LiveSmallPlayerView extends BasePlayerControllView implements View.OnTouchListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	private static final String TAG = "LiveSmallPlayerView";

	private View mTopView;
	private View mBottomView;
	
	private CheckBox mChangeSourceCheckBox;
	private CheckBox mFavorityCheckBox;
	private CheckBox mPlayerCheckBox;
	private CheckBox mFullScreenBox;
	
	private View mBufferView;
	private ImageView mBufferImage;
	private ImageView mLogoImage;
	private TextView mBufferTextView;

	private TextView mTitleTextView;
	private TextView mTitleTextView1;

	private PopupWindow mSourcePopupWindow;
	private AnimationDrawable mBufferAnim;
    private LiveVideoSourceAdapter mVideoSourceAdapter;
    
    /**
     * When true, taps no longer show or hide the bars, and setDisable(true) hides them together
     * with the buffer view.
     */
    private boolean isDisable;
    private IFavorityListener mFavorityListener;
    private IMediaPlayerController mPlayer;
    
    public interface IFavorityListener{
    	void doFavority(boolean isFavority);
    }
    
    /**
     * showPrepareView is accepted only from prepared and showPrepareingView only from
     * preparebegin, while hidePrepareView accepts either of the other two states; the error views
     * and changePlaySource force prepared.
     */
    private enum PrepareState{
    	preparebegin,	//准备时的初始状态
    	prepareing,		//调用showPrepareingView()之后的状态
    	prepared		//调用hidePrepareView()后的状态，此时能开始起播视频
    }
    
    /**
     * True in both preparebegin and prepareing, so it covers the whole span from showPrepareView
     * until hidePrepareView or an error view resets the state.
     */
    protected boolean isPrepareing(){
    	if (prepareState != PrepareState.prepared){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Starts as prepared so that the first showPrepareView passes its state check.
     */
    protected PrepareState prepareState = PrepareState.prepared;

	public LiveSmallPlayerView(Context context) {
		super(context);
		init(context);
	}

	public LiveSmallPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LiveSmallPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOnTouchListener(this);
		// The layout is attached to this view itself, so initViews can find its children with
		// findViewById on this.
		LayoutInflater.from(context).inflate(R.layout.v5_player_small_live_view, this);
		initViews();
	}

	private void initViews() {
		// 顶部
		mTopView = findViewById(R.id.small_player_top);
		mBottomView = findViewById(R.id.small_player_bottom);
		
		mBufferView = findViewById(R.id.player_buffer_ll);
		mTitleTextView = (TextView) findViewById(R.id.player_title_txt);
		mTitleTextView1  = (TextView) findViewById(R.id.player_title_txt1);
		mFavorityCheckBox = (CheckBox) findViewById(R.id.player_favority_box);
		mChangeSourceCheckBox = (CheckBox) findViewById(R.id.player_change_source_box);
		mChangeSourceCheckBox.setBackgroundResource(R.drawable.v5_live_player_quality_check_selector);
		mPlayerCheckBox = (CheckBox) findViewById(R.id.player_pause_box);
		mFullScreenBox = (CheckBox) findViewById(R.id.player_fullscreen_box);

		mBufferImage = (ImageView) findViewById(R.id.player_buffer_img);
		// The layout's buffer image must hold an AnimationDrawable, or this cast throws
		// ClassCastException.
		mBufferAnim = (AnimationDrawable) mBufferImage.getDrawable();

		mLogoImage = (ImageView) findViewById(R.id.player_logo_img);
		// A non-empty clone info string switches the logo to a different drawable.
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			mLogoImage.setImageResource((R.drawable.v5_small_player_icon_clone));
		}
		mBufferTextView = (TextView) findViewById(R.id.player_buffer_txt);

		mChangeSourceCheckBox.setOnCheckedChangeListener(this);
		mFavorityCheckBox.setOnCheckedChangeListener(this);
		// User taps on the play box are handled in onClick, where the box has already toggled.
		// initData later also registers this as its checked-change listener, and that handler only
		// restarts the auto-hide timer for this box.
		mPlayerCheckBox.setOnClickListener(this);
		mFullScreenBox.setOnCheckedChangeListener(this);
		mTitleTextView.setOnClickListener(this);
		mTitleTextView1.setOnClickListener(this);
	}
	
	public void onPause() {
		hideWindow();
	}
	
	public void hideNetWorkErrorView(){
		mBufferView.setVisibility(View.GONE);
	}
	
	@Override
	public void setMediaPlayer(IMediaPlayerController listener) {
		mPlayer = listener;
	}

	/**
	 * Both bars must be visible. hide uses INVISIBLE, so the bars keep their layout space.
	 */
	private boolean isShow() {
		if (mTopView.getVisibility() == View.VISIBLE && mBottomView.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	@Override
	public void show() {
		mTopView.setVisibility(View.VISIBLE);
		mBottomView.setVisibility(View.VISIBLE);
		startDelayHide();
	}

	@Override
	public void hide() {
		mTopView.setVisibility(View.INVISIBLE);
		mBottomView.setVisibility(View.INVISIBLE);
		stopDelayHide();
	}
	
	/**
	 * Values in use: -1 after showPrepareView, 0 at buffering start, 1 to 99 the highest percent
	 * seen in the current run, 100 after hidePrepareView, -2 network error, -3 buffering finished,
	 * -4 source-change error; getVideoBuffer exposes it.
	 */
	private int lastBuffer = -1;
	@Override
	public void updateBuffer(int percent) {
		Log.d(TAG, "updateBuffer percent: " + percent + ", lastBuffer: " + lastBuffer);
		
			// With 100 during preparation, hidePrepareView runs first and sets lastBuffer to 100,
			// which the next branch then overwrites with -3.
			if (percent == 100 && isPrepareing()) {
				hidePrepareView();
			}
			if (percent >= 100) {
				isVideoBuffer = false;
				hideBufferView();
				lastBuffer = -3;
			} 
			else if (percent == 0){
				lastBuffer = 0;
				isVideoBuffer = true;
				mBufferTextView.setText(R.string.player_buffering_init_txt);
				showBufferView();
			}
			else {
				isVideoBuffer = true;
				showBufferView();
				// The shown percent only rises within a run. Example: 0, then 40, then 30 shows
				// the init text, then "40%" twice.
				if (lastBuffer < percent) {
					lastBuffer = percent;
				}
		
				mBufferTextView.setText(mContext.getString(R.string.player_buffer_txt) + "  " + lastBuffer + "%");
			}
	}

	/**
	 * The animation is reloaded only if the view is hidden, the image no longer holds an
	 * AnimationDrawable (an error view put a static frame there), or the animation has stopped. A
	 * running animation is left alone, so repeated buffer updates don't restart it; reloading also
	 * replaces mBufferAnim so later stop calls reach the new drawable.
	 */
	protected void showBufferView() {
		boolean isAnimationDrawable = false;
		if ((mBufferImage.getDrawable() != null && mBufferImage.getDrawable() instanceof AnimationDrawable)) {
			isAnimationDrawable = true;
		}
		if (mBufferView.getVisibility() != View.VISIBLE || !isAnimationDrawable || !mBufferAnim.isRunning()) {
			mBufferView.setVisibility(View.VISIBLE);
			mBufferImage.setImageResource(R.drawable.v5_common_buffering_anim);
			mBufferAnim = (AnimationDrawable) mBufferImage.getDrawable();
			mBufferAnim.start();
			Log.i("xwc", "showbufferView...");
		}
	}
	
	@Override
	public void startAnimation(){
		if (mBufferAnim != null){
			mBufferAnim.start();
		}
	}
	private void hideBufferView() {
		mBufferView.setVisibility(View.GONE);
		mBufferAnim.stop();
	}
	
	@Override
	public void showPrepareView() {
		// Outside the prepared state this logs the error and changes nothing.
		if(prepareState != PrepareState.prepared){
			QihooLog.error(TAG, "showPrepareView", new IllegalStateException("prepareState Illegal, current prepareState = " + prepareState));
			return;
		}
		prepareState = PrepareState.preparebegin;
		// Resets the overlay to an opaque background with the logo and an empty buffer text;
		// lastBuffer -1 marks a fresh start.
		mBufferView.setVisibility(View.GONE);
		mBufferTextView.setText("");
		mLogoImage.setVisibility(View.VISIBLE);
		setBackgroundColor(mContext.getResources().getColor(
				R.color.player_background_color));
		lastBuffer = -1;
		// The play box stays disabled until hidePrepareView, and initData checks it without firing
		// the pause handlers.
		setViewEnabled(false);
		initData();
	}

	@Override
	public void showPrepareingView() {
		// Must follow showPrepareView; any other state is logged and ignored.
		if(prepareState != PrepareState.preparebegin){
			new IllegalStateException("prepareState Illegal, current prepareState = " + prepareState).printStackTrace();
			QihooLog.error(TAG, "showPrepareingView", "prepareState != PrepareState.preparebegin........");
			return;
		}
		prepareState = PrepareState.prepareing;
		showBufferView();
		mBufferTextView.setText(mContext.getResources().getString(
				R.string.player_buffering_init_txt));
	}
	
	private void setViewEnabled(boolean enabled){
		mPlayerCheckBox.setEnabled(enabled);
	}
	
	private void initData(){
		// Detaching the listener keeps setChecked(true) from running onCheckedChanged; the
		// listener is reattached right after.
		mPlayerCheckBox.setOnCheckedChangeListener(null);
		mPlayerCheckBox.setChecked(true);
		mPlayerCheckBox.setOnCheckedChangeListener(this);
	}
	@Override
	public void hidePrepareView() {
		// Valid only while preparing. It ends preparation, re-enables the play box, drops the
		// background and logo, and shows the bars with auto-hide armed.
		if (!isPrepareing()) {
			QihooLog.error(TAG, "hidePrepareView", new IllegalStateException("hidePrepareView prepareState Illegal, current prepareState = " + prepareState));
			return;
		}
		prepareState = PrepareState.prepared;
		lastBuffer = 100;
		setViewEnabled(true);
		setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		mLogoImage.setVisibility(View.GONE);
		hideBufferView();
		show();
	}

	@Override
	public void showCompleteView() {
	}

	@Override
	public void onError(int extra) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void setPlayerData(Object object) {
		if (object != null) {
			if (object instanceof PlayerInfo){
				
			}
			
		}
	}

	@Override
	public void setDuration(int progress) {
	
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On ACTION_UP, hidden bars are shown, and shown bars are hidden unless the tap lands
		// inside the top or bottom bar.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (!isDisable) {
				if (isShow()) {
					boolean isPoint = pointInControlView(event.getX(), event.getY());
					if (!isPoint) {
						hide();
					}
		
				} else {
					show();
				}
			}
			break;
		default:
			break;
		}
		// Both paths return true, so this view consumes every touch it receives, including the
		// ACTION_DOWN needed to get the later ACTION_UP.
		if (mPlayerCheckBox.isChecked() && !isPrepareing()) {
			return true;
		}
		return true;
	}
	
	private boolean pointInControlView(float x, float y) {
		if (PlayerViewUtils.isPointInsideView(x, y, mTopView) || PlayerViewUtils.isPointInsideView(x, y, mBottomView)) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both title views ask the view listener to finish the player; the header back button
		// comes from the popup layout built in inflatePopupLayout.
		if (id == R.id.player_title_txt || id == R.id.player_title_txt1) {
			if (mViewListener != null){
				mViewListener.finishPlayer(this);
			}
		} else if (id == R.id.ah_header_back_btn) {
			hideWindow();
		}  else if (id == R.id.player_pause_box) {
			// The CheckBox has already toggled, so checked means the user resumed and unchecked
			// means the user paused.
			boolean isChecked = mPlayerCheckBox.isChecked();
			if (isChecked) {
				if (mPlayer != null){
					mPlayer.start();
				}
				if (mViewListener != null){
					mViewListener.notifyPauseCheck(true);
				}
			}else {
				if (mPlayer != null){
					mPlayer.pause();
				}
				if (mViewListener != null){
					mViewListener.notifyPauseCheck(false);
				}
			}
			// The visibility passed in is the inverse of the one applied. Example: resuming during
			// buffering passes GONE, and the buffer view becomes VISIBLE again; pausing hides it.
			checkBufferView(isChecked ? View.GONE : View.VISIBLE);
		}
	}
	/**
	 * Set by updateBuffer for 0 to 99 and by showNetworkErrorView, cleared at 100. While true,
	 * checkBufferView acts and setPlayerCheck is ignored.
	 */
	private boolean isVideoBuffer;
	private void checkBufferView(int otherViewVISIBLE){
		if (isVideoBuffer){
			if (otherViewVISIBLE == View.VISIBLE){
				mBufferView.setVisibility(View.GONE);
			}else{
				mBufferView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int checkboxId = buttonView.getId();
		// Opening the source window returns early after stopping auto-hide, so the bars stay while
		// the popup is up. Every other change, including the uncheck done when the popup is
		// dismissed, restarts the timer.
		if (checkboxId == R.id.player_change_source_box) {
			if (isChecked) {
				showAnthologyWindow();
				stopDelayHide();
				return;
			}
		} else if (checkboxId == R.id.player_fullscreen_box) {
			// Full screen is requested on both check and uncheck of this box.
			if (mViewListener != null) {
				mViewListener.fullScreenPlay(this);
			}
		} else if (checkboxId == R.id.player_favority_box) {
			if (mFavorityListener != null) {
				mFavorityListener.doFavority(isChecked);
			}
		}
		stopDelayHide();
		startDelayHide();
	}
	
	@Override
	public void updatePlayProgress(int progress) {
	}

	@Override
	public void showPlayErrorView() {
		Log.e("CBL", "ShortSmallPlayerView, showVideoErrorView .......");
		// Disables the play box and swaps in a static frame, so the next showBufferView reloads
		// the animation. Forcing prepared lets a later showPrepareView pass its check.
		setViewEnabled(false);
		mBufferAnim.stop();
		mBufferImage.setImageResource(R.drawable.v5_common_buffering_4);
		mBufferTextView.setText(mContext.getResources().getString(
				R.string.player_format_video_error_txt));
		mBufferView.setVisibility(View.VISIBLE);
		prepareState = PrepareState.prepared;
	}

	@Override
	public void showNetworkErrorView() {
		// Marks the view as buffering, so setPlayerCheck is ignored until buffering reaches 100;
		// unlike showPlayErrorView, the play box stays enabled.
		isVideoBuffer = true;
		mBufferAnim.stop();
		mBufferImage.setImageResource(R.drawable.v5_common_buffering_4);
		mBufferTextView.setText(mContext.getString(R.string.netstat_no_avaliable));
		mBufferView.setVisibility(View.VISIBLE);
		lastBuffer = -2;
		prepareState = PrepareState.prepared;
	}

	public void changePlayError() {
		// The bars are shown with auto-hide stopped, so they stay up beside the error message.
		show();
		mBufferView.setVisibility(View.VISIBLE);
		mBufferTextView.setText(R.string.player_buffer_error_txt);
		mBufferAnim.stop();
		mBufferImage.setImageResource(R.drawable.v5_common_buffering_4);
		stopDelayHide();
		lastBuffer = -4;
		prepareState = PrepareState.prepared;
	}

	@Override
	public void setPlayViewListener(IPlayerViewListener listener) {
		this.mViewListener = listener;
	}
	
	public void setFavorityListener(IFavorityListener favorityListener) {
		this.mFavorityListener = favorityListener;
	}

	public void setDisable(boolean isDisable) {
		this.isDisable = isDisable;
		if (isDisable) {
			hide();
			mBufferView.setVisibility(View.GONE);
		} else {
			// When re-enabled during preparation, the buffer view is shown again along with the
			// bars.
			if(isPrepareing()){
				mBufferView.setVisibility(View.VISIBLE);
			}
			show();
		}
	}
	
	
	public void setPlayerCheck(boolean isCheck) {
		// External play state is ignored while buffering or after a network error.
		if (isVideoBuffer){
			return;
		}
		setPlayerCheckView(isCheck);
	}
	
	private void setPlayerCheckView(boolean isCheck){
	// Acts only on a real change: it hides the buffer view and re-enables the box before setting
	// it, and once initData has registered the listener, that setChecked restarts auto-hide.
	if (isCheck != mPlayerCheckBox.isChecked()) {
			hideBufferView();
			mPlayerCheckBox.setEnabled(true);
			mPlayerCheckBox.setChecked(isCheck);
		}
	}
	@Override
	public void showResume(){
		setPlayerCheckView(true);
	}

	@Override
	public void showSuspend(){
		setPlayerCheckView(false);
	}
	
	public boolean isPlayerCheck() {
		return mPlayerCheckBox.isChecked();
	}

	public int getVideoBuffer() {
		return lastBuffer;
	}

	public void setTitle(String title) {
		// A null or empty title keeps the current one. HTML is reduced to plain text before
		// display, and only the first title view is updated.
		if (!TextUtils.isEmpty(title)) {
			title = PlayerViewUtils.getNewString(Html.fromHtml(title).toString());
			mTitleTextView.setText(title);
		}
	}
	
	public void setFavorityState(boolean isFavority){
		if (mFavorityCheckBox != null) {
			mFavorityCheckBox.setChecked(isFavority);
		}
	}
	
	private void changePlaySource() {
		// Without a player this does nothing. Otherwise, forcing prepared first lets
		// showPrepareView pass its check even in the middle of preparation.
		if (mPlayer != null) {
			mPlayer.controllablePause();
			prepareState = PrepareState.prepared;
			showPrepareView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions beyond the adapter count are ignored. Any valid tap closes the popup, but
		// picking the already selected source does nothing more. Otherwise the selection moves,
		// the prepare view is shown, and the listener plays the new index, in that order.
		if (mVideoSourceAdapter != null && mVideoSourceAdapter.getCount() > position) {
			hideWindow();
			if (parent.getAdapter() instanceof LiveVideoSourceAdapter) {
				LiveVideoSourceAdapter adapter = ((LiveVideoSourceAdapter) parent.getAdapter());
				int selectPos = adapter.getSelectPosition();
				if (selectPos != position) {
					adapter.setSelectPosition(position);
					adapter.notifyDataSetChanged();
					changePlaySource();
					if (mViewListener != null){
						mViewListener.playVideo(this,position);
					}
				}
			}
		}
	}
	
	public void setLiveSourceList(List<String> urlList) {
		// The source box appears only for two or more URLs. With one or none it is hidden, and any
		// popup built earlier is left as it is.
		if (urlList != null && urlList.size() > 1) {
			mChangeSourceCheckBox.setVisibility(View.VISIBLE);
			initQualityWindow(urlList.toArray());
		} else {
			mChangeSourceCheckBox.setVisibility(View.GONE);
		}
	}

	private void showAnthologyWindow() {
		// Relies on the popup and adapter from initQualityWindow; the source box becomes visible
		// only once they exist.
		if (mSourcePopupWindow.isShowing()) {
			hideWindow();
		} else {
			mSourcePopupWindow.showAtLocation(mChangeSourceCheckBox, Gravity.CENTER, 0, 0);
			mVideoSourceAdapter.notifyDataSetChanged();
		}
	}

	private void hideWindow() {
		if (mSourcePopupWindow != null && mSourcePopupWindow.isShowing()) {
			// Dismissing runs the dismiss listener, which unchecks the source box, and auto-hide
			// is restarted.
			mSourcePopupWindow.dismiss();
			startDelayHide();
		}
	}
	
	private void initQualityWindow(Object[] items) {
		// An existing popup is reused by replacing the adapter's items; otherwise a full-screen,
		// focusable, outside-touchable popup is built.
		if (mSourcePopupWindow != null && mVideoSourceAdapter != null) {
			mVideoSourceAdapter.reset();
			mVideoSourceAdapter.addItems(items);
			return;
		}
		View view = inflatePopupLayout(items);
		mSourcePopupWindow = new PopupWindow(view);
		mSourcePopupWindow.setAnimationStyle(R.style.PopupWindowOpenCloseAnim);
		DisplayMetrics outMetrics = this.getResources().getDisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mSourcePopupWindow.setWidth(outMetrics.widthPixels);
		mSourcePopupWindow.setHeight(outMetrics.heightPixels);
		Log.d(TAG, "initQualityView widthPixels: " + outMetrics.widthPixels + ", heightPixels: " + outMetrics.heightPixels);
		Drawable dw = this.getResources().getDrawable(android.R.color.black);
		// An alpha of 140 out of 255 gives a black backdrop at about 55% opacity.
		dw.setAlpha(140);
		mSourcePopupWindow.setBackgroundDrawable(dw);
		mSourcePopupWindow.setOutsideTouchable(true);
		mSourcePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Unchecking the box lets it open the popup again, and the change passes through
				// onCheckedChanged, restarting auto-hide.
				mChangeSourceCheckBox.setChecked(false);
			}
		});
		mSourcePopupWindow.setFocusable(true);
		mSourcePopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches handled by the content view itself close the popup; the header and
				// divider image consume their own touches, so tapping them keeps it open.
				hideWindow();
				return false;
			}
		});
		mSourcePopupWindow.update();
	}

	private View inflatePopupLayout(Object[] items) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.v5_header_window_layout, null);
		TextView sourceHeaderViewTextView = (TextView) view.findViewById(R.id.ah_header_text_txt);
		TextView closeImageView = (TextView) view.findViewById(R.id.ah_header_back_btn);
		closeImageView.setVisibility(View.VISIBLE);
		sourceHeaderViewTextView.setText(R.string.player_quality_title_txt);
		View header = view.findViewById(R.id.header_body_divider);
		// 拦截触摸，避免点击头部时关闭弹窗
		header.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ImageView imgView = (ImageView) view.findViewById(R.id.header_body_divider_img);
		imgView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		closeImageView.setOnClickListener(this);

		ListView listView = (ListView) view.findViewById(R.id.anthology_src_list);
		listView.requestFocus();
		listView.setOnItemClickListener(this);
		// The adapter is created once, and items are appended to it.
		if (mVideoSourceAdapter == null) {
			mVideoSourceAdapter = new LiveVideoSourceAdapter(mContext,false);
		}
		mVideoSourceAdapter.addItems(items);
		listView.setAdapter(mVideoSourceAdapter);
		return view;
	}

	//同步视频源
	public void synPlaySource(int index){
		// Updates the selection without notifyDataSetChanged, so the list redraws the next time it
		// is notified, for example when showAnthologyWindow opens it.
		if (mVideoSourceAdapter != null) {
			if (mVideoSourceAdapter.getSelectPosition() != index) {
				mVideoSourceAdapter.setSelectPosition(index);
			}
		}
	}
	
	/**
	 * 更改播放源index
	 * 
	 * @param index
	 */
	public void changePlaySourceIndex(int index) {
		// Same as synPlaySource, but it refreshes the list at once.
		if (mVideoSourceAdapter != null) {
			if (mVideoSourceAdapter.getSelectPosition() != index) {
				mVideoSourceAdapter.setSelectPosition(index);
				mVideoSourceAdapter.notifyDataSetChanged();
			}
		}
	}

	
	public boolean isShowSourceWindow() {
		if (mSourcePopupWindow != null && mSourcePopupWindow.isShowing()) {
			return true;
		}
		return false;
	}

}

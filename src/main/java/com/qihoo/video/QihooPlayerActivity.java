/*
 * Full-screen video player activity that turns an incoming intent into a playable source and
 * drives a QihooVideoView through playback. onCreate builds the views and then calls requestData.
 * requestData first makes sure the native player libraries are loaded; if they are not, it
 * downloads them and the download listener retries. It then picks a source from a URI query, a
 * file or content URI, or a serialized PlayerInfo extra: local files, direct URLs, JSON play data,
 * or a stream URL resolved asynchronously. Player callbacks for prepared, position, buffering,
 * completion and error update the shared playInfo, which carries episode index, timestamp and site
 * selection, and feed watch history, error reports and auto-advance. A broadcast receiver handles
 * network changes, and pre-roll ad flags decide whether pause and resume go to the ad or to the
 * main stream.
 */
package com.qihoo.video;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.so.SoDownloadManager;
import com.qihoo.download.impl.so.SoDownloadManager.IDowloadSoListener;
import com.qihoo.download.impl.so.SoDownloadUtils;
import com.qihoo.download.impl.video.m3u8.M3u8Info;
import com.qihoo.download.impl.video.m3u8.M3u8Info.VideoDownloadSegment;
import com.qihoo.download.impl.video.m3u8.M3u8Tools;
import com.qihoo.qplayer.JsonVideoSource;
import com.qihoo.qplayer.LocalVideoSource;
import com.qihoo.qplayer.NormalVideoSource;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.QMediaPlayer.OnBufferingUpdateListener;
import com.qihoo.qplayer.QMediaPlayer.OnCompletionListener;
import com.qihoo.qplayer.QMediaPlayer.OnErrorListener;
import com.qihoo.qplayer.QMediaPlayer.OnPositionChangeListener;
import com.qihoo.qplayer.QMediaPlayer.OnPreparedListener;
import com.qihoo.qplayer.QMediaPlayer.OnSeekCompleteListener;
import com.qihoo.qplayer.QMediaPlayer.States;
import com.qihoo.qplayer.QUtils;
import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.httpservices.ParallelAsyncTask;
import com.qihoo.video.httpservices.ReportPlayErrorRequest;
import com.qihoo.video.httpservices.StreamUrlRequest;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.VideoWebSite;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.model.WebsiteStatus;
import com.qihoo.video.player.IPlayerViewListener;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.player.PlayerView;
import com.qihoo.video.player.PlayerViewController;
import com.qihoo.video.player.PlayerViewUtils;
import com.qihoo.video.player.PlayerViewUtils.NetConnectStatus;
import com.qihoo.video.player.QihooVideoView;
import com.qihoo.video.privateutils.PlayFolder;
import com.qihoo.video.privateutils.PlayFolderInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.LoadLibraryUtils;
import com.qihoo.video.utils.MaskHelper;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.URLEncodeing;
import com.qihoo.video.utils.Utils;
import com.qihoo.video.utils.VideoRequestUtils;
import com.qihoo.video.utils.VideoRequestUtils.OnVideoRequestListener;
import com.qihoo.video.utils.VideoRequestUtils.RequestError;
import com.qihoo.video.utils.VideoRequestUtils.VideoRequestParams;
import com.qihoo.video.utils.XstmUrlBuilder;
import com.qihoo.video.utils.ZhuShouUtils;
import com.qihoo.video.widget.DownloadSoView;
import com.qihoo.xstmcrack.XstmInfo;
import com.qihoo.xstmcrack.httpservices.XstmAsyncRequest;
import com.qihoo.xstmcrack.httpservices.XstmAsyncRequest.OnXstmRecivedDataListener;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player and request listener interfaces itself, so the video view and request
 * utilities call straight back into this activity; subclasses can override isNeedToAddVideoAd,
 * childResume, onDialogConfirm3G and onWifiConnected to change ad and network behaviour.
 */
public class QihooPlayerActivity extends FrameActivity implements OnVideoRequestListener, IPlayerViewListener, OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnPositionChangeListener,
		OnErrorListener {

	private static final String TAG = "QihooPlayerActivity";

	protected ViewGroup mPlayerLayout = null;
	protected PlayerInfo playInfo = null; //视频实体
	protected QihooVideoView mVideoView;
	protected PlayerViewController mViewContorller;
	protected PlayerView mPlayerControlView = null; //主体控制界面
	//视频播放信息实体
	public static final String PLAY_INFO = "playInfo";
	/**
	 * Message codes for mHandler: CREAT_MASK shows the one-time guide overlay, CANCEL ends
	 * playback as a failure, PREPARE_TIMEOUT reports error 3 unless onPrepared removed it first,
	 * and AD_REQUEST_TIME_OUT_MSG clears the ad source.
	 */
	public static final int CREAT_MASK = 2;
	public static final int CANCEL = 3; 
	public static final int PREPARE_TIMEOUT = 4;
	public static final int COUNT_DOWN = 7;
	public static final int AD_REQUEST_TIME_OUT_MSG = 8;
	//AlertDialog
	private AlertDialog m3GDialog;
	//Send Message
	public static final String SEND_MSG = "com.qihoo.video.exitplayer";//com.qihoo.video.exitplayer 
	//上一个
	private WebsiteInfo mLastWebSiteInfo;
	/**
	 * Stream description from the last successful request; isControllablePlay treats a non-empty
	 * value as proof that a playable source was set.
	 */
	protected String jsonPlayData;
	private VideoRequestParams param; //视频请求参数
	/**
	 * Counts buffer completions after playback started: onBufferingUpdate increments it and each
	 * finished seek decrements it. A positive count with a nonzero position is reported as error 4
	 * on quality change and on destroy, then reset to 0.
	 */
	private int slownessCount;
	/**
	 * Last network status seen by the receiver; a repeated broadcast with the same status returns
	 * early, so the mobile-data dialog is not raised twice for one change.
	 */
	private NetConnectStatus mLastNetStatus;
	private IntentFilter filter;
	/**
	 * Set only in onCompletion just before finish, so the history written on destroy stores the
	 * full duration instead of the last position.
	 */
	protected boolean mIsComplete;
	private OnVerifyListener mVerifyListener; //认证回调
	protected int mCountDown;

	/** 是否开启 贴片广告 开关 */
	private Boolean mIsAdEnabled = false;

	/** 贴片广告是否播放完毕 */
	private Boolean mIsAdFinished = false;

	// =============== AD BEGIN ===============
	/** 广告播放地址 */
	private String mAdPlayUrl;
	/** 广告总长度 */
	private long mAdTotalDuration = 0;
	/** 可播放的最大长度 */
	private long mAdMaxPlayDuration;
	/** 允许的播放长度 = Min( mAdMaxPlayDuration, mAdTotalDuration ) */
	private long mAdAllowedTotalDuration = -1;
	/** 当前广告播放时间(ms) */
	protected long mAdCurPlayPosition = 0;

	/**
	 * Obtained in onCreate after requestData; onKeyDown uses it for the volume keys, and onDestroy
	 * clears it.
	 */
	private AudioManager mAudioManager;

	// =============== AD END ===============
	/** 贴片广告是否遭遇异常 */
	private Boolean mIsAdError = false;
	private int mVolumeBeforMute = 0;

	/**
	 * Set by requestData from playInfo's extra data when that is a DetailInfo, otherwise null.
	 */
	private DetailInfo mDetailInfo;
	/** 广告请求超时时限 */
	private final long AD_REQUEST_TIME_OUT = 3000;

	// =============== Daniu AD
	/** 贴片广告播放过程中大牛加速是否失败 */
	private Boolean mIsXstmFailedWhenPlayingAd = false;
	// ===============

	private final String SHOW_AD = "1";

	/**
	 * While true, network recovery, dialog confirmation and resume leave an unfinished ad alone
	 * instead of starting or resuming it.
	 */
	private Boolean mIsDetailDisplay = false;
	private long mediaVStartTime;
	// ===============

	protected void setContentView() {

		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//屏幕横屏
		if (Build.VERSION.SDK_INT < 9) {
			// Only below API 9 is landscape requested here; on later versions this method requests
			// no orientation.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		//设置全屏视图
		setContentView(R.layout.activity_player);
	}
	
	/**
	 * 视频内容返回校验状态
	 * @param mVerifyListener
	 */
	public void setOnVerifyListener(OnVerifyListener mVerifyListener){
		this.mVerifyListener = mVerifyListener;
	}

	/**
	 * Order matters: init must create the controller and video view before requestData sets a data
	 * source on mVideoView. The guide overlay is posted 200 ms later through mHandler rather than
	 * built inline.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//设置视图
		setContentView();

		//初始化数据
		init();

		//播放请求
		requestData();

		//声音管理器
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		//开启显示新手引导界面给 Handler
		mHandler.sendEmptyMessageDelayed(CREAT_MASK, 200);
	}

	/**
	 * The stored intent is replaced first because requestData and isLocalFile both read
	 * getIntent(); the existing video view and receiver are reused.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		//播放请求
		requestData();
	}
	
	/**
	 * Receives progress for the native library download started by checkSoLib. On success it
	 * initialises the player core and reruns requestData, which then passes checkSoLib only if the
	 * libraries loaded.
	 */
	private SoDownloadManager.IDowloadSoListener mDowloadSoListener = new IDowloadSoListener() {

		@Override
		public void onDownloadSucess(final AbsDownloadTask task) {

			try {
				
				Log.d("meng", "onDownloadSucess");
				
				hideDownloadSoView();

				//实例化视频内核
				QUtils.init();

				// requestData is retried only when the common libraries load; otherwise the
				// activity stays on the download view with nothing playing.
				if (LoadLibraryUtils.loadCommonLibrary()) {
					requestData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onDownloadSizeChanged(final AbsDownloadTask task) {
			if (task != null) {
				// Integer percentage; a total of 0 or less yields 0 so there is no division by
				// zero. Example: 3,000,000 of 12,000,000 bytes gives 25.
				int progress = task.getTotalSize() > 0 ? (int) (task.getDownloadSize() * 100 / task.getTotalSize()) : 0;

				mDownloadSoProgressBar.setProgress(progress);
				
				// update textview margin left
				if( downloadSoTextViewMarginsLeft  > 0 )
				{
					// Moves the label with the filled end of the bar: starting margin plus the
					// filled share of the bar width. Example: margin 150 and a 400 px bar at 25%
					// give 150 + 100 = 250.
					int ll = downloadSoTextViewMarginsLeft +  mDownloadSoProgressBar.getWidth() * progress /100;
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.setMargins(ll, 0, 0, 0);
					mDownloadSoTextView.setLayoutParams(lp);
					mDownloadSoTextView.setText(progress+"%");
				}
			}

		}

		@Override
		public void onDownloadFailed(final AbsDownloadTask task) {

			// Nothing can play without the libraries, so a failed download closes the player after
			// the toast.
			Toast.makeText(QihooPlayerActivity.this, R.string.function_fail_des, Toast.LENGTH_LONG).show();
			QihooPlayerActivity.this.finish();
		}

	};
	/**
	 * Built with the default constructor, so it is bound to the looper of the thread that
	 * constructs the activity; delayed UI work and the preparation timeout go through it.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREAT_MASK:
				//初始化新手引导角标
				MaskHelper helper = new MaskHelper();
				helper.createOnce(QihooPlayerActivity.this, R.layout.mask_player_guide, "KEY_PLAYER_GUIDE");
				break;
			case CANCEL:
				cancel();
				break;
			case PREPARE_TIMEOUT:
				// Fires only when onPrepared has not removed it within 10 s of onRequestSucess
				// setting the JSON source.
				reportPlayError(3);
				break;
			case AD_REQUEST_TIME_OUT_MSG:
				// Giving the view an empty NormalVideoSource as the ad source drops the ad.
				mHandler.removeMessages(AD_REQUEST_TIME_OUT_MSG);

				// clear ad
				mVideoView.setAdDataSource(new NormalVideoSource(""));

				break;
			case 10:
				//设置下载进度文字的左边距
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDownloadSoTextView.getLayoutParams();
				params.leftMargin = 200;
				break;
			}
		}
	};
	
	/**安装so lib 进度条**/
	private ProgressBar mDownloadSoProgressBar;
	/**安装so lib 进度textview**/
	private TextView mDownloadSoTextView;

	/**安装so lib 进度条和textview parent container**/
	private DownloadSoView mDownloadSoView;
	/**安装so download tv textview初始化**/
	
	private int downloadSoTextViewMarginsLeft = 0;

	/**
	 * Builds the controller, the library-download view, the control view, the request params and
	 * the video view, then registers the receiver. onDestroy unregisters it, so init must run
	 * exactly once per activity instance.
	 */
	protected void init() {
		mViewContorller = new PlayerViewController();
		mPlayerLayout = (ViewGroup) findViewById(R.id.video_player_layout);
		mDownloadSoView = new DownloadSoView(this);
		mDownloadSoProgressBar = (ProgressBar) mDownloadSoView.findViewById(R.id.download_so_progressbar);
		mDownloadSoTextView = (TextView) mDownloadSoView.findViewById(R.id.download_so_tv);

		/**
		 * mDownloadSoTextView 初始偏移计算
		 */
		measureView(mDownloadSoProgressBar);
		measureView(mDownloadSoTextView);
		
		// The views are not attached yet, so they are measured with unconstrained specs to get
		// their natural widths, and the larger screen side is used as the landscape width.
		// Example: a 1920 px screen, 600 px bar and 80 px label put the bar at (1920 - 600) / 2 =
		// 660, so the label margin is 660 - 40 = 620, centring the label on the bar's left end.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int ww = Math.max(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
		int pw = (ww - mDownloadSoProgressBar.getMeasuredWidth()) / 2;
		downloadSoTextViewMarginsLeft = pw - mDownloadSoTextView.getMeasuredWidth() / 2;
		
		Log.d("meng", downloadSoTextViewMarginsLeft+":"+mDownloadSoProgressBar.getMeasuredWidth()+"  "+mDownloadSoTextView.getMeasuredWidth());
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(downloadSoTextViewMarginsLeft, 0, 0, 0);
		mDownloadSoTextView.setLayoutParams(lp);

		// The control view is added first, but the video view is inserted at index 0 afterwards,
		// so the video always lies beneath the controls.
		createControllView();
		param = new VideoRequestParams();
		createQihooVideoView();

		// Listens for connectivity, screen on/off and user-present broadcasts, plus SEND_MSG,
		// which lets other components close the player.
		filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(SEND_MSG);
		registerReceiver(receiver, filter);
	}

	/**
	 * Activity创建之后初始化播放对象
	 */
	private void createQihooVideoView() {
		// The previous view is released and removed first, so only one player is ever attached to
		// mPlayerLayout.
		if (mVideoView != null) {
			destroyQihooVideoView();
		}
		mVideoView = new QihooVideoView(this);
		// Ad support is fixed at creation from isNeedToAddVideoAd, which returns false in this
		// class.
		mVideoView.enableAd(isNeedToAddVideoAd());

		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fParams.gravity = Gravity.CENTER;

		mPlayerLayout.addView(mVideoView, 0, fParams);

		setVideoView();
	}

	/**
	 * 创建并添加播放控制界面
	 */
	protected void createControllView() {
		// The control view is created and registered with the controller only once; later calls
		// just re-add the same instance. It must already be detached from mPlayerLayout, as
		// setAdVideoView does, because adding a view that still has a parent throws
		// IllegalStateException.
		if (mPlayerControlView == null) {
			mPlayerControlView = new PlayerView(this);
			mPlayerControlView.setPlayViewListener(this);
			mViewContorller.addContorollerView(mPlayerControlView);
		}
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		fParams.gravity = Gravity.CENTER;
		mPlayerLayout.addView(mPlayerControlView, fParams);
	}

	private void destroyQihooVideoView() {
		mPlayerLayout.removeView(mVideoView);
		mVideoView.release();
		mVideoView = null;
	}

	/**
	 * Reacts to a switch to mobile data, and playInfo must be non-null. If playInfo's one-shot
	 * flag says the alert was already accepted, the flag is cleared and playback continues
	 * untouched. Otherwise the ad is paused, or the main stream is backed up and stopped; the view
	 * is marked as on 3G and the confirmation dialog is shown, with negativeListener running on
	 * continue.
	 */
	private void playVideoShow3GDialog(final DialogInterface.OnClickListener negativeListener) {
		// 3G提醒对话框正在显示时忽略
		if ((m3GDialog != null) && m3GDialog.isShowing()) {
			return;
		}

		if (playInfo.getIsShow3GAlart()) {
			playInfo.setIsShow3GAlart(false);
		} else {
			if (mVideoView != null) {
				if (mIsAdEnabled && !mIsAdFinished) {
					mVideoView.pauseAd();
				} else {
					// backup comes before stop; onDialogConfirm3G and onWifiConnected later call
					// recover on the same view.
					mVideoView.backup();
					Log.i("jy", "3G Receiver and stop");
					mVideoView.stop();
				}
				mVideoView.set3G(true);
			}

			show3GTips(negativeListener);
		}
	}

	/**
	 * The positive button is labelled cancel and closes the player, and the negative button
	 * continues through negativeListener. Cancelling with back goes through cancel(), which ends
	 * the play as a failure.
	 */
	private void show3GTips(final DialogInterface.OnClickListener negativeListener) {
		m3GDialog = new AlertDialog.Builder(this).setTitle(R.string.connect_notify).setMessage(R.string.video_play_alart)
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						QihooPlayerActivity.this.finish();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.continue_play, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (negativeListener != null) {

							negativeListener.onClick(dialog, whichButton);
						}
						dialog.dismiss();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

						dialog.dismiss();
						QihooPlayerActivity.this.cancel();
					}
				}).show();
		// Touching outside does not dismiss the dialog, so the user has to choose a button.
		m3GDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Seeks to the saved timestamp after preparation unless the saved position is at or past the
	 * end. In that case catalogs 1 and 3 and local files restart from 0, while episodic content
	 * restarts from 0 only on the latest episode. Example: duration 2,400,000 ms, timestamp
	 * 2,400,000, catalog 2, play index 9 and updated info 10 give 9 + 1 == 10, so playback starts
	 * at 0.
	 */
	private void preparedSuccess() {
		int timeStamp = (int) playInfo.getPlayTimeStamp();
		int totalDuration = mVideoView.getDuration();			

		//所播放视频已经播放完毕，重置为从头播放
		if (totalDuration>0 && timeStamp >= totalDuration) {

			final byte cat = playInfo.getCatlog();
			if (playInfo.getIsLocalFile() || cat == 1 || cat == 3) {
				timeStamp = 0;  //从最初开始播放

			} else if (playInfo.getVideoWebSite() != null && playInfo.getVideoWebSite().getSelectedWebsiteInfo() != null) {

				final int playIndex = playInfo.getPlayCount();
				//所播放视频已经播放到最新进度，重置为从头播放  
				   
				if (playIndex + 1 == playInfo.getVideoWebSite().getSelectedWebsiteInfo().getUpdatedInfo()) {
					timeStamp = 0;  //从最初开始播放
				}
			}
		}
		//设置视频播放进度
		if (timeStamp > 0) {
			// A timestamp of 0 or less skips the seek and playback starts where the player begins
			// by default.
			mVideoView.seekTo(timeStamp);
		}
	}

	/**
	 * 视频播放暂停触发
	 */
	@Override
	protected void onPause() {

		// While an unfinished ad plays, only the ad is suspended and no history is written;
		// mIsAdSuspendCalled tells later code to resume the ad rather than restart it. Otherwise
		// history is saved (except for magic downloads), and the main stream is suspended only if
		// a source was actually set.
		Log.e("CBL", "QihooPlayerActivity onPause.........");

		super.onPause();

		// Lets onPrepared defer the seek until resume when preparation finishes while the activity
		// is paused.
		isPause = true;

		//播放广告采用了另外的一套播放体系
		if (mIsAdEnabled && !mIsAdFinished) {
			if(mIsAdEnabled && !mIsAdFinished )
			{
				mVideoView.suspend();
				mIsAdSuspendCalled = true;
			}
		} else {
			if (playInfo != null && playInfo.getDownloadType() != DownloadType.TYPE_MAGIC) {
				saveHistory(mIsComplete);
			}
			if (playInfo != null && isControllablePlay() && mVideoView != null) {
				mVideoView.suspend();
			}
		}

		if(mPlayerControlView!=null){
			mPlayerControlView.stopControlLight();
		}
	}

	/**
	 * True after onPause suspended an unfinished ad; onDialogConfirm3G and childResume clear it
	 * once they resume the ad.
	 */
	private boolean mIsAdSuspendCalled = false;

	public boolean isNotLocalFile() {
		if (playInfo != null && !playInfo.getIsLocalFile()) {
			return true;
		}
		return false;
	}

	/**
	 * Handles the broadcasts registered in init. Connectivity changes matter only for non-local
	 * playback and only when the status differs from the last one: mobile data asks for
	 * confirmation, a disconnection without Wi-Fi shows a toast, and Wi-Fi resumes playback.
	 * SEND_MSG closes the player with go-home turned off, and user-present resumes the view if
	 * this activity is on top.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (isNotLocalFile()) {
					NetConnectStatus status = PlayerViewUtils.getNetConnectStatusFromIntent(intent);
					if (status == mLastNetStatus) {
						return;
					}
					mLastNetStatus = status;
					if (status == NetConnectStatus.CONNECTION_3G) {
						// 弹出对话框 询问是否播放
						playVideoShow3GDialog(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								onDialogConfirm3G();
							}
						});
					} else if (status == NetConnectStatus.DISCONNECTION && !NetWorkState.isWifi(QihooPlayerActivity.this)) {
						Toast.makeText(QihooPlayerActivity.this, com.qihoo.video.user.R.string.player_network_error, Toast.LENGTH_SHORT).show();
					} else if (status == NetConnectStatus.CONNECTION_WIFI) {
						onWifiConnected();
					}
				}
			} else if (SEND_MSG.equals(action)) {
				if (playInfo != null) {
					playInfo.setGoHomePage(false);
				}
				QihooPlayerActivity.this.finish();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				Log.e("CBL", "QihooPlayerActivity, receiver, ACTION_USER_PRESENT");
				if (Utils.isTopActivity(QihooPlayerActivity.this)) {
					if (mVideoView != null) {
						Log.e("CBL", "QihooPlayerActivity, receiver, will call mVideoView resume");
						// Resumes only when this activity is in front, so unlocking the phone over
						// another app starts no sound here.
						mVideoView.resume();
					}
				}
			}
		}
	};

	/**
	 * Runs when the user chooses to continue on mobile data. A suspended ad is resumed and a
	 * never-started ad is started; otherwise recover restores the main stream that
	 * playVideoShow3GDialog backed up.
	 */
	protected void onDialogConfirm3G() {
		if( mVideoView == null )
			return;
		mVideoView.set3G(false);
		Log.i("jy", "3G Receiver and recover");
		if (mIsAdEnabled && !mIsAdFinished) {
			if(!mIsDetailDisplay){
				if(mIsAdSuspendCalled){
					mVideoView.resume();
					mIsAdSuspendCalled = false;
				}
				else
					mVideoView.startAd();
			}
		} 
		else
		{
			mVideoView.recover();
		}
	}

	/**
	 * Restarts playback only when the video is visible, the screen is unlocked and this activity
	 * is on top, dismissing an open mobile-data dialog first. mVideoView must be non-null.
	 */
	protected void onWifiConnected() {
		Log.e("CBL", "QihooPlayerActivity, receiver CONNECTION_WIFI");
		mVideoView.set3G(false);
		if (mVideoView.getVisibility() == View.VISIBLE) {
			if (!Utils.isScreenLocked(this)) {
				if (Utils.isTopActivity(this)) {
					if (m3GDialog != null && m3GDialog.isShowing()) {
						m3GDialog.dismiss();
					}

					Log.e("CBL", "QihooPlayerActivity, mIsAdEnabled = " + mIsAdEnabled + ", mIsAdFinished = " + mIsAdFinished);
					if (mIsAdEnabled && !mIsAdFinished) {
						Log.e("CBL", "QihooPlayerActivity, mIsDetailDisplay = " + mIsDetailDisplay);
						if(!mIsDetailDisplay)
							mVideoView.startAd();
					} else {
						Log.e("CBL", "QihooPlayerActivity, receiver will call recover");
						mVideoView.recover();
					}
				}
			}
		}
	}

	/**
	 * Wires the controller and every player listener to this activity; each newly created
	 * QihooVideoView needs this before a data source is set.
	 */
	private void setVideoView() {
		mVideoView.setMediaController(mViewContorller);
		mViewContorller.showPrepareView();
		mVideoView.setOnCompletetionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPositionChangeListener(this);
		mVideoView.setOnBufferListener(this);

		mVideoView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(QMediaPlayer mp) {
				// A seek starts a buffering cycle that is not a slowdown. isSeekBuffer makes
				// onClickAgent skip that cycle, and the decrement cancels the increment
				// onBufferingUpdate makes when it reaches 100%.
				isSeekBuffer = true;
				slownessCount--;
			}
		});

		mVideoView.addPrepareingListener(new QihooVideoView.IPrepareingListener() {
			@Override
			public void onPrepateing() {
				Log.e("CBL", "QihooPlayerActivity, onPrepateing showPrepareingView.....");
				mPlayerControlView.showPrepareingView();
			}
		});
	}

	@Override
	public void onPlayPositionChanged(QMediaPlayer mp, int currentPosition, int bufferredPosition) {
		// While a deferred seek is pending, the timestamp is frozen so childResume's
		// preparedSuccess still reads the saved position rather than the current one.
		mCurrentPosition = currentPosition;
		if (playInfo != null && !isPreparedScreenLocked) {
			playInfo.setPlayTimeStamp(mCurrentPosition);
		}
	}

	private int mCurrentPosition;

	/**
	 * Broadcasts the stock music app's pause command so other audio stops whenever the player
	 * resumes.
	 */
	protected void pauseMusic() {
		Intent freshIntent = new Intent();
		freshIntent.setAction("com.android.music.musicservicecommand.pause");
		freshIntent.putExtra("command", "pause");
		sendBroadcast(freshIntent);
	}

	/**
	 * Defers cancel() so a preceding toast can be read; callers here pass 2000 ms.
	 */
	private void cancelDelay(long time) {
		mHandler.sendEmptyMessageDelayed(CANCEL, time);
	}

	/**
	 * Marks the play as failed and broadcasts that state before finish, so finish uses STATE_FAIL
	 * as the result code; a separate play-fail broadcast follows.
	 */
	private void cancel() {
		/*播放失败*/
		mPlayState = STATE_FAIL;
		sendPlayerStateBroadcast();
		finish();
		Intent i = new Intent();
		i.setAction("com.qihoo.video.playFail");
		sendBroadcast(i);
	}

	/**
	 * Fills the request params from playInfo and starts the shared stream request; the result
	 * arrives in onRequestSucess or onRequestFailed.
	 */
	private void doVideoStreamParsing() {
		Log.d("meng", "doVideoStreamParsing");
		param.parseToParams(playInfo);
		VideoRequestUtils.INSTANCE.RequestData(param, this, this);
	}

	/**
	 * 根据不同类型记录用户的播放历史
	 * @param isComplete
	 */
	protected void saveHistory(boolean isComplete) {

		if (playInfo != null && mCurrentPosition > 0) {
			if (playInfo.getDownloadType() == DownloadType.TYPE_MAGIC) {
				SQLiteHelper.getInstance().updatedDownloadMagicPlayStatus(playInfo.getRefUrl(), playInfo.getVideoTitle(), true);
			} else if (playInfo.getVideoId() != null && !playInfo.getVideoId().equals("")) {
				writeWatchHistory(isComplete);
			}
		}
	}

	/**
	 * 记录观看历史
	 * @param isComplete
	 */
	public void writeWatchHistory(boolean isComplete) {
		// Builds a WatchHistory from playInfo; a completed play stores the view's full duration
		// instead of the current position.
		WatchHistory historyInfo = new WatchHistory();
		historyInfo.setCatalog(playInfo.getCatlog());
		historyInfo.setId(playInfo.getVideoId());
		historyInfo.setWatchTime(isComplete ? mVideoView.getDuration() : mCurrentPosition);
		historyInfo.setTitle(playInfo.getVideoTitle());
		historyInfo.setCreated(DateUtil.getCurrentTime());
		Log.d(getClass().toString(), "DateUtil.getCurrentTime() = " + DateUtil.getCurrentTime());
		historyInfo.setStatus(WatchHistory.WATCHHISORY_STATUS_ADD);
		historyInfo.setPlayIndex(playInfo.getPlayCount());
		historyInfo.setXstmType(playInfo.getPlayUrlType());
		// URL type 4 stores the stream-page URL; other types store the direct play URL.
		if (playInfo.getPlayUrlType() == 4) {
			historyInfo.setXstm(playInfo.getXstmUrl());
		} else {
			historyInfo.setXstm(playInfo.getPlayUrl());
		}
		historyInfo.setGoingToType(playInfo.getFromPage());

		if (playInfo.getVideoWebSite() != null) {
			// Assumes a selected website exists whenever a VideoWebSite is set.
			historyInfo.setWebSite(playInfo.getVideoWebSite().getSelectedWebsiteInfo().getWebsiteKey());
			historyInfo.setQuality(playInfo.getVideoWebSite().getSelectedWebsiteInfo().getQualityKey());
		}
		CacheDataManager.getInstance().getHistoryManager().addItem(historyInfo);

		/* 如果当前是播放本地文件，则修改已下载的状态 */
		if (playInfo.getIsLocalFile() && (playInfo.getVideoId() != null) && playInfo.getCatlog() > 0) {
			// For local playback the matching downloaded item is marked played. Catalogs 2 and 4
			// match by episode, catalog 3 by reference URL and title, and the rest by id; the
			// group is saved only when the flag actually changes.
			DownloadGroup group = CommonProvider.getInstance().getDownloadedGroupManager().getDownloadGroup(playInfo.getVideoId(), playInfo.getCatlog());
			if (group != null) {
				DownloadInfo info = null;
				if (playInfo.getCatlog() == 2 || playInfo.getCatlog() == 4) {
					info = group.findDownloadInfoByEpisode(playInfo.getVideoId(), playInfo.getCatlog(), playInfo.getPlayCount());
				} else if (playInfo.getCatlog() == 3) {
					info = group.findDownloadInfoByRefUrl(playInfo.getVideoId(), playInfo.getCatlog(), playInfo.getRefUrl(), playInfo.getVideoTitle());
				} else {
					info = group.findDownloadInfo(playInfo.getVideoId(), playInfo.getCatlog());
				}

				/* 更改 已下载的剧集的播放状态 */
				if (info != null) {
					if (!info.getPlayed()) {
						info.setPlayed(true);
						group.saveGroup();
					}
				}
				group.checkedGrouIsNew();
			}
		}

	}

	/**
	 * 保存播放记录和播放进度
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// History is written here as well because Android may kill the process after state is
		// saved. Only a positive timestamp is stored under PlayTimeStamp.
		if (playInfo != null && playInfo.getDownloadType() != DownloadType.TYPE_MAGIC) {
			saveHistory(mIsComplete);
		}
		if (playInfo != null) {
			long playTimeStamp = playInfo.getPlayTimeStamp();
			if (playTimeStamp > 0) {
				outState.putLong("PlayTimeStamp", playTimeStamp);
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so a saved timestamp overrides the one requestData set; a missing
		// key reads as 0 and is ignored.
		if (playInfo != null) {
			long playTimeStamp = savedInstanceState.getLong("PlayTimeStamp");
			Log.e("CBL", "QihooPlayerActivity, onRestoreInstanceState playTimeStamp = " + playTimeStamp);
			if (playTimeStamp > 0) {
				playInfo.setPlayTimeStamp(playTimeStamp);
			}
		}
	}

	/**释放界面数据**/
	@Override
	protected void onDestroy() {
		// History is saved before the player is released, because writeWatchHistory can read the
		// duration from mVideoView.
		saveHistory(mIsComplete);
		mVideoView.stop();
		mVideoView.release();

		SoDownloadManager.getInstance().removeListener(mDowloadSoListener);
		unregisterReceiver(receiver);
		mViewContorller.onDestroy();
		if (m3GDialog != null) {
			m3GDialog.dismiss();
		}
		
		// check and report play status
		if ( (slownessCount>0 && mCurrentPosition>0)) {
			reportPlayError(4);
			slownessCount =0 ;
		}

		/* release ad */
		if (mIsAdEnabled && (!mIsAdFinished || (0 < mAdCurPlayPosition && mIsAdError))) {
			try {
				Log.i("QihooPlayerActivity", "video ad is stopped before expected " + mAdCurPlayPosition / 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mAudioManager = null;

		super.onDestroy();
	}

	/**
	 * Returns false only when there is no source information at all: no JSON response, not a local
	 * file, and no play URL or JSON data in playInfo. playInfo must be non-null.
	 */
	private boolean isControllablePlay() {
		if (TextUtils.isEmpty(jsonPlayData) && !playInfo.getIsLocalFile() && TextUtils.isEmpty(playInfo.getPlayUrl()) && TextUtils.isEmpty(playInfo.getJsonPlayData())) {
			return false;
		}
		return true;
	}

	/**恢复视频播放**/
	@Override
	protected void onResume() {
		super.onResume();

		// Counterpart of onPause: clears isPause, pauses other music, resumes playback through
		// childResume and restarts the control light.
		isPause = false;

		Log.e("CBL", "QihooPlayerActivity onResume.........");
		pauseMusic();
		childResume();
		
		if(mPlayerControlView!=null){
			mPlayerControlView.startControlLight();
		}
	}

	/**
	 * Resumes the main stream when no ad is pending, then performs the seek that onPrepared
	 * deferred during pause. If an ad is still unfinished, the ad is resumed instead unless
	 * mIsDetailDisplay is set.
	 */
	protected void childResume() {
		if (mVideoView != null && (mIsAdEnabled && mIsAdFinished || !mIsAdEnabled)) {

			Log.e("CBL", "QihooPlayerActivity , onResume, mVideoView != null");

			mVideoView.resume();

			if (isPreparedScreenLocked) {
				preparedSuccess();
				isPreparedScreenLocked = false;
			}
		} 
		else if (mIsAdEnabled && !mIsAdFinished)
		{
			if(!mIsDetailDisplay)
			{
				mVideoView.resume();
				mIsAdSuspendCalled = false;
			}
				
		}
		else{
			Log.e("CBL", "QihooPlayerActivity , onResume, mVideoView == null");
		}
	} 

	/**视频播放请求**/
	protected void requestData() {
		// Nothing happens until the native libraries are loaded; checkSoLib starts their download,
		// and the download listener calls this method again. A data URI is examined in this order:
		// url (stream page), localfile, playurl, then the file and content schemes. Without a URI,
		// a PlayerInfo extra is required, and its fields are checked in order: local file, play
		// URL, JSON data, stream URL, and otherwise full stream parsing.
		Log.d("meng", "preapare to load so");
		if (!checkSoLib()) {
			return;
		}
		Log.d("meng", "load so success, request Data");
		Uri uri = getIntent().getData();
		if (uri != null) {
			String scheme = uri.getScheme();
			// Each URI launch creates a fresh PlayerInfo, so a new intent resets the episode, the
			// timestamp and the site.
			playInfo = new PlayerInfo();
			playInfo.setRequestSource(launchFromStr);
			playInfo.setZsParams(ZhuShouUtils.getInstance().getPlayZsParams(zsParams));
			playInfo.setVideoTitle(uri.getQueryParameter("title"));

			if (!TextUtils.isEmpty(uri.getQueryParameter("url"))) {
				openUriVideo(uri);
			} else if (!TextUtils.isEmpty(uri.getQueryParameter("localfile"))) {
				openUriLocalVideo(uri);
				playInfo.setIsLocalFile(true);
				mViewContorller.setPlayerData(playInfo);
			} else if (!TextUtils.isEmpty(uri.getQueryParameter("playurl"))) {
				openUriUrlVideo(uri);
				mViewContorller.setPlayerData(playInfo);
			} else if (scheme != null && scheme.startsWith("file")) {
				// Turns one file into a playlist of similar videos plus the index of the chosen
				// one; onPrepared consumes that index.
				PlayFolderInfo info = PlayFolder.guessSimilarVideo(uri);
				if (info != null) {
					playLocalFile(info.paths); //本地文件
					playInfo.setIsLocalFile(true);
					playInfo.setVideoTitle(info.videoTitle);
					playInfo.playSegmentIndex = info.index;
					playInfo.setPlayTimeStamp(0);
					mViewContorller.setPlayerData(playInfo);

				}
			} else if (scheme != null && scheme.startsWith("content")) {
				// Content URIs are resolved to a file path through the _data column; an empty
				// cursor shows a toast and cancels after 2 s.
				String[] proj = { "_data" };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
				try {
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data");
					//无法取得数据时提示失败
					boolean mark = actualimagecursor.moveToFirst();
					if (!mark) {
						Toast.makeText(this, getString(R.string.open_failed), Toast.LENGTH_SHORT).show();
						cancelDelay(2000);
						return;
					}

					String img_path = actualimagecursor.getString(actual_image_column_index);
					PlayFolderInfo info = PlayFolder.guessSimilarVideo(Uri.parse(img_path));
					if (info != null) {
						playLocalFile(info.paths); //本地文件
						playInfo.setIsLocalFile(true);
						playInfo.setVideoTitle(info.videoTitle);
						playInfo.playSegmentIndex = info.index;
						playInfo.setPlayTimeStamp(0);
						mViewContorller.setPlayerData(playInfo);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, R.string.file_uri_invalid, Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			Bundle dataBundle;
			Serializable serializable;
			// If any link from intent to extras to PLAY_INFO to a PlayerInfo is missing, the
			// activity finishes.
			if (getIntent() == null || (dataBundle = getIntent().getExtras()) == null || (serializable = IntentParser.BundleParser.getSerializable(PLAY_INFO, dataBundle)) == null
					|| !(serializable instanceof PlayerInfo)) {
				finish();
			} else {
				playInfo = (PlayerInfo) serializable;
				playInfo.setRequestSource(launchFromStr);
				playInfo.setZsParams(ZhuShouUtils.getInstance().getPlayZsParams(zsParams));
				if (playInfo.getIsLocalFile()) {
					playLocalVideo();
				} else if (!TextUtils.isEmpty(playInfo.getPlayUrl())) { //如果播放地址不为空
					ArrayList<String> urlList = new ArrayList<String>();
					urlList.add(playInfo.getPlayUrl());
					mVideoView.setDataSource(new LocalVideoSource(urlList));
				} else if (!TextUtils.isEmpty(playInfo.getJsonPlayData())) { //如果播放数据不为空
					mVideoView.setDataSource(new JsonVideoSource(playInfo.getJsonPlayData()));
				} else if (!TextUtils.isEmpty(playInfo.getXstmUrl())) { //如果大牛url不为空
					playXstm(playInfo);
				} else {
					doVideoStreamParsing();
				}
				mViewContorller.setPlayerData(playInfo);
			}
		}

		// Recomputed after every request, so a new intent can switch ads on or off.
		mDetailInfo = null;
		if (playInfo != null && playInfo.getExtraData() != null) {
			if (playInfo.getExtraData() instanceof DetailInfo) {
				mDetailInfo = (DetailInfo) playInfo.getExtraData();
			}
		}
		mIsAdEnabled = isNeedToAddVideoAd();		
	}
	
	/**
	 * Plays playInfo's local files. When the first file's folder holds a local M3U8 download, the
	 * playlist is parsed in the background and ParseM3u8AsyncTask starts playback. An empty list
	 * finishes the activity, and an empty first path does nothing.
	 */
	private void playLocalVideo(){
		
		ArrayList<String> pathList = playInfo.getLocalMeidaFile(); //本地文件列表
		
		if (pathList != null && pathList.size() > 0) {
			// Makes playVideo ask for mobile-data confirmation before the next streamed episode.
			is3GChangePlayPos = true; //切网变更为true；
			// 判断是本地文件还是本地 m3u8文件
			String filepath = pathList.get(0);
			if (!TextUtils.isEmpty(filepath)) {
				File file = new File(filepath);
				// 是否M3u8视频
				if (file.exists() && M3u8Tools.isM3u8Video(file.getParent())) {
					// 开始解析m3u8本地文件
					ParseM3u8AsyncTask task = new ParseM3u8AsyncTask();
					task.executeOnPoolExecutor(file.getParent());
				} else {
					playLocalVideo(pathList, null, null);
				}
			}

		} else {
			Toast.makeText(this, R.string.play_file_not_exist, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Durations and discontinuity markers are applied only when non-empty, so a plain file list
	 * keeps the source's own lengths.
	 */
	private void playLocalVideo(List<String> pathList, List<Float> durationList, List<Integer> discontinuityList) {
		LocalVideoSource source = new LocalVideoSource(pathList);
		if(durationList!=null && durationList.size()>0){
			source.updateVideoLength(durationList);
		}
		
		if(discontinuityList!=null && discontinuityList.size()>0){
			source.setDiscontinuitys(discontinuityList);
		}
		
		mVideoView.setDataSource(source);
		if(mPlayerControlView!=null){
			mPlayerControlView.notifyShowHardDecodePopWindow(5000L);
		}	
	}

	/**
	 * Returns true only when the libraries are already loaded. Otherwise it starts loadSo with the
	 * download listener and returns false; the progress view is shown only for local files that
	 * still need a download.
	 */
	protected boolean checkSoLib() {
		if (!LoadLibraryUtils.isLibraryLoaded()) {
			Log.d("meng", "loading so");
			// so 需要下载和安装
			SoDownloadUtils.loadSo(this, mDowloadSoListener, isLocalFile());
			if (SoDownloadManager.getInstance().needDownloadSo(this) && isLocalFile())
				showDownloadSoView();
			return false;
		}

		return true;
	}

	/**
	 * Looks up the layout itself in case init has not assigned mPlayerLayout yet.
	 */
	protected void showDownloadSoView() {
		if (mPlayerLayout == null) {
			mPlayerLayout = (ViewGroup) findViewById(R.id.video_player_layout);
		}
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fParams.gravity = Gravity.CENTER;
		Log.d("meng", "showDownloadSoView");
		mPlayerLayout.addView(mDownloadSoView, fParams);
	}

	protected void hideDownloadSoView() {
		if (mPlayerLayout != null && mDownloadSoView != null) {
			Log.d("meng", "hideDownloadSoView");
			mPlayerLayout.removeView(mDownloadSoView);

		}
	}
	
	/**
	 * 是否是本地文件
	 * @return
	 */
	private boolean isLocalFile(){
		// Reads the same intent data as requestData; for extras it also assigns the parsed
		// PlayerInfo to playInfo as a side effect.
		Uri uri = getIntent().getData();
		if (uri != null) {
			if (!TextUtils.isEmpty(uri.getQueryParameter("localfile"))) {
				return true;
			}
		} else {
			Bundle dataBundle;
			Serializable serializable;
			if (!(getIntent() == null || (dataBundle = getIntent().getExtras()) == null || (serializable = IntentParser.BundleParser.getSerializable(PLAY_INFO, dataBundle)) == null
					|| !(serializable instanceof PlayerInfo))) {
				playInfo = (PlayerInfo) serializable;
				if (playInfo.getIsLocalFile()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 请求大牛播放地址
	 * @param playInfo
	 */
	protected void playXstm(PlayerInfo playInfo) {

		// Catalog 0 sends SDK 0 and an empty quality key; other catalogs take both from the
		// selected site. Any reply that is not an XstmInfo with error code 0 is handled as
		// RequestError.TIMEOUT.
		byte catalog = playInfo.getCatlog();
		int playerSDK = 0;
		String qualityKey = "";


		if (catalog != 0 && playInfo.getVideoWebSite() != null) {
			playerSDK = playInfo.getVideoWebSite().getSelectedWebsiteInfo().getPlayerSDK();
			qualityKey = playInfo.getVideoWebSite().getSelectedWebsiteInfo().getQualityKey();
		}
		StreamUrlRequest request = new StreamUrlRequest(this);
		request.setOnXstmRecivedDataListener(new OnXstmRecivedDataListener() {
			@Override
			public void OnRecivedData(XstmAsyncRequest request, Object data) {
				if (data != null && data instanceof XstmInfo) {
					XstmInfo xstmInfo = (XstmInfo) data;

					if (xstmInfo.errorCode == 0) {
						onRequestSucess(xstmInfo);
					} else {
						onRequestFailed(RequestError.TIMEOUT);
					}

				} else {
					onRequestFailed(RequestError.TIMEOUT);
				}

			}
		});
		request.executeOnPoolExecutor(playInfo.getXstmUrl(), qualityKey, "play", playerSDK, playInfo.getRequestSource(), playInfo.getZsParams());
	}

	/**
	 * 打开本地视频
	 * @param uri
	 */
	private void openUriLocalVideo(Uri uri) {
		// A missing or non-numeric startTime leaves the timestamp unchanged; the exception is only
		// printed.
		String localfile = uri.getQueryParameter("localfile");
		try {
			playInfo.setPlayTimeStamp(Long.valueOf(uri.getQueryParameter("startTime")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mVideoView.setDataSource(new LocalVideoSource(LocalVideoSource.getVideoList(localfile)));
	}

	/**
	 * 设置播放列表
	 * @param paths
	 */
	private void playLocalFile(ArrayList<String> paths) {
		if (mVideoView != null && paths != null) {
			mVideoView.setDataSource(new LocalVideoSource(paths));
		}
	}

	/**
	 * 打开网络上播放地址
	 * @param uri
	 */
	private void openUriUrlVideo(Uri uri) {
		// The optional head parameter is a JSON object whose values become request headers. A
		// missing head behaves like {}, and JSON that fails to parse leaves the headers empty.
		// Example: head={"Referer":"x"} adds the header Referer: x.
		String playUrl = uri.getQueryParameter("playurl");
		playInfo.setPlayUrl(playUrl);
		ArrayList<String> urlList = new ArrayList<String>();
		urlList.add(playUrl);
		LocalVideoSource localVideoSource = new LocalVideoSource(urlList);
		String head = uri.getQueryParameter("head");
		try {
			JSONObject jsonObject = new JSONObject(head == null ? "{}" : head);
			Iterator iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = jsonObject.optString(key);
				localVideoSource.getHeader().put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mVideoView.setDataSource(localVideoSource);
	}

	/**
	 * 按 url 和 website 参数打开大牛视频
	 * @param uri
	 */
	private void openUriVideo(Uri uri) {

		// Both url and website are required, otherwise a toast is shown and the activity finishes.
		// The url has HTML entities unescaped and is then encoded into the default stream-page
		// address; an explicit xstm parameter replaces that address, and reserve is appended to
		// either one.
		String url = uri.getQueryParameter("url");
		String site = uri.getQueryParameter("website");
		long startTime = 0;
		try {
			startTime = Long.valueOf(uri.getQueryParameter("startTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String reserve = uri.getQueryParameter("reserve");
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(site)) {
			finish();
			Toast.makeText(this, R.string.open_page_failed, Toast.LENGTH_LONG).show();
			return;
		}

		if (url != null) {
			url = Html.fromHtml(url).toString();
			url = URLEncodeing.uRLEncode(url);
		}

		// Any startfrom value other than inside makes the activity launch after it finishes.
		String from = uri.getQueryParameter("startfrom");
		if(from == null || !from.equals("inside")){
			setLaunchAfterFinish(true);
		}
		playInfo.setCatlog((byte) 0);
		String xstm = "";
		String xstm_server = uri.getQueryParameter("xstm");
		if (TextUtils.isEmpty(xstm_server)) {
			xstm = "http://xstm.video.example/movie/" + site + "?url=" + url;
		} else {
			xstm = xstm_server;
		}

		if (!TextUtils.isEmpty(reserve)) {
			xstm += reserve;
		}

		playInfo.setXstmUrl(xstm);
		playInfo.setRequestSource(launchFromStr);
		playInfo.setZsParams(ZhuShouUtils.getInstance().getPlayZsParams(zsParams));
		playInfo.setPlayTimeStamp(startTime);
		// On mobile data the request waits for the user to confirm; cancelling the dialog ends
		// playback as a failure.
		if (NetWorkState.is3G(this)) {
			show3GTips(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doVideoStreamParsing();
				}
			});
		} else {
			doVideoStreamParsing();
		}
		
	}

	/**
	 * 视频播放变更
	 */
	protected void changeWebsiteInfoFail() {
		// Marks the current site as failed and tells the user. It then falls back to
		// mLastWebSiteInfo, the site in use before the last quality change, unless that one failed
		// too. With no site info the player closes after 2 s.
		if (playInfo != null && playInfo.getVideoWebSite() != null) {
			WebsiteInfo failWebsiteInfo = playInfo.getVideoWebSite().getSelectedWebsiteInfo();
			failWebsiteInfo.setStatus(WebsiteStatus.STATUS_FAILED);
			if (mPlayerControlView != null) {
				mPlayerControlView.changePlayError();
			}
			String toast = null;
			if (NetWorkState.isNetworkAvailable(this)) {
				toast = getString(R.string.player_video_not_found_please_change_quality, failWebsiteInfo.getWebsiteNameAndQuality());
			} else {
				toast = getString(R.string.player_video_request_fail);
			}

			Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
			if (mLastWebSiteInfo != null && mLastWebSiteInfo.getStatus() != WebsiteStatus.STATUS_FAILED) {
				playInfo.getVideoWebSite().setSelectedWebsite(mLastWebSiteInfo);
				doVideoStreamParsing();
			}
		} else {
			Toast.makeText(this, R.string.open_failed, Toast.LENGTH_LONG).show();
			cancelDelay(2000);
		}
	}

	/**
	 * 设置视频标题
	 * @param streamformat
	 */
	protected void setVideoTitle(String streamformat) {
		// Takes the title field from the JSON stream description, unescaping HTML. An empty or
		// missing title keeps the current one, and JSON that fails to parse is ignored.
		if (streamformat != null) {
			try {
				JSONObject object = new JSONObject(streamformat);
				String title = object.optString("title");
				if (title != null) {
					title = Html.fromHtml(title).toString();
					if (title.length() > 0) {
						playInfo.setVideoTitle(title);
						mViewContorller.setPlayerData(playInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finishPlayer(View view) {
		// If finish throws IllegalStateException, the superclass finish runs directly, without the
		// result or broadcast.
		try {
			finish();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			super.finish();
		}
	}

	@Override
	public void finish() {
		// Every exit cancels the pending stream request and sets a result carrying the parsed
		// stream URL and mPlayState. The state broadcast is sent here only for STATE_UNKNOWN.
		VideoRequestUtils.INSTANCE.cancelRequest();
		Intent i = new Intent();
		i.setAction(ACTION_PLAYER_EXIT);
		i.putExtra(PLAY_URL, playInfo != null ? XstmUrlBuilder.parse(playInfo.getXstmUrl()) : "");
		i.putExtra(PLAY_STATE, mPlayState);
		setResult(mPlayState, i);
		if (mPlayState == STATE_UNKNOWN)
			sendPlayerStateBroadcast();
		super.finish();
	}

	/**
	 * Set after local playback. While it is set and the device is on mobile data, switching to a
	 * streamed episode asks first; the dialog's continue button clears it so the retried call goes
	 * straight to parsing.
	 */
	private boolean is3GChangePlayPos = false; //3G网络播放为false

	/**重新播放，一般由切换剧集引发**/
	@Override
	public void playVideo(View view, final int pos) {
		playVideo(pos, false);
	}

	/**
	 * 播放视频
	 * @param pos  视频播放集数
	 * @param isPlayComplete 视频播放结束
	 */
	public void playVideo(final int pos, final boolean isPlayComplete) {

		//存储播放历史
		saveHistory(isPlayComplete);
		// History for the old episode is written before the index changes. Position and timestamp
		// are reset so the new episode starts at 0. A downloaded copy is preferred; otherwise the
		// stream is parsed, and without website data the player closes.
		mCurrentPosition = 0;
		playInfo.setPlayTimeStamp(0);
		playInfo.setPlayCount(pos);
		DownloadInfo downloadInfo = PlayerStarter.findLocalVideo(playInfo);
		if (downloadInfo == null) {

			if (playInfo.getVideoWebSite() == null) {
				finish();
				return;
			} else {

				if (is3GChangePlayPos && NetWorkState.is3G(QihooPlayerActivity.this)) {
					playVideoShow3GDialog(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							is3GChangePlayPos = false;
							playVideo(pos, isPlayComplete);
						}
					});
				} else {
					playInfo.setIsLocalFile(false);
					doVideoStreamParsing();
				}
			}
		} else {

			is3GChangePlayPos = true;

			//获取视频标题
			final String title = (downloadInfo.getSubTitle() == null || downloadInfo.getSubTitle().length() == 0) ? downloadInfo.getTitle() : downloadInfo.getSubTitle();

			playInfo.setIsLocalFile(true);
			playInfo.setVideoTitle(title);
			playInfo.setLocalMediaFile(LocalVideoSource.getVideoList(downloadInfo.getLocalFile()));

			// 设置本地播放
			playLocalVideo();

			mViewContorller.setPlayerData(playInfo);
		}
	}

	/**
	 * Returns the entry names (not full paths) of a directory, leaving out finish.txt; a path that
	 * is not a directory is returned as a one-element list.
	 */
	public ArrayList<String> getLocalFiles(String path) {
		ArrayList<String> list = new ArrayList<String>();
		final File rootFile = new File(path);

		if (rootFile.isDirectory()) {
			String[] subFileList = rootFile.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return !".".equals(filename) && !"..".equals(filename) && !"finish.txt".equals(filename);
				}
			});
			list.addAll(Arrays.asList(subFileList));
		} else {
			list.add(path);
		}
		return list;
	}

	@Override
	public void changeQualityVideo(final View view, WebsiteInfo currentInfo, WebsiteInfo changeInfo) {
		// Records the current position so the new source resumes there, and remembers the old site
		// for changeWebsiteInfoFail's fallback. Slowdowns pending on the old source are reported
		// first. A null target changes nothing else.
		Log.i("jy", "mpa changeQualityVideo: " + mVideoView.getCurrentPosition() );
		playInfo.setPlayTimeStamp(mCurrentPosition);
		mLastWebSiteInfo = currentInfo;
		
		// did playing and buffered
		if ( slownessCount>0 && mCurrentPosition>0) {
			reportPlayError(4);
			slownessCount =0 ;
		}
		
		if (changeInfo == null) {
			return;
		}
		//设置当前视频源
		playInfo.getVideoWebSite().setSelectedWebsite(changeInfo);

		playInfo.setXstmUrl(changeInfo.getXstm());
		doVideoStreamParsing();
	}

	/**获取当前有效的播放语集数，因为该视频源有些集数可能下架**/
	private int getPlayIndexWithNoLost(int playIndex) {
		// Skips removed episodes. It returns the first index from playIndex up to, but not
		// including, the updated count that is not in the lost list, and playIndex unchanged if
		// none qualifies. Example: playIndex 5, lost {5, 6} and updated 10 give 7; lost {5..9}
		// gives 5.
		VideoWebSite videoWebSite = playInfo.getVideoWebSite();
		if (videoWebSite != null && videoWebSite.getSelectedWebsiteInfo() != null) {
			if (videoWebSite.getSelectedWebsiteInfo().getLost() != null) {
				int[] lost = videoWebSite.getSelectedWebsiteInfo().getLost();
				int end = (int) videoWebSite.getSelectedWebsiteInfo().getUpdatedInfo();
				HashSet<Integer> lostSet = new HashSet<Integer>();
				for (int lostIndex : lost) {
					lostSet.add(lostIndex);
				}
				for (int i = playIndex; i < end; i++) {
					if (!lostSet.contains(i)) {
						return i;
					}
				}
			}
		}
		return playIndex;
	}

	/**
	 * Back must be pressed twice within 3 s to exit; the first press only shows a hint and arms
	 * this flag.
	 */
	boolean mWillExit = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				if(!mWillExit){
					mWillExit = true;
					Toast.makeText(this, R.string.back_quit_tips, Toast.LENGTH_SHORT).show();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							mWillExit = false;
						}
					}, 3000);
					return true;
				}else{
					finish();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// The volume keys adjust the music stream directly and sync the control view's volume
			// display; returning true suppresses the default key handling.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			if (mPlayerControlView != null) {
				mPlayerControlView.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			if (mPlayerControlView != null) {
				mPlayerControlView.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestSucess(XstmInfo data) {
		// Stores the JSON description and reference URL, updates the title, and plays the JSON
		// source with a 10 s preparation timeout. An empty description while an ad is unfinished
		// is deferred: the flag makes the ad completion or error handler report the failure later.
		QihooLog.error("QihooPlayer", "onRequestSucess", "begin");
		jsonPlayData = data.xstm;
		playInfo.setRefUrl(data.refUrl);

		setVideoTitle(jsonPlayData);

		if (!TextUtils.isEmpty(jsonPlayData)) {
			WebsiteInfo siteInfo = null;
			if (playInfo.getVideoWebSite() != null) {
				siteInfo = playInfo.getVideoWebSite().getSelectedWebsiteInfo();
			}
			/* 添加准备超时 await 10s 打点检测 */
			mHandler.removeMessages(PREPARE_TIMEOUT);
			mHandler.sendEmptyMessageDelayed(PREPARE_TIMEOUT, 10000);
			mVideoView.setDataSource(new JsonVideoSource(jsonPlayData));
		} else {
			if (mIsAdEnabled && !mIsAdFinished) {
				// 贴片广告播放完毕后再提示取播放视频信息失败
				if (mIsAdEnabled && !mIsAdFinished) {
					mIsXstmFailedWhenPlayingAd = true;
				}

			} else {
				changeWebsiteInfoFail();
				reportPlayError(1);
			}
		}
	}

	@Override
	public void onRequestFailed(RequestError error) {

		/*网络请求失败*/
		if (playInfo != null && !playInfo.getIsLocalFile()) {
			Toast.makeText(this, com.qihoo.video.user.R.string.player_network_error, Toast.LENGTH_SHORT).show();
			cancelDelay(2000);
			reportPlayError(1);
		} else {
			finish();
		}
	}

	/**
	 * 汇报播放异常
	 * @param error
	 */
	protected void reportPlayError(int error) {
		// Reports only streamed content. Codes passed by this class are 1 for request failure, 2
		// for player error, 3 for preparation timeout and 4 for slow playback. Only code 4 sends
		// the position and slowdown count; the others send 0. The source is the site key, or the
		// page name when no site key is set.
		if ((playInfo != null) && !playInfo.getIsLocalFile()) {
			String from = "";
			if (playInfo.getVideoWebSite() != null && playInfo.getVideoWebSite().getSelectedWebsiteInfo() != null) {
				from = playInfo.getVideoWebSite().getSelectedWebsiteInfo().getWebsiteKey();
			}
			from = TextUtils.isEmpty(from) ? playInfo.getFromPageStr() : from;
			ReportPlayErrorRequest request = new ReportPlayErrorRequest(this, null, null);
			request.executeOnPoolExecutor(error, (int) playInfo.getCatlog(), from, playInfo.getVideoId() == null ? "" : playInfo.getVideoId(), playInfo.getRefUrl(), error == 4 ? mCurrentPosition : 0, 
					error == 4 ? slownessCount : 0);
		}
	}

	@Override
	public void fullScreenPlay(View view) {
	}

	@Override
	public void notifyPauseCheck(boolean isCheck) {
		// Checked resumes playback; unchecked pauses it through controllablePause.
		if (isCheck) {
			mVideoView.start();
		} else {
			mVideoView.controllablePause();
		}
	}

	@Override
	public void onBufferingUpdate(QMediaPlayer mp, int percent) {
		// Every update feeds the buffering statistics first. A buffer reaching 100% on streamed
		// content after playback has started counts as one slowdown.
		onClickAgent(percent);
		if (percent == 100 && !playInfo.getIsLocalFile() && mCurrentPosition > 0) {
			slownessCount++;
		}
	}

	/**
	 * State for onClickAgent: buffer start and end in ms (-1 when idle), bufferCount telling the
	 * initial load from later rebuffers, and isSeekBuffer marking buffering caused by a seek.
	 */
	private boolean isSeekBuffer = false;
	private long bufferStart = -1;
	private long bufferEnd = -1;
	private int bufferCount = 0;//二次loading

	/**
	 * 0% records the start time, and 100% with a recorded start closes the cycle. The first
	 * completed cycle is the initial load and is only counted. Later cycles are logged as a
	 * video_buffer event for one site family unless a seek caused them. Example: start 10,000 ms
	 * and end 12,500 ms give buffer_delay 2500.
	 */
	private void onClickAgent(int percent) {
		if (percent == 0) {
			bufferStart = System.currentTimeMillis();
		}
		if (percent != 100 || bufferStart == -1) {
			return;
		}
		if (bufferCount == 0) {
			bufferCount++;
		} else {
			bufferEnd = System.currentTimeMillis();
			VideoWebSite webSite = playInfo.getVideoWebSite();
			if (webSite != null) {
				WebsiteInfo selectWebsite = webSite.getSelectedWebsiteInfo();
				if (selectWebsite != null) {
					if (isSeekBuffer) {
						isSeekBuffer = false;
						return;
					}
					// 仅统计 Bestv 源的缓冲
					if (WebsiteInfo.isBestvSource(selectWebsite.getWebsiteKey())) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("video_id", playInfo.getVideoId());
						map.put("video_title", playInfo.getVideoTitle());
						map.put("video_playurl", playInfo.getPlayUrl());
						map.put("website_name_quality", selectWebsite.getWebsiteNameAndQuality());
						map.put("buffer_start", getData(bufferStart));
						map.put("buffer_end", getData(bufferEnd));
						map.put("buffer_delay", (bufferEnd - bufferStart) + "");
						ActionMarkerManager.onEvent(this, "video_buffer", map);
					}
				}
			}
		}
		// Reset so that the next cycle needs a fresh 0% update before it is measured.
		isSeekBuffer = false;
		bufferStart = -1;
		bufferEnd = -1;
	}

	/**
	 * @param l long数据
	 * @return
	 */
	private String getData(long l) {
		// Formats epoch milliseconds as two-digit year, month and day with unpadded hour, minute
		// and second, in the default time zone.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yy-MM-dd H:m:s");
		String str = simpledateformat.format(new Date(l));
		Log.i("zsn", "----------" + str);
		return str;
	}

	@Override
	public void onCompletion(QMediaPlayer mp) {

		// Stops playback first. For catalogs 2 and 4 it advances to the next available episode
		// when one exists below the updated count, skipping removed episodes; without website data
		// it simply tries the next index, which playVideo plays locally or ends on. Anything else
		// marks completion and closes. Example: index 3 with 10 updated plays index 4, or the next
		// one not lost.
		mVideoView.stop();
		final byte cat = playInfo.getCatlog();
		final int playIndex = playInfo.getPlayCount();
		final int nextIndex = playIndex + 1;
		final VideoWebSite videoWebSite = playInfo.getVideoWebSite();

		if (videoWebSite != null) {

			final WebsiteInfo info = videoWebSite.getSelectedWebsiteInfo();

			//如果是电视剧或者是动漫，并且当前播放集数小于最新集数，则直接播放下一集
			if ((cat == 2 || cat == 4) && (nextIndex) < info.getUpdatedInfo()) {

				final int nextRealIndex = getPlayIndexWithNoLost(playIndex + 1); /*返回当前下一集索引，因为可能下一集视频下架了，从当前集算起*/
				mViewContorller.showPrepareView();
				playVideo(nextRealIndex, true);
				return;
			}

		} else {

			if (playInfo.getCatlog() == 4 || playInfo.getCatlog() == 2) {
				mViewContorller.showPrepareView();
				playVideo(playInfo.getPlayCount()+1, true);//本地主动传位置
				return;
			}
		}
		mIsComplete = true;
		//默认播放完自动结束
		finish();
	}

	/**
	 * Starts as success, is set to success again in onPrepared and to fail in cancel; finish uses
	 * it both as the result code and as the broadcast extra.
	 */
	private int mPlayState = STATE_SUCCESS;

	public static final String PLAY_STATE = "play_state";
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAIL = 2;

	/**
	 * Action used by sendPlayerStateBroadcast and by finish's result intent.
	 */
	public static final String ACTION_PLAYER_EXIT = "com.qihoo.video.playexit";
	public static final String PLAY_URL = "play_url";

	private void sendPlayerStateBroadcast() {
		Log.e("wcb", "sendBroadcast: " + mPlayState);
		Intent i = new Intent();
		i.setAction(QihooPlayerActivity.ACTION_PLAYER_EXIT);
		i.putExtra(QihooPlayerActivity.PLAY_STATE, mPlayState);
		i.putExtra(QihooPlayerActivity.PLAY_URL, playInfo != null ? XstmUrlBuilder.parse(playInfo.getXstmUrl()) : "");
		sendBroadcast(i);
	}

	/**
	 * Total play time reported by the view, truncated to int; 0 when there is no view.
	 */
	protected int getPlayDuration() {
		int time = 0;
		if (mVideoView != null) {
			time = (int) mVideoView.getPlayTime();
		}
		return time;
	}

	@Override
	public void notifyDanmuCheck(boolean isCheck) {

	}

	private boolean isPause;
	/**
	 * Set when preparation completes while paused. childResume performs the deferred seek and
	 * clears it; until then, position callbacks do not overwrite the timestamp.
	 */
	private boolean isPreparedScreenLocked = false;

	/**视频播放拉取到视频源后首先触发**/
	@Override
	public void onPrepared(QMediaPlayer mp) {
		// Broadcasts success, cancels the preparation timeout and restores the position, deferring
		// the seek when the activity is paused. For a folder launch with a segment index and no
		// timestamp, the timestamp is set to mp.getDuration() and the index is reset. The selected
		// site is marked as working and the fallback site is cleared. If hardware decoding was
		// requested but not used, the setting is turned off and its checkbox disabled.
		Log.i("xwc", "mpa onPrepared");
		//视频播放状态：成功
		mPlayState = STATE_SUCCESS;
		sendPlayerStateBroadcast();

		if (mIsAdEnabled) {
			mHandler.sendEmptyMessageDelayed(CREAT_MASK, 200);
		}

		/* prepared, cancel prepare timeout message */
		mHandler.removeMessages(PREPARE_TIMEOUT);

		if (playInfo.playSegmentIndex > 0 && playInfo.getPlayTimeStamp() == 0) {
			playInfo.setPlayTimeStamp(mp.getDuration());
			playInfo.playSegmentIndex = 0;//重置分段索引
		}

		if (isPause) {
			isPreparedScreenLocked = true;
		} else {
			preparedSuccess();
		}

		mLastWebSiteInfo = null;
		if (playInfo != null && playInfo.getVideoWebSite() != null && playInfo.getVideoWebSite().getSelectedWebsiteInfo() != null) {
			WebsiteInfo selectWebsiteInfo = playInfo.getVideoWebSite().getSelectedWebsiteInfo();
			selectWebsiteInfo.setStatus(WebsiteStatus.STATUS_SELECTED);
		}

		if( AppSettings.getInstance().isHardwareDecoding() && !mp.isHardDecoding() )
		{
			Toast.makeText(this, R.string.hard_decode_failed, Toast.LENGTH_SHORT).show();
			AppSettings.getInstance().setHardDecode(false);
			if(mPlayerControlView!=null){
				mPlayerControlView.disableHardDecodeCheckBox();
			}
		}
	}

	/*******************************************
	 * AD
	 *******************************************/
	/**
	 * 定制是否加载贴片广告
	 */
	protected Boolean isNeedToAddVideoAd() {
		// Subclasses return true to enable pre-roll ads; the value is read when the video view is
		// created and after each request.
		return false;
	}

	/**
	 * 设置视频广告监听
	 */
	private void setAdVideoView() {
		// Hides the control view during the ad and wires the ad callbacks. Completion or error
		// marks the ad finished and restores the controls, then reports any stream failure
		// remembered during the ad. Ad preparation rounds the duration up to whole seconds and
		// caps it at mAdMaxPlayDuration before starting the ad.
		Log.e("wlc", "setAdVideoView");
		// remove control view
		// 在视频广告的情况下，此时控制层将不需要进行显示
		mPlayerLayout.removeView(mPlayerControlView);

		mVideoView.setOnAdCompletetionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(QMediaPlayer mp) {
				mIsAdFinished = true;
				createControllView();
				
				if (mVideoView != null && mVideoView.getStates() == States.Preparing) {
					if(mPlayerControlView!=null)
						mPlayerControlView.startAnimation();
				}

				try {
					Log.i("QihooPlayerActivity", "video ad is completion");
				} catch (Exception e) {
					e.printStackTrace();
				}

				/* 如果遭遇异常, 播放结束回调加速, 提示 */
				if (mIsXstmFailedWhenPlayingAd) {
					changeWebsiteInfoFail();
					reportPlayError(1);
				}
			}
		});
		mVideoView.setOnAdPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(QMediaPlayer mp) {
				Log.i("QihooPlayerActivity", "video ad is started");
				mAdTotalDuration = mVideoView.getAdDuration();
				// Example: 15,200 ms rounds up to 16,000 ms, while 15,000 ms stays as it is.
				if (mAdTotalDuration % 1000 > 0) {
					// 向上取整到整秒
					mAdTotalDuration = mAdTotalDuration + 1000 - mAdTotalDuration % 1000;
				}
				mAdAllowedTotalDuration = Math.min(mAdMaxPlayDuration, mAdTotalDuration);
				mVideoView.startAd();
			}
		});
		mVideoView.setOnAdErrorListener(new OnErrorListener() {

			@Override
			public void onError(QMediaPlayer mp, int what, Object extra) {
				/* 播放贴片广告时遭遇异常 */
				mIsAdFinished = true;
				mIsAdError = true;
				createControllView();

				Log.d("meng", "\u89c6\u9891\u9519\u8befError\u6253\u70b9");

				// 在展示广告的情况下加速已失败
				if (mIsXstmFailedWhenPlayingAd) {
					/* 创建加速错误的界面，并展示 */
					mViewContorller.showNetworkErrorView();

					reportPlayError(1);
				}
			}
		});
	}

	@Override
	public void onError(QMediaPlayer mp, int what, Object obj) {
		Log.e("wlc", "onError|what:" + what + ";mCurrentPosition:" + mCurrentPosition);
		if (playInfo != null) {
			Log.i("jy", "MoboAct.onError: " + playInfo.getPlayUrl());
		}
		switch (what) {
		case 1:
			if (!NetWorkState.isNetworkAvailable(this)) {
				cancelDelay(2000);
			} else {
				mViewContorller.showPlayErrorView();
			}
			reportPlayError(2);
			break;
		case 2:
			if ((m3GDialog != null && m3GDialog.isShowing() || NetWorkState.isNetworkAvailable(this)) && NetWorkState.isNetworkAvailable(this)) {
				reportPlayError(2);
			}
			mViewContorller.showPlayErrorView();
			mVideoView.backup();
			break;
		case 3:
			mViewContorller.showNetworkErrorView();
			break;

		}
	}

	@Override
	public void notifyShareClick(View view) {

	}

	@Override
	public void notifyHomeClick(View view) {

	}
	/**
	 * Measures a detached view for its natural size. Width comes from its layout width against an
	 * unspecified zero-size parent; height is exact when a positive height is set and unspecified
	 * otherwise. A view without params is treated as match-parent width and wrap-content height,
	 * and any failure is only printed.
	 */
	private void measureView(View view) {
        try {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
            int lpHeight = lp.height;
            int childHeightSpec;
            if (lpHeight > 0) {
            	childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
            	childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            view.measure(childWidthSpec, childHeightSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Parses the local M3U8 playlist of a folder off the main thread, then starts playback on the
	 * main thread with the segment paths, durations and discontinuity flags. A null result or an
	 * empty segment list starts nothing.
	 */
	private class ParseM3u8AsyncTask extends
			ParallelAsyncTask<Object, Void, M3u8Info> {

		@Override
		protected M3u8Info doInBackground(Object... params) {
			String filePath = (String) params[0];
			if (!TextUtils.isEmpty(filePath)) {
				String m3u8FilePath = M3u8Tools.getM3u8FilePath(filePath);
				return M3u8Tools.getLocalM3u8Duration(m3u8FilePath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(M3u8Info result) {
			if (result != null) {
				List<VideoDownloadSegment> list = result.mSegmentList;
				if (list != null && list.size() > 0) {
					VideoDownloadSegment videoSegment = null;
					List<String> paths = new ArrayList<String>(list.size());
					List<Float> durationList = new ArrayList<Float>(list.size());
					List<Integer> discontinuityList = new ArrayList<Integer>(
							list.size());
					for (int i = 0; i < list.size(); i++) {
						videoSegment = list.get(i);
						paths.add(videoSegment.url);
						durationList.add(videoSegment.duration);
						discontinuityList.add(videoSegment.discontinuitys);
					}

					playLocalVideo(paths, durationList, discontinuityList);
				}
			}
		}

	}

	/**
	 * Callback type stored by setOnVerifyListener; it receives an integer verification status.
	 */
	public static interface OnVerifyListener{
		void onVerify(int status);
	}

}

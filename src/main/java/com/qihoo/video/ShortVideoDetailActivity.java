/*
 * Runs a short-video detail screen with a player on top and a list of related videos below; the
 * player's controls switch between a small portrait controller and a full-screen landscape
 * controller. onCreate builds the views and player, shows a loading overlay, and calls
 * requestData, which loads the native player library (downloading it if needed) before
 * getDataAndPlay reads the launching Intent as either a data URI or a serialized PlayerInfo. That
 * PlayerInfo drives two requests: a stream-parse request, whose onRequestSucess gives JSON play
 * data to the video view, and a related-list request, whose result fills the adapter. A
 * connectivity receiver and a 3G confirmation dialog hold back parsing or playback through
 * mStates. The ad flags decide whether lifecycle and network events act on the ad player or on the
 * main video.
 */
package com.qihoo.video;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.so.SoDownloadManager;
import com.qihoo.download.impl.so.SoDownloadUtils;
import com.qihoo.dynamic.DotCount;
import com.qihoo.qplayer.JsonVideoSource;
import com.qihoo.qplayer.NormalVideoSource;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.QMediaPlayer.OnCompletionListener;
import com.qihoo.qplayer.QMediaPlayer.OnErrorListener;
import com.qihoo.qplayer.QMediaPlayer.OnPreparedListener;
import com.qihoo.qplayer.QMediaPlayer.States;
import com.qihoo.qplayer.QUtils;
import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.video.adapter.ShortVideoDetailAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.AsyncRequest.OnRecivedDataListener;
import com.qihoo.video.httpservices.ShortVideoDetailRequest;
import com.qihoo.video.listener.OrientationManager;
import com.qihoo.video.listener.OrientationManager.IOrientationListener;
import com.qihoo.video.model.IShortVideo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.ShortVideoDetailInfo;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.player.IPlayerViewListener;
import com.qihoo.video.player.PlayerView;
import com.qihoo.video.player.PlayerViewController;
import com.qihoo.video.player.PlayerViewUtils;
import com.qihoo.video.player.PlayerViewUtils.NetConnectStatus;
import com.qihoo.video.player.QihooVideoView;
import com.qihoo.video.player.QihooVideoView.IPrepareingListener;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.LoadLibraryUtils;
import com.qihoo.video.utils.MaskHelper;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.URLEncodeing;
import com.qihoo.video.utils.VideoRequestUtils;
import com.qihoo.video.utils.VideoRequestUtils.OnVideoRequestListener;
import com.qihoo.video.utils.VideoRequestUtils.RequestError;
import com.qihoo.video.utils.VideoRequestUtils.VideoRequestParams;
import com.qihoo.video.utils.ZhuShouUtils;
import com.qihoo.video.widget.AdPlayerView;
import com.qihoo.video.widget.ShortPlayerLayout;
import com.qihoo.video.widget.ShortSmallPlayerView;
import com.qihoo.xstmcrack.XstmInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is itself the callback target for the stream-parse request, the related-list
 * request, both player controllers, the back button and the list adapter, so every result comes
 * back here on the activity's own fields.
 */
public class ShortVideoDetailActivity extends FrameActivity implements
		OnVideoRequestListener, OnRecivedDataListener, IPlayerViewListener,
		OnClickListener, IShortVideo {

	private ShortPlayerLayout mVideoLayout;
	private QihooVideoView mVideoView;
	private ListView mListView;
	private ShortVideoDetailAdapter mAdpater;
	/**
	 * Receives the show*View calls and forwards them to both controllers registered in initPlayer,
	 * so a state change reaches the small view and the full view together.
	 */
	private PlayerViewController viewController = null;
	private VideoRequestParams mVideoRequestParams;
	/**
	 * Built by openUriVideo or taken from the Intent by openBundleVideo. It holds the title, the
	 * stream-parse URL, the play position and the 3G-alert flag. It stays null until
	 * getDataAndPlay runs, and it stays null for good if the library download fails.
	 */
	private PlayerInfo mPlayerInfo;

	private OrientationManager mOrientationManager;
	private ShortSmallPlayerView mSmallPlayerView;
	private PlayerView mFullPlayerView;

	private LinearLayout netErrorLayout = null;
	private LinearLayout loadingLayout = null;
	private FrameLayout frameLayout = null;
	private TextView clickRetryButton = null;
	private ShortVideoDetailRequest mVideoListRequest;

	/**
	 * Query parameter "url" of the launch URI or of the stream-parse URL; requestVideoList sends
	 * nothing while it is empty.
	 */
	private String mRequestListUrl;
	/**
	 * Filled by onRequestSucess; onPause, onResume and notifyPauseCheck treat an empty value as
	 * nothing loaded yet.
	 */
	private String mJsonPlayData;

	/**
	 * The most recent dialog built by show3GTips; several paths check isShowing on it so they
	 * neither stack a second prompt nor resume playback behind an open one.
	 */
	private AlertDialog m3GDialog;
	private View mTitleLayout;
	private TextView mTitleText;

	private MaskHelper maskHelper;

	private boolean mIsInValid = false;

	private Intent mNextIntent;

	/**
	 * Computed in initView: the width is the screen width and the height is 9/16 of the shorter
	 * screen side. toSmallScreenPlay restores the player to exactly this size.
	 */
	private int mSmallScreenWidth;
	private int mSmallScreenHeight;
	/**
	 * Set once a related-list request has been started, so onRequestSucess does not start a second
	 * one.
	 */
	private boolean isRequest;
	private boolean isPause;

	/**
	 * Saved and restored across recreation; onResume re-enters full or small mode from this value.
	 */
	private boolean mIsFullScreen = false;

	/**
	 * PLAY is normal. ERROR_PARSE_DATA_3G means stream parsing is held back until the user
	 * confirms mobile data. ERROR_PLAY_3G means playback was paused by the 3G prompt. The Wi-Fi
	 * branch of the receiver, onResume and notifyPauseCheck all branch on it.
	 */
	public enum PlayerStates {
		PLAY, ERROR_PARSE_DATA_3G, ERROR_PLAY_3G
	}

	private PlayerStates mStates = PlayerStates.PLAY;

	/**
	 * Saves state only while mPlayerInfo exists. A timestamp of 0 is not stored, so on restore
	 * getLong falls back to 0 and the positive check leaves the current value alone.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("dkr", "ShortVideoDetailActivity, onSaveInstanceState");
		if (mPlayerInfo != null) {
			long playTimeStamp = mPlayerInfo.getPlayTimeStamp();
			if (playTimeStamp > 0) {
				outState.putLong("PlayTimeStamp", playTimeStamp);
			}

			outState.putInt("SmallScreenWidth", mSmallScreenWidth);
			outState.putBoolean("IsFullScreen", mIsFullScreen);
		} else {
			Log.e("dkr",
					"ShortVideoDetailActivity,  onSaveInstanceState mPlayerInfo = null");
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * This runs after onCreate. mPlayerInfo is non-null here only if onCreate could already parse
	 * the Intent, that is, if the library was loaded. Missing keys read as 0 or false, and the
	 * positive checks keep the onCreate values in that case. mIsFullScreen, however, is always
	 * overwritten.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.e("dkr", "ShortVideoDetailActivity, onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		if (mPlayerInfo != null) {
			long playTimeStamp = savedInstanceState.getLong("PlayTimeStamp");
			Log.e("dkr",
					"ShortVideoDetailActivity, onRestoreInstanceState playTimeStamp = "
							+ playTimeStamp);
			if (playTimeStamp > 0) {
				mPlayerInfo.setPlayTimeStamp(playTimeStamp);
			}

			int smallScreenWidth = savedInstanceState.getInt("SmallScreenWidth");
			if (smallScreenWidth > 0) {
				mSmallScreenWidth = smallScreenWidth;
			}
			Log.e("dkr",
					"ShortVideoDetailActivity,  onRestoreInstanceState mSmallScreenWidth = "
							+ mSmallScreenWidth);

			mIsFullScreen = savedInstanceState.getBoolean("IsFullScreen");
			Log.e("dkr",
					"ShortVideoDetailActivity,  onRestoreInstanceState mIsFullScreen = "
							+ mIsFullScreen);
		} else {
			Log.e("dkr",
					"ShortVideoDetailActivity, onRestoreInstanceState mPlayerInfo = null");
		}
	}

	/**
	 * Order matters: initView creates the controller views that initPlayer registers, startLoading
	 * shows the overlay before requestData can finish, and the receiver is registered last, once
	 * every field it reads exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("dkr", "ShortVideoDetailActivity, onCreate");
		// Window features must be requested before setContentView, otherwise the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Starts in portrait; landscape is entered only through toFullScreenPlay.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_short_video_detail);
		initView();
		initPlayer();
		startLoading();
		requestData();
		registerReceiver();
		// mAudioManager is obtained after requestData, so code that runs synchronously inside
		// requestData sees it as null; toFullScreenPlay checks for that.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (mIsAdEnabled && mAdPlayerView != null)
			mAdPlayerView.setVolumeChecked(true);
	}

	/**
	 * Listens for connectivity changes and for the device being unlocked; onDestroy unregisters
	 * the same receiver.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(receiver, filter);
	}

	/**
	 * The ad-timeout message replaces the ad data source and drops any queued copies of itself.
	 * Any other message only shows the prepare view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AD_REQUEST_TIME_OUT_MSG:// 广告请求超时
				mHandler.removeMessages(AD_REQUEST_TIME_OUT_MSG);
				mVideoView.setAdDataSource(new NormalVideoSource(""));
				break;

			default:
				viewController.showPrepareView();
				break;
			}
		}

	};

	/**
	 * Both controllers are added before any show call, so the prepare view shown here appears in
	 * whichever controller the layout currently hosts.
	 */
	private void initPlayer() {
		viewController = new PlayerViewController();
		viewController.addContorollerView(mFullPlayerView);
		viewController.addContorollerView(mSmallPlayerView);
		mVideoView.setMediaController(viewController);
		viewController.setPlayViewListener(this);
		viewController.showPrepareView();
		// Every successful prepare resets mStates to PLAY and seeks to the stored timestamp. That
		// is 0 for a fresh start, the startTime of a launch URI, a restored value, or the last
		// position reported by the position listener.
		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(QMediaPlayer mp) {
				Log.d("ptm", "mIsInValid: " + mIsInValid);

				mStates = PlayerStates.PLAY;
				// 如果从历史中播放，将播放时间初始化
				mVideoView.seekTo((int) mPlayerInfo.getPlayTimeStamp());
				// If hardware decoding is switched on but the player did not get it, the setting
				// is turned off and the checkbox disabled, so the tip is not shown again on the
				// next prepare.
				if (AppSettings.getInstance().isHardwareDecoding()
						&& !mp.isHardDecoding()) {
					Toast.makeText(ShortVideoDetailActivity.this,
							R.string.tip_no_hard_decoding_version,
							Toast.LENGTH_SHORT).show();
					AppSettings.getInstance().setHardDecode(false); // 不支持硬件解码，把硬件解码的开关状态置为false
					mFullPlayerView.disableHardDecodeCheckBox();
				}
			}
		});

		// On completion in full screen, the guide mask goes away and the layout returns to small
		// mode before the complete view is shown. The timestamp is reset to 0 so a replay starts
		// at the beginning and onSaveInstanceState stops saving a position.
		mVideoView.setOnCompletetionListener(new OnCompletionListener() {
			public void onCompletion(QMediaPlayer mp) {
				QihooLog.debug(CLASS_NAME, "setOnCompletetionListener",
						"begin....");
				if (mVideoLayout.getControllView() == mFullPlayerView) {
					if (maskHelper != null) {
						maskHelper.destroy();
					}

					toSmallScreenPlay();
					mFullPlayerView.unlockScreen();
				}
				viewController.showCompleteView();
				mPlayerInfo.setPlayTimeStamp(0);
				QihooLog.debug(CLASS_NAME, "setOnCompletetionListener", "end....");

			}
		});

		mVideoView.setOnErrorListener(new QMediaPlayer.OnErrorListener() {
			@Override
			public void onError(QMediaPlayer mp, int what, Object extra) {
				Log.i("rsn","onError|what:"+what);
				// An unfinished ad is stopped first, so the error view belongs to the main video
				// and the ad flags no longer steer lifecycle handling.
				if (mIsAdEnabled && !mIsAdFinished) {
					stopAdsToShowVideos();
				}
				switch (what) {
				case QMediaPlayer.ERROR_REQUEST_FAILED:
					Log.e("dkr", "ShortVideoDetailActivity, QMediaPlayer.ERROR_REQUEST_FAILED.......");
					Toast.makeText(ShortVideoDetailActivity.this,
							R.string.tips_video_request_failed,
							Toast.LENGTH_LONG).show();
					// Setting mIsXstmFailed keeps the ad prepared listener from starting an ad for
					// a stream that cannot play.
					mIsXstmFailed = true;
					viewController.showPlayErrorView();
					break;
				case QMediaPlayer.ERROR_STREAM:
					Log.e("dkr", "ShortVideoDetailActivity, QMediaPlayer.ERROR_STREAM.......");
					viewController.showPlayErrorView();
					mVideoView.backup();
					break;
				// Error code 3 shows the network error view instead of the play error view.
				case 3:
					viewController.showNetworkErrorView();
					break;
				default:
					Log.e("dkr", "ShortVideoDetailActivity, other Error, ErrorCode is " + what);
					viewController.showPlayErrorView();
					Log.e("dkr", "ShortVideoDetailActivity, default.......");
					break;
				}
			}
		});

		mVideoView
				.setOnPositionChangeListener(new QMediaPlayer.OnPositionChangeListener() {

					@Override
					public void onPlayPositionChanged(QMediaPlayer mp,
							int currentPosition, int bufferredPosition) {
						// Keeps the timestamp current; it is what onSaveInstanceState stores and
						// what the next onPrepared seeks to.
						mPlayerInfo.setPlayTimeStamp(currentPosition);
					}
				});

		mVideoView.addPrepareingListener(new IPrepareingListener() {

			@Override
			public void onPrepateing() {
				viewController.showPrepareingView();
			}
		});

	}

	/**
	 * Null at first, so the first connectivity broadcast always gets past the duplicate check.
	 */
	private NetConnectStatus mLastNetStatus;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				NetConnectStatus status = PlayerViewUtils.getNetConnectStatusFromIntent(intent);
				// Repeated broadcasts for an unchanged connection type do nothing.
				if (status == mLastNetStatus) {
					return;
				}
				mLastNetStatus = status;
				// The new status is recorded before this return, so a later change is still
				// compared against the real last state even though nothing is prompted or resumed
				// after completion.
				if (mVideoView.getStates() == States.PlaybackCompleted) {
					return;
				}
				if (status == NetConnectStatus.CONNECTION_3G) {
					Log.i("ptm", "3G connect");

					// On a switch to mobile data, playVideoShow3GDialog pauses and prompts. This
					// listener is the continue action: it resumes the ad or the main video and
					// clears the 3G flag.
					playVideoShow3GDialog(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mVideoView != null) {
								if (mIsAdEnabled && !mIsAdFinished) {// 广告播没播完
									if (!mIsDetailDisplay) {// 广告没有进入详情页时，界面为用户可操作，使视频继续播
										// An ad suspended in onPause is resumed rather than
										// restarted; the flag is cleared so the next continue
										// starts the ad afresh.
										if (mIsAdSuspendCalled) {
											mVideoView.resume();
											mIsAdSuspendCalled = false;
										} else {
											mVideoView.startAd();
										}
									}
								} else {// 正片播着
									// Only an errored or paused main video is revived; a video in
									// any other state is left as it is.
									if (mVideoView.getStates() == States.Error) {
										mVideoView.recover();
									} else if (mVideoView.getStates() == States.Paused) {
										mVideoView.viewStart();
									}
								}
								mVideoView.set3G(false);
							}
						}
					});
				} else if (status == NetConnectStatus.DISCONNECTION
						&& !NetWorkState.isWifi(ShortVideoDetailActivity.this)) {
					Log.i("ptm", "lose connect network error");
					// Resetting to PLAY means a later Wi-Fi broadcast takes the resume branch
					// rather than the re-parse branch.
					mStates = PlayerStates.PLAY;
					Toast.makeText(ShortVideoDetailActivity.this,
							com.qihoo.video.user.R.string.player_network_error, Toast.LENGTH_SHORT)
							.show();
				} else if (status == NetConnectStatus.CONNECTION_WIFI) {
					Log.i("ptm", "connect wifi network");
					// The pending 3G prompt is no longer relevant on Wi-Fi. Clearing the alert
					// flag lets the next switch to mobile data show the prompt again instead of
					// being swallowed by playVideoShow3GDialog.
					if (m3GDialog != null && m3GDialog.isShowing()) {
						m3GDialog.dismiss();
						if (mPlayerInfo != null) {
							mPlayerInfo.setIsShow3GAlart(false);
						}
					}
					// Parsing was deferred by the 3G prompt at open time, so it runs now.
					if (mStates == PlayerStates.ERROR_PARSE_DATA_3G) {
						showPrepareView();
						doVideoStreamParsing();
						mVideoView.set3G(false);
						mStates = PlayerStates.PLAY;
					} else {
						mStates = PlayerStates.PLAY;
						mVideoView.set3G(false);
						// 屏幕不锁屏 且 在最前台
						if (!isScreenLocked() && isTopActivity()) {
							if (mIsAdEnabled && !mIsAdFinished) {// 广告没有播放完毕
								// 广告进入详情页时，因为有引导框，所以不自动播放
								if (!mIsDetailDisplay) {
									mVideoView.startAd();
								}
							} else {
								if (mVideoView.getStates() == States.Error) {
									showPauseView(false);
									mVideoView.recover();
								} else if (mVideoView.getStates() == States.Paused) {
									mVideoView.viewStart();
								}
							}
						}
					}

				}

			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				Log.e("dkr",
						"ShortViedoDetailActivity , receiver, ACTION_USER_PRESENT  ....");
				// After an unlock, a pending ad restarts only if no ad detail page and no 3G
				// prompt is showing.
				if (mIsAdEnabled && !mIsAdFinished) {// 广告播没播完
					// 广告详情页不在前台 && 视频不在前台，开机完成后，播广告
					if (mVideoView != null
							&& !mIsDetailDisplay
							&& (m3GDialog == null || (m3GDialog != null && !m3GDialog
									.isShowing()))) {
						mVideoView.startAd();
					}
				} else {
					// 此处广告被暂停、正片在播放必定也已经被暂停、将要播放
					if (!isTopActivity()
							|| (mVideoView != null && mVideoView.getStates() == States.PlaybackCompleted)) {
						// 在完成状态下，需要不显示隐藏
						return;
					}
					// Reached only when the app is in front and playback has not completed.
					if (mVideoView != null) {
						Log.e("dkr",
								"ShortViedoDetailActivity , receiver, will call start ....");
						mVideoView.viewStart();
					}
				}
			}
		}
	};

	/**
	 * Compares the package of the top activity in the first running task with this app's package.
	 * Any activity of this app therefore counts as on top. An empty list or any exception gives
	 * false.
	 */
	private boolean isTopActivity() {
		try {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
			if (tasksInfo != null && tasksInfo.size() > 0) {
				return getPackageName().equals(
						tasksInfo.get(0).topActivity.getPackageName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Does nothing if a prompt is already showing or nothing is loaded yet. A set alert flag means
	 * the prompt was already shown when the video was opened. In that case the next 3G event only
	 * clears the flag: opening on 3G shows the prompt once, and the broadcast that follows for the
	 * same network shows no second one.
	 */
	private void playVideoShow3GDialog(
			DialogInterface.OnClickListener negativeListener) {
		if (m3GDialog != null && m3GDialog.isShowing()) {
			return;
		}
		if (mPlayerInfo == null) {
			return;
		}
		if (mPlayerInfo.getIsShow3GAlart()) {
			mPlayerInfo.setIsShow3GAlart(false);
		} else {
			// 先暂停视频播放
			if (mVideoView != null) {
				// An ad is paused through the ad player; the main video is backed up and then
				// paused.
				if (mIsAdEnabled && !mIsAdFinished) {// 广告未播放完毕
					mVideoView.pauseAd();
				} else {
					mVideoView.backup();
					mVideoView.pause();
				}
			}
			// ERROR_PLAY_3G lets notifyPauseCheck re-open the prompt with a resume action if the
			// user taps play while it is held.
			mStates = PlayerStates.ERROR_PLAY_3G;
			show3GTips(negativeListener);
		}
	}

	/**
	 * Marks the view as on 3G and builds the prompt. The positive button carries the cancel label
	 * and leaves playback paused. The negative button carries the continue label and runs
	 * negativeListener after mStates is reset to PLAY.
	 */
	private void show3GTips(final DialogInterface.OnClickListener negativeListener) {
		if (mVideoView != null) {
			mVideoView.set3G(true);
		}
		m3GDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.string_alert_title)
				.setMessage(R.string.string_alert_content_3g)
				.setPositiveButton(R.string.string_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// While an ad is unfinished, declining mobile data closes the
								// whole screen.
								if (mIsAdEnabled && !mIsAdFinished && mVideoView != null) {
									// 出现提示框，广告还没播完，那么只能 finish
									finish();
								}
								showPauseView(true);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.string_continue_play,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mStates = PlayerStates.PLAY;
								if (negativeListener != null) {
									negativeListener.onClick(dialog, which);
								}
								dialog.dismiss();
								Log.i("ptm", "3G continue play");
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mIsAdEnabled && !mIsAdFinished && mVideoView != null) {
							finish();
						}
						showPauseView(true);
						dialog.dismiss();
					}
				}).create();
		// The dialog is stored even when it is not shown, so the isShowing checks and the dismiss
		// in onDestroy still work on it.
		if (!isFinishing()) {
			m3GDialog.show();
		}
		m3GDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Limits the full-screen guide mask to the first time it would appear in this activity
	 * instance; the ad completion and error listeners share the flag.
	 */
	private boolean isFirst = true;

	private void toFullScreenPlay() {
		if (mAdPlayerView != null) {
			mAdPlayerView.setFullScreenVisibility(false);// do not donwload in
															// detail play
		}
		Log.e("dkr", "ShortVideoDetailActivity toFullScreenPlay ....");
		// The guide is not shown over a running ad; the ad listeners show it instead when the ad
		// ends in full screen.
		if (isFirst && !isFinishing() && // 如果广告被强制关闭
				(!mIsAdEnabled || mIsAdFinished)) {
			maskHelper = new MaskHelper();
			maskHelper.createOnce(this, R.layout.ad_fullscreen_player_guild,
					"KEY_PLAYER_GUIDE");
			isFirst = false;
		}

		// Swapping the hosted controller first means the animation started below runs on the
		// full-screen controller.
		mVideoLayout.addControllView(mFullPlayerView);
		if (mVideoView.getStates() == States.Preparing) {
			viewController.startAnimation();
		}
		// Sensor landscape exists only above Froyo, so older devices get fixed landscape.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Container, video view, full controller and ad view all fill the window; resetViewMeasure
		// skips any that are null.
		resetVideoContainerMeasure(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		resetViewMeasure(mFullPlayerView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		resetViewMeasure(mAdPlayerView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		mIsFullScreen = true;
		// The hard-decode popup is kept back until no ad is pending.
		if (!mIsAdEnabled || mIsAdFinished) {
			mFullPlayerView.notifyShowHardDecodePopWindow(5000);
		}
		if (mAdPlayerView != null && mAdPlayerView.getVisibility() == View.VISIBLE
				&& mIsAdEnabled && !mIsAdFinished) {
			// 广告正播着，让广告控件获取焦点
			Log.i("ptm", "requestFocus");
			mAdPlayerView.requestOnFocus();
		}
		// Syncs the full controller's volume display with the music stream level, which may have
		// changed while in small mode.
		if (mFullPlayerView != null && mAudioManager != null) {
			mFullPlayerView.setVolume(mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	/**
	 * Mirrors toFullScreenPlay. The popup of the full controller is hidden first, and the sizes
	 * come from mSmallScreenWidth and mSmallScreenHeight, whose width may have been restored after
	 * recreation.
	 */
	private void toSmallScreenPlay() {
		Log.e("dkr", "ShortVideoDetailActivity toSmallScreenPlay ....");
		if (mFullPlayerView != null) {
			mFullPlayerView.hidePopUpWindow();
		}

		mVideoLayout.addControllView(mSmallPlayerView);

		if (mVideoView.getStates() == States.Preparing) {
			viewController.startAnimation();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		resetVideoContainerMeasure(mSmallScreenWidth, mSmallScreenHeight);
		resetViewMeasure(mVideoView, mSmallScreenWidth, mSmallScreenHeight);
		resetViewMeasure(mAdPlayerView, mSmallScreenWidth, mSmallScreenHeight);

		mIsFullScreen = false;
		if (mAdPlayerView != null) {
			mAdPlayerView.setFullScreenVisibility(true);// download in small
														// player
		}
	}

	private void resetVideoContainerMeasure(int width, int heigth) {
		resetViewMeasure(mVideoLayout, width, heigth);
		resetViewMeasure(mVideoView, width, heigth);
	}

	/**
	 * Changes the existing layout params in place. A null view, or one that is not yet attached to
	 * params, is skipped silently.
	 */
	private void resetViewMeasure(View view, int width, int heigth) {
		if (view != null && view.getLayoutParams() != null) {
			view.getLayoutParams().width = width;
			view.getLayoutParams().height = heigth;
			view.requestLayout();
		}
	}

	/**
	 * Set in onDestroy so a stream-parse result arriving afterwards is dropped.
	 */
	private boolean isPlayerExit = false;

	/**
	 * With the native library missing, work continues in mDowloadSoListener: it plays on success
	 * and closes the screen on failure. Otherwise it plays at once.
	 */
	private void requestData() {
		if (!LoadLibraryUtils.isLibraryLoaded()) {
			SoDownloadUtils.loadSo(this, mDowloadSoListener);
		} else {
			getDataAndPlay();
		}
	}

	private void getDataAndPlay() {
		// The ad decision comes first because enableAd has to be set before either open path can
		// set a data source.
		mIsAdEnabled = isNeedToAddVideoAd();
		mVideoView.enableAd(mIsAdEnabled);

		Uri uri = getIntent().getData();
		// from and cid from the Intent are defaults; openBundleVideo replaces them with the values
		// held in PlayerInfo.
		mFrom = IntentParser.getStringExtra("from", getIntent());
		mCid = IntentParser.getStringExtra("cid", getIntent());
		if (uri != null) {
			openUriVideo(uri);
		} else {
			openBundleVideo();
		}

		// The ad state is reset after opening, so the flags start clean for the new video.
		if (mIsAdEnabled) {
			mIsAdFinished = false;
			mIsAdError = false;
		}
	}

	private SoDownloadManager.IDowloadSoListener mDowloadSoListener = new SoDownloadManager.IDowloadSoListener() {
		@Override
		public void onDownloadSucess(AbsDownloadTask task) {
			try {
				QUtils.init();
				// Playback continues only if the common library loads; otherwise the loading
				// overlay stays up with no further callback.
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

		// Without the library nothing can play, so the screen closes after a toast.
		@Override
		public void onDownloadFailed(AbsDownloadTask task) {
			loadingFinished();
			Toast.makeText(ShortVideoDetailActivity.this, R.string.no_su_lib,
					Toast.LENGTH_LONG).show();
			finish();
		}

	};

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("dkr", "ShortVideoDetailActivity onStop.......");
		// The orientation sensor is off while the screen is invisible; onRestart turns it back on.
		enableOrientation(false);

	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		Log.e("rsn", "onPause");
		Log.e("dkr", "ShortVideoDetailActivity onPause.......");
		// An unfinished ad is suspended and remembered, so the 3G continue action resumes it
		// instead of restarting it.
		if (mIsAdEnabled && !mIsAdFinished) {
			if (mIsAdEnabled && !mIsAdFinished) {
				mVideoView.suspend();
				mIsAdSuspendCalled = true;
			}
		} else if (!TextUtils.isEmpty(mJsonPlayData)
				&& mVideoView.getStates() != States.Idle) {
			mVideoView.suspend();
		}
		// whether the screen is locked, pause the monitor light system
		if (mFullPlayerView != null) {
			mFullPlayerView.stopControlLight();
		}
	}

	@Override
	protected void onResume() {
		Log.e("dkr", "ShortVideoDetailActivity onResume.......");
		Log.e("rsn", "onResume");
		super.onResume();
		isPause = false;
		// Re-applies the layout mode, which also restores full screen after recreation.
		if (mIsFullScreen) {
			toFullScreenPlay();
		} else {
			toSmallScreenPlay();
		}
		if (mVideoView != null) {
			// The main video resumes only if play data exists, playback has not completed, no 3G
			// prompt is holding it (mStates is PLAY) and no ad is pending.
			if (!TextUtils.isEmpty(mJsonPlayData)
					&& mVideoView.getStates() != States.PlaybackCompleted
					&& mStates == PlayerStates.PLAY
					&& ((mIsAdEnabled && mIsAdFinished) || !mIsAdEnabled)) {
				Log.e("dkr",
						"ShortViedoDetailActivity, onResume, will call start ....");
				mVideoView.resume();
			} else {
				if (mIsAdEnabled && !mIsAdFinished) {// 没有播放完毕
					// 广告详情界面没有显示并且广告提示框没有显示，广告继续，正片继续
					if (!mIsDetailDisplay
							&& (m3GDialog == null || !m3GDialog.isShowing())) {
						mVideoView.resume();
						mIsAdSuspendCalled = false;
					}
				}
			}
		}
		// whether the screen is locked, turn on the monitor light system
		if (mFullPlayerView != null) {
			mFullPlayerView.startControlLight();
		}
		pauseMusic();
	}

	/**
	 * Set when onPause suspends an ad; it tells the 3G continue action to resume rather than
	 * restart.
	 */
	private boolean mIsAdSuspendCalled = false;

	/**
	 * Sends the pause command broadcast each time the screen resumes, so media players that listen
	 * for it stop their own audio.
	 */
	private void pauseMusic() {
		Intent freshIntent = new Intent();
		freshIntent.setAction("com.android.music.musicservicecommand.pause");
		freshIntent.putExtra("command", "pause");
		sendBroadcast(freshIntent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("dkr", "ShortVideoDetailActivity onRestart.......");
		enableOrientation(true);
	}

	private String mFrom;
	private String mCid;
	/**
	 * from and cid go with the list request only when this is true; otherwise empty strings are
	 * sent.
	 */
	private boolean mIsNeedToStatics = false;

	/**
	 * Requires a PlayerInfo under "playInfo" in the extras, or the screen closes. On 3G, the first
	 * open sets ERROR_PARSE_DATA_3G, marks the alert as shown and defers parsing to the continue
	 * action; otherwise parsing starts at once. setPlayerData runs in both cases.
	 */
	private void openBundleVideo() {

		Bundle dataBundle = null;
		Serializable serializable = null;
		if (getIntent() != null
				&& (dataBundle = getIntent().getExtras()) != null
				&& (serializable = IntentParser.BundleParser.getSerializable(
						"playInfo", dataBundle)) != null
				&& serializable instanceof PlayerInfo) {
			mPlayerInfo = (PlayerInfo) serializable;
			mPlayerInfo.setRequestSource(launchFromStr);
			mPlayerInfo.setZsParams(ZhuShouUtils.getInstance().getPlayZsParams(
					zsParams));
			mFrom = mPlayerInfo.getFrom();
			mCid = mPlayerInfo.getCid();
		} else {
			finish();
			return;
		}

		if (NetWorkState.isNetworkAvailable(this)) {

			if (!TextUtils.isEmpty(mPlayerInfo.getXstmUrl())) {
				// The related-list URL is the "url" query parameter of the stream-parse URL; no
				// list is requested without a title.
				Uri uri = Uri.parse(mPlayerInfo.getXstmUrl());
				mRequestListUrl = uri.getQueryParameter("url");
				if (!TextUtils.isEmpty(mPlayerInfo.getVideoTitle())) {
					requestVideoList();
				}
			}

			if (NetWorkState.is3G(this) && !mPlayerInfo.getIsShow3GAlart()) {
				mStates = PlayerStates.ERROR_PARSE_DATA_3G;
				mPlayerInfo.setIsShow3GAlart(true);
				show3GTips(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPrepareView();
						doVideoStreamParsing();
						if (mVideoView != null) {
							mVideoView.set3G(false);
						}
					}
				});
			} else {
				doVideoStreamParsing();
			}
			viewController.setPlayerData(mPlayerInfo);

		} else {
			// No network shows the retry page, whose button calls OnReLoad.
			netWorkUnreachable();
		}

	}

	/**
	 * At most one list request is in flight: mVideoListRequest stays set until OnRecivedData
	 * clears it, so a retry during a pending request sends nothing.
	 */
	private void requestVideoList() {
		if (mVideoListRequest == null && !TextUtils.isEmpty(mRequestListUrl)) {
			mVideoListRequest = new ShortVideoDetailRequest(this, null, null);
			mVideoListRequest.setOnRecivedDataListener(this);
			if (mIsNeedToStatics) {
				mVideoListRequest.executeOnPoolExecutor(
						mPlayerInfo.getVideoTitle(), mRequestListUrl, mFrom,
						mCid);
			} else {
				mVideoListRequest.executeOnPoolExecutor(
						mPlayerInfo.getVideoTitle(), mRequestListUrl, "", "");
			}

			isRequest = true;
		}
	}

	/**
	 * Builds PlayerInfo from the query parameters. A missing url or website closes the screen. A
	 * non-numeric startTime leaves the start at 0. mRequestListUrl keeps the raw url, but the
	 * stream-parse URL uses the HTML-unescaped, re-encoded url.
	 */
	private void openUriVideo(Uri uri) {
		mPlayerInfo = new PlayerInfo();
		mPlayerInfo.setVideoTitle(uri.getQueryParameter("title"));
		String url = uri.getQueryParameter("url");
		Log.e("dkr", "openUriVideo uri = " + uri.toString());
		mRequestListUrl = url;
		String site = uri.getQueryParameter("website");
		long startTime = 0;
		try {
			if (!TextUtils.isEmpty(uri.getQueryParameter("startTime"))) {
				startTime = Long.valueOf(uri.getQueryParameter("startTime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String reserve = uri.getQueryParameter("reserve");
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(site)) {
			finish();
			Toast.makeText(this, R.string.parameter_error, Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (url != null) {
			String html = Html.fromHtml(url).toString();
			url = URLEncodeing.uRLEncode(html);
		}

		String from = uri.getQueryParameter("startfrom");
		if (from == null || !from.equals("inside")) {
			// Unless startfrom is exactly "inside", setLaunchAfterFinish(true) is applied.
			setLaunchAfterFinish(true);
		}
		mPlayerInfo.setCatlog((byte) 0);

		String xstm = "";
		String xstmServer = uri.getQueryParameter("xstm");
		// Without an xstm parameter, the parse URL is a fixed prefix plus the site, "?url=" and
		// the encoded url. With website "abc" that gives prefix + "abc?url=" + encoded url. A
		// reserve of "&x=1" is appended verbatim after either form.
		if (TextUtils.isEmpty(xstmServer)) {
			xstm = new StringBuilder("http://xstm.v.example/movie/").append(site)
					.append("?url=").append(url).toString();
		} else {
			xstm = xstmServer;
		}
		if (!TextUtils.isEmpty(reserve)) {
			xstm = new StringBuilder(xstm).append(reserve).toString();
		}

		mPlayerInfo.setXstmUrl(xstm);
		mPlayerInfo.setRequestSource(launchFromStr);
		mPlayerInfo.setZsParams(ZhuShouUtils.getInstance().getPlayZsParams(
				zsParams));
		mPlayerInfo.setPlayTimeStamp(startTime);
		// Unlike the bundle path, the controllers get the data before the network check, so the
		// title shows even on the offline page.
		viewController.setPlayerData(mPlayerInfo);
		if (NetWorkState.isNetworkAvailable(this)) {
			if (!TextUtils.isEmpty(mPlayerInfo.getVideoTitle())) {
				requestVideoList();
			}

			if (NetWorkState.is3G(this) && !mPlayerInfo.getIsShow3GAlart()) {
				mStates = PlayerStates.ERROR_PARSE_DATA_3G;
				mPlayerInfo.setIsShow3GAlart(true);
				show3GTips(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPrepareView();
						doVideoStreamParsing();
						if (mVideoView != null) {
							mVideoView.set3G(false);
						}
					}
				});
			} else {
				doVideoStreamParsing();
			}
		} else {
			netWorkUnreachable();
		}

	}

	/**
	 * Builds request params from the current mPlayerInfo; results arrive in onRequestSucess or
	 * onRequestFailed. If the library still has to be loaded and that fails, no callback follows.
	 */
	private void doVideoStreamParsing() {
		if (!LoadLibraryUtils.isLibraryLoaded()) {
			SoDownloadUtils.loadSo(this, new SoDownloadManager.IDowloadSoListener() {
				@Override
				public void onDownloadSucess(AbsDownloadTask task) {
					mVideoRequestParams.parseToParams(mPlayerInfo);
					VideoRequestUtils.INSTANCE.RequestData(mVideoRequestParams,
							ShortVideoDetailActivity.this, getApplicationContext());
				}

				@Override
				public void onDownloadFailed(AbsDownloadTask task) {}

				@Override
				public void onDownloadSizeChanged(AbsDownloadTask task) {}
			});
		} else {
			mVideoRequestParams.parseToParams(mPlayerInfo);
			VideoRequestUtils.INSTANCE.RequestData(mVideoRequestParams,
					this, getApplicationContext());
		}
	}

	private void initView() {
		mVideoLayout = (ShortPlayerLayout) findViewById(R.id.videoLayout);
		mVideoView = (QihooVideoView) findViewById(R.id.videoView);
		mListView = (ListView) findViewById(R.id.listView);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleLayout = findViewById(R.id.titleLayout);
		findViewById(R.id.backLayout).setOnClickListener(this);
		mSmallPlayerView = new ShortSmallPlayerView(this);
		mFullPlayerView = new PlayerView(this);

		mVideoRequestParams = new VideoRequestParams();

		mAdpater = new ShortVideoDetailAdapter(this, this);
		mListView.setAdapter(mAdpater);

		createLoadingPager();

		// The height divides before it multiplies. A 1080x1920 screen gives 1080 / 16 = 67, and 67
		// * 9 = 603 pixels.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoLayout
				.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		params.height = Math.min(dm.widthPixels, dm.heightPixels) / 16 * 9;
		mVideoLayout.setLayoutParams(params);
		mSmallScreenHeight = mVideoLayout.getLayoutParams().height;
		// The width is taken in portrait, which onCreate requested just before.
		mSmallScreenWidth = dm.widthPixels;

		initOrientationManager();
		mAdParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mAdParams.gravity = Gravity.CENTER;
	}

	/**
	 * Only 90 and 270 degrees switch to full screen. Turning the device back never returns to
	 * small mode; that happens through back, finishPlayer or completion.
	 */
	private void initOrientationManager() {
		mOrientationManager = new OrientationManager(getApplicationContext());
		mOrientationManager
				.setOrientationListener(new IOrientationListener() {

					@Override
					public void onOrientationChanged(int orientation) {
						if (orientation == 90 || orientation == 270) {
							toFullScreenPlay();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoDownloadManager.getInstance().removeListener(mDowloadSoListener);// 删除listener，避免内存泄露
		// Set before the player is released, so any request result arriving later is ignored.
		isPlayerExit = true;
		Log.e("dkr", "ShortVideoDetailActivity onDestroy.......");

		if (mVideoView != null) {
			mVideoView.stop();
			mVideoView.release();
		}
		unregisterReceiver(receiver);
		if (viewController != null) {
			viewController.onDestroy();
		}
		if (m3GDialog != null) {
			m3GDialog.dismiss();
		}

		if (maskHelper != null) {
			maskHelper.destroy();
		}

		if (mIsAdEnabled) {
			// 用户播放视频退出、且广告尚未播放完毕
			if (!mIsAdFinished || (mAdCurPlayPosition > 0 && mIsAdError)) {
				try {
					Log.i(CLASS_NAME,
							"video ad is stopped before expected "
									+ (mAdCurPlayPosition / 1000));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			// 如果广告被静音播放退出，恢复之前的音量
			if (mAudioManager != null && !mIsAdFinished
					&& mAdPlayerView != null && mAdPlayerView.isMute())
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						mVolumeBeforMute, 0);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void enableOrientation(boolean enable) {
		if (mOrientationManager != null) {
			if (enable) {
				mOrientationManager.enable();
			} else {
				mOrientationManager.disable();
			}
		}
	}

	/**
	 * The retry button shows the overlay, requests the list (only if none is pending), re-parses
	 * the stream and shows the prepare view. The 3G prompt is not checked again here.
	 */
	public void OnReLoad() {
		startLoading();
		requestVideoList();
		doVideoStreamParsing();
		showPrepareView();
	}

	@Override
	public void onRequestSucess(XstmInfo data) {
		if (isPlayerExit) {
			Log.i("ptm",
					"onRequestSuccess but ShortVideoDetailActivity has destoryed");
			return;
		}
		// The overlay is hidden, and the orientation sensor enabled, before the result is checked,
		// so an empty result is shown on the player's error view rather than on the loading page.
		loadingFinished();
		mJsonPlayData = data.xstm;
		mPlayerInfo.setRefUrl(data.refUrl);
		viewController.setPlayerData(mPlayerInfo);
		if (!TextUtils.isEmpty(mJsonPlayData)) {
			setVideoTitle();
			// A list request is started here only when the open path skipped it, for example
			// because the title arrived only with the play data.
			if (!isRequest) {
				requestVideoList();
			}

			mVideoView.setDataSource(new JsonVideoSource(mJsonPlayData));

			// Reports a play event with actionType "play", catalog 0 and the reference URL.
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("actionType", "play");
			hashMap.put("catalog", String.valueOf(0));
			hashMap.put("url", data.refUrl);
			DotCount.sendCount(this, AppInfo.getAntiCheatString(hashMap));
		} else {
			viewController.showPlayErrorView();
			Toast.makeText(this, R.string.tips_video_request_failed,
					Toast.LENGTH_LONG).show();
			// A failed stream marks mIsXstmFailed, so an ad that becomes ready later is dropped
			// instead of played.
			mIsXstmFailed = true;
			if (mIsAdEnabled && !mIsAdFinished) {
				stopAdsToShowVideos();
			}
		}
	}

	@Override
	public void onRequestFailed(RequestError error) {
		// Any parse failure shows the offline page with retry and turns the orientation sensor
		// off.
		netWorkUnreachable();
	}

	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		// Results from replaced requests are ignored. Data that is not a ShortVideoDetailInfo
		// leaves the overlay as it was, but the request reference is still cleared so a retry can
		// send a new one.
		if (request == mVideoListRequest) {
			if (data != null && data instanceof ShortVideoDetailInfo) {
				loadingFinished();
				try {
					ShortVideoDetailInfo info = (ShortVideoDetailInfo) data;
					mAdpater.setData(info.list);
					mTitleText.setText(info.title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mVideoListRequest = null;
		}
	}

	/**
	 * True while the keyguard restricts input, that is, while the device is locked.
	 */
	private boolean isScreenLocked() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	// 设置标题栏内容
	private void setVideoTitle() {
		// The title is HTML-unescaped and replaces the current one only when it is non-empty; bad
		// JSON keeps the existing title.
		if (!TextUtils.isEmpty(mJsonPlayData)) {
			try {
				JSONObject object = new JSONObject(mJsonPlayData);
				String title = object.optString("title");
				if (title != null) {
					title = Html.fromHtml(title).toString();
					if (title.length() > 0) {
						mPlayerInfo.setVideoTitle(title);

						viewController.setPlayerData(mPlayerInfo);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void createLoadingPager() {
		netErrorLayout = (LinearLayout) findViewById(R.id.net_error_layout);
		loadingLayout = (LinearLayout) findViewById(R.id.container_loading);
		frameLayout = (FrameLayout) findViewById(R.id.container_root);
		clickRetryButton = (TextView) findViewById(R.id.click_retry_button);
		clickRetryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OnReLoad();
			}
		});
	}

	public void startLoading() {
		mTitleLayout.setVisibility(View.GONE);
		frameLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		netErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * The orientation sensor is enabled only once content has loaded, so rotating during loading
	 * does not enter full screen.
	 */
	public void loadingFinished() {
		enableOrientation(true);
		mTitleLayout.setVisibility(View.GONE);
		frameLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * Keeps the title bar visible on the offline page so the back button stays reachable.
	 */
	public void netWorkUnreachable() {
		enableOrientation(false);
		mTitleLayout.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void playVideo(View v, int pos) {
	}

	@Override
	public void changeQualityVideo(View v, WebsiteInfo currentInfo, WebsiteInfo changeInfo) {

	}

	/**
	 * The close action of a controller leaves full screen, or closes the screen from small mode.
	 */
	@Override
	public void finishPlayer(View view) {
		if (view == mFullPlayerView) {
			toSmallScreenPlay();
		} else if (view == mSmallPlayerView) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("ptm", "onKeyDown in ShortVideoDetailActivity");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in full screen returns to small mode and consumes the key; in small mode the
			// default handling finishes the screen.
			if (mVideoLayout.getControllView() == mFullPlayerView) {
				toSmallScreenPlay();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Log.i("ptm", "KEYCODE_VOLUME_UP in shortVideoDetailActivity");
			// While a muted ad plays, volume keys are swallowed so the mute holds.
			if (mIsAdEnabled && !mIsAdFinished && mAdPlayerView != null
					&& mAdPlayerView.isMute()) {
				Log.i("ptm", "mute in shortVideoDetailActivity");
				return true;
			}

			// Both volume keys are always consumed after adjusting the music stream, so the system
			// does not apply the change a second time; the full controller's display is then
			// synced.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			mFullPlayerView.setVolume(mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Log.i("ptm", "KEYCODE_VOLUME_DOWN in shortVideoDetailActivity");
			if (mIsAdEnabled && !mIsAdFinished && mAdPlayerView != null
					&& mAdPlayerView.isMute()) {
				Log.i("ptm", "mute in shortVideoDetailActivity");
				return true;
			}

			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			mFullPlayerView.setVolume(mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void fullScreenPlay(View v) {
		toFullScreenPlay();
	}

	/**
	 * isCheck is the toggle's new state, with true meaning play. After completion, play re-sets
	 * the same JSON source to restart, asking first on 3G. While a 3G prompt holds parsing or
	 * playback, the prompt is re-opened with the matching action. Otherwise the toggle starts or
	 * pauses directly.
	 */
	@Override
	public void notifyPauseCheck(boolean isCheck) {
		if (mVideoView.getStates() == States.PlaybackCompleted) {
			// 在播放完毕状态下,isCheck已经是点击后的状态
			if (isCheck) {
				if (!NetWorkState.is3G(this)) {
					viewController.showPrepareView();
					mVideoView.setDataSource(new JsonVideoSource(mJsonPlayData));
					return;
				} else {
					show3GTips(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							viewController.showPrepareView();
							mVideoView.setDataSource(new JsonVideoSource(mJsonPlayData));
						}
					});
				}
			}
		} else if (mStates == PlayerStates.ERROR_PARSE_DATA_3G) {
			// 3G 正在提示框，点击重试或取消
			show3GTips(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showPrepareView();
					doVideoStreamParsing();
					mVideoView.set3G(false);
				}
			});
		} else if (mStates == PlayerStates.ERROR_PLAY_3G) {
			show3GTips(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mVideoView.getStates() == States.Error) {
						mVideoView.recover();
					} else if (mVideoView.getStates() == States.Paused) {
						mVideoView.viewStart();
					}
					mVideoView.set3G(false);
				}
			});
		} else {
			// 不在播放完毕
			if (isCheck) {
				Log.e("dkr", "ShortViedoDetailActivity, notifyPauseCheck, will call start ....");
				mVideoView.start();
			} else {
				// 此处点击时可能的状态
				// 广告播：被暂停了，需要用户手动点击继续播放
				// 正片播：被暂停了，需要用户手动点击继续播放
				// 正片暂停
				mVideoView.controllablePause();
			}
		}

		// The controller that is not hosted is kept in step, so switching modes shows the same
		// toggle state.
		if (mVideoLayout.getControllView() == mFullPlayerView) {
			mSmallPlayerView.setPlayerCheckView(isCheck);
		} else {
			mFullPlayerView.setPlayerCheckView(isCheck);
		}
	}

	/**
	 * true shows both toggles in the paused position.
	 */
	private void showPauseView(boolean isPause) {
		mSmallPlayerView.setPlayerCheckView(!isPause);
		mFullPlayerView.setPlayerCheckView(!isPause);
	}

	private void showPrepareView() {
		viewController.showPrepareView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLayout) {
			finish();
		}
	}

	@Override
	public void notifyDanmuCheck(boolean isCheck) {

	}

	// 视频广告
	private AdPlayerView mAdPlayerView;
	/**
	 * Set from isNeedToAddVideoAd in getDataAndPlay; every "ad pending" branch in this class tests
	 * this flag together with mIsAdFinished.
	 */
	private Boolean mIsAdEnabled = false;// 开关是否打开
	private Boolean mIsAdFinished = false;// 是否播放完毕
	private Boolean mIsAdError = false;// 是否发生错误
	private Boolean mIsXstmFailed = false;// 视频数据源是否失败
	private String mAdPlayUrl;
	private long mAdTotalDuration = 0;// 广告播放总时长，ms级别下是1s的整数倍
	private long mAdMaxPlayDuration;// 广告允许播放的最大时长 ms
	private long mAdAllowedTotalDuration = -1;// 广告播放总时长，这个值等于mAdTotalDuration,
												// 或者小于mAdTotalDuration
	protected long mAdCurPlayPosition = 0;// 当前广告播放时长，ms
	private AudioManager mAudioManager;
	private int mVolumeBeforMute = 0;
	private FrameLayout.LayoutParams mAdParams;

	private final String SHOW_AD = "1";
	private final long AD_REQUEST_TIME_OUT = 3000; // ms
	/**
	 * Handled by mHandler, which then replaces the ad data source.
	 */
	public static final int AD_REQUEST_TIME_OUT_MSG = 8;
	private static final String TAG = "ShortVideoDetailPageActivity";
	private static final String CLASS_NAME = "ShortVideoDetailPageActivity";
	/**
	 * 此方法需要子类实现，决定在当前页面是否需要增加视频广告
	 */
	protected Boolean isNeedToAddVideoAd() {
		// With this default, ads stay disabled and every branch guarded by mIsAdEnabled is skipped
		// unless a subclass returns true.
		return false;
	}

	/**
	 * Set while the ad detail page is in front; while it is set, the 3G, unlock and resume paths
	 * leave the ad alone.
	 */
	private Boolean mIsDetailDisplay = false;// 是否进入广告详情页，默认未进入
	private long mediaVStartTime;// 视频广告请求成功后的播放时间
	private long mLastChangeTime = 0;


	/**
	 * Wires the ad player's listeners and hides both controllers while the ad shows, so the user
	 * cannot control the main video underneath.
	 */
	private void setAdVideoView() {

		mAdPlayerView.showPrepareView();
		// 设置周边控件不可用
		mSmallPlayerView.setVisibility(View.INVISIBLE);
		mFullPlayerView.setVisibility(View.INVISIBLE);

		mVideoView.setOnAdCompletetionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(QMediaPlayer mp) {
				// 设置广告播放完毕标志位
				mIsAdFinished = true;

				rmAdPlayerViewAndSetVolume();
				try {
					Log.i(CLASS_NAME, "video ad is completion");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// If the main video is still preparing when the ad ends, both controllers start
				// the loading animation.
				if (mVideoView != null
						&& mVideoView.getStates() == States.Preparing) {
					if (mSmallPlayerView != null) {
						mSmallPlayerView.startAnimation();
					}
					if (mFullPlayerView != null) {
						mFullPlayerView.startAnimation();
					}
				}

				// The guide the full-screen switch skipped during the ad is shown now, but only
				// once and only in full screen.
				if (isFirst && !isFinishing() && // 如果广告被强制关闭
						mVideoLayout.getControllView() == mFullPlayerView) {
					maskHelper = new MaskHelper();
					maskHelper.createOnce(ShortVideoDetailActivity.this,
							R.layout.ad_fullscreen_player_guild,
							"KEY_PLAYER_GUIDE");
					isFirst = false;
				}

				if (mVideoLayout.getControllView() == mFullPlayerView) {
					mFullPlayerView.notifyShowHardDecodePopWindow(5000);
				}

				if (mIsXstmFailed) {
				}

			}
		});
		mVideoView.setOnAdPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(QMediaPlayer mp) {
				loadingFinished();
				// The ad starts only if the main stream has not failed; the flag is read again
				// under the lock before starting.
				if (mIsXstmFailed == false) {// 视频未出错才播放
					synchronized (mIsXstmFailed) {
						// 如果视频没出错，正常播放广告
						if (mAdPlayerView != null && mIsXstmFailed == false) {
							Log.i("ptm","video ad is started");

							mAdPlayerView.showBottomControlView();
							mAdTotalDuration = mVideoView.getAdDuration();

							// 按照秒取整
							if (mAdTotalDuration % 1000 > 0) {
								mAdTotalDuration = mAdTotalDuration + 1000
										- mAdTotalDuration % 1000;
							}
							mAdAllowedTotalDuration = Math.min(
									mAdMaxPlayDuration, mAdTotalDuration);
							mAdPlayerView.setTotalTime(mAdAllowedTotalDuration);
							mAdPlayerView.hidePrepareView();
							mVideoView.startAd();
						} else {
							Log.i("ptm","video is xstmFailed so we stop play");
							mVideoView.stopAd();// 如果主视频失败，这里需要清除广告视频
						}
					}
				} else {// 如果视频失败，则广告播废
					// A failed main stream drops the ad and shows the main video.
					stopAdsToShowVideos();
				}

			}
		});
		mVideoView.setOnAdErrorListener(new OnErrorListener() {

			@Override
			public void onError(QMediaPlayer mp, int what, Object extra) {

				// An ad error counts as finished, so all ad-pending branches from now on act on
				// the main video.
				mIsAdFinished = true;
				mIsAdError = true;

				rmAdPlayerViewAndSetVolume();

				Log.d("lina", "视频错误Error打点");
				if (isFirst && !isFinishing() && // 如果广告被强制关闭
						mVideoLayout.getControllView() == mFullPlayerView) {
					maskHelper = new MaskHelper();
					maskHelper.createOnce(ShortVideoDetailActivity.this,
							R.layout.ad_fullscreen_player_guild,
							"KEY_PLAYER_GUIDE");
					isFirst = false;
				}
				if (mVideoLayout.getControllView() == mFullPlayerView) {
					mFullPlayerView.notifyShowHardDecodePopWindow(5000);
				}
			}
		});

		mVideoView
				.setOnAdPositionChangeListener(new QMediaPlayer.OnPositionChangeListener() {

					@Override
					public void onPlayPositionChanged(QMediaPlayer mp,
							int currentPosition, int bufferredPosition) {
						// The position only moves forward, so mAdCurPlayPosition is the furthest
						// point reached; onDestroy and newIntent log it.
						if (mAdPlayerView != null && currentPosition > mAdCurPlayPosition) {
							mAdPlayerView.setPassedTime(currentPosition);
							mAdCurPlayPosition = currentPosition;
						}
					}
				});

		mVideoView
				.setOnAdBufferListener(new QMediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(QMediaPlayer mp, int percent) {
						if (mAdPlayerView != null) {
							mAdPlayerView.updateBuffer(percent);
						}
					}
				});
	}

	/**
	 * hide the ad player view and show the normal player controls
	 * when the ad finished or failed
	 */
	private void rmAdPlayerViewAndSetVolume() {
		// 广告播放完毕重设周边控件可用
		mSmallPlayerView.setVisibility(View.VISIBLE);
		mFullPlayerView.setVisibility(View.VISIBLE);
		if (mAudioManager != null && mAdPlayerView != null && mAdPlayerView.isMute()) {
			// 广告播放完毕后，恢复静音状态为正常状态
			mAdPlayerView.setVolumeChecked(true);
		}
		// 隐藏广告UI,显示正常播放UI
		if (mAdPlayerView != null) {
			mAdPlayerView.setVisibility(View.GONE);
		}

		// 重新布局播放控件
		Handler handler = new Handler();
		// The relayout is posted so it runs after the visibility changes above have been applied.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mSmallPlayerView.requestLayout();
				mFullPlayerView.requestLayout();
			}
		});
	}

	/**
	 * Clears the ad state first, then resets the ad player itself.
	 */
	private void resetVideoAd() {
		resetOnlyParams();
		mVideoView.resetAD();
	}

	private void resetOnlyParams() {

		if (mAdPlayerView != null) {
			mVideoLayout.removeView(mAdPlayerView);
		}

		// 以下参数还原为初始值
		mIsAdFinished = false;// 广告真正播放之前为false
		// getDataAndPlay decides ad use again for the next video.
		mIsAdEnabled = false;
		mAdPlayUrl = "";
		mAdTotalDuration = 0;
		mAdMaxPlayDuration = 0;
		mAdAllowedTotalDuration = -1;
		mAdCurPlayPosition = 0;
		mIsAdError = false;
		mIsXstmFailed = false;// 数据源错误
		mIsDetailDisplay = false;

		// 设置周边控件可用
		mSmallPlayerView.setVisibility(View.VISIBLE);
		mFullPlayerView.setVisibility(View.VISIBLE);
	}

	/**
	 * 停止广告，显示正片
	 */
	private void stopAdsToShowVideos() {

		// Marking the ad finished and errored turns every ad-pending branch toward the main video.
		// The ad player is cleared and its view removed, with the counters back at their start
		// values.
		synchronized (mIsXstmFailed) {

			mIsAdFinished = true;
			mIsAdError = true;

			// 设置周边控件可用
			mSmallPlayerView.setVisibility(View.VISIBLE);
			mFullPlayerView.setVisibility(View.VISIBLE);

			if (mAudioManager != null && mAdPlayerView != null && mAdPlayerView.isMute()) {
				// 广告播放完毕后，恢复静音状态为正常状态
				mAdPlayerView.setVolumeChecked(true);
			}

			mVideoView.clearAdPlayer();
			// 以下参数还原为初始值
			mAdTotalDuration = 0;
			mAdMaxPlayDuration = 0;
			mAdAllowedTotalDuration = -1;
			mAdCurPlayPosition = 0;
			mIsDetailDisplay = false;

			mVideoLayout.removeView(mAdPlayerView);
		}
	}

	@Override
	public void notifyShareClick(View v) {

	}

	@Override
	public void notifyHomeClick(View v) {

	}

	/**
	 * Replaces the Intent with one that carries only the chosen PlayerInfo, so getDataAndPlay
	 * takes the bundle path. The main and ad players are reset if they have left Idle, and
	 * requestData then parses the new stream.
	 */
	@Override
	public void newIntent(PlayerInfo playerInfo) {
		QihooLog.debug(CLASS_NAME, "newIntent", "begin......");
		synchronized (mIsXstmFailed) {
			// Cleared first so the new video's ad is not blocked by the previous stream's failure.
			mIsXstmFailed = false;
		}
		mNextIntent = new Intent();
		mNextIntent.putExtra("playInfo", playerInfo);
		setIntent(mNextIntent);
		if (mVideoView != null) {
			if (mIsAdEnabled) {
				// 用户播放视频退出、且广告尚未播放完毕
				if (!mIsAdFinished
						|| (mAdCurPlayPosition > 0 && mIsAdError)) {

					try {
						QihooLog.debug(CLASS_NAME, "newIntent",
								"video ad is stopped before expected "
								+ (mAdCurPlayPosition / 1000));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			viewController.showPrepareView();
			if (mVideoView.getStates() == States.Idle) {
				QihooLog.debug(CLASS_NAME, "newIntent", "mediaPlayer " + "states is Idle");
			} else {
				mVideoView.reset();
			}

			if (mVideoView.getAdStates() == States.Idle) {
				QihooLog.debug(CLASS_NAME, "newIntent", "AdMediaPlayer " + "states is Idle");
				// An idle ad player needs only its flags cleared; a busy one is reset as well.
				resetOnlyParams();
			} else {
				resetVideoAd();
			}

			requestData();

			if (!mIsAdEnabled && mAdPlayerView != null && mAdPlayerView.isMute()) {
				// 广告播放完毕后，恢复静音状态为正常状态
				mAdPlayerView.setVolumeChecked(true);
			}
		}

		QihooLog.debug(CLASS_NAME, "newIntent", "end......");
	}
}

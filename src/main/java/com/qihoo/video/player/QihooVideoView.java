/*
 * Plays a main video and an optional preceding ad through two SoMediaPlayer instances that share
 * one SurfaceView, with isAdCompletion deciding which player the surface callbacks, onMeasure and
 * size listeners act on. setDataSource creates or resets the main player, optionally routes URLs
 * through XP2P, loads segments and prepares asynchronously; realPrepared then starts playback
 * unless the ad is still pending. Int state fields mirror each player's lifecycle and gate start,
 * pause and seek. The display is attached only when surface size equals video size; otherwise
 * setFixedSize is requested and the next surfaceChanged attaches it. Player events are relayed to
 * the controller view, registered listeners and, when enabled, XP2P.
 */
package com.qihoo.video.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.qihoo.qplayer.DrmInfo;
import com.qihoo.qplayer.IVideoSource;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.QMediaPlayer.OnBufferingUpdateListener;
import com.qihoo.qplayer.QMediaPlayer.OnCompletionListener;
import com.qihoo.qplayer.QMediaPlayer.OnDownloadingPlayError;
import com.qihoo.qplayer.QMediaPlayer.OnErrorListener;
import com.qihoo.qplayer.QMediaPlayer.OnPositionChangeListener;
import com.qihoo.qplayer.QMediaPlayer.OnPreparedListener;
import com.qihoo.qplayer.QMediaPlayer.OnSeekCompleteListener;
import com.qihoo.qplayer.QMediaPlayer.States;
import com.qihoo.qplayer.QihooMediaPlayer;
import com.qihoo.qplayer.SoMediaPlayer;
import com.qihoo.qplayer.bean.Segment;
import com.qihoo.qplayer.utils.AgreementUtil;
import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.NetWorkState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renrira.video.XP2P;

/**
 * Implements IMediaPlayerController so a controller view can drive playback, and
 * setMediaController hands this view to the controller. Every public call of that interface
 * targets the main player, while the ad has its own startAd, pauseAd, stopAd, resetAD and quitAd.
 */
public class QihooVideoView extends SurfaceView implements IMediaPlayerController {

	private static final String CLASS_NAME = "QihooVideoView";
	public static final int ERROR_NO_NETWORK = 99;

	/**
	 * Local mirror of the main player's lifecycle, kept apart from the player's own States.
	 * isInPlaybackState treats ERROR, IDLE and PREPARING as not playable, so start, pause and
	 * in-range seeks are ignored in those states; codeState turns these values into log names.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * 播放器当前状态
	 */
	private int mCurrentState = STATE_IDLE;

	/**
	 * Ad counterpart of mCurrentState, gated the same way by isAdInPlaybackState.
	 */
	private int mAdCurrentState = STATE_IDLE;
	/**
	 * The state last requested for the ad: startAd and pauseAd write it even when the player
	 * cannot act yet, for example when the surface is missing. stopAd, quitAd, release and the ad
	 * resets put it back to IDLE, and finishAd sets it to PLAYBACK_COMPLETED.
	 */
	private int mAdTargetState = STATE_IDLE;

	/**
	 * Receives progress, buffer and duration updates. resume, suspend, realPrepared's showResume,
	 * restart and the seek-complete handler call it without a null check, so setMediaController
	 * must run before playback starts.
	 */
	private IVideoViewController mPlayerControllerView;

	/**
	 * Created lazily by setAdDataSource; null again after release.
	 */
	private SoMediaPlayer mAdMediaPlayer;

	/**
	 * Created by the first setDataSource and reused afterwards through reset; release nulls it,
	 * after which most calls do nothing until setDataSource creates a new one.
	 */
	private SoMediaPlayer mRealMediaPlayer;

	/**
	 * Surface size reported by surfaceChanged. surfaceDestroyed zeroes it, so no size match can
	 * succeed until the surface comes back.
	 */
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	/**
	 * Decoded video sizes from the size-change listeners, 0 meaning not yet known. onSurfaceChange
	 * and onMeasure read the pair belonging to whichever player owns the surface.
	 */
	private int mRealVideoWidth;
	private int mRealVideoHeight;
	private int mAdVideoWidth;
	private int mAdVideoHeight;

	/**
	 * True once setDisplay has attached the surface to that player at a matching size. The
	 * prepared listeners require it before acting, and onSurfaceDestroyed checks it in the
	 * Preparing state before detaching.
	 */
	private boolean isRealSetDisplaySuccess = false;
	private boolean isAdSetDisplaySuccess = false;
	/**
	 * True between surfaceCreated and surfaceDestroyed; start and startAd refuse to start a player
	 * without it.
	 */
	private boolean mIsSurfaceOK = false;
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Together with mIsAdFinished this decides isAdCompletion. Both are boxed Booleans unboxed in
	 * conditions, so enableAd must not receive null.
	 */
	private Boolean mEnableAd = false;

	private Boolean mIsAdFinished = false;

	/**
	 * 播放广告持续时间
	 */
	private long mMaxAdPlayTime = -1;

	/**
	 * Durations in milliseconds, -1 until the matching prepared step reads them. seekTo ignores
	 * requests while mDurationMsec is not positive, and the controller receives it only when
	 * positive.
	 */
	long mAdDurationMsec = -1;
	int mDurationMsec = -1;

	private Context mContext;
	/**
	 * Last elapsed time from the main player's position callback. It is updated only while
	 * mOnPositionChangeListener is set, so backup copies 0 or a stale value when no such listener
	 * is registered.
	 */
	private int mCurrentPosition = 0;
	/**
	 * While true, a rebuilt surface does not auto-recover a player that is in the Error state.
	 */
	private boolean is3G = false;

	/**
	 * True from a 0% buffering update until a 100% one. seekTo uses it to send a closing 100%
	 * update when a seek past the end ends playback while buffering.
	 */
	private boolean mIsBuffering = false;
	private OnDownloadingPlayError mDownloadingPlayError;
	/**
	 * Set by the downloading-play error listener; the next in-range seekTo restarts playback
	 * through viewStart before seeking and then clears it.
	 */
	private boolean isDownloadingPlayError;

	public void set3G(final boolean is3g) {
		is3G = is3g;
	}

	public void setDownloadingPlayError(final OnDownloadingPlayError listener) {
		mDownloadingPlayError = listener;
	}

	/**
	 * True from surfaceCreated until the end of the following surfaceChanged, and cleared by
	 * surfaceDestroyed. It limits onSurfaceChange's resume and recovery branch to the first change
	 * after a surface is created, not to later size changes.
	 */
	boolean isReBulid = false;

	/**
	 * Surface lifecycle drives both players: a new or resized surface is attached to the current
	 * owner, and a destroyed one is detached, pausing a started player first.
	 */
	SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(final SurfaceHolder holder) {
			QihooLog.debug(CLASS_NAME, "surfaceCreated", "begin...........");
			mIsSurfaceOK = true;
			isReBulid = true;
			QihooLog.debug(CLASS_NAME, "surfaceCreated", "end...........");
		}

		public void surfaceChanged(final SurfaceHolder holder, final int format,
				final int width, final int height) {
			QihooLog.debug(CLASS_NAME, "surfaceChanged", "begin...........");
			QihooLog.debug(CLASS_NAME, "surfaceChanged", "width = " + width +
					", height = " + height);

			mSurfaceHolder = holder;
			mSurfaceWidth = width;
			mSurfaceHeight = height;

			// While an ad is pending the ad player owns the surface; once it has finished, or ads
			// are disabled, the main player does.
			final boolean adCompletion = isAdCompletion();

			QihooMediaPlayer mediaPlayer = null;
			if (adCompletion) {
				mediaPlayer = mRealMediaPlayer;
				QihooLog.debug(CLASS_NAME, "surfaceChanged",
						"mediaPlayer = mRealMediaPlayer");
			} else {
				mediaPlayer = mAdMediaPlayer;
				QihooLog.debug(CLASS_NAME, "surfaceChanged",
						"mediaPlayer = mAdMediaPlayer");
			}

			if (mediaPlayer != null) {
				// Nothing happens if the owning player has not been created yet; the flag tells
				// onSurfaceChange which size and display fields to use.
				onSurfaceChange(mediaPlayer, !adCompletion);
			}
			isReBulid = false;
			QihooLog.debug(CLASS_NAME, "surfaceChanged", "end...........");
		}

		// Copies the owner's video size and display flag into locals, attaches or resizes
		// according to the player state, writes the flag back, and then, only right after a
		// surface rebuild, resumes or recovers the player.
		@SuppressWarnings("incomplete-switch")
		private void onSurfaceChange(final QihooMediaPlayer mediaPlayer,
				final boolean isAdMediaPlayer) {

			QihooLog.debug(CLASS_NAME, "onSurfaceChange", "begin...........");

			QihooLog.debug(CLASS_NAME, "onSurfaceChange", "isAdMediaPlayer = " +
					isAdMediaPlayer);

			int currentVideoWidth;
			int currentVideoHeight;
			boolean isSetDisplaySuccess;

			if (isAdMediaPlayer) {
				currentVideoWidth = mAdVideoWidth;
				currentVideoHeight = mAdVideoHeight;
				isSetDisplaySuccess = isAdSetDisplaySuccess;
				QihooLog.debug(CLASS_NAME, "onSurfaceChange",
						"mAdVideoWidth/mAdVideoHeight " + mAdVideoWidth + "/" +
								mAdVideoHeight + ", isAdSetDisplaySuccess = " +
								isAdSetDisplaySuccess);
			} else {
				currentVideoWidth = mRealVideoWidth;
				currentVideoHeight = mRealVideoHeight;
				isSetDisplaySuccess = isRealSetDisplaySuccess;
				QihooLog.debug(CLASS_NAME, "onSurfaceChange",
						"mRealVideoWidth/mRealVideoHeight " + mRealVideoWidth +
								"/" + mRealVideoHeight +
								", isRealSetDisplaySuccess = " + isRealSetDisplaySuccess);
			}

			final QMediaPlayer.States state = mediaPlayer.getState();
			QihooLog.debug(CLASS_NAME, "onSurfaceChange", "state = " + state);

			switch (state) {
				case Preparing:
					QihooLog.debug(CLASS_NAME, "onSurfaceChange",
							"Preparing.....");
					// While preparing, act only once the video size is known. A mismatch asks the
					// holder for the video's size, which produces another surfaceChanged at that
					// size: for a 640x360 video on a 1080x607 surface, setFixedSize(640, 360) is
					// followed by surfaceChanged(640, 360), which then attaches the display.
					if (currentVideoWidth != 0 && currentVideoHeight != 0) {
						if (mSurfaceWidth == currentVideoWidth &&
								mSurfaceHeight == currentVideoHeight) {
							QihooLog
									.debug(CLASS_NAME, "onSurfaceChange",
											"Preparing, will call setDisplay.");
							mediaPlayer.setDisplay(mSurfaceHolder);
							QihooLog
									.debug(CLASS_NAME, "onSurfaceChange",
											"Preparing, will set isSetDisplaySuccess to true.");
							isSetDisplaySuccess = true;
						} else {
							QihooLog
									.debug(CLASS_NAME, "onSurfaceChange",
											"Preparing, will call setFixedSize.");
							getHolder().setFixedSize(currentVideoWidth,
									currentVideoHeight);
						}
					}
					break;

				case Prepared:
					QihooLog.debug(CLASS_NAME, "onSurfaceChange", "Prepared.....");
					QihooLog.debug(CLASS_NAME, "onSurfaceChange",
							"isSetDisplaySuccess = " + isSetDisplaySuccess);
					QihooLog.debug(CLASS_NAME, "onSurfaceChange",
							"mSurfaceWidth/mSurfaceHeight " + mSurfaceWidth + "/" +
									mSurfaceHeight + ", videoWidth/videoHeight " +
									currentVideoWidth + "/" + currentVideoHeight);
					// At a matching size the display is attached and the prepared step is run
					// here, because the player's prepared listener skipped it while the display
					// was not yet attached.
					if (mSurfaceWidth == currentVideoWidth && mSurfaceHeight == currentVideoHeight) {

						// We didn't actually change the size (it was already at
						// the size
						// we need), so we won't get a "surface changed"
						// callback, so
						// start the video here instead of in the callback.
						QihooLog
								.debug(CLASS_NAME, "onSurfaceChange",
										"Prepared, will set isSetFixedSizeSuccess to true.");

						QihooLog.debug(CLASS_NAME, "onSurfaceChange",
								"Prepared, will call setDisplay.");
						mediaPlayer.setDisplay(mSurfaceHolder);
						QihooLog
								.debug(CLASS_NAME, "onSurfaceChange",
										"Prepared, will set isSetDisplaySuccess to true.");
						isSetDisplaySuccess = true;
						if (isAdMediaPlayer) {
							adPrepared(mediaPlayer);
						} else {
							realPrepared(mediaPlayer);
						}
					} else {
						QihooLog.debug(CLASS_NAME, "onSurfaceChange",
								"will call setFixedSize.");
						getHolder().setFixedSize(currentVideoWidth,
								currentVideoHeight);
					}
					break;
				default:
					QihooLog.debug(CLASS_NAME, "onSurfaceChange", "Other.....");
					break;
			}

			// The flag was copied into a local, so it must be written back to the field of the
			// player that was handled.
			if (isAdMediaPlayer) {
				QihooLog.debug(CLASS_NAME, "onSurfaceChange",
						"isAdSetDisplaySuccess = " + isSetDisplaySuccess);
				isAdSetDisplaySuccess = isSetDisplaySuccess;
			} else {
				QihooLog.debug(CLASS_NAME, "onSurfaceChange",
						"isRealSetDisplaySuccess = " + isSetDisplaySuccess);
				isRealSetDisplaySuccess = isSetDisplaySuccess;
			}

			// Right after a rebuild a paused player gets the surface back and is started directly
			// on the player, not through start(), so mCurrentState, the play clock and the
			// controller are left untouched; a completed one only gets the surface; one in Error
			// calls recover when a network is available and is3G is false. recover works on the
			// main player even when the ad player was passed in.
			if (isReBulid) {
				switch (state) {
					case Paused:
						QihooLog.debug(CLASS_NAME, "onSurfaceChange", "Paused.....");
						mediaPlayer.setDisplay(mSurfaceHolder);
						mediaPlayer.start();
						break;
					case PlaybackCompleted:
						QihooLog.debug(CLASS_NAME, "onSurfaceChange",
								"PlaybackCompleted.....");
						mediaPlayer.setDisplay(mSurfaceHolder);
						break;
					case Error:
						QihooLog.debug(CLASS_NAME, "onSurfaceChange",
								"PlaybackCompleted.....");
						if (NetWorkState.isNetworkAvailable(mContext) && !is3G) {
							recover();
						}
						break;
					default:
						QihooLog.debug(CLASS_NAME, "onSurfaceChange", "Other.....");
						break;
				}
			} else {
				QihooLog.debug(CLASS_NAME, "onSurfaceChange", "isReBulid is false.");
			}

		}

		// Surface state is cleared before choosing the owner, so later size comparisons fail until
		// a new surfaceChanged arrives.
		public void surfaceDestroyed(final SurfaceHolder holder) {

			QihooLog.debug(CLASS_NAME, "surfaceDestroyed", "begin...........");

			mIsSurfaceOK = false;
			isReBulid = false;
			mSurfaceWidth = 0;
			mSurfaceHeight = 0;

			final boolean adCompletion = isAdCompletion();

			QihooMediaPlayer mediaPlayer = null;
			if (adCompletion) {
				mediaPlayer = mRealMediaPlayer;
				QihooLog.debug(CLASS_NAME, "surfaceDestroyed",
						"mediaPlayer = mRealMediaPlayer");
			} else {
				mediaPlayer = mAdMediaPlayer;
				QihooLog.debug(CLASS_NAME, "surfaceDestroyed",
						"mediaPlayer = mAdMediaPlayer");
			}

			if (mediaPlayer != null) {
				onSurfaceDestroyed(mediaPlayer, !adCompletion);
			}

			QihooLog.debug(CLASS_NAME, "surfaceDestroyed", "end...........");
		}

		// A started player is paused before detaching, so it stays paused while the surface is
		// gone and the rebuild branch of onSurfaceChange restarts it; it is paused directly, so
		// mCurrentState still reads PLAYING. In Preparing the display is detached only if it was
		// attached at a known size; states in the default branch, such as Idle or Error, are left
		// alone.
		@SuppressWarnings("incomplete-switch")
		private void onSurfaceDestroyed(final QihooMediaPlayer mediaPlayer,
				final boolean isAdMediaPlayer) {
			/*************************************************
			 * after surface destroyed we shuld stay in pause state, so we have to
			 * record the video state and keep it.
			 *************************************************/
			QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed", "begin...........");
			QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed", "isAdMediaPlayer = " +
					isAdMediaPlayer);

			final QMediaPlayer.States state = mediaPlayer.getState();
			QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed", "state = " + state);

			switch (state) {
				case Preparing:
					QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed",
							"Preparing...........");
					if (isAdMediaPlayer) {
						if (mAdVideoWidth != 0 && mAdVideoHeight != 0) {
							if (isAdSetDisplaySuccess) {
								mediaPlayer.detachDisplay();
							}
						}
					} else {
						if (mRealVideoWidth != 0 && mRealVideoHeight != 0) {
							if (isRealSetDisplaySuccess) {
								mediaPlayer.detachDisplay();
							}
						}
					}
					break;
				case Prepared:
					QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed", "Prepared.....");
					mediaPlayer.detachDisplay();
					break;
				case Started:
					QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed", "Started......");
					mediaPlayer.pause();
					mediaPlayer.detachDisplay();
					break;
				case Paused:
					QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed", "Paused.....");
					mediaPlayer.detachDisplay();
					break;
				case PlaybackCompleted:
					QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed",
							"PlaybackCompleted....");
					mediaPlayer.detachDisplay();
					break;
				default:
					QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed", "Other.....");
					break;
			}

			QihooLog.debug(CLASS_NAME, "onSurfaceDestroyed", "end...........");
		}
	};

	/**
	 * 当前视频播放地址，断点数据
	 */
	private int mBackupPosition;
	/**
	 * Source last passed to setDataSource, kept so recover and restart can reload it; reset clears
	 * it.
	 */
	private IVideoSource mVideoSource;

	/**
	 * Shows the view and switches the controller to its resumed look; playback itself is not
	 * started here.
	 */
	public void resume() {
		QihooLog.debug(CLASS_NAME, "resume", "begin...........");

		setVisibility(VISIBLE);
		mPlayerControllerView.showResume();
		QihooLog.debug(CLASS_NAME, "resume", "end...........");
	}

	/**
	 * Hides the view with GONE and switches the controller to its suspended look. The prepared
	 * steps check visibility and pause when the view is not visible.
	 */
	public void suspend() {
		QihooLog.debug(CLASS_NAME, "suspend", "begin...........");

		setVisibility(GONE);
		mPlayerControllerView.showSuspend();
		QihooLog.debug(CLASS_NAME, "suspend", "end...........");
	}

	public QihooVideoView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initVideoView(context);
	}

	public QihooVideoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initVideoView(context);
	}

	public QihooVideoView(final Context context) {
		super(context);
		initVideoView(context);
	}

	/**
	 * Shared by all three constructors. The callback registered here is what connects the surface
	 * lifecycle to the players; without it no surface event would ever call setDisplay.
	 */
	private void initVideoView(final Context context) {
		mContext = context;
		mCurrentState = STATE_IDLE;
		getHolder().setFormat(PixelFormat.RGB_565);
		getHolder().addCallback(mCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * The parent's background turns black so the bars left by onMeasure's aspect correction appear
	 * black.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final View v = (View) getParent();
		if (v != null) {
			v.setBackgroundColor(Color.BLACK);
		}

	}

	/**
	 * Hides the previous controller before replacing it, then gives the new one a reference back
	 * to this view. The argument must not be null, since it is dereferenced right away.
	 */
	public void setMediaController(final IVideoViewController controller) {
		QihooLog.debug(CLASS_NAME, "setMediaController", "controller " +
				controller);

		if (mPlayerControllerView != null) {
			mPlayerControllerView.hide();
		}

		mPlayerControllerView = controller;
		mPlayerControllerView.setMediaPlayer(this);
	}

	public IVideoSource getDataSource() {
		return mVideoSource;
	}

	/**
	 * Only reaches an existing main player and the size is not stored, so a call before the first
	 * setDataSource has no effect.
	 */
	public void setMaxCacheSize(final long size) {
		if (mRealMediaPlayer != null) {
			mRealMediaPlayer.setMaxCacheSize(size);
		}
	}

	/**
	 * A null source or an empty URL list reports error 1 through mOnErrorListener, which is called
	 * without a null check, so an error listener must be set first. Otherwise the main player is
	 * created or reset, positions are zeroed, URLs may be rewritten for P2P, segments are loaded
	 * and preparation starts.
	 */
	public void setDataSource(final IVideoSource videoSource) {
		QihooLog.debug(CLASS_NAME, "setDataSource", "begin...");

		if (videoSource == null) {
			mOnErrorListener.onError(mRealMediaPlayer, 1, null);
			QihooLog.warn(CLASS_NAME, "setDataSource",
					"videoSource is empty, will return.");
			return;
		}

		final List<String> urls = videoSource.getUrls();

		if (urls == null || urls.size() == 0) {
			QihooLog.debug(CLASS_NAME, "setDataSource", "urls isEmpty.");
			stop();
			mOnErrorListener.onError(mRealMediaPlayer, 1, null);
			return;
		}
		if (mRealMediaPlayer == null) {
			createRealMediaPlayer();
		} else {
			// reset clears mVideoSource and positions; the incoming source survives in the
			// parameter and is stored again below, which is what lets recover and restart pass
			// mVideoSource in.
			reset();
		}
		if (mRealMediaPlayer != null) {
			// Any position saved by backup() before this call is discarded here, so only a backup
			// made after this call and before preparation finishes is sought to by realPrepared.
			mBackupPosition = 0;
			mCurrentPosition = 0;
			// XP2P is started before the URLs are rewritten; each entry of the list from getUrls
			// is replaced with its proxy URL through list.set, which needs a mutable list.
			if (isP2PEnabled) {
				XP2P.start();
				final List<String> list = videoSource.getUrls();
				for (int i = 0; i < list.size(); i++) {
					list.set(i, XP2P.getProxyUrl(list.get(i)));
				}
			}
			mVideoSource = videoSource;
			setDataSourceForInternal(mVideoSource);
			prepareAsync();
			// Set after prepareAsync returns; an exception inside prepareAsync is caught there, so
			// the state still becomes PREPARING.
			mCurrentState = STATE_PREPARING;
		}

		QihooLog.debug(CLASS_NAME, "setDataSource", "end...");
	}

	/**
	 * Expects a non-empty URL list, which setDataSource has checked. Durations and discontinuity
	 * flags are used only when their list sizes equal the URL count, otherwise every entry is 0:
	 * for 3 URLs and 2 lengths all three segments get duration 0. Both branches apply hardware
	 * decoding and downloading-play settings before the source is set.
	 */
	@SuppressWarnings("unused")
	private void setDataSourceForInternal(final IVideoSource videoSource) {
		QihooLog.debug(CLASS_NAME, "setDataSourceForInternal",
				videoSource.toString());
		final List<String> urls = videoSource.getUrls();
		final List<Float> lengths = videoSource.getVideoLength();
		final List<Integer> discontinuitys = videoSource.getDiscontinuitys();

		final Map<String, String> header = videoSource.getHeader();
		final boolean needDrm = videoSource.needDrmKey();
		final String drmKey = videoSource.getDrmKey();
		final String vid = videoSource.getVid();

		boolean existDuration = false;
		boolean existDiscontinuity = false;
		final int urlSzie = urls.size();
		final String[] urlArr = new String[urlSzie];
		final float[] durationArr = new float[urlSzie];
		final int[] discontinuityArr = new int[urlSzie];
		final Segment[] segments = new Segment[urlSzie];
		QihooLog
				.warn(CLASS_NAME, "setDataSourceForInternal",
						"urls.size: " + (urls == null ? 0 : urls.size()) +
								", lengths.size: " + (lengths == null ? 0 : lengths.size()) +
								", discontinuitys.size: " +
								(discontinuitys == null ? 0 : discontinuitys.size()));
		if (lengths != null) {
			if (urls.size() != lengths.size()) {
				QihooLog.warn(CLASS_NAME, "setDataSourceForInternal",
						"urls.size != lengths.size");
			} else {
				existDuration = true;
			}

		}

		if (discontinuitys != null) {
			if (urls.size() != discontinuitys.size()) {
				QihooLog.warn(CLASS_NAME, "setDataSourceForInternal",
						"urls.size() != discontinuitys.size");
			} else {
				existDiscontinuity = true;
			}

		}

		for (int i = 0; i < urls.size(); i++) {
			urlArr[i] = urls.get(i);

			if (existDuration) {
				durationArr[i] = lengths.get(i);
			} else {
				durationArr[i] = 0;
			}

			if (existDiscontinuity) {
				discontinuityArr[i] = discontinuitys.get(i);
			} else {
				discontinuityArr[i] = 0;
			}

			segments[i] = new Segment(urlArr[i], durationArr[i], discontinuityArr[i]);
		}

		final boolean openDownloadingPlay = videoSource.openDownloadingPlay();

		// For DRM the segment JSON is built from the same arrays, its first seven characters are
		// cut off, and the rest is wrapped with the vid and key in DrmInfo; the non-DRM path
		// passes the segments starting at index 0 with the headers.
		if (needDrm) {
			final String xstmStr = AgreementUtil.generateSegmentJSON(urlArr, durationArr,
					discontinuityArr, 0, header).substring(7);

			final DrmInfo drmInfo = new DrmInfo(vid, drmKey, xstmStr);

			final boolean enableHardDecode = AppSettings.getInstance().isHardwareDecoding();
			mRealMediaPlayer.enableHardDecode(enableHardDecode);
			mRealMediaPlayer.enableDownloadingPlay(openDownloadingPlay);
			mRealMediaPlayer.setDataSource(drmInfo);
		} else {
			QihooLog.debug(CLASS_NAME, "setDataSourceForInternal", "urlArr = " +
					urlArr.length + ", header = " + header);
			final boolean enableHardDecode = AppSettings.getInstance().isHardwareDecoding();
			mRealMediaPlayer.enableHardDecode(enableHardDecode);
			mRealMediaPlayer.enableDownloadingPlay(openDownloadingPlay);
			mRealMediaPlayer.setDataSource(segments, 0, header);
		}
	}

	/**
	 * Any exception is reported as error 5 through mAdErrorListener, which also marks the ad
	 * finished and stops the ad player, so the main player becomes the surface owner.
	 */
	public void setAdDataSource(final IVideoSource videoSource) {

		try {
			if (mAdMediaPlayer == null) {
				createAdMediaPlayer();
			}

			if (mAdMediaPlayer != null) {
				setDataSourceForAdInternal(videoSource);
				adPrepareAsync();
				mAdCurrentState = STATE_PREPARING;
			}
		} catch (final Exception e) {
			QihooLog.error(CLASS_NAME, "setAdDataSource", e);
			if (mAdErrorListener != null) {
				mAdErrorListener.onError(mAdMediaPlayer, 5,
						null);
			}
		}

	}

	/**
	 * Segments carry durations only when the length list matches the URL count; otherwise each
	 * holds the URL alone. Hardware decoding follows the app setting, as for the main player.
	 */
	private void setDataSourceForAdInternal(final IVideoSource videoSource) {
		QihooLog.debug(CLASS_NAME, "setDataSourceForAdInternal",
				videoSource.toString());
		final List<String> urls = videoSource.getUrls();
		final List<Float> lengths = videoSource.getVideoLength();
		final Map<String, String> header = videoSource.getHeader();

		final boolean enableHardDecode = AppSettings.getInstance().isHardwareDecoding();
		mAdMediaPlayer.enableHardDecode(enableHardDecode);

		final Segment[] segments = new Segment[urls.size()];
		if (urls != null) {
			if (lengths != null) {
				if (urls.size() == lengths.size()) {
					for (int i = 0; i < urls.size(); i++) {
						QihooLog.debug(CLASS_NAME, "setDataSourceForAdInternal",
								"new Segment 1");
						segments[i] = new Segment(urls.get(i), lengths.get(i));
					}
				} else {
					for (int i = 0; i < urls.size(); i++) {
						QihooLog.debug(CLASS_NAME, "setDataSourceForAdInternal",
								"new Segment 2");
						segments[i] = new Segment(urls.get(i));
					}
				}
			} else {
				// TODO 数据返回有误
				QihooLog.debug(CLASS_NAME, "setDataSourceForAdInternal",
						"lengths == null");
			}
		} else {
			// TODO 数据返回有误.
			QihooLog.debug(CLASS_NAME, "setDataSourceForAdInternal", "urls == null");
		}

		mAdMediaPlayer.setDataSource(segments, 0, header);
	}

	/**
	 * The ad player gets position, error, buffering, completion, prepared and size listeners, but
	 * no seek-complete or downloading-play error listener.
	 */
	private void createAdMediaPlayer() {
		QihooLog.debug(CLASS_NAME, "createAdMediaPlayer", "begin....");
		mAdMediaPlayer = new SoMediaPlayer(getContext());

		mAdMediaPlayer.setOnPositionChangeListener(mAdPositionChangeListener);
		mAdMediaPlayer.setOnErrorListener(mAdErrorListener);
		mAdMediaPlayer.setOnBufferingUpdateListener(mAdBufferingUpdateListener);

		mAdMediaPlayer.setOnCompletionListener(mAdCompletionListener);
		mAdMediaPlayer.setOnPreparedListener(mAdPreparedListener);
		mAdMediaPlayer.setOnVideoSizeChangedListener(mAdVideoSizeChangedListener);

		QihooLog.debug(CLASS_NAME, "createAdMediaPlayer", "end....");
	}

	/**
	 * Each main-player event goes to a listener in this class first, which updates local state and
	 * then forwards it.
	 */
	private void createRealMediaPlayer() {
		QihooLog.debug(CLASS_NAME, "createRealMediaPlayer", "begin....");
		mRealMediaPlayer = new SoMediaPlayer(getContext());

		mRealMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
		mRealMediaPlayer.setOnPositionChangeListener(mPosChangeListener);
		mRealMediaPlayer.setOnErrorListener(mErrorListener);
		mRealMediaPlayer.setOnBufferingUpdateListener(mBufferListener);

		mRealMediaPlayer.setOnCompletionListener(mCompletionListener);
		mRealMediaPlayer.setOnPreparedListener(mPreparedListener);
		mRealMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);

		mRealMediaPlayer.setOnDownloadingPlayError(downloadingPlayErrorListener);
		QihooLog.debug(CLASS_NAME, "createRealMediaPlayer", "end....");
	}

	/**
	 * Forwards the ad position, then ends the ad early when mMaxAdPlayTime is positive and
	 * reached: with a limit of 5000, the first update at 5000 ms or later runs the ad completion
	 * handler.
	 */
	private QMediaPlayer.OnPositionChangeListener mAdPositionChangeListener =
			new QMediaPlayer.OnPositionChangeListener() {

				@Override
				public void onPlayPositionChanged(final QMediaPlayer mp, final int elapseMs,
						final int bufferedPercent) {

					if (mOnAdPositionChangeListener != null) {
						mOnAdPositionChangeListener.onPlayPositionChanged(mp, elapseMs,
								bufferedPercent);
					}

					if (mMaxAdPlayTime > 0 && elapseMs >= mMaxAdPlayTime) {
						mAdCompletionListener.onCompletion(mp);
					}
				}
			};

	/**
	 * Error and completion both mark the ad finished and stop its player before the outside
	 * listener hears about it, so that listener already sees the main player as surface owner.
	 */
	private QMediaPlayer.OnErrorListener mAdErrorListener = new QMediaPlayer.OnErrorListener() {

		@Override
		public void onError(final QMediaPlayer mp, final int what, final Object arg2) {

			QihooLog.debug(CLASS_NAME, "mAdErrorListener",
					"onError, MediaV video is onError.");
			finishAd(mp);
			stopAd();
			if (mOnAdErrorListener != null) {
				mOnAdErrorListener.onError(mp, what, arg2);
			}
		}
	};

	private QMediaPlayer.OnBufferingUpdateListener mAdBufferingUpdateListener = new QMediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(final QMediaPlayer mp, final int percent) {
			QihooLog.debug(CLASS_NAME, "mAdBufferingUpdateListener",
					"onBufferingUpdate percent " + percent);
			if (mOnAdBufferingUpdateListener != null) {
				mOnAdBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	};

	/**
	 * Also reached from the position listener when the ad time limit is hit, so it can run before
	 * the ad player has completed by itself.
	 */
	private QMediaPlayer.OnCompletionListener mAdCompletionListener = new QMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(final QMediaPlayer mp) {
			QihooLog.debug(CLASS_NAME, "mAdCompletionListener",
					"onCompletion, adFinish");
			finishAd(mp);
			stopAd();
			if (mOnAdCompletionListener != null) {
				mOnAdCompletionListener.onCompletion(mp);
			}
		}

	};

	/**
	 * Setting mIsAdFinished makes isAdCompletion true when ads are enabled, so from here surface
	 * callbacks, onMeasure and the main player's prepared and size listeners act on the main
	 * player. The view is hidden and shown again around the state change.
	 */
	private void finishAd(final QMediaPlayer mp) {
		QihooLog.debug(CLASS_NAME, "finishAd", "begin....");
		QihooLog.debug(CLASS_NAME, "finishAd", "Ad COMPLETED.");
		setVisibility(GONE);
		mIsAdFinished = true;
		mAdCurrentState = STATE_PLAYBACK_COMPLETED;
		mAdTargetState = STATE_PLAYBACK_COMPLETED;
		setVisibility(VISIBLE);
		QihooLog.debug(CLASS_NAME, "finishAd", "end....");
	}

	/**
	 * Acts only when the surface exists and the ad display is attached; otherwise
	 * onSurfaceChange's Prepared case calls adPrepared once the sizes match.
	 */
	private QMediaPlayer.OnPreparedListener mAdPreparedListener = new QMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(final QMediaPlayer mp) {

			QihooLog.debug(CLASS_NAME, "mAdPreparedListener", "begin....");
			if (mIsSurfaceOK && isAdSetDisplaySuccess) {
				adPrepared(mAdMediaPlayer);
			} else {
				QihooLog
						.debug(CLASS_NAME, "mAdPreparedListener",
								"current mAdMediaPlayer is backstage, count't notify control layer real video prepared. ");
			}
			QihooLog.debug(CLASS_NAME, "mAdPreparedListener", "end....");
		}
	};

	/**
	 * Marks the ad prepared and notifies the outside listener but never starts the ad; playback
	 * begins through startAd. mAdDurationMsec is read after the listener runs, so the listener
	 * still sees the old value. A view that is not visible records a pause as the target.
	 */
	private void adPrepared(final QMediaPlayer mediaPlayer) {
		QihooLog.debug(CLASS_NAME, "preparedAd", "..... ");

		mAdCurrentState = STATE_PREPARED;

		if (mOnAdPreparedListener != null) {
			mOnAdPreparedListener.onPrepared(mediaPlayer);
		}

		if (getVisibility() != VISIBLE) {
			pauseAd();
		}
		QihooLog.debug(CLASS_NAME, "mOnAdPreparedListener",
				"onPrepared MediaV Video Duration Get: " +
						mediaPlayer.getDuration());

		mAdDurationMsec = mediaPlayer.getDuration();

	}

	/**
	 * Uses the callback's size, falling back to the player's own size when either value is 0; if
	 * that is also 0 the fields stay 0 and nothing is attached. Unlike the main listener, it does
	 * not check isAdCompletion.
	 */
	private QMediaPlayer.OnVideoSizeChangedListener mAdVideoSizeChangedListener = new QMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(final QMediaPlayer mp, final int width,
				final int height) {
			QihooLog.debug(CLASS_NAME, "mAdVideoSizeChangedListener", "begin......");
			QihooLog.debug(CLASS_NAME, "mAdVideoSizeChangedListener",
					"input video size: " + width + "/" + height);

			mAdVideoWidth = width;
			mAdVideoHeight = height;

			if (mAdVideoWidth == 0 || mAdVideoHeight == 0) {
				mAdVideoWidth = mp.getVideoWidth();
				mAdVideoHeight = mp.getVideoHeight();
				if (mAdVideoWidth == 0 || mAdVideoHeight == 0) {
					QihooLog.debug(CLASS_NAME, "mAdVideoSizeChangedListener",
							"get videoWidth or VideoHeight fail :" + mAdVideoWidth +
									"/" + mAdVideoHeight);
					return;
				}
			}

			if (mSurfaceWidth == mAdVideoWidth && mSurfaceHeight == mAdVideoHeight) {
				// The surface already has the video size, so no "surface changed"
				// callback will follow; attach the display here.
				QihooLog.debug(CLASS_NAME, "mAdVideoSizeChangedListener",
						"will call setDisplay.");
				mAdMediaPlayer.setDisplay(mSurfaceHolder);
				QihooLog.debug(CLASS_NAME, "mAdVideoSizeChangedListener",
						"will set isAdSetDisplaySuccess to true.");
				isAdSetDisplaySuccess = true;

				// requestLayout makes onMeasure recompute the aspect-corrected size with the new
				// video size.
				requestLayout();

			} else {
				QihooLog.debug(CLASS_NAME, "mAdVideoSizeChangedListener",
						"will call setFixedSize.");
				getHolder().setFixedSize(mAdVideoWidth, mAdVideoHeight);
			}
			QihooLog.debug(CLASS_NAME, "mAdVideoSizeChangedListener", "end......");
		}
	};

	private OnCompletionListener mOnAdCompletionListener;

	private OnPreparedListener mOnAdPreparedListener;

	private OnErrorListener mOnAdErrorListener;

	private OnBufferingUpdateListener mOnAdBufferingUpdateListener;

	private OnPositionChangeListener mOnAdPositionChangeListener;

	public void setOnAdCompletetionListener(final OnCompletionListener listener) {
		mOnAdCompletionListener = listener;
	}

	public void setOnAdPreparedListener(final OnPreparedListener listener) {
		mOnAdPreparedListener = listener;
	}

	public void setOnAdErrorListener(final OnErrorListener listener) {
		mOnAdErrorListener = listener;
	}

	public void setOnAdBufferListener(final OnBufferingUpdateListener listener) {
		mOnAdBufferingUpdateListener = listener;
	}

	public void setOnAdPositionChangeListener(final OnPositionChangeListener listener) {
		mOnAdPositionChangeListener = listener;
	}

	/**
	 * Updates the controller with the main player's current position and notifies the registered
	 * seek listeners in order; an exception, including a missing controller, is logged and ends
	 * the loop. The XP2P seek event sits outside the try, so it still fires.
	 */
	private QMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new QMediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(final QMediaPlayer mp) {

			try {
				QihooLog.debug(CLASS_NAME, "onSeekComplete", "begin....");
				final int currentPosition = getCurrentPosition();
				QihooLog.debug(CLASS_NAME, "onSeekComplete",
						"will updatePlayProgress currentPosition = " + currentPosition);
				mPlayerControllerView.updatePlayProgress(currentPosition);
				if (mOnSeekCompleteListenerList != null &&
						mOnSeekCompleteListenerList.size() > 0) {
					for (final OnSeekCompleteListener listener : mOnSeekCompleteListenerList) {
						QihooLog.debug(CLASS_NAME, "onSeekComplete", "for...");
						listener.onSeekComplete(mp);
					}
				}
			} catch (final Exception e) {
				QihooLog.error(CLASS_NAME, "onSeekComplete", e);
			}
			if (isP2PEnabled) {
				XP2P.eventSeek();
			}
			QihooLog.debug(CLASS_NAME, "onSeekComplete", "end....");
		}
	};

	/**
	 * Pushes elapsed time to the controller and the outside listener; mCurrentPosition is only
	 * updated inside the listener branch.
	 */
	private QMediaPlayer.OnPositionChangeListener mPosChangeListener = new QMediaPlayer.OnPositionChangeListener() {

		@Override
		public void onPlayPositionChanged(final QMediaPlayer mp, final int elapseMs,
				final int bufferedPercent) {

			if (mPlayerControllerView != null) {
				mPlayerControllerView.updatePlayProgress(elapseMs);
			} else {
				QihooLog.debug(CLASS_NAME, "mPosChangeListener",
						"onPlayPositionChanged mPlayerControllerView == null");
			}

			if (mOnPositionChangeListener != null) {
				mOnPositionChangeListener.onPlayPositionChanged(mp, elapseMs,
						bufferedPercent);
				mCurrentPosition = elapseMs;
			}

			if (isP2PEnabled) {
				XP2P.eventChangePosition(elapseMs, bufferedPercent);
			}

		}
	};

	/**
	 * STATE_ERROR takes the player out of isInPlaybackState, so start, pause and seeks are ignored
	 * until recover or setDataSource loads it again.
	 */
	private QMediaPlayer.OnErrorListener mErrorListener = new QMediaPlayer.OnErrorListener() {

		@Override
		public void onError(final QMediaPlayer mp, final int what, final Object arg2) {

			mCurrentState = STATE_ERROR;

			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, arg2);
			}

		}
	};

	/**
	 * mIsBuffering is set before a 0% update is forwarded and cleared after a 100% one, so during
	 * a 100% update it still reads true if a 0% update came earlier.
	 */
	private QMediaPlayer.OnBufferingUpdateListener mBufferListener = new QMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(final QMediaPlayer mp, final int percent) {
			if (percent == 0) {
				mIsBuffering = true;
			}
			if (mPlayerControllerView != null) {
				mPlayerControllerView.updateBuffer(percent);
			}

			if (bufferListener != null) {
				bufferListener.onBufferingUpdate(mp, percent);
			}

			if (isP2PEnabled) {
				XP2P.eventBufferPercent(percent);
			}

			if (percent == 100) {
				mIsBuffering = false;
			}

		}
	};

	/**
	 * Marks local completion and notifies the outside listener before the XP2P completion event.
	 */
	private QMediaPlayer.OnCompletionListener mCompletionListener = new QMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(final QMediaPlayer mp) {
			QihooLog.debug(CLASS_NAME, "onCompletion", "begin....");
			mCurrentState = STATE_PLAYBACK_COMPLETED;

			Log.e("UMENG", "onEventEnd: playTime");
			if (mOnCompletionListener != null) {
				QihooLog.debug(CLASS_NAME, "onCompletion", "mOnCompletionListener != null");
				mOnCompletionListener.onCompletion(mp);
			} else {
				QihooLog.debug(CLASS_NAME, "onCompletion", "mOnCompletionListener == null");
			}

			if (isP2PEnabled) {
				XP2P.eventCompleted();
			}
			QihooLog.debug(CLASS_NAME, "onCompletion", "end....");
		}
	};

	/**
	 * Runs realPrepared only when the ad is done and the surface and display are ready. If the
	 * display is not attached yet, onSurfaceChange's Prepared case runs it once the sizes match.
	 */
	private QMediaPlayer.OnPreparedListener mPreparedListener = new QMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(final QMediaPlayer mp) {

			QihooLog.debug(CLASS_NAME, "mPreparedListener", "begin....");
			if (isAdCompletion()) {
				if (mIsSurfaceOK && isRealSetDisplaySuccess) {
					realPrepared(mRealMediaPlayer);
				} else {
					QihooLog
							.debug(CLASS_NAME, "mPreparedListener",
									"current mRealMediaPlayer is backstage, count't notify control layer real video prepared.");
				}
			} else {
				QihooLog
						.debug(CLASS_NAME, "mPreparedListener",
								"mAdMediaPlayer is playing, count't notify control layer real video prepared.");
			}
			QihooLog.debug(CLASS_NAME, "mPreparedListener", "end....");
		}
	};

	/**
	 * Records PREPARED and the duration first. While an ad is pending only the outside listener is
	 * told and playback does not start. Otherwise playback starts, the play clock starts, the
	 * prepare view hides, a backup position is sought to, playback pauses again if the view is
	 * hidden, and the controller gets a positive duration. showResume here needs a controller.
	 */
	private void realPrepared(final QMediaPlayer mp) {
		QihooLog.debug(CLASS_NAME, "prepared", "....");

		mCurrentState = STATE_PREPARED;
		mDurationMsec = mp.getDuration();

		if (mEnableAd && !mIsAdFinished) {
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		} else {
			mPlayerControllerView.showResume();
			start();
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}

			// Stamped after start(), so the play clock begins at preparation and any pause offset
			// applied inside start() is overwritten.
			mStartTime = System.currentTimeMillis();

			if (mPlayerControllerView != null) {
				mPlayerControllerView.hidePrepareView();
			}

			try {
				if (mBackupPosition > 0) {
					if (mRealMediaPlayer != null) {
						mRealMediaPlayer.seekTo(mBackupPosition);
					} else {
						QihooLog.warn(CLASS_NAME, "prepared", "mRealMediaPlayer == null");
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}

			QihooLog.debug(CLASS_NAME, "prepared", "mPlayerControllerView: " +
					mPlayerControllerView);
			// start() has already run, so a hidden view is paused right after starting; the pause
			// stamp taken there feeds the start-time shift in the next start().
			if (getVisibility() != VISIBLE) {
				pause();
			}

			if (isP2PEnabled) {
				XP2P.eventPrepared();
			}

			if (mPlayerControllerView != null && mDurationMsec > 0) {
				mPlayerControllerView.setDuration(mDurationMsec);
			}
		}

	}

	/**
	 * Stores the main video size with the same zero fallback as the ad listener, but attaches or
	 * resizes only when the main player owns the surface; while the ad plays, the stored size
	 * waits for onSurfaceChange and onMeasure.
	 */
	private QMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new QMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(final QMediaPlayer mp, final int width,
				final int height) {
			QihooLog.debug(CLASS_NAME, "mVideoSizeChangedListener", "begin......");
			QihooLog.debug(CLASS_NAME, "mVideoSizeChangedListener",
					"input video size: " + width + "/" + height);

			mRealVideoWidth = width;
			mRealVideoHeight = height;

			if (mRealVideoWidth == 0 || mRealVideoHeight == 0) {
				mRealVideoWidth = mp.getVideoWidth();
				mRealVideoHeight = mp.getVideoHeight();
				if (mRealVideoWidth == 0 || mRealVideoHeight == 0) {
					QihooLog.debug(CLASS_NAME, "mVideoSizeChangedListener",
							"get videoWidth or VideoHeight fail :" + mRealVideoWidth +
									"/" + mRealVideoHeight);
					return;
				}
			}

			if (isAdCompletion()) {
				QihooLog
						.debug(CLASS_NAME, "mVideoSizeChangedListener",
								"mRealVideoWidth/mRealVideoHeight " + mRealVideoWidth + "/" +
										mRealVideoHeight + ", mSurfaceWidth/mSurfaceHeight " +
										mSurfaceWidth + "/" + mSurfaceHeight);
				if (mSurfaceWidth == mRealVideoWidth &&
						mSurfaceHeight == mRealVideoHeight) {
					// The surface already has the video size, so no "surface changed"
					// callback will follow; attach the display here.
					QihooLog.debug(CLASS_NAME, "mVideoSizeChangedListener",
							"will set isRealSetDisplaySuccess to true.");
					isRealSetDisplaySuccess = true;

					mRealMediaPlayer.setDisplay(mSurfaceHolder);
					requestLayout();
				} else {
					QihooLog.debug(CLASS_NAME, "mVideoSizeChangedListener",
							"will call setFixedSize.");
					getHolder().setFixedSize(mRealVideoWidth, mRealVideoHeight);
				}
			}
			QihooLog.debug(CLASS_NAME, "mVideoSizeChangedListener", "end......");
		}
	};

	/**
	 * Pauses through viewPause so the controller shows the suspended look, and sets the flag that
	 * makes the next in-range seek restart playback.
	 */
	private QMediaPlayer.OnDownloadingPlayError downloadingPlayErrorListener = new OnDownloadingPlayError() {

		@Override
		public void onPlayError(final int errCode) {
			isDownloadingPlayError = true;
			viewPause();
			if (mDownloadingPlayError != null) {
				mDownloadingPlayError.onPlayError(errCode);
			}
		}
	};

	private QMediaPlayer.OnCompletionListener mOnCompletionListener;

	/**
	 * Seek listeners accumulate: setOnSeekCompleteListener appends, duplicates are kept, and none
	 * can be removed.
	 */
	private ArrayList<QMediaPlayer.OnSeekCompleteListener> mOnSeekCompleteListenerList;

	private QMediaPlayer.OnPreparedListener mOnPreparedListener;

	private QMediaPlayer.OnErrorListener mOnErrorListener;

	private QMediaPlayer.OnBufferingUpdateListener bufferListener;

	private QMediaPlayer.OnPositionChangeListener mOnPositionChangeListener;

	public void setOnCompletetionListener(final QMediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		if (mOnSeekCompleteListenerList == null) {
			mOnSeekCompleteListenerList = new ArrayList<QMediaPlayer.OnSeekCompleteListener>();
		}

		mOnSeekCompleteListenerList.add(listener);
	}

	public void setOnPreparedListener(final QMediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnErrorListener(final QMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnBufferListener(final QMediaPlayer.OnBufferingUpdateListener listener) {
		bufferListener = listener;
	}

	public void setOnPositionChangeListener(final OnPositionChangeListener listener) {
		mOnPositionChangeListener = listener;
	}


	/**
	 * Fits the video aspect ratio inside the size the parent offers, using the owner player's
	 * video size. For a 1280x720 video and a 1080x1920 exact spec, 1280*1920 exceeds 1080*720, so
	 * height becomes 1080*720/1280 = 607 and the view measures 1080x607. Integer division
	 * truncates; an unknown video size leaves getDefaultSize's result unchanged.
	 */
	@Override
	@SuppressWarnings("cast")
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		QihooLog.debug(CLASS_NAME, "onMeasure", "being.....");

		final boolean useRealVideo = isAdCompletion();
		QihooLog.debug(CLASS_NAME, "onMeasure", "useRealVideo = " + useRealVideo);

		int videoWidth = 0;
		int videoHeight = 0;

		if (useRealVideo) {
			videoWidth = mRealVideoWidth;
			videoHeight = mRealVideoHeight;
		} else {
			videoWidth = mAdVideoWidth;
			videoHeight = mAdVideoHeight;
		}

		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			if (videoWidth * height > width * videoHeight) {
				QihooLog.debug(CLASS_NAME, "onMeasure",
						"image too tall, correcting");
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				QihooLog.debug(CLASS_NAME, "onMeasure",
						"image too wide, correcting");
				width = height * videoWidth / videoHeight;
			} else {
				QihooLog
						.debug(CLASS_NAME, "onMeasure", "aspect ratio is correct: " +
								width + "/" + height + "=" + videoWidth + "/" + videoHeight);
			}
		}
		QihooLog.debug(CLASS_NAME, "onMeasure", "setting size: " + width +
				'x' + height);
		setMeasuredDimension(width, height);
		QihooLog.debug(CLASS_NAME, "onMeasure", "end.....");
	}

	/**
	 * The play clock is first shifted by the time spent paused so getPlayTime excludes pauses:
	 * started at 0 s, paused at 10 s, restarted at 15 s gives mStartTime 5 s and a play time of 15
	 * s at 20 s. The player is then started only in a playback state with a surface; without a
	 * surface the call returns and the state is unchanged.
	 */
	@Override
	public void start() {
		QihooLog.debug(CLASS_NAME, "start", "begin......");
		try {
			Log.e("UMENG", "onEventBegin: playTime");
			if (mPauseTime > 0) {
				mStartTime = mStartTime + (System.currentTimeMillis() - mPauseTime);
				mPauseTime = 0;
			}

			if (isInPlaybackState()) {

				if (!mIsSurfaceOK) {
					QihooLog
							.debug(CLASS_NAME, "start",
									"activity is Lock don't call mRealMediaPlayer start.");
					return;
				} else {
					if (mRealMediaPlayer != null) {
						QihooLog.debug(CLASS_NAME, "start", "will call mRealMediaPlayer start.");
						mRealMediaPlayer.start();
					} else {
						QihooLog
								.debug(CLASS_NAME, "start",
										"mRealMediaPlayer == null cont't start.");
					}
					mCurrentState = STATE_PLAYING;
				}

			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		QihooLog.debug(CLASS_NAME, "start", "end......");
	}

	/**
	 * Without a surface the ad only records PLAYING as its target. mAdTargetState becomes PLAYING
	 * at the end in every case, even when the ad is not yet prepared.
	 */
	public void startAd() {
		QihooLog.debug(CLASS_NAME, "startAd", "begin......");
		try {
			if (isAdInPlaybackState()) {
				if (!mIsSurfaceOK) {
					mAdTargetState = STATE_PLAYING;
					QihooLog
							.debug(CLASS_NAME, "startAd",
									"activity is Lock don't call mAdMediaPlayer start.");
					return;
				} else {
					if (mAdMediaPlayer != null) {
						QihooLog.debug(CLASS_NAME, "startAd", "will call mAdMediaPlayer start.");
						mAdMediaPlayer.start();
					} else {
						QihooLog.debug(CLASS_NAME, "startAd",
								"mAdMediaPlayer == null cont't start.");
					}
					mAdCurrentState = STATE_PLAYING;
				}

			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		mAdTargetState = STATE_PLAYING;
		QihooLog.debug(CLASS_NAME, "startAd", "end......");
	}

	/**
	 * Updates the controller look before changing playback so UI and player stay in step; here the
	 * controller may be null.
	 */
	public void viewStart() {
		QihooLog.debug(CLASS_NAME, "viewStart", "begin......");
		if (mPlayerControllerView != null) {
			mPlayerControllerView.showResume();
		}
		start();
		QihooLog.debug(CLASS_NAME, "viewStart", "end......");
	}

	public void viewPause() {
		QihooLog.debug(CLASS_NAME, "viewPause", "begin......");
		if (mPlayerControllerView != null) {
			mPlayerControllerView.showSuspend();
		}
		pause();
		QihooLog.debug(CLASS_NAME, "viewPause", "begin......");
	}

	/**
	 * mPauseTime is stamped on every call, even when nothing is playing, which changes the shift
	 * applied by the next start(). The player is paused only if it reports playing, and only
	 * IllegalStateException is caught.
	 */
	@Override
	public void pause() {
		QihooLog.debug(CLASS_NAME, "pause", "begin......");
		try {
			Log.e("UMENG", "onEventEnd: playTime");
			mPauseTime = System.currentTimeMillis();
			if (isInPlaybackState()) {
				if (mRealMediaPlayer != null) {
					if (mRealMediaPlayer.isPlaying()) {
						QihooLog
								.debug(CLASS_NAME, "pause", "will call mRealMediaPlayer pause.");
						mRealMediaPlayer.pause();
						mCurrentState = STATE_PAUSED;
					}
				} else {
					QihooLog.debug(CLASS_NAME, "pause", "mRealMediaPlayer == null");
				}
			}
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		}
		QihooLog.debug(CLASS_NAME, "pause", "end......");
	}

	/**
	 * Pauses only a playing ad; mAdTargetState becomes PAUSED in every case.
	 */
	public void pauseAd() {
		QihooLog.debug(CLASS_NAME, "pauseAd", "begin...");

		if (isAdInPlaybackState()) {
			if (mAdMediaPlayer != null) {
				QihooLog.debug(CLASS_NAME, "pauseAd", "mAdMediaPlayer State is :" +
						mAdMediaPlayer.getState());
				if (mAdMediaPlayer.isPlaying()) {
					QihooLog.debug(CLASS_NAME, "pauseAd", "will call mAdMediaPlayer pause.");
					mAdMediaPlayer.pause();
					mAdCurrentState = STATE_PAUSED;
				}
			} else {
				QihooLog.debug(CLASS_NAME, "pauseAd", "mAdMediaPlayer == null");
			}
		}

		mAdTargetState = STATE_PAUSED;

		QihooLog.debug(CLASS_NAME, "pauseAd", "end...");
	}

	/**
	 * PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states, and only while a
	 * player exists.
	 */
	private boolean isInPlaybackState() {

		final boolean ret = mRealMediaPlayer != null &&
				mCurrentState != STATE_ERROR &&
				mCurrentState != STATE_IDLE &&
				mCurrentState != STATE_PREPARING;
		QihooLog.debug(CLASS_NAME, "isInPlaybackState", "ret: " + ret +
				" mCurrentState:" + codeState(mCurrentState));
		return ret;
	}

	private boolean isAdInPlaybackState() {

		final boolean ret = mAdMediaPlayer != null &&
				mAdCurrentState != STATE_ERROR &&
				mAdCurrentState != STATE_IDLE &&
				mAdCurrentState != STATE_PREPARING;
		QihooLog.debug(CLASS_NAME, "isAdInPlaybackState", "ret: " + ret +
				" mAdCurrentState:" + codeState(mAdCurrentState) +
				", mAdTargetState:" + codeState(mAdTargetState));

		return ret;
	}

	@Override
	public void controllablePause() {
		QihooLog.debug(CLASS_NAME, "controllablePause", "begin...");
		pause();
		QihooLog.debug(CLASS_NAME, "controllablePause", "end...");

	}

	/**
	 * Ignored without a player or a known duration. A target at or past the duration ends
	 * playback: buffering is reported as 100% if it was in progress, the player is stopped, the
	 * state becomes completed and the completion listener runs, without the XP2P completion event.
	 * With a 120000 ms duration, seekTo(120000) takes this path. Shorter targets seek only in a
	 * playback state.
	 */
	@Override
	public void seekTo(final int progress) {
		QihooLog.debug(CLASS_NAME, "seekTo", "begin...");
		QihooLog.debug(CLASS_NAME, "seekTo", "progress = " + progress);
		if (mRealMediaPlayer == null) {
			QihooLog.debug(CLASS_NAME, "seekTo", "mRealMediaPlayer == null will return");
			return;
		}

		try {
			if (mDurationMsec <= 0) {
				QihooLog.debug(CLASS_NAME, "seekTo", "mDurationMsec <= 0 will return");
				return;
			}

			if (progress >= mDurationMsec) {
				if (mIsBuffering) {
					if (mPlayerControllerView != null) {
						mPlayerControllerView.updateBuffer(100);
					}

					if (bufferListener != null) {
						bufferListener.onBufferingUpdate(mRealMediaPlayer, 100);
					}

				}

				mCurrentState = STATE_PLAYBACK_COMPLETED;
				if (mRealMediaPlayer != null) {
					mRealMediaPlayer.stop();
				}
				if (mOnCompletionListener != null) {
					QihooLog.debug(CLASS_NAME, "seekTo", "mOnCompletionListener != null");
					mOnCompletionListener.onCompletion(mRealMediaPlayer);
				} else {
					QihooLog.debug(CLASS_NAME, "seekTo", "mOnCompletionListener == null");
				}
			} else if (isInPlaybackState()) {
				QihooLog.debug(CLASS_NAME, "seekTo", "will call mRealMediaPlayer seekTo");
				if (isDownloadingPlayError) {
					viewStart();
					isDownloadingPlayError = false;
				}
				mRealMediaPlayer.seekTo(progress);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		QihooLog.debug(CLASS_NAME, "seekTo", "end...");
	}


	/**
	 * Stops the main player only from states other than Idle, Initialized and Error, and only then
	 * sets IDLE; XP2P is stopped when enabled, and stopAd runs in every case.
	 */
	@Override
	public void stop() {
		QihooLog.debug(CLASS_NAME, "stop", "begin....");
		if (mRealMediaPlayer != null) {
			QihooLog.debug(CLASS_NAME, "stop", "mRealMediaPlayer state :" +
					mRealMediaPlayer.getState());
		} else {
			QihooLog.debug(CLASS_NAME, "stop", "mRealMediaPlayer == null");
		}
		if (mRealMediaPlayer != null) {
			if (mRealMediaPlayer.getState() != States.Idle &&
					mRealMediaPlayer.getState() != States.Initialized &&
					mRealMediaPlayer.getState() != States.Error) {
				mRealMediaPlayer.stop();
				mCurrentState = STATE_IDLE;
			}
		}

		if (isP2PEnabled) {
			XP2P.stop();
		}

		stopAd();

		QihooLog.debug(CLASS_NAME, "stop", "end....");

	}

	/**
	 * Same state guard as stop(); the ad states return to IDLE only when a stop actually happened.
	 */
	public void stopAd() {
		QihooLog.debug(CLASS_NAME, "stopAd", "begin....");
		if (mAdMediaPlayer != null) {
			QihooLog.debug(CLASS_NAME, "stopAd", "mAdMediaPlayer state :" +
					mAdMediaPlayer.getState());
		} else {
			QihooLog.debug(CLASS_NAME, "stopAd", "mAdMediaPlayer == null");
		}
		if (mAdMediaPlayer != null) {
			if (mAdMediaPlayer.getState() != States.Idle &&
					mAdMediaPlayer.getState() != States.Initialized &&
					mAdMediaPlayer.getState() != States.Error) {
				mAdMediaPlayer.stop();
				mAdCurrentState = STATE_IDLE;
				mAdTargetState = STATE_IDLE;
			}
		}
		QihooLog.debug(CLASS_NAME, "stopAd", "end....");

	}

	/**
	 * Reports -1, -1 straight to the outside ad error listener without stopping the ad player,
	 * marks the ad finished so the main player owns the surface, then calls recover, which reloads
	 * the main source only if that player is in Error or Stopped.
	 */
	public void quitAd() {
		if (mOnAdErrorListener != null) {
			mOnAdErrorListener.onError(mAdMediaPlayer, -1, -1);
		}
		mIsAdFinished = true;
		mAdCurrentState = STATE_IDLE;
		mAdTargetState = STATE_IDLE;

		recover();
	}

	/**
	 * Releases and drops both players and resets the local states; surface callbacks and most
	 * calls then do nothing until setDataSource or setAdDataSource create new players.
	 */
	public void release() {
		QihooLog.debug(CLASS_NAME, "release", "begin....");
		if (mRealMediaPlayer != null) {
			mRealMediaPlayer.release();
			mRealMediaPlayer = null;
		}
		if (mAdMediaPlayer != null) {
			mAdMediaPlayer.release();
			mAdMediaPlayer = null;
		}

		mCurrentState = STATE_IDLE;
		mAdCurrentState = STATE_IDLE;
		mAdTargetState = STATE_IDLE;
		QihooLog.debug(CLASS_NAME, "release", "end....");
	}
	
	/**
	 * Reads the position from the player, 0 when there is none.
	 */
	@Override
	public int getCurrentPosition() {
		int position = 0;

		if (mRealMediaPlayer != null) {
			position = mRealMediaPlayer.getCurrentPosition();
		}
		return position;
	}

	/**
	 * Asks the player directly, so it can disagree with mCurrentState, for example after surface
	 * teardown paused a started player.
	 */
	public boolean isPlaying() {
		QihooLog.debug(CLASS_NAME, "isPlaying", "begin");
		boolean isPlaying = false;
		if (mRealMediaPlayer != null) {
			isPlaying = mRealMediaPlayer.isPlaying();
		} else {
			QihooLog.warn(CLASS_NAME, "isPlaying", "mRealMediaPlayer == null");
		}
		QihooLog.debug(CLASS_NAME, "isPlaying", "isPlaying = " + isPlaying);
		QihooLog.debug(CLASS_NAME, "isPlaying", "end");
		return isPlaying;
	}

	/**
	 * Reads the player's own state; false without a player.
	 */
	public boolean isIdle() {
		QihooLog.debug(CLASS_NAME, "isIdle", "begin");
		boolean isIdle = false;
		if (mRealMediaPlayer != null) {
			isIdle = (mRealMediaPlayer.getState() == States.Idle);
		} else {
			QihooLog.warn(CLASS_NAME, "isIdle", "mRealMediaPlayer == null");
		}
		QihooLog.debug(CLASS_NAME, "isIdle", "isIdle = " + isIdle);
		QihooLog.debug(CLASS_NAME, "isIdle", "end");
		return isIdle;
	}

	/**
	 * The local completed state wins over the player's state, because seekTo past the end stops
	 * the player, which would otherwise report its post-stop state instead of completion.
	 */
	public States getStates() {
		QihooLog.debug(CLASS_NAME, " getStates", "begin");

		States state = States.Idle;
		if (mRealMediaPlayer != null) {
			if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
				state = States.PlaybackCompleted;
				QihooLog.debug(CLASS_NAME, " getStates", "States.PlaybackCompleted");
			} else {
				state = mRealMediaPlayer.getState();
			}
		} else {
			QihooLog.warn(CLASS_NAME, "getStates", "mRealMediaPlayer == null");
		}
		QihooLog.debug(CLASS_NAME, " getStates", "state = " + state);
		QihooLog.debug(CLASS_NAME, " getStates", "end");
		return state;
	}

	/**
	 * Idle when no ad player exists.
	 */
	public States getAdStates() {
		QihooLog.debug(CLASS_NAME, " getAdStates", "begin");

		States state = States.Idle;
		if (mAdMediaPlayer != null) {
			state = mAdMediaPlayer.getState();
		} else {
			QihooLog.warn(CLASS_NAME, "getAdStates", "mAdMediaPlayer == null");
		}
		QihooLog.debug(CLASS_NAME, " getAdStates", "state = " + state);
		QihooLog.debug(CLASS_NAME, " getAdStates", "end");
		return state;
	}

	/**
	 * Reads the duration live from the player rather than the cached mDurationMsec, so the two can
	 * differ before preparation.
	 */
	@Override
	public int getDuration() {
		QihooLog.debug(CLASS_NAME, "getDuration", "begin");
		int duration = 0;
		if (mRealMediaPlayer != null) {
			duration = mRealMediaPlayer.getDuration();
		} else {
			QihooLog.warn(CLASS_NAME, "getDuration", "mRealMediaPlayer == null");
		}
		QihooLog.debug(CLASS_NAME, "getDuration", "duration = " + duration);
		QihooLog.debug(CLASS_NAME, "getDuration", "end");
		return duration;
	}

	public int getAdDuration() {
		QihooLog.debug(CLASS_NAME, " getAdDuration", "begin");
		int duration = 0;
		if (mAdMediaPlayer != null) {
			duration = mAdMediaPlayer.getDuration();
		} else {
			QihooLog.warn(CLASS_NAME, "getAdDuration", "mAdMediaPlayer == null");
		}
		QihooLog.debug(CLASS_NAME, " getAdDuration", "duration = " + duration);
		QihooLog.debug(CLASS_NAME, " getAdDuration", "end");
		return duration;
	}

	/**
	 * Reloads the kept source only when the main player is in Error or Stopped; other states and a
	 * missing player are just logged. setDataSource resets the player and zeroes positions before
	 * preparing again.
	 */
	public void recover() {
		QihooLog.debug(CLASS_NAME, "recover", "begin...");

		if (mVideoSource == null) {
			QihooLog.debug(CLASS_NAME, "recover", "mVideoSource null...return");
			return;
		}

		if (mRealMediaPlayer != null &&
				(mRealMediaPlayer.getState() == States.Error || mRealMediaPlayer.getState() == States.Stopped)) {
			if (mPlayerControllerView != null) {
				mPlayerControllerView.showPrepareView();
			}
			setDataSource(mVideoSource);
		} else if (mRealMediaPlayer != null) {
			QihooLog.debug(CLASS_NAME, "recover", "can't recover: mRealMediaPlayer state " +
					mRealMediaPlayer.getState());
		} else {
			QihooLog.debug(CLASS_NAME, "recover", "mRealMediaPlayer == null");
		}

		QihooLog.debug(CLASS_NAME, "recover", "end...");
	}

	/**
	 * Saves the last reported position as the target realPrepared seeks to after preparation;
	 * setDataSource and reset zero it, so it only takes effect when taken after the source is
	 * loaded.
	 */
	public void backup() {
		mBackupPosition = mCurrentPosition;
	}

	/**
	 * Callback run just before the main player starts preparing.
	 */
	public interface IPrepareingListener {
		void onPrepateing();
	};

	List<IPrepareingListener> mPrepareingListenerList = null;

	/**
	 * Duplicates are skipped through contains, which compares with equals.
	 */
	public void addPrepareingListener(final IPrepareingListener prepareingListener) {
		if (mPrepareingListenerList == null) {
			mPrepareingListenerList = new ArrayList<IPrepareingListener>();
		}
		if (!mPrepareingListenerList.contains(prepareingListener)) {
			mPrepareingListenerList.add(prepareingListener);
		}
	}

	private void notifyPrepareing() {
		QihooLog.debug(CLASS_NAME, "notifyPrepareing", "begin...");
		if (mPrepareingListenerList != null) {
			for (final IPrepareingListener prepareingListener : mPrepareingListenerList) {
				prepareingListener.onPrepateing();
			}
		} else {
			QihooLog.warn(CLASS_NAME, "notifyPrepareing",
					"mPrepareingListenerList == null...");
		}

		QihooLog.debug(CLASS_NAME, "notifyPrepareing", "end...");
	}

	/**
	 * Notifies preparing listeners before preparation starts; exceptions are printed and
	 * swallowed, so callers cannot tell that preparation never started.
	 */
	private void prepareAsync() {

		QihooLog.debug(CLASS_NAME, "prepareAsync", "begin...");

		if (mRealMediaPlayer != null) {
			try {
				QihooLog.error(CLASS_NAME, "prepareAsync", "will notify prepareing....");
				notifyPrepareing();
				mRealMediaPlayer.prepareAsync();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		QihooLog.debug(CLASS_NAME, "prepareAsync", "end...");
	}

	private void adPrepareAsync() {

		QihooLog.debug(CLASS_NAME, "adPrepareAsync", "begin...");
		if (mAdMediaPlayer != null) {
			try {
				mAdMediaPlayer.prepareAsync();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		QihooLog.debug(CLASS_NAME, "adPrepareAsync", "end...");
	}

	/**
	 * Returns the main player to Idle, skipping the call when already Idle, and clears duration,
	 * positions, source, video size and the display flag. The view is hidden around this only when
	 * the main player owns the surface. Buffering and downloading-error flags are left as they
	 * are.
	 */
	@Override
	public void reset() {
		QihooLog.debug(CLASS_NAME, "reset", "begin...");

		final boolean isAdCompletion = isAdCompletion();
		QihooLog.debug(CLASS_NAME, "reset", "isAdCompletion = " + isAdCompletion);
		if (isAdCompletion) {
			setVisibility(GONE);
		}
		if (mRealMediaPlayer != null) {
			QihooLog.debug(CLASS_NAME, "reset", "mMediaPlayer != null.");
			if (mRealMediaPlayer.getState() != States.Idle) {
				mRealMediaPlayer.reset();
			}
			mDurationMsec = -1;
			mCurrentState = STATE_IDLE;

			mBackupPosition = 0;
			mCurrentPosition = 0;

			mVideoSource = null;

			mRealVideoWidth = 0;
			mRealVideoHeight = 0;
			isRealSetDisplaySuccess = false;
		} else {
			QihooLog.debug(CLASS_NAME, "reset", "mMediaPlayer == null.");
		}

		if (isAdCompletion) {
			setVisibility(VISIBLE);
		}

		QihooLog.debug(CLASS_NAME, "reset", "end...");
	}

	/**
	 * Clears the ad player and ad fields; mEnableAd and mIsAdFinished both become false, so
	 * isAdCompletion returns true afterwards. Nothing is cleared when no ad player exists. Unlike
	 * clearAdPlayer, the view is hidden around the reset.
	 */
	public void resetAD() {
		QihooLog.debug(CLASS_NAME, "resetAD", "begin...");

		setVisibility(GONE);

		if (mAdMediaPlayer != null) {
			QihooLog.debug(CLASS_NAME, "resetAD", "mAdMediaPlayer != null.");
			if (mAdMediaPlayer.getState() != States.Idle) {
				mAdMediaPlayer.reset();
			}

			mAdCurrentState = STATE_IDLE;
			mAdTargetState = STATE_IDLE;

			mMaxAdPlayTime = -1;

			mAdDurationMsec = -1;

			mIsAdFinished = false;

			mAdVideoHeight = 0;
			mAdVideoWidth = 0;
			mEnableAd = false;

			mAdVideoWidth = 0;
			mAdVideoHeight = 0;
			isAdSetDisplaySuccess = false;

		} else {
			QihooLog.debug(CLASS_NAME, "resetAD", "mAdMediaPlayer == null.");
		}

		setVisibility(VISIBLE);

		QihooLog.debug(CLASS_NAME, "resetAD", "end...");

	}

	/**
	 * Same clearing as resetAD, but the view's visibility is not changed.
	 */
	public void clearAdPlayer() {
		QihooLog.debug(CLASS_NAME, "clearAdPlayer", "begin...");
		if (mAdMediaPlayer != null) {
			QihooLog.debug(CLASS_NAME, "clearAdPlayer", "mAdMediaPlayer != null.");
			if (mAdMediaPlayer.getState() != States.Idle) {
				mAdMediaPlayer.reset();
			}

			mAdCurrentState = STATE_IDLE;
			mAdTargetState = STATE_IDLE;

			mMaxAdPlayTime = -1;

			mAdDurationMsec = -1;

			mIsAdFinished = false;

			mAdVideoHeight = 0;
			mAdVideoWidth = 0;
			mEnableAd = false;

			mAdVideoWidth = 0;
			mAdVideoHeight = 0;
			isAdSetDisplaySuccess = false;

		} else {
			QihooLog.debug(CLASS_NAME, "clearAdPlayer", "mAdMediaPlayer == null.");
		}

		QihooLog.debug(CLASS_NAME, "clearAdPlayer", "end...");
	}

	/**
	 * mStartTime is stamped when the main video starts after preparation and shifted forward by
	 * paused time in start(); mPauseTime holds the last pause stamp, 0 when none is pending.
	 */
	private long mStartTime;
	private long mPauseTime;

	/**
	 * 0 until the first start after preparation; otherwise wall-clock milliseconds since
	 * mStartTime.
	 */
	public long getPlayTime() {
		if (mStartTime == 0) {
			return 0;
		} else {
			return System.currentTimeMillis() - mStartTime;
		}
	}

	/**
	 * Reloads the kept source without recover's state check and shows the prepare view; a
	 * controller must be set.
	 */
	@Override
	public void restart() {
		QihooLog.debug(CLASS_NAME, "restart", "begin...");

		if (mVideoSource == null) {
			QihooLog.debug(CLASS_NAME, "restart", "mVideoSource null...return");
			return;
		}

		mPlayerControllerView.showPrepareView();
		setDataSource(mVideoSource);
		QihooLog.debug(CLASS_NAME, "restart", "end...");
	}

	/**
	 * Set once by setP2PEnabled and never turned off by the shown methods. While true,
	 * setDataSource rewrites URLs through XP2P and player events are mirrored to it.
	 */
	private boolean isP2PEnabled = false;

	public void setP2PEnabled() {
		isP2PEnabled = true;
	}

	/**
	 * true marks an ad as pending; false marks it finished at once, so the main player owns the
	 * surface.
	 */
	public void enableAd(final Boolean mIsNeedToAddVideoAd) {
		QihooLog.debug(CLASS_NAME, "enableAd", "mIsNeedToAddVideoAd = " +
				mIsNeedToAddVideoAd);
		mEnableAd = mIsNeedToAddVideoAd;
		mIsAdFinished = !mIsNeedToAddVideoAd;
	}

	/**
	 * Ads disabled gives true; ads enabled gives mIsAdFinished. This one check decides which
	 * player the surface, measure and size logic use.
	 */
	private boolean isAdCompletion() {
		QihooLog.debug(CLASS_NAME, "isAdCompletion", "begin....");
		QihooLog.debug(CLASS_NAME, "isAdCompletion", "mEnableAd = " + mEnableAd +
				", mIsAdFinished = " + mIsAdFinished);
		boolean result = false;
		if (mEnableAd) {
			result = mIsAdFinished;
		} else {
			result = true;
		}
		QihooLog.debug(CLASS_NAME, "isAdCompletion", "end....");
		return result;
	}

	/**
	 * Limit in milliseconds, compared with the ad's elapsed time in the ad position listener; -1,
	 * the initial and reset value, or 0 means no limit.
	 */
	public void setMaxAdPlayTime(final long mMaxAdPlayTime) {
		this.mMaxAdPlayTime = mMaxAdPlayTime;
	}

	/**
	 * Turns a local state into a log name; an unknown value gives an empty string.
	 */
	private String codeState(final int state) {
		String stateName = "";

		switch (state) {
			case -1: //STATE_ERROR
				stateName = "ERROR";
				break;
			case 0://STATE_IDLE
				stateName = "IDLE";
				break;
			case 1://STATE_PREPARING
				stateName = "PREPARING";
				break;
			case 2://STATE_PREPARED
				stateName = "PREPARED";
				break;
			case 3://STATE_PLAYING
				stateName = "PLAYING";
				break;
			case 4://STATE_PAUSED
				stateName = "PAUSED";
				break;
			case 5://STATE_PLAYBACK_COMPLETED
				stateName = "PLAYBACK_COMPLETED";
				break;
			default:
				break;
		}

		return stateName;
	}

}

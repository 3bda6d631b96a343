/*
 * Plays a frame-by-frame animation in which each AnimationItem supplies a drawable resource and
 * how long it stays on screen. Frames are loaded on a shared background HandlerThread. Each
 * MSG_DRAW loads the next frame, posts it to the UI thread, advances index and reschedules itself
 * after that frame's duration. setAnimationList must come before startAnimation, otherwise no
 * message is sent.
 */
package com.qihoo.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.video.manager.HandlerThreadManager;
import com.qihoo.video.model.AnimationItem;

import java.io.InputStream;
import java.lang.Thread.State;
import java.util.List;

public class AnimationImageView extends ImageView {

	public interface AnimationListener {
		void onAnimationFished();
	}

	private AnimationListener mAnimationListener;

	public void setAnimationListener(AnimationListener l) {
		mAnimationListener = l;
	}

	protected int index = 0;

	protected List<AnimationItem> mList;

	protected Drawable mBitmap;

	private AnimationItem mItem;

	private boolean isStoped = true;

	private boolean reset = false;

	private static final int MSG_DRAW = 0;

	private HandlerThread mLoader = HandlerThreadManager.getInstance().getHandlerThread("AnimationImageLoader"); // 解码线程

	private Handler mHandler;

	private Drawable oldDrawable;

	int scrrenWidth = 0;

	@SuppressLint("HandlerLeak")
	public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The thread comes from a shared manager and may already be running, and starting a Thread
		// twice throws, so it is started only while still NEW.
		if (mLoader.getState() == State.NEW) {
			mLoader.start();
		}
		mHandler = new Handler(mLoader.getLooper()) {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case MSG_DRAW:
						// reset() sets this flag so that a message already dispatched does
						// nothing.
						if (!reset) {
							if (mList == null || mList.size() == 0) {
								return;
							}
							synchronized (mList) {
								// Taking index modulo the size loops the frames: with 3 items,
								// index 4 shows item 1.
								mItem = mList.get(index % mList.size());
								oldDrawable = mBitmap;
								mBitmap = getContext().getResources().getDrawable(
										mItem.resId);

								// This handler runs on the loader thread, so the drawable is
								// posted to the view's UI thread.
								post(new Runnable() {

									@Override
									public void run() {
										setImageDrawable(mBitmap);
									}
								});

								if (oldDrawable != null) {
									oldDrawable.setCallback(null);
									oldDrawable = null;
								}
								index++;
								// The listener runs on the loader thread after each full pass, for
								// example when index reaches 3, 6 and so on for 3 frames.
								if (index % mList.size() == 0 && mAnimationListener != null) {
									mAnimationListener.onAnimationFished();
								}
							}
							// This schedules the next frame. Once the view is stopped,
							// playAnimationDelay drops the request and the loop ends.
							playAnimationDelay(mItem.duration);
						}
						break;
				}
			}
		};

		scrrenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public AnimationImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		scrrenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public AnimationImageView(Context context) {
		this(context, null);
		scrrenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public void setAnimationList(List<AnimationItem> list) {
		mList = list;
	}

	@Override
	public void setVisibility(int visibility) {
		// Hiding the view stops the loop, but showing it again does not restart it.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			stopAnimation();
		}
		super.setVisibility(visibility);
	}

	public void startAnimation() {
		if (isStoped) {
			isStoped = false;
			reset = false;
			playAnimationDelay(0);
		}
	}

	public synchronized void playAnimationDelay(long delay) {
		if (mList == null || mList.size() == 0) {
			return;
		}
		if (isStoped()) {
			return;
		}
		sendDrawMessage(delay);
	}

	public void sendDrawMessage(long delay) {
		// This check keeps at most one MSG_DRAW queued, so repeated calls cannot speed up the
		// loop.
		if (!mHandler.hasMessages(MSG_DRAW)) {
			Message message = Message.obtain(mHandler, MSG_DRAW);
			mHandler.sendMessageDelayed(message, delay);
		}
	}

	public void reset() {
		reset = true;
		isStoped = true;
		mHandler.removeMessages(MSG_DRAW);
		if (mList != null) {
			// Locking the current list makes this wait for any frame the loader is drawing from
			// it.
			synchronized (mList) {
				mList = null;
			}
		}
	}

	public void stopAnimation() {
		// Only the flag is set, so a MSG_DRAW already queued still draws one more frame before the
		// loop ends.
		isStoped = true;
	}

	public boolean isStoped() {
		return isStoped;
	}

	public static Bitmap getBitmapByResource(Context context, int resouceId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and no alpha channel.
		opt.inPreferredConfig = Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is =
				context.getResources().openRawResource(resouceId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static Drawable getDrawableByResource(Context context,
	                                             int resouceId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is =
				context.getResources().openRawResource(resouceId);
		Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
		return new BitmapDrawable(context.getResources(), bm);
	}

	public void onDestroy() {
		if (mHandler != null) {
			// Only this view's messages and callbacks are removed, and the shared loader thread
			// keeps running.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}

/*
 * Turns a cumulative downloaded size into a smoothed per-second speed. calculation must be called
 * repeatedly with the running total; at most once per 500 ms it stores a randomly jittered sample
 * in a five-slot ring and returns the ring's average, and between samples it returns the last
 * figure. Each sample reschedules a clean message 3 s ahead; if no new sample comes by then, the
 * ring is reset and the listener is told the speed is 0.
 */
package com.qihoo.download.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Random;

public class CalcDownloadSpeed {
	private long mLastTime;
	private long mLastDownloadSize;
	/**
	 * Ring of the five latest samples. Empty slots count as zero, so a first sample of 5000 alone
	 * averages to 1000.
	 */
	protected int[] mSpeedArray = new int[5];
	private int mSpeedIndex = 0;
	private int mSpeed;
	private final static int DELAY = 500;
	private final int MSG_CLEAN_SPEED = 1;
	// 用于清除速度结果的延时时间
	private final static int CLEAN_SPEED_DELAY = 3 * 1000;
	private ISpeedChangedListener mSpeedListener;

	/**
	 * 计算结果方法<br>
	 * 1.这个方法根据设置间隔时间后调用，波动情况为正负波动，系数为0.25 <br>
	 */
	public int calculation(long downloadSize) {
		// 间隔时间达到后再处理
		if (System.currentTimeMillis() - mLastTime > DELAY) {
			// On the first sample the baseline is set to the current total, so the first delta is
			// 0 rather than the whole size.
			if (mLastDownloadSize == 0) {
				mLastDownloadSize = downloadSize;
			}
			long downloadDelta = downloadSize - mLastDownloadSize;
			// The delta is scaled by the fixed DELAY, not by the measured gap. A delta of 100000
			// gives 100000 * 1000 / 500 = 200000 per second.
			int speed = (int) (downloadDelta * 1000 / DELAY);
			updateSpeed(speed, true);
			mSpeed = Math.max(0, getAverage(mSpeedArray));
			mLastTime = System.currentTimeMillis();
			mLastDownloadSize = downloadSize;
			// 结果发生变化，发出清除的延时消息
			sendCleanSpeedMessage();
		}
		return mSpeed;
	}

	private int getAverage(int[] array) {
		int sum = 0;
		for (int i = 0; i < array.length; i++) {
			sum += array[i];
		}
		// Integer division truncates; for example, a sum of 7 gives 1.
		return sum / array.length;
	}
	
	private void updateSpeed(int s, boolean rand) {
		// The slot wraps modulo 5 while mSpeedIndex keeps growing.
		int idx = mSpeedIndex ++ % mSpeedArray.length;
		if (rand && s > 0) {
			// 结果波动系数为0.25
			Random radom = new Random();
			// Adds s/4 and subtracts a random value in [0, s/2). For s = 400 the result falls in
			// 301..500.
			s += s / 4 - radom.nextInt(s / 2);
		}

		mSpeedArray[idx] = s;
	}

	private void sendCleanSpeedMessage() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_CLEAN_SPEED);
			Message message = mHandler.obtainMessage(MSG_CLEAN_SPEED);
			// 保证一直没有结果时，速度为0
			mHandler.sendMessageDelayed(message, CLEAN_SPEED_DELAY);
		}
	}

	/**
	 * Bound to the looper of the thread that constructs this object, so cleanSpeed and the
	 * listener run on that thread.
	 */
	protected Handler mHandler = new Handler(Looper.myLooper()) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CLEAN_SPEED:
				cleanSpeed();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Replaces the ring with a new zeroed array and restarts the index, so averaging starts again
	 * from empty.
	 */
	private void cleanSpeed() {
		// 重启速度计算，并显示一个0的结果
		mSpeedArray = new int[5];
		mSpeedIndex = 0;
		mSpeed = 0;
		if (mSpeedListener != null) {
			mSpeedListener.onSpeedChaned(mSpeed);
		}
	}

	public interface ISpeedChangedListener {
		void onSpeedChaned(int speed);
	}

	public void setSpeedListener(ISpeedChangedListener speedListener) {
		mSpeedListener = speedListener;
	}
}

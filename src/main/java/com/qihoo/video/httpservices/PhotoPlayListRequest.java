/*
 * Loads a page of photo play entries by start and count. On completion it holds back a fast first
 * page so it appears no sooner than 1800 ms after the request began. doInBackground records the
 * start time and page offset in fields that onPostExecute reads to choose between the delayed path
 * and normal delivery.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.PhotoPlayList;
import com.qihoo.video.utils.MainThreadHandlerUtil;

import org.json.JSONArray;

public class PhotoPlayListRequest extends BaseQihooRequest {

	/**
	 * Set at the start of doInBackground; it stays 0 if the task never ran, which turns off the
	 * delay.
	 */
	private long startTime = 0;
	/**
	 * Offset of the current page; only a value of 0 can delay delivery.
	 */
	private int start = 0;

	public PhotoPlayListRequest(Activity activity, String tipsTitle, String tips) {
		super(activity, tipsTitle, tips, "photoplay");
	}

	@Override
	protected PhotoPlayList doInBackground(Object... params) {
		
		startTime = System.currentTimeMillis();

		Integer start = 0;
		Integer count = 0;

		if (params.length >= 2) {
			start = (Integer) params[0];
			count = (Integer) params[1];
			this.start = start;

			appendGetParameter("start",
					start.toString());
			appendGetParameter("count",
					count.toString());

			appendGetParameter("method",
					"photoplay.view");

			JSONArray result = requestGetDataJsonArray();

			// 2 marks a missing array and 0 a received one.
			int errorCode = 2;

			if (result != null) {
				errorCode = 0;
			}

			PhotoPlayList photoPlayList = new PhotoPlayList(result, errorCode);

			return photoPlayList;

		}
		return null;
	}

	@Override
	protected void onPostExecute(final Object v) {
		long requestTime = System.currentTimeMillis() - startTime;
		// Example: a first page fetched in 400 ms is delivered 1400 ms later. One that took 1600
		// ms, or any later page, goes straight to the base class.
		if (start == 0 && startTime > 0 && requestTime <= 1500) {
			request = this;
			MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// This branch never calls super.onPostExecute, so it hides the dialog and
					// notifies the listener itself.
					hiddenDialog();
					if (mOnReceivedDataListener != null) {
						mOnReceivedDataListener.OnRecivedData(request, v);
					}
				}
			}, 1800 - requestTime);
		} else {
			super.onPostExecute(v);
		}
	}
}

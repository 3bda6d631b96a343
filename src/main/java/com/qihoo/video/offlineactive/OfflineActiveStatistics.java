/*
 * Records, for each calendar day the app is resumed, whether it was used without a network, and
 * reports those offline days once a connection appears. Day records live in activeDates and
 * persist in shared preferences as "time;state" pairs joined by "|". updateActiveData adds or
 * upgrades today's record. update runs on network changes, gathers past days and sends the offline
 * ones in one request, and OnRecivedData drops the gathered days only after a 200 or 304 reply.
 */
package com.qihoo.video.offlineactive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.manager.NetworkObservable;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.NetWorkState;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class OfflineActiveStatistics implements NetworkObservable.NetworkObserver, AsyncRequest.OnRecivedDataListener {
	/**
	 * Volatile together with the double check in getInstance, so no thread can see a partly
	 * constructed instance.
	 */
	private static volatile OfflineActiveStatistics instance;
	
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	private static final String OFFLINE_ACTIVE_DATES = "offline_active_dates";  // {time;mode|time;mode}
	private ArrayList<Pair> activeDates;
	private static final String TAG = "flineActiveStatistics";
	/**
	 * Per-day states: once a day is recorded online, later resumes that day never turn it back to
	 * offline.
	 */
	private static int ACTIVE_STATE_ONLINE = 1;
	private static int ACTIVE_STATE_OFFLINE = 2;
	
	private OfflineActiveStatistics() {
		sp = QihuVideoApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		editor = sp.edit();
		// Loaded once here; all later changes are written back through saveDatas.
		activeDates = getDates(sp.getString(OFFLINE_ACTIVE_DATES, null));
		
		NetworkObservable.getInstance().registerObserver(this);
	}
	
	public static OfflineActiveStatistics getInstance() {
		if (instance == null) {
			synchronized (OfflineActiveStatistics.class) {
				if (instance == null) {
					instance = new OfflineActiveStatistics();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Parses "t1;s1|t2;s2" into pairs, skipping empty items, and returns an empty list for null.
	 * An item lacking ";" or holding non-numbers throws, which fails the constructor.
	 */
	ArrayList<Pair> getDates(String data) {
		ArrayList<Pair> ret = new ArrayList<Pair>();
		if (data != null) {
			String[] items = data.split("\\|");
			for (String item : items) {
				if (!TextUtils.isEmpty(item)) {
					String[] entry = item.split(";");
					long time = Long.parseLong(entry[0]);
					int state = Integer.parseInt(entry[1]);
					ret.add(new Pair(time, state));
				}
			}
		}
		return ret;
	}
	
	/**
	 * Rewrites the whole stored string from activeDates and commits it synchronously; two pairs
	 * give "1000;2|2000;1" once the trailing "|" is removed.
	 */
	void saveDatas() {
		StringBuilder strBuilder = new StringBuilder();
		for (Pair entry : activeDates) {
			strBuilder.append(entry.time).append(";").append(entry.active_state).append("|");
		}
		if (strBuilder.length() > 0) {
			strBuilder.deleteCharAt(strBuilder.length() - 1);
		}
		if (editor != null) {
			editor.putString(OFFLINE_ACTIVE_DATES, strBuilder.toString());
			editor.commit();
		}
	}
	
	/**
	 * Returns the first record whose time falls on the same day as time, as judged by
	 * DateUtil.isSameDay, or null.
	 */
	Pair getInfo(Long time) {
		for (Pair key : activeDates) {
			if (DateUtil.isSameDay(key.time, time)) {
				return key;
			}
		}
		return null;
	}
	
	public void updateActiveData(long time, boolean isOffline) {
		Pair info = getInfo(time);
		
		// 处理离/联网，如果有一次联网，则认为此为一次在线安装
		// 已经为一次在线安装的，无需请求统计接口；未安装过，或离线安装的，需请求统计接口
		int newState = isOffline ? ACTIVE_STATE_OFFLINE : ACTIVE_STATE_ONLINE;
		
		if (info == null) {
			// TODO 如果用户的时间被任意改动，这里将无法保证统计的正确性
			activeDates.add(0, new Pair(time, newState));
			saveDatas();
		} else {
			// 今天已记录过：需考虑的是：记录状态为在线，不论现在在线或离线，都不做处理
			if (info.active_state == ACTIVE_STATE_ONLINE) {
			} else if (info.active_state == ACTIVE_STATE_OFFLINE && info.active_state != newState) {
				info.active_state = newState;
				saveDatas();
			}
		}
	}
	
	// TODO 问题：如果用户时间被改动后，新日期会与旧日期相等，如何处理
	ArrayList<Pair> removeKeys = new ArrayList<Pair>();
	@Override
	public void update(NetworkObservable observable, Object data) {
		boolean isConnected = NetWorkState.isNetworkAvailable(QihuVideoApplication.getContext());
		if (!isConnected) {
			return;
		}
		// 有网络
		long now = System.currentTimeMillis();
		if (activeDates.isEmpty()) {
			return;
		}
		// Sorted newest first by Pair.compareTo, so the 20-day cap keeps the most recent offline
		// days.
		Collections.sort(activeDates);
		boolean needUpdate = false;
		removeKeys.clear();
		StringBuilder strBuilder = new StringBuilder();
		// Only 20 offline days go into the request, but every past day lands in removeKeys, so a
		// successful reply removes the unsent days as well.
		int needRequestTimes = 20; // 限定每次上报最多20天数据
		ArrayList<String> uData = new ArrayList<String>();// umeng event 数据上报
		for (Pair entry : activeDates) {
			// 和现在不是同一天
			if (!DateUtil.isSameDay(now, entry.time)) {
				needUpdate = true;
				removeKeys.add(entry);
				// 且是离线安装
				if (entry.active_state == ACTIVE_STATE_OFFLINE) {
					if (uData.size() < needRequestTimes) {
						// The request value is the times joined by "|"; two offline days give
						// "t1|t2" once the trailing "|" is removed.
						strBuilder.append(entry.time).append("|");
						// 友盟event数据
						uData.add(DateUtil.formatDate(entry.time, "MM-dd-yyyy"));
					}
				}
			}
		}
		if (needUpdate) {
			if (strBuilder.length() > 0) {
				strBuilder.deleteCharAt(strBuilder.length() - 1);
				OfflineActiveStatisticsRequest request = new OfflineActiveStatisticsRequest();
				request.setOnRecivedDataListener(this);
				request.executeOnPoolExecutor(strBuilder.toString());
				// TODO umeng event
				HashMap<String, String> map = new HashMap<String, String>();
				for (String str : uData) {
					map.clear();
					map.put("Date", str);
					Log.e(TAG, "umeng event 'OfflineActive': Date = " + str);
				}
			} else {
				// 没有需要离线安装的情况：
				for (Pair key : removeKeys) {
					activeDates.remove(key);
				}
				saveDatas();
				removeKeys.clear();
			}
		}
	}

	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		// The status arrives as an Integer from doInBackground; -1 or any other code keeps the
		// records, so the next connected update gathers them again.
		if (data !=null && data instanceof Integer) {
			int code = (Integer)data;
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED || code == 200) {
					for (Pair key : removeKeys) {
						activeDates.remove(key);
					}
					saveDatas();
					removeKeys.clear();
			}
		}
	}

	/**
	 * One stored day record; compareTo orders by time descending, so time 2000 sorts before time
	 * 1000.
	 */
	static class Pair implements Comparable<Pair> {
		long time;
		int active_state;
		
		Pair(long time, int activeState) {
			this.time = time;
			active_state = activeState;
		}

		@Override
		public int compareTo(Pair another) {
			long ret = this.time - another.time;
			if (ret == 0) {
				return 0;
			}
			if (ret > 0) {
				return -1;
			}
			return 1;
		}
	}
}

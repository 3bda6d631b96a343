/*
 * Keeps a cache of MediavItem configs parsed from a JSON array that is stored in shared
 * preferences, keyed by each item's ID. The constructor loads the stored JSON once, and save
 * writes new JSON and loads it again. Each getter builds a key from a fixed prefix plus its
 * numbers and looks it up, returning null when no item has that ID. Loading adds to the map
 * without clearing it, so IDs missing from newer JSON keep their older items.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.model.MediavItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediavUtils {
	
	private static MediavUtils mInstance;
	private HashMap<String, MediavItem> mMediavHashMap;
	
	private SharedPreferences sp ;
	private SharedPreferences.Editor editor ;
	
	/**
	 * The preference key under which the JSON array is stored.
	 */
	private final String MEDIAV = "mediaV_json";

	private MediavUtils() {
		mMediavHashMap = new HashMap<String, MediavItem>();
		sp = QihuVideoApplication.getContext().getSharedPreferences("mediav_settings", Context.MODE_PRIVATE);
		editor = sp.edit();
		load();
	}

	public static MediavUtils getInstance() {
		if (mInstance == null) {
			synchronized (MediavUtils.class) {
				if (mInstance == null) {
					mInstance = new MediavUtils();
				}
			}
		}
		return mInstance;
	}

	private synchronized void load() {
		String jsonString = sp.getString(MEDIAV, "");
		// A missing or empty value leaves the map as it is.
		if (!TextUtils.isEmpty(jsonString)) {
			generateHashMap(jsonString);
		}
	}

	public synchronized void save(String jsonString) {
		// commit writes synchronously, so the reload below reads the new value.
		editor.putString(MEDIAV, jsonString).commit();
		load();
	}
	
	/**
	 * Items with the same ID overwrite earlier ones. On a JSON error the loop stops, and items
	 * added before the error stay in the map.
	 */
	private void generateHashMap(String jsonString) {
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MediavItem mediavItem = new MediavItem(jsonObject);
				mMediavHashMap.put(mediavItem.getID(), mediavItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized MediavItem getSearchConfig() {
		String name = getSearchName();
		return mMediavHashMap.get(name);
	}
	
	private String getSearchName() {
		String nameString = "search_0_0";
		return nameString;
	}

	public synchronized MediavItem getHomeConfig() {
		String name = getHomeName();
		return mMediavHashMap.get(name);
	}
	
	private String getHomeName() {
		String nameString = "home_0_0";
		return nameString;
	}
	
	public synchronized MediavItem getShortVideoDetailConfig() {
		String name = getShortVideoDetailName();
		return mMediavHashMap.get(name);
	}
	
	private String getShortVideoDetailName() {
		String nameString = "shortdetail_0_0";
		return nameString;
	}
	
	public synchronized MediavItem getFoucusConfig(int type) {
		String name = getFoucusConfigName(type);
		return mMediavHashMap.get(name);
	}
	
	private String getFoucusConfigName(int type) {
		// Example: type 2 gives the key "focus_2_0".
		String nameString = "focus_" + type + "_" + 0;
		return nameString;
	}
	
	public synchronized MediavItem getChannelConfig(int cid, int tid) {
		String name = getChannelName(cid, tid);
		return mMediavHashMap.get(name);
	}
	
	private String getChannelName(int cid, int tid) {
		// Example: cid 3 and tid 7 give "channel_3_7".
		String nameString = "channel_" + cid + "_" + tid;
		return nameString;
	}
	
	public synchronized MediavItem getDetailPageConfig(int catalog) {
		String name = getDetailPageName(catalog);
		return mMediavHashMap.get(name);
	}
	
	private String getDetailPageName(int catalog) {
		// The middle part is fixed at 1; example: catalog 4 gives "detailpage_1_4".
		String nameString = "detailpage_1_" + catalog;
		return nameString;
	}
	
	public synchronized MediavItem getRankConfig(int catlog){
		String name = getRankName(catlog);
		return mMediavHashMap.get(name);
	}
	
	private String getRankName(int catlog){
		// Example: catlog 2 gives "rank_0_2".
		String nameString = "rank_0_" + catlog;
		return nameString;
	}
}

/*
 * Fetches top navigation data and stores it through MainTabCacheManager instead of returning it.
 * The tab list, search hot words and game reminder object are each saved as a JSON string.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.manager.MainTabCacheManager;
import com.qihoo.video.model.MainTab;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabRequest extends BaseQihooRequest {

	public MainTabRequest(Activity activity, String tipsTitle, String tips) {
		super(activity, tipsTitle, tips, "nav");
	}

	/**
	 * Always returns null, so callers have to read the outcome from MainTabCacheManager after the
	 * task ends.
	 */
	@Override
	protected ArrayList<MainTab> doInBackground(Object... params) {
		
		appendGetParameter("method", "nav.top");
		
		JSONObject result = requestGetDataJsonObject();
		if (result != null && result.length() > 0) {
			
			//一级导航数据
			JSONArray tabArrays = result.optJSONArray("tabs");
			//搜索热词数据
			JSONArray hotArrays = result.optJSONArray("hotwords");
			//游戏信息数据
			JSONObject gameObject = result.optJSONObject("game_remind");
			

			// Each part is saved only when present and non-empty, so a missing or empty part makes
			// no call to the cache manager at all.
			if(tabArrays != null && tabArrays.length() > 0){
				MainTabCacheManager.getInstance().saveTabCache(tabArrays.toString());
			}
			
			if(hotArrays != null && hotArrays.length() > 0){
				MainTabCacheManager.getInstance().saveHotwordCache(hotArrays.toString());
			}
			
			if(gameObject != null && gameObject.length() > 0){
				MainTabCacheManager.getInstance().saveGameCache(gameObject.toString());
			}
			
		}
		
		return null;
	}
}

/*
 * Holds the day's featured video read from JSON, with spaces removed from its uri.
 */
package com.qihoo.video.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class DailyVideoMainItem {
	
	// 图片链接
	public String cover;
	//标题
	public String title;
	// 链接地址
	public String uri;
	

	public DailyVideoMainItem(JSONObject object) {
		if(object != null){
			cover = object.optString("cover");
			title = object.optString("title");
			uri = object.optString("uri");
			// Only plain spaces are removed, so "a b.html" becomes "ab.html" while tabs stay.
			if(!TextUtils.isEmpty(uri)){
				uri = uri.replaceAll(" ", "");
			}
		}
	}
	
}

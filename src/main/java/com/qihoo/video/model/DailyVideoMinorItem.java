/*
 * Holds one secondary video of a day read from JSON, removing every plain space from uri the same
 * way as the main item, so "/v/ 12" becomes "/v/12".
 */
package com.qihoo.video.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class DailyVideoMinorItem {
	
	// 图片链接
	public String cover;
	//标题
	public String title;
	// 链接地址
	public String uri;
	// 描述
	public String detail;
	
	public DailyVideoMinorItem(JSONObject object) {
		if(object != null){
			cover = object.optString("cover");
			title = object.optString("title");
			uri = object.optString("uri");
			detail = object.optString("detail");
			if(!TextUtils.isEmpty(uri)){
				uri = uri.replaceAll(" ", "");
			}
		}
	}
}

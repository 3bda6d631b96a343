/*
 * Fills the inherited title, cover and dynamic cover fields and its own xstm from a JSON object,
 * enabling ads only when adsupport is 1; a null object leaves all defaults.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class ShortVideoDetailListInfo extends HomeItemVideo{
	
	public String xstm;
	public Boolean mSupportAd = false;
	
	public ShortVideoDetailListInfo(JSONObject jsonObject){
		if (jsonObject != null){
			title = jsonObject.optString("title");
			cover = jsonObject.optString("cover");
			xstm = jsonObject.optString("xstm");
			dynamicCover = jsonObject.optString("dynamicImg");
			mSupportAd = jsonObject.optInt("adsupport") == 1;
		}
	}
}

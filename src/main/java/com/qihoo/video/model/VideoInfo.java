/*
 * Builds one video record from a JSON object by copying scalar fields with the lenient opt getters
 * and turning the area, actor, director, type and moviecat arrays into string arrays through
 * arrayByJSONArray. A null object leaves every field at its declared default, and missing keys
 * never throw during construction.
 */
package com.qihoo.video.model;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频基本信息
 * 
 *
 */
public class VideoInfo extends AdvertiseItem {

	/**
	 * 分类id，见数据字典
	 */
	public byte cat = 0;
	/**
	 * 视频id
	 */
	public String videoId = null;
	/**
	 * 视频标题
	 */
	public String title = null;
	/**
	 * 视频图片
	 */
	public String imageUrl = null;
	/**
	 * 年份
	 */
	public String year = null;
	/**
	 *  评分
	 */
	public float score = 0.0f;
	/**
	 *  更新的集数,如果是综艺取upinfo
	 */
	public int upinfo = 0;
	/**
	 * 是否完结
	 */
	public boolean finish = false;
	/**
	 * 时长描述
	 */
	public String epiname = null;
	/**
	 * 1、更新至多少集；2、主播正在直播，3、预约直播，4、同步更新，5、播放量
	 */
	public String word = null;
	/**
	 * 地区
	 */
	public String[] area = null;
	/**
	 * 主演
	 */
	public String[] actor = null;
	/**
	 * 导演
	 */
	public String[] director = null;		
	/**
	 * 类型
	 */
	public String[] type = null;
	/**
	 * 影视类别
	 */
	public String[] moviecat = null;
	
	/**
	 * constructor
	 * @param jsonObj
	 */
	public VideoInfo(JSONObject jsonObj) {
		if (jsonObj != null) {
			// The int is narrowed to a byte, so values outside -128..127 wrap around, e.g. 200
			// becomes -56.
			cat = (byte) jsonObj.optInt("cat");
			videoId = jsonObj.optString("id");
			title = jsonObj.optString("title");
			// Html.fromHtml decodes entities and drops markup so the stored title is plain text,
			// e.g. "A &amp; B" becomes "A & B".
			if(title != null)
				title = Html.fromHtml(title).toString();
			imageUrl = jsonObj.optString("cover");
			year = jsonObj.optString("year");
			score = (float) jsonObj.optDouble("score");
			upinfo = jsonObj.optInt("upinfo");
			// Only the integer 1 counts as finished; 0, 2 or a missing key give false.
			finish = jsonObj.optInt("finish") == 1;
			epiname = jsonObj.optString("epiname");
			word = jsonObj.optString("word");			
			area = arrayByJSONArray(jsonObj, "area");
			actor = arrayByJSONArray(jsonObj, "actor");
			director = arrayByJSONArray(jsonObj, "director");
			type = arrayByJSONArray(jsonObj, "type");
			moviecat = arrayByJSONArray(jsonObj, "moviecat");
		} 
	}
	
	/**
	 * Any exception, such as a missing key or a value that is not an array, yields null instead of
	 * a partly filled array.
	 */
	private String[] arrayByJSONArray(JSONObject jsonObj, String key) {
		String[] strArray = null;
		try {
			JSONArray jsonArray = jsonObj.getJSONArray(key);
			strArray = new String[jsonArray.length()];
			for( int i = 0; i < jsonArray.length(); i++ )
				strArray[i] = jsonArray.getString(i);			
		} catch (Exception e) {
			return null;
		}
		return strArray;
	}
}

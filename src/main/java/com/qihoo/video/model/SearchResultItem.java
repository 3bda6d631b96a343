/*
 * Builds one search hit from its JSON object, filling the fields that match the render value. A
 * value of 1 selects series details such as id, year, score and the cast arrays, and any other
 * value selects clip fields such as duration, URL, xstm and site. Fields of the branch not taken
 * keep their defaults, and a null object leaves every field at its default.
 */
package com.qihoo.video.model;

import android.text.Html;
import android.text.TextUtils;

import com.qihoo.video.utils.StringUtils;

import org.json.JSONObject;

public class SearchResultItem extends AdvertiseItem{
    public SearchResultItem(JSONObject jsonObject) {
        if (jsonObject != null){
			title = jsonObject.optString("title");
			if (title != null){
				// Html.fromHtml turns markup and entities in the title into plain text.
				title = Html.fromHtml(title).toString();
			}
            imageUrl = jsonObject.optString("cover");
            catlog = (byte)jsonObject.optInt("cat");
            render = jsonObject.optInt("render");
			uri = jsonObject.optString("uri");
			// All spaces are stripped from a non-empty uri before it is kept.
			if (!TextUtils.isEmpty(uri)){
				uri = uri.replaceAll(" ", "");
			}
            if (render == 1) {
                // tv
                videoId = jsonObject.optString("id");
                year = jsonObject.optString("year");
                score = (float)jsonObject.optDouble("score");
                upinfo = jsonObject.optInt("upinfo");
                finish = jsonObject.optBoolean("finish");
                epiname = jsonObject.optString("epiname");
                word = jsonObject.optString("word");
				type = jsonObject.optString("type");
                area = StringUtils.returnArrayByJSONArray(jsonObject,"area");
                actor = StringUtils.returnArrayByJSONArray(jsonObject,"actor");
                director = StringUtils.returnArrayByJSONArray(jsonObject,"director");
                moviecat = StringUtils.returnArrayByJSONArray(jsonObject,"moviecat");
            }else {
                // other
                duration = jsonObject.optString("duration");
                refUrl = jsonObject.optString("url");
                xstm = jsonObject.optString("xstm");
                site = jsonObject.optString("site");
                adapt = jsonObject.optInt("adapt");
            }
			// Read for both render kinds; only an adsupport value of exactly 1 enables ads, and a
			// missing key reads as 0.
			mIsEnableAd = jsonObject.optInt("adsupport") == 1;
        }
    }
	
	/**
	 * These initializers run before the constructor body even though they are declared after it,
	 * so the parsed values are not overwritten.
	 */
	public String title = null;
	public String imageUrl = null;

	public String refUrl = null;
	public String videoId = null;
	public String year = null;
	public String xstm = null;
	public byte catlog = 0;
	public String duration = null;
	public int render = 0;
	public String site = null;
	public int adapt = 0;
	public float score = 0;
	public int upinfo = 0;
	public boolean finish = false;
	public String epiname = null;
	public String word = null;
	public String[] area = null;
	public String[] actor = null;
	public String[] director = null;
	public String type = null;
	public String uri;

	public String[] moviecat = null;
	
	public Boolean mIsEnableAd = false;
	
}

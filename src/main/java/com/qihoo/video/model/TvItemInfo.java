/*
 * Turns one JSON entry of a TV or video listing into a display model. The render value decides
 * what is read. A value of 1 reads series data such as description, score, cast, area and
 * category, joining the array fields into comma-separated strings. Any other value reads clip data
 * such as duration, play count, URLs and a banner image. Fields of the other branch stay at their
 * defaults, and the no-argument constructor leaves every field for the setters to fill.
 */
package com.qihoo.video.model;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvItemInfo extends AdvertiseItem {
	/**
	 * Starts at -1 rather than 0 and is changed only through setTotal.
	 */
	private int total = -1;
	private String imageUrl = null;
	public String bigImageUrl = null;
	private String Title = null;
	private String description = null;
	private String actors = null;
	private String score = null;
	public String id = null;
	private String type = null;
	private String year = null;
	private String area = null;
	private String epiname = null;
	private String moviecat = null;
	public int cat = 0;
	private int finish = 0;
	private int upinfo = 0;
	private int render = 0;

	private String duration = null;
	private int playCount = 0;
	private String refUrl = null;
	private String xstmUrl = null;
	private String uri;
	private Boolean mIsEnabledAd = false;

	public String getDuration() {
		return duration;
	}

	public int getPlayCount() {
		return playCount;
	}

	public String getRefUrl() {
		return refUrl;
	}

	public String getXstmUrl() {
		return xstmUrl;
	}

	public int getRender() {
		return render;
	}

	public TvItemInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			render = jsonObject.optInt("render");
			if (render == 1) {
				setImageUrl(jsonObject.optString("cover"));
				setTitle(jsonObject.optString("title"));
				setDescription(jsonObject.optString("word"));
				setScore(jsonObject.optString("score"));
				setActors(returnStringByJSONArray(jsonObject, "actor"));
				id = jsonObject.optString("id");
				cat = jsonObject.optInt("cat");
				setArea(returnStringByJSONArray(jsonObject, "area"));
				setYear(jsonObject.optString("year"));
				setEpiname(jsonObject.optString("epiname"));
				setUpinfo(jsonObject.optInt("upinfo"));
				// Both readings are tried, so a numeric finish value is kept and a boolean true is
				// stored as 1.
				setFinish(jsonObject.optInt("finish"));
				if (jsonObject.optBoolean("finish")){
					setFinish(1);
				}
				setMoviecat(returnStringByJSONArray(jsonObject,"moviecat"));
				String uriStr = jsonObject.optString("uri");
				// Spaces are removed from a non-empty uri; otherwise setUri is not called and uri
				// stays null.
				if(!TextUtils.isEmpty(uriStr)){
					uriStr = uriStr.replaceAll(" ", "");
					setUri(uriStr);
				}
			} else {
				setImageUrl(jsonObject.optString("cover"));
				setTitle(jsonObject.optString("title"));
				this.duration = jsonObject.optString("duration");
				this.playCount = jsonObject.optInt("playCount");
				this.refUrl = jsonObject.optString("url");
				this.xstmUrl = jsonObject.optString("xstm");
				bigImageUrl = jsonObject.optString("banner");
			}
			// Evaluated for both render kinds; only adsupport equal to 1 enables ads.
			mIsEnabledAd = jsonObject.optInt("adsupport") == 1;
		}
	}

	/**
	 * Appends a comma after each element and then deletes the last character, so ["A","B"] builds
	 * "A,B," and returns "A,B". A missing key or a non-array value throws, and null is returned.
	 * An empty array also returns null, because deleting at index -1 fails inside the same try.
	 */
	public String returnStringByJSONArray(JSONObject jsonObject, String str) {
		try {
			StringBuffer sb = new StringBuffer();
			JSONArray jsonArray = jsonObject.getJSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				sb.append(jsonArray.getString(i));
				sb.append(",");
			}
			sb = sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getEpiname() {
		return epiname;
	}

	public void setEpiname(String epiname) {
		this.epiname = epiname;
	}

	public TvItemInfo() {

	}

	/**
	 * 获取总数
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * 设置总数
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * 获取图片路径
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * 设置图片路径
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 获取标题
	 */
	public String getTitle() {
		return Title;
	}

	/**
	 * 获取评分
	 */
	public String getScore() {
		return score;
	}

	/**
	 * 获取出演演员
	 */
	public String getActors() {
		return actors;
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		// Html.fromHtml converts markup and entities to plain text; a null title is ignored, and
		// the previous Title stays in place.
		if (title != null){
			Title = Html.fromHtml(title).toString();
		}
	}

	/**
	 * 设置评分
	 */
	public void setScore(String title) {
		score = title;
	}

	/**
	 * 设置出演演员
	 */
	public void setActors(String title) {
		actors = title;
	}

	/**
	 * 获取记录的描述
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 设置记录的描述
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public int getUpinfo() {
		return upinfo;
	}

	public void setUpinfo(int upinfo) {
		this.upinfo = upinfo;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public int getFinish() {
		return finish;
	}

	public String getMoviecat() {
		return moviecat;
	}

	public void setMoviecat(String moviecat) {
		this.moviecat = moviecat;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
	
	/**
	 * The flag is assigned only in the JSON constructor, so instances from the no-argument
	 * constructor return false.
	 */
	public Boolean isAdEnabled(){
		return mIsEnabledAd;
	}
}

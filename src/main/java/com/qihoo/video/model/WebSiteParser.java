/*
 * Turns a JSON array of site descriptions into a VideoWebSite that holds one WebsiteInfo per
 * usable site-and-quality pair. The constructor reads each site object's shared fields once. It
 * then either fans out into one entry per valid object in its "quality" array, or adds a single
 * entry without quality data when that array is absent. The result is exposed through
 * getVideoWebSite, which stays null when the input is null or any exception escapes the loop.
 */
package com.qihoo.video.model;

import com.qihoo.video.utils.VideoSourceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSiteParser {
	/**
	 * Assigned only after the whole array has been walked, so a failure on any element leaves it
	 * null rather than partly filled.
	 */
	private VideoWebSite videoWebSite;

	public VideoWebSite getVideoWebSite() {
		return videoWebSite;
	}

	public WebSiteParser(JSONArray keyArray) throws JSONException {
		if (null == keyArray) {
			return;
		}
		try {
			ArrayList<WebsiteInfo> webSiteList =new ArrayList<WebsiteInfo>();
			WebsiteInfo tempWebSite= null;
			JSONArray qualityArray = null;
			int qualityLength =0;
			for(int i=0,len=keyArray.length();i<len;++i){
				JSONObject jsonObject =keyArray.getJSONObject(i);
				 String websiteName =jsonObject.optString("name");
				 String websiteKey  =jsonObject.optString("site");
				 if(websiteKey==null&&websiteName==null){
					 return;
				 }
				 long updateInfo = jsonObject.optLong("upinfo");
				 String xstm = jsonObject.optString("xstm");
				 String pubdate = jsonObject.optString("pubdate");
				 // True only when "adsupport" is exactly 1; a missing key or any other value gives
				 // false.
				 Boolean adSupport =jsonObject.optInt("adsupport")==1;
				 String defaultPlaylink =jsonObject.optString("defaultPlaylink");
				 // Null when "lost" is missing or unreadable, and each entry of this site then
				 // carries a null lost array.
				 int[] lost =arrayIntByJSONArray(jsonObject, "lost");
				 qualityArray = jsonObject.optJSONArray("quality");
				 int playersdk = jsonObject.optInt("playersdk");
				 playersdk = 0;
				 // The icon resource comes from the site key through VideoSourceUtil, not from the
				 // JSON.
				 int icon = VideoSourceUtil.getVideoSourceResouceId(websiteKey);
				 boolean disableDownload = (jsonObject.optInt("disabledownload") == 1);
				 int isRedirect = jsonObject.optInt("isredirect");
				 if(qualityArray!=null){
					 qualityLength =qualityArray.length();
					 for(int k=0;k<qualityLength;k++){
							// The cast throws if an element is not a JSON object, and the outer
							// catch then discards the whole result.
							JSONObject qualityJo = (JSONObject) qualityArray.get(k);
							String  qualityKey =qualityJo.optString("key");
							String qualityName = qualityJo.optString("name");
							int isDefualt =qualityJo.optInt("default");
							// Entries without a non-empty key and name are skipped, so a site
							// whose qualities are all invalid adds no entry at all.
							if(qualityKey==null||qualityName==null || qualityKey.length() <= 0 || qualityName.length() <= 0){
								continue;
							}
							tempWebSite = new WebsiteInfo();
							tempWebSite.setQualityKey(qualityKey);
							tempWebSite.setQualityName(qualityName);
							tempWebSite.setWebsiteKey(websiteKey);
							tempWebSite.setWebsiteName(websiteName);
							tempWebSite.setPubdate(pubdate);
							tempWebSite.setDefaultPlaylink(defaultPlaylink);
							tempWebSite.setLost(lost);
							tempWebSite.setUpdatedInfo(updateInfo);
							tempWebSite.setXstm(xstm);
							// Only "default":1 marks an entry selected; nothing here limits a site
							// to one selected quality.
							if(isDefualt==1){
								tempWebSite.setStatus(WebsiteStatus.STATUS_SELECTED);	
							}else{
								tempWebSite.setStatus(WebsiteStatus.STATUS_NOMAL);	
							}
							tempWebSite.setIcon(icon);
							// The group id is the site's index in keyArray, so all qualities of
							// the third site share group 2.
							tempWebSite.setGroupId(i);
							// For example, name "Site" and quality "HD" give "Site-HD".
							tempWebSite.setWebsiteNameAndQuality(websiteName + "-" + qualityName);
							tempWebSite.setPlayerSDK(playersdk);
							tempWebSite.setShowVideoAd(adSupport);
							tempWebSite.setDisableOffline(disableDownload);
							tempWebSite.isRedirect = isRedirect;
							
							webSiteList.add(tempWebSite);
						}
				 }else{	
					 // Without a quality array the entry gets no quality key, name or combined
					 // label, and groupId keeps its default of 0.
					 tempWebSite = new WebsiteInfo();
					 tempWebSite.setWebsiteKey(websiteKey);
					 tempWebSite.setWebsiteName(websiteName);
					 tempWebSite.setPubdate(pubdate);
					 tempWebSite.setDefaultPlaylink(defaultPlaylink);
					 tempWebSite.setLost(lost);
					 tempWebSite.setUpdatedInfo(updateInfo);
					 tempWebSite.setXstm(xstm);
					 tempWebSite.setStatus(WebsiteStatus.STATUS_NOMAL);	
					 tempWebSite.setIcon(icon);
					 tempWebSite.setPlayerSDK(playersdk);
					 tempWebSite.setShowVideoAd(adSupport);
					 tempWebSite.setDisableOffline(disableDownload);
					 tempWebSite.isRedirect = isRedirect;
					 webSiteList.add(tempWebSite);
				 }
			}
			if(webSiteList !=null){
				videoWebSite =new VideoWebSite( webSiteList);
			}
		} catch (Exception e) {
		}
	}
/**
 * Returns json[key] as an int array, or null instead of throwing when the key is missing, is not
 * an array, or holds an element getInt cannot convert.
 */
private int[] arrayIntByJSONArray(JSONObject json,String key){
	 try {
		JSONArray jsonArray =json.getJSONArray(key);
		int[] a =new int[jsonArray.length()];
		for(int i=0;i<jsonArray.length();i++){
			a[i] = jsonArray.getInt(i);
		}
		 return a;
	} catch (Exception e) {
		return null;
	}
	
}
}

/*
 * Parses one banner entry from JSON into public fields that callers read after construction. type
 * takes one of the TYPE_FOR_ constants to say what the banner leads to, and the apk fields apply
 * to TYPE_FOR_DOWNLOAD_APK. Missing keys give 0 or an empty string, and a null object leaves every
 * field at its default.
 */
package com.qihoo.video.model;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONObject;

//type 2 html, 1 videodetail
public class BannerInfo extends AdvertiseItem{
    public static final int TYPE_FOR_VIDEO_DETAIL = 1;
    public static final int TYPE_FOR_HTML = 2;
    public static final int TYPE_FOR_SHORTVIDEO = 3;
    public static final int TYPE_FOR_CHANNEL_DETAIL = 4;
    public static final int TYPE_FOR_ALBUM_DETAIL = 5;
    public static final int TYPE_FOR_LIVE_LIST = 6;
    public static final int TYPE_FOR_LIVE_DETAIL = 7;
    public static final int TYPE_FOR_DOWNLOAD_APK = 11;
    
    public  byte cat = 0;
    public int type = 0;
    public String url = null;
    public String title = null;
    public String imageUrl = null;
    public String videoId = null;
    public String realtitle = null;
    public int tid;
    public int cid;
    public String xstm;
    public int filter;
    public String uri;
    public String mAuth = null;
	// 如果是综艺还需要专辑名字和id
	public String tvName;
	public int tvId;
	public String tvCover;
	
	public boolean isAd;
    
    //download apk
    public String apkName;
    public String apkPackageName;
    public String apkDownloadUrl;
    public int apkVersionCode;
    public String apkIconUrl;
    
    
    public BannerInfo(final JSONObject json)
    {
    	if(null != json) {
            tid = json.optInt("tid");
            cid = json.optInt("cid");
            // The cast keeps only the low 8 bits, e.g. a cat of 300 becomes 44.
            cat = (byte) json.optInt("cat");
            type = json.optInt("type");
            title = json.optString("title");
            if (null != title)
            {
                title = Html.fromHtml(title).toString();
            }
            imageUrl = json.optString("cover");
            videoId = json.optString("id");
            url = json.optString("url");
            realtitle = json.optString("realtitle");
            xstm = json.optString("xstm");
            filter = json.optInt("filter");
            // Unlike the other strings, a missing auth key yields null rather than an empty
            // string.
            mAuth = json.optString("auth",null);
            tvName = json.optString("tvname");
    		tvId = json.optInt("tvid");
    		tvCover = json.optString("tvcover");
    		uri = json.optString("uri");
    		// Removes only space characters, e.g. "a b c" becomes "abc"; tabs and other whitespace
    		// stay.
    		if (!TextUtils.isEmpty(uri)) {
    			uri = uri.replaceAll(" ", "");
    		}
            
            apkName = json.optString("appName");
    		apkPackageName = json.optString("packageName");
    		// Reads the same "url" key as url above, so both fields hold the same value; the icon
    		// url is always empty here.
    		apkDownloadUrl = json.optString("url");
    		apkVersionCode = json.optInt("version");
    		apkIconUrl = "";

            // Only an isad value of exactly 1 marks the banner as an ad; a missing key or any
            // other value gives false.
            isAd = json.optInt("isad")==1;
        }
    }
}

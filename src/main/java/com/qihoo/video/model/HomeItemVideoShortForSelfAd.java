/*
 * Short-video home item for an ad. After the parent parses the common fields, it reads the nested
 * "aditems" object into the ad type, app name, package name, download link and version code, and
 * overwrites the inherited uri with "h5uri". hashCode mixes those ad fields with uri.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class HomeItemVideoShortForSelfAd extends HomeItemVideoShort {

    private static final long serialVersionUID = 1L;
    
    public static final int TYPE_H5 = 0;
    public static final int TYPE_DOWNLOAD_APK = 1;
    
    /**
     * Stays TYPE_DOWNLOAD_APK only when "aditems" is absent. When it is present, a missing
     * "adtype" reads as 0, which is TYPE_H5.
     */
    public int mType = TYPE_DOWNLOAD_APK;
    
    public String mUri;
    
    public String mAppName;
    public String mAppPackageName;
    public String mAppDownloadUrl;
    public int    mAppVersionCode;

    public HomeItemVideoShortForSelfAd(JSONObject jsonObject) {
        super(jsonObject);

        JSONObject itemsJsonObject = jsonObject.optJSONObject("aditems");
        // Without "aditems" the app fields stay null and 0, and uri keeps whatever the parent set.
        if (null != itemsJsonObject) {
            mType = itemsJsonObject.optInt("adtype");
            uri = itemsJsonObject.optString("h5uri");
            mAppName = itemsJsonObject.optString("apkname");
            mAppPackageName = itemsJsonObject.optString("packagename");
            mAppDownloadUrl = itemsJsonObject.optString("downloadurl");
            mAppVersionCode = itemsJsonObject.optInt("vercode");
        }

    }
    
    /**
     * Standard 31-multiplier hash over the ad fields and uri, with null strings counting as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mAppDownloadUrl == null) ? 0 : mAppDownloadUrl.hashCode());
        result = prime * result
                + ((mAppName == null) ? 0 : mAppName.hashCode());
        result = prime * result
                + ((mAppPackageName == null) ? 0 : mAppPackageName.hashCode());
        result = prime * result + mAppVersionCode;
        result = prime * result + mType;
        result = prime * result + ((uri == null) ? 0 : uri.hashCode());
        return result;
    }



}

/*
 * Parses one sub-tab of a home block from JSON: its tag and more-links, an optional big-image ad
 * under bigItem with its app or H5 details, and an items list that becomes HomeItemVideo
 * subclasses. When isHuaJiao is 1, the constructor also copies package name, app name, download
 * URL and plugin mode into the shared HuaJiaoManager singleton, so the last such sub-tab parsed
 * decides those values. The hashCode covers the big-image and ad fields plus blockType.
 */
package com.qihoo.video.model;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.huajiao.HuaJiaoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSubTab {
    public static final int TYPE_H5 = 0;
    public static final int TYPE_DOWNLOAD_APK = 1;
    public String tag;
    public ArrayList<HomeItemVideo> videos;
    public String moreUri;
    public String moreUriForPlugin; //插件方式打开
    public int blockType;
    public String umengData;    //监测数据
    public int isShowDot = 0;

    /**
     * 以下字段是针对大图广告的字段
     */
    public String bigCover;
    public String bigCoverDesc;
    public String bigImageUri; //点击图片的跳转链接
    public String bigTitle;
    public String bigDesc;

    public int mType = TYPE_DOWNLOAD_APK;  //广告类型 默认为下载应用类型
    public String mAppName;         //应用名称
    public String mAppPackageName;  //应用包名
    public String mAppDownloadUrl;  //应用下载地址
    public int mAppVersionCode;      //应用版本号
    public boolean mIsBigAd = false;
    public String mH5Uri;   //h5广告链接

    /* 用于判断是否为华椒Tab */
    private boolean isHuajiao = false;

    /**
     * The empty constructor always creates the videos list; the JSON constructor only does so when
     * items is non-empty.
     */
    public VideoSubTab() {
        videos = new ArrayList<HomeItemVideo>();
    }

    /**
     * subTabObj must not be null, since its getters are called without a check.
     */
    public VideoSubTab(JSONObject subTabObj, VideoTab videoTab, int blockType) {
        this.blockType = blockType;
        this.tag = subTabObj.optString("tag");
        this.moreUri = subTabObj.optString("tagUri");
        this.moreUriForPlugin = subTabObj.optString("tagUriPlugin");
        this.umengData = subTabObj.optString("umengData");
        this.isShowDot = subTabObj.optInt("showDot");
        this.isHuajiao = subTabObj.optInt("isHuaJiao") == 1;
        if(isHuajiao) {


            String packageName = subTabObj.optString("packageName");
            if(!TextUtils.isEmpty(packageName)) {
                // Only non-empty values overwrite the singleton, so earlier values survive when a
                // later sub-tab leaves a key blank.
                HuaJiaoManager.getInstance().mPackageName = packageName;
            }

            String appName = subTabObj.optString("appName");
            if(!TextUtils.isEmpty(appName)) {
                HuaJiaoManager.getInstance().mAppDownLoadFileName = appName;
            }

            String downloadUrl = subTabObj.optString("downloadUrl");
            if(!TextUtils.isEmpty(downloadUrl)) {
                HuaJiaoManager.getInstance().mAppDownloadUrl = downloadUrl;
                Log.i("xwc", "downloadUrl: " + downloadUrl);
            } else {
                Log.i("xwc", "downloadUrl is empty....");
            }

            // Unlike the other keys, isPlugin is always written, so a missing key resets plugin
            // mode to false.
            boolean isPlugin = subTabObj.optInt("isPlugin") == 1;
            HuaJiaoManager.getInstance().mIsPlugin = isPlugin;
        }

        //添加大图解析
        JSONObject bigImageItems = subTabObj.optJSONObject("bigItem");
        if (null != bigImageItems) {
            this.bigCover = bigImageItems.optString("cover");
            this.bigCoverDesc = bigImageItems.optString("coverDesc");
            this.bigImageUri = bigImageItems.optString("uri");
            this.bigTitle = bigImageItems.optString("title");
            this.bigDesc = bigImageItems.optString("desc");
            this.mIsBigAd = (bigImageItems.optInt("isad")==1);
            JSONObject adItems = bigImageItems.optJSONObject("aditems"); //广告信息

            // When aditems is present, a missing adtype yields 0, which is TYPE_H5, replacing the
            // TYPE_DOWNLOAD_APK default; without aditems the default stays.
            if (null != adItems) {
                this.mType = adItems.optInt("adtype"); //0.h5类型;1.apk类型
                this.mAppName = adItems.optString("apkname");
                this.mAppPackageName = adItems.optString("packagename");
                this.mAppDownloadUrl = adItems.optString("downloadurl");
                this.mAppVersionCode = adItems.optInt("vercode");
                this.mH5Uri = adItems.optString("h5uri"); //跳转url
            }
        }

        JSONArray itemsArray = subTabObj.optJSONArray("items");
        // With no items or an empty array, videos stays null, so callers of this constructor must
        // check it.
        if (itemsArray != null && itemsArray.length() > 0) {
            videos = new ArrayList<HomeItemVideo>();
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject videoObj = itemsArray.optJSONObject(i);
                if (videoObj == null)
                    continue;
                else {
                    // The isad check comes first, so a self ad inside an isHuajiao sub-tab still
                    // becomes HomeItemVideoShortForSelfAd; non-object entries are skipped.
                    if (videoObj.optInt("isad") == 1) //self ad
                        videos.add(new HomeItemVideoShortForSelfAd(videoObj));

                    //判断当前是否为华椒类型的tab，调用不同的构造函数
                    else if(isHuajiao)
                        videos.add(new HomeItemVideoShortForHuajiao(videoObj));

                    else
                        videos.add(new HomeItemVideoShort(videoObj, blockType, tag));
                }
            }
        }
    }

    /**
     * 是否为华椒类型的Tab
     * @return true为华椒类型Tab，否则不是
     */
    public boolean isHuajiaoTag() {
        return isHuajiao;
    }

    /**
     * Mixes the big-image texts, the ad fields and blockType in a fixed order; tag, moreUri and
     * the video list do not affect the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bigCover == null) ? 0 : bigCover.hashCode());
        result = prime * result + ((bigCoverDesc == null) ? 0 : bigCoverDesc.hashCode());
        result = prime * result + ((bigDesc == null) ? 0 : bigDesc.hashCode());
        result = prime * result + ((bigImageUri == null) ? 0 : bigImageUri.hashCode());
        result = prime * result + ((bigTitle == null) ? 0 : bigTitle.hashCode());
        result = prime * result + blockType;
        result = prime * result + ((mAppDownloadUrl == null) ? 0 : mAppDownloadUrl.hashCode());
        result = prime * result + ((mAppName==null)?0:mAppName.hashCode());
        result = prime * result + ((mAppPackageName == null) ? 0 : mAppPackageName.hashCode());
        result = prime * result + mAppVersionCode;
        result = prime * result + ((mH5Uri==null)?0:mH5Uri.hashCode());
        result = prime * result + mType;
        return result;
    }
}

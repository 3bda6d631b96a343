/*
 * Models one home-page block parsed from JSON. parseVideoType maps the numeric block type to a
 * VideoType and must run first, because parseJsonArrayOrAd uses that type to choose between
 * reading a single ad from dataitems and building a VideoSubTab for each object in list. Each
 * sub-tab receives this block's type.
 */
package com.qihoo.video.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTab extends AdvertiseItem{
    public String title;
    public ArrayList<VideoSubTab> subTabs;
    public int bloackType;

    public static final int TYPE_H5 = 0;
    public static final int TYPE_DOWNLOAD_APK = 1;
    public int mType = TYPE_DOWNLOAD_APK;  //广告类型 默认为下载应用类型
    public String mAppName;         //应用名称
    public String mAppPackageName;  //应用包名
    public String mAppDownloadUrl;  //应用下载地址
    public int mAppVersionCode;      //应用版本号
    public String mUri; //跳转链接

    public String mGifUrl; //动图地址
    public String mPicUrl; //图片地址
    public String mMarkUrl; //监测的url

    public int checkSubTabPos;
    public enum VideoType{
        VIDEO_SHORT_VIDEO,VIDEO_LIVE,VIDEO_BAODIAN,VIDEO_NORMAL,VIDEO_MOVIE,VIDEO_SELFAD
    }
    /**
     * Stays VIDEO_NORMAL for block types that parseVideoType does not list, such as 3 or 5.
     */
    public VideoType videoType = VideoType.VIDEO_NORMAL;//默认普通视频

    public static final int BLOCK_TYPE_AD1 = 100;   //对应后台的blockType = 100
    public static final int BLOCK_TYPE_AD2 = 101;   //对应后台的blockType = 101

    public VideoTab(){}

    public VideoTab(String title,int blockType,JSONObject data){
        this.title = title;
        parseVideoType(blockType);
        parseJsonArrayOrAd(data);
    }

    /**
     * A null object returns early, leaving title, subTabs and the ad fields unset and the type at
     * its default.
     */
    public VideoTab(JSONObject tabObj){
        if(tabObj == null)
            return;
        this.title = tabObj.optString("blockName");
        parseVideoType(tabObj.optInt("blockType"));
        parseJsonArrayOrAd(tabObj);
    }

    /**
     * On the non-ad path data is dereferenced directly, so the three-argument constructor needs
     * non-null data unless the block type is 100 or 101.
     */
    private void parseJsonArrayOrAd(JSONObject data) {
        if(videoType == VideoType.VIDEO_SELFAD)  //广告类型
            parseJsonAdData(data);
        else    //非广告类型
            parseJsonArray(data.optJSONArray("list"));
    }

    /**
     * json数据解析为广告对象
     * @param data
     */
    private void parseJsonAdData(JSONObject data) {
        if(data != null) {
            JSONObject adDatas = data.optJSONObject("dataitems");
            if (adDatas != null) {
                // A missing adtype gives 0, i.e. TYPE_H5, replacing the TYPE_DOWNLOAD_APK default.
                mType = adDatas.optInt("adtype");
                mGifUrl = adDatas.optString("gifurl");
                mPicUrl = adDatas.optString("picurl");
                mMarkUrl = adDatas.optString("markurl");
                mUri = adDatas.optString("uri");
                mAppName = adDatas.optString("apkname");
                mAppPackageName = adDatas.optString("packagename");
                mAppDownloadUrl = adDatas.optString("downloadurl");
                mAppVersionCode = adDatas.optInt("vercode");
            }
        }
    }

    /**
     * 根据blocktype设置videotype
     * @param blockType
     */
    private void parseVideoType(int blockType) {
        this.bloackType = blockType;
        // Both ad block types map to VIDEO_SELFAD; e.g. blockType 101 sends parsing to
        // parseJsonAdData, while 4 becomes VIDEO_MOVIE and reads the list.
        switch (blockType){
            case 1: //短视频
                videoType = VideoType.VIDEO_SHORT_VIDEO;
                break;
            case 2: //爆点
                videoType = VideoType.VIDEO_BAODIAN;
                break;
            case 4: //影院
                videoType = VideoType.VIDEO_MOVIE;
                break;
            case 7://直播
                videoType = VideoType.VIDEO_LIVE;
                break;
            case BLOCK_TYPE_AD1:    //广告1
                videoType = VideoType.VIDEO_SELFAD;
                break;
            case BLOCK_TYPE_AD2:    //广告2
                videoType = VideoType.VIDEO_SELFAD;
                break;
        }
    }

    /**
     * 解析json数组
     * @param subTabArray
     */
    private void parseJsonArray(JSONArray subTabArray) {
        // If a sub-tab constructor throws, the trace is printed and subTabs keeps the entries
        // added before the failure.
        try {

            // An absent or empty list leaves subTabs null rather than an empty list.
            if (subTabArray != null && subTabArray.length() > 0) {
                subTabs = new ArrayList<VideoSubTab>();
                for (int i = 0; i < subTabArray.length(); i++) {
                    JSONObject subTabObj = subTabArray.optJSONObject(i);
                    if (subTabObj == null)
                        continue;
                    else {
                        VideoSubTab subTab = new VideoSubTab(subTabObj, this, this.bloackType);
                        subTabs.add(subTab);
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }
}

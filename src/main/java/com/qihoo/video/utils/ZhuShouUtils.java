/*
 * Holds process-wide state for the zhushou entry mode through a lazily created singleton. That
 * state is a page type and an action type set by callers, plus a zsParams string. Helpers rewrite
 * the act= token inside a parameter string. Each get*ZsParams method checks the known act tokens
 * in a fixed order and replaces every occurrence of the first one it finds, so in a string holding
 * two different act values only one of them is changed.
 */
package com.qihoo.video.utils;

import android.text.TextUtils;

public class ZhuShouUtils{

    /**
     * XstmUrlUtil uses this as the query key for the parameter string, and PARAMS_KEY_NAME is an
     * alias of it.
     */
    public final String ZHUSHOU_PARAMS = "zhushouParams";
    public final String PARAMS_KEY_NAME = ZHUSHOU_PARAMS;
    public String zsParams;
    public static final int ZHUSHOU = 1;
    public static final String START_FROM = "startfrom";

    private int pageType = 0;

    public final int PAGE_HOME_CHANNEL = 1;//首页频道页
    public final int PAGE_CHANNEL = 2;//频道页
    public final int PAGE_ALBUM = 3;//专辑页
    public final int PAGE_RANK = 4;//排行页
    public final int PAGE_VIDEO_DETAIL = 5;//视频详情页
    public final int PAGE_OFFLINE = 6;//线下缓存管理页
    public final int PAGE_OFFLINE_MANAGEMENT = 7;//离线缓存
    public final int PAGE_HISTORY = 8;//观看历史

    private int actType = 0;
    public final int ACT_BROWSE = 1;//浏览
    public final int ACT_PLAY = 2;//播放
    public final int ACT_DOWNLOAD = 3;//下载

    private final String STR_BROWSE = "act=browse";
    private final String STR_OPEN = "act=open";
    private final String STR_PLAY = "act=play";
    private final String STR_DOWNLOAD = "act=dmovies";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_BROWSE = "browse";

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getActType() {
        return actType;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    private static ZhuShouUtils instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance; page and action
     * types set on it are shared by every caller.
     */
    public static synchronized ZhuShouUtils getInstance() {
        if (instance == null) {
            instance = new ZhuShouUtils();
        }
        return instance;
    }

    /**
     * Empty or null input comes back unchanged. "a=1&act=browse" becomes "a=1&act=play", and a
     * string with no known act token is returned as is.
     */
    public String getPlayZsParams(String oldStr){
        if(TextUtils.isEmpty(oldStr)){
            return oldStr;
        }
        String newStr = oldStr;
        if(oldStr.contains(STR_BROWSE)){
            newStr = oldStr.replaceAll(STR_BROWSE, STR_PLAY);
        }else if(oldStr.contains(STR_DOWNLOAD)){
            newStr = oldStr.replaceAll(STR_DOWNLOAD, STR_PLAY);
        }else if(oldStr.contains(STR_OPEN)){
            newStr = oldStr.replaceAll(STR_OPEN, STR_PLAY);
        }
        return newStr;
    }

    public String getDownloadZsParams(String oldStr){
        if(TextUtils.isEmpty(oldStr)){
            return oldStr;
        }
        String newStr = oldStr;
        if(oldStr.contains(STR_BROWSE)){
            newStr = oldStr.replaceAll(STR_BROWSE, STR_DOWNLOAD);
        }else if(oldStr.contains(STR_PLAY)){
            newStr = oldStr.replaceAll(STR_PLAY, STR_DOWNLOAD);
        }else if(oldStr.contains(STR_OPEN)){
            newStr = oldStr.replaceAll(STR_OPEN, STR_DOWNLOAD);
        }
        return newStr;
    }

    /**
     * Unlike the play and download variants, act=open is not rewritten here, so "act=open" comes
     * back unchanged.
     */
    public String getBrowseZsParams(String oldStr){
        if(TextUtils.isEmpty(oldStr)){
            return oldStr;
        }
        String newStr = oldStr;
        if(oldStr.contains(STR_PLAY)){
            newStr = oldStr.replaceAll(STR_PLAY, STR_BROWSE);
        }else if(oldStr.contains(STR_DOWNLOAD)){
            newStr = oldStr.replaceAll(STR_DOWNLOAD, STR_BROWSE);
        }
        return newStr;
    }

}

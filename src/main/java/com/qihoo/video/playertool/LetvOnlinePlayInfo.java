/*
 * A serializable bundle of video metadata and playback settings, held in public fields whose
 * string defaults are mostly "". createFavoriteInfo copies the descriptive subset into a new
 * FavoriteInfo. Playback-only fields such as website, quality, playIndex, downloadType, refUrl,
 * xstmUrl, playPosition and isLaunchHomePage stay out of that copy, and so do render and
 * isFavorite. The array fields start as null.
 */
package com.qihoo.video.playertool;

import com.qihoo.video.download.DownloadType;
import com.qihoo.video.model.FavoriteInfo;

import java.io.Serializable;

/**
 * 乐视播放器需要使用的播放信息
 */
public class LetvOnlinePlayInfo implements Serializable{
	/**
	 * Java serialization compares this value, so keeping it fixed lets stored instances still
	 * deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 视频ID
	 */
	public String id = "";
	
	/**
	 * 分类:1为电影,2为电视剧,3为综艺,4为动漫
     */
	public byte catalog = 0;

	/**
	 * 视频名
	 */
	public String title = "";
	/**
	 * 视频截图地址
	 */
	public String coverUrl = "";
	
	/**
	 * 播放网站
	 */
	public String website = "";//letv yinyue ku6
	
	/**
	 * (normal标清,high高清,super全高清,super2完美画质)
	 */
	public String quality = "";
	
	/**
	 * 是否已收藏
	 */
	 boolean isFavorite = false;

    /**
     * 热词
     */
    public String word = "";

    /**
     * 演员摘要
     */
    public String[] actor;

    /**
     * 导演摘要
     */
    public String[] director;

    /**
     * 地区
     */
    public String[] area;

    /**
     * 类型
     */
    public String[] type;

    /**
     * 年代
     */
    public String year = "";

    /**
     * 最新一集信息
     */
    public int upinfo = 0;

    /**
     * 评分
     */
    public String score = "";
    
    /**综艺当期信息*/
    public String varity_upinfo = "";
    /**综艺往期信息*/
    public String varity_lasttitle = "";
    
    /**完本标识*/
    public int finish = 0;
    
    public int render = 0;
   
    /**
     * No initializer, so it stays 0 until set; it is carried into the favorite record.
     */
    public long createDate;

    /**
     * 播放第几个试播
     */
    public int playIndex = 0;

    /**
     * 是否是缓存加速
     */
    public DownloadType downloadType = DownloadType.TYPE_NORMAL;

    /**
     * 下载时记录的referer，用于错误轨迹上报
     */
    public String refUrl = null;
    
    /**
     * 下载时记录的xstm，用于错误处理时再次抓取最新xstm
     */
    public String xstmUrl = null;

    /**
     * 播放起始位置
     */
    public long playPosition = 0;


    /**
     * 是否是从桌面启动悬浮窗口后seek到首页
     */
    public boolean isLaunchHomePage = false;

    /**
     * The copy is shallow: the actor, director, area and type arrays are shared, so changing an
     * element through either object shows in both.
     */
    public FavoriteInfo createFavoriteInfo() {
        FavoriteInfo fav = new FavoriteInfo();
        fav.id = id;
        fav.catalog = catalog;
        fav.title = title;
        fav.coverUrl = coverUrl;
        fav.word = word;
        fav.actor = actor;
        fav.director = director;
        fav.area = area;
        fav.type = type;
        fav.year = year;
        fav.upinfo = upinfo;
        fav.score = score;
        fav.varity_upinfo = varity_upinfo;
        fav.varity_lasttitle = varity_lasttitle;
        fav.createDate = createDate;
        fav.finish = finish;
        return fav;
    }
}

package com.qihoo.video.player;

/**
 * 综艺/剧集/动漫类型
 */
public class VideoType {
	
	/**
	 * 电影
	 */
	public static final int CATALOG_MOVIE = 1;
	/**
	 * 电视剧
	 */
	public static final int CATALOG_SERIAL = 2;
	/**
	 * 综艺
	 */
	public static final int CATALOG_SHOW = 3;
	/**
	 * 动漫
	 */
	public static final int CATALOG_CATOON = 4;
}

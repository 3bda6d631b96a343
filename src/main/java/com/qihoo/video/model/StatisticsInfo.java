/*
 * Holds tracking key names and source values, and maps a block's category and title to a source
 * value.
 */
package com.qihoo.video.model;

import android.text.TextUtils;

public class StatisticsInfo {
	
	public static final String FROM = "from";
	public static final String CID = "cid";
	public static final String FROM_BANNER = "banner";
	public static final String FROM_BLOCK = "block";
	public static final String FROM_PUSH = "push";
	public static final String FROM_CHANNEL = "channel";
	public static final String FROM_OTHER = "other";

	public static final String FROM_B_JINRI = "b_jinri";
	public static final String FROM_B_REDIAN = "b_redian";
	public static final String FROM_B_YULE = "b_yule";
	public static final String FROM_B_GAOXIAO = "b_gaoxiao";
	public static final String FROM_B_TIYU = "b_tiyu";
	public static final String FROM_B_YINYUE = "b_yinyue";
	public static final String FROM_B_JILUPIAN = "b_jilupian";

	/**
	 * Category 1 picks by exact title among three names, 8, 9 and 10 map directly, and everything
	 * else keeps FROM_BLOCK; for example, parseFrom(9, null) gives "b_yinyue", while category 1
	 * with an empty or unlisted title, or category 5, gives "block".
	 */
	public static String parseFrom(int category,String title){
		String from = FROM_BLOCK;
		switch (category){
			case 1:
				if (!TextUtils.isEmpty(title)){
					if (title.equals("热点")){
						from = FROM_B_REDIAN;
					}else if (title.equals("娱乐")){
						from = FROM_B_YULE;
					}else if (title.equals("搞笑")){
						from = FROM_B_GAOXIAO;
					}
				}
				break;
			case 8:
				from = FROM_B_TIYU;
				break;
			case 9:
				from = FROM_B_YINYUE;
				break;
			case 10:
				from = FROM_B_JILUPIAN;
				break;
			default:
				break;
		}
		return from;
	}
	
}

package com.qihoo.video.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 关于时间转换的工具类
 */
@SuppressLint("SimpleDateFormat") 
public class TimeUtil {
	
	/** 
	 * @Description 将时间戳转换成 MM-dd HH:mm 格式，并去掉开头的0
	 * @param time 传进来的时间戳(秒为单位)
	 * @return MM-dd HH:mm 格式，如:1-20 16:28
	 */
	public static String returnMMDDFormat (long time) { 
		String dateStrings = "";
		if (time > 0) {
			// The input is in seconds, so it is multiplied to milliseconds; 0 or a negative value
			// gives "".
			Date date = new Date(time * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm"); 
			dateStrings = sdf.format(date);
			// Only the month's leading zero is removed; "01-05 09:03" becomes "1-05 09:03".
			String MMdd = dateStrings.replaceAll("^(0+)", "");  
			return MMdd;
		}
		return dateStrings;
	}

}

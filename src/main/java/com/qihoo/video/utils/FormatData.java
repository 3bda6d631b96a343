/*
 * Turns byte counts into short display strings using 1024-based B, K, M and G units, and formats
 * prices to one decimal place; getFormatInfo instead splits a size into its per-unit parts. Every
 * method is static and keeps no state.
 */
package com.qihoo.video.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;

public class FormatData {
	private static final long oneKB = 1024L;//1k

	private static final long oneMB = 1024 * 1024L;//1M

	private static final long oneGB = 1024 * 1024 * 1024L;//1G

	/**
	 * Per-unit parts of a size in a given base: bytes, then K, M and G counts, each taken modulo
	 * the division.
	 */
	static class FormatInfo {
		// xxxx = oneInfo + twoInfo*1024 + treeInfo*1024*1024 + fourInfo*1024*1024*1024 + ooo
		float oneInfo;
		float twoInfo;
		float treeInfo;
		float fourInfo;
	}

	/**
	 * Example with division 1024 and size 1049600: oneInfo 0, twoInfo 1, treeInfo 1, fourInfo 0.
	 */
	public static FormatInfo getFormatInfo(long size, int division) {
		FormatInfo info = new FormatInfo();
		float x = size % division;
		info.oneInfo = x;// b
		info.twoInfo = ((size - info.oneInfo) / division) % division;// k
		// Subtracts the lower parts before dividing, so each level counts whole units only; for
		// this level and the next, a negative result (as from a negative size) leaves the field at
		// 0.
		x = (size - info.oneInfo - info.twoInfo * division) / (division * division) % division;
		info.treeInfo = 0;
		if (x > 0) {
			info.treeInfo = x;// m
		}
		x = (size - info.oneInfo - info.twoInfo * division - division * division * info.treeInfo) / (division * division * division)
				% division;
		info.fourInfo = 0;
		if (x > 0)
			info.fourInfo = x;// g
		return info;
	}

	/**
	 * 写一个格式化数据的函数，传入一个以字节为单位的长整型数值，函数返回一个格式化以后的字符串以便输出
	 * 
	 * @param receivesize
	 * @return
	 */
	public static String FormatDownloadSize(long receivesize) {
		String resultret = "";

		if (receivesize == 0) {
			resultret = "0B";
		} else if (receivesize < oneKB) {
			resultret = String.valueOf(receivesize) + "B";
		} else if (receivesize >= oneKB && receivesize < oneMB) {
			// Whole kilobytes by integer division, so 1536 gives "1K" and 2047 also gives "1K".
			receivesize = receivesize / oneKB;
			resultret = String.valueOf(receivesize) + "K";
		} else if (receivesize >= oneMB && receivesize < oneGB) {
			// Megabytes keep one decimal: 1572864 gives 1.5, shown as "1.5M".
			double f1 = receivesize / (double) oneMB;
			DecimalFormat df = new DecimalFormat("0.0");
			resultret = String.valueOf(df.format(f1)) + "M";
		} else if (receivesize >= oneGB) {
			double f1 = receivesize / (double) oneGB;
			DecimalFormat df = new DecimalFormat("#.##");
			resultret = String.valueOf(df.format(f1)) + "G";
		}
		return resultret;
	}

	/**
	 * bytesize 转化为带单位的字符串返回
	 * 
	 * @param bytesize
	 * @return
	 */
	@SuppressLint("UseValueOf")
	public static String FormatFileSize(long bytesize) {

		// Always expressed in gigabytes with up to two decimals: 536870912 gives "0.5G", while
		// 1024 rounds to "0G".
		DecimalFormat df = new DecimalFormat("#.##");
		Double sizefloat = 0.0;
		Double btypesizedouble = new Long(bytesize).doubleValue();
		sizefloat = btypesizedouble / oneGB;
		return new StringBuilder(String.valueOf(df.format(sizefloat))).append("G").toString();
	}

	@SuppressLint("UseValueOf")
	public static String FormatDownloadSpeed(long bytesize) {
		// Uses the same unit ranges as FormatDownloadSize with a rate suffix and at most one
		// decimal. The K range returns whole kilobytes early, so 2047 gives "1 K/S", and 1572864
		// gives "1.5 M/S".
		DecimalFormat df = new DecimalFormat("#.#"); // 当前有一位小数的计算
		Double sizefloat = 0.0;
		Double btypesizedouble = new Long(bytesize).doubleValue();
		String suffix = "";
		if (bytesize == 0) {
			sizefloat = 0.0;
			suffix = " B/S"; // 默认带B
		} else if (bytesize < oneKB) {
			sizefloat = btypesizedouble;
			suffix = " B/S"; // 默认带B
		} else if (bytesize >= oneKB && bytesize < oneMB) {
			return new StringBuilder(String.valueOf(bytesize / oneKB)).append(" K/S").toString();
		} else if (bytesize >= oneMB && bytesize < oneGB) {
			sizefloat = btypesizedouble / oneMB;
			suffix = " M/S";
		} else if (bytesize >= oneGB) {
			sizefloat = btypesizedouble / oneGB;
			suffix = " G/S";
		}
		return new StringBuilder(String.valueOf(df.format(sizefloat))).append(suffix).toString();
	}
	
	public static String FormatFilmPrice(float price){
		DecimalFormat df = new DecimalFormat(".0");
		// Prices below 0.00001, negatives included, print as "0.0". The ".0" pattern needs no
		// integer digit, so 0.5 prints as ".5" and 12.34 as "12.3".
		if(price < 0.00001){
			return "0.0";
		}
		return df.format(price);
	}
}

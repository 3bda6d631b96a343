/*
 * Integer error codes for download failures, each with its meaning described above it; no constant
 * uses the value 3.
 */
package com.qihoo.download.base;

public class DownloadErrorCode {
	/**
	 * 文件被删除
	 */
	public static final int ERROR_FOR_FILE_DEELTED = 1;
	/**
	 * 网络错误
	 */
	public static final int ERROR_FOR_NETWORK = 2;

	/**
	 * 卡未被加载
	 */
	public static final int ERROR_FOR_SD_UNMOUNTED = 4;

	/**
	 * SD卡空间不足
	 */
	public static final int ERROR_FOR_SD_NOSPACE = 5;

	/**
	 * 其他
	 */
	public static final int ERROR_FOR_OTHER = 6;

	/**
	 * 合成外置包文件时文件空间不足
	 */
	public static final int ERROR_FOR_MERGE_NOSPACE = 7;

	/**
	 * 合成外置包时其它错误
	 */
	public static final int ERROR_FOR_MERGE_OTHER = 8;

	/**
	 * 云盘账号错误
	 */
	public static final int YUNPAN_ACCOUNT_ERROR = 9;
	/**
	 * 错误码，不支持3G下载
	 */
	public static final int ERROR_FOR_NO_SUPPORT_3G = 10;
	/**
	 * url失效
	 */
	public static final int ERROR_FOR_URL_ERROR = 11;
	/**
	 * 重定向错误
	 */
	public static final int ERROR_FOR_REDIRECT = 12;
}

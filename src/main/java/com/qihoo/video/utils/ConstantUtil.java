/*
 * Holds a shared minimum free-space threshold of 52,428,800 bytes.
 */
package com.qihoo.video.utils;

public final class ConstantUtil {

	/**
	 * 最小剩余内存监控值
	 */
	public static long min_free_space = 50 * 1024 * 1024;//50M
}

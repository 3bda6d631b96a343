/*
 * Gives the download code one entry point for hashing bytes, passing them on unchanged.
 */
package com.qihoo.download.base.utils;

import com.qihoo.video.utils.Utils;

/**
 * MD5 hex digest, as Utils.MD5Encode makes it.
 */
public class MD5Utils {
	public static String encode(byte[] bytes) {
		return Utils.MD5Encode(bytes);
	}
}

/*
 * Decides whether DRM signature verification is needed; returns true for any argument, null
 * included.
 */
package com.qihoo.video.utils;

public class DRMUtils {

	public static boolean needDrmSignatureVerification(Object modelroot) {
		return true;
	}
}

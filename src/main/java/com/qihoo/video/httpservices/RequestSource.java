/*
 * Chooses the value that identifies where a request came from, based on a launch mode and an
 * optional source string.
 */
package com.qihoo.video.httpservices;

import android.text.TextUtils;

public class RequestSource {
	public static final String KEY = "refm";

	public final static String MINI_FOR_SHOUZHU = "shouzhusimple";
	public final static String FULL_VERSION = "selffull";
	
	/**
	 * launchFrom 0 always gives FULL_VERSION, even when a source is passed. Otherwise a non-empty
	 * source wins, e.g. (1, "abc") gives "abc". Without a source, 1 gives MINI_FOR_SHOUZHU and
	 * other values, such as (2, null), give FULL_VERSION.
	 */
	public static String getRequestSource(int launchFrom, String source) {
		if (launchFrom == 0) {
			return FULL_VERSION;
		}
		if (!TextUtils.isEmpty(source)) {
			return source;
		}
		switch (launchFrom) {
		case 1:
			return MINI_FOR_SHOUZHU;
		default:
			return FULL_VERSION;
		}
	}
}

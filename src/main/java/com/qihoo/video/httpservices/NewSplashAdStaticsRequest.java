/*
 * Reports a splash ad view or click for one ad image and ignores the reply.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

/**
 * 新闪屏广告
 * 
 */
public class NewSplashAdStaticsRequest extends BaseQihooRequest {

	/**
	 * Values for params[1], which is sent as the type parameter.
	 */
	public static final String ACTION_BROWSE = "1";// 有效浏览上报
	public static final String ACTION_CLICK = "2";// 点击统计上报

	public NewSplashAdStaticsRequest(Activity activity) {
		super(activity, null, null, "welcome");
	}

	@Override
	protected Object doInBackground(Object... params) {

		// 设置方法类型
		appendGetParameter("method",
				"welcome.hitcounts");

		// With fewer than two params the request is still sent, carrying only the method. A null
		// argument is sent as the text "null" by string concatenation.
		if (params.length >= 2) {
			// 广告图对应文件md5
			appendGetParameter("md5pic",
					params[0] + "");

			// 类型：1=有效浏览，2=点击
			appendGetParameter("type", params[1]
					+ "");
		}
		// 上报操作无需回数据
		requestGetDataJsonObject();

		// The response is discarded and null is always returned.
		return null;
	}

}

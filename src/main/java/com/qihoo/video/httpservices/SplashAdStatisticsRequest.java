/*
 * Sends an ad tracking ping for a splash image: the image URL is hashed with Utils.MD5Encode and
 * sent with the action (ACTION_BROWSE or ACTION_CLICK) and the common parameters. The response is
 * ignored and null is always returned.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.video.utils.Utils;

public class SplashAdStatisticsRequest extends BaseQihooRequest {
	public static final String ACTION_BROWSE = "ACTION_BROWSE";
	public static final String ACTION_CLICK = "ACTION_CLICK";

	public SplashAdStatisticsRequest(Activity activity){
		super(activity, null, null, null);
	}

	@Override
	protected Object doInBackground(Object... params) {
		buildUrl("http://stats.image-service.example/clk.gif");

		// params[0] + "" turns null into the text "null", so only an empty string is skipped;
		// fewer than two arguments sends nothing.
		if (params != null && params.length >= 2 && !TextUtils.isEmpty(params[0] + "")) {
			String img_url = Utils.MD5Encode(params[0] + "");
			String action = params[1] + "";
			appendGetParameter("track", "ad");
			appendGetParameter("p", "xk");
			appendGetParameter("img_url", img_url);
			appendGetParameter("action", action);

			appendCommonParameter();
			requestGetResult();
		}

		return null;
	}

}

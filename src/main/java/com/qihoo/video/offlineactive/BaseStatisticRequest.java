/*
 * Base for statistics requests whose only result is an HTTP status code. The constructor fixes the
 * endpoint and adds the common app, token, version and channel query parameters. Subclasses then
 * append their own parameters and call executeGetResult. That call issues a blocking GET on the
 * calling thread and returns the status code, or -1 if anything throws.
 */
package com.qihoo.video.offlineactive;

import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.httpservices.BaseRequest;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public abstract class BaseStatisticRequest extends BaseRequest {
	
	public BaseStatisticRequest() {
		super(null, null, null);

		buildUrl("http", "stat.example", "/yingsi/s.htm");
		appendCommonParameter();
	}
	
	void appendCommonParameter() {
		appendGetParameter("w", "app");
		appendGetParameter("token", AppInfo.getTokenM2());
		appendGetParameter("ver", String.valueOf(AppInfo.getAppVersionCode()));
		appendGetParameter("ch", QihuVideoApplication.getInstance().getAppChannel());
	}
	
	protected int executeGetResult() {
		String strurl = getUrl();
		int responseCode  = -1;
		Log.e("HttpRequest", "requestGet url: " + strurl);
		try {
			HttpGet httpGet = new HttpGet(serverUrl(strurl));
			HttpResponse httpResponse = Utils.getThreadSafeClient()
					.execute(httpGet);
			responseCode = httpResponse.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("HttpRequest", "responseCode:" + responseCode);
		return responseCode;
	}
}

/*
 * Fetches a list of recommended apps from a fixed HTTP endpoint using its own HttpClient call and
 * maps each JSON entry into a RecommendAppBean. A source tag and the app's version name are packed
 * into one Base64 query parameter. The response is read as UTF-8 text and turned into beans only
 * when errno is 0.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.model.RecommendAppBean;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppRequest extends AsyncRequest {

	public RecommendAppRequest(Activity activity,String loadingMsg,String failedMsg) {
		super(activity,loadingMsg,failedMsg);
	}
	/**
	 * Returns a List of RecommendAppBean or null. Any exception from sending, reading or parsing
	 * is caught and gives null.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		
		Uri.Builder ub = new Uri.Builder();
		ub.scheme("http");
		ub.authority("msg.shouji.360.cn");
		ub.path("/getYiYuanList.php");
		// The encoded text is src=video&version= followed by the version name, so the server
		// receives it as a single para field.
		StringBuilder builder = new StringBuilder("src=video");
		builder.append("&version=");
		builder.append(AppInfo.getAppVersionName(QihuVideoApplication.getApplicationContext()));
		ub.appendQueryParameter("para", Base64.encodeToString(builder.toString().getBytes(), Base64.DEFAULT));
		HttpRequestBase request = new HttpGet(ub.build().toString());
		HttpResponse httpResponse = null;
		try {
			// Utils supplies the HttpClient; the method makes one GET with no retry.
			HttpClient httpClient = Utils.getThreadSafeClient();
			httpResponse = httpClient.execute(request);
			String strRe = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			return json2Obj(strRe);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * A missing errno reads as 0 and counts as success. A nonzero errno, or a missing or empty
	 * data array, gives null.
	 */
	private List<RecommendAppBean> json2Obj(String jsonString) throws JSONException {
		
		JSONObject rootObj = new JSONObject(jsonString);
		
		if(rootObj != null && rootObj.optInt("errno") == 0){
			JSONArray jArray = rootObj.optJSONArray("data");
			if(jArray != null && jArray.length() > 0){
				
				int len = jArray.length();
				List<RecommendAppBean> list = new ArrayList<RecommendAppBean>(len);
				
				for(int i=0;i<len;i++){
					JSONObject jObj = jArray.optJSONObject(i);
					RecommendAppBean bean = new RecommendAppBean();
					bean.setAppName(jObj.optString("appName"));
					bean.setUrl(jObj.optString("url"));
					bean.setContent(jObj.optString("content"));
					bean.setLogoUrl(jObj.optString("logoUrl"));
					bean.setVersionName(jObj.optString("versionName"));
					bean.setType(jObj.optString("type"));
					// apkSize is read as a long and is 0 when absent.
					bean.setApkSize(jObj.optLong("apkSize"));
					bean.setPackageName(jObj.optString("packageName"));
					
					list.add(bean);
				}
				
				return list;
			}
			
		}
		
		return null;
	}


}

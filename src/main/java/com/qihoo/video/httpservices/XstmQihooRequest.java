/*
 * Extends XstmRequest with the conventions of the method-based service. build360VideoUrl targets a
 * path named after the method and adds resolution, token, version and channel parameters.
 * requestQihooZipGetResult fetches the zipped body, parseQihooJSONObject verifies and parses it,
 * and executeDataJSONObject unwraps the nested data object. requestGetDataJsonObject chains all of
 * these steps.
 */
package com.qihoo.video.httpservices;

import android.content.Context;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.Utils;
import com.qihoo.xstmcrack.httpservices.XstmRequest;

import org.json.JSONObject;

/**
 * 这里的Request是需要有参数方法这样的参数，而xstm中没有
 *
 */
public class XstmQihooRequest extends XstmRequest{
	/**
	 * Placed between slashes as the URL path by build360VideoUrl, so "topic" gives "/topic/".
	 */
	private String mMethod;
	
	public XstmQihooRequest(Context aContext,String aMethod) {
		super(aContext);
		mMethod = aMethod;
	}

	/**
	 * 请求指定URL的结果，并创建返回的数据为JSONObject对象。
	 * 如果错误返回空。
	 */
	public JSONObject requestGetDataJsonObject() {
		return executeDataJSONObject(parseQihooJSONObject(requestQihooZipGetResult()));
	}
	
	public String requestQihooZipGetResult() {
		build360VideoUrl();
		return super.requestZipGetResult();
	}
	
	protected void build360VideoUrl() {
		buildUrl("http","api.video-service.example","/" + mMethod + "/");
		appendCommonParameter();
	}
	
	protected void appendCommonParameter() {
		appendGetParameter("ss", String.valueOf(QihuVideoApplication.getResolutionLevel()));
		appendGetParameter("token", AppInfo.getTokenM2());
		appendGetParameter("ver", String.valueOf(AppInfo.getAppVersionCode()));
        appendGetParameter("ch", QihuVideoApplication.getInstance().getAppChannel());
	}
	
    protected JSONObject parseQihooJSONObject(String aQihooJson){
    	JSONObject mainJsonObject = null;
    	Log.d("Response","Response: "+aQihooJson);
    	// Parses only when the connection status is 0; any other status returns null without
    	// reading the body.
    	if(getNetConnectionStatus() == 0) {
    		try{// 通讯过程中可能出错，判断网络连接没有出错。校验结果
    			String res_md5;
    			String res_data;
    			// The body must start with a 32-character MD5 digest of the rest. A shorter body
    			// or a mismatched digest yields null, and only the text after the digest is parsed
    			// as JSON.
    			if (aQihooJson == null || aQihooJson.length() < 32) {
    				aQihooJson = null;
    			} else {
    				res_md5 = aQihooJson.substring(0, 32);
    				res_data = aQihooJson.substring(32);
    				if (!res_md5.equals(Utils.MD5Encode(res_data))){
    					aQihooJson = null;
    				} else {
    					aQihooJson = res_data;
    				}
    			}
    			if (aQihooJson != null) {
					mainJsonObject = new JSONObject(aQihooJson);
    			}
    		}catch (Exception e) {
				e.printStackTrace();
				e.getLocalizedMessage();
				e.toString();
				// A parse failure sets the connection status to 2, so later status checks on this
				// request see an error.
				mNetConnectionStatus = 2;
			}
		}
    	return mainJsonObject;
    }
    
    protected JSONObject executeDataJSONObject(JSONObject aMainJsonObject) {
    	JSONObject jsonObject = null;
    	if (aMainJsonObject != null) {
			// The payload is nested twice, so {"data":{"data":{...}}} returns the inner object; if
			// either level is missing the result is null.
			jsonObject = aMainJsonObject.optJSONObject("data");
			if (jsonObject != null) {
				jsonObject = jsonObject.optJSONObject("data");
			}
		}
    	return jsonObject;
    }
}

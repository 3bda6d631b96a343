/*
 * Builds requests for the android.api.360kan.com API and unwraps its replies. The path is
 * "/method/". Common parameters (clone info, resolution level, token, version, channel, SDK level)
 * are appended after the subclass's own ones, so subclass values win on a name clash because the
 * first value is kept. Each reply starts with a 32-character MD5 of the rest. parseQihooJSONObject
 * checks that prefix, and the helpers then take the array or object found at data.data. Any
 * failure along the way yields null.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 360视频请求基类，包含360视频请求的共用参数.
 * 
 */
public abstract class BaseQihooRequest extends BaseRequest {
  public BaseQihooRequest(Activity activity, String tipsTitle, String tips,
      String method) {
    super(activity, tipsTitle, tips);
    this.method = method;
  }

  /** 360视频接口Method */
  protected String method = "";

  /**
   * Changes the path segment; it only matters if called before build360VideoUrl runs.
   */
  void setRequestPathName(String methodname) {
    method = methodname;
  }

  protected void appendCommonParameter() {
    // 添加公共参数
    String appCloneVersion = AppInfo.getAppCloneInfo();
    if (!TextUtils.isEmpty(appCloneVersion)) {
      appendGetParameter("CLONE_VERSION", appCloneVersion);
    }
    appendGetParameter("ss",
        String.valueOf(QihuVideoApplication.getResolutionLevel()));
    // m2
    appendGetParameter("token", AppInfo.getTokenM2());
    // ver
    appendGetParameter("ver",
        String.valueOf(AppInfo.getAppVersionCode()));
    // ch
    appendGetParameter("ch", QihuVideoApplication
        .getInstance().getAppChannel());

    // sys_version
    appendGetParameter("sysver",
        new StringBuilder().append(Build.VERSION.SDK_INT).toString());
  }

  /**
   * Must run after the subclass has appended its parameters. buildUrl only sets scheme, host and
   * path on the existing builder, so those parameters stay in the query.
   */
  protected void build360VideoUrl() {
    // 加入共同参数
    buildUrl("http", "android.api.360kan.com", "/" + method + "/");

    appendCommonParameter();
  }

  public String requestQihooZipGetResult() {
    build360VideoUrl();
    String requestResult = super.requestZipGetResult();
    return requestResult;
  }

  /**
   * Null when the transfer, checksum or JSON parse fails, or when the reply has no array at
   * data.data.
   */
  public JSONArray requestGetDataJsonArray() {
    JSONObject result = parseQihooJSONObject(requestQihooZipGetResult());
    return executeDataJsonArray(result);
  }

  /**
   * The query still carries the common parameters, and the form body comes from
   * appendPostParameter.
   */
  public JSONArray requestPostDataJsonArray() {
    build360VideoUrl();
    JSONObject result = parseQihooJSONObject(requestPostResult());
    return executeDataJsonArray(result);
  }

  /**
   * For a reply like {"data":{"data":[...]}} this returns the inner array; any other shape gives
   * null.
   */
  private JSONArray executeDataJsonArray(JSONObject result) {
    JSONArray array = null;
    if (result != null) {
      JSONObject data = result.optJSONObject("data");
      if (data != null) {
        array = data.optJSONArray("data");
      }
    }
    return array;
  }

  public JSONObject requestGetDataJsonObject() {
    JSONObject result = parseQihooJSONObject(requestQihooZipGetResult());
    return executeDataJSONObject(result);

  }

  public JSONObject requestPostDataJsonObject() {
    build360VideoUrl();
    JSONObject result = parseQihooJSONObject(requestPostResult());
    return executeDataJSONObject(result);
  }

  protected JSONObject executeDataJSONObject(JSONObject result) {
    JSONObject dataObject = null;
    if (result != null) {
      JSONObject data = result.optJSONObject("data");
      if (data != null) {
        dataObject = data.optJSONObject("data");
      }
    }
    return dataObject;
  }

  // 前32位为其余内容的MD5校验值
  protected JSONObject parseQihooJSONObject(String msg) {
    Log.d("Response", "Response: " + msg);
    JSONObject obj = null;
    try {
      // Parses only when no failure was recorded; a status of 1 or 2 from the transfer leaves the
      // result null.
      if (getNetConnectionStatus() == 0) {
        boolean isParseData = false;
        // A null reply or one shorter than the checksum leaves obj null without touching the
        // status.
        if (msg != null && msg.length() >= 32) {
          isParseData = true;
        }
        if (isParseData) {
          String checkString = msg.substring(0, 32);
          msg = msg.substring(32);
          // A 40-character reply, for example, splits into a 32-character checksum and an
          // 8-character body. The body is parsed only if Utils.MD5Encode of it equals that
          // checksum exactly, case included.
          if (checkString.equals(Utils.MD5Encode(msg))) {
            obj = new JSONObject(msg);
          }
        }
      }
    } catch (Exception localException) {
      localException.printStackTrace();
      localException.getLocalizedMessage();
      localException.toString();
      // A parse error after a matching checksum marks the request as failed (2), which later
      // getNetConnectionStatus calls will see.
      mNetConnectionStatus = 2;
    }
    return obj;
  }
}

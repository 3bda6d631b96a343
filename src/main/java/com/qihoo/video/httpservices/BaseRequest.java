/*
 * Holds the URL and parameters of one request and performs it over HTTP with the shared client
 * from Utils. Subclasses append GET parameters to a Uri.Builder and optional form pairs to a list,
 * set scheme, host and path, then call a request method from doInBackground. Each transfer passes
 * through serverUrl and, when the body reports a DNS error or no response arrives, retries through
 * DnsCacheSdk. The outcome goes into mNetConnectionStatus: 0 success, 1 nothing received, 2
 * failure after a response arrived.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.utils.GzipUtils;
import com.qihoo.video.utils.Utils;
import com.xiankan.dnscache.DnsCacheSdk;
import com.xiankan.dnscache.utils.DnsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class BaseRequest extends AsyncRequest {

  /**
   * Accumulates scheme, host, path and query; duplicate checks build a Uri from it each time.
   */
  private Uri.Builder mBuilder;// 参数
  /**
   * Starts at 0 and is only ever set to 1 or 2 here and in subclasses, never back to 0.
   */
  protected int mNetConnectionStatus = 0;

  public BaseRequest(Activity activity, String title, String message) {
    super(activity, title, message);
    mBuilder = new Uri.Builder();
  }

  protected void appendGetParameter(String name, String value) {
    // Empty names or values are dropped without notice, so a parameter with an empty value never
    // reaches the query.
    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
      return;
    }

    // The first value wins: a later append with the same name is ignored, so values appended
    // earlier override defaults appended afterwards.
    if (mBuilder.build().getQueryParameter(name) == null) {
      mBuilder.appendQueryParameter(name, value);
    }
  }

  protected void appendGetParameter(Map<String, String> paramets) {
    if (paramets == null) {
      return;
    }
    for (Map.Entry<String, String> entry : paramets.entrySet()) {
      // Same first-wins rule, but keys and values are not checked for emptiness here.
      if (mBuilder.build().getQueryParameter(entry.getKey()) == null) {
        mBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
      }
    }
  }

  private List<NameValuePair> mPostParamList;

  protected void appendPostParameter(String name, String value) {
    // Unlike GET parameters, duplicates and empty values are kept. The list is created on first
    // use and stays null when nothing was appended.
    if (TextUtils.isEmpty(name)) {
      return;
    }
    if (mPostParamList == null) {
      mPostParamList = new ArrayList<NameValuePair>();
    }
    NameValuePair pair = new BasicNameValuePair(name, value);
    mPostParamList.add(pair);
  }

  protected void buildUrl(final String scheme, final String authority,
      final String path) {
    // The existing query is kept, so parameters appended before or after this call all end up in
    // the URL.
    mBuilder.scheme(scheme).authority(authority).path(path);
  }

  /**
   * @param url
   *          String the url.
   */
  protected void buildUrl(final String url) {
    // Replaces the whole builder, discarding any parameters appended before this call.
    mBuilder = Uri.parse(url).buildUpon();
  }

  protected String getUrl() {
    Uri uri = mBuilder.build();
    return uri.toString();
  }

  /**
   * The setting "qihoo.video.server" (a system property, e.g. http://127.0.0.1:8080) serves every named
   * host from that server, as server/host/path?query; unset, the url is left as written.
   */
  public static String serverUrl(String url) {
    String server = System.getProperty("qihoo.video.server");
    // A url that already starts with the server is returned as is, so rerouting never applies
    // twice; non-http strings are left alone.
    if (TextUtils.isEmpty(server) || url == null || !url.startsWith("http") || url.startsWith(server)) {
      return url;
    }
    // Only the encoded authority, path and query carry over to the rerouted url; the original
    // scheme and any fragment are dropped.
    Uri uri = Uri.parse(url);
    String query = uri.getEncodedQuery();
    return server + "/" + uri.getEncodedAuthority() + uri.getEncodedPath() + (query == null ? "" : "?" + query);
  }

  // Get方式获取结果
  public String requestZipGetResult() {
    String url = getUrl();

    return executeZipGetResult(url);
  }

  public String requestZipGetResult(String url) {

    return executeZipGetResult(url);
  }

  public String requestGetResult() {
    String url = getUrl();

    return executeGetResult(url);
  }

  public String requestGetResult(String url) {

    return executeGetResult(url);
  }

  private String executeZipGetResult(String url) {
    url = serverUrl(url);
    String msg = null;
    Log.e("HttpRequest", "requestGet url: " + url);
    HttpGet httpGet = null;
    HttpResponse httpResponse = null;
    DnsCacheSdk dnsSdk = new DnsCacheSdk();
    try {
      httpGet = new HttpGet(url);
      // Asks for gzip, and GzipUtils turns the response into the body string.
      httpGet.addHeader("Accept-Encoding", "gzip");
      httpResponse = Utils.getThreadSafeClient().execute(httpGet);
      msg = GzipUtils.getJsonStringFromGZIP(httpResponse);
      // When the body reports a DNS error, the DnsCacheSdk result replaces it only if that retry
      // returned text; otherwise the original body is kept.
      if (DnsUtils.isDnsError(msg)) {
        String tempdata = dnsSdk.doHttpRequestByDnsCache(httpGet);
        if (!TextUtils.isEmpty(tempdata)) {
          msg = tempdata;
        }
      }
    } catch (Exception localException) {
      localException.printStackTrace();
      // No response means the connection itself failed. The DNS-cache route is tried, and 1 is
      // recorded only if that also gives nothing. An exception after a response arrived (while
      // reading or decoding) records 2 and returns null.
      if (httpResponse == null) {
        if (httpGet != null) {
          String tempdata = dnsSdk.doHttpRequestByDnsCache(httpGet);
          if (!TextUtils.isEmpty(tempdata)) {
            msg = tempdata;
          }
          if (TextUtils.isEmpty(msg)) {
            mNetConnectionStatus = 1;
          }
        } else {
          // Reached when the url could not even be turned into a request, for example a malformed
          // string.
          mNetConnectionStatus = 1;
        }
      } else {
        mNetConnectionStatus = 2;
      }
    }

    return msg;
  }

  private String executeGetResult(String url) {
    url = serverUrl(url);
    String msg = null;
    Log.e("HttpRequest", "requestGet url: " + url);
    HttpGet httpGet = null;
    HttpResponse httpResponse = null;
    DnsCacheSdk dnsSdk = new DnsCacheSdk();
    try {
      httpGet = new HttpGet(url);
      httpResponse = Utils.getThreadSafeClient().execute(httpGet);
      // Plain variant: no gzip header, and the entity is read as UTF-8 text.
      msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      Log.i("xkplay", "body: " + msg);
      if (DnsUtils.isDnsError(msg)) {
        String tempdata = dnsSdk.doHttpRequestByDnsCache(httpGet);
        if (!TextUtils.isEmpty(tempdata)) {
          msg = tempdata;
        }
      }
    } catch (Exception localException) {
      localException.printStackTrace();
      if (httpResponse == null) {
        if (httpGet != null) {
          String tempdata = dnsSdk.doHttpRequestByDnsCache(httpGet);
          if (!TextUtils.isEmpty(tempdata)) {
            msg = tempdata;
          }
          if (TextUtils.isEmpty(msg)) {
            mNetConnectionStatus = 1;
          }
        } else {
          mNetConnectionStatus = 1;
        }
      } else {
        mNetConnectionStatus = 2;
      }
    }

    return msg;
  }

  // Post方式获取结果
  public String requestPostResult() {
    // Always sends the form pairs from appendPostParameter, because no raw body is passed here.
    String url = getUrl();
    byte[] body = null;
    return executePostResult(url, body);
  }

  private String executePostResult(String url, byte[] body) {
    url = serverUrl(url);
    String msg = null;
    Log.e("HttpRequest", "requestPost url: " + url);
    HttpPost httpPost = null;
    HttpResponse httpResponse = null;
    DnsCacheSdk dnsSdk = new DnsCacheSdk();
    try {
      httpPost = new HttpPost(url);
      httpPost.addHeader("Accept-Encoding", "gzip");
      if (body != null) {
        // 发送自定义参数
        ByteArrayEntity bae = new ByteArrayEntity(body);
        httpPost.setEntity(bae);
      } else {
        // 发送post的固定参数
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mPostParamList,
            "UTF-8");
        httpPost.setEntity(entity);
      }

      // Same reply handling and status rules as the GET paths, including the DnsCacheSdk retry
      // with the POST request.
      httpResponse = Utils.getThreadSafeClient().execute(httpPost);
      msg = GzipUtils.getJsonStringFromGZIP(httpResponse);
      if (DnsUtils.isDnsError(msg)) {
        String tempdata = dnsSdk.doHttpRequestByDnsCache(httpPost);
        if (!TextUtils.isEmpty(tempdata)) {
          msg = tempdata;
        }
      }
    } catch (Exception localException) {
      localException.printStackTrace();
      if (httpResponse == null) {
        if (httpPost != null) {
          String tempdata = dnsSdk.doHttpRequestByDnsCache(httpPost);
          if (!TextUtils.isEmpty(tempdata)) {
            msg = tempdata;
          }
          if (TextUtils.isEmpty(msg)) {
            mNetConnectionStatus = 1;
          }
        } else {
          mNetConnectionStatus = 1;
        }
      } else {
        mNetConnectionStatus = 2;
      }
    }
    return msg;
  }

  /**
   * Re-declared abstract so every concrete request must supply its own background work.
   */
  @Override
  protected abstract Object doInBackground(Object... params);

  /**
   * @return 0:正常获取数据; 1:无网络; 2:错误
   */
  public int getNetConnectionStatus() {
    return mNetConnectionStatus;
  }
}

/*
 * Stand-in for the xstmcrack library's XstmRequest: the base of the stream requests. It builds a GET URL,
 * fetches it, and crack(url) asks the stream-resolving server for the playable streams of a page: GET url
 * answers {"errorCode":0,"refUrl":"<page url>","vid":"...","xstm":{<streams>}}.
 */
package com.qihoo.xstmcrack.httpservices;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.video.httpservices.BaseRequest;
import com.qihoo.xstmcrack.XstmInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public abstract class XstmRequest extends XstmAsyncRequest {
    private Uri.Builder mBuilder = new Uri.Builder();
    /** 0: answered; 1: no connection; 2: the answer could not be read. */
    protected int mNetConnectionStatus = 0;

    public XstmRequest(Context context) {
    }

    protected void buildUrl(String scheme, String authority, String path) {
        mBuilder.scheme(scheme).authority(authority).path(path);
    }

    /** Adds name=value unless one of them is empty or name is already set. */
    protected void appendGetParameter(String name, String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        if (mBuilder.build().getQueryParameter(name) == null) {
            mBuilder.appendQueryParameter(name, value);
        }
    }

    public String requestZipGetResult() {
        return get(mBuilder.build().toString());
    }

    public int getNetConnectionStatus() {
        return mNetConnectionStatus;
    }

    /** The server's answer for the stream URL url, or null when it cannot be had. */
    public XstmInfo crack(String url) {
        String answer = get(url);
        if (answer == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(answer);
            XstmInfo info = new XstmInfo();
            info.errorCode = json.optInt("errorCode", -1);
            info.refUrl = json.optString("refUrl", null);
            info.vid = json.optString("vid", null);
            JSONObject xstm = json.optJSONObject("xstm");
            info.xstm = xstm == null ? null : xstm.toString();
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            mNetConnectionStatus = 2;
            return null;
        }
    }

    private String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BaseRequest.serverUrl(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            InputStream in = connection.getInputStream();
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            mNetConnectionStatus = 1;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

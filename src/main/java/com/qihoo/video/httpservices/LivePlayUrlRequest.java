/*
 * Resolves live-stream play addresses. It appends the Maker.getMakerTails output to the given URL,
 * fetches it, and flattens the "urls" arrays of every object in the returned JSON array into one
 * list. errorCode records whether the network step failed, so the caller can tell that case apart
 * from an empty or null result.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.utils.Maker;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayUrlRequest extends BaseRequest {

    /**
     * Set to 2 after a network failure and to 0 once the connection succeeded; it is left
     * unchanged when params are missing.
     */
    public int errorCode = 0;

    public LivePlayUrlRequest(Activity context) {
        super(context, null, null);
    }

    @Override
    protected ArrayList<String> doInBackground(Object... params) {
        if (params.length < 1)
            return null;
        // String.valueOf accepts any object, so a non-String or null first param still yields a
        // string.
        String urlString = String.valueOf(params[0]);
        Log.d("LivePlayUrlRequest", "urlString:" + urlString);
        // The tail is computed from the original URL and then appended to it.
        urlString += Maker.getMakerTails(urlString);
        Log.d("LivePlayUrlRequest", "urlStringHacked:" + urlString);
        buildUrl(urlString);
        urlString = requestZipGetResult();
        Log.d("request", "破解直播播放地址：" + urlString);
        // A non-zero mNetConnectionStatus from the fetch marks a failed connection.
        if (mNetConnectionStatus != 0) {
            errorCode = 2;
            return null;
        }
        errorCode = 0;
        // A cancelled task or an empty body gives null, but errorCode is already 0, which
        // separates this from a network failure.
        if (isCancelled() || TextUtils.isEmpty(urlString))
            return null;
        try {
            JSONArray jsonArray = new JSONArray(urlString);
            ArrayList<String> urls = new ArrayList();
            // An empty JSON array gives an empty list rather than null.
            if (jsonArray == null || jsonArray.length() <= 0)
                return urls;
            // Flattening keeps order: [{"urls":["a","b"]},{"urls":["c"]}] gives a, b, c, and
            // objects without urls add nothing.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    JSONArray uriArray = jsonObject.optJSONArray("urls");
                    final int uriSize = uriArray == null ? 0 : uriArray.length();
                    final String[] toUris = new String[uriSize];
                    for (int j = 0; j < uriSize; j++) {
                        toUris[j] = uriArray.optString(j);
                    }
                    Collections.addAll(urls, toUris);
                }
            }
            return urls;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the body is not a valid JSON array.
        return null;
    }
}

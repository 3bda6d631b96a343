/*
 * Background request for the game banner list: it adds the method parameter, fetches and parses
 * the zipped result, and wraps the response in GameBannerInfos.
 */
package com.qihoo.video.game;

import android.app.Activity;

import com.qihoo.video.httpservices.BaseQihooRequest;

import org.json.JSONObject;

public class GameBannerRequest extends BaseQihooRequest
{
    public GameBannerRequest(Activity context, String url, String cacheKey)
    {
        super(context, url, cacheKey, "focus");
    }

    protected GameBannerInfos doInBackground(Object... params)
    {
        appendGetParameter("method", "focus.appmarket");  
        JSONObject jObject = parseQihooJSONObject(requestQihooZipGetResult());
        GameBannerInfos bannerInfos = null;
        if(jObject == null)
        {
            return null;
        }
        // The banners are read from the data object's own "data" array; a missing data object
        // gives null, and so does a request that was cancelled.
        JSONObject dataResultJsonObject = jObject.optJSONObject("data");
        if (dataResultJsonObject != null) {
            int errCode = jObject.optInt("error");
            bannerInfos = new GameBannerInfos(dataResultJsonObject, errCode );
        }
        if(isCancelled() == true){
            return null;
        }
        return bannerInfos;
    }
}

/*
 * Turns a banner response object into an error code and an array of GameItemInfo built from its
 * "data" array; when the object or array is missing, bannerInfos stays null.
 */
package com.qihoo.video.game;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameBannerInfos {

    public int errCode = 0;
    public GameItemInfo[] bannerInfos = null;
    
    public GameBannerInfos(JSONObject jObject, int errCode ) {
        this.errCode = errCode;
        if (jObject == null)
            return;
        JSONArray result_array = jObject.optJSONArray("data");
        if(result_array == null)
            return;
        int nLength = result_array.length();
        // The array takes its size from the JSON array, so an entry that is not an object leaves a
        // null slot that callers must skip.
        bannerInfos = new GameItemInfo[nLength];
        for (int i = 0; i < nLength; i ++) {
            JSONObject videoObj = result_array.optJSONObject(i);
            if(videoObj == null)
                continue;
            bannerInfos[i] = new GameItemInfo(videoObj);
        }
    }
}

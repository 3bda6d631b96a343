/*
 * Builds a BannerInfo array from a JSON array, one slot per element, and stores the error code
 * unchanged; a null array leaves bannerInfos null.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerInfos {
	
	public  int errCode = 0;
    public  BannerInfo [] bannerInfos = null;

    public BannerInfos(final JSONArray jsonArray, int err)
    {
        errCode = err;
        if(null != jsonArray) {
            int size = jsonArray.length();
            bannerInfos = new BannerInfo[size];
            JSONObject jsonItem = null;
            for(int i = 0; i < size; i++) {
                jsonItem = jsonArray.optJSONObject(i);
                // Elements that are not JSON objects leave their slot null, so callers must skip
                // nulls.
                if(null != jsonItem) {
                    bannerInfos[i] = new BannerInfo(jsonItem);
                }
            }

        }
    }

}

/*
 * Loads the detail data for one video by id and category and wraps it in a DetailInfo. Parameters
 * are positional: id, category, then optional request source (default selffull), helper params,
 * from and cid. The last two are sent only when they are non-empty.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.utils.ZhuShouUtils;

import org.json.JSONObject;

public class DetailRequest extends BaseQihooRequest {

    public DetailRequest(Activity context, String progressTitle, String progressMsg) {
        super(context, progressTitle, progressMsg, "coverpage");
    }

    @Override
    protected DetailInfo doInBackground(Object... arr) {
        String videoId = null;
        String cat = null;
        String requestSource = "selffull";
        String zsParams = null;
        if (arr.length >= 2) {
            videoId = (String) arr[0];
            cat = (String) arr[1];
        }
        // Id and category are both required; with fewer than two parameters they stay null and the
        // method ends here without a request.
        if(videoId == null || cat == null){
            return null;
        }
        appendGetParameter("id", videoId);
        appendGetParameter("cat", cat);
        
		appendGetParameter("method", "coverpage.data");
		if (arr.length >= 3){
			requestSource = (String)arr[2];
		}
		if (arr.length >= 4){
			zsParams = (String)arr[3];
		}
        appendGetParameter("refm", requestSource);
        ZhuShouUtils.getInstance();
        // zsParams is null when fewer than four parameters are passed, and it is appended anyway.
        appendGetParameter("zhushouParams", zsParams);
		
		if (arr.length >= 5){
			if (arr[4] != null && !TextUtils.isEmpty((String)arr[4])){
				appendGetParameter("from", (String)arr[4]);
			}
		}
        if (arr.length >= 6){
            if (arr[5] != null && !TextUtils.isEmpty((String)arr[5])){
                appendGetParameter("cid", (String)arr[5]);
            }
        }
        

        JSONObject retObj = requestGetDataJsonObject();
        Log.e("RequestResult", "result = " + retObj);
        DetailInfo mInfo = null;
        // A null reply is still wrapped, with code -1 instead of 0, so callers get an object
        // carrying the failure; null comes back only on cancellation or missing input.
        if(retObj == null){
            mInfo = new DetailInfo(retObj, -1);
        }else{
            mInfo = new DetailInfo(retObj, 0);
        }
        if (isCancelled()) {
            return null;
        }	
        return mInfo;
    }
}

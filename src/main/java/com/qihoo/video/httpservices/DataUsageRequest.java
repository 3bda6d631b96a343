/*
 * Queries the navigation service for a data-usage purchase offer and stores in DataUsageUtils
 * whether it is shown, its URL and the update time. The raw reply is returned whether or not it
 * parsed. At least one parameter is required, and it must be an Integer.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.util.Log;

import com.qihoo.video.utils.DataUsageUtils;

import org.json.JSONObject;

public class DataUsageRequest extends BaseQihooRequest {

    public DataUsageRequest(Activity context) {
        super(context, null, null, "nav");
    }
    public DataUsageRequest(Activity context, String progressTitle, String progressMsg) {
        super(context, progressTitle, progressMsg, "nav");
    }
    
    private final String URL = "url";
    private final String IS_SHOW = "isshow";
    @Override
    protected Object doInBackground(Object... arr) {
        if(arr.length > 0) {
            int classId = (Integer) arr[0];
            appendGetParameter("method", "nav.buydatausage");
            JSONObject retObj = requestGetDataJsonObject();
            if (retObj != null) {
                Log.e("DataUsageRequest", "data：" + retObj.toString());
            }
            parseResult(retObj);
            return retObj;
        }
        return null;
    }

    /**
     * Returns true only when error is 0 and a non-empty buydatausage object exists. Only then is
     * the time stamp written, so a failed or empty reply leaves earlier settings as they were. A
     * missing error key reads as 0 and counts as success.
     */
    private boolean parseResult(JSONObject retObj){
        if(retObj==null||retObj.length()<=0){
            return false;
        }
        int retCode = retObj.optInt("error");
        if (retCode != 0){
            return false;
        }
        JSONObject optObj = retObj.optJSONObject("buydatausage");
        if (optObj != null && optObj.length() > 0){
            boolean hasActivity = optObj.optBoolean(IS_SHOW);
            if (hasActivity) {
                DataUsageUtils.getInstance().setHasDataUsageActivity(true);
                // optString gives an empty string when url is absent, and that empty string is
                // stored.
                String url = optObj.optString(URL);
                DataUsageUtils.getInstance().setDataUsageUrl(url);
            } else {
                DataUsageUtils.getInstance().setHasDataUsageActivity(false);
            }
            DataUsageUtils.getInstance().setLastUpdateDataUsageTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }
}

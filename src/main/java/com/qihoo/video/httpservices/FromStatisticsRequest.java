/*
 * Sends a source-tracking hit to the "clog" service from positional params: a required from
 * string, an optional title and an optional Integer cid. It is built with no activity or tip text.
 */
package com.qihoo.video.httpservices;

import android.text.TextUtils;

import org.json.JSONObject;

public class FromStatisticsRequest extends BaseQihooRequest {
    public FromStatisticsRequest(){
        super(null, null, null, "clog");
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        if(params.length >= 1){
            String from = (String) params[0];
            appendGetParameter("from", from);
            if(params.length >= 2) {
                String title = (String) params[1];
                // An empty title is left out rather than sent blank.
                if (!TextUtils.isEmpty(title)) {
                    appendGetParameter("title", title);
                }
                if(params.length >= 3){
                    // Unboxing requires an Integer here; a null third value throws.
                    int cid = (Integer) params[2];
                    appendGetParameter("cid", String.valueOf(cid));
                }
            }
        }else{
            // Without a from value nothing is requested.
            return null;
        }
        JSONObject json = requestGetDataJsonObject();
        return json;
    }
}

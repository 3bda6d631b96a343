/*
 * Fetches the live-TV tab list from live.tab and returns it as a map from tab id to tab name, or
 * null when the response is missing or the task was cancelled.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.video.R;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveCatalogTabRequest extends BaseQihooRequest {
    public LiveCatalogTabRequest(Activity activity) {
        // This form fills the progress title and message from string resources.
        super(activity, activity.getString(R.string.app_getting_data),activity.getString(R.string.app_getting_data_tips), "livedata");
    }

    public LiveCatalogTabRequest(Activity activity, String tipsTitle, String message) {
        super(activity, tipsTitle, message, "livedata");
    }

    @Override
    protected Object doInBackground(Object... params) {
        appendGetParameter("method", "live.tab");
        JSONArray dataArray = requestGetDataJsonArray();
        if (dataArray == null || isCancelled()) {
            return null;
        }

        // A LinkedHashMap keeps the tabs in server order; a repeated id keeps its first position
        // but takes the later name.
        LinkedHashMap<String, String> tabMap = new LinkedHashMap();
        JSONObject data;
        for (int i = 0; i < dataArray.length(); i++) {
            data = dataArray.optJSONObject(i);
            if (data != null) {
                String tabId = data.optString("id");
                String tabValue = data.optString("name");
                // Entries missing either an id or a name are skipped.
                if(!TextUtils.isEmpty(tabId) && !TextUtils.isEmpty(tabValue)) {
                    tabMap.put(tabId, tabValue);
                }
            }
        }
        return tabMap;
    }
}

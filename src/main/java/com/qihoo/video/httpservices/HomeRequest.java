/*
 * Loads home page data from the "index" service, always sending up to ten recently watched items
 * as the h parameter. With no params it fetches index.home, caches the JSON array under KEY_CACHE
 * and returns a HomeBean; getCachedData rebuilds a HomeBean from that cache. With params it
 * instead fetches one section from the built base URL plus a given query fragment. That path
 * returns a HomeHeadBean or VideoTab depending on type.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.manager.HistoryManager;
import com.qihoo.video.manager.JsonCacheManager;
import com.qihoo.video.model.HomeBean;
import com.qihoo.video.model.HomeHeadBean;
import com.qihoo.video.model.VideoTab;
import com.qihoo.video.model.WatchHistory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRequest extends BaseQihooRequest {
    public static final String KEY_CACHE = "com.qihoo.video.httpservices.HomeRequest.KEY_CACHE";
    public HomeRequest(Activity activity, String tipsTitle, String message) {
        super(activity, tipsTitle, message, "index");
    }

    public static final int HISTORY_COUNT = 10;

    /**
     * Kept as a field so requestFlushData can read it. It stays 0, or keeps the value from an
     * earlier call on the same instance, when no second param is given.
     */
    private int type;

    @Override
    protected Object doInBackground(Object... params) {
        appendGetParameter("method", "index.home");
        appendGetParameter("h", getHistory());
        // params[0] is a query fragment String and the optional params[1] an Integer type.
        if( null != params && params.length > 0){
            if( params.length > 1 ){
                type = (Integer)params[1];
            }
            return requestFlushData((String) params[0]);
        }else{
            return requestHomeData();
        }
    }

    private HomeBean requestHomeData(){
        JSONArray jsonArray = requestGetDataJsonArray();
        Log.i("wlc","jsonArray:"+jsonArray);
        if(jsonArray != null && jsonArray.length() > 0){
            // Only a non-empty array replaces the cache, so a failed or empty response keeps the
            // last good copy.
            JsonCacheManager.getInstance().write(KEY_CACHE, jsonArray.toString());
            return new HomeBean(jsonArray);
        }
        return null;
    }

    private Object requestFlushData(String url){
        build360VideoUrl();
        // The fragment is joined with "&", so "a=1" yields base&a=1. The response passes through
        // parseQihooJSONObject and executeDataJSONObject before use.
        JSONObject jsonObject = parseQihooJSONObject(requestZipGetResult(getUrl() +"&"+url));
        JSONObject object = executeDataJSONObject(jsonObject);
        if(object != null){
            // Type 13 selects the head-section model; every other value, including the default 0,
            // builds a VideoTab.
            if( type == 13 ){
                return new HomeHeadBean(object);
            }else{
                return new VideoTab(object);
            }
        }
        return null;
    }

    /**
     * Returns null when the cache is empty or holds text that is not a JSON array.
     */
    public static HomeBean getCachedData(){
        String str = JsonCacheManager.getInstance().read(KEY_CACHE);
        try{
            return TextUtils.isEmpty(str) ? null : new HomeBean(new JSONArray(str));
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    private String getHistory(){
        HistoryManager histroyManager = HistoryManager.getInstance();
        // Uses the first min(count, 10) entries of HistoryManager.
        int histroyCount = histroyManager.getCount() > HISTORY_COUNT ? HISTORY_COUNT : histroyManager.getCount();
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < histroyCount; i++) {
            WatchHistory history = histroyManager.getWatchHistoryAt(i);
            sBuilder.append(history.getCatalog()).append("|").append(history.getId()).append(",");
        }
        String historyIds = "";
        // Entries join as catalog|id with a trailing comma that is cut off, so catalog 1 id "a"
        // and catalog 2 id "b" give "1|a,2|b". With no history the value is an empty string.
        if(sBuilder.length() > 0)
            historyIds = sBuilder.substring(0, sBuilder.length() - 1);

        return historyIds;
    }
}

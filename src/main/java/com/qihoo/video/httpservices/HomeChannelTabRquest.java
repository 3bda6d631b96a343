/*
 * Requests the "jump.list" data, picks one entry of the response, caches its "info" array as JSON
 * text and turns up to four of its objects into HomeChannelTab items. doInBackground does the
 * network path and writes the cache, while getCache rebuilds the same list from the stored text.
 * Both return null when nothing usable is found.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.video.manager.JsonCacheManager;
import com.qihoo.video.model.HomeChannelTab;
import com.qihoo.video.utils.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeChannelTabRquest extends BaseQihooRequest {

    /**
     * Key shared by the write in addData and the read in getCache.
     */
    public static final String TAB_CACHE = "tab_cache";
    public HomeChannelTabRquest(Activity activity) {
        super(activity, null, null,  "getRedJump");
    }

    @Override
    protected Object doInBackground(Object... objects) {
        try{
            appendGetParameter("method", "jump.list");
            JSONArray jsonArray = requestGetDataJsonArray();
            if(jsonArray != null && jsonArray.length() > 0){
                // A single entry is used without checking its "firstlogin" flag.
                if(jsonArray.length() == 1) {
                    return addData(jsonArray.getJSONObject(0).optJSONArray("info"), true);
                }else{
                    // Only indexes 0 and 1 are checked. When isFirst is true, the first entry
                    // whose "firstlogin" is 1 wins; otherwise the first whose flag is not 1 wins.
                    // If neither matches, the result is null.
                    boolean isFirst = AppSettings.getInstance().isFirst();
                    for(int i = 0; i < 2; i++){
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        boolean isFirstData = jsonObject.optInt("firstlogin") == 1;
                        if(isFirst){
                            // Runs before the flag check, on each pass while isFirst is true.
                            AppSettings.getInstance().setIsFirst();
                            if(isFirstData){
                                return addData(jsonArray.getJSONObject(i).optJSONArray("info"), true);
                            }
                        }else{
                            if(!isFirstData){
                                return addData( jsonArray.getJSONObject(i).optJSONArray("info"), true);
                            }
                        }
                    }
                }
                return null;
            }else{
                return null;
            }
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing or empty array returns null before anything is cached.
     */
    private static ArrayList<HomeChannelTab> addData(JSONArray jsonArray, boolean isCache)throws JSONException{
        if(jsonArray == null || jsonArray.length() == 0){
            return null;
        }

        if(isCache){
            JsonCacheManager.getInstance().write(TAB_CACHE, jsonArray.toString());
        }

        ArrayList<HomeChannelTab> arrayList = new ArrayList<>();
        // For example, seven entries give four tabs, though all seven are cached.
        int length = (jsonArray.length() > 4) ? 4 : jsonArray.length();
        for(int i = 0; i < length; i++){
            arrayList.add(new HomeChannelTab(jsonArray.getJSONObject(i)));
        }
        return arrayList;
    }

    public static ArrayList<HomeChannelTab> getCache(){
        try{
            String str = JsonCacheManager.getInstance().read(TAB_CACHE);
            if(TextUtils.isEmpty(str)) return null;
            JSONArray jsonArray = new JSONArray(str);
            // isCache is false, so reading the cache does not rewrite it.
            return addData(jsonArray, false);
        }catch (JSONException e){
            return null;
        }

    }
}

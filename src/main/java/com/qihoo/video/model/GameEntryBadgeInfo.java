/*
 * Reads badge display flags from JSON and decides whether the game entry badge shows.
 */
package com.qihoo.video.model;

import com.qihoo.video.utils.AppSettings;

import org.json.JSONObject;

public class GameEntryBadgeInfo {
    public int firstShow;

    public int nowShow;

    public String version = "";

    public GameEntryBadgeInfo(JSONObject json) {
        if (json != null) {
            firstShow = json.optInt("init_show");

            nowShow = json.optInt("ver_show");

            version =  json.optString("ver_num");

        }
    }


    /**
     * When getStartAppFirst is true, only ver_show counts. Otherwise either flag set to 1 shows
     * the badge, e.g. init_show 1 with ver_show 0 gives true.
     */
    public boolean isShow() {
    	
    	boolean show = nowShow == 1;
    	
    	if (AppSettings.getInstance().getStartAppFirst()) {
    		return show;
    	} else {
    		show = (firstShow == 1 || nowShow == 1);
    	}
    	
    	return show;
    }

}

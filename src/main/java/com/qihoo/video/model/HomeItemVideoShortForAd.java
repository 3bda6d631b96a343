/*
 * Ad variant of the short video item that reads the same fields but skips dynamicCover, so
 * dynamicCover stays null.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class HomeItemVideoShortForAd extends HomeItemVideoShort {

    public HomeItemVideoShortForAd() {
    }

    public HomeItemVideoShortForAd(JSONObject json) {
    	this.title = json.optString("title");
        this.cover = json.optString("cover");
        this.uri = json.optString("uri");
        this.desc = json.optString("desc");
        this.coverDesc = json.optString("coverDesc");
    }
}

/*
 * Hotword with a display title and a search keyword read from JSON. The object must be non-null.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class MainHotword {

    public String title;
    public String keyword;
    public MainHotword(JSONObject o) {
        title = o.optString("title");
        keyword = o.optString("keyword");
    }

}

/*
 * Main tab id and title read from JSON. A null object leaves id 0 and name null.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class MainTab {

    public String name;
    public int id;
    public MainTab(JSONObject o) {
        if (o != null) {
            id = o.optInt("id");
            name = o.optString("title");
        }
    }

}

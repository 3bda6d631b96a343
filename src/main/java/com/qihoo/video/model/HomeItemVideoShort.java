/*
 * Short video home item parsed from JSON, optionally tagged with its block type and layout name.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class HomeItemVideoShort extends HomeItemVideo {

    public String desc;

    public String coverDesc;

    public int blockType;

    public String from;

    public String tag;
    
    public HomeItemVideoShort() {
    }

    public HomeItemVideoShort(JSONObject json) {
        this.title = json.optString("title");
        this.cover = json.optString("cover");
        // The JSON key "dynamicImg" feeds dynamicCover.
        this.dynamicCover = json.optString("dynamicImg");
        this.uri = json.optString("uri");
        this.desc = json.optString("desc");
        this.coverDesc = json.optString("coverDesc");
    }

    public HomeItemVideoShort(JSONObject json, int blockType, String layoutName) {
        this(json);
        this.blockType = blockType;
        this.tag       = layoutName;
        // from is derived by StatisticsInfo.parseFrom from the same block type and layout name.
        this.from      = StatisticsInfo.parseFrom(blockType, layoutName);
    }
}

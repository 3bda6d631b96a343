/*
 * Topic-style home item parsed from JSON, adding a cover caption and description to the shared
 * fields; a null object leaves all fields null.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class HomeItemVideoNormalSubject extends HomeItemVideo {

    public String coverDesc;

    public String desc;

    public HomeItemVideoNormalSubject(JSONObject obj) {
        if(obj != null){
            this.title = obj.optString("title");
            this.cover = obj.optString("cover");
            this.coverDesc = obj.optString("coverDesc");
            this.uri = obj.optString("uri");
            this.desc = obj.optString("desc");
        }
    }

}

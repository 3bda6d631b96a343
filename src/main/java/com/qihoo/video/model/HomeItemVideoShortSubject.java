/*
 * Home item for a short-video subject, filled directly from JSON keys rather than through a parent
 * JSON constructor.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class HomeItemVideoShortSubject extends HomeItemVideo {
    public String desc;
    /**
     * The title comes from the "desc" key and desc from "coverDesc". A null object leaves these
     * fields unassigned.
     */
    public HomeItemVideoShortSubject(JSONObject o) {
        if (o != null) {
            title = o.optString("desc");
            cover = o.optString("cover");
            dynamicCover = o.optString("dynamicImg");
            desc = o.optString("coverDesc");
            uri = o.optString("uri");
        }
    }

    public HomeItemVideoShortSubject() {
        super();
    }

}

/*
 * One photo-play entry read from a non-null JSON object. It holds two covers (coverv, coverh), a
 * title, a uri, and moment and ts as ints that read as 0 when missing.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class PhotoPlayListItem {
	public String cover_v;
	public String cover_h;
	public String title;
	public int moment;
	public int timestamp;
    public String uri;
    public PhotoPlayListItem(JSONObject object) {
        cover_h = object.optString("coverh");
        title = object.optString("title");
        cover_v = object.optString("coverv");
        moment = object.optInt("moment");
        timestamp = object.optInt("ts");
        uri = object.optString("uri");
    }
}

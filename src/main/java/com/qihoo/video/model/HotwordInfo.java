/*
 * Search hotword parsed from JSON, with the title's HTML markup turned into plain text by
 * Html.fromHtml.
 */
package com.qihoo.video.model;

import android.text.Html;

import org.json.JSONObject;

public class HotwordInfo  {
    public String title;
    public String url;
    /**
     * The JSON object must be non-null because it is dereferenced directly.
     */
    public HotwordInfo(JSONObject o) {
        title = o.optString("title");
        if (title != null) {
            title = Html.fromHtml(title).toString();
        }
        url = o.optString("url");
    }
}

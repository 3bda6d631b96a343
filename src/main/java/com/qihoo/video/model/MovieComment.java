/*
 * Serializable movie review parsed from JSON. The title and summary are converted from HTML to
 * plain text with Html.fromHtml, and the other fields are copied as read.
 */
package com.qihoo.video.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONObject;

public class MovieComment implements Serializable {
	private static final long serialVersionUID = -3838661946945297492L;
	public int star;
	public String date;
	public String title;
	public String votes;
	public String summary;
	public String commentUrl;
    /**
     * The object must be non-null. star reads as 0 when the key is missing.
     */
    public MovieComment(JSONObject o) {
        star = o.optInt("star");
        date = o.optString("date");
        title = o.optString("title");
        if (title != null) {
        	title = Html.fromHtml(title).toString();
        }
        votes = o.optString("votes");
        if (title != null) {
        	title = Html.fromHtml(title).toString();
        }
        summary = o.optString("summary");
        if (summary != null) {
        	summary = Html.fromHtml(summary).toString();
        }
        commentUrl = o.optString("commentUrl");
    }

    
}

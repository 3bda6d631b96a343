/*
 * Holds a title, icon and uri; the two-argument constructor leaves uri null, while the JSON
 * constructor uses empty strings for missing keys.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class Channel {
	
	public String title;
    public String icon; 
    public String uri;
	
	public Channel(String title, String icon){
		this.title = title;
		this.icon = icon;
	}
	
	public Channel(final JSONObject json){
		title = json.optString("title");
        icon  = json.optString("icon");
        uri = json.optString("uri");
	}
}

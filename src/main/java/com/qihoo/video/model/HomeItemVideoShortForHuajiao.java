/*
 * Short-video home item that, after the parent parses the shared fields, reads one extra
 * "uriPlugin" string from the same JSON into uriForPlugin.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class HomeItemVideoShortForHuajiao extends HomeItemVideoShort {

    private static final long serialVersionUID = 1L;

    public String uriForPlugin;

    /**
     * Leaves uriForPlugin null; only the JSON constructors fill it.
     */
    public HomeItemVideoShortForHuajiao() {
    }

    public HomeItemVideoShortForHuajiao(JSONObject jsonObject, int id,
            String channelTag) {
        super(jsonObject, id, channelTag);
        uriForPlugin = jsonObject.optString("uriPlugin");
        
    }

    public HomeItemVideoShortForHuajiao(JSONObject jsonObject) {
        super(jsonObject);
        uriForPlugin = jsonObject.optString("uriPlugin");
    }

}

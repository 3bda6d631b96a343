/*
 * Serializable game entry parsed from JSON: "sid" becomes gameId, "title" becomes gameName with
 * HTML decoded, and "cover" becomes imageUrl.
 */
package com.qihoo.video.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONObject;

public class GameInfo implements Serializable {
    private static final long serialVersionUID = -6163517824878282894L;

    public String gameId = null;

    public String gameName = null;

    public String imageUrl = null;

    /**
     * The json argument must not be null.
     */
    public GameInfo(JSONObject json) {
        gameId = json.optString("sid");
        gameName = json.optString("title");
        if (gameName != null) {
            gameName = Html.fromHtml(gameName).toString();
        }
        imageUrl = json.optString("cover");
    }


}

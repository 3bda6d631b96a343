/*
 * Parses a home page video item from JSON, mapping the numeric "cat" code to a VideoCatalog value
 * and reading the score, update count and finish status.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class HomeItemVideoNormal extends HomeItemVideo {

    public String id;

    public String word;

    public float score;

    /**
     * Not set by the JSON constructor, so it stays 0 unless assigned.
     */
    public int type;

    public enum VideoCatalog {
        VIDEO_MOVIE, VIDEO_TV, VIDEO_SHOW, VIDEO_CARTOON
    }

    public boolean isUpdateFinish;

    public int updateCount;

    public VideoCatalog videoCatalog;

    public String updateName;

    public int cat;


    public HomeItemVideoNormal() {
    }

    public HomeItemVideoNormal(JSONObject json) {
        cat = json.optInt("cat");

        // Codes 1 to 4 map to movie, TV, show and cartoon; any other code leaves videoCatalog
        // null.
        switch (cat) {
            case 1:
                videoCatalog = VideoCatalog.VIDEO_MOVIE;
                break;
            case 2:
                videoCatalog = VideoCatalog.VIDEO_TV;
                break;
            case 3:
                videoCatalog = VideoCatalog.VIDEO_SHOW;
                break;
            case 4:
                videoCatalog = VideoCatalog.VIDEO_CARTOON;
                break;
        }

        title = json.optString("title");
        cover = json.optString("cover");

        id = json.optString("id");
        word = json.optString("word");

        updateName = json.optString("epiname");//最新剧集

        // optDouble gives NaN for a missing or non-numeric score, so score becomes Float.NaN.
        score = (float) json.optDouble("score");

        // optBoolean accepts true or the string "true"; a missing key gives false.
        isUpdateFinish = json.optBoolean("finish");
        updateCount = json.optInt("upinfo");
    }

    @Override
    public String toString() {
        return "HomeItemVideoNormal [id=" + id + ", word=" + word + ", score="
                + score + ", type=" + type + ", updateFinish=" + isUpdateFinish
                + ", updateCount=" + updateCount + ", videoCatalog="
                + videoCatalog + ", newUpdateName=" + updateName + "]";
    }


}

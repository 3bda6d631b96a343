/*
 * Ad placement settings, read from JSON or passed in directly. They hold an id, the first ad
 * position, the gap between ads and the maximum ad count, and are exposed through getters only.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class MediavItem {

    /**
     * JSON keys for the four fields below, in the same order.
     */
    private final String STRING_ID = "ptype";
    private final String STRING_FIRST_POS = "startpos";
    private final String STRING_AD_GAP = "gap";
    private final String STRING_AD_MAX = "count";

    private String mID;
    private int mFirstAdPos;
    private int mAdGap;
    private int mMaxAdNum;

    /**
     * A null object leaves the id null and the numbers 0. Missing keys also read as 0.
     */
    public MediavItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            mID = jsonObject.optString(STRING_ID);
            mFirstAdPos = jsonObject.optInt(STRING_FIRST_POS);
            mAdGap = jsonObject.optInt(STRING_AD_GAP);
            mMaxAdNum = jsonObject.optInt(STRING_AD_MAX);
        }
    }

    public MediavItem(String id, int firstPos, int gap, int maxNum) {
        mID = id;
        mFirstAdPos = firstPos;
        mAdGap = gap;
        mMaxAdNum = maxNum;
    }

    public int getFirstAdPos() {
        return mFirstAdPos;
    }

    public int getAdGap() {
        return mAdGap;
    }

    public int getMaxAdNum() {
        return mMaxAdNum;
    }

    public String getID() {
        return mID;
    }

}

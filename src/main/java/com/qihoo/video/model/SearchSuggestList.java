/*
 * Copies a JSON array of suggestions into a list once at construction; the error code is stored as
 * given, and neither value changes afterwards.
 */
package com.qihoo.video.model;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Suggested keywords for what the user has typed, with the error code of the request.
 */
public class SearchSuggestList {

    private final ArrayList<String> suggests = new ArrayList<String>();
    private final int errorCode;

    public SearchSuggestList(JSONArray list, int errorCode) {
        this.errorCode = errorCode;
        // A null array gives an empty list, not null; optString turns each entry into text.
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                suggests.add(list.optString(i));
            }
        }
    }

    public ArrayList<String> getSuggests() {
        return suggests;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

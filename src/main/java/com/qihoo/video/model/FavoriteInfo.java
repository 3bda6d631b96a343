/*
 * Represents a favorited video, filled from one of three sources: a DetailInfo, a server JSON
 * object, or a database row read through a Cursor. List fields such as actor, area, director and
 * type arrive as JSON arrays from the server and as comma-joined strings from the database. Two
 * flags track editing: selected marks whether the item is still chosen, and isModified records
 * that selected was changed through setSelected. signNotModified clears both flags. checked is a
 * separate flag read and written through its own getter and setter.
 */
package com.qihoo.video.model;

import android.database.Cursor;
import android.text.Html;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteInfo {

    // for db

    public String id = "";

    public String title = "";

    public byte catalog = 0;

    public String word = "";

    public String[] actor;

    public String[] area;

    public String year = "";

    /**
     * Filled from "upinfo" in JSON and from the "updated" column in the database.
     */
    public int upinfo = 0;

    public String score = "";

    public String coverUrl = "";

    /**
     * Filled from "createDate" in JSON and from the "created" column in the database.
     */
    public long createDate ;

    // for arrayadpater
    public boolean  checked = false;

    // for association data
	private boolean isModified = false;

	/**
	 * Set to true by the DetailInfo and Cursor constructors; the JSON constructor leaves it false.
	 */
	private boolean selected = false;

	public int index = 0;

    public String[] director;

    // for zongyi;
    public String[] type;

    /**
     * In the JSON constructor this is read from the "epiname" key.
     */
    public String varity_upinfo ="";

    /**
     * In the JSON constructor this is read from "word", the same key that fills word.
     */
    public String varity_lasttitle = "";

    /**
     * Stored as 0 or 1; the DetailInfo constructor converts a boolean finish into this form.
     */
    public int finish = 0;

    public int render = 0;

    public FavoriteInfo(DetailInfo detailInfo) {
        id = detailInfo.id;
        title = detailInfo.title;
        word = detailInfo.word;
        actor = detailInfo.actor;
        area = detailInfo.area;
        year = detailInfo.year;
        coverUrl = detailInfo.coverUrl;
        director = detailInfo.director;

        catalog = detailInfo.catalog;
        upinfo = detailInfo.upinfo;
        score = detailInfo.score;

        checked = detailInfo.checked;

        selected = true;

        createDate = detailInfo.createDate;

        finish = detailInfo.finish ? 1 : 0;

        // An empty type array is not copied, leaving type null.
        if (detailInfo.type != null &&  detailInfo.type.length > 0){
            type = detailInfo.type;
        }

        // Null strings are skipped so the "" defaults remain.
        if (detailInfo.varity_upinfo != null){
            varity_upinfo = detailInfo.varity_upinfo;
        }

        if (detailInfo.varity_lasttitle != null){
            varity_lasttitle = detailInfo.varity_lasttitle;
        }
    }

    public FavoriteInfo() {

    }

	public FavoriteInfo(JSONObject item) {
        id = item.optString("id");
        title = item.optString("title");
        if (title != null) {
            title = Html.fromHtml(title).toString();
        }
        word = item.optString("word");
        // arrayByJSONArray returns null when the key is missing or not an array.
        actor = arrayByJSONArray(item, "actor");
        area = arrayByJSONArray(item, "area");
        year = item.optString("year");
        coverUrl = item.optString("cover");
        director = arrayByJSONArray(item, "director");

        catalog = (byte) item.optInt("cat");
        upinfo = item.optInt("upinfo");
        score = item.optString("score");

        createDate = item.optLong("createDate");

        type = arrayByJSONArray(item, "moviecat");

        varity_upinfo = item.optString("epiname");

        varity_lasttitle = item.optString("word");

        finish = item.optInt("finish");

        render = item.optInt("render");
    }

    public FavoriteInfo(Cursor cursor) {
        if (cursor != null) {
            // The cursor must already be on a row; values are read by column name, so the query
            // must include each of these columns.
            this.id = cursor.getString(cursor.getColumnIndex("id"));
            this.title = cursor.getString(cursor.getColumnIndex("title"));
            this.word = cursor.getString(cursor.getColumnIndex("word"));
            // Comma-joined values are split back into arrays, e.g. "A,B" becomes {"A","B"}; an
            // empty string gives a one-element array holding "".
            this.actor = cursor.getString(cursor.getColumnIndex("actor"))
                    .split(",");
            this.area = cursor.getString(cursor.getColumnIndex("area"))
                    .split(",");
            this.year = cursor.getString(cursor.getColumnIndex("year"));
            this.coverUrl = cursor.getString(cursor.getColumnIndex("cover"));
            this.director = cursor.getString(cursor.getColumnIndex("director"))
                    .split(",");

            this.catalog = (byte) cursor.getInt(cursor.getColumnIndex("catalog"));
            this.upinfo = cursor.getInt(cursor.getColumnIndex("updated"));
            this.finish = cursor.getInt(cursor.getColumnIndex("finish"));
            this.score = cursor.getString(cursor.getColumnIndex("score"));

            this.createDate = cursor.getLong(cursor.getColumnIndex("created"));

            String typeStr = cursor.getString(cursor.getColumnIndex("type"));
            // Unlike actor, area and director, an empty or null type string leaves type null.
            if (typeStr != null && typeStr.length() > 0){
                this.type = typeStr.split(",");
            }

            this.varity_upinfo = cursor.getString(cursor.getColumnIndex("varity_upinfo"));

            this.varity_lasttitle = cursor.getString(cursor.getColumnIndex("varity_lasttitle"));

            this.checked = false;
            this.selected = true;
        }
    }

    public boolean getIsModified() {
        return isModified;
    }

    public void setIsModified(boolean aIsModified) {
        this.isModified = aIsModified;
    }

    /**
     * Clears both flags at once, so getSelected also turns false afterwards.
     */
    public void signNotModified() {
        this.isModified = false;
        this.selected = false;
    }

    /**
     * Any call marks the item modified, even when the value does not change.
     */
    public void setSelected(boolean aSelected) {
        this.selected = aSelected;
        this.isModified = true;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Returns null when any lookup throws, such as for a missing or non-array key; an empty JSON
     * array yields a zero-length result.
     */
    private String[] arrayByJSONArray(JSONObject json, String key) {
        try {
            JSONArray a = json.getJSONArray(key);
            String[] array = new String[a.length()];

            for (int i = 0; i < a.length(); i++) {
                array[i] = a.getString(i);
            }

            return array;
        } catch (Exception e) {
            return null;
        }
    }

}

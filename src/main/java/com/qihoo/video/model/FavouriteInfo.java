/*
 * Parses a favourite entry from a JSON object into public fields. It converts three JSON arrays
 * (area, actor, moviecategory) to string arrays and decodes HTML in the title. It extends
 * AdvertiseItem and is Serializable, so instances can be stored or passed in serialized form.
 * toString lists all parsed fields.
 */
package com.qihoo.video.model;

import android.text.Html;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteInfo extends AdvertiseItem implements Serializable {

	/**
	 * Fixed serial version id; changing it stops previously serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = -8592800640843971849L;
	
	public byte cat;

    public String id;
    public String upinfo;

    public String title;
    public String cover;
    public String[] area;
    public String[] actor;
    public String[] moviecategory;

    public String score;
    public String year;


    public FavouriteInfo(JSONObject o) {
        cat = (byte)o.optInt("cat");
        id = o.optString("id");
        upinfo = o.optString("upinfo");
        title = o.optString("title");
        if (title != null) {
            // Decodes HTML entities and strips tags, e.g. "A&amp;B" becomes "A&B".
            title = Html.fromHtml(title).toString();
        }
        cover = o.optString("cover");

        // Missing or non-array keys leave the field null rather than empty.
        area = returnArrayByJSONArray(o, "area");

        actor = returnArrayByJSONArray(o, "actor");
        
        score = o.optString("score");
        year = o.optString("year");

        moviecategory = returnArrayByJSONArray(o, "moviecategory");
    }

    /**
     * Any exception during lookup or element reads returns null; a zero-length JSON array gives a
     * zero-length result.
     */
    public String[] returnArrayByJSONArray(JSONObject json, String key) {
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


    @Override
    public String toString() {
        return "FavouriteInfo [cat=" + cat + ", id=" + id + ", upinfo="
                + upinfo + ", title=" + title + ", cover=" + cover + ", area="
                + Arrays.toString(area) + ", actor=" + Arrays.toString(actor)
                + ", moviecategory=" + Arrays.toString(moviecategory)
                + ", score=" + score + ", year=" + year + "]";
    }

    
}

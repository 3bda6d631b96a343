/*
 * Builds an AlbumListItem array from a JSON array, one slot per element, and keeps the error code
 * as given; a null array leaves items null.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumList {
	public  int errCode = 0;
    public  AlbumListItem [] items = null;
    public AlbumList(final JSONArray jsonArray, int err)
    {
        errCode = err;
        if(null != jsonArray) {
            int size = jsonArray.length();
            items = new AlbumListItem[size];
            JSONObject jsonItem = null;
            for(int i = 0; i < size; i++) {
                jsonItem = jsonArray.optJSONObject(i);
                // Elements that are not JSON objects leave their slot null, so the array keeps the
                // input length.
                if(null != jsonItem) {
                	items[i] = new AlbumListItem(jsonItem);
                }
            }

        }
    }
}

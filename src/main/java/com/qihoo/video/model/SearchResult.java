/*
 * Parses a search response object into the keyword, the total count and an array of items, keeping
 * the given error code even when the object is null. detail stays null without a "data" array, and
 * an element that is not an object still becomes an item with default fields.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult {
	
	public int errorCode;
	public int total;
	public String keyWord;
	public SearchResultItem[]detail;

	public SearchResult(JSONObject jsonObject, int errCode){
		this.errorCode = errCode;
		if (jsonObject != null){
			keyWord = jsonObject.optString("kw");
			total = jsonObject.optInt("total");
			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null)
			{
				int len = array.length();
				detail = new SearchResultItem[len];
				for (int i = 0; i < len; i++){
					detail[i] = new SearchResultItem(array.optJSONObject(i));
				}
			}
		}
		
	}

}

package com.qihoo.video.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectModel {
	
	public enum Type{
		HORIZONTAL_IMAGE,
		VERTICAL_IMAGE,
	}
	
	public ArrayList<ArrayList<HomeItemVideo>> list;
	public String name;
	public String nameColor;
	public String iconColor;
	
	public Type type;
	
	/**
	 * list is always non-null, even for null input or a missing "items" array.
	 */
	public SubjectModel(JSONObject jsonObject){
		list = new ArrayList<ArrayList<HomeItemVideo>>();
		if (jsonObject != null){
			name = jsonObject.optString("name");
			nameColor = jsonObject.optString("nameColor");
			iconColor = jsonObject.optString("iconColor");
			int type = jsonObject.optInt("type");
			JSONArray jsonArray = jsonObject.optJSONArray("items"); 

			// Type 1 groups items in rows of two. Any other value, including a missing type (0),
			// groups them in rows of three.
			if (type == 1){
				// this.type must be set before addSub, because addSub picks the item class from
				// it.
				this.type = Type.HORIZONTAL_IMAGE;
				if (jsonArray != null){
					addSub(jsonArray, 2);
				}
			}else {
				this.type = Type.VERTICAL_IMAGE;
				if (jsonArray != null){
					addSub(jsonArray, 3);
				}
			}
		}
	}
	
	/**
	 * Splits the array into rows of size number. For example, 7 items with number 3 give rows of
	 * 3, 3 and 1.
	 */
	private void addSub(JSONArray jsonArray, int number){
		int len = jsonArray.length();
		ArrayList<HomeItemVideo>subList = null;
		for (int i = 0; i < len; i ++){
			try {
				// A new row starts at each multiple of number. The row is added to list on its
				// last slot, and the item is added right after through the same reference. Both
				// happen before the item is parsed, so an item that fails leaves only its own slot.
				if (i % number == 0){
					subList = new ArrayList<HomeItemVideo>();
				}else if (i % number == number - 1){
					list.add(subList);
				}
				JSONObject subObject = jsonArray.getJSONObject(i);
				HomeItemVideo item = null;
				if (type == Type.HORIZONTAL_IMAGE){
					item = new HomeItemVideoShortSubject(subObject);
				}else {
					item = new HomeItemVideoNormalSubject(subObject);
				}
				subList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Adds a final partial row that never reached its last slot. Full rows were already added
		// inside the loop.
		if (len % number > 0 && subList != null){
			list.add(subList);
		}
	}

}

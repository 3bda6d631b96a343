/*
 * Turns the inner data object of a list response into one page of GameItemInfo entries plus the
 * current and total page numbers, and keeps the error code that the request read from the outer
 * response.
 */
package com.qihoo.video.game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameItemInfos {
	public List<GameItemInfo> gameIteminfos;
	public int curPage;
	public int totalPage;
	public int errorCode;
	
	/**
	 * json must be non-null; if it has no data object or no list, the result is an empty list with
	 * both page numbers at 0.
	 */
	public GameItemInfos(JSONObject json, int errorCode) {
		this.errorCode = errorCode;
		gameIteminfos = new ArrayList<GameItemInfo>();
		JSONObject jsonObject = json.optJSONObject("data");
		if (jsonObject != null) {
			curPage = jsonObject.optInt("curpage");
			totalPage = jsonObject.optInt("totalpage");

			JSONArray dataArray = jsonObject.optJSONArray("list");
			if (dataArray != null) {
				int arrayLength = dataArray.length();
				JSONObject jsonItem;
				for (int i = 0; i < arrayLength; i++) {
					jsonItem = dataArray.optJSONObject(i);
					// Array entries that are not objects are skipped rather than added as empty
					// items.
					if (jsonItem != null) {
						gameIteminfos.add(new GameItemInfo(jsonItem));
					}
				}
			}
		}
	}
}

/*
 * Fetches one page of the app market list on a background thread. The type, page and count
 * arguments become GET parameters, and the zipped response is parsed. Its data object is handed to
 * GameItemInfos together with the top-level error code.
 */
package com.qihoo.video.game;

import android.app.Activity;

import com.qihoo.video.httpservices.BaseQihooRequest;

import org.json.JSONObject;

/**
 * 获取游戏、应用、精选列表的接口
 */
public class GameListDataRequest extends BaseQihooRequest {
	public final static String GAME = "game";
	public final static String APP = "apply";
	public final static String BEST_SELECTION = "best";
	public GameListDataRequest(Activity activity, String tipsTitle, String tips) {
		super(activity, tipsTitle, tips, "appmarket");
	}

	@Override
	protected GameItemInfos doInBackground(Object... params) {
		if (params.length > 0) {
			//游戏是 GAME，应用是 APP，精选是 BEST_SELECTION "best"
			String type = (String) params[0];
			Integer curPage = (Integer) params[1];
			Integer count = (Integer) params[2];
			appendGetParameter("type", type);
			appendGetParameter("page", curPage.toString());
			appendGetParameter("count", count.toString());
			appendGetParameter("method", "appmarket.list");
			JSONObject json = parseQihooJSONObject(requestQihooZipGetResult());
			// Null is returned for an unparseable response; a response without a data object also
			// gives null, through gameItemInfos staying unset.
			if (json == null) {
				return null;
			}

			JSONObject dataResultJsonObject = json.optJSONObject("data");
			GameItemInfos gameItemInfos = null;
			if (dataResultJsonObject != null) {
				int errorCode = json.optInt("error");
				gameItemInfos = new GameItemInfos(dataResultJsonObject, errorCode);
			}
			
			// A cancelled request returns null instead of the parsed page.
			if (isCancelled()) {
				return null;
			}
			return gameItemInfos;
		}
		return null;
	}
}

/*
 * Asks the server for a player library download address, given the library type in a
 * PlayerDownloadParam.
 */
package com.qihoo.video.httpservices;

import com.qihoo.video.model.PlayerDownloadParam;

import org.json.JSONObject;

public class PlayerDownloadRequest extends BaseQihooRequest {

	public PlayerDownloadRequest() {
		super(null, null, null, "player");
	}

	/**
	 * Needs params[0] to be a PlayerDownloadParam, whose so_type is sent with a fixed so_ver of
	 * 4.6.6. Anything else returns null without sending a request.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		if (params != null && params[0] instanceof PlayerDownloadParam) {

			PlayerDownloadParam playerDownloadParam = (PlayerDownloadParam) params[0];

			appendGetParameter("method",
					"player.download");
			appendGetParameter("so_ver",
					"4.6.6");
			appendGetParameter("so_type",
					playerDownloadParam.so_type);
			JSONObject result = requestGetDataJsonObject();

			if (result == null) {
				return null;
			}

			// Returns the url field, or an empty string when the response has none.
			return result.optString("url");

		} else {
			return null;
		}
	}
}

/*
 * Queries the "episode" service with method episode.single for one episode and returns the
 * resulting EpisodeSerial, or null if cancelled.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.EpisodeSerial;

public class LetvAlbumStreamRequest extends BaseQihooRequest {
	public LetvAlbumStreamRequest(Activity activity, String tipsTitle, String message) {
		super(activity, tipsTitle, message, "episode");
	}

	@Override
	protected Object doInBackground(Object... params) {
		String videoId = null;
		String catalog = null;
		int index = -1;
		String site = null;
		String quality = null;
		// Expects id, catalog, Integer index, site and quality in that order. With fewer than five
		// params every value stays at its default and index is sent as "-1".
		if (params.length >= 5) {
			videoId = (String) params[0];
			catalog = (String) params[1];
			index = (Integer) params[2];
			site = (String) params[3];
			quality = (String) params[4];
		}
		appendGetParameter("id", videoId);
		appendGetParameter("cat", catalog);
		appendGetParameter("index", Integer.toString(index));
		appendGetParameter("site", site);
		appendGetParameter("quality", quality);
		appendGetParameter("method", "episode.single");
		// The serial is built before the cancellation check, so a cancelled run still performs the
		// request.
		EpisodeSerial serial = new EpisodeSerial(requestGetDataJsonObject(), 0);
		if (isCancelled()) {
			return null;
		}
		return serial;
	}
}

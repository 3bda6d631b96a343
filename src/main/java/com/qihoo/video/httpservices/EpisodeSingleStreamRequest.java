/*
 * Resolves one episode to an XstmInfo for playback. It fetches the episode's xstm from the episode
 * service, builds an xstm URL and runs the inherited crack on it. Input is either at least five
 * positional values or a single VideoRequestParams. Any exception inside the try is logged and
 * yields null, as do cancellation and a missing xstm.
 */
package com.qihoo.video.httpservices;

import android.content.Context;
import android.util.Log;

import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.video.model.EpisodeSerial;
import com.qihoo.video.utils.VideoRequestUtils;
import com.qihoo.video.utils.XstmUrlUtil;
import com.qihoo.xstmcrack.XstmInfo;

import org.json.JSONObject;

public class EpisodeSingleStreamRequest extends XstmQihooRequest {

	public EpisodeSingleStreamRequest(Context context) {
		super(context, "episode");
	}

	@Override
	protected XstmInfo doInBackground(Object[] arr) {
		String videoId = null;
		String cat = null;
		String site = null;
		String quality = null;
		String act = "play";
		int index = -1;
		int playerSDK=0;
        String requestSource = "selffull";
		String zsParams = null;

		// With any other input shape, every value keeps its default, including index -1, and the
		// request is still sent.
		if (arr.length >= 5) {
			videoId = (String) arr[0];
			cat = (String) arr[1];
			index = (Integer) arr[2];
			site = (String) arr[3];
			quality = (String) arr[4];
			// Act, player SDK, request source and helper params are optional positions 6 to 9. A
			// five-element call leaves act null, and that null is passed to the URL builder.
			act = (String) (arr.length >= 6 ? arr[5] : null);
			playerSDK = (Integer) (arr.length >= 7 ? arr[6] : 0);
			requestSource = (String) (arr.length >= 8 ? arr[7] : "selffull");
			zsParams = (String) (arr.length >= 9 ? arr[8] : null);
		} else if (arr.length == 1 && arr[0] instanceof VideoRequestUtils.VideoRequestParams) {
			VideoRequestUtils.VideoRequestParams videoRequestParams = (VideoRequestUtils.VideoRequestParams) arr[0];
			videoId = videoRequestParams.getVideoId();
			cat = Byte.toString(videoRequestParams.getCatalog());
			// The index string must parse as an integer; otherwise NumberFormatException escapes,
			// because this line is outside the try.
			index = Integer.parseInt(videoRequestParams.getIndex());
			site = videoRequestParams.getSiteKey();
			quality = videoRequestParams.getQualityKey();
			playerSDK=videoRequestParams.getPlayerSDK();
		    requestSource = videoRequestParams.getRequestSource();
		    zsParams = videoRequestParams.getZsParams();
		}

		appendGetParameter("id", videoId);
		appendGetParameter("cat", cat);
		appendGetParameter("index", Integer.toString(index));
		appendGetParameter("site", site);
		appendGetParameter("quality", quality);
		// The episode query always sends play; the caller's act reaches only the xstm URL.
		appendGetParameter("act", "play");

		appendGetParameter("method", "episode.single");

		try {
	        QihooLog.debug("EpisodeSingleStreamRequest", "doInBackground", "will call EpisodeSerial");
			JSONObject jsonObject = requestGetDataJsonObject();
			EpisodeSerial serialInfo = new EpisodeSerial(jsonObject, 0);
            QihooLog.debug("EpisodeSingleStreamRequest", "doInBackground", "will call EpisodeSerial end");
			if (isCancelled()) {
				return null;
			}

			if (serialInfo != null && serialInfo.xstm != null) {
				String url = XstmUrlUtil.generateXstmUrl(serialInfo.xstm, quality, act,playerSDK,requestSource, zsParams);
				Log.d("CBL_2015_9_10","EpisodeSingleStreamRequest url : " + url);
				XstmInfo xstmInfo = crack(url);
				if (xstmInfo != null) {
					// Checked again after crack, so a request cancelled in the meantime returns
					// null.
					if (isCancelled()) {
						return null;
					}
					return xstmInfo;
				} else {
					return null;
				}
			}
		} catch (Exception e) {
            QihooLog.error("EpisodeSingleStreamRequest", "doInBackground", e);
		}

		return null;
	}

}

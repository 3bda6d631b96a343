/*
 * Resolves a playable stream for one variety-show episode in two stages. It first queries the
 * "episode" service with method episode.zongyisingle to get an EpisodeSerial and takes its xstm
 * value. It then turns that value into a URL with XstmUrlUtil.generateXstmUrl and passes the URL
 * to the inherited crack call. The result is the XstmInfo from crack, or null when the task is
 * cancelled between stages or no xstm comes back.
 */
package com.qihoo.video.httpservices;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.model.EpisodeSerial;
import com.qihoo.video.utils.VideoRequestUtils;
import com.qihoo.video.utils.XstmUrlUtil;
import com.qihoo.xstmcrack.XstmInfo;

public class EpisodeSingleZyRequest extends XstmQihooRequest {

	public EpisodeSingleZyRequest(Context context) {
		super(context, "episode");
	}

	@Override
	protected Object doInBackground(Object... params) {
		String videoId = null;
		String catalog = null;
		String index = null;
		String site = null;
		String quality = null;
		String act = "play";
		String xstm = null;
		Integer player = 0;
		String requestSource = "selffull";

        String zsParams = null;
		// Two call forms are accepted. One is at least seven positional values: id, catalog,
		// index, site, quality, act and an Integer player, then an optional request source
		// defaulting to "selffull" and optional zs params. The other is a single
		// VideoRequestParams. Any other shape leaves every value at its default, so null query
		// values are sent.
		if (params.length >= 7) {
			videoId = (String) params[0];
			catalog = (String) params[1];
			index = (String) params[2];
			site = (String) params[3];
			quality = (String) params[4];
			act = (String) params[5];
			player = (Integer) params[6];
			requestSource = (params.length >=8) ? (String) params[7] : "selffull";
			zsParams = (String) ((params.length >=9) ? params[8] : null);
		}else if(params.length == 1 && params[0] instanceof VideoRequestUtils.VideoRequestParams){
			VideoRequestUtils.VideoRequestParams vrp = (VideoRequestUtils.VideoRequestParams) params[0];
			videoId = vrp.getVideoId();
			// The catalog is held as a byte here; Byte.toString turns, for example, 3 into "3" for
			// the query.
			catalog = Byte.toString(vrp.getCatalog());
			index = vrp.getIndex();
			site = vrp.getSiteKey();
			quality =  vrp.getQualityKey();
			xstm = vrp.getXstmUrl();
			player = vrp.getPlayerSDK();
			requestSource = vrp.getRequestSource();
			zsParams = vrp.getZsParams();
		}

		appendGetParameter("id", videoId);
		appendGetParameter("cat", catalog);
		appendGetParameter("index", index);
		appendGetParameter("site", site);
		appendGetParameter("quality", quality);
		appendGetParameter("act", "play");

		appendGetParameter("method", "episode.zongyisingle");

		EpisodeSerial serial = new EpisodeSerial(requestGetDataJsonObject(), 0);
		if (isCancelled()) {
			return null;
		}
		if(serial != null){
			// The server's xstm replaces any value taken from VideoRequestParams, so only the
			// fetched one feeds the URL.
			xstm = serial.xstm;
		}

        if(!TextUtils.isEmpty(xstm)){
            String url = XstmUrlUtil.generateXstmUrl(xstm, quality, act,
                    player, requestSource, zsParams);
			Log.d("CBL_2015_9_10", "EpisodeSingleZyRequest url : "+ url);
            // crack runs between two cancellation checks, so a task cancelled during it still
            // returns null instead of the info.
            XstmInfo info = crack(url);
            if (isCancelled()) {
                return null;
            }
            return info;
        }else{
            return null;
        }
	}
}

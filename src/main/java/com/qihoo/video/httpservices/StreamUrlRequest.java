/*
 * Resolves a playable stream address. doInBackground gathers the link, quality key, action, player
 * SDK, request source and zs values, either from positional arguments or from one
 * VideoRequestParams object. It builds the URL with XstmUrlUtil.generateXstmUrl and passes it to
 * the inherited crack call, returning the XstmInfo. The object and DownloadKey fields are only
 * stored so callers can read them back alongside the result.
 */
package com.qihoo.video.httpservices;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.utils.VideoRequestUtils;
import com.qihoo.video.utils.XstmUrlUtil;
import com.qihoo.xstmcrack.XstmInfo;
import com.qihoo.xstmcrack.httpservices.XstmRequest;

/**
 * 流地址请求。
 */
public class StreamUrlRequest extends XstmRequest {
	public StreamUrlRequest(Context aContext) {
		super(aContext);
	}

	/**
	 * Set as a side effect of doInBackground, so getPlayerSDK reflects the request only after the
	 * task has run.
	 */
	private int playerSDK = 0;
	private DownloadKey key = null;
	private Object obj = null;

	public int getPlayerSDK() {
		return playerSDK;
	}

	public void setObject(Object aObj) {
		obj = aObj;
	}

	public Object getObject() {
		return obj;
	}

	public void setDownloadKey(DownloadKey aKey) {
		key = aKey;
	}

	public DownloadKey getDownloadKey() {
		return key;
	}

	@Override
	protected Object doInBackground(Object... aObjs) {
		String link = null, act = null, rt = "selffull", zs = null, defalt = "normal";

		// The positional form is link and quality, then optionally action (default "play"), player
		// SDK, request source (default "selffull") and zs; a null or non-Integer SDK value falls
		// back to 0.
		if (aObjs.length >= 2) {
			link = (String) aObjs[0];
			defalt = (String) aObjs[1];
			act = aObjs.length >= 3 ? (String) aObjs[2] : "play";
			try {
				playerSDK = aObjs.length >= 4 ? (aObjs[3] == null ? 0 : (Integer) aObjs[3]) : 0;
			}catch (Exception e) {
				playerSDK = 0;
			}
			rt = aObjs.length >= 5 ? (String) aObjs[4] : "selffull";
			zs = aObjs.length >= 6 ? (String) aObjs[5] : null;
		} else if (aObjs.length == 1 && aObjs[0] instanceof VideoRequestUtils.VideoRequestParams) {
			VideoRequestUtils.VideoRequestParams req = (VideoRequestUtils.VideoRequestParams)aObjs[0];
			link = req.getXstmUrl();
			defalt = req.getQualityKey();
			// An empty quality key from VideoRequestParams falls back to "normal"; the positional
			// form keeps whatever was passed.
			if(TextUtils.isEmpty(defalt)) defalt = "normal";
			playerSDK = req.getPlayerSDK();
			act = req.getAction();
			rt = req.getRequestSource();
			zs = req.getZsParams();
		}

		// A null link, including the case of no arguments or an unrecognised single argument,
		// skips the request and returns null.
		if (link != null) {
			String url = XstmUrlUtil.generateXstmUrl(link, defalt, act, playerSDK, rt, zs);
			Log.d("StreamUrl_2015_9_10", "StreamUrlRequest url : " + url);
			XstmInfo xi = crack(url);
			Log.d("xstm", "XstmInfo= " + xi);
			if (isCancelled())
				xi = null;
			return xi;
		}
		return null;
	}


}

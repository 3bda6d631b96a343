/*
 * Sends a playback error report as a GET to a fixed report address. It carries error codes, the
 * video id, the encoded play URL, network type and app version. Nothing from the response is used.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.content.Context;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.model.VideoInfos;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.NetWorkState;

import java.net.URLEncoder;

public class ReportPlayErrorRequest extends BaseRequest {

	/**
	 * Values named for the stt parameter, which callers pass as params[7].
	 */
	public static final int STT_PLAYBACK = 0;
	public static final int STT_LIVE = 1;

	public ReportPlayErrorRequest(Activity activity, String loadingMsg,
			String failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	/**
	 * Always returns null; the request is sent only for its side effect on the server.
	 */
	@Override
	protected VideoInfos doInBackground(Object... params) {

		// Needs at least five params: e, type, f, id and url. Up to four optional ones follow: pt,
		// ec and stt, each defaulting to 0, and channel, which defaults to null.
		if (params.length >= 5) {

			Integer e = (Integer) params[0];
			Integer type = (Integer) params[1];
			String f = (String) params[2];
			String id = (String) params[3];
			String url = (String) params[4];

			String encodeUrl = url;

			// url is percent-encoded as UTF-8 before being added; a null url stays null.
			if (encodeUrl != null) {
				try {

					encodeUrl = URLEncoder.encode(encodeUrl, "UTF-8");
				} catch (Exception e1) {
				}
			}
			int pt = params.length >= 6 ? ((Integer) params[5]).intValue() : 0;
			Integer ec = (Integer) (params.length >= 7 ? params[6] : 0);
			Integer stt = (Integer) (params.length >= 8 ? params[7] : 0);
			String channel = (String) (params.length >= 9 ? params[8] : null);

			buildUrl("http://xstm.v.360.cn/report.html");

			appendGetParameter("e",
					String.valueOf(e));
			appendGetParameter("type",
					String.valueOf(type));
			appendGetParameter("id", id);
			appendGetParameter("f", f);
			appendGetParameter("url",
					encodeUrl);
			// rnd takes the current time in milliseconds, so each report has a different query.
			appendGetParameter("rnd",
					String.valueOf(System.currentTimeMillis()));
			appendGetParameter("pt",
					String.valueOf(pt));
			appendGetParameter("ec",
					String.valueOf(ec));
			appendGetParameter("stt",
					String.valueOf(stt));
			appendGetParameter("fqtg",
					10 + "");
			// ntp is 1 on Wi-Fi, and otherwise the SIM operator value from NetWorkState.
			appendGetParameter("ntp",
					getNetworkState(QihuVideoApplication.getContext()) + "");
			appendGetParameter("ver",
					AppInfo.getAppVersionName(QihuVideoApplication.getContext())
							+ "");
			appendGetParameter("channel", channel);

			requestZipGetResult();

			if (!isCancelled()) {
				return null;
			}
		}

		return null;
	}

	private int getNetworkState(Context context) {

		if (NetWorkState.isWifi(context)) {
			return 1;
		} else {
			return NetWorkState.getSimOperatorInfo(context);
		}

	}

}

/*
 * Downloads one episode in two steps. downloadVideo fills a partial DownloadKey and starts an
 * EpisodeSingleRequest with this singleton as its listener, and OnRecivedData later reads the
 * EpisodeSerial reply. A usable reply fills in the title, subtitle, xstm, refUrl and tracename,
 * then hands the key to the inherited vid-based path or to the UNKNOWN_TASK path. Any other reply
 * reports an error with a null refUrl and shows the link-failed toast. The caller's userInfo rides
 * on the request object so it can be passed back to the error listener.
 */
package com.qihoo.video.downloadutils;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.impl.VideoTaskFactory;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.video.R;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadTaskType;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.httpservices.EpisodeSingleRequest;
import com.qihoo.video.model.EpisodeSerial;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.xstmcrack.httpservices.XstmAsyncRequest;

/**
 * 智能下载工具类
 * 
 */
public class EpisodeDownloadUtils extends DownloadUtilsl implements
		XstmAsyncRequest.OnXstmRecivedDataListener {
	
	private final static String TAG = "EpisodeDownloadUtils";
	private static EpisodeDownloadUtils utils = null;

	/**
	 * Lazy singleton kept apart from the base class instance, so it has its own toast and its own
	 * listener.
	 */
	public static synchronized EpisodeDownloadUtils getInstance_2() {
		if (utils == null) {
			utils = new EpisodeDownloadUtils();
		}
		return utils;
	}

	public void downloadVideo(String videoId, byte catelog, int episode,
			WebsiteInfo website, String imagePostUrl, Object userInfo,
			String requestSource, String zsParams, boolean is3G) {
		Log.d(TAG, "downloadVideo videoId: " + videoId + ", index: " + episode);
		// website must be non-null because initDownloadKey reads its keys; the title and subtitle
		// stay unset until the reply arrives.
		DownloadKey downloadKey = initDownloadKey(videoId, catelog, episode, 
				website, imagePostUrl, is3G, requestSource ,zsParams);
		
		EpisodeSingleRequest episodeRequest = new EpisodeSingleRequest(QihuVideoApplication.getContext());
		// userInfo is stored on the request and read back in OnRecivedData, where it goes to the
		// error listener.
		episodeRequest.setObject(userInfo);
		episodeRequest.setOnXstmRecivedDataListener(this);
		// The key handed over here is read back in OnRecivedData through getDownloadKey.
		episodeRequest.executeOnPoolExecutor(new Object[] { downloadKey , requestSource, zsParams});
	}

	/**
	 * Queues a fully prepared key at once as UNKNOWN_TASK, without the existence check or the
	 * save-path copy that the inherited entry points perform.
	 */
	public void downloadVideo(DownloadKey downloadKey){
		DownloadInfo downloadInfo = new DownloadInfo(downloadKey);
		downloadInfo.taskType = DownloadTaskType.UNKNOWN_TASK;
		VideoDownloadTask downloadTask = VideoTaskFactory.getInstance().buildDownloadTask(downloadInfo);
		CommonProvider.getInstance().addDownloadTask(downloadTask, downloadKey.is3G);
		String toastContent = downloadKey.subTitle == null ? downloadKey.title : downloadKey.subTitle;
		toastContent += QihuVideoApplication.getContextString(R.string.download_add_to_cache);
		ShowToast(toastContent);
	}
	/**
	 * 初始化DownloadKey
	 * @param videoId
	 * @param catelog
	 * @param episode
	 * @param website
	 * @param imagePostUrl
	 * @param is3G
	 * @param requestSource
	 * @param zsParams
	 * @return
	 */
	private DownloadKey initDownloadKey(String videoId, byte catelog,
			int episode, WebsiteInfo website, String imagePostUrl, boolean is3G,
			String requestSource, String zsParams) {
		DownloadKey downloadKey = new DownloadKey();
		downloadKey.id = videoId;
		downloadKey.catelog = catelog;
		downloadKey.episode = episode;
		downloadKey.website = website.getWebsiteKey();
		downloadKey.coverImage = imagePostUrl;
		downloadKey.type = DownloadType.TYPE_NORMAL;
		downloadKey.quality = website.getQualityKey();
		downloadKey.is3G = is3G;
		downloadKey.requestSource = requestSource;
		downloadKey.zsParmas = zsParams;

		return downloadKey;
	}
	
	/**
	 * Only EpisodeSingleRequest replies are handled; any other request type produces no toast and
	 * no listener call.
	 */
	public void OnRecivedData(XstmAsyncRequest request, Object data) {
		if (request instanceof EpisodeSingleRequest) {
			EpisodeSingleRequest eRequest = (EpisodeSingleRequest) request;
			DownloadKey downloadKey = eRequest.getDownloadKey();
			Log.e(TAG, "OnRecivedData videoId: " + downloadKey.id + ", index: " + downloadKey.episode);
			Object userInfo = eRequest.getObject();
			if (data != null && data instanceof EpisodeSerial) {
			    EpisodeSerial value = (EpisodeSerial) data;
			    String refUrl = value.episode;
			    Log.e(TAG, "OnRecivedData refUrl: " + refUrl +", xstm: " + value.xstm);
			    // Key details are filled in only when both refUrl and xstm are present, yet the
			    // third-SDK branch below can still run without them.
			    if (refUrl != null && value.xstm != null && value.xstm.length() > 0) {
			        improveDownloadKey(downloadKey, value);
			    }
			    // A third-SDK site with a vid takes priority over xstm and goes through the vid
			    // path, which stores the vid as xstm.
			    if (WebsiteInfo.isThirdSDKPlay(value.playSDk) && !TextUtils.isEmpty(value.vid)) {
			        downloadWithLeshiSdk(downloadKey, value.vid);
			        return;
			    }
			    if (value.xstm != null && value.xstm.length() > 0) {
			        downloadWithQvodSdk(downloadKey);
			        return;
			    }
			}
			// Reached for a null or non-EpisodeSerial reply, or when neither a vid nor an xstm is
			// usable; refUrl is passed as null.
			notifyDownloadStatusError(null, downloadKey.episode, userInfo);
			ShowToast(R.string.download_request_link_failed);
			
			
		}
	}
	
	/** 完善DownloadKey信息 */
	private void improveDownloadKey(DownloadKey downloadKey, EpisodeSerial value) {
		if (downloadKey == null)
			return;
		if (value.title != null) {
			// Html.fromHtml strips markup and decodes entities from the server title.
			downloadKey.title = Html.fromHtml(value.title).toString();
			String playIndex = "";
			// 从第一集开始
			if (downloadKey.catelog != 1) {
				// For any catelog except 1, every "$" in episode_title is replaced by the
				// one-based episode number, so episode 0 with "Episode $" gives "Episode 1". For
				// catelog 1 the subtitle is just the title.
				playIndex = QihuVideoApplication
						.getContextString(R.string.episode_title);
				playIndex = playIndex.replaceAll("\\" + "$",
						(downloadKey.episode + 1) + "");
			}
			
			downloadKey.subTitle = downloadKey.title + playIndex;
		}
		Log.d(TAG, "downloadKey.website: " + downloadKey.website);
		Log.d(TAG, "downloadKey.title: " + downloadKey.title);
		Log.d(TAG, "downloadKey.subTitle: " + downloadKey.subTitle);
		Log.d(TAG, "downloadKey.xstm: " + value.xstm);
		Log.d(TAG, "downloadKey.tracename: " + value.tracename);
		
		// These three fields are copied even when value.title is null.
		downloadKey.xstm = value.xstm;
		downloadKey.refUrl = value.episode;
		downloadKey.tracename = value.tracename;
	}
	
	/**
	 * Hides the base getInstance, so a call through this class returns the episode singleton.
	 */
	public static DownloadUtilsl getInstance() {
		return getInstance_2();
	}
}

/*
 * Queues a single video, episode 0, for download, either at once from details the caller already
 * has or from a DownloadStreamUrlRequest reply. A reply with errorCode 0 and a non-empty xstm goes
 * to the inherited vid path when the player SDK is a third-party one and a vid is present, and to
 * the UNKNOWN_TASK path otherwise. Any other reply reports the key's refUrl to the error listener
 * and shows the link-failed toast.
 */
package com.qihoo.video.downloadutils;

import android.text.TextUtils;

import com.qihoo.download.impl.VideoTaskFactory;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.video.R;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadTaskType;
import com.qihoo.video.httpservices.DownloadStreamUrlRequest;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.xstmcrack.XstmInfo;
import com.qihoo.xstmcrack.httpservices.XstmAsyncRequest;

/**
 * 单视频的下载工具类
 */
public class SingleVideoDownloadUtils extends DownloadUtilsl implements XstmAsyncRequest.OnXstmRecivedDataListener{

	private static SingleVideoDownloadUtils utils = null;

	public static synchronized SingleVideoDownloadUtils getInstance_2() {
		if (utils == null) {
			utils = new SingleVideoDownloadUtils();
		}
		return utils;
	}


    /**
     * Queues right away with episode 0 and UNKNOWN_TASK, and unlike the inherited entry points
     * runs no existence check and does not copy the save path.
     */
    public void downloadVideo(String xstm, String videoId,byte catelog, String refurl, String website, String imagePostUrl,String title,String subTitle,
    		String quality, int playerSDK, String requestSource, String zsParams, boolean is3G,String tracename) {

    	DownloadKey downloadKey = new DownloadKey();
    	downloadKey.id = videoId;
    	downloadKey.catelog = catelog;
    	downloadKey.xstm = xstm;
    	downloadKey.refUrl = refurl;
    	downloadKey.episode = 0;
    	downloadKey.website = website;
    	downloadKey.coverImage = imagePostUrl;
    	downloadKey.title = title;
    	downloadKey.subTitle = subTitle;
    	downloadKey.quality = quality;
    	downloadKey.is3G = is3G;
    	downloadKey.tracename = tracename;
    	downloadKey.requestSource = requestSource;
    	downloadKey.zsParmas = zsParams;

		DownloadInfo downloadInfo = new DownloadInfo(downloadKey);
		downloadInfo.taskType = DownloadTaskType.UNKNOWN_TASK;
		VideoDownloadTask downloadTask = VideoTaskFactory.getInstance().buildDownloadTask(downloadInfo);
		CommonProvider.getInstance().addDownloadTask(downloadTask, downloadKey.is3G);
		String toastContent = downloadKey.subTitle == null ? downloadKey.title : downloadKey.subTitle;
		toastContent += QihuVideoApplication.getContextString(R.string.download_add_to_cache);
		ShowToast(toastContent);
	}

	/**
	 * Handles only DownloadStreamUrlRequest replies; others are ignored.
	 */
	public void OnRecivedData(XstmAsyncRequest results,Object data) {
		if (results instanceof DownloadStreamUrlRequest) {
			DownloadStreamUrlRequest dRequest = (DownloadStreamUrlRequest) results;
			DownloadKey downloadKey = dRequest.getDownloadKey();
			int playerSDK = dRequest.getPlayerSDK();
			if (data != null && data instanceof XstmInfo){
			    XstmInfo value = (XstmInfo)data;
				if (value.errorCode == 0 && value.xstm != null && value.xstm.length() > 0) {
					// 外部sdk播放且有vid时用vid下载
					if (WebsiteInfo.isThirdSDKPlay(playerSDK) && !TextUtils.isEmpty(value.vid)) {
						downloadWithLeshiSdk(downloadKey, value.vid);
					} else {
						downloadWithQvodSdk(downloadKey);
					}
				} else {
					// Failures report the key's refUrl, episode 0 and no userInfo.
					notifyDownloadStatusError(downloadKey.refUrl, 0, null);
					ShowToast(R.string.download_request_link_failed);
				}
			}else{
				notifyDownloadStatusError(downloadKey.refUrl, 0, null);
				ShowToast(R.string.download_request_link_failed);
			}
			
		}
	}

	/**
	 * Hides the base getInstance, so a call through this class returns the single-video singleton.
	 */
	public static DownloadUtilsl getInstance() {
		return getInstance_2();
	}
}

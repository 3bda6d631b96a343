/*
 * Downloads the player's native library archive chosen for this device's CPU, with the save path
 * fixed in the constructor. When prepared, the task asks a player-download request for the archive
 * URL. A String reply is added as the URL and the download starts. Any other reply sets status 50
 * and notifies listeners, and SoDownloadManager treats that status as failure.
 */
package com.qihoo.download.impl.so;

import android.content.Context;

import com.qihoo.download.base.BaseDownloadTask;
import com.qihoo.qplayer.CpuUtils;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.PlayerDownloadRequest;
import com.qihoo.video.model.PlayerDownloadParam;

/**
 * @ClassName: SoDownloadTask
 * @Description:视频在线播放器文件task
 */
class SoDownloadTask extends BaseDownloadTask implements
		AsyncRequest.OnRecivedDataListener {
	private String savePath;

	public SoDownloadTask(Context context) {
		super();
		// Defaults to armeabi. An ARMv7 CPU gets armeabi-v7a, with -neon added when NEON is
		// present. Example: an ARMv7 CPU with NEON saves to the files directory as
		// armeabi-v7a-neon.zip.
		String cpuType = "armeabi";
		CpuUtils.CpuInfo cpu = CpuUtils.getCpuInfo();
		if (cpu.hasArmV7) {
			if (cpu.hasNeon) {
				cpuType = "armeabi-v7a-neon";
			} else {
				cpuType = "armeabi-v7a";
			}
		}
		cpuType += ".zip";
		savePath = context.getFilesDir().getPath() + "/" + cpuType;
	}

	@Override
	protected String createSavePath() {
		return savePath;
	}

	@Override
	protected void downloadPrepared() {
		PlayerDownloadParam param = new PlayerDownloadParam();
		PlayerDownloadRequest task = new PlayerDownloadRequest();
		task.setOnRecivedDataListener(this);
		task.executeOnPoolExecutor(param);
	}

	@Override
	public void OnRecivedData(AsyncRequest request, Object response) {
		if (response != null && response instanceof String) {
			String jsonResult = (String) response;
			// The reply text is used directly as the download URL.
			addDownloadUrl(jsonResult);
			downloadFile();
		} else {
			setDownloadStatus(50);
			notifyTaskStatusChanged();
		}
	}

}

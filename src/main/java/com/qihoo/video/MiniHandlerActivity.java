/*
 * Starts an offline download of one video described by the launching Intent's extras, then closes.
 * onCreate checks the network first: with no network it shows a toast and finishes, on 3G it asks
 * for confirmation, and otherwise it proceeds. getDataAndDownload copies the extras into fields,
 * offLineVideo checks the default SD card, and downloadVideo passes those fields to
 * SingleVideoDownloadUtils, shows a toast and finishes.
 */
package com.qihoo.video;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.video.downloadutils.SingleVideoDownloadUtils;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.DownloadCheckedSDCardUtil;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.BuyDataUsageAlertDialog;

/*
 * 从 Intent 中读取视频信息，直接开始离线下载。
 */
public class MiniHandlerActivity extends FrameActivity {
	private DownloadCheckedSDCardUtil checkedSDCardUtil = null;
	/**
	 * Filled from the Intent extras by getDataAndDownload and read by downloadVideo; catlog comes
	 * from the cat key.
	 */
	String title = null;
	byte catlog = 0;
	String videoId = null;
	String imagePosterUrl = null;
	String xstm = null;
	String defaultLink = null;
	String websiteKey = null;
	String qualityKey = null;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchFrom = 1;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		if (NetWorkState.isNetworkAvailable(this)) {
			if (NetWorkState.is3G(this)) {
				// On 3G the positive button cancels and finishes, while the negative button
				// continues the download; dismissing the dialog also finishes.
				new BuyDataUsageAlertDialog(this).setMessage(R.string.netword_3g_alert_download)
						.setPositiveButton(com.qihoo.video.user.R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton(R.string.continue_download, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getDataAndDownload(true);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						}).show();
			} else {
				getDataAndDownload(false);
			}
		} else {
			Toast.makeText(this, com.qihoo.video.user.R.string.network_invaild, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void getDataAndDownload(boolean is3G) {
		Bundle bundleData = getIntent().getExtras();
		// Without extras nothing is read and no download starts.
		if (bundleData != null) {
			title = IntentParser.BundleParser.getString("title", bundleData);
			catlog = IntentParser.BundleParser.getByte("cat", bundleData);
			videoId = IntentParser.BundleParser.getString("videoId", bundleData);
			imagePosterUrl = IntentParser.BundleParser.getString("posterImageUrl", bundleData);
			xstm = IntentParser.BundleParser.getString("xstm", bundleData);
			defaultLink = IntentParser.BundleParser.getString("defaultLink", bundleData);
			websiteKey = IntentParser.BundleParser.getString("websiteKey", bundleData);
			qualityKey = IntentParser.BundleParser.getString("qualityKey", bundleData);
			offLineVideo(is3G);
		}
	}

	private void offLineVideo(final boolean is3G) {
		// 检查默认sdk卡是否可用,不可用返回false
		if (checkedSDCardUtil == null) {
			checkedSDCardUtil = new DownloadCheckedSDCardUtil(this);
			checkedSDCardUtil
					.setonDownloadCheckedSDCardUtilListener(new DownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener() {

						@Override
						public void onDownloadingVideo() {
							downloadVideo(is3G);
						}
					});
		}
		if (!checkedSDCardUtil.getCheckedDefaultSDCard()) {
			return;
		}
		downloadVideo(is3G);
	}

	private void downloadVideo(boolean is3G) {
		// The success toast text depends on whether clone info is present.
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			showToast(this, R.string.offline_success_zhushou_clone);
		} else {
			showToast(this, R.string.offline_success_zhushou);
		}
		SingleVideoDownloadUtils instance = SingleVideoDownloadUtils.getInstance_2();
		instance.downloadVideo(xstm, videoId, catlog, defaultLink, websiteKey, imagePosterUrl, title, "", qualityKey, 0,
				"shouzhusimple", zsParams, is3G, null);
		finish();
	}

	/**
	 * Reuses one Toast so that a new message replaces the text instead of queuing; ids of zero or
	 * less are ignored.
	 */
	private void showToast(Context context, int stringId) {
		if (stringId <= 0) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(stringId);
		}
		mToast.show();
	}
}

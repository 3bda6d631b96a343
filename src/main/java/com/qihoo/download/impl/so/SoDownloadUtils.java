/*
 * Decides when the player starts whether the native player library must be downloaded, and if so
 * drives the download with the user's consent. loadSo initialises the player at once when the
 * library exists. Otherwise it reads an optional Boolean first argument as isLocalFile and calls
 * downloadSo. downloadSo first registers the listener, then downloads directly on non-3G networks,
 * asks through a dialog on 3G when isLocalFile is true, and offers network settings or exit when
 * there is no network.
 */
package com.qihoo.download.impl.so;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.qihoo.qplayer.QUtils;
import com.qihoo.video.R;
import com.qihoo.video.utils.NetWorkState;

/**
 * @ClassName: SoDownloadUtils
 * @Description:下载播放核心库
 */
public class SoDownloadUtils {

	/**
	 * @Description: 传入上下文，判断是否需要下载
	 */
    public static void loadSo(Context context, SoDownloadManager.IDowloadSoListener dowloadSoListener, Object... params) {
    	Log.e("SoDownloadUtils", "prepareAsyn");
    	if (SoDownloadManager.getInstance().needDownloadSo(context)) {
	    	Log.e("SoDownloadUtils", "needDownloadSo: true");
	    	Boolean isLocalFile = false;
	    	// Only a Boolean first argument counts; anything else, or no arguments, leaves
	    	// isLocalFile false.
	    	if (params != null && params.length > 0) {
	        	Log.e("SoDownloadUtils", "isLocalFile" + params[0]);
	        	if (params[0] instanceof Boolean) {
	        		isLocalFile = (Boolean) params[0];
	        	}
	    	}
	    	downloadSo(context, dowloadSoListener, isLocalFile);
    	} else {
	    	Log.e("SoDownloadUtils", "needDownloadSo: false");
    		QUtils.init();
    	}
	}
    
    /**
     * 下载 so，动态加载媒体播放核心库
     */
    private static void downloadSo(final Context context, SoDownloadManager.IDowloadSoListener dowloadSoListener, final boolean isLocalFile) {
		SoDownloadManager.getInstance().addListener(dowloadSoListener);
		if (NetWorkState.isNetworkAvailable(context)) {// 判断是否能联网
			if (NetWorkState.is3G(context)) {
				if (context instanceof Activity) {
					final Activity activity = (Activity) context;
					// When isLocalFile is true the user is asked before downloading on 3G; when
					// false the download starts without asking.
					if (isLocalFile) {
						new AlertDialog.Builder(context).setTitle(R.string.so_download_title).setMessage(R.string.so_download_3g_message).setPositiveButton(R.string.so_download_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SoDownloadManager.getInstance().downloadSo(context);
							}
						}).setNegativeButton(R.string.so_download_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 关闭播放视频页面
								SoDownloadManager.getInstance().notifyDownloadFailure();
								if (activity != null && !activity.isFinishing()) {
									activity.finish();
								}
							}
						}).show();
					} else {
						SoDownloadManager.getInstance().downloadSo(context);
					}
				}
			} else { // 非3G网络，直接下载
				SoDownloadManager.getInstance().downloadSo(context);
			}
		} else { // 无网络，提示设置网络
			if (context instanceof Activity) {
				final Activity activity = (Activity) context;
				new AlertDialog.Builder(context).setTitle(R.string.so_download_title).setMessage(R.string.so_download_no_network).setPositiveButton(R.string.so_download_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						// 判断手机系统的版本 即API大于10 就是3.0或以上版本
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									android.provider.Settings.ACTION_SETTINGS);
						} else {
							intent = new Intent();
							intent.setClassName("com.android.settings", "com.android.settings.Settings");
						}
						// The Activity finishes right after settings open, so the player page
						// closes on this path too, and listeners are not notified.
						context.startActivity(intent);
						if (activity != null && !activity.isFinishing()) {
							activity.finish();
						}
					}
				}).setNegativeButton(R.string.so_download_exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭播放视频页面
						SoDownloadManager.getInstance().notifyDownloadFailure();
						if (activity != null && !activity.isFinishing()) {
							activity.finish();
						}
					}
				}).show();
			}
		}
    }

    private static Thread armv7UnZipThread;
}

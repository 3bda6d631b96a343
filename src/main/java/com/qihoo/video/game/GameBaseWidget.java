/*
 * Base pager widget that receives game download and install or uninstall events, with empty
 * callbacks for subclasses to override. onCreate registers it with the shared download manager and
 * install receiver, and onDestory removes it. The two calls must be paired, or the shared
 * instances keep a reference to the widget after it is gone.
 */
package com.qihoo.video.game;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.base.AbsDownloadTaskManager;
import com.qihoo.video.widget.ViewPagerWidget;

public class GameBaseWidget extends ViewPagerWidget implements AbsDownloadTaskManager.IDownloadManagerListener,GameInstallReceiver.AppInstalledListener{

	public GameBaseWidget(Context context) {
		// Delegates with null attributes so both constructors share one path.
		this(context, null);
	}

	public GameBaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDownloadStatusChanged(AbsDownloadTask task) {}

	@Override
	public void onDownloadSizeChanged(AbsDownloadTask task) {}

	@Override
	public void onSpeedSizeChanged(AbsDownloadTask task) {}

	@Override
	public void onNetWorkContected() {}

	@Override
	public void OnAddView() {}

	@Override
	public void OnRemoveView() {}

	@Override
	public void refresh() {}

	@Override
	public void onInstalled(String packageName) {}

	@Override
	public void onUninstalled(String packageName) {}

	public void onCreate() {
		GameDownloadManager.getInstance().addDownloadManagerListener(this);
		GameInstallReceiver.getInstance().addListener(this);
	}

	public void onDestory() {
		GameDownloadManager.getInstance().deleteDownloadManagerListener(this);
		GameInstallReceiver.getInstance().removeListener(this);
	}

	@Override
	public void OnReLoad() {
	}

}

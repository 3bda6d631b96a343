/*
 * Checks the server for a newer app version and takes the user, or the background, through
 * downloading and installing it. A check starts with checkUpgrade, which sends an UpgradeRequest
 * and receives the reply in OnRecivedData. That reply is kept in the value field and routed to one
 * of four paths: a forced-upgrade dialog, a silent Wi-Fi download, an optional-upgrade dialog, or
 * the library's UpdateManager. Downloads go through the shared AppUpdateManager, which calls back
 * onUpdateFinished, where a finished silent download may lead to an install prompt. Postponing
 * records the version and a deferral time in AppSettings, which later decide whether that prompt
 * appears.
 */
package com.qihoo.video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.appstore.updatelib.UpdateManager;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppUpdateManager;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.UpgradeRequest;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.model.CheckUpgrade;
import com.qihoo.video.user.R;

import java.util.HashMap;

public class AppUpgrade implements AsyncRequest.OnRecivedDataListener, AppUpdateManager.IAppUpdateListener {
	/**
	 * Must be an Activity, because requests, dialogs and finish() calls all cast it.
	 */
	private Context mContext = null;
	/**
	 * Installed version code, read at the start of each request and compared with the server's
	 * version in OnRecivedData.
	 */
	private int mVersionCode = 0;
	/**
	 * Whether the last check was automatic. It picks forced or silent handling over dialogs and
	 * suppresses the no-upgrade toast.
	 */
	private boolean isAuto = false;
	/**
	 * Deferral passed to DateUtil.getFutureTime when the user postpones or when startUpgrade runs.
	 */
	private static int upgradeDelay = 1;
	private AppUpdateManager mAppUpdateManager;
	/**
	 * When false, OnRecivedData ignores replies. Only the three-argument checkUpgrade changes it,
	 * so a false value persists across later two-argument calls.
	 */
	private boolean mShowDailog = true;
	private static final int AUTO_UPDATE = 1;   //自动升级
	private static final int CLICK_UPDATE = 2;	//点击升级

	public AppUpgrade(Context context) {
		this.mContext = context;
		mAppUpdateManager = AppUpdateManager.getInstance();
	}

	public void checkUpgrade(boolean auto, HashMap<String, String> param) {
		requestUpgrade(auto, param, this);
	}
	
	public void checkUpgrade(boolean auto, HashMap<String, String> param, boolean showDailog) {
		mShowDailog = showDailog;
		requestUpgrade(auto, param, this);
	}

	private void requestUpgrade(boolean auto, HashMap<String, String> param, AsyncRequest.OnRecivedDataListener listener) {
		// Captured here, so the comparison in OnRecivedData uses the version installed when this
		// check began.
		mVersionCode = AppInfo.getAppVersionCode();
		this.isAuto = auto;
		String titleString = null;
		String messageString = null;
		// Manual checks pass a title and message to UpgradeRequest; automatic checks pass null for
		// both.
		if (!isAuto) {
			titleString = mContext.getResources().getString(R.string.check_upgrade);
			messageString = mContext.getResources().getString(R.string.message_upgrade_dialog);
		}
		// Throws ClassCastException unless mContext is an Activity.
		UpgradeRequest upgradeRequest = new UpgradeRequest((Activity) mContext, titleString, messageString);
		upgradeRequest.setOnRecivedDataListener(listener);
		// Sent as the first request argument: 1 for automatic checks, 2 for user-initiated ones.
		int autoUpdate = auto ? AUTO_UPDATE : CLICK_UPDATE;
		upgradeRequest.executeOnPoolExecutor(String.valueOf(autoUpdate), param);
		// Stamped when the request is dispatched, not when a reply arrives, so a request that
		// never answers still counts as a check.
		AppSettings.getInstance().setLastCheckUpgradeTime(System.currentTimeMillis());
	}

	/**
	 * Last successful reply. onUpdateFinished and showInstallDialog read it to match the download
	 * URL and to show the changelog.
	 */
	private CheckUpgrade value;

	/**
	 * Optional-upgrade dialog for a manual check. It shows the changelog and either starts a
	 * visible download or records a postponement.
	 */
	private void doUpgradeApp(final CheckUpgrade value) {
		final Activity activity = (Activity) mContext;
		// Skips the dialog when the activity is finishing, so no window is attached to a closing
		// activity.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String buttonUpgrade = mContext.getResources().getString(R.string.button_upgrade);
		String titleUpgrade = mContext.getResources().getString(R.string.title_upgrade_dialog);
		String buttonUpgradeLater = mContext.getResources().getString(R.string.button_upgrade_after);
		LayoutInflater adbInflater = LayoutInflater.from(mContext);
        View eulaLayout = adbInflater.inflate(R.layout.dialog_message, null);
        TextView messTextView = (TextView)eulaLayout.findViewById(R.id.tips_msg);
		messTextView.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		messTextView.setText(value.log);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
		.setTitle(titleUpgrade)
		.setView(eulaLayout)
		.setPositiveButton(
				buttonUpgrade,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						// Checks run in order: URL present, storage usable, enough space, any
						// network, then Wi-Fi. The first failing check shows a toast, except a
						// null URL, which silently does nothing.
						if (value.upgradeUrl == null) {
							return;
						}
						if (SDCardManager
								.getInstance().haveSDCardUsable()) {
							if (SDCardManager
									.getInstance()
									.isCanDownload()) {
								if (NetWorkState
										.isNetworkAvailable(mContext)) {
									if (NetWorkState
											.isWifi(mContext)) {
										// 如果当前网络是wifi就直接下载
										startUpgrade(value, false);
									} else {
										// On mobile data the download starts only after a second
										// confirmation; cancelling does nothing.
										new android.app.AlertDialog.Builder(
												mContext)
												.setTitle(
														R.string.reminding)
												.setMessage(
														R.string.nowifi_use_data_net)
												.setPositiveButton(
														R.string.common_ok,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																startUpgrade(value, false);
															}
														})
												.setNegativeButton(
														R.string.cancel,
														null).show();
									}
								} else {
									Toast.makeText(
											mContext,
											mContext.getResources()
													.getString(
															R.string.without_network),
											Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(
										mContext,
										R.string.no_more_external_memory,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							String tip = mContext
									.getResources()
									.getString(
											R.string.sdcard_not_exist);
							Toast.makeText(mContext, tip,
									Toast.LENGTH_SHORT)
									.show();
						}
					}
				})
		.setNegativeButton(
				buttonUpgradeLater,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						// Postponing records this version and a future time, and onUpdateFinished
						// compares both before offering installation.
						AppSettings
						.getInstance()
						.setNotUpgradeVersion(
								value.version);
						AppSettings
								.getInstance()
								.setNotUpgradeTime(
										DateUtil.getFutureTime(upgradeDelay));
					}
				}).setCancelable(false);
		
		dialog.show();
	}

	/**
	 * Mandatory-upgrade dialog for automatic checks where the server sets forceUpgrade to 1;
	 * refusing closes the activity.
	 */
	private void forcedUpgrade(final CheckUpgrade value) {
		final Activity activity = (Activity) mContext;
		Log.d("AppUpgrade", "forcedUpgrade activity: " + activity);
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String buttonUpgrade = mContext.getResources().getString(R.string.button_upgrade);
		String titleUpgrade = mContext.getResources().getString(R.string.title_upgrade_dialog);
		String buttonUpgradeLater = mContext.getResources().getString(R.string.button_upgrade_forced);
		LayoutInflater adbInflater = LayoutInflater.from(mContext);
        View eulaLayout = adbInflater.inflate(R.layout.dialog_message, null);
        TextView messTextView = (TextView)eulaLayout.findViewById(R.id.tips_msg);
		messTextView.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// The changelog gets the version name and size appended only when the log itself is
		// non-empty. For example, log "Fixes", name "5.2" and size "20M" yield "Fixes", a blank
		// line, the version label with 5.2, then the size label with 20M. An empty log leaves the
		// layout's own text.
		if (!TextUtils.isEmpty(value.log)) {
			String msg = value.log;
			if (!TextUtils.isEmpty(value.versionName)) {
				msg += "\n\n" + mContext.getString(R.string.version_name) +  value.versionName;
			}
			if (!TextUtils.isEmpty(value.appSize)) {
				msg += "\n" + mContext.getString(R.string.app_size) +  value.appSize;
			}
			messTextView.setText(msg);
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
		.setTitle(titleUpgrade)
		.setView(eulaLayout)
		.setPositiveButton(
				buttonUpgrade,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						if (value.upgradeUrl == null) {
							return;
						}
						// Same chain of checks as in doUpgradeApp, but downloads go through
						// startForceUpgrade, and refusing mobile data finishes the activity.
						if (SDCardManager
								.getInstance().haveSDCardUsable()) {
							if (SDCardManager
									.getInstance()
									.isCanDownload()) {
								if (NetWorkState
										.isNetworkAvailable(mContext)) {
									if (NetWorkState
											.isWifi(mContext)) {
										// 如果当前网络是wifi就直接下载
										startForceUpgrade(value);
									} else {
										new android.app.AlertDialog.Builder(
												mContext)
												.setTitle(
														R.string.reminding)
												.setMessage(
														R.string.nowifi_use_data_net)
												.setPositiveButton(
														R.string.common_ok,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																startForceUpgrade(value);
															}
														})
												.setNegativeButton(
														R.string.cancel,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// 强制更新取消退出应用
																if (mContext != null 
																		&& mContext instanceof Activity) {
																	((Activity) mContext).finish();
																}
															}
														}).show();
									}
								} else {
									Toast.makeText(
											mContext,
											mContext.getResources()
													.getString(
															R.string.without_network),
											Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(
										mContext,
										R.string.no_more_external_memory,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							String tip = mContext
									.getResources()
									.getString(
											R.string.sdcard_not_exist);
							Toast.makeText(mContext, tip,
									Toast.LENGTH_SHORT)
									.show();
						}
					}
					
				})
		.setNegativeButton(
				buttonUpgradeLater,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						// Declining a forced upgrade closes the host activity instead of recording
						// a postponement.
						activity.finish();
					}
				}).setCancelable(false);
		
		dialog.show();
	}
	
	/**
	 * Requires an Activity context and hands the download to a new ForceAppUpgrade, rather than
	 * calling AppUpdateManager directly as startUpgrade does.
	 */
	private void startForceUpgrade(final CheckUpgrade value) {
		// 判断：当前界面和上下文
		if (mContext == null 
				|| !(mContext instanceof Activity)) { // 上下文为空或者上下文不是activity直接返回
			return;
		}
		new ForceAppUpgrade((Activity) mContext).startDownLoad(value);
	}

	/**
	 * Starts or adjusts a download through AppUpdateManager. isSilentDownload is true only for the
	 * background download started by autoUpgrade.
	 */
	private void startUpgrade(CheckUpgrade value, boolean isSilentDownload) {
		if (mAppUpdateManager != null && value != null) {
			// A download already running for the same URL is not restarted. A user-initiated call
			// only turns an existing silent download into a non-silent one.
			boolean isDownloading = mAppUpdateManager.isDownloading(value.upgradeUrl);
			if (isDownloading) {
				if (!isSilentDownload && mAppUpdateManager.isSilentDownload(value.upgradeUrl)) {
					mAppUpdateManager.setIsSilentDownload(value.upgradeUrl, false);
				}
			} else {
				// Registers this instance so that onUpdateFinished is called when the download
				// ends.
				mAppUpdateManager.setAppUpdateListener(this);
				mAppUpdateManager.updateApp(value.upgradeUrl, value.version, isSilentDownload);
			}
		}
		// Runs even when nothing was started, pushing the deferral time forward on every call.
		AppSettings.getInstance().setNotUpgradeTime(
		DateUtil.getFutureTime(upgradeDelay));
	}

	/**
	 * Silent path for automatic, non-forced upgrades. It downloads only with usable storage,
	 * enough space and Wi-Fi, and otherwise does nothing, with no message.
	 */
	private void autoUpgrade(CheckUpgrade value) {
		if (SDCardManager.getInstance().haveSDCardUsable()) {
			if (SDCardManager.getInstance().isCanDownload()) {
				if (NetWorkState.isWifi(mContext)) {
					startUpgrade(value, true);
				}
			}
		}
	}

	/**
	 * Reply handler for the upgrade request; only errcode 0 replies act, and any other code or
	 * non-CheckUpgrade data is ignored. Example: installed 100 and server 101 on an automatic
	 * check go to forcedUpgrade when forceUpgrade is 1, and to autoUpgrade otherwise. A manual
	 * check goes to doUpgradeApp when clone info is set, otherwise to UpdateManager.checkUpdate.
	 */
	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		Log.d("AppUpgrade", "OnRecivedData mShowDailog: " + mShowDailog + ", data: " + data);
		if (!mShowDailog) {
			return;
		}
		if (data != null && data instanceof CheckUpgrade) {
			final CheckUpgrade value = (CheckUpgrade) data;
			// Stored for onUpdateFinished, which runs later from a download callback.
			this.value = value;
			Log.d("AppUpgrade", "OnRecivedData requestValue.errcode: " + value.errcode);
			if (value.errcode == 0) {

				AppSettings.getInstance().setShowUpgrade(true);
				Log.d("AppUpgrade", "OnRecivedData requestValue.version: " + value.version
				+ ", mVersionCode: " + mVersionCode + ", isAuto: " + isAuto
				+ ", forceUpgrade: " + value.forceUpgrade);
				// Equal or lower server versions count as up to date, and only manual checks say
				// so with a toast.
				if (value.version > mVersionCode) {
					if (isAuto) {
						if (1 == value.forceUpgrade) {
							forcedUpgrade(value);
						} else {
							autoUpgrade(value);
						}
						
					} else {
						if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
							doUpgradeApp(value);
						}else{
							UpdateManager.checkUpdate(mContext);
						}
						
					}
				} else {
					if (!isAuto) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.no_upgrade),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}

	/**
	 * Ignores callbacks for other URLs or those arriving before any reply, and unregisters this
	 * listener first on a match. Only successful silent downloads can prompt installation. A
	 * version newer than the postponed one is offered; the postponed version is offered once
	 * DateUtil.getCurrentTime passes the stored deferral time; an older one never is. Example:
	 * postponed 120 and finished 121 shows the dialog, while finished 120 before the deferral time
	 * only logs.
	 */
	@Override
	public void onUpdateFinished(AppDownloadInfo info, boolean isSuccess) {
		if (value == null || info == null || !info.mDownloadUrl.equals(value.upgradeUrl)) {
			return;
		}
		mAppUpdateManager.setAppUpdateListener(null);
		if (isSuccess && info.mIsSilentDownload) {
			int unVersion = AppSettings.getInstance().getNotUpgradeVersion();
			Log.d("zj", "onUpdateFinished unVersion: " + unVersion + ", value.version: " + value.version);
			if (value.version > unVersion) {
				showInstallDialog(info);
			} else if (value.version == unVersion) {
				long unTime = AppSettings.getInstance().getNotUpgradeTime();
				if (DateUtil.getCurrentTime() > unTime) {
					showInstallDialog(info);
				} else {
					Log.d("zj", "onUpdateFinished no showInstallDialog: " + unTime + ", DateUtil.getCurrentTime(): " + DateUtil.getCurrentTime());
				}
			}
		}
	}

	@Override
	public void onUpdateProgressChanged(AppDownloadInfo info, int progress) {
		
	}
	
	/**
	 * Install prompt after a silent download. It is shown only while the activity is resumed and
	 * not finishing; otherwise the prompt is dropped.
	 */
	private void showInstallDialog(final AppDownloadInfo info) {
		final Activity activity = (Activity) mContext;
		Log.d("zj", "showInstallDialog activity: " + activity);
		if (value == null || activity == null || activity.isFinishing() || !Utils.isResumeActivity(activity)) {
			return;
		}
		String buttonUpgrade = mContext.getResources().getString(R.string.button_upgrade_now);
		String titleUpgrade = mContext.getResources().getString(R.string.title_upgrade_dialog);
		String buttonUpgradeLater = mContext.getResources().getString(R.string.button_upgrade_later);
		LayoutInflater adbInflater = LayoutInflater.from(mContext);
        View eulaLayout = adbInflater.inflate(R.layout.dialog_message, null);
        TextView messTextView = (TextView)eulaLayout.findViewById(R.id.tips_msg);
		messTextView.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		messTextView.setText(value.log);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
		.setTitle(titleUpgrade)
		.setView(eulaLayout)
		.setPositiveButton(
				buttonUpgrade,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						// Installation is delegated to AppUpdateManager.installBySystem with the
						// downloaded file's info.
						if (mAppUpdateManager != null) {
							mAppUpdateManager.installBySystem(info);
						}
					}
				})
		.setNegativeButton(
				buttonUpgradeLater,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						// Postponing here uses a fixed deferral of 1L rather than upgradeDelay,
						// and records the version that onUpdateFinished compares against.
						AppSettings
						.getInstance()
						.setNotUpgradeVersion(
								value.version);
						AppSettings
								.getInstance()
								.setNotUpgradeTime(
										DateUtil.getFutureTime(1L));
					}
				}).setCancelable(false);
		
		dialog.show();
	}
}

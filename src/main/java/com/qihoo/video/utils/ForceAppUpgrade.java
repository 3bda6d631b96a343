/*
 * Runs a forced app upgrade and shows its progress. startDownLoad registers this object with
 * AppUpdateManager and starts the download once. The manager's progress and finish callbacks post
 * messages to a Handler, which passes them to updateDownloadStatus on the Handler's thread. A
 * progress message builds and shows a non-cancelable progress dialog on first use; success
 * dismisses it and finishes the activity, while failure dismisses it and shows a toast. The
 * startDownloading flag is shared by the start guard, the status messages and the dialog button.
 */
package com.qihoo.video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppUpdateManager;
import com.qihoo.video.R;
import com.qihoo.video.model.CheckUpgrade;

import java.lang.reflect.Field;

public class ForceAppUpgrade implements AppUpdateManager.IAppUpdateListener {
	/**当前的activity，主要是为了调用finish关闭相应的activity**/
	private Activity mActivity = null;
	/**启动软件下载时的提示对话框**/
	private AlertDialog dialog;
	/**升级进度条**/
	private ProgressBar mProgressBar;
	/**升级下载百分比显示**/
	private TextView rateTextView;
	/**
	 * True from startDownLoad until a finish or failure message is handled; it blocks a second
	 * download and decides what the dialog button does.
	 */
	private boolean startDownloading = false;
	/**
	 * Values for Message.what; updateDownloadStatus acts on MSG_DOWNING, MSG_FINISH and
	 * MSG_FAILURE, and any other value reaches its default branch.
	 */
	public static final int MSG_UNDOWN = 0;
	public static final int MSG_DOWNING = 1;
	public static final int MSG_FINISH = 2;
	public static final int MSG_FAILURE = 3;
	
	public ForceAppUpgrade(Activity mActivity) {
		super();
		this.mActivity = mActivity;
	}

	@Override
	public void onUpdateFinished(AppDownloadInfo info, boolean isSuccess) {
		int msgWhat = isSuccess ? MSG_FINISH : MSG_FAILURE;
		handler.sendMessage(handler.obtainMessage(msgWhat));
		// The listener is cleared so later manager callbacks no longer reach this instance.
		AppUpdateManager.getInstance().setAppUpdateListener(null);
	}

	@Override
	public void onUpdateProgressChanged(AppDownloadInfo info, int progress) {
		// Drops any progress message still queued, so only the newest value waits; 40 then 41
		// arriving before the Handler runs leaves just 41.
		handler.removeMessages(MSG_DOWNING);
		Message msg = handler.obtainMessage(MSG_DOWNING);
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	public void updateDownloadStatus(Message message) {
		switch (message.what) {
		case MSG_DOWNING:
			showDialog();
			int progress = message.arg1;
			if (dialog != null) {
				if (mProgressBar != null) {
					mProgressBar.setProgress(progress);
				}

				if (rateTextView != null) {
					// A progress of 42 is shown as "42%".
					rateTextView.setText(new StringBuilder(String.valueOf(String.valueOf(progress))).append("%").toString());
				}
			}
			break;

		case MSG_FINISH:
			startDownloading = false;
			if (mActivity != null) {
				dissmissDialog();
				mActivity.finish();
			}
			break;

		case MSG_FAILURE:
			startDownloading = false;
			dissmissDialog();
			Toast.makeText(mActivity, mActivity.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object, and the dialog work in updateDownloadStatus runs there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateDownloadStatus(msg);
			super.handleMessage(msg);
		}
	};

	/**
	 * 开始下载
	 */
	public void startDownLoad(CheckUpgrade value) {
		if (!startDownloading) {
			startDownloading = true;
			AppUpdateManager.getInstance().setAppUpdateListener(this);
			AppUpdateManager.getInstance().updateApp(value.upgradeUrl, value.version, false);
		}
	}

	/**
	 * 显示提示下载弹出框
	 */
	private void showDialog() {
		try {
			if (mActivity != null && !mActivity.isFinishing()) {
				if (dialog == null) {
					View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_progressbar, null);
					mProgressBar = (ProgressBar) view.findViewById(R.id.game_upgrade_progressbar);
					rateTextView = (TextView) view.findViewById(R.id.game_show_upgrade_progressbar_rate);

					dialog = new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.downloading)).setView(view).setPositiveButton(mActivity.getString(R.string.knew), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (startDownloading) {
								try {
									if (dialog != null) {
										// A positive button click normally dismisses the dialog.
										// Clearing the private mShowing field on the dialog's
										// superclass first makes it look already hidden, so it
										// stays up while the user is sent to the home screen.
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								Intent home = new Intent(Intent.ACTION_MAIN);
								home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								home.addCategory(Intent.CATEGORY_HOME);
								mActivity.startActivity(home);
							} else {
								// No download is running, so mShowing is restored to true to let
								// the dialog close normally, and then the activity is finished.
								try {
									if (dialog != null) {
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								mActivity.finish();
							}
						}
					}).create();
				}

				if (dialog != null && !dialog.isShowing()) {
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 关闭提示下载弹出框
	 */
	private void dissmissDialog() {
		try {
			if (dialog != null) {
				// mShowing is forced back to true because an earlier button click may have cleared
				// it, and dismiss() would otherwise leave the dialog on screen.
				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			}
		} catch (Exception e) {
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		// Cleared so that the next progress message builds a fresh dialog.
		dialog = null;
	}
}

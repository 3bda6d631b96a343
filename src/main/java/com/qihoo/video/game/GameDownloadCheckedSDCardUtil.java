/*
 * Decides whether a game download can start on the selected storage card, and shows toasts, a
 * confirmation dialog or a card-choice popup when it cannot. getCheckedDefaultSDCard returns true
 * only when the download may start at once. In the dialog and popup cases it returns false, and
 * the outcome comes later through the listener's onDownloadingVideo, so the listener should be set
 * before the check.
 */
package com.qihoo.video.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.ConstantUtil;
import com.qihoo.video.utils.SDCardInfo;
import com.qihoo.video.widget.ShowSDCardPopupWindow;

//游戏 检查SDCard是否可用
public class GameDownloadCheckedSDCardUtil implements ShowSDCardPopupWindow.onSDCardPopupWindowListener{
	private Context mContext = null;
	private ShowSDCardPopupWindow popupWindow = null;
	private onDownloadCheckedSDCardUtilListener listener = null;
	public  interface onDownloadCheckedSDCardUtilListener
	{
		abstract void onDownloadingVideo();
	}
	
	public void setonDownloadCheckedSDCardUtilListener(onDownloadCheckedSDCardUtilListener listener)
	{
		this.listener = listener;
	}
	public GameDownloadCheckedSDCardUtil(Activity context) {
		mContext = context;
	}

	//显示sdcard可用弹框
	private void showChangeSDCardAlert() {
		new AlertDialog.Builder(mContext).setMessage(R.string.change_sdcard_tips).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SDCardManager.getInstance().setDefaultSDCard();
				SDCardInfo info = SDCardManager.getInstance().getSelectedSdCardInfo();
				if(check(info))
					listener.onDownloadingVideo();
			}
		}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}

	//检查下载条件
	private boolean check(SDCardInfo info) {
		int sdcardTotal = SDCardManager.getInstance().getCount();
		if (sdcardTotal == 1) {
			if (info.isCanDownload()) {
				return true;
			}else if(!info.isCanDownload()){
				String message = mContext.getResources().getString(R.string.sdcard_space_not_enough);
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				return false;
			}
		}else if(sdcardTotal == 2){
			if(info.isCanDownload())
				return true;
			else if (!info.isCanDownload()) {
				return checkedSecondSdcard();
			}
		}
		return false;
	}

	//检查SDCard状态
	public boolean getCheckedDefaultSDCard() {
		SDCardInfo info = SDCardManager.getInstance().getSelectedSdCardInfo();
		if (info != null) {
			return check(info);
		} else {
			if (SDCardManager.getInstance().getCount() == 0) {
				String message = mContext.getResources().getString(R.string.no_sdcard);
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				return false;
			}
			showChangeSDCardAlert();
			return false;
		}
	}

	//检查第二张sdcard
	private boolean checkedSecondSdcard(){
		 SDCardInfo notSelectedInfo = SDCardManager.getInstance().getNotSelectSDCard();
			if (notSelectedInfo != null)
			{
				if (!notSelectedInfo.isCanDownload())
				{	
					String message = mContext.getResources().getString(R.string.sdcard_space_not_enough);
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			return showPopupWindow();
	}
	
	//检查第二张sdcard可用，弹框提示选择
	private boolean showPopupWindow() {
		if (popupWindow == null) {
			popupWindow = new ShowSDCardPopupWindow(mContext);
			popupWindow.setOnSDCardPopupWindowListener(this);
		}
		if (popupWindow != null) {
			popupWindow.popup();
		}
		return false;
	}

	@Override
	public void onDismissSDCardPopupWindow() {
		SDCardInfo info = SDCardManager.getInstance().getSelectedSdCardInfo();
		if (info != null && info.getFreeSize() >= ConstantUtil.min_free_space) {
			if (listener != null) {
				listener.onDownloadingVideo();
			}
		} else {
			String message = mContext.getResources().getString(R.string.sdcard_space_not_enough);
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Decides whether a video download may start on the selected SD card, and otherwise guides the
 * user with toasts, dialogs or a card-choosing popup. getCheckedDefaultSDCard is the entry point,
 * and it returns true only when the selected card can take the download right away. When the
 * answer comes later, from the change-card alert or from the popup being dismissed, success is
 * reported through the listener's onDownloadingVideo instead of a return value.
 */
package com.qihoo.video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.video.OffLineActivity;
import com.qihoo.video.download.AbsDownloadDataProvider;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.user.R;
import com.qihoo.video.widget.ShowSDCardPopupWindow;

public class DownloadCheckedSDCardUtil implements ShowSDCardPopupWindow.onSDCardPopupWindowListener{

	public interface onDownloadCheckedSDCardUtilListener{
		void onDownloadingVideo();
	}
	
	private Context mContext = null;
	private ShowSDCardPopupWindow popupWindow = null;
	private onDownloadCheckedSDCardUtilListener listener = null;
	public void setonDownloadCheckedSDCardUtilListener(
			onDownloadCheckedSDCardUtilListener listener) {
		this.listener = listener;
	}

	/**
	 * Holds the card that was selected at the last getCheckedDefaultSDCard call;
	 * onDismissSDCardPopupWindow compares it by identity to see whether the user kept the same
	 * card.
	 */
	private SDCardInfo tempSelectedSdCardInfo = null;
	public DownloadCheckedSDCardUtil(Activity context){
		mContext = context;
	}
	
	private void showChangeSDCardAlert(){
		new AlertDialog
			.Builder(mContext)
		.setMessage(R.string.qihoo_change_sdcard_tips)
		.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Switches to the default card and runs check on it again; a true result starts
				// the download through the listener.
				SDCardManager.getInstance().setDefaultSDCard();
				SDCardInfo info = SDCardManager.getInstance().getSelectedSdCardInfo();
				if(check(info)){
					listener.onDownloadingVideo();
				}
				
			}
		})
		.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();				
	}
	
	/**
	 * Branches on the card count. With one card, a full card with downloads present (e.g. a count
	 * of 3) opens the offline dialog, and with none it shows a card-full toast. With two cards, a
	 * full selected card defers to the other card. Any other count returns false.
	 */
	private boolean check(SDCardInfo info){
		int downloadTotal = AbsDownloadDataProvider.getDownloadCount();
		int sdcardTotal = SDCardManager.getInstance().getCount();
		if(sdcardTotal==1){
			if(!info.isCanDownload() && downloadTotal>0){
				gotoOffLine();
				return false;
			}else if(info.isCanDownload()&& downloadTotal>=0){
				return true;
			}else if(!info.isCanDownload()&& downloadTotal==0){
				String message = mContext.getResources().getString(R.string.qihoo_download_sdcard_full);
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				return false;
			}
		}else if(sdcardTotal==2){
			if(!info.isCanDownload() && downloadTotal>=0 ){
				return checkedSecondSdcard();
			}else if(info.isCanDownload()&& downloadTotal>=0){
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * 获取显示是否显示sdcard弹出框
	 * @return
	 */
	public boolean getCheckedDefaultSDCard(){
		SDCardInfo info = SDCardManager.getInstance().getSelectedSdCardInfo();
		tempSelectedSdCardInfo = info;
		if(info!=null){
			return check(info);
		}
		if(SDCardManager.getInstance().getCount()==0){
			String message = mContext.getResources().getString(R.string.download_start_failed);
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		showChangeSDCardAlert();
		return false;
	}
	
	/**
	 * 校验第二个sdcard的状态
	 * @return
	 */
	private boolean checkedSecondSdcard(){
		// If there is no other card, or it has room, the chooser popup opens and the result is
		// false. Only a known full second card gives the toast.
		SDCardInfo info2 = SDCardManager.getInstance().getNotSelectSDCard();
		if(info2!=null && !info2.isCanDownload()){
			String message = mContext.getResources().getString(R.string.qihoo_download_sdcard_full);
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return showPopupWindow();
		}
		
	}
	
	/**
	 * 弹出sdcard选择框
	 * @return
	 */
	private boolean showPopupWindow(){
		// The popup is built once and reused, with this object as its dismissal listener. The
		// user's choice arrives later in onDismissSDCardPopupWindow, so this method always returns
		// false.
		if(popupWindow == null){
			popupWindow = new ShowSDCardPopupWindow(mContext);
			popupWindow.setOnSDCardPopupWindowListener(this);
		}
		if(popupWindow!=null){
			popupWindow.popup();
		}
		return false;
	}
	
	/**
	 * The negative button opens the offline screen with CLEAR_TOP, so an existing instance in the
	 * task is brought forward rather than stacked; the positive button only closes the dialog.
	 */
	private void gotoOffLine(){
		new AlertDialog
		.Builder(mContext)
		.setMessage(R.string.qihoo_download_sdcard_change_tips)
		.setPositiveButton(R.string.cancel, null)
		.setNegativeButton(R.string.qihoo_download_sdcard_goto_offline, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			Intent intent = new Intent(mContext, OffLineActivity.class); 		                  
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 		                  
			mContext.startActivity(intent);
		}
		})
		.show();
	}

	@Override
	public void onDismissSDCardPopupWindow() {
		// Re-reads the selection after the popup closes. A card with at least
		// ConstantUtil.min_free_space free starts the download. Otherwise the offline dialog is
		// offered if the user kept the same card object and downloads exist, and a card-full toast
		// is shown if not.
		SDCardInfo aInfo = SDCardManager.getInstance().getSelectedSdCardInfo();
		if (aInfo == null|| aInfo.getFreeSize() < ConstantUtil.min_free_space) {
			Log.e(getClass().toString(), "DownloadManager.getInstance().getDownloadCounts() = " + AbsDownloadDataProvider.getDownloadCount());
			if (aInfo != null && tempSelectedSdCardInfo != null && tempSelectedSdCardInfo == aInfo && AbsDownloadDataProvider.getDownloadCount()>0) {
				gotoOffLine();
			} else {
				String message = mContext.getResources().getString(R.string.qihoo_download_sdcard_full);
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
        }else{
        	if(listener!=null)
        		listener.onDownloadingVideo();
        }
	}
	
}

/*
 * Builds a bottom bar that shows the selected storage card's total and free space, with a progress
 * bar for used space, and can reveal an entry to a cleaner app when free space is low. update()
 * reads the SDCardManager selection on every call, and the constructor calls it once. The cleaner
 * entry appears only when the public isShowCleanMasterView flag is set, the build is not a clone
 * and more than 24 hours have passed since the last stored click. Tapping the entry reports a
 * download in progress, launches the installed app or offers a download dialog, then stores the
 * click time and notifies the CleanMasterClickObservable singleton.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.download.impl.update.AppDefaultDownloadManager;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.video.R;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.httpservices.BaseRequest;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.FormatData;
import com.qihoo.video.utils.SDCardInfo;

import java.io.File;
import java.util.Observable;

public class StorageStateBar extends Observable {

	private View bottomView = null;

	private TextView ratioTextView = null;

	private ProgressBar progressBar = null;

	private String prefixTotal = "";

	private String prefixFree = "";
	
	private Context mContext;
	
	private View cleanMasterView;
	
	private ImageView cleanImageView;
	
	private SharedPreferences cleanMasterSp;
	
	private Button closeDialogBtn;
	
    long lastShowTime = 0; //记录上次弹出清理大师的时间
    
	private final String CLEANMASTER_PACKAGE_NAME = "com.qihoo.cleandroid_cn";
	
	private View contentLayout;
	private TextView contentText;
	TextView cancelText;
	TextView confirmText;
	TextView totalSizeText;
	private final String FILE_NAME = "360clear.apk";
	
	/**
	 * Download address for the cleaner package; it is also the key used to ask the download
	 * manager whether that download is running.
	 */
	private final String downloadUrl =  BaseRequest.serverUrl("https://download.example/files/cleaner.apk");

    /**
     * False by default, which makes showCleanMasterView and clickCleanMasterView both return at
     * once.
     */
    public boolean isShowCleanMasterView = false;

	public StorageStateBar(Context context) {
		mContext = context;
		bottomView = LayoutInflater.from(context).inflate(R.layout.bottom_storage_bar, null);
		ratioTextView = (TextView) bottomView.findViewById(R.id.ratio_textview);
		progressBar = (ProgressBar) bottomView.findViewById(R.id.download_progressbar);
		progressBar.setMax(100);
		bottomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		prefixTotal = QihuVideoApplication.getContext().getResources().getString(R.string.download_total);
		prefixFree = QihuVideoApplication.getContext().getResources().getString(R.string.download_free);
		cleanMasterView = (FrameLayout) bottomView.findViewById(R.id.clean_master_view);
		cleanImageView = (ImageView) bottomView.findViewById(R.id.clean_master_img);
		cleanMasterSp = PreferenceManager.getDefaultSharedPreferences(context);
		closeDialogBtn = (Button) bottomView.findViewById(R.id.close_dialog);

		// goToCleanMaster inflates these dialog views again before each dialog, so the copies made
		// here are replaced on first use.
		contentLayout = LayoutInflater.from(context).inflate(R.layout.scan_dialog_layout, null);
		contentText = (TextView)contentLayout.findViewById(R.id.detail_text);
		cancelText = (TextView)contentLayout.findViewById(R.id.cancel_bt);
		confirmText = (TextView)contentLayout.findViewById(R.id.confirm_bt);
		update();
		onClick();
		
	}

	public View getView() {
		return bottomView;
	}
	
	private void onClick() {
		cleanImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goToCleanMaster();
				clickCleanMasterView();
			}
		});
		
		closeDialogBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				clickCleanMasterView();
			}
		});
	}

	

	public void update() {
		SDCardInfo sdCardInfo = SDCardManager.getInstance().getSelectedSdCardInfo();

		// With no selected card the whole bar is hidden, after its progress and text are cleared.
		if (sdCardInfo == null) {
			progressBar.setProgress(0);
			ratioTextView.setText("");
			bottomView.setVisibility(View.GONE);
			return;
		} else {
			bottomView.setVisibility(View.VISIBLE);
		}
		long freeSize = sdCardInfo.getFreeSize();
		long totalSize = sdCardInfo.getTotalSize();
		if (totalSize == 0) {
			progressBar.setProgress(0);
		} else {
			// Used share in whole percent, computed in long before the cast. For total 1000 and
			// free 300 it gives 700*100/1000 = 70. The zero check above avoids dividing by zero.
			progressBar.setProgress((int) ((totalSize - freeSize) * 100 / totalSize));
		}
		// usedSpace holds the formatted total size, so the label shows the total prefix and total,
		// a slash, then the free prefix and free size.
		String usedSpace = FormatData.FormatDownloadSize(totalSize);
		String freeSpace = FormatData.FormatDownloadSize(freeSize);

		ratioTextView.setText(prefixTotal + usedSpace + "/" + prefixFree + freeSpace);
        //清理大师提示
		if(totalSize != 0) {
			// Free share in whole percent; at 40 or below the entry may show, for example free 300
			// of 1000 gives 30. This code only shows the entry; hiding is left to
			// hideCleanMasterView.
			int freePercentage = (int) (freeSize * 100 / totalSize);
			if(freePercentage <= 40) {
				showCleanMasterView();
			}
		}

	}

    /**
     * 显示清理大师入口：点击清理大师或者关闭入口后，24h内不再显示
     */
    private void showCleanMasterView() {

        if (!isShowCleanMasterView)
            return;

		// clickCleanMasterView stores this time; it is 0 before any click, so the 24-hour check
		// passes.
		lastShowTime = cleanMasterSp.getLong("lastShowCleanMasterTime", 0);
		long nowTime = System.currentTimeMillis();

        //克隆版不显示清理大师入口
        if (AppInfo.isClone()){
            hideCleanMasterView();
            return;
        }

		// 24 * 60 * 60 * 1000 is 86,400,000 ms. The entry becomes visible only when that much time
		// has passed since the last click, and it is not hidden here when less time has passed.
		if (nowTime - lastShowTime > 24 * 60 * 60 * 1000) {

			cleanMasterView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The image and the close button both call this. It saves the click time with a synchronous
	 * commit, which starts the 24-hour quiet period, then notifies the singleton's observers.
	 */
	private void clickCleanMasterView() {
        if (!isShowCleanMasterView)
            return;

		SharedPreferences.Editor editor = cleanMasterSp
				.edit();
		editor.putLong("lastShowCleanMasterTime", System.currentTimeMillis());
		editor.commit();

        //通知清理大师点击完成
        CleanMasterClickObservable.getInstance().notifyObservers();
	}

    public void hideCleanMasterView() {
        cleanMasterView.setVisibility(View.GONE);
    }
	
	/**
	 * Three outcomes in order: a toast while the package is downloading, a launch when the app is
	 * installed, and otherwise a dialog offering the download.
	 */
	private void goToCleanMaster() {
		//清理大师下载中时提示
		if(AppDefaultDownloadManager.getInstance().isDownloading(downloadUrl)) {
			Toast.makeText(mContext, mContext.getString(R.string.downloading_clean_master), Toast.LENGTH_SHORT).show();
			return;
		}
		
		//安装了不再提示，点击后直接跳到清理大师
		if(checkIfAppInstalled(mContext, CLEANMASTER_PACKAGE_NAME)) {
			// If the launch throws, the error is printed and the download dialog is shown instead.
			try {
				Intent mIntent = mContext.getPackageManager().getLaunchIntentForPackage(CLEANMASTER_PACKAGE_NAME);
				mContext.startActivity(mIntent);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// New views are built for each dialog, so the listeners set below belong to this dialog
		// only.
		contentLayout = LayoutInflater.from(mContext).inflate(R.layout.scan_dialog_layout, null);
		contentText = (TextView)contentLayout.findViewById(R.id.detail_text);
		cancelText = (TextView)contentLayout.findViewById(R.id.cancel_bt);
		confirmText = (TextView)contentLayout.findViewById(R.id.confirm_bt);
		totalSizeText = (TextView)contentLayout.findViewById(R.id.rubbish_size);
	    String content = mContext.getResources().getString(R.string.clean_master);
	    contentText.setText(content);
		String upgradeFolder = AppFolderManager.getInstance().getCleanMasterFolder();
		// An existing saved package file changes the confirm label only; the confirm action below
		// is the same either way.
		if(upgradeFolder != null) {
			File saveFilePath = new File(upgradeFolder, FILE_NAME);
			if(saveFilePath.exists()) {
				confirmText.setText(mContext.getString(R.string.start_now));
			}
		}
		final Dialog dialog = new Dialog(mContext, R.style.update_dialog);
		dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
		dialog.setContentView(contentLayout);
		
		cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
	        
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
                // The download manager needs an Activity, so with any other context the confirm
                // button only closes the dialog.
                if (downloadUrl!= null && mContext instanceof Activity) {
                	AppDownloadInfo info = new AppDownloadInfo(R.drawable.download_clean_master, CLEANMASTER_PACKAGE_NAME, mContext.getString(R.string.download_notification_cleanmaster), downloadUrl, AppDefaultDownloadManager.getDefaultLocalDir() + "360clear.apk");
                	AppDefaultDownloadManager.getInstance().downloadApp((Activity)mContext, info);
                }
            }
        });
        
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
            	dialog.dismiss();
            }
        });
		dialog.show();

	}
	
	/**
	 * A null or empty name gives false. Any other name the package manager resolves counts as
	 * installed, including packages kept under GET_UNINSTALLED_PACKAGES; an unknown name gives
	 * false.
	 */
	public boolean checkIfAppInstalled(Context context, String packageName){
        if(packageName != null && !"".equals(packageName)){
            try{
                return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
            }catch(PackageManager.NameNotFoundException e){
            	return false;
            }
        }
        return false;
    }

    /**
     * 清理大师点击完成观察者
     */
    public static class CleanMasterClickObservable extends Observable {

        private static CleanMasterClickObservable instance = null;

        /**
         * Lazy singleton; synchronized so that concurrent first calls create only one instance.
         */
        public static synchronized CleanMasterClickObservable getInstance(){

            if(instance == null){
                instance = new CleanMasterClickObservable();
            }

            return instance;
        }

        /**
         * Observable sends nothing unless its changed flag is set, so setting it here makes every
         * call reach the registered observers.
         */
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    };
}

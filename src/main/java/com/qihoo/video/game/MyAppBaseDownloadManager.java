/*
 * Runs app APK downloads on top of the base task manager and shows their progress, error and
 * install states as status-bar notifications. A download request is checked against the SD card,
 * the network and any file already saved, then becomes an AppDownloadTask registered with this
 * manager as its listener. The task's callbacks then drive the notification updates, save the
 * expected file length to the file log, and start installation when the download finishes. Three
 * maps are shared across these callbacks: task to live notification, package name to notification
 * id, and a bitmap cache keyed by string.
 */
package com.qihoo.video.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.base.BaseDownloadTaskManager;
import com.qihoo.download.base.ResponseInfo;
import com.qihoo.download.base.utils.MD5Utils;
import com.qihoo.download.impl.DownloadNetworkControll;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppDownloadTask;
import com.qihoo.download.impl.update.AppFileLogManager;
import com.qihoo.download.impl.update.IAppDownloadListener;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.FileUtils;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.PackageUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MyAppBaseDownloadManager extends BaseDownloadTaskManager implements IAppDownloadListener
{
	/**
	 * Used by notify, onTaskError, onTaskFinished and removeNotification to post or cancel
	 * notifications by task id.
	 */
	protected NotificationManager mNotifManager;
	protected Context mContext;
	/**
	 * Holds the live notification for each task. getNotification fills it lazily, while
	 * onTaskError and onTaskFinished remove the entry, so a removed task gets a fresh notification
	 * if its size changes again.
	 */
	protected ConcurrentHashMap<AbsDownloadTask, Notification> mNotifMap;
	protected ConcurrentHashMap<String, Bitmap> mBitmap;
	/**
	 * Maps a package name to the id of its install notification, so removeNotification can cancel
	 * it later with only the package name.
	 */
	protected ConcurrentHashMap<String, Integer> mPackageNotificationIDMap;	
	protected DownloadNetworkControll mNetworkControll;
	protected AppFileLogManager mLogManager;
	
	
	/**
	 * init runs inside the constructor, so an overriding init or createNetworkControll in a
	 * subclass runs before that subclass's own field initializers.
	 */
	public MyAppBaseDownloadManager(Context context)
	{
		super(context);
		this.mContext = context;		
		init();
	}
	
	protected void init()
	{
		mNotifManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		mNotifMap = new ConcurrentHashMap<AbsDownloadTask, Notification>();
		mBitmap = new ConcurrentHashMap<String, Bitmap>();
		mPackageNotificationIDMap = new ConcurrentHashMap<String, Integer>();
		mNetworkControll = createNetworkControll();
		// Overwrites the inherited mDownloadCount with the largest int, replacing any smaller
		// value the base class set.
		mDownloadCount = Integer.MAX_VALUE;
		mLogManager = AppFileLogManager.getInstance();
	}
	
	/**
	 * Matches by URL through the base task lookup, so any registered task counts here, whatever
	 * its status. An empty URL is always false.
	 */
	public boolean isDownloading(String downloadUrl)
	{
		if(TextUtils.isEmpty(downloadUrl))
			return false;
		
		return isExistTask(downloadUrl);
	}
	
	/**
	 * Unlike isDownloading, this is true only for tasks that are running or queued. A paused or
	 * failed task with the same URL returns false.
	 */
	public boolean isDownloadingAndStateNormal(String downloadUrl){
		if(TextUtils.isEmpty(downloadUrl))
			return false;
		
		AbsDownloadTask task = findTask(downloadUrl);
		if(task==null)
			return false;
		else{			
			AppDownloadTask t = (AppDownloadTask)task;
			// 20: 正在下载, 10: 等待中
			if(t.getDownloadStatus()==20 ||
					t.getDownloadStatus()==10){
				return true;
			}
			return false;
		}	
	}
	
	
	/**
	 * If the file at mLocalPath already exists, this installs it and starts no download. Otherwise
	 * it creates the parent folders and starts or resumes the task. A null info, or an empty URL
	 * or path, does nothing.
	 */
	protected void downloadApp(AppDownloadInfo appInfo)
	{
		if(appInfo!=null && !TextUtils.isEmpty(appInfo.mDownloadUrl) && !TextUtils.isEmpty(appInfo.mLocalPath))
		{	
			//先检查文件是否已经存在，即我们是否已经下载文件
			File saveFilePath = new File(appInfo.mLocalPath);
	 	    if(saveFilePath != null && saveFilePath.exists())
	 	    {
	 	    	startInstall(appInfo);
	 	    }
	 	    else
	 	    {
	 	    	// The result of mkdirs is not checked, so a folder that cannot be created surfaces
	 	    	// later as a task error.
	 	    	File saveDir = saveFilePath.getParentFile();
	 	    	if(saveDir != null && !saveDir.exists())
	 	    	{
	 	    		saveDir.mkdirs();
	 	    	}
	 	    	
	 	    	
	 	    	// The banner toast only appears for GameItemInfo requests that carry a banner
	 	    	// image URL.
	 	    	if(appInfo instanceof GameItemInfo)
	 	    	{
	 	    		if(!TextUtils.isEmpty(((GameItemInfo)appInfo).mBannerImageUrl))
		 	    	{
		 	    		Toast.makeText(mContext,
		 	    			appInfo.mAppName + mContext.getString(R.string.banner_download_tips),
		 	    			Toast.LENGTH_SHORT).show();
		 	    	}
	 	    	}
	 	    	
	 	    	startDownload(appInfo);
	 	    }
		}
	}
	
	private void startDownload(AppDownloadInfo appInfo)
	{
		// Looks up an existing task by URL first, so calling this again resumes that task instead
		// of adding a second one.
		AppDownloadTask task = (AppDownloadTask) findTask(appInfo.mDownloadUrl);
		if(task == null)
		{
			task = createTask(appInfo);
			// Only newly created tasks get the shared network control, which createNetworkControll
			// built with 3G downloads allowed.
			task.setNetworkControll(mNetworkControll);
		}
		super.startTask(task);
	}
	
	/**
	 * onNewNotificationShow runs before the notification is built and posted, giving subclasses a
	 * hook for the first showing.
	 */
	protected void initNotification(AppDownloadTask task)
	{
		onNewNotificationShow(task);
		
		// 添加一个通知
		Notification notification = createNotification(task);
		mNotifMap.put(task, notification);		
		notify(task, notification);
	}
	
	protected void onNewNotificationShow(AppDownloadTask appTask)
	{
		
	}
	
	@Override
	public void onResponseReturned(AppDownloadTask appTask,
			ResponseInfo<File> responseInfo) {
		// The server's reported total size is passed on so the stored expected length can be
		// corrected.
		checkFile(appTask, responseInfo.getTotalSize());
	}
	
	/**
	 * Only a positive length that differs from the stored one is written, keyed by the task key,
	 * and saved at once. createTask reads it back to restore mLocalContentLength, and
	 * onTaskFinished deletes it.
	 */
	protected void checkFile(AppDownloadTask appTask, long fileLength)
	{
		if( fileLength > 0 && mLogManager != null )
		{
			// 可以在这个地方 更新appTask.mLocalContentLength 为准确的文件大小
			if( appTask.mLocalContentLength != fileLength )
			{
				Log.d("zj", "startDownload fileLength: " + fileLength +
						", localLength: " + appTask.mLocalContentLength);
				appTask.mLocalContentLength = fileLength;
				mLogManager.addFileLength(appTask.getKey(), fileLength);
				mLogManager.saveLogInfo();
			}
		}
	}
	
	protected DownloadNetworkControll createNetworkControll()
	{
		DownloadNetworkControll networkControll = new DownloadNetworkControll();
		networkControll.setAllow3GDownload(true);
		return networkControll;
	}
	
	public String getFileName(String downloadUrl)
	{
		String result = "";	
	    int index = downloadUrl.lastIndexOf(File.separator);
	    if(index > -1)
	    {
	    	result = downloadUrl.substring(index + 1);
	    }
	    
	    if(TextUtils.isEmpty(result))
	    {
	    	result = MD5Utils.encode(downloadUrl.getBytes()) + ".apk";
	    }
	    
	    return result;
	   
	}
	
	public abstract String getDefaultLocalDir();
	
    /**
     * Creates the notification on first use, but only for non-silent AppDownloadTasks. Silent
     * tasks and other task types get null, so their progress is never shown.
     */
    protected Notification getNotification(AbsDownloadTask task)
    {
    	Notification notification = mNotifMap.get(task);
    	if(notification == null && task instanceof AppDownloadTask)
    	{
    		AppDownloadTask appTask = (AppDownloadTask) task;
    		if(appTask.mAppInfo.mIsSilentDownload == false)
    		{
    			initNotification(appTask);
    			notification = mNotifMap.get(task);
    		}
    	}
    	return notification;
    }
    
    /**
     * Uses the app's icon resource as the picture. The overload below takes a Bitmap instead. The
     * clone layout is picked whenever AppInfo.getAppCloneInfo is non-empty.
     */
    protected Notification createNotification(AppDownloadTask task)
    {
    	Notification downNotification = new Notification(task.mAppInfo.mIconRes, mContext.getString(R.string.app_name), System.currentTimeMillis());
		downNotification.flags = Notification.FLAG_ONGOING_EVENT;
		downNotification.flags = Notification.FLAG_AUTO_CANCEL;
		
		RemoteViews contentView = null;
		if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
            contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification_item_clone);            
        }else{
        	contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification_item);
        }
		contentView.setImageViewResource(R.id.notification_pic, task.mAppInfo.mIconRes);		
		
		// The tap intent comes from the overridable getPendingIntent, which is empty by default.
		// Request code 0 is shared by every notification built here.
		PendingIntent downPendingIntent = PendingIntent.getActivity(
				mContext, 0, getPendingIntent(), 0);
		
		downNotification.contentView = contentView;
		downNotification.contentIntent = downPendingIntent;
		return downNotification;    	
    }
    
    protected Notification createNotification(AppDownloadTask task, Bitmap bitmap)
    {
    	Notification downNotification = new Notification(task.mAppInfo.mIconRes, mContext.getString(R.string.app_name), System.currentTimeMillis());
		downNotification.flags = Notification.FLAG_ONGOING_EVENT;
		downNotification.flags = Notification.FLAG_AUTO_CANCEL;
		
		RemoteViews contentView = null;
		if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
            contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification_item_clone);            
        }else{
        	contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification_item);
        }
		contentView.setImageViewBitmap(R.id.notification_pic, bitmap);		
		
		PendingIntent downPendingIntent = PendingIntent.getActivity(
				mContext, 0, getPendingIntent(), 0);
		
		downNotification.contentView = contentView;
		downNotification.contentIntent = downPendingIntent;
		return downNotification;    	
    }
    
    /**
     * The percent is computed in double and cast to int. For example, 512 of 2048 gives 25. A
     * total size of 0 gives 0 when nothing is downloaded, and the largest int otherwise.
     */
    @Override
	public void onTaskDownloadSizeChanged(AbsDownloadTask task) {
		Notification notification = getNotification(task);
		
		if(notification != null)
		{
			AppDownloadTask appTask = (AppDownloadTask) task;
			int progress = (int) (task.getDownloadSize()*100.0/task.getTotalSize());
			// The notification is reposted only when the whole percent changes, or while it is
			// still 0. This keeps notify calls to about one per percent instead of one per chunk.
			if(appTask.mCurrProgress == 0  || appTask.mCurrProgress != progress)
			{
				appTask.mCurrProgress = progress;
				appTask.mAppInfo.mPercent = progress;
				notify(appTask, notification);
				Log.d("xwc", "MyAppBaseDownloadManager " + appTask.mAppInfo.mPackageName + " onTaskDownloadSizeChanged progress: " + progress);
			}
		}
		// The base class is always told, even when there is no notification, such as for silent
		// tasks.
		super.onTaskDownloadSizeChanged(task);
	}
    
    /**
     * The app name goes into the notification_size view. Posting under the task's mId replaces the
     * earlier notification for that task instead of adding another one.
     */
    protected void notify(AppDownloadTask appTask, Notification notification)
    {
    	notification.contentView.setTextViewText(R.id.notification_percent, appTask.mCurrProgress + "%");  						
		notification.contentView.setProgressBar(R.id.notification_progress_bar, 100, appTask.mCurrProgress, false);  					
	    notification.contentView.setTextViewText(R.id.notification_size, appTask.mAppInfo.mAppName); 
	    mNotifManager.notify(appTask.mId, notification);
    }
	
	/**
	 * The notification is taken out of mNotifMap, then reposted once with the error text, so later
	 * progress builds a new one.
	 */
	@Override
	public void onTaskError(AbsDownloadTask task) {
		Notification notification = mNotifMap.remove(task);
		if(notification != null)
		{
			AppDownloadTask appTask = (AppDownloadTask) task;
			String errorString = "";
			// The free space reported by SDCardManager is compared with 1024*1024. Below that, the
			// message blames the card; otherwise it names the app with the generic download error.
			if(SDCardManager.getInstance().getSDCardFreeSize()< 1024*1024)
			{
				errorString = mContext.getString(R.string.sdcard_not_enough);
			}
			else
			{
				errorString = appTask.mAppInfo.mAppName + mContext.getString(R.string.download_err);
			}
			notification.contentView.setTextViewText(R.id.notification_size, errorString);			
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotifManager.notify(appTask.mId, notification);
		}

		// With no network at all, the task is also terminated rather than only marked failed.
		if (!NetWorkState.isNetworkAvailable(QihuVideoApplication.getContext())) {
			task.terminalDownload();
		}

		notifyStatusChanged(task);

		startSequence();
	}
	

	/**
	 * The no-argument form always returns null. Tasks come only from createTask(Object).
	 */
	@Override
	public AbsDownloadTask createTask() {
		
		return null;
	}

	/**
	 * Any tag that is not an AppDownloadInfo returns null. A new task gets its saved content
	 * length from the file log, uses its hash code as the notification id, is added to the
	 * manager, and reports back to this listener.
	 */
	@Override
	public AppDownloadTask createTask(Object tag) {
		if(tag != null && tag instanceof AppDownloadInfo)
		{
			AppDownloadInfo info = (AppDownloadInfo) tag;
			AppDownloadTask task = new AppDownloadTask(info);
			
			if(mLogManager != null)
			{
				task.mLocalContentLength = mLogManager.getFileLength(task.getKey());
			}
			
			task.mId = task.hashCode();
			addTask(task);
			task.setTaskListener(this);
		
			return task;
		}
		
		return null;
	}

	/**
	 * Returns true when the file is missing, so callers count only a package-name mismatch as
	 * failure.
	 */
	protected boolean startInstall(final AppDownloadInfo appInfo) {
		return startInstall(appInfo.mLocalPath, appInfo.mPackageName);
	}

	/**
	 * 
	 * @param localPath 安装包路径
	 * @param packageName 包名
     */
    public boolean startInstall(String localPath, final String packageName){

		File pkgFilePath = new File(localPath);
		if (pkgFilePath != null && pkgFilePath.exists()) {

			// A mismatched package makes the method delete the file at localPath and return false,
			// so the next request downloads it again.
			if (checkApp(pkgFilePath, packageName)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(pkgFilePath), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
				return true;
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.app_err_wrongfile), Toast.LENGTH_SHORT).show();
				FileUtils.deleteFolder(localPath);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * An empty expected package name skips the check. Otherwise the package name read from the APK
	 * must equal it exactly, so an unreadable APK fails.
	 */
	protected boolean checkApp(File file, String packageName)
	{
		if(TextUtils.isEmpty(packageName))
		{
			return true;
		}
		String newPackageName = PackageUtils.getApkFilePkg(mContext, file.getAbsolutePath());
		if(packageName.equals(newPackageName))
		{
			return true;
		}
		else
		{
			Log.i("xwc", "checkApp newPackageName: " + newPackageName + "  packageName: " + packageName);
			return false;
		}
	}
	
	protected Intent getPendingIntent()
	{
		Intent intent = new Intent();
		
		return intent;
	}
	
	/*应用下载*/
    public void downloadApp(final Activity act, final AppDownloadInfo appInfo) {
    	if(appInfo!=null && !TextUtils.isEmpty(appInfo.mDownloadUrl) && !TextUtils.isEmpty(appInfo.mLocalPath))	{
    		
    		//先检查文件是否已经存在，即我们是否已经下载文件
    		File saveFilePath = new File(appInfo.mLocalPath);
    		
    		if (saveFilePath != null && saveFilePath.exists()){
    			startInstall(appInfo.mLocalPath, appInfo.mPackageName);
   			}else{//文件不存在则检查SDCard
   				
	        	if(SDCardManager.getInstance().haveSDCardUsable()){//检查SDcard是否装载
	        		if(SDCardManager.getInstance().isCanDownload()){
	        			if(NetWorkState.isNetworkAvailable(mContext))
		        		{
		        			if(NetWorkState.isWifi(mContext)){
		        				downloadApp(appInfo);
		        			}
		        			else
		        			{
		        				// On mobile data, the download starts only after the user
		        				// confirms. downloadApp(appInfo) checks the file again at that
		        				// point.
		        				new AlertDialog.Builder(act).setTitle(R.string.common_prompt).setMessage(R.string.no_wifi_tips)
        							.setPositiveButton(R.string.common_ok,
        			        				new DialogInterface.OnClickListener() {		
        								@Override
        								public void onClick(DialogInterface dialog, int which) {
        									downloadApp(appInfo);		
        								}
        							}).setNegativeButton(R.string.cancel, null).show();
		        			}
		        		}
		        		else
		        		{
		        			showToast(R.string.without_network);
		        		}	        			
	        		}
	        		else{
	        			showToast(R.string.sdcard_not_enough);
	        		}        			
	        	}else{
	      			//tip SDcard异常  
	        		showToast(R.string.sdcard_unmounted);
	      		}
   			}    		        		
        }
    }
	
	public void stopDownloadApp(final AppDownloadInfo appInfo)
	{
		if(appInfo == null)
			return;
		
		// Null info or an unknown URL does nothing. Otherwise the base class stops the task, and
		// the notification is left as it is.
		AbsDownloadTask task = findTask(appInfo.mDownloadUrl);
		
		if(task == null)
			return;
		
		super.stopTask(task);
		
        if(task != null && task instanceof AppDownloadTask)
        {
        	AppDownloadTask taskApp = (AppDownloadTask) task;
        	if(taskApp.mAppInfo != null)
        	{
        		Log.i("xwc", "stop: " + taskApp.mAppInfo.mPackageName);
        	}
        }
	}
	
	protected void showToast(int resID)
	{
		Toast.makeText(mContext, mContext.getString(resID),Toast.LENGTH_SHORT).show();
	}

	/**
	 * Steps run in a fixed order: leave the downloading list, show the install notification, and
	 * drop it from mNotifMap so it is tracked only by package name. Then the install is tried, the
	 * saved length is cleared, listeners are told and the next task is started.
	 */
	@Override
	public void onTaskFinished(AbsDownloadTask task) {
		mDownloadingTaskList.remove(task);
		AppDownloadTask appTask = (AppDownloadTask)task;
		
		Log.i("xwc", "MyAppBaseDownloadManager onTaskFinished: " + appTask.mAppInfo.mPackageName);
		
		//在status栏显示installing
		initInstallNotification(appTask);
		
		mNotifMap.remove(task);		
		
		//开始安装
		if(!startInstall(appTask.mAppInfo))
		{
			mDownloadedTaskList.remove(task);
			mNotifManager.cancel(appTask.mId);
		}
		if( mLogManager != null )
		{
			mLogManager.removeFileLength(appTask.getKey());
			mLogManager.saveLogInfo();
		}
		
		notifyStatusChanged(task);
		
		startSequence();
		// Any exception from the event marker is caught and printed, so it cannot interrupt the
		// finish handling that already ran.
		try{
            ActionMarkerManager.onEvent(mContext, "app_download_success",appTask.mAppInfo.mActionMarkerInfoMap);
        }catch(Exception e){
            e.printStackTrace();
        }
	}
	
	/**
	 * Runs under the list's lock. Only running tasks are stopped through the base class, but both
	 * running and queued ones are terminated and reported.
	 */
	public void stopAllDownloadings()
	{
		synchronized (mDownloadingTaskList)
		{
			for(int i = 0, size = mDownloadingTaskList.size(); i < size; i++)
			{
				AbsDownloadTask task = mDownloadingTaskList.get(i);
				
				// 20: 正在下载, 10: 等待中
				if(task.getDownloadStatus() == 20 ||
						task.getDownloadStatus() == 10)
				{
					if(task.getDownloadStatus() == 20)
						super.stopTask(mDownloadingTaskList.get(i));
					mDownloadingTaskList.get(i).terminalDownload();
					notifyStatusChanged(mDownloadingTaskList.get(i));
				}
			}
		}
		
	}
	
	/**
	 * Only paused tasks restart. Running, queued and failed ones are left as they are.
	 */
	public void startAllDownloadings()
	{
		synchronized (mDownloadingTaskList)
		{
			for(int i = 0, size = mDownloadingTaskList.size(); i < size; i++)
			{
				AbsDownloadTask task = mDownloadingTaskList.get(i);
				
				// 80: 已暂停
				if(task.getDownloadStatus() == 80)
				{
					startTask(mDownloadingTaskList.get(i));
				}
			}
		}
		
	}
	
	/**
	 * The package-to-id entry written here is what removeNotification uses to clear the install
	 * notification later.
	 */
	private void initInstallNotification(AppDownloadTask task)
    {
    	// 添加一个通知
		Notification notification = createInstallNotification(task);
		mNotifMap.put(task, notification);
		mNotifManager.notify(task.mId, notification);
		
		mPackageNotificationIDMap.put(task.mAppInfo.mPackageName, task.mId);	
    }
	
	/**
	 * Same as the resource-icon form below, except the picture is a Bitmap. Both hide the progress
	 * views, show the title and addition views, and open the installer when tapped.
	 */
	protected Notification createInstallNotification(AppDownloadTask task, Bitmap bitmap)
	{
		Notification downNotification = new Notification(task.mAppInfo.mIconRes, mContext.getString(R.string.app_name), System.currentTimeMillis());
		downNotification.flags = Notification.FLAG_ONGOING_EVENT;
		downNotification.flags = Notification.FLAG_AUTO_CANCEL;
			
		RemoteViews contentView = null;
		if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
            contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification_item_clone);            
        }else{
        	contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification_item);
        }		
		contentView.setImageViewBitmap(R.id.notification_pic, bitmap);	
		contentView.setTextViewText(R.id.notification_main_title, task.mAppInfo.mAppName + mContext.getString(R.string.app_install_notify));			
		contentView.setViewVisibility(R.id.notification_progress_bar, View.GONE);
        contentView.setViewVisibility(R.id.notification_percent, View.GONE);
        contentView.setViewVisibility(R.id.notification_size, View.GONE);
        contentView.setViewVisibility(R.id.notification_main_title, View.VISIBLE);
        contentView.setViewVisibility(R.id.notification_addition, View.VISIBLE);
        	
		PendingIntent downPendingIntent = PendingIntent.getActivity(
				mContext, 0, getInstallPendingIntent(task), 0);
        	
        downNotification.contentView = contentView;
        downNotification.contentIntent = downPendingIntent;        
        
        return downNotification;	
	}
	
	protected Notification createInstallNotification(AppDownloadTask task)
	{
		Notification downNotification = new Notification(task.mAppInfo.mIconRes, mContext.getString(R.string.app_name), System.currentTimeMillis());
		downNotification.flags = Notification.FLAG_ONGOING_EVENT;
		downNotification.flags = Notification.FLAG_AUTO_CANCEL;
		
		RemoteViews contentView = null;
		if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
            contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification_item_clone);            
        }else{
        	contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification_item);
        }
		contentView.setImageViewResource(R.id.notification_pic, task.mAppInfo.mIconRes);	
		contentView.setTextViewText(R.id.notification_main_title, task.mAppInfo.mAppName + mContext.getString(R.string.app_install_notify));			
		contentView.setViewVisibility(R.id.notification_progress_bar, View.GONE);
        contentView.setViewVisibility(R.id.notification_percent, View.GONE);
        contentView.setViewVisibility(R.id.notification_size, View.GONE);
        contentView.setViewVisibility(R.id.notification_main_title, View.VISIBLE);
        contentView.setViewVisibility(R.id.notification_addition, View.VISIBLE);
        			
		PendingIntent downPendingIntent = PendingIntent.getActivity(
				mContext, 0, getInstallPendingIntent(task), 0);
        			
        downNotification.contentView = contentView;
        downNotification.contentIntent = downPendingIntent;        
        
        return downNotification;	
	}
	
	/**
	 * A null mLocalPath makes the File constructor throw. That is caught, and the tap intent
	 * becomes an empty Intent.
	 */
	private Intent getInstallPendingIntent(AppDownloadTask task)
	{
		try
		{
			File pkgFilePath = new File(task.mAppInfo.mLocalPath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(pkgFilePath), "application/vnd.android.package-archive");
			return intent;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new Intent();
		}
		
	}
    
    /**
     * Empty names and unknown packages do nothing, and the mapping is removed even when cancel
     * fails.
     */
    public void removeNotification(String appPackageName)
    {
    	if(TextUtils.isEmpty(appPackageName))
    		return;
    	try
    	{
    		Integer id = mPackageNotificationIDMap.remove(appPackageName);
    		if(id != null)
    			mNotifManager.cancel(id);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Scans the downloading list under its lock for a task with the same package name, whatever
     * that task's status.
     */
    public boolean isThisAppDownloading(String appPackageName)
    {
    	 if(TextUtils.isEmpty(appPackageName))
         {
             return false;
         }

         if(mDownloadingTaskList == null)
         {
             return false;
         }
         
         synchronized (mDownloadingTaskList) {
        	 for(int i=0; i < mDownloadingTaskList.size(); i++)
    	     {
    			 if(mDownloadingTaskList.get(i) instanceof AppDownloadTask)
    			 {
    				 AppDownloadTask task = (AppDownloadTask) mDownloadingTaskList.get(i);
    				 if(task != null && task.mAppInfo != null && appPackageName.equals(task.mAppInfo.mPackageName))
    				 {
    					 return true;
    				 }
    			 }
    	     }
		}
    	 return false;
    }
    
    /**
     * This count does not take the list's lock, unlike the other list scans.
     */
    public int getDownloadingAndWaitingTaskCount()
    {
    	 if(mDownloadingTaskList == null)
         {
             return 0;
         }
    	 
    	 int count = 0;
    	 
    	 // 20: 正在下载, 10: 等待中
    	 for(int i = 0; i < mDownloadingTaskList.size(); i++)
	     {
    		 if((mDownloadingTaskList.get(i).getDownloadStatus() == 20 ||
			       mDownloadingTaskList.get(i).getDownloadStatus() == 10))
    			 count++;
	     }
    	 
    	 return count;
    }
	
}

/*
 * Singleton manager that downloads video ad files into a cache folder, naming each file by the MD5
 * of its URL. startDownload reuses a task already in the downloading list, or creates, registers
 * and listens to a new one. It then hands the task to the base class's startTask. Each time the
 * base class retrieves the next waiting task, a background job trims the cache folder once it
 * holds ten or more entries. stopAllDownloadings and startAllDownloadings pause active tasks and
 * later resume them; both hold the lock on the inherited mDownloadingTaskList while they walk it.
 */
package com.qihoo.download.impl.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.base.BaseDownloadTaskManager;
import com.qihoo.download.base.TaskDownloadStatus;
import com.qihoo.download.base.utils.MD5Utils;
import com.qihoo.download.impl.DownloadNetworkControll;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.httpservices.ParallelAsyncTask;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.FileUtils;
import com.qihoo.video.utils.NetWorkState;

import java.io.File;

public class VideoAdDownloadManager extends BaseDownloadTaskManager{

	/**
	 * Entry count at which clearOldesFile starts deleting. With 10 entries in the folder one is
	 * removed; with 9, none are.
	 */
	private final int MAX_CACAHE_NUM = 10;
	private static volatile VideoAdDownloadManager sInstance = null;
	protected DownloadNetworkControll mNetworkControll;
	
	private VideoAdDownloadManager(Context context) {
		super(context);
		mDownloadCount = 1;
		mNetworkControll = createNetworkControll();
	}
	
	public static VideoAdDownloadManager getInstance(){
		if(sInstance == null){
			synchronized (VideoAdDownloadManager.class) {
				if(sInstance == null){
					sInstance = new VideoAdDownloadManager(QihuVideoApplication.getContext());
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Returns a controller whose canDownload is false on 3G. It is protected so that a subclass
	 * can supply a different network policy.
	 */
	protected DownloadNetworkControll createNetworkControll(){
		DownloadNetworkControll networkControll = new DownloadNetworkControll();
		networkControll.setAllow3GDownload(false);
		return networkControll;
	}
	
	
	/**
	 * Builds the same path as getMappingCachePath and VideoAdDownloadTask's save path, then checks
	 * whether the file exists. As a side effect, it creates the cache folder when the file is
	 * missing and the folder does not exist.
	 */
	public boolean isDownloaded(String videoAdUrl){
		String  downloadPath  = AppFolderManager.getInstance().getVideoAdCacheFolder()+
								File.separator+
								MD5Utils.encode(videoAdUrl.getBytes());
		if(!TextUtils.isEmpty(downloadPath)){
			File saveFilePath = new File(downloadPath);
			if(saveFilePath.exists()){
				return true;
			}else{
				File parentDir = saveFilePath.getParentFile();
				if(parentDir != null && !parentDir.exists()){
					parentDir.mkdirs();
				}
				return false;
			}
		}else{
			return false;
		}
	}
	
	
	/**
	 * Uses the same path rule as the task's save path, so a caller can find the cached file for a
	 * given URL.
	 */
	public String getMappingCachePath(String videoAdUrl){
		return AppFolderManager.getInstance().getVideoAdCacheFolder()	+
				File.separator	+
				MD5Utils.encode(videoAdUrl.getBytes());
	}
	
	
	public void startDownload(String videoAdUrl){
		// A null or empty URL is ignored.
		if(TextUtils.isEmpty(videoAdUrl)){
			return;
		}
		
		// 检查下载任务列表中是否已经存在相同的视频下载任务
		VideoAdDownloadTask task = (VideoAdDownloadTask)findTask(videoAdUrl);
		if(task == null){
			// createTask returns a VideoAdDownloadTask for any String argument, so this cast
			// holds. Only newly created tasks get the network controller attached here.
			task = (VideoAdDownloadTask)createTask(videoAdUrl);
			task.setNetworkControll(mNetworkControll);
		}
		super.startTask(task);
	}


	/**
	 * Runs the cache trim on ParallelAsyncTask's pool rather than on the calling thread. Its two
	 * clearOldesFile calls remove up to two oldest entries per run. Exceptions are printed and not
	 * rethrown, so a failed trim does not reach the caller.
	 */
	public class DeleteOldFileTask extends ParallelAsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				clearOldesFile();
				clearOldesFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	@Override
	protected AbsDownloadTask findTask(Object obj) {
		AbsDownloadTask task = null;
		// A null key returns null without taking the lock. Only the downloading list is searched.
		if(obj == null){
			return task;
		}
		synchronized (mDownloadingTaskList) {
			task = findTask(obj, mDownloadingTaskList);
		}
		return task;
	}
	
	
	/**
	 * 检测 缓存文件是否超过限制，如果超过，删除最老的文件
	 */
	private void clearOldesFile(){
		Log.i("VideoAd","clearOldestFile");
		long start = System.currentTimeMillis();
		String videoAdCacheFolder = AppFolderManager.getInstance().getVideoAdCacheFolder();
		File cacheFolder = new File(videoAdCacheFolder);
		if(cacheFolder != null && cacheFolder.isDirectory()){
			// Finds the entry with the smallest lastModified by a linear scan; on a tie, the entry
			// listed earlier is kept. Example: with 12 entries one is deleted, leaving 11. A
			// directory entry goes through deleteDirectory instead of deleteFile.
			File[] files = cacheFolder.listFiles();
			if(files.length >= MAX_CACAHE_NUM){
				Log.i("VideoAd","current file num: " + files.length);
				File oldestFile = files[0];
				for(int i=1;i<files.length;i++){
					if(files[i].lastModified() < oldestFile.lastModified()){
						oldestFile = files[i];
					}
				}
				if(oldestFile != null && oldestFile.isFile()){
					FileUtils.deleteFile(oldestFile.getAbsolutePath());
					Log.i("VideoAd","delete :" + oldestFile.getAbsolutePath());
				}else if(oldestFile != null && oldestFile.isDirectory()){
					FileUtils.deleteDirectory(oldestFile.getAbsolutePath());
				}
				
			}else{
				Log.i("VideoAd","no need to delete, current file num: " + files.length);
			}
		}
		Log.i("adCost",""+ (System.currentTimeMillis()-start));
	}
	
	
	/**
	 * 暂停当前正在下载的视频广告任务
	 */
	public void stopAllDownloadings(){
		Log.i("VideoAd","stopAllDownloadings begin...");
		synchronized (mDownloadingTaskList) {
			// The size is read once, and the list is indexed while the lock is held. A downloading
			// task is first stopped through the base class. Both downloading and waiting tasks are
			// then passed to terminalDownload. A failed task is terminated only when there is no
			// network, so a failure that happens while online is left alone.
			final int size = mDownloadingTaskList.size();
			for (int i = 0; i < size; i++) {
				AbsDownloadTask task = mDownloadingTaskList.get(i);
				if(task != null){
					Log.i("VideoAd","task.getDownloadStatus(): " + task.getDownloadStatus());
					if (task.getDownloadStatus() == TaskDownloadStatus.STATUS_FOR_DOWNLOADING
							   || task.getDownloadStatus() == TaskDownloadStatus.STATUS_FOR_WAITTING) {
						if(task.getDownloadStatus() == TaskDownloadStatus.STATUS_FOR_DOWNLOADING){
							super.stopTask(mDownloadingTaskList.get(i));
							Log.i("VideoAd","there is a task stop");
						}
						mDownloadingTaskList.get(i).terminalDownload();
					}else if(task.getDownloadStatus() == TaskDownloadStatus.STATUS_FOR_FAILED){
						// 失败的任务仅在无网络时终止
						if(!NetWorkState.isNetworkAvailable(QihuVideoApplication.getContext())){
							mDownloadingTaskList.get(i).terminalDownload();
						}
						
					}
					
				}
			}
		}
		Log.i("VideoAd","stopAllDownloadings end...");
	}
	
	/**
	 * 如果存在终止状态的任务，则恢复它们
	 */
	public void startAllDownloadings(){
		Log.i("VideoAd","startAllDownloadings begin...");
		synchronized (mDownloadingTaskList) {
			final int size = mDownloadingTaskList.size();
			for (int i = 0; i < size; i++) {
				AbsDownloadTask task = mDownloadingTaskList.get(i);
				// Restarts only tasks whose status is STATUS_FOR_TERMINAL. Tasks that are stopped,
				// failed or finished are not touched.
				if(task != null && task.getDownloadStatus() == TaskDownloadStatus.STATUS_FOR_TERMINAL){
					startTask(mDownloadingTaskList.get(i));
					Log.i("VideoAd","there is a task start");
				}
			}
		}
		Log.i("VideoAd","startAllDownloadings end...");
	}
	
	
	@Override
	protected void onNextWattingTaskRetrived(AbsDownloadTask task) 
	{
		// The base behaviour runs first. A cache trim is then started each time a waiting task is
		// picked up.
		super.onNextWattingTaskRetrived(task);
		//执行清理
		DeleteOldFileTask clearDirTask = new DeleteOldFileTask();
		clearDirTask.executeOnPoolExecutor();
	}
	

	/**
	 * Ad tasks are built only from a URL, so the no-argument form returns null.
	 */
	@Override
	public AbsDownloadTask createTask(){
		return null;
	}
	
	/**
	 * 创建对应url的下载任务
	 * @param obj url 字符串
	 * @return AbsDownloadTask
	 */
	@Override
	public AbsDownloadTask createTask(Object obj) {
		// A null or non-String argument gives null. A new task is added to the download list and
		// gets this manager as its listener before it is returned.
		if(obj != null && obj instanceof String){
			String videoAdUrl = (String) obj;
			
			// 创建新的下载任务
			VideoAdDownloadTask	task = new VideoAdDownloadTask(videoAdUrl);
			
			// 添加至下载任务列表
			addTask(task);
			
			// 监听任务的下载状态
			task.setTaskListener(this);
			
			return task;
		}else{
			return null;
		}
		
	}
	
	/**
	 * 下载完成以后回调
	 * @param task
	 */
	@Override
	public void onTaskFinished(AbsDownloadTask task) {
		// Delegates to the base class, then only logs.
		super.onTaskFinished(task);
		Log.i("VideoAd","there is a ad downloaded");
	}

}

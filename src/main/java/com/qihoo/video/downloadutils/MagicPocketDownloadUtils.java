/*
 * Asks the server for a list of pocket videos and queues any new ones in MagicProvider as
 * single-thread CRACK_TASK downloads. downloadMagic allows only one request in flight;
 * OnRecivedData handles the reply and then clears the request so the next query can start. When
 * the server's checkKey differs from the saved one, the old pocket records, the ongoing
 * notification and the push images are cleared first. For each new pocket that carries push info,
 * the info and its image download are handled on a handler thread. The success listener hears
 * onSucess or onFail once per reply.
 */
package com.qihoo.video.downloadutils;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.base.HttpMutilThreadDownload;
import com.qihoo.download.impl.VideoTaskFactory;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadTaskType;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.download.MagicProvider;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.DownloadPocketWithPushRequest;
import com.qihoo.video.manager.HandlerThreadManager;
import com.qihoo.video.manager.OfflinePushInfoManager;
import com.qihoo.video.manager.OfflineVideoPushManager;
import com.qihoo.video.model.DownloadPocket;
import com.qihoo.video.utils.AppSettings;

/**
 * 查询神奇口袋，进行裸link下载
 * 
 */
public class MagicPocketDownloadUtils extends DownloadUtilsl implements AsyncRequest.OnRecivedDataListener{

	private static MagicPocketDownloadUtils utils = null;
	/**
	 * Non-null while a request is in flight, and downloadMagic starts nothing until OnRecivedData
	 * clears it.
	 */
	DownloadPocketWithPushRequest mDownloadPocketRequest;
	protected DownloadMagicSuccessListener lisenter;
	public static synchronized MagicPocketDownloadUtils getInstance_2(){
		if(utils == null){
			utils = new MagicPocketDownloadUtils();
		}
		return utils;
	}
	
	public void downloadMagic(){
		if(mDownloadPocketRequest == null){
			mDownloadPocketRequest = new DownloadPocketWithPushRequest();
			mDownloadPocketRequest.setOnRecivedDataListener(this);
			mDownloadPocketRequest.executeOnPoolExecutor();
		}
	}

	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		if(request instanceof DownloadPocketWithPushRequest){

			if(data != null && data instanceof DownloadPocket){
				DownloadPocket magicPocker = (DownloadPocket)data;
				if(magicPocker.downloadPockets != null && magicPocker.downloadPockets.size() > 0){

					// checkKey 变化时清空旧数据
					String oldKey = AppSettings.getInstance().getMagicPocketCheckKey();
					// A non-empty server checkKey that differs from the stored key, or arrives
					// when none is stored, resets the provider records, the saved key, the ongoing
					// notification and the push images.
					if(!TextUtils.isEmpty(magicPocker.checkKey) && (TextUtils.isEmpty(oldKey) || !oldKey.equals(magicPocker.checkKey))){
						//清空 magicPocker保存的记录
						MagicProvider.getInstance().removeAll();
						AppSettings.getInstance().setMagicPocketCheckKey(magicPocker.checkKey);
						Log.i("offlinePush", "MPForceUpdate");
						
						
						//cancel ongoing
						OfflineVideoPushManager.getInstance().cancelOfflineNotifaction();
						
						//清空全部图片缓存
						OfflinePushInfoManager.getInstance().clearPushImages();
						
					}
					
					// Reached for any non-empty list, whether or not the reset ran.
					MagicPockerDownload(magicPocker);
				}else {
					if(lisenter != null){
						// false here means no usable list came from the server.
						lisenter.onFail(false);
					}
				}
			}else{
				if(lisenter != null){
					lisenter.onFail(false);
				}
			}
			
			// Cleared after every reply of this type so that the next downloadMagic call can query
			// again.
			mDownloadPocketRequest = null;
		}
		
	}
	
	private void MagicPockerDownload(DownloadPocket magicPocker){
		MagicProvider provider = MagicProvider.getInstance();
		for (final DownloadPocket.PocketInfo pocket : magicPocker.downloadPockets) {
			// A pocket whose url isRefUrl reports true is skipped.
			if(!provider.isRefUrl(pocket.url)){
				//download
				if(provider.needRequestDownloadMagic()){
					DownloadKey downloadKey = new DownloadKey();
					downloadKey.title = pocket.title;
					downloadKey.coverImage = pocket.coverUrl;
					downloadKey.refUrl = pocket.url;
					downloadKey.duration = pocket.duration;
					downloadKey.xstm = pocket.xstm;
					downloadKey.type = DownloadType.TYPE_MAGIC;
					DownloadInfo downloadInfo = new DownloadInfo(downloadKey);
					downloadInfo.taskType = DownloadTaskType.CRACK_TASK;
					VideoDownloadTask downloadTask = VideoTaskFactory.getInstance().buildDownloadTask(downloadInfo);
					// Each magic task downloads on a single thread.
					downloadTask.setDownloadThreadCount(1);
					provider.addDownloadTask(downloadTask);
					if(pocket.pushInfo != null){
						final OfflinePushInfoManager.OfflinePushInfo pushInfo = pocket.pushInfo;
						final DownloadKey dKey = downloadInfo.getDownloadKey();
						// autoId is read inside the posted runnable, which runs on the handler
						// thread after addDownloadTask has returned.
						HandlerThreadManager.getInstance().getDefaultThreadHandler().post(new Runnable() {

							@Override
							public void run() {
								pushInfo.downloadId = dKey.autoId;
								OfflinePushInfoManager.getInstance().addPushInfo(pushInfo);
									//开始去下载
									new HttpMutilThreadDownload(pushInfo.imageUrl, pushInfo.imagePath, 1).start();
								
							}
						});
						
					}
				}
				
			}
		}
		if(lisenter != null){
			// true means the provider holds no tasks after the loop, even though the server list
			// was non-empty.
			if(provider.getCount() == 0){
				lisenter.onFail(true);
			}else{
				lisenter.onSucess();
			}
		}
		
	}
	
	
	public void setSuccessListener(DownloadMagicSuccessListener lisenter){
		this.lisenter = lisenter;
	}
	
	public interface DownloadMagicSuccessListener{
		void onSucess();
		void onFail(boolean flag);//flag 是下载数目问题 还是从server获取失败了
	}

	public static DownloadUtilsl getInstance() {
		return getInstance_2();
	}
}

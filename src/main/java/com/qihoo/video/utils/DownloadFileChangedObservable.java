/*
 * Singleton java.util.Observable that watches each SD card's download folder and tells observers,
 * on the main thread, when a file there finishes writing or is deleted. FileObserver callbacks
 * arrive off the main thread, so each wraps the full path in a FileInfo and posts it through a
 * main-looper Handler, which notifies observers with that FileInfo. Watching starts when an
 * observer is added while none were registered or watching had lapsed, and it stops when the last
 * observer leaves. A change in the SD card list rebuilds the set of watched folders.
 */
package com.qihoo.video.utils;

import android.annotation.SuppressLint;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.manager.SDCardManager.OnSDCardChangeListener;
import com.qihoo.video.manager.SDCardManager.OnSDCardChangeListener.SDCardChangeType;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 文件观察者
 */
public class DownloadFileChangedObservable extends Observable implements OnSDCardChangeListener {
    /**
     * Payload handed to observers' update: the absolute file path, and true for a deletion or
     * false for a completed write.
     */
    public class FileInfo {
        private String path;
        private boolean isDeleted;

        public FileInfo(String ph, boolean bl) {
            this.path = ph;
            this.isDeleted = bl;
        }

        public String getPath() {
            return path;
        }

        public boolean isDeleted() {
            return isDeleted;
        }
    }

    private static DownloadFileChangedObservable INSTANCE = null;
    private ArrayList<FileObserver> mFileObserver = new ArrayList<FileObserver>();
    private Handler mHandler = null;
    private ArrayList<String> mObservePath = new ArrayList<String>();
    /**
     * Set when watchers start; cleared when a watched folder itself is deleted or the last
     * observer leaves. addObserver restarts watching while it is false.
     */
    private boolean mIsActive = false;
    
    @SuppressLint("HandlerLeak")
	private DownloadFileChangedObservable() {
    	setObservePath();
        SDCardManager.getInstance().addOnSDCardChangeListener(this);
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // setChanged must come first, because Observable only notifies while its changed
                // flag is set and clears the flag afterwards.
                DownloadFileChangedObservable.this.setChanged();
                DownloadFileChangedObservable.this.notifyObservers(msg.obj);
                
            }
        };
    }

    /**
     * 获取实例
     * 
     * 
     * @return
     */
    public static synchronized DownloadFileChangedObservable getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadFileChangedObservable();
        }
        return INSTANCE;
    }

    

    /**
     * 设置要监听的文件夹
     */
    public void setObservePath() {
        // Cards whose download folder does not exist at call time are skipped, so a folder created
        // later is not watched until this runs again. A null card list keeps the previous paths.
        ArrayList<SDCardInfo> sdPathList = SDCardManager.getInstance().getSDCardInfos();
        if(sdPathList==null||mObservePath==null){
        	return;
        }
        mObservePath.clear();
        for(SDCardInfo sdpath : sdPathList){
        	String downloadPath = AppFolderUtils.INSTANCE.getDownloadFolderPath(sdpath);
        	File file = new File(downloadPath);
        	if(!file.exists()){
        		continue;
        	}
        	mObservePath.add(downloadPath);
        }
    }

    /**
     * 开始监视文件
     */
    private void start() {
    	for (final String path : mObservePath) {
	        // Each existing download folder gets its own FileObserver, and all of them are kept in
	        // mFileObserver so stopWatching can end them together.
	        FileObserver fileObserver = new FileObserver(path, FileObserver.CLOSE_WRITE | FileObserver.DELETE
	                | FileObserver.DELETE_SELF) {
	            public void onEvent(int event, String name) {
	            	// 只保留事件类型位
	                event = (event & 0xfff);
	                switch (event) {
	                    case FileObserver.DELETE :
	                    	// 发送消息到uiThread，推送文件的path以及删除的状态
	                        String tempFilepath = path + File.separator + name;
	                        File tempFile = new File(tempFilepath);
	                        // A DELETE is forwarded only if the file is really gone when the
	                        // callback runs. A file recreated at once under the same name is only
	                        // logged.
	                        if (!tempFile.exists()) {
	                            sendMessage(new FileInfo(tempFilepath, true));
	                            Log.i("downloadstate", "delelte event");
	                        } else {
	                            Log.i("downloadstate", "delete recover");
	                        }

	                        break;
	                    case FileObserver.CLOSE_WRITE :
	                    	// 发送消息到uiThread，推送文件的path以及删除的状态
	                        String filepath = path + File.separator + name;
	                        sendMessage(new FileInfo(filepath, false));
	                        Log.i("downloadstate", "close_write event");
	                        break;
	                    case FileObserver.DELETE_SELF :
	                        mIsActive = false;
	                        break;
	                    default :

	                        break;
	                }
	            }
	        };
	        fileObserver.startWatching(); // 开始监听
	        mIsActive = true;
	        mFileObserver.add(fileObserver);
    	}
    }

    /**
     * 发送消息
     */
    private void sendMessage(FileInfo info) {
        // Events with an empty path are dropped. Message.obtain takes a pooled message bound to
        // mHandler.
        if (mHandler != null && !TextUtils.isEmpty(info.path)) {
            Message message = Message.obtain(mHandler);
            message.what = 0;
            message.obj = info;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 停止监视文件
     */
    private void stop() {
        // Clearing INSTANCE makes the next getInstance call build a fresh observable.
        INSTANCE = null;
        stopWatching();
    }

    private void stopWatching(){
    	if(mFileObserver!=null){
    		for(FileObserver fileObserver : mFileObserver){
	    		fileObserver.stopWatching();
	    		fileObserver = null;
    		}
    	}

    }
    @Override
    public void addObserver(Observer observer) {
        // 加入时的检测
        if (countObservers() == 0 || mIsActive == false) {
            // Watchers start before the observer is registered, so the first event can already
            // reach it.
            start();
        }
        super.addObserver(observer);
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        if (countObservers() == 0) {
            stop();
            mIsActive = false;
        }
    }


	@Override
	public void onChangeSDCard(SDCardChangeType type) {
		if(SDCardChangeType.SDCARD_LIST==type){
			//清除当前sdcard的下片文件监听
			stopWatching();
			// 设置SDcard变化后需要监听的下载文件目录
			setObservePath();
			// 启动新的SDcard的监听
			start();
		}
	}
}

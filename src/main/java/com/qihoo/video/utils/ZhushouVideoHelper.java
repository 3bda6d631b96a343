/*
 * Keeps one lazily created helper that holds a list of file names and a single-thread executor.
 * getInstance creates it with double-checked locking on a volatile field. destoryInstance clears
 * the list, drops both references and resets the singleton, so the next getInstance builds a new
 * one.
 */
package com.qihoo.video.utils;

import android.util.Log;

import com.qihoo.video.manager.ExternalVideoManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZhushouVideoHelper{
	
	private static final String TAG = "ZhushouVideoHelper";
	
	public interface OnStateChangeListener{
		public void onChange(ExternalVideoManager.CopyState state);
	}
	
	private static volatile ZhushouVideoHelper instanceHelper;
	
	private ArrayList<String> mUnzipFilesList;
	
	private ExecutorService unzipExecutor;
	
	/**
	 * The listener only reaches the constructor on the first call; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static ZhushouVideoHelper getInstance(OnStateChangeListener listener){
		if(instanceHelper == null){
			synchronized(ZhushouVideoHelper.class){
				if(instanceHelper == null){
					instanceHelper = new ZhushouVideoHelper(listener);
				}
			}
		}
		return instanceHelper;
	}
	
	private ZhushouVideoHelper(OnStateChangeListener listener){
		Log.i(TAG, "create ZhushouVideoHelper listener = " + listener);
		mUnzipFilesList = new ArrayList<String>();
		unzipExecutor = Executors.newSingleThreadExecutor();
	}
	
	public void destoryInstance(){
		if(mUnzipFilesList != null){
			mUnzipFilesList.clear();
			mUnzipFilesList = null;
		}
		if(unzipExecutor != null){
			unzipExecutor = null;
		}
		instanceHelper = null;
	}
}

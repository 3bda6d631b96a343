/*
 * Lists storage volume paths. It first calls StorageManager's getVolumePaths through reflection,
 * then drops every path containing "usb" or "udisk" in any letter case. Only when reflection
 * yields no array does it fall back to the single external storage directory, and only if that is
 * mounted. Callers can therefore receive null, or an empty array when every path was filtered out.
 */
package com.qihoo.video.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @Description 应对关于获取存储位置的接口方法不同的机型上出现不同返回值的问题，如支持多个存储位置的机型。
 */
public class StorageUtil {

	/** StorageManager - 存储器管理器和getVolumePaths()方法 **/
	private StorageManager mStorageManager = null;
	private Method mMethodGetPaths = null;
	
	/** constructor **/
	private StorageUtil () { }
	private static StorageUtil storageManagers = null;
	/**
	 * The instance is created lazily on the first call and is not synchronized.
	 */
	public static StorageUtil getInstance () {
		if (storageManagers == null) 
			storageManagers = new StorageUtil();
		return storageManagers;
	}
	
	/** 获取方法函数引用 **/
	@SuppressLint("InlinedApi")
	private boolean getMethod (Context context) {
		
		if (context == null) 
			return false;
		
		mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE); 
		try {
			mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
		} catch (NoSuchMethodException e) { 
			e.printStackTrace(); 
			return false;
		}
		return true;
	}
	
	/**
	 * 判断手机是否支持调用API来解析手机的存储器
	 */
	private boolean isUsable () {
		// The method checks the fields rather than getMethod's result. A call without a context
		// therefore reuses the manager and method found by an earlier call.
		if (mStorageManager == null) 
			return false;
		if (mMethodGetPaths == null) 
			return false;
		return true;
	}
	
	
	/**
	 * 获取可用的存储路径(去除usb、udisk路径)，调用StorageManager失败时从Environment读取
	 */
	@SuppressLint("DefaultLocale") 
	public String[] getVolumePaths () { 
		
		String[] paths = null;
		QihuVideoApplication.getInstance();
		// The manager and method are looked up again on every call, so getVolumePaths has no
		// separate setup step.
		getMethod(QihuVideoApplication.getApplicationContext ());
		
		try {
			if (isUsable ()) {
				paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
			}
		} catch (IllegalArgumentException e) { 
			e.printStackTrace(); 
		} catch (IllegalAccessException e) { 
			e.printStackTrace(); 
		} catch (InvocationTargetException e) { 
			e.printStackTrace(); 
		}
		
		if (paths != null) {
			
			Log.e("TAG_SDCARD", "StorageUtil-getVolumePaths(): 过滤前取到的数据个数" + paths.length);
			
			ArrayList<String> result = new ArrayList<String>();
			for (int i=0; i<paths.length; ++i) { 
				Log.e("TAG_SDCARD", "StorageUtil-getVolumePaths(): 当前过滤的数据" + paths[i]);
				// Example: ["/storage/emulated/0", "/storage/usbotg"] becomes
				// ["/storage/emulated/0"].
				if ((paths[i].toLowerCase().contains("usb")) || (paths[i].toLowerCase().contains("udisk")))
					continue;
				result.add(paths[i]);
			}
			Log.e("TAG_SDCARD", "StorageUtil-getVolumePaths(): 过滤后剩余数据个数" + result.size());
			
			paths = result.toArray(new String[result.size()]);
		}
		
		// An empty filtered array is not null, so it does not trigger this fallback.
		if (paths == null) {
			paths = getSDPathFromEnvironment ();
		}

		return paths;
	}
	
	//GET SD
	private String[] getSDPathFromEnvironment () {
		Log.e("TAG_SDCARD", "StorageUtil-getSDPathFromEnvironment(): 调用StorageManager失败，尝试读取Environment");
		
		String[] path = null;
		String state = Environment.getExternalStorageState(); 
		// Null is returned when external storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(state) ) { 
			path = new String[1];
			path[0] = Environment.getExternalStorageDirectory().getPath();
		}
		return path;
	}

}

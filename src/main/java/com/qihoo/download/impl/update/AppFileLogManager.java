/*
 * Keeps an in-memory map from a downloaded file's name to its length and persists it as a JSON
 * array in the hidden ".file_log" file inside the apk folder. The constructor builds that path and
 * posts a read to the default thread handler that fills the map, so the map can still be empty
 * just after getInstance returns. Callers read, add and remove entries through the public methods,
 * then call saveLogInfo, which posts a rewrite of the whole file to the same handler. The map is a
 * ConcurrentHashMap because the handler thread and callers both touch it.
 */
package com.qihoo.download.impl.update;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.manager.HandlerThreadManager;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppFileLogManager {
	
	//已下载文件，文件名与文件大小的对应
	private ConcurrentHashMap<String, Long> mFileMap = new ConcurrentHashMap<String, Long>();
	private String mLocalPath;
	private static volatile AppFileLogManager sInstance;
	private final static String FILE_LOG_NAME = ".file_log";
	
	public static AppFileLogManager getInstance() {
		if (sInstance == null) {
			synchronized (AppFileLogManager.class) {
				if (sInstance == null) {
					sInstance = new AppFileLogManager();
				}
			}
		}
		return sInstance;
	}
	
	private AppFileLogManager() {
		mLocalPath = AppFolderManager.getInstance().getApkFileFolder() + File.separator + FILE_LOG_NAME;
		// Returns before the file has been read, because the read is posted to another thread.
		loadLogInfo(mLocalPath);
	}
	
	/**
	 * A length of 0 means either "stored as 0" or "not known"; callers cannot tell these apart.
	 */
	public long getFileLength(String key) {
		long length = 0;
		if (mFileMap != null) {
			Long value = mFileMap.get(key);
			length = value == null ? 0 : value;
		}
		return length;
	}
	
	/**
	 * Replaces any earlier length for the same key; nothing reaches disk until saveLogInfo runs.
	 */
	public void addFileLength(String key, long value) {
		if (mFileMap != null) {
			mFileMap.put(key, value);
		}
	}
	
	public void removeFileLength(String key) {
		Log.d("zj", "removeFileLength key: " + key);
		if (mFileMap != null) {
			mFileMap.remove(key);
		}
	}
	
	/**读取文件大小信息**/
	private void loadLogInfo(String localPath) {
		if (!TextUtils.isEmpty(localPath)) {
			final File file = new File(localPath);
			// When there is no log file yet, no read is posted and the map starts empty.
			if (file != null && file.exists()) {
				HandlerThreadManager.getInstance().getDefaultThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						String data = readLogInfo(file);
						Log.d("zj", "readLogInfo data: " + data);
						parseLogInfo(data);
					}
				});
			}
		}
	}
	
	/**
	 * Reads the whole file in 1024-char chunks; returns null on any exception, which parseLogInfo
	 * treats like empty input.
	 */
	private String readLogInfo(File file) {
		FileReader in = null;
		try {
			StringBuilder sb = new StringBuilder();
			in = new FileReader(file);
			char[] buffer = new char[1024];
			int count = -1;
			while ((count = in.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, count));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Expects an array like [{"file":"a.apk","length":2048}]; entries are merged into the map
	 * rather than replacing it. A missing "file" gives the key "" and a missing "length" gives 0.
	 * If element 2 is not an object, getJSONObject throws, the loop stops and elements 0 and 1
	 * stay in the map.
	 */
	private void parseLogInfo(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONArray jsonArray = new JSONArray(data);
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject obj;
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						obj = jsonArray.getJSONObject(i);
						if (obj != null) {
							mFileMap.put(obj.optString("file"), obj.optLong("length"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**保存文件大小信息**/
	public void saveLogInfo() {
		// When the map is empty createLogInfo returns null, so nothing is written and the file on
		// disk keeps its earlier content.
		HandlerThreadManager.getInstance().getDefaultThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				String value = createLogInfo();
				Log.d("zj", "createLogInfo() value: " + value);
				if (!TextUtils.isEmpty(value)) {
					writeLogInfo(mLocalPath, value);
				}
			}
		});
	}
	
	private String createLogInfo() {
		if (mFileMap != null && mFileMap.size() > 0) {
			try {
				Iterator<String> iterator = mFileMap.keySet().iterator();
				JSONArray jsonArray = new JSONArray();
				JSONObject obj = null;
				String key;
				while(iterator.hasNext()) {
					obj = new JSONObject();
					key = iterator.next();
					obj.put("file", key);
					obj.put("length", mFileMap.get(key));
					jsonArray.put(obj);
				}
				return jsonArray.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void writeLogInfo(String localpath, String data) {
		if (!TextUtils.isEmpty(data)) {
			FileWriter writer = null;
			try {
				// FileWriter without append truncates, so the file always holds exactly the latest
				// full snapshot.
				writer = new FileWriter(localpath);
				writer.write(data);
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

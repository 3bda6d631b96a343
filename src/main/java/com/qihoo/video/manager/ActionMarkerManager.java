/*
 * Static pass-throughs to the QHStatAgent statistics library for lifecycle, event and push
 * reporting. Most methods also write the event to the log before forwarding it. onCreate and init
 * do the same thing and both start the agent.
 */
package com.qihoo.video.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 360视频底层SDK行为管理类
 *
 */
public class ActionMarkerManager {
	
	/**
	 * Values for the type argument of onPushEvent.
	 */
	public static final long PUSH_TYPE_REACHED = 1;   //到达事件
	public static final long PUSH_TYPE_CLICKED = 2;   //点击事件
	public static final long PUSH_TYPE_SHOWED = 3;	  //展示事件
	public static final long PUSH_TYPE_DOWNLOAD = 4;   //下载事件
	
	private static final String TAG = "ActionMarkerManager";
	
	/**
	 * Reads the DC_CHANNEL metadata entry as a string and, if that is null, as an int turned into
	 * text. A missing package is only printed.
	 */
	private static void setChannel(Context context){
		PackageManager mPackageManager = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = mPackageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String mChannel = appInfo.metaData.getString("DC_CHANNEL");
            if (mChannel == null){
            	mChannel = String.valueOf((appInfo.metaData.getInt("DC_CHANNEL")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
	
	public static void onCreate(Context context){
		QHStatAgent.init(context);
	}
	
	public static void onResume(Context context){
		QHStatAgent.onResume(context);
	}
	
	public static void onPause(Context context){
		QHStatAgent.onPause(context);
	}
	
	public static void init(Context context){
		QHStatAgent.init(context);
	}
	
	/**
	 * When eventId is empty nothing is logged or sent. A null map throws inside the try, so the
	 * error is printed and no event is sent.
	 */
	public static void onEvent(Context context,String eventId,HashMap<String,String> mHashMap)
	{
		try {
			if(!TextUtils.isEmpty(eventId)){
				Set<?> set = null;
				String result = "";
				set = mHashMap.entrySet();
				Iterator iter = set.iterator();
				while(iter.hasNext()){
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					String val = (String) entry.getValue();
					// Builds a log-only summary such as "a:1--b:2--"; the order follows HashMap
					// iteration order.
					result = result + key + ":" + val + "--";
				}
				Log.i(TAG, "---eventId---" + eventId);
				Log.i(TAG, "---Map---" + result);
				QHStatAgent.onEvent(context,eventId,mHashMap);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}					
	}
	
	/**
	 * Unlike the map version, this forwards empty or null event ids without a check.
	 */
	public static void onEvent(Context context, String eventId){
		Log.i(TAG, "---eventId---" + eventId);
		QHStatAgent.onEvent(context,eventId);
	}
	
	/**
	 * type is expected to be one of the PUSH_TYPE values above.
	 */
	public static void onPushEvent(Context context, String message_txt, long type){
		Log.i(TAG, "onPushEvent---eventId---" + message_txt + "---" + type);
		QHStatAgent.onPushEvent(context, message_txt, type);
	}
	
}

/*
 * Builds and posts app notifications through the system NotificationManager, using an icon chosen
 * at construction. The older overloads use the Notification constructor with setLatestEventInfo.
 * The RemoteViews overloads use Notification.Builder and attach custom layouts. Flags and sound
 * defaults come from the class's own type and default codes, mapped by two private helpers.
 * destroyObject drops the manager and context, so the show methods are usable only before it.
 */
package com.qihoo.video.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.video.user.R;

@SuppressWarnings("deprecation")
public class NotificationManagers
{
	private NotificationManager notificationManager=null;
	private Context context=null;
	/**
	 * Replaced by the white icon in the one-argument constructor when AppInfo.getAppCloneInfo is
	 * not empty.
	 */
	private int imgId = R.drawable.ic_launcher_in_pangolin;
	/**
	 * Overloads without an id post under 1, so each replaces the previous notification they
	 * posted.
	 */
	private static int DEFAULTS_ID=1;
	public static final int OFFLINE_PUSH_ID=2;
	public static final int EXPIRED_PUSH_ID=3;
	/**
	 * TYPE_ codes are passed as params[1] and mapped to one Notification flag each.
	 */
	public static final int TYPE_CANCEL=0;//点击取消
	public static final int TYPE_NOCLEAR=1;//不能清除
	public static final int TYPE_EVENT=2;//前台事件
	public static final int TYPE_INSISTENT=3;//间隔播放
	/**
	 * Class-level sound codes mapped to Notification.DEFAULT_ values by getNotificationDefaults.
	 */
	public static final int DEFAULT_ALL=100;
	public static final int DEFAULT_LIGHTS=101;
	public static final int DEFAULT_SOUNDS=102;
	public static final int DEFAULT_VIBRATE=103;
	/**
	 * 20 days in milliseconds, 1,728,000,000, added to the current time in the Builder overload.
	 */
	public static final long PUSH_TIME = 1000L * 60 * 60 * 24 * 20;

	/**
	 * 设置上下文以及notificationManager对象
	 */
	public NotificationManagers(Context context)
	{
		this.context=context;
		if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
			imgId = R.drawable.ic_launcher_in_pangolin_white;
		}
		setNotificationManager();
	}
	
	/**
	 * 设置上下文以及notificationManager对象
	 */
	public NotificationManagers(Context context,int imgId)
	{
		this.context=context;
		this.imgId=imgId;
		setNotificationManager();
	}
	
	/**
	 * 设置NotificationManager
	 */
	public void setNotificationManager()
	{
		// Fetched only once. A null context leaves the manager null.
		if(notificationManager==null&&context!=null)
			notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**获取NotificationManager对象
	 */
	public NotificationManager getNotificationManager()
	{
		return notificationManager;
	}

	/**
	 * 显示通知
	 * @param params 不定长参
	 */
	public void showNotifications(Class<?> classes,String title,String content,Integer... params)
	{
		String comTitles  = context.getResources().getString(R.string.app_name);
		Notification notification = new Notification(imgId,comTitles,System.currentTimeMillis());
		// params are positional: [0] is the notify id (default 0), [1] is the TYPE_ code (default
		// TYPE_CANCEL) and [2] is the sound code (default DEFAULT_SOUNDS). Example: (5,
		// TYPE_NOCLEAR) posts id 5 with FLAG_NO_CLEAR and the default sound.
		int type=(params!=null&&params.length>=2&&params[1]!=null)?params[1]:0;
		int notifictionFlag=getNotificationFlag(type);
		// Flags are assigned, not combined, so each type sets exactly one flag.
		notification.flags=notifictionFlag;
		
		int soundType=(params!=null&&params.length>=3&&params[2]!=null)?params[2]:DEFAULT_SOUNDS;
		int notificationDefaults = getNotificationDefaults(soundType);
		notification.defaults= notificationDefaults;
		
		CharSequence contentTitle=title;
		CharSequence contentText=content;
		Intent notificationIntent = new Intent(context, classes);
		// Request code 0 is the same on every call, so intents to the same class map to the same
		// PendingIntent.
		PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
		int notifyId=(params!=null&&params.length>=1&&params[0]!=null)?params[0]:0;
		notificationManager.notify(notifyId,notification);
	}
	
	public void showNotifications(Intent intent,String title,String content,int isSound,String tickerText) {
		showNotifications(intent, DEFAULTS_ID, title, content, isSound, tickerText);
	}
	
	public void showNotifications(Intent intent,int notifyId,String title,String content,int isSound,String tickerText) {
		String comTitles  = content;
		// The ticker falls back to the content when tickerText is empty.
		if (!TextUtils.isEmpty(tickerText)) {
			comTitles = tickerText;
		}
		Notification notification = new Notification(imgId,comTitles,System.currentTimeMillis());
		int notifictionFlag=getNotificationFlag(TYPE_CANCEL);
		notification.flags=notifictionFlag;
		// Only 0 turns on the default sound; any other value keeps the defaults the constructor
		// set.
		if (isSound == 0) {
			notification.defaults = getNotificationDefaults(DEFAULT_SOUNDS);
		} 
		
		CharSequence contentTitle=title;
		CharSequence contentText=content;
		// Using notifyId as the request code keeps PendingIntents for different ids apart.
		PendingIntent contentItent = PendingIntent.getActivity(context, notifyId, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
		notificationManager.notify(notifyId,notification);
	}
	
	public void showNotificationsByParams(Intent intent, String title,
			String content, Integer... params) {
		String comTitles = content;
		Notification notification = new Notification(imgId, comTitles,
				System.currentTimeMillis());
		int notifictionFlag = getNotificationFlag(TYPE_CANCEL);
		int soundType = DEFAULT_SOUNDS;
		int notificationDefaults = getNotificationDefaults(soundType);
		notification.defaults = notificationDefaults;
		notification.flags = notifictionFlag;

		// Only params[0] is read, as the id; the flag is always auto-cancel and the sound is
		// always the default.
		int notifyId = (params != null && params.length >= 1 && params[0] != null) ? params[0]
				: 0;
		CharSequence contentTitle = title;
		CharSequence contentText = content;
		PendingIntent contentItent = PendingIntent.getActivity(context,
				notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentItent);
		notificationManager.notify(notifyId, notification);
	}
	
	@SuppressLint("NewApi")
	public void showNotifications(Intent intent,
			String title, String content, RemoteViews bigContentView, int isSound) {
		showNotifications(intent, DEFAULTS_ID, title, content, bigContentView, null, isSound, "");
	}

	@SuppressLint("NewApi")
	public void showNotifications(Intent intent,
			String title, String content, RemoteViews bigContentView, RemoteViews contentView, int isSound, String tickerText) {
		showNotifications(intent, DEFAULTS_ID, title, content, bigContentView, contentView, isSound, tickerText);
	}
	
	@SuppressLint("NewApi")
	public void showNotifications(Intent intent, int notifyId,
			String title, String content, RemoteViews bigContentView, RemoteViews contentView, int isSound, String tickerText) {
		String comTitles  = content;
		if (!TextUtils.isEmpty(tickerText)) {
			comTitles = tickerText;
		}
		PendingIntent contentItent = PendingIntent.getActivity(context, notifyId, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The shown time is PUSH_TIME after now. Max priority is set, and auto-cancel removes the
		// notification when it is tapped.
		Notification.Builder builder = new Notification.Builder(context).setWhen(System.currentTimeMillis() + PUSH_TIME).setSmallIcon(imgId).setTicker(comTitles).
				setContentTitle(title).setContentText(content).setContentIntent(contentItent).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true);
		Notification notification = builder.build();
		
		if (isSound == 0) {
			// DEFAULT_SOUNDS maps to Notification.DEFAULT_SOUND.
			notification.defaults = getNotificationDefaults(DEFAULT_SOUNDS);
		} 
		// The expanded layout is always assigned, even when null. The collapsed layout is replaced
		// only when one is given.
		notification.bigContentView = bigContentView;
		if (contentView != null) {
			notification.contentView = contentView;
		}
		notificationManager.notify(notifyId, notification);
	}
	
	/**
	 * 根据正式的设置获取notification的Flags状态
	 */
	private int getNotificationFlag(int type)
	{
		int notificationFlag=Notification.FLAG_AUTO_CANCEL;
		// Cases match the TYPE_ values; any unknown type falls back to auto-cancel.
		switch (type)
		{
			case 0:
				notificationFlag=Notification.FLAG_AUTO_CANCEL;
				break;
			case 1:
				notificationFlag=Notification.FLAG_NO_CLEAR;
				break;
			case 2:
				notificationFlag=Notification.FLAG_ONGOING_EVENT;
				break;
			case 3:
				notificationFlag=Notification.FLAG_INSISTENT;
				break;
			default: notificationFlag=Notification.FLAG_AUTO_CANCEL;
		}
		return notificationFlag;
	}
	
	/**
	 * 根据正式的设置获取notification的声音、闪烁、震动的值
	 */
	private int getNotificationDefaults(int defaults)
	{
		int notificationDefaults=Notification.DEFAULT_SOUND;
		// DEFAULT_SOUNDS and any unknown code both give the default sound.
		switch (defaults)
		{
		case DEFAULT_ALL:
			notificationDefaults=Notification.DEFAULT_ALL;
			break;
		case DEFAULT_LIGHTS:
			notificationDefaults=Notification.DEFAULT_LIGHTS;
			break;
		case DEFAULT_SOUNDS:
			notificationDefaults=Notification.DEFAULT_SOUND;
			break;
		case DEFAULT_VIBRATE:
			notificationDefaults=Notification.DEFAULT_VIBRATE;
			break;
		default: notificationDefaults=Notification.DEFAULT_SOUND;
		}
		return notificationDefaults;
	}
	
	/**
	 * 删除所有通知
	 */
	public void clearNotification()
	{
		// Cancels every notification this app has posted through the manager.
		if(notificationManager!=null)
		notificationManager.cancelAll();
	}
	
	
	/**
	 * 删除指定通知
	 */
	public void clearOneNotification(int id)
	{
		if(notificationManager!=null)
		notificationManager.cancel(id);
	}
	
	/**
	 * 释放资源
	 */
	public void destroyObject()
	{
		if(notificationManager!=null);
		// After this the context is null, so setNotificationManager cannot fetch the manager
		// again.
		notificationManager=null;
		if(context!=null)
			context=null;
	}
}

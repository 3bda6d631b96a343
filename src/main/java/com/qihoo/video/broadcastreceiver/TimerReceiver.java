/*
 * Scans reserved live programs, posts a reminder notification shortly before each one starts, and
 * reschedules itself with AlarmManager. Every broadcast, including the alarm this class sets,
 * records the context and queues one scan message on mHandler, which posts the scan as a Runnable
 * on its own looper. The scan walks a clone of TVManager's program list and cancels reservations
 * whose start is more than a day past. It notifies programs whose start is four to five minutes
 * away and picks the index passed to updateReservationTimer. That method arms an alarm five
 * minutes before the chosen program's start.
 */
package com.qihoo.video.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qihoo.video.QihuVideoMainActivity;
import com.qihoo.video.R;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.DebugUtils;
import com.qihoo.video.utils.NotificationManagers;

import java.util.ArrayList;

public class TimerReceiver extends BroadcastReceiver {
	 private final int MESSAGE_SCAN = 0;
	 /**
	  * Millisecond offsets that together form a one-minute notification window, from five to four
	  * minutes before a start.
	  */
	 private final int NOTIFY_BEFORE_FIVE_MINUTE = 5*60*1000;
	 private final int NOTIFY_AFTER_FOUR_MINUTE = 4*60*1000;
	 private Context mContext;
	 /**
	  * Bound to the looper of the thread that creates the receiver; onReceive must set mContext
	  * before a message is handled.
	  */
	 private Handler mHandler = new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			post(new Runnable() {
				
				@Override
				public void run() {
					// The loop runs over a snapshot, so cancellations or other changes to the
					// shared list do not shift its indices mid-scan.
					ArrayList<LiveProgram> programs=(ArrayList<LiveProgram>) TVManager.getInstance(mContext).getPrograms().clone();
					int unStartIndex=-1;
					for(int i=0;i<programs.size();i++){
						LiveProgram program=programs.get(i);
						long currentTime=DateUtil.getCurrentTimestampInServer();
						DebugUtils.logD("TimeReceiver", "-->name:"+program.name+" currentTime: "+DateUtil.unixTimestampToDate(currentTime)+" startTime:"+DateUtil.unixTimestampToDate(program.getStartTimeStamp())+"<--");
						// Current time minus start time: negative before the start, positive after
						// it.
						long difference=currentTime-DateUtil.dateToUnixTimestamp(DateUtil.unixTimestampToDate(program.getStartTimeStamp()));
						DebugUtils.logD("TimeReceiver", "***difference:"+difference+"***");
						
						// 开始超过一天，取消预约
						if (difference > 86400000L) {
							TVManager.getInstance(mContext).cancelReserveLivePrograms(program);
							continue;
						}
						
						// 距开始不足5分钟或已开始
						if (difference >= -NOTIFY_BEFORE_FIVE_MINUTE) {

							// 必须是在大于4分钟下才允许提前
							if(difference <= -NOTIFY_AFTER_FOUR_MINUTE && !program.isPushed()){	
								
								program.setPushed(true);

								LiveStationInfo station = TVManager.getInstance(mContext).getChannelByPrograms(program);
								if (station != null) {
									NotificationManagers notificationManager = new NotificationManagers(mContext);
									Intent intent = new Intent();
									intent.setClass(mContext, QihuVideoMainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Bundle bundle = new Bundle();
									bundle.putSerializable("liveInfo", station);
									bundle.putString("redirection", "live");
									intent.putExtras(bundle);
									String title = mContext.getString(R.string.notification_title_with_name, program.name);
									String content = mContext.getString(R.string.notification_content);
									notificationManager.showNotificationsByParams(intent, title, content, program.KYE_HASHCODE);
									// The next alarm targets the program after this one, since
									// this one has now been notified.
									unStartIndex = i + 1;
									
								}
							}

						} else {// 找到第一个未开始的节目
							// Only the first program more than five minutes away is kept, and an
							// index already set by a notification is not replaced.
							if (unStartIndex == -1) {
								unStartIndex = i;
							}
						}
					}
					// With no notification and no future program there is nothing to schedule.
					if(unStartIndex==-1){
						return;
					}
					updateReservationTimer(unStartIndex);
				}
			});
		}
	 };
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext=context;
		// Skips the broadcast while a scan message is still waiting in the queue, so a burst of
		// broadcasts yields one scan.
		if(!mHandler.hasMessages(MESSAGE_SCAN)){
			DebugUtils.logD("TimeReceiver",">>>>action:"+intent.getAction()+" time:"+DateUtil.unixTimestampToDate(System.currentTimeMillis())+"<<<<");
			mHandler.obtainMessage(MESSAGE_SCAN).sendToTarget();
		}
	}
	private PendingIntent mPendingIntent;
	private void updateReservationTimer(int index){
		DebugUtils.logD("TimeReceiver", "updateReservationTimer()--->index:"+index);
		ArrayList<LiveProgram> programs=TVManager.getInstance(mContext).getPrograms();
		// The index was found in the clone but is applied to the live list, so it is
		// bounds-checked again here.
		if(programs==null||programs.size()==0||programs.size()<=index){
			return;
		}
		LiveProgram program=programs.get(index);
		long time=program.getStartTimeStamp();
		time = DateUtil.getProofreadTimestamp(time);
		// A proofread timestamp of 0 stops scheduling, so no alarm is set.
		if(time==0){
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, TimerReceiver.class);
		// Created once per receiver instance; because the same PendingIntent is reused, each set
		// call replaces the earlier alarm instead of adding another.
		if(mPendingIntent == null) {
			mPendingIntent=PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);   
		}
		AlarmManager am=(AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC counts wall-clock time; firing five minutes early lands the next scan at the start
		// of the notification window.
		am.set(AlarmManager.RTC, time - NOTIFY_BEFORE_FIVE_MINUTE, mPendingIntent);  
	}
}

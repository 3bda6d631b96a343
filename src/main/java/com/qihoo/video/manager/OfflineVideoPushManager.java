/*
 * Schedules a notification offering a finished offline download, at most once per 12 hours and
 * only inside an 8:00 to 21:00 window. The singleton listens to NetworkObservable and to its own
 * alarm broadcast, and both lead to doOfflinePush. When not on Wi-Fi, doOfflinePush checks the
 * window and the interval, stores the push time in AppSettings, and sets an RTC alarm for 12 hours
 * after it. A network change never shows the notification itself; the later alarm shows it using
 * OfflinePushInfoManager's next downloaded entry. On Wi-Fi it may start MagicPocketService
 * instead.
 */
package com.qihoo.video.manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.QihuVideoMainActivity;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.services.MagicPocketService;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.NotificationManagers;

public class OfflineVideoPushManager implements NetworkObservable.NetworkObserver {

    private static final String TAG = "OfflineVideoPushManager";
    private static volatile OfflineVideoPushManager sInstance;

    private Context mContext;
    private AppSettings mAppSettings;
    /**
     * Holds either the last push time or a back-dated value chosen so that adding
     * MAX_PUSH_TIME_INTERVAL gives the next moment a push may fire.
     */
    private long mLastPushTime;

    private static final long MAX_PUSH_TIME_INTERVAL = 12 * 60 * 60 * 1000L;        // 12小时
    private static final long OFFLINE_PUSH_DELAY_TIME = 30 * 60 * 1000L;

    private static final String PUSH_ACTION = "com.qihoo.video.OFFLINE_PUSH";

    /**
     * Settings and mLastPushTime must be set before the observer registration, because
     * registerObserver can call update, and so doOfflinePush, immediately.
     */
    private OfflineVideoPushManager() {
        mContext = QihuVideoApplication.getContext();
        mAppSettings = AppSettings.getInstance();
        mLastPushTime = mAppSettings.getOfflinePushLastTime();

        registerReceiver();
        NetworkObservable.getInstance().registerObserver(this);
    }

    public static OfflineVideoPushManager getInstance() {
        if (sInstance == null) {
            synchronized (OfflineVideoPushManager.class) {
                if (sInstance == null) {
                    sInstance = new OfflineVideoPushManager();
                }
            }
        }

        return sInstance;
    }

    public void onDestory() {
        unregisterReceiver();
        NetworkObservable.getInstance().unregisterObserver(this);
    }
    
    @Override
    public void update(NetworkObservable observable, Object data) {
        Log.e(TAG, "NetworkObservable update");
        doOfflinePush(false);
    }

    /**
     * canShow is false for network events and true for the alarm. If either check fails, nothing
     * is recorded, but the alarm is still re-armed from the current mLastPushTime.
     */
    private void doOfflinePush(boolean canShow) {
        boolean isWifi = NetWorkState.isWifi(QihuVideoApplication.getContext());
        if (!isWifi) {
            if (checkPushTime() && checkPushInterval()) {
                Log.e(TAG, "doOfflinePush canShow: " + canShow);
                long lastPushTime = System.currentTimeMillis();
                if (canShow) {
                    showNotifaction();
                } else {
                    // Example: on a network event at 10:00 with checks passing, the stored time
                    // becomes 10:00 + 30 min − 12 h. The alarm then lands at 10:30, when
                    // checkPushInterval passes and the alarm path shows the notification.
                    lastPushTime  = lastPushTime + OFFLINE_PUSH_DELAY_TIME - MAX_PUSH_TIME_INTERVAL;
                }
                updateLastPushTime(lastPushTime);
            }
            setNextPushTime(mLastPushTime + MAX_PUSH_TIME_INTERVAL);
        } else {
            if (AppSettings.getInstance().getStartMagicPocker()) {
                Intent magicPockerService = new Intent(mContext, MagicPocketService.class);
                mContext.startService(magicPockerService);
            }
        }
    }

    /**
     * Passes once at least 12 hours have elapsed since mLastPushTime, or earlier when that time
     * was back-dated.
     */
    private boolean checkPushInterval() {
        boolean isShow = false;
        long time = System.currentTimeMillis() - mLastPushTime;
        if (time >= MAX_PUSH_TIME_INTERVAL) {
            isShow = true;
        }

        Log.i(TAG, "checkPushInterval() isShow: " + isShow + ", time: " + time + ", PUSH_MAX_TIME: " + MAX_PUSH_TIME_INTERVAL + ", mLastPushTime: " + mLastPushTime);
        return isShow;
    }

    /**
     * Outside the window, it back-dates mLastPushTime so the next alarm lands on startTime: one
     * day later when after 21:00, or startTime itself when before 8:00. Taking startTime as
     * today's 8:00, a call at 23:00 stores 20:00 today. Because of the && in doOfflinePush, the
     * interval is not checked then.
     */
    private boolean checkPushTime() {
        long startTime = DateUtil.getTimeByHour(8, 0, 0);
        long endTime = DateUtil.getTimeByHour(21, 0, 0);
        long currTime = System.currentTimeMillis();
        
        Log.e(TAG, "checkPushTime startTime: " + startTime + ", currTime: " + currTime + ", endTime: " + endTime);

        if (currTime >= startTime && currTime <= endTime) {
            return true;
        } else {
            if (currTime > endTime) {
                updateLastPushTime(startTime + (24*60*60*1000L) - MAX_PUSH_TIME_INTERVAL);
            } else {
                updateLastPushTime(startTime - MAX_PUSH_TIME_INTERVAL);
            }

            return false;
        }
    }

    private void updateLastPushTime(long pushTime) {
        Log.i(TAG, "updateLastPushTime time: " + pushTime);
        mLastPushTime = pushTime;
        if (mAppSettings != null) {
            mAppSettings.setOfflinePushLastTime(mLastPushTime);
        }
    }

    /**
     * Matching action and request code yield the same PendingIntent, so each call replaces the
     * pending alarm. RTC does not wake a sleeping device.
     */
    private void setNextPushTime(long time) {

        Log.e(TAG, "setNextPushTime time: " + time + ", wait: " + (time - System.currentTimeMillis()));

        Intent sender = new Intent(PUSH_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, sender, 0);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, time, pendingIntent);
    }

    /**
     * getInfo consumes the entry, so each downloaded item is announced once. With no entry nothing
     * is shown, though doOfflinePush still records the push time.
     */
    private void showNotifaction() {
        OfflinePushInfoManager.OfflinePushInfo info = OfflinePushInfoManager.getInstance().getInfo();
        if (info != null) {
            Log.i(TAG, "showNotifaction info.imagePath: " + info.imagePath);
            Log.i("offlinePush", "showOfflinePush");
            Bitmap coverBitmap = BitmapFactory.decodeFile(info.imagePath, createOptions());
            NotificationManagers nManager = new NotificationManagers(mContext);
            Intent intent = createPushIntent();
            int layoutID = R.layout.layout_noti;
            if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
                layoutID = R.layout.layout_noti_cloud;
            }
            int smallLayoutId = R.layout.layout_customtitle_view;
            if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
                smallLayoutId = R.layout.layout_customtitle_view_cloud;
            }

            String message = mContext.getString(R.string.offlineCacheMessage);
            // With no decodable cover, or below API 16, a plain title and message notification is
            // sent. Otherwise small and expanded custom views are attached.
            if (coverBitmap == null || Build.VERSION.SDK_INT < 16) {// 异常情况和android4.1以下版本，使用系统默认样式发送相关消息
                nManager.showNotifications(intent, 2,
                        info.title, message, info.noSound, "");
            } else {
                RemoteViews contentView = createSmallRemoteView(smallLayoutId, coverBitmap, info.title, info.coverTxt, DateUtil.getCurrentDateInServer("HH:mm"));
                RemoteViews bigContentView = createRemoteView(layoutID, info.coverTxt, coverBitmap);
                nManager.showNotifications(intent, 2,
                        info.title, message, bigContentView, contentView, info.noSound, "");
            }
        } else {
            Log.e(TAG, "showNotifaction() no offline info !!!!!!!!!!!!!");
        }
    }

    /**
     * Clears id 2, the same id passed to showNotifications.
     */
    public void cancelOfflineNotifaction() {
        NotificationManagers nManager = new NotificationManagers(QihuVideoApplication.getContext());
        nManager.clearOneNotification(2);
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving cover bitmap memory.
     */
    private BitmapFactory.Options createOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a running main activity by finishing the activities above it.
     */
    private Intent createPushIntent() {
        Intent intent = new Intent(
                QihuVideoApplication.getInstance().getApplicationContext(),
                QihuVideoMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("redirection", "offline");
        bundle.putInt("offline_index", 2);
        intent.putExtras(bundle);
        return intent;
    }

    @SuppressLint("NewApi")
    private RemoteViews createRemoteView(int layoutId, String content, Bitmap bitmap){
        Context context = QihuVideoApplication.getContext();
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                layoutId);
        contentView.setImageViewBitmap(R.id.img, bitmap);
        contentView.setTextViewText(R.id.title, content);
        return contentView;
    }

    @SuppressLint("NewApi")
    private RemoteViews createSmallRemoteView(int layoutId, Bitmap bitmap, String title, String content, String time){
        Context context = QihuVideoApplication.getContext();
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                layoutId);
        contentView.setImageViewBitmap(R.id.image, bitmap);
        contentView.setTextViewText(R.id.title, title + "");
        contentView.setTextViewText(R.id.content, content + "");
        contentView.setTextViewText(R.id.time, time + "");
        return contentView;
    }

    /**
     * Receives the alarm broadcast, the only path that passes canShow true.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "BroadcastReceiver onReceive");
            doOfflinePush(true);
        }
    };

    private void registerReceiver() {
        if (mContext != null && mReceiver != null) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(PUSH_ACTION);
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    private void unregisterReceiver() {
        if (mContext != null && mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
}

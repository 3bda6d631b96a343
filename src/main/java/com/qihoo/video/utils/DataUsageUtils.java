/*
 * Keeps data-usage settings in a private SharedPreferences file behind a lazily created,
 * application-wide instance: the last refresh time, whether a data-usage activity is configured,
 * and its URL. A separate in-memory flag, starting true, decides whether usage info should be
 * refreshed. needUpdateDataUsageInfo clears it when the last refresh is under a day old, and
 * setLastUpdateDataUsageTime clears it after each refresh.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.video.application.QihuVideoApplication;

public class DataUsageUtils {

    private final String DATA_USAGE_PREX = "dataUsagePrex";

    private volatile static DataUsageUtils dataUsageUtils = null;
    private static SharedPreferences sp = null;
    private SharedPreferences.Editor editor = null;

    private final String LAST_UPDATE_DATA_USAGE_TIME = "last_update_data_usage_time"; // 数据费用用量刷新上次时间
    private boolean needUpdateDataUsage = true;
    private final String HAS_DATA_USAGE_ACTIVITY = "has_data_usage_activity";    // 是否有配置信息的标记
    private final String DATA_USAGE_URL = "data_usage_url";			// 流量管理跳转地址

    /**
     * Double-checked locking on the volatile field builds one instance from the application
     * context.
     */
    public static DataUsageUtils getInstance() {
        if (dataUsageUtils == null) {
            synchronized (DataUsageUtils.class) {
                if (dataUsageUtils == null) {
                    dataUsageUtils = new DataUsageUtils(QihuVideoApplication.getInstance().getApplicationContext());
                }
            }
        }

        return dataUsageUtils;
    }

    private DataUsageUtils(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(DATA_USAGE_PREX, Context.MODE_PRIVATE);
        }
    }

    /**
     * 是否需要更新数据流量使用情况
     * @return
     * */
    public boolean needUpdateDataUsageInfo(){
        // Example: a last refresh of 0 (never) gives an interval far above 86,400,000 ms, so the
        // flag stays true, while a refresh two hours ago clears it. Once cleared, the flag stays
        // false for this instance until setNeedUpdateDataUsage(true) is called.
        long nowTimes = System.currentTimeMillis();
        if (getNeedUpdateDataUsage()) {
            // 判断间隔时间，小于1天就不刷新
            long oneDay = 24 * 60 * 60 * 1000;	// 1天间隔刷一次
            if ((nowTimes - getLastUpdateDataUsageTime()) < oneDay) {
                setNeedUpdateDataUsage(false);
            }
        }
        return getNeedUpdateDataUsage();
    }

    public boolean getNeedUpdateDataUsage() {
        return needUpdateDataUsage;
    }

    public void setNeedUpdateDataUsage(boolean needUpdate) {
        this.needUpdateDataUsage = needUpdate;
    }

    public long getLastUpdateDataUsageTime() {
        long lastUpdate = sp.getLong(LAST_UPDATE_DATA_USAGE_TIME, 0);
        return lastUpdate;
    }

    public void setLastUpdateDataUsageTime(long updateTime) {
        // One editor is created lazily and reused by every setter, and commit writes
        // synchronously.
        if (editor == null) {
            editor = sp.edit();
        }
        if (editor != null) {
            editor.putLong(LAST_UPDATE_DATA_USAGE_TIME, updateTime);
            editor.commit();
        }

        setNeedUpdateDataUsage(false);
    }

    public void setHasDataUsageActivity(boolean hasDataUsageActivity) {
        if (editor == null) {
            editor = sp.edit();
        }
        if (editor != null) {
            editor.putBoolean(HAS_DATA_USAGE_ACTIVITY, hasDataUsageActivity);
            editor.commit();
        }
    }
    public boolean getHasDataUsageActivity() {
        return sp.getBoolean(HAS_DATA_USAGE_ACTIVITY, false);
    }
    public void setDataUsageUrl(String dataUsageUrl) {
        if (editor == null) {
            editor = sp.edit();
        }
        if (editor != null) {
            editor.putString(DATA_USAGE_URL, dataUsageUrl);
            editor.commit();
        }
    }
    public String getDataUsageUrl() {
        return sp.getString(DATA_USAGE_URL, "");
    }
}

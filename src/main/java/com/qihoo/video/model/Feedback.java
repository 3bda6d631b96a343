/*
 * Collects a user feedback report: device model, OS release, contact, message, app version code
 * and channel name. The full constructor looks up the app's own package info and the UMENG_CHANNEL
 * manifest meta-data. It then passes every text field except the version through
 * EncryptUtil.encodeToURLString. A lookup failure is printed and leaves vc and ch as empty
 * strings.
 */
package com.qihoo.video.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.EncryptUtil;

/**
 * Feedback.
 */
public class Feedback {

    /**
     * m 设备 型号
     */
    public String id;
    /**
     * s 手机系统版本号
     */
    public String rom;
    /**
     * c 联系方式
     */
    public String contact;
    /**
     * v 当前版本
     */
    public String version;
    /**
     * message 反馈信息
     */
    public String message;

    /**
     * ch 渠道号
     */
    public String channel;
    
    public static final int RECEIVE_MESSAGE = 1;
    
    /**
     * Not set by any constructor here, so it stays 0 unless assigned elsewhere.
     */
    public int remind;

    public boolean isPayFeedback;

    public Feedback() {
        super();
    }


    public Feedback(Context ctx, String aContact, String aMessage) {
        // Delegates with isPayFeedback set to false.
        this(ctx, aContact, aMessage, false);
    }
    public Feedback(Context ctx, String aContact, String aMessage, boolean isPayFeedback) {
    	String apn = AppInfo.getAppPackageName();
    	// Both default to empty strings so a failed lookup still produces a complete report.
    	String vc = "";
    	String ch = "";
    	try {
            // GET_CONFIGURATIONS is passed as given; only packageName and versionCode are used from
            // the result.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(apn, PackageManager.GET_CONFIGURATIONS);
            // The package name from PackageInfo replaces the one from AppInfo for the meta-data
            // lookup below.
            apn = pi.packageName;
            vc = pi.versionCode + "";
            ApplicationInfo appInfo = ctx.getPackageManager()
    			.getApplicationInfo(apn,
    					PackageManager.GET_META_DATA);
    		// metaData is the manifest meta-data bundle, available because GET_META_DATA is
    		// requested.
    		ch = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.isPayFeedback = isPayFeedback;
        // m 设备 型号
        id = EncryptUtil.encodeToURLString(Build.MODEL);
        // s 手机系统版本号
        rom = EncryptUtil.encodeToURLString(Build.VERSION.RELEASE);
        // c 联系方式
        contact = EncryptUtil.encodeToURLString(aContact);
        // v 当前版本
        version = vc;
        // message 反馈信息
        message = EncryptUtil.encodeToURLString(aMessage);

        Log.e("wbcd","反馈的信息，加密后："+message);

        // ch 渠道号
        channel = EncryptUtil.encodeToURLString(ch);
    }


    /**
     * get feedback.
     *
     */
    public Feedback getFeedback() {
        // Returns this same instance; no copy is made.
        return this;
    }
}

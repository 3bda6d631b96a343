/*
 * Collects app and device facts for the rest of the app: package version, manifest meta-data,
 * clone status, device identifiers and hashed tokens, and the query strings sent for anti-cheat
 * checks. Most methods take a Context or fetch the application context themselves and catch lookup
 * failures, returning empty or default values. A small SharedPreferences-backed record tracks the
 * previous version and channel. checkOldVersion runs lazily from each old-version getter, once per
 * process, and moves the stored current values into the old slots when the hard-coded version code
 * rises.
 */
package com.qihoo.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qihoo.dynamic.EmulatorCheck;
import com.qihoo.video.application.QihuVideoApplication;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

/**
 * BasicInfo manager.
 */
public class AppInfo {
    /**
     * Get App version name.
     *
     * @return App version name
     */
    public static String getAppVersionName(final Context context) {
        // Starts empty and stays empty if the package lookup throws, since the exception is
        // swallowed.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception ex) {
        }

        return versionName;
    }

    /**
     * Get App metadata.
     *
     * @param context Application Context
     * @param name    metadata name
     * @return App metadata
     */
    public static Object getAppMetaData(final Context context, final String name) {
        // Returns null when the key is absent, when the manifest has no meta-data, or when the
        // lookup throws. The value keeps its manifest type, so callers check for String or
        // Integer.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                return ai.metaData.get(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get App information.
     *
     * @param context Application Context
     * @return App information map
     */
    public static HashMap<String, String> getAppInfo(final Context context) {
        // If getPackageInfo throws, the map comes back empty, since every put follows that call.
        HashMap<String, String> map = new HashMap<String, String>();

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            map.put("id", Build.MODEL);
            map.put("rom", Build.VERSION.RELEASE);
            map.put("appName", context.getPackageName());
            map.put("versionName", pi.versionName);
            map.put("versionCode", Integer.toString(pi.versionCode));
        } catch (Exception ex) {
            // empty
        }

        return map;
    }

    public static String getAppPackageName() {
        try {
            // A null context throws on the log line, and the method then falls back to the fixed
            // package name.
            Context context = QihuVideoApplication.getContext();
            Log.i("xwc", "packageName: " + context.getPackageName());
            return context.getPackageName();
        } catch (Exception e) {

            return "com.qihoo.video";
        }
    }

    public static String getAppMiddlePackageName() {
        String packageName = getAppPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        // Returns the second dot-separated segment: a.b.c gives b, and a name with no dot comes
        // back whole.
        String[] names = packageName.split("\\.");
        if (names.length > 1) {
            return names[1];
        }

        return packageName;
    }

    public static String getAppCloneInfo() {
        // A String value is returned as is and an Integer as its decimal text. Any other type or a
        // missing key gives an empty string, which the rest of the code treats as not a clone.
        Object metaData = getAppMetaData(QihuVideoApplication.getContext(), "CLONE_VERSION");
        if (metaData != null) {
            if (metaData instanceof String) {
                Log.i("xwc", "Clone is String: " + ((String) metaData));
                return (String) metaData;
            } else if (metaData instanceof Integer) {
                Log.i("xwc", "Clone is Integer: " + String.valueOf((Integer) metaData));
                return String.valueOf((Integer) metaData);
            }
        }

        Log.i("xwc", "Clone is String: " + null);
        return "";
    }

    public static boolean isClone() {
        return !TextUtils.isEmpty(getAppCloneInfo());
    }

    public static int getAppVersionCode() {
        // Fixed at 91 rather than read from the package; the version-tracking logic below compares
        // against this value.
        return 91;
    }

    public static String getMacAdress(Context context) {

        String macAddr = "";
        try {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A non-empty cached value under the key mac is returned without touching Wi-Fi.
            macAddr = sp.getString("mac", "");

            if (!TextUtils.isEmpty(macAddr)) {
                return macAddr;
            }

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
            if (info != null) {
                macAddr = info.getMacAddress();
            }
            if (macAddr == null) {
                macAddr = "";
            }
            // Stores the result under macAddr, as an empty string when no address was available.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("macAddr", macAddr).commit();
        } catch (Exception ex) {
            // empty
        }

        return macAddr;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // There is no exception handling here, so a null telephony service throws.
        return tm.getDeviceId();
    }

    public static boolean isDevicePlay(Context context) {
        // Only this exact model and manufacturer pair returns false; every other device returns
        // true.
        if (Build.MODEL.equals("ZTE-T U880") && Build.MANUFACTURER.equals("ZTE")) {
            return false;
        }
        return true;
    }

    public static String getToken() {
        // Concatenates ANDROID_ID and the device id; a null part becomes the text null in the
        // string before Utils.MD5Encode hashes it.
        String android_id = Settings.System.getString(QihuVideoApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceid = getDeviceId(QihuVideoApplication.getContext());
        String what_encrypt = android_id + deviceid;
        Log.e("AppInfo", "android_id = " + android_id + " deviceid = " + deviceid);
        return Utils.MD5Encode(what_encrypt);
    }

    /**
     * 获取手机序列号
     */
    private static String getDeviceSerial() {
        String serial = "";
        try {
            // Reads the system property through reflection because SystemProperties is not public
            // API; any failure leaves the serial empty.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get
                    .invoke(c, "ro.serialno");

        } catch (Exception e) {
        }
        return serial;
    }

    public static String getTokenM2() {
        String imei = getDeviceId(QihuVideoApplication.getContext());
        String AndroidID = Settings.System.getString(QihuVideoApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialNo = getDeviceSerial();
        // Works like getToken but adds the serial and uses a different order: device id, then
        // ANDROID_ID, then serial.
        return Utils.MD5Encode(imei + AndroidID + serialNo);
    }

    // 搜集反作弊需要的设备及应用信息，拼成查询字符串
    public static String getAntiCheatStartString(Activity activity) {
        // wid, imei, ov, vn, oldVer, oldCh, mo and ndy are always added; sc, ne and ch are added
        // only when their sources are available.
        QueryString queryString = new QueryString();
        queryString.add("wid", getTokenM2());
        queryString.add("imei", getDeviceId(QihuVideoApplication.getContext()));

        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            String screenWidth = dm.widthPixels + "";
            String screenHeight = dm.heightPixels + "";
            // Height comes first: a screen 1080 wide and 1920 high gives 1920*1080.
            queryString.add("sc", screenHeight + "*" + screenWidth);
        }

        queryString.add("ov", "android_" + android.os.Build.VERSION.RELEASE);
        queryString.add("vn", getAppVersionCode() + "");

        // A network that is neither Wi-Fi nor 3G adds no ne parameter.
        if (NetWorkState.isWifi(QihuVideoApplication.getContext())) {
            queryString.add("ne", "wifi");
        } else if (NetWorkState.is3G(QihuVideoApplication.getContext())) {
            queryString.add("ne", "3G");
        }

        Object umengChannel = getAppMetaData(QihuVideoApplication.getContext(), "UMENG_CHANNEL");
        if (umengChannel != null) {
            if (umengChannel instanceof String) {
                queryString.add("ch", (String) umengChannel);
            } else if (umengChannel instanceof Integer) {
                queryString.add("ch", "" + (Integer) umengChannel);
            }
        }

        // These calls trigger checkOldVersion, so building this string can write version records
        // to preferences.
        queryString.add("oldVer", getOldVersionCode() + "");
        queryString.add("oldCh", getOldUmengchannel());
        queryString.add("mo", Build.MODEL);

        // ndy is 0 only when the emulator check returns exactly 0; any other result gives 1.
        if (EmulatorCheck.isEmulator(QihuVideoApplication.getContext()) == 0) {
            queryString.add("ndy", "0");
        } else {
            queryString.add("ndy", "1");
        }


        return queryString.toString();
    }

    public static String getAntiCheatString(HashMap<String, String> extraMap) {
        // A null map gives an empty string rather than a string with only wid.
        if (extraMap == null) {
            return "";
        }

        QueryString queryString = new QueryString();
        queryString.add("wid", getTokenM2());

        Set<String> keys = extraMap.keySet();
        // Extra entries follow wid in the map's iteration order, which HashMap does not fix.
        for (String key : keys) {
            String value = extraMap.get(key);
            queryString.add(key, value);
        }

        return queryString.toString();
    }

    // 如果当前版本号 大于 缓存的 curVersionCode 则认为有新版本，
    // 把缓存的当前版本信息存为旧版本，再缓存新的当前版本信息
    private static boolean mIsOldVersionChecked = false;
    /**
     * Initialized when AppInfo is first loaded, so the application context must already exist
     * before any AppInfo method is called.
     */
    private static SharedPreferences mSharedPreferences = QihuVideoApplication.getContext().getSharedPreferences("oldVersionInfo", Context.MODE_PRIVATE);
    private static SharedPreferences.Editor mEditor = mSharedPreferences.edit();
    private static final String OLD_VERSION_NAME = "oldVersionName";
    private static final String OLD_VERSION_CODE = "oldVersionCode";
    private static final String OLD_CHANNEL = "oldChannel";
    private static final String CUR_VERSION_CODE = "curVersionCode";
    private static final String CUR_VERSION_NAME = "curVersionName";
    private static final String CUR_CHANNEL = "curChannel";

    public static int getOldVersionCode() {
        checkOldVersion();
        // Stays 0 until an upgrade has been detected.
        int versionCode = mSharedPreferences.getInt(OLD_VERSION_CODE, 0);
        Log.i("xwc", "oldVersionCode: " + versionCode);
        return versionCode;
    }

    public static String getOldVersionName() {
        checkOldVersion();
        String versionName = mSharedPreferences.getString(OLD_VERSION_NAME, "");
        Log.i("xwc", "oldVersionName: " + versionName);
        return versionName;
    }

    public static String getOldUmengchannel() {
        checkOldVersion();
        String umengChannel = mSharedPreferences.getString(OLD_CHANNEL, "");
        Log.i("xwc", "oldUmengChannel: " + umengChannel);
        return umengChannel;
    }

    // 渠道号在 meta-data 中可能是字符串也可能是整数
    private static String getUmengChannel() {
        // Integer values become decimal text; a missing key yields null, and any other type fails
        // the cast.
        Object channel = getAppMetaData(QihuVideoApplication.getContext(), "UMENG_CHANNEL");
        return channel instanceof Integer ? String.valueOf(channel) : (String) channel;
    }


    private static void checkOldVersion() {
        // The check runs once per process, so a later version change is noticed only after a
        // restart.
        if (mIsOldVersionChecked) {
            return;
        }
        int oldVersionCode = mSharedPreferences.getInt(OLD_VERSION_CODE, 0);
        int curVersionCode = mSharedPreferences.getInt(CUR_VERSION_CODE, 0);

        // Both codes at 0 means nothing has been stored yet, so only the current slots are filled
        // and the old slots keep their defaults.
        if ((oldVersionCode == 0) && (curVersionCode == 0)) {
            // 首次安装 写入版本信息
            mEditor.putInt(CUR_VERSION_CODE, getAppVersionCode()).commit();
            mEditor.putString(CUR_VERSION_NAME, getAppVersionName(QihuVideoApplication.getContext())).commit();
            mEditor.putString(CUR_CHANNEL, getUmengChannel()).commit();
        } else {
            // Example: a stored current code of 90 with code 91 moves 90, its name and its channel
            // into the old slots, then stores 91 with the present name and channel. An equal or
            // higher stored code changes nothing.
            int newVersionCode = getAppVersionCode();
            // 判断是否升级
            if (curVersionCode < newVersionCode) {
                mEditor.putInt(OLD_VERSION_CODE, curVersionCode).commit();
                mEditor.putString(OLD_VERSION_NAME, mSharedPreferences.getString(CUR_VERSION_NAME, "")).commit();
                mEditor.putString(OLD_CHANNEL, mSharedPreferences.getString(CUR_CHANNEL, "")).commit();
                mEditor.putInt(CUR_VERSION_CODE, getAppVersionCode()).commit();
                mEditor.putString(CUR_VERSION_NAME, getAppVersionName(QihuVideoApplication.getContext())).commit();
                mEditor.putString(CUR_CHANNEL, getUmengChannel()).commit();
            }
        }

        mIsOldVersionChecked = true;
    }

}

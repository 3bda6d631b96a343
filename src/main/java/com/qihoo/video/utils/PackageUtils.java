/*
 * Wraps two PackageManager queries: the package name declared inside an APK file on disk, and
 * whether a package is installed. Missing input, unreadable archives and lookup failures give null
 * or false instead of an exception.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

public class PackageUtils {
    public static String getApkFilePkg(Context ctx, String apkPath) {
        if (ctx == null || apkPath == null)
            return null;

        File apkFile = new File(apkPath);

        if (!apkFile.exists())
            return null;

        String pkgName;

        try {
            PackageManager pm = ctx.getPackageManager();
            // Reads the archive without installing it; the result is null when the file cannot be
            // parsed as a package.
            PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            if (info == null)
                return null;

            ApplicationInfo appInfo = info.applicationInfo;

            if (appInfo == null)
                return null;

            pkgName = appInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return pkgName;
    }
    
    /**
     * 判断pkgname对应app是否已安装
     * 
     */
    public static boolean appIsInstall(Context ctx, String packageName) {
    	if (ctx == null || TextUtils.isEmpty(packageName)) {
    		return false;
    	}
    	
    	boolean isInstalled = false;
    	try {
    		// getPackageInfo throws when the package is absent; the catch leaves isInstalled
    		// false.
    		PackageInfo mInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
    		isInstalled = (mInfo != null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return isInstalled;
    }
}

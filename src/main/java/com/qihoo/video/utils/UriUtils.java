/*
 * For clone builds, adapts app URIs by swapping the main host and scheme for values from the
 * manifest meta-data CLONE_HOST and CLONE_SCHEME. Without clone info, or when either value is
 * absent, that part of the URI is left as it is.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class UriUtils {

	private static final String mainHost = "vapp.video.example";
	private static final String mainScheme = "qhvideo";
	private static final String defHostName = "CLONE_HOST";
	private static final String defSchemeName = "CLONE_SCHEME";
	
	public static Uri parse(Context context, Uri uri){
		try {
			if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
				String url = uri.toString();
				String defHost = getMetaDataValue(context, defHostName);
				String defScheme = getMetaDataValue(context, defSchemeName);
				if(!TextUtils.isEmpty(url)){					
					String host = uri.getHost();
					String scheme = uri.getScheme();
					
					if(!TextUtils.isEmpty(host) && host.equalsIgnoreCase(mainHost)){
						if(!TextUtils.isEmpty(defHost)){
							// String.replace changes every occurrence in the whole URL, including
							// any in the path or query.
							url = url.replace(mainHost, defHost);
						}
					}
					if(!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase(mainScheme)){
						if(!TextUtils.isEmpty(defScheme)){
							url = url.replace(mainScheme, defScheme);
						}
					}
					uri = Uri.parse(url);
				}				
			}
		} catch (Exception e) {
		}
		// Any exception, including one from a null uri, is swallowed, and the input is returned
		// unchanged.
		return uri;
	}

	private static String getMetaDataValue(Context context, String name) {
		Object value = null;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				value = appInfo.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (value == null) {
			return null;
		}
		// Meta-data of any type is returned as its toString, so an integer entry becomes its
		// decimal text. A missing package or key gives null.
		return value.toString();

	}
}

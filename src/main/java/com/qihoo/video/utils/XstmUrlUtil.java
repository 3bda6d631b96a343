/*
 * Builds a playback request URL from a base URL. Tails from Maker are appended to the raw string
 * first. Query parameters are then added for quality, action, the third-party-SDK flag, device
 * model, request source, app version, channel and the ZhuShouUtils parameter key, all through
 * appendGetParameter, which skips empty values and keys the URL already has.
 */
package com.qihoo.video.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.model.WebsiteInfo;

public class XstmUrlUtil {
    public static String generateXstmUrl(String urlString, String quality, String act, int playSDK, String requestSource, String zsParams) {
        Uri.Builder mBuilder = new Uri.Builder();
        // An empty URL is reported by printing a stack trace instead of throwing, and the caller
        // gets an empty string.
        if (TextUtils.isEmpty(urlString)) {
            new IllegalArgumentException("urlString is empty").printStackTrace();
            return "";
        }
        urlString += Maker.getMakerTails(urlString);
        mBuilder = Uri.parse(urlString).buildUpon();
        String model = EncryptUtil.encodeToURLString(Build.MODEL);
        boolean isLetvPlay = WebsiteInfo.isThirdSDKPlay(playSDK);
        appendGetParameter(mBuilder, "quality", quality);
        appendGetParameter(mBuilder, "act", act);
        appendGetParameter(mBuilder, "letvplay", String.valueOf(isLetvPlay));
        appendGetParameter(mBuilder, "j", model);
        appendGetParameter(mBuilder, "refm", requestSource);
        appendGetParameter(mBuilder, "ver", AppInfo.getAppVersionCode() + "");
        appendGetParameter(mBuilder, "ch", QihuVideoApplication.getInstance().getAppChannel());
        appendGetParameter(mBuilder, ZhuShouUtils.getInstance().ZHUSHOU_PARAMS, zsParams);
        return mBuilder.build().toString();
    }

    private static void appendGetParameter(Uri.Builder mbuilder, String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // Parameters already in the URL win: if urlString carries quality=hd and "sd" is passed,
        // the result keeps only quality=hd.
        if (mbuilder.build().getQueryParameter(key) == null) {
            mbuilder.appendQueryParameter(key, value);
        }
    }
}

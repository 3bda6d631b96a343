/*
 * Returns the app-wide private SharedPreferences file universal.pref through the application
 * context. Each call fetches it by name, and Android caches the instance per name.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.video.application.QihuVideoApplication;

/**
 用于统一管理SharedPreference。
 */
public class UniversalSharedPreference
{
    private static final String FILE_NAME = "universal.pref";

    public static SharedPreferences get() {
        QihuVideoApplication.getInstance();
        return QihuVideoApplication.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Application entry point that forwards its lifecycle to the QihuVideoApplication singleton.
 */
package com.qihoo.video.application;

import android.app.Application;

/**
 * The Application that Android creates: it hands itself to QihuVideoApplication, which sets up the process.
 */
public class VideoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is handed over before that singleton's onCreate runs, so its setup can
        // already use it.
        QihuVideoApplication.getInstance().initiateApplication(this);
        QihuVideoApplication.getInstance().onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        QihuVideoApplication.getInstance().onLowMemory();
    }
}

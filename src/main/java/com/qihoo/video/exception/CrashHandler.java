/*
 * Uncaught-exception handler that writes the stack trace to a private file and then chains to the
 * handler that was installed before init.
 */
package com.qihoo.video.exception;

import com.qihoo.video.application.QihuVideoApplication;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes the trace of an uncaught exception to the app's crash log, then lets the previous
 * handler end the process as before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String CRASH_FILE = "crash.log";
    private static CrashHandler sInstance;

    /**
     * The handler found at init time. It gets every crash after the log is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    /**
     * Must run before the crash it should catch, and it captures whatever handler is current at
     * that moment.
     */
    public void init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // A file of that name in the app's private files directory.
            File file = QihuVideoApplication.getContext().getFileStreamPath(CRASH_FILE);
            // Opening with PrintWriter truncates the file, so only the latest crash is kept.
            PrintWriter writer = new PrintWriter(file);
            writer.println("---" + new Date() + "---");
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no previous handler, nothing here stops the process after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}

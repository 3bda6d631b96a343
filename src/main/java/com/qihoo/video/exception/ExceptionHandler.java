/*
 * Reports failures in two ways: makeErrorInfo builds a one-line error string, and the shared
 * singleton's write method logs an exception and saves its stack trace to a private app file
 * before uploading it. Writing and uploading happen on a new background thread for each call, so
 * callers never block on file or network work.
 */
package com.qihoo.video.exception;

import android.annotation.SuppressLint;
import android.os.Build;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.httpservices.HttpUploadCrashLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ExceptionHandler {
	public final static String KEY_PLAYER_REQUEST_ERROR = "playerCrash.log";
	private static ExceptionHandler INSTANCE = new ExceptionHandler();

	private ExceptionHandler() {  }

	public static ExceptionHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * For example, productId 3 and errno 1001 give "<3>1001, " followed by the URL-encoded text
	 * "cause, url, device model, OS release".
	 */
	public static String makeErrorInfo(int productId, int errno, String cause, String url){
		return String.format(Locale.CHINA, "<%d>%d, %s", productId, errno, 
				URLEncoder.encode(String.format(Locale.CHINA, "%s, %s, %s, %s", cause, url, Build.MODEL,Build.VERSION.RELEASE)));
	}
	
	public void write(final String key, final Exception e) {
		if (e == null) {
			return;
		}
		System.err.println("FATAL EXCEPTION");
		e.printStackTrace();
		// The file is opened without append, so each call replaces the previous log under the same
		// key; the upload then sends that file. IO errors are only printed.
		new Thread() {
			public void run() {
				try {
					File file = QihuVideoApplication.getContext().getFileStreamPath(key);
					if (!file.exists())
						file.createNewFile();
					FileOutputStream output = new FileOutputStream(file);
					PrintWriter printWriter = new PrintWriter(output);
					printWriter.println("---" + new Date().toString() + "---");
					e.printStackTrace(printWriter);
					printWriter.flush();
					printWriter.close();
					output.flush();
					output.close();
					HttpUploadCrashLog.doHttpUploadCrashLog(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			};
		}.start();
	}
}

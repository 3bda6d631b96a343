/*
 * Writes each log line delivered by LogRecorder to a file on external storage, and rotates it into
 * a single .old backup once more than 5000 lines have been written. onCreate archives any earlier
 * log and opens the writer before it registers as listener and starts the recorder. onDestroy
 * unregisters and stops the recorder before it flushes and closes. onGetLog and onFlush share
 * mWriter and mLineCount, and both do nothing while the writer is null, for example when opening
 * the file failed.
 */
package com.qihoo.video.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.qihoo.video.exception.LogRecorder;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

public class LogRecorderService extends Service implements LogRecorder.OnLogListener {
	private final static String LOG_FOLDER_PATH =
			Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "360Video" + File.separator + "log";
	private final static String LOG_PATH = LOG_FOLDER_PATH + File.separator
			+ "360Video.log";
	private static final String LOG_PATH_OLD = LOG_PATH + ".old";
	private static final int MAX_LINE_COUNT = 5000;
	private int mLineCount = 0;
	private Writer mWriter = null;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		try {
			keepStream();
			LogRecorder.getInstance().setOnLogListener(this);
			LogRecorder.getInstance().start();

		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			LogRecorder.getInstance().setOnLogListener(null);
			LogRecorder.getInstance().stop();
			if (null == mWriter) {
				return;
			}
			mWriter.flush();
			mWriter.close();
			mWriter = null;
		} catch (Exception e) {
		}
	}

	@Override
	public void onGetLog(String log) {
		if (null == mWriter) {
			return;
		}
		try {
			mWriter.write(log);
			mWriter.write('\n');
			mLineCount++;
			// The 5001st line pushes the count past the limit, so onFlush closes this file, moves
			// it to the .old path and reopens an empty log with the count reset to 0.
			if (mLineCount > MAX_LINE_COUNT) {
				onFlush();
			}
		} catch (Exception e) {

		}
	}

	private void keepStream() {
		try {
			archiveLog();
			mWriter = new FileWriter(LOG_PATH);
		} catch (Exception e) {

		}
	}

	/**
	 * Only one backup is kept, so an existing .old file is deleted before the current log is
	 * renamed onto it. When no log exists yet, the folder is created so that FileWriter can open
	 * the path.
	 */
	private void archiveLog() {
		File file = new File(LOG_PATH);
		if (file.exists()) {// 已存在
			File oldFile = new File(LOG_PATH_OLD);
			if (oldFile.exists()) {
				oldFile.delete();
			}
			file.renameTo(new File(LOG_PATH_OLD));
		} else {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
		}
	}

	@Override
	public void onFlush() {
		try {
			if(null == mWriter) {
				return;
			}
			mWriter.flush();
			if (mLineCount > MAX_LINE_COUNT) {
				mLineCount = 0;
				mWriter.close();
				archiveLog();
				mWriter = new FileWriter(LOG_PATH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

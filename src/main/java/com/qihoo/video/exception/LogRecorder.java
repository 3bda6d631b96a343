/*
 * Streams logcat for the current process to one listener. start launches logcat and a reader
 * thread. The thread hands over each line and asks for a flush whenever no more output is
 * buffered. stop kills logcat, which ends the thread's loop, and flushes once more.
 */
package com.qihoo.video.exception;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Follows this process's logcat output on a thread of its own and hands each line to the
 * listener; the listener is asked to flush when the output pauses and when recording stops.
 */
public class LogRecorder {

    public interface OnLogListener {
        void onGetLog(String log);

        void onFlush();
    }

    private static LogRecorder sInstance;

    /**
     * Volatile because the reader thread reads it while other threads may replace it.
     */
    private volatile OnLogListener mListener;
    private Process mProcess;

    public static synchronized LogRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new LogRecorder();
        }
        return sInstance;
    }

    public void setOnLogListener(OnLogListener listener) {
        mListener = listener;
    }

    public synchronized void start() {
        // A second start while logcat is running is ignored.
        if (mProcess != null) {
            return;
        }
        try {
            // Time format puts a timestamp on each line, and the pid filter keeps only this
            // process's output.
            mProcess = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
        } catch (Exception e) {
            e.printStackTrace();
            // If logcat cannot be launched, mProcess stays null so a later start can try again.
            return;
        }
        // The thread keeps its own reference, so a later stop and start cannot swap the stream it
        // reads.
        final Process process = mProcess;
        new Thread("LogRecorder") {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Read once per line so the listener cannot change between the log call
                        // and the flush.
                        OnLogListener listener = mListener;
                        if (listener != null) {
                            listener.onGetLog(line);
                            // ready() is false when nothing more is buffered, so a burst of lines
                            // ends with a single flush.
                            if (!reader.ready()) {
                                listener.onFlush();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Destroying the process from stop closes the stream, which ends the loop here
                    // or through this catch.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public synchronized void stop() {
        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }
        // Flushes even when nothing was running, so buffered lines are written out.
        OnLogListener listener = mListener;
        if (listener != null) {
            listener.onFlush();
        }
    }
}

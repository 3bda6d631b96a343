/*
 * Runs in the background, waits for an optional delay, then deletes each file in the app's
 * download folder whose name begins with the given prefix. The thread is its own file name filter,
 * so accept decides which files listFiles returns.
 */
package com.qihoo.video.download;

import android.util.Log;

import com.qihoo.video.utils.AppFolderManager;

import java.io.File;
import java.io.FilenameFilter;

public class DeleteStopVideoThread extends Thread implements FilenameFilter {
    private String fileName;
    private final long delay;

    public DeleteStopVideoThread(String fileName) {
        this.fileName = fileName;
        delay = 0;
    }

    public DeleteStopVideoThread(String fileName,long delay){
        this.fileName = fileName;
        this.delay = delay;
    }

    @Override
    public void run() {
        // A delay of zero skips the wait; if the sleep is interrupted, the deletion still goes
        // ahead.
        if(delay != 0) {
            try {
                sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.i("jy", "manager delete stopped video" + fileName);
        // Gives up when no download folder is set, and does nothing when the folder does not
        // exist.
        if (AppFolderManager.getInstance().getDownloadFolder() == null) {
            return;
        }
        File file = new File(AppFolderManager.getInstance().getDownloadFolder());
        if (file.exists()) {
            // listFiles returns null on an I/O error.
            File[] files = file.listFiles(this);
            if (files == null) {
                return;
            }
            for (File dele : files) {
                Log.i("jy", "manager delete " + dele.getName());
                dele.delete();
            }
        }
    }

    @Override
    public boolean accept(File dir, String filename) {
        Log.i("jy", "manager compare " + fileName + " == " + filename);
        // A plain prefix test: prefix "abc" matches both "abc.tmp" and "abcd.mp4".
        if (filename.startsWith(fileName)) {
            return true;
        }
        return false;
    }
}

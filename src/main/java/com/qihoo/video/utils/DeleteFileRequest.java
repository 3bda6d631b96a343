/*
 * Empties the image cache folder and then the upgrade-app folder on the AsyncRequest background
 * thread, and reports success only from the second deletion.
 */
package com.qihoo.video.utils;

import android.app.Activity;

import com.qihoo.video.httpservices.AsyncRequest;

public class DeleteFileRequest extends AsyncRequest {

    public DeleteFileRequest(Activity parent, String lTitle, String lDesc) {
        super(parent, lTitle, lDesc);
    }

    @Override
    protected Boolean doInBackground(Object... obj)
    {
        Boolean ret = false;
        String cachePath = AppFolderManager.getInstance().getImageCacheFolder();
        // The first deletion's result is ignored; an exception from either leaves ret false, and a
        // cancelled request also reports false.
        try {
			FileUtils.getInstance().deleteFolderFiles(cachePath, false);
			cachePath = AppFolderManager.getInstance().getUpgradeAppFolder();
			ret = FileUtils.getInstance().deleteFolderFiles(cachePath, false);
		} catch (Exception e) {
		}
        if (isCancelled()) {
            ret = false;
        }

        return ret;
    }
}

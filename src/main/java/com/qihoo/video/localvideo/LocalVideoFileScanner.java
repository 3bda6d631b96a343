/*
 * Finds local video files by walking every directory under each storage path from SDCardManager on
 * a background task. Each matching file is sent back through publishProgress, turned into a
 * LocalVideoMode, added to the shared mList and passed to the listener's onFindFile as soon as it
 * is found. When the task ends, scanFinish hands the whole list to the listener and saves it.
 * searchTask is non-null while a walk runs, so only one walk can run at a time.
 */
package com.qihoo.video.localvideo;

import android.content.Context;
import android.util.Log;

import com.qihoo.video.httpservices.ParallelAsyncTask;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.model.LocalVideoMode;
import com.qihoo.video.utils.MediaFileUtils;

import java.io.File;
import java.util.List;

/**
 * 本地文件扫描器，对本地文件类型是视频的文件进行搜索
 * 
 */
public class LocalVideoFileScanner extends LocalVideoScanner {

    /**
     * Non-null only while a walk is in progress; onPostExecute sets it back to null.
     */
    private FileSearchTask searchTask = null;

    public LocalVideoFileScanner(Context context) {
        super(context);
    }

    @Override
    public void startScan() {
        // A fresh task is made only when no walk is running; the list is cleared before it starts.
        if (searchTask == null) {
            searchTask = new FileSearchTask();
            mList.clear();
            searchTask.executeOnPoolExecutor();
        }
    }

    // 发布文件，随着文件扫描到，一个一个传递给页面进行更新
    private void publishFile(File file) {
        // Files are added to mList one at a time as they are found, so scanFinish later receives
        // everything gathered during this walk.
        LocalVideoMode item = createVideoMode(file);
        mList.add(item);
        if (listener != null) {
            listener.onFindFile(item);
        }
    }

    private LocalVideoMode createVideoMode(File file) {
        LocalVideoMode video = new LocalVideoMode();
        // File entries have no media-library id, so 0 is used for all of them.
        video.mediaId = 0;// 文件没有id，随便写个0
        String title = getFileNameNoEx(file.getName());
        video.title = title;
        video.url = file.getAbsolutePath();
        // videoLength holds the file size in bytes, not a play time.
        video.videoLength = file.length();
        return video;
    }

    private String getFileNameNoEx(String filename) {
        int dot = filename.lastIndexOf(".");
        // Requiring dot > 0 keeps names that only start with a dot whole: "movie.mp4" gives
        // "movie", while ".mp4" stays ".mp4".
        if ((dot > 0) && (dot < filename.length())) {
            return filename.substring(0, dot);
        }
        return filename;
    }

    public class FileSearchTask extends ParallelAsyncTask<Void, File, List<LocalVideoMode>> {

        /**
         * Set at the start of doInBackground and cleared in onPostExecute.
         */
        public boolean isScaning = false;

        /**
         * Any file or directory whose name contains one of these strings is skipped, along with
         * everything under it.
         */
        private String[] blackList = {"360Video", "MicroMsg"};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Tells the listener the scan has started before any file is reported.
            scanStart();
        }

        // / 搜索文件的主体函数
        @Override
        protected List<LocalVideoMode> doInBackground(Void... arg0) {
            // The method always returns null; results reach mList only through publishProgress.
            isScaning = true;

            try {
                List<String> mSdPathList = SDCardManager.getInstance().getSDCardPaths();

                // With no storage paths nothing is walked, but onPostExecute still runs and
                // reports the empty list.
                if ((mSdPathList == null) || mSdPathList.isEmpty()) {
                    return null;
                }

                for (String path : mSdPathList) {
                    eachAllMedias(new File(path));
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<LocalVideoMode> result) {
            super.onPostExecute(result);

            // Calls the listener and saves to the database before searchTask is cleared, so a new
            // startScan can begin only after that.
            scanFinish();
            isScaning = false;
            searchTask = null;
            Log.e("LocalVideo", "Finshed!!!");
        }

        @Override
        protected void onProgressUpdate(File... value) {
            Log.e("LocalVideo", value[0].getAbsolutePath());
            publishFile(value[0]);
            super.onProgressUpdate(value);
        }

        public void eachAllMedias(File path) {
            // Hidden entries, names that start with a dot and blacklisted names are dropped before
            // any other check.
            if (path.isHidden() || path.getName().startsWith(".") || isInBlackList(path.getName())) {
                return;
            }
            if (path == null || !path.exists() || !path.isDirectory()) {
                return;
            }
            File[] files = path.listFiles();

            if (files == null) {
                return;
            }

            for (File file : path.listFiles()) {
                // Goes down into subdirectories recursively, so the depth of the walk follows the
                // depth of the directory tree.
                if (file.isDirectory()) {
                    eachAllMedias(file);
                } else {
                    if (file.exists() && file.canRead() && isVideoOrAudio(file)) {
                        publishProgress(file);
                    }
                }
            }

            return;
        }

        /**
         * 判断是视频文件
         * 
         * @param f
         * @return
         */
        private boolean isVideoOrAudio(File f) {

            // 判断是否为视频文件且大于5MB

            if (MediaFileUtils.isVideoFileType(f.getAbsolutePath()) && (f.length() > 1024 * 1024 * 5)) {
                return true;
            }

            return false;
        }

        private boolean isInBlackList(String name) {

            for (String str : blackList) {
                // This is a substring match, so "old360VideoBackup" is also blocked.
                if (name.contains(str)) {
                    return true;
                }
            }
            return false;
        }

    }

}

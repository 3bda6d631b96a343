/*
 * Watches an import folder on each SD card for incoming video files and folders, turns each
 * completed item into a list entry, and reports changes to observers on the main thread. The
 * singleton builds one ZhuShouFileHandler per card; starting it arms each handler's FileObserver
 * and runs a delayed first scan. scanFile filters items, copies items from a non-default card to
 * the default card, and adds the rest to the shared mInfoList. onListChanged then sends a
 * DownloadInfoRequest per entry, and each reply moves the file into the download folder and
 * records it with DownloadedGroupManager. Folders still missing finish.txt are polled once a
 * second by FolderListenerThread. sendMessage counts open copy and query work for isWorking and
 * posts each state to the main-thread handler.
 */
package com.qihoo.video.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qihoo.video.OffLineActivity;
import com.qihoo.video.R;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.DownloadedGroupManager;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.DownloadInfoRequest;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.AppFolderUtils;
import com.qihoo.video.utils.NotificationManagers;
import com.qihoo.video.utils.SDCardInfo;
import com.qihoo.video.utils.ZhushouVideoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * <p>
 * 视频提取管理<br/>
 * 监听各sdcard上手机助手的视频目录，将传入的视频加入列表，<br/>
 * 必要时复制到默认目录并查询视频信息后移动到下载目录<br/>
 * </p>
 */
public class ExternalVideoManager extends Observable implements SDCardManager.OnSDCardChangeListener {
    private static final String TAG = "ExternalVideoManager";

    // 传输完成后的标志文件
    private static final String FINISH_TRANSMIT_FLAG = "finish.txt";

    /**
     * Created lazily by the synchronized getInstance, so only one manager exists per process.
     */
    private static ExternalVideoManager INSTANCE = null;

    /**
     * Holds file names, not paths, of items being copied by checkFileNeedCopy's worker thread. The
     * name is added before the thread starts and removed when it ends, and scanFile skips listed
     * names so a half-copied item is never listed.
     */
    private List<String> mCopyList = new ArrayList<String>();
    // 电影列表
    private List<ExternalVideoInfo> mInfoList = new ArrayList<ExternalVideoInfo>();
    // 请求和视频信息的映射
    private Map<DownloadInfoRequest, ExternalVideoInfo> mRequestMap = new HashMap<DownloadInfoRequest, ExternalVideoInfo>();

    /**
     * Shared by every handler. scanFile creates it on demand, and it is set back to null when its
     * folder set empties or when stopListener runs.
     */
    private FolderListenerThread mFolderListenerThread;

    /**
     * Runs on the main looper. Every message it gets triggers notifyObservers, whatever its
     * content. FileObserver callbacks return early while it is still null.
     */
    private Handler mHandler = null;

    /**
     * One handler per SD card, rebuilt by setZhuShouPathList whenever the card list changes.
     */
    private List<ZhuShouFileHandler> mZhuShouHandleList = new ArrayList<ZhuShouFileHandler>();

    /**
     * Rises by one on COPY_START, falls by one on COPY_END or COPY_ERROR, and is clamped at zero.
     * For example, START, START, END leaves 1, so isWorking is true.
     */
    private int mMessageCount = 0;

    /**
     * Each enum constant is a single shared instance, so errorTitle and errorDescription keep
     * whatever value was last set. Every sender of that constant sees those values, which is why
     * checkFileNeedCopy assigns errorDescription just before each send.
     */
    public enum CopyState {
        COPY_START, COPY_END, COPY_PROCESSING, COPY_ERROR;
        public String errorTitle;
        public String errorDescription;
    }

    /**
     * One scanned file or folder from an import folder. Its identity is the file name alone, not
     * its path.
     */
    public static class ExternalVideoInfo {
        private String title; // 电影名称
        private String name; // 文件名
        private String path; // 电影路径
        private long size; // 电影大小
        private long modifyTime; // 修改时间
        /**
         * Set to false for names that start with MINI_PREFIX. Those entries never get a
         * DownloadInfoRequest in onListChanged.
         */
        private boolean isToQuery = false; // 是否需要查询视频信息

        /**
         * Built from name only, matching equals. mInfoList.contains and mRequestMap.containsValue
         * therefore match entries by file name, so the same name on two cards counts as one entry.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ExternalVideoInfo other = (ExternalVideoInfo) obj;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }

        /**
         * Wraps the entry as a finished, already-played download with downloadFrom 2, carrying its
         * local path, size and modification time. getFileList calls this for each entry.
         */
        public DownloadGroup toDownloadInfo() {
            DownloadInfo info = new DownloadInfo();
            info.getDownloadKey().title = title;
            info.setLocalFile(path);
            info.setDownloadedDate(modifyTime);
            info.setTotalSize(size);
            info.setPlayed(true);
            info.setStatus(DownloadStatus.STATUS_FINISHED);
            info.setDownloadFrom(2);
            return new DownloadGroup(info);
        }

        @Override
        public String toString() {
            return "ExternalVideoInfo [title=" + title + ", name=" + name + ", path=" + path + ", size=" + size
                    + ", modifyTime=" + modifyTime + ", isToQuery=" + isToQuery + "]";
        }

    }

    /**
     * Polls a set of folder paths on its own looper. Once a folder holds the finish marker plus at
     * least one other entry, it passes the folder to scanFile(true, path) and stops polling it.
     */
    private class FolderListenerThread extends HandlerThread {
        private static final String THREAD_NAME = "FolderListenerThread";

        /**
         * Created lazily in add because getLooper blocks until the thread is running. scanFile
         * calls start() before the first add.
         */
        private Handler mHandler;
        /**
         * Copy-on-write, so handleMessage can iterate the set while add and remove are called from
         * scanning threads.
         */
        private Set<String> fileSet = new CopyOnWriteArraySet<String>();
        private ZhuShouFileHandler zhushouHandler;

        public FolderListenerThread(ZhuShouFileHandler zhushouHandler) {
            super(THREAD_NAME);
            this.zhushouHandler = zhushouHandler;
        }

        /**
         * Polling is kicked off only when the set grows from empty to one path. With more paths,
         * the delayed message already in flight keeps the loop going.
         */
        public void add(String path) {
            if (mHandler == null) {
                mHandler = new FolderListenerHandler(getLooper());
            }
            Log.i(TAG, "folder added: " + path);
            if (!fileSet.contains(path)) {
                fileSet.add(path);
            } else {
                Log.i(TAG, "FileListener set: " + fileSet.toString());
                Log.i(TAG, "FileListener file existed in listener: " + path);
            }
            if (fileSet.size() == 1) {
                // Dropping any pending message first means only one polling loop runs. If a path
                // is re-added while it is alone in the set, the loop restarts instead of doubling.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }

        }

        /**
         * When the last path leaves, the thread quits and clears the outer reference, so the next
         * unfinished folder makes scanFile create a fresh thread.
         */
        public void remove(String path) {
            if (fileSet.contains(path)) {
                fileSet.remove(path);
            }
            if (fileSet.size() == 0) {
                quit();
                mFolderListenerThread = null;
            }
        }

        @SuppressLint("HandlerLeak")
        private class FolderListenerHandler extends Handler implements FilenameFilter {

            public FolderListenerHandler(Looper looper) {
                super(looper);
            }

            /**
             * One polling pass over every tracked folder, followed by one reschedule.
             */
            @Override
            public void handleMessage(Message msg) {
                // The set can empty between messages. Quitting here ends the loop without
                // scanning.
                if (fileSet.size() == 0) {
                    quit();
                    mFolderListenerThread = null;
                    return;
                }
                LinkedList<String> delList = new LinkedList<String>();
                for (String path : fileSet) {
                    Log.i(TAG, "folder scanned: " + path);
                    File file = new File(path);
                    if (file.exists()) {
                        String[] list = file.list(this);
                        String[] allList = file.list();
                        // list holds only marker matches, so it has 0 or 1 entries, while allList
                        // holds every entry. The product exceeds 1 only if the marker sits beside
                        // at least one other entry. For example, the marker alone gives 1*1 and
                        // keeps waiting, the marker plus a video gives 1*2 and is finished, and no
                        // marker gives 0.
                        if (list != null && allList != null && list.length * allList.length > 1) {
                            Log.i(TAG, "folder finished: " + path);
                            zhushouHandler.scanFile(true, path);
                            delList.add(path);
                        }
                    } else {
                        // A folder that no longer exists is dropped from polling.
                        delList.add(path);
                    }
                }

                // Removal is collected and done after the loop, because the last removal quits the
                // thread and nulls mFolderListenerThread.
                for (String path : delList) {
                    remove(path);
                }

                // Reschedules only if the removals above left the thread alive; otherwise the loop
                // ends here.
                if (mFolderListenerThread != null) {
                    sendEmptyMessageDelayed(0, 1000);
                }

            }

            @Override
            public boolean accept(File dir, String filename) {
                if (FINISH_TRANSMIT_FLAG.equals(filename)) {
                    return true;
                } else {
                    return false;
                }
            }

        }
    }

    /**
     * Serves one SD card's import folder. It watches the folder with a FileObserver and rescans
     * it, receives the DownloadInfoRequest replies for the entries it queued, and forwards state
     * changes from ZhushouVideoHelper.
     */
    class ZhuShouFileHandler implements AsyncRequest.OnRecivedDataListener, ZhushouVideoHelper.OnStateChangeListener {
        private FileObserver mFileObserver = null;
        // 手机助手扫描目录
        private String ZHUSHOU_VIDEO_FOLDER;
        /**
         * Set to the name from the latest MODIFY event and cleared on CLOSE_WRITE or stop.
         * scanFile skips an item with this name because it is still being written.
         */
        private String mModifyingFilePath = null; // 当前正被修改写入的文件名

        /**
         * sdPath is only logged. Scanning uses scanPath alone.
         */
        public ZhuShouFileHandler(String scanPath, String sdPath) {
            Log.e(TAG, "ZhuShouFileHandler: " + sdPath);
            ZHUSHOU_VIDEO_FOLDER = scanPath;
        }

        /**
         * The observer is created only once and reused on later starts. In every case, a
         * background scan runs after 500 ms to pick up items already present before watching
         * began.
         */
        private void startListener() {
            Log.e(TAG, "start watching path: " + ZHUSHOU_VIDEO_FOLDER);
            if (ZHUSHOU_VIDEO_FOLDER == null) {
                return;
            }
            if (mFileObserver == null) {
                mFileObserver = new FileObserver(ZHUSHOU_VIDEO_FOLDER, FileObserver.CREATE | FileObserver.DELETE
                        | FileObserver.CLOSE_WRITE | FileObserver.MODIFY) {

                    @Override
                    public void onEvent(int event, final String path) {
                        // Keeps only the bits inside FileObserver.ALL_EVENTS, so the switch
                        // matches the plain event constants even when extra flag bits come with
                        // the event.
                        event &= 0x0FFF;
                        Log.e(TAG, "onEvent: " + path + ", event: " + event);
                        if (mHandler == null) {
                            return;
                        }
                        switch (event) {

                            // 监听文件系统事件
                            case FileObserver.CREATE: {
                                File f = new File(ZHUSHOU_VIDEO_FOLDER + File.separator + path);
                                Log.e(TAG, "onEvent CREATE path: " + f.getAbsolutePath() + ", event: "
                                        + f.isDirectory());
                                if (f.isDirectory()) {
                                    scanFile(false, path);
                                }
                            }
                                break;

                            case FileObserver.MODIFY: {
                                Log.e(TAG, "onEvent: MODIFY");
                                mModifyingFilePath = path;
                            }
                                break;

                            case FileObserver.CLOSE_WRITE: {
                                // file changed
                                Log.e(TAG, "onEvent: CLOSE_WRITE: " + ZHUSHOU_VIDEO_FOLDER + File.separator + path);
                                mModifyingFilePath = null;
                                // path is the closed item's name. scanFile uses it to let that
                                // item bypass the mCopyList check.
                                scanFile(true, path);
                            }
                                break;

                            case FileObserver.DELETE: {
                                Log.e(TAG, "onEvent: DELETE: " + ZHUSHOU_VIDEO_FOLDER + File.separator + path);
                                if (path != null) {
                                    deletList(path);
                                }
                            }
                                break;

                            case FileObserver.DELETE_SELF:
                                break;

                            default: {
                                Log.e(TAG, "onEvent: event=" + event);
                            }
                        }
                    }
                };
                mFileObserver.startWatching();
            }

            // The scan runs off the calling thread because it lists folders and may start copies.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    scanFile(false, null);
                    return null;
                }

            }.execute((Void) null);
        }

        /**
         * Dropping the observer makes the next startListener build a new one. The modifying name
         * is cleared so a stale name cannot hide a file after a restart.
         */
        private void stopListener() {
            if (mFileObserver != null) {
                Log.e(TAG, "stop watching path: " + ZHUSHOU_VIDEO_FOLDER);
                mFileObserver.stopWatching();
                mFileObserver = null;
            }
            mModifyingFilePath = null;
        }

        /**
         * Removes every entry whose absolute path matches the deleted name, ignoring case, and
         * notifies observers only if something was removed. It is synchronized on this handler, so
         * it never interleaves with this handler's scanFile.
         */
        private synchronized void deletList(String path) {
            String delPath = ZHUSHOU_VIDEO_FOLDER + File.separator + path;
            boolean isChanged = false;
            Iterator<ExternalVideoInfo> iterator = mInfoList.iterator();
            while (iterator.hasNext()) {
                ExternalVideoInfo info = iterator.next();
                if (info.path.equalsIgnoreCase(delPath)) {
                    iterator.remove();
                    isChanged = true;
                }
            }
            if (isChanged) {
                mHandler.sendEmptyMessage(0);
            }
            if (mFolderListenerThread != null) {
                // The bare name is passed on to the polling thread's remove.
                mFolderListenerThread.remove(path);
            }
        }

        /**
         * 扫描文件夹，通过查询服务将临时下载的文件名映射为影视剧名
         */
        private synchronized void scanFile(boolean isCloseWrite, String path) {
            // Always rescans the whole folder, not just path. isCloseWrite and path only decide
            // which items may bypass the copy-list check.
            Log.i(TAG, "scanFile: " + isCloseWrite + ", " + path);
            if (ZHUSHOU_VIDEO_FOLDER == null) {
                return;
            }

            File file = new File(ZHUSHOU_VIDEO_FOLDER);
            if (!file.exists()) {
                return;
            }
            File[] list = file.listFiles();
            if (list == null) {
                return;
            }
            boolean isChanged = false;
            for (File item : list) {
                Log.i(TAG, "scanFile: " + isCloseWrite + ", " + item.getAbsolutePath());
                // Zero-byte files are skipped, as a just-created file has no content yet; its
                // CLOSE_WRITE triggers another scan.
                if (!item.isDirectory() && item.length() == 0) {
                    Log.i(TAG, "ignore file 0 bytes: " + item.getAbsolutePath());
                    continue;
                }
                Log.i(TAG, "isDirectory: " + item.isDirectory() + ", " + !isCloseWrite);
                if (item.isDirectory()) {
                    List<String> subList = Arrays.asList(item.list());
                    Log.i(TAG, subList.toString());
                    // An unfinished folder is handed to the polling thread, which calls
                    // scanFile(true, folderPath) once the marker arrives.
                    if (!subList.contains(FINISH_TRANSMIT_FLAG)) {
                        if (mFolderListenerThread == null) {
                            mFolderListenerThread = new FolderListenerThread(this);
                            mFolderListenerThread.start();
                        }
                        mFolderListenerThread.add(item.getAbsolutePath());
                        Log.i(TAG, "directory scanned and continue");
                        continue;
                    }

                    // A folder holding only the marker has nothing to load.
                    if (subList.size() == 1) {
                        Log.i(TAG, "scanfile, only FINISH_TRANSMIT_FLAG will not be loaded");
                        continue;
                    }
                    Log.i(TAG, "scanfile, contains FINISH_TRANSMIT_FLAG");
                }

                if (mModifyingFilePath != null && mModifyingFilePath.equals(item.getName())) {
                    Log.i(TAG, "modifying file (continue): " + mModifyingFilePath);
                    continue;
                }
                boolean checkCopyList = true;
                // Lets the item named in path skip the copy-list check. For example, the polling
                // thread passes "/sd/x/abc___1", which contains the item name "abc___1".
                if (isCloseWrite && (path != null && path.contains(item.getName()))) {
                    Log.i(TAG, "new file (continue): " + item.getAbsolutePath());
                    checkCopyList = false;
                }

                if (checkCopyList && mCopyList.contains(item.getName())) {
                    Log.i(TAG, "copying file (continue): " + item.getAbsolutePath());
                    continue;
                }

                // A true result means the item is not listed here. It is either being copied to
                // the default card, where that card's handler lists it, or it was removed.
                if (checkFileNeedCopy(item)) {
                    Log.i(TAG, "changing sdcard (continue): " + item.getAbsolutePath());
                    continue;
                }

                String name = item.getName();
                // Names must contain the "___" separator. For example, "movie___12.mp4" splits
                // into two parts and is accepted, while "movie.mp4" gives one part and is skipped.
                String[] nameParts = name.split(NAME_SEPARATOR);
                if (nameParts == null || nameParts.length < 2) {
                    Log.i(TAG, "illegal file (continue): " + item.getAbsolutePath());
                    continue;
                }
                String[] dotParts = name.split("\\.");
                if (dotParts == null) {
                    Log.i(TAG, "illegal file (continue): " + item.getAbsolutePath());
                    continue;
                }
                ExternalVideoInfo info = new ExternalVideoInfo();
                info.name = name;
                // 判断是否查询该影视剧name
                info.isToQuery = !info.name.startsWith(MINI_PREFIX);

                info.title = getTitleFromFileName(info.name);
                info.path = item.getAbsolutePath();
                info.modifyTime = item.lastModified();
                info.size = (getLength(item));
                // Matching by name keeps repeated scans from adding duplicates.
                if (!mInfoList.contains(info)) {
                    mInfoList.add(info);
                    isChanged = true;
                }
            }

            if (isChanged) {
                onListChanged();
            }

        }

        /**
         * For a folder this sums only its direct children, without recursion. A missing item
         * counts as 0.
         */
        private long getLength(File file) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    final File[] files = file.listFiles();
                    long sum = 0;
                    for (File f : files) {
                        sum += f.length();
                    }
                    return sum;
                } else {
                    return file.length();
                }
            } else {
                return 0;
            }
        }

        /**
         * 扫描目录不在默认目录时，将文件复制到默认目录（空间不足时删除文件并提示）
         * 
         * @return 如果文件不应在此处加载，返回true
         */
        private boolean checkFileNeedCopy(File file) {
            String defaultZhuShouFolder = AppFolderManager.getInstance().getZhushouVideoFolder();
            boolean onSameSDCard = ZHUSHOU_VIDEO_FOLDER.equals(defaultZhuShouFolder);
            // Compares against 1.25 times the current card's free space. With 100 MB free, any
            // length under 125 MB counts as enough.
            boolean  spaceEnough= file.length() < SDCardManager.getInstance().getCurrentSDCardFreeSize() * 1.25;

            // Items already in the default folder are loaded in place with no copy.
            if (onSameSDCard) {
                // sdcard is the same
                return false;
            }

            final String srcPath = ZHUSHOU_VIDEO_FOLDER + File.separator + file.getName();
            final String dstPath = defaultZhuShouFolder + File.separator + file.getName();
            try {
                File tmpF = new File(dstPath);
                // If the destination already exists on the default card, the source is deleted and
                // the item is not loaded here. A failure while checking also skips the item.
                if (tmpF.exists()) {
                    removeFile(srcPath);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            if(spaceEnough){
                final String fileName = file.getName();

                // sdcard is different
                sendMessage(CopyState.COPY_START);
                // The name is recorded before the thread starts, so rescans during the copy skip
                // the item.
                mCopyList.add(fileName);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "running thread(src):" + srcPath);
                        Log.i(TAG, "running thread(dst):" + dstPath);
                        // On success the source is deleted, and the copy shows up in the default
                        // folder, where that folder's handler lists it. Only mini items send
                        // COPY_END here; other items keep the counter raised until OnRecivedData
                        // sends COPY_END after their query.
                        if (copyFolderTo(srcPath, dstPath)) {
                            Log.i(TAG, "running thread success");
                            mCopyList.remove(fileName);
                            removeFile(srcPath);
                            if (fileName.startsWith(MINI_PREFIX)) {
                                sendMessage(CopyState.COPY_END);
                            }
                        } else {
                            Log.i(TAG, "running thread failed");
                            // On failure an error notification is shown and the partial source is
                            // removed, so no later scan retries it.
                            CopyState cs = CopyState.COPY_ERROR;
                            cs.errorDescription ="文件复制失败，请稍后重新下载！";
                            sendMessage(cs);
                            removeFile(srcPath);
                            mCopyList.remove(fileName);
                        }
                    }
                });
                thread.start();
                return true;
            }else{
                // When space is short, an error notification is shown and the source is deleted.
                // The method returns false only if deleting throws, which lets the item be listed.
                CopyState cs = CopyState.COPY_ERROR;
                cs.errorDescription = "存储空间不足，请清理空间后重新下载！";
                sendMessage(cs);
                if(file.exists()){
                    try {
                        file.delete();
                    } catch (Exception e) {
                        Log.e("dkm", "删除文件出错");
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * 文件列表发生变化后的操作
         */
        private void onListChanged() {
            Log.i(TAG, "onListChanged");
            boolean laterRefresh = false;
            for (ExternalVideoInfo info : mInfoList) {
                if (!info.isToQuery) {
                    continue;
                }
                if (!mRequestMap.containsValue(info)) {
                    DownloadInfoRequest request = new DownloadInfoRequest();
                    request.setOnRecivedDataListener(this);

                    // The server is asked about the entry's file name.
                    request.executeOnPoolExecutor(info.name);

                    Log.i(TAG, "onListChanged: " + printFolder(info.path));

                    mRequestMap.put(request, info);

                    laterRefresh = true;
                }
            }

            if (!laterRefresh) {
                mHandler.sendEmptyMessage(0);
            }
        }

        /**
         * Used only for log output. It lists the direct children of a folder in braces.
         */
        private String printFolder(String path) {
            StringBuilder sb = new StringBuilder(path + "{");
            File root = new File(path);
            if (root.exists()) {
                if (root.isDirectory()) {
                    String[] names = root.list();
                    for (String fname : names) {
                        sb.append(fname);
                        sb.append(", ");
                    }
                }
            }
            sb.append("}");

            return sb.toString();
        }

        @Override
        public void OnRecivedData(AsyncRequest request, Object data) {
            Log.i(TAG, "onReceivedData");
            // Removing the mapping first lets a later onListChanged query again if the entry stays
            // listed.
            ExternalVideoInfo eInfo = mRequestMap.remove(request);
            DownloadInfo dInfo = (DownloadInfo) data;

            if (eInfo == null || dInfo == null) {
                Log.e(TAG, "OnReceiveData: Info is Null");
                sendMessage(CopyState.COPY_END);
                return;
            }

            sendMessage(CopyState.COPY_END);

            String currentDownloadFolder = AppFolderManager.getInstance().getDownloadFolder();
            // The target is the current download folder plus the name minus its last extension.
            // For example, "movie___12.mp4" becomes ".../movie___12".
            dInfo.setLocalFile(currentDownloadFolder + File.separator + cutTail(eInfo.name));
            dInfo.setDownloadFrom(2);
            dInfo.setStatus(DownloadStatus.STATUS_FINISHED);
            dInfo.setTotalSize(eInfo.size);
            dInfo.setDownloadedDate(eInfo.modifyTime);
            dInfo.setSubTitle(getTitleFromFileName(eInfo.name));

            // 移动视频文件等到sdcard上
            moveFile2Cache(eInfo, dInfo);
        }

        /**
         * 移动文件到下载目录：如果已存在，则覆盖
         */
        private void moveFile2Cache(ExternalVideoInfo eInfo, DownloadInfo dInfo) {
            String srcPath = eInfo.path;
            String dstPath = dInfo.getLocalFile();
            boolean isFileExisted = false;
            List<SDCardInfo> sdList = SDCardManager.getInstance().getSDCardInfos();
            for (SDCardInfo sdRoot : sdList) {
                String tmpPath = AppFolderUtils.INSTANCE.getDownloadFolderPath(sdRoot);
                tmpPath += (File.separator + cutTail(eInfo.name));

                // isFileExisted here is the method, even though a local boolean shares its name.
                if (!isFileExisted(tmpPath)) {
                    continue;
                }
                if (tmpPath.equals(dstPath)) {
                    // 重命名，覆盖新写入
                    String delPath = tmpPath + ".del";
                    // Renaming first frees the destination name in one step, before removeFile
                    // deletes the renamed copy.
                    renameFileTo(tmpPath, delPath);
                    removeFile(delPath);
                    isFileExisted = true;
                } else {
                    removeFile(tmpPath);
                    isFileExisted = false;
                }
            }

            // The destination still exists only if clearing it above failed. In that case the
            // source is discarded instead of moved.
            if (!isFileExisted(dstPath)) {
                Log.i(TAG, "Move File: " + printFolder(srcPath));
                boolean isOk = renameFileTo(srcPath, dstPath);
                if (isOk) {
                    // 移到下载目录后，添加下载数据到数据库
                    DownloadedGroupManager mgr = CommonProvider.getInstance().getDownloadedGroupManager();
                    DownloadKey key = dInfo.getDownloadKey();
                    // For catelog values other than 3, any episode record in the existing group is
                    // deleted before adding, so the entry is replaced. For catelog 3 a record is
                    // added only when no existing file was overwritten.
                    if (key.catelog != 3) {
                        DownloadGroup group = mgr.getDownloadGroup(key.id, key.catelog);
                        if (group != null) {
                            group.deleteEpisodeDatabase(key.episode);
                        }
                        mgr.add(dInfo);
                    } else if (!isFileExisted) {
                        mgr.add(dInfo);
                    }

                    // A moved folder loses its finish marker once it is inside the download
                    // folder.
                    boolean b = new File(dstPath).isDirectory();
                    if (b) {
                        File flagFile = new File(dstPath + File.separator + FINISH_TRANSMIT_FLAG);
                        if (flagFile.exists()) {
                            flagFile.delete();
                        }
                    }

                    mHandler.sendEmptyMessage(0);
                }
                // The entry leaves the list whether or not the rename succeeded.
                mInfoList.remove(eInfo);
            } else {
                removeFile(srcPath);
            }
        }

        // 删除文件或文件夹
        private boolean removeFile(String path) {
            if (path == null) {
                return false;
            }
            try {
                File file = new File(path);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        for (File f : file.listFiles()) {
                            f.delete();
                        }
                    }
                    file.delete();
                }
                return true;
            } catch (Exception e) {
                Log.e("dkm", "删除文件出错");
                return false;
            }
        }

        /**
         * Returns false when the source is missing or File.renameTo fails.
         */
        private boolean renameFileTo(String src, String dst) {
            File srcFile = new File(src);
            if (srcFile.exists()) {
                return srcFile.renameTo(new File(dst));
            } else {
                return false;
            }
        }

        private boolean isFileExisted(String path) {
            return new File(path).exists();
        }

        /**
         * 复制整个文件夹内容
         * 
         * @param oldPath
         *            String 原文件路径 如：c:/fqf
         * @param newPath
         *            String 复制后路径 如：f:/fqf/ff
         * @return boolean
         */
        public boolean copyFolderTo(String oldPath, String newPath) {
            File rootFile = new File(oldPath);
            if (rootFile.isDirectory()) {
                File cleanFolder = new File(newPath);
                if (cleanFolder.exists()) {
                    cleanFolder.delete();
                }
                File newFolder = new File(newPath);
                newFolder.mkdir();

                boolean isSuccess = true;
                String[] fileList = rootFile.list();
                Arrays.sort(fileList);
                Log.i(TAG, "copy file: " + Arrays.toString(fileList));

                for (String name : fileList) {
                    if (FINISH_TRANSMIT_FLAG.equals(name)) {
                        continue;
                    }
                    if (!copyFileTo(oldPath + File.separator + name, newPath + File.separator + name)) {
                        isSuccess = false;
                        break;
                    }
                }
                if (isSuccess) {
                    // The marker is copied last, so anything watching the destination sees the
                    // folder as complete only after every other file is in place. A missing marker
                    // still counts as success, because copyFileTo treats a missing source as
                    // copied.
                    isSuccess = copyFileTo(oldPath + File.separator + FINISH_TRANSMIT_FLAG,
                            newPath + File.separator + FINISH_TRANSMIT_FLAG);
                }

                if (isSuccess) {
                    return true;
                } else {
                    // 删除失败的文件夹
                    newFolder.delete();
                    return false;
                }

            } else {
                // 复制文件
                return copyFileTo(oldPath, newPath);
            }
        }

        /**
         * 复制单个文件
         * 
         * @param oldPath
         *            String 原文件路径 如：c:/fqf.txt
         * @param newPath
         *            String 复制后路径 如：f:/fqf.txt
         * @return boolean
         */
        public boolean copyFileTo(String oldPath, String newPath) {
            int byteread = 0;
            File oldfile = null;

            try {
                oldfile = new File(oldPath);
                if (!oldfile.exists()) { // 文件不存在时
                    return true;
                }
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream outStream = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, byteread);
                }
                inStream.close();
                outStream.close();
            } catch (Exception e) {
                Log.e("dkm", "复制单个文件操作出错");
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onChange(CopyState state) {
            sendMessage(state);
        }
    }

    @SuppressLint("HandlerLeak")
    private ExternalVideoManager() {
        // 设置手机助手监听目录
        setZhuShouPathList();

        // notifyObservers receives msg.obj: the CopyState for messages from sendMessage, and null
        // for sendEmptyMessage list changes.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                setChanged();
                notifyObservers(msg.obj);
            }
        };

    }

    public static synchronized ExternalVideoManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExternalVideoManager();
        }
        return INSTANCE;
    }

    private static final String NAME_SEPARATOR = "___";
    private static final String MINI_PREFIX = "mini" + NAME_SEPARATOR;

    /**
     * Removes only the last extension. For example, "a.b.mp4" becomes "a.b", a name without a dot
     * is returned unchanged, and null gives null.
     */
    private static String cutTail(String fileName) {
        if (fileName != null) {
            int index = fileName.lastIndexOf(".");
            if (index < 0)
                return fileName;
            else
                return fileName.substring(0, index);
        }
        return null;
    }

    /**
     * A mini name loses its prefix and two extensions: "mini___Show.x.mp4" gives part 1
     * "Show.x.mp4", which becomes "Show". Other names keep the part before the first separator, so
     * "Show___12.mp4" gives "Show". Callers here pass only names that scanFile accepted with two
     * or more parts.
     */
    public static String getTitleFromFileName(String fileName) {
        String[] nameParts = fileName.split(NAME_SEPARATOR);
        String title = null;
        if (fileName.startsWith(MINI_PREFIX)) {
            title = nameParts[1];
            title = cutTail(cutTail(title));
        } else {
            title = nameParts[0];
        }
        return title;
    }

    /**
     * Creates each card's root and import folder and one handler for each. A null card list keeps
     * the old handlers. The old handlers are dropped without being stopped, so onChangeSDCard
     * stops them first.
     */
    private void setZhuShouPathList() {
        ArrayList<SDCardInfo> sdPathList = SDCardManager.getInstance().getSDCardInfos();
        if (sdPathList == null)
            return;

        mZhuShouHandleList.clear();
        for (SDCardInfo sdinfo : sdPathList) {
            String scanPath = AppFolderUtils.INSTANCE.getZhushouVideoFolderPath(sdinfo);
            AppFolderManager.getInstance().makeDir(sdinfo.getPath());
            AppFolderManager.getInstance().makeDir(scanPath);
            mZhuShouHandleList.add(new ZhuShouFileHandler(scanPath, sdinfo.getPath()));
        }
    }

    /**
     * Builds a fresh DownloadGroup for each current entry on every call.
     */
    public List<DownloadGroup> getFileList() {
        List<DownloadGroup> list = new ArrayList<DownloadGroup>();
        for (ExternalVideoInfo info : mInfoList) {
            list.add(info.toDownloadInfo());
        }
        return list;
    }

    /**
     * Deletes the paths in the background and runs the listener on the main thread afterward.
     * Folders lose only their direct children. mInfoList is not touched here; entries in watched
     * folders go away through the observer's DELETE event.
     */
    public void delete(final List<String> pathList, final Runnable onFinishListener) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (pathList == null || pathList.size() <= 0)
                    return null;
                for (String path : pathList) {
                    File file = new File(path);
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            for (File subFile : file.listFiles()) {
                                subFile.delete();
                            }
                        }
                        file.delete();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (onFinishListener != null)
                    onFinishListener.run();
            }

        }.execute((Void) null);
    }

    public void start() {
        // Registering for card changes lets later changes to the card list rebuild the handlers.
        SDCardManager.getInstance().addOnSDCardChangeListener(this);
        startListener();
    }

    private void startListener() {
        // Clearing the list lets the initial scans rebuild it from disk.
        mInfoList.clear();
        for (ZhuShouFileHandler zhushou : mZhuShouHandleList) {
            zhushou.startListener();
        }
    }

    public void stop() {
        stopListener();
        SDCardManager.getInstance().removeSDCardChangeListener(this);
    }

    private void stopListener() {
        if (mFolderListenerThread != null) {
            mFolderListenerThread.quit();
            mFolderListenerThread = null;
        }
        for (ZhuShouFileHandler zhushou : mZhuShouHandleList) {
            zhushou.stopListener();
        }
    }

    @Override
    public void onChangeSDCard(SDCardManager.OnSDCardChangeListener.SDCardChangeType type) {
        if (SDCardManager.OnSDCardChangeListener.SDCardChangeType.SDCARD_LIST == type) {
            stopListener();
            setZhuShouPathList();
            startListener();
        }
    }

    /**
     * Updates the work counter and posts the state to observers on the main thread. COPY_ERROR
     * also shows a notification that opens OffLineActivity with index 0, using the default offline
     * title when errorTitle is null.
     */
    private void sendMessage(CopyState state) {
        Log.e(TAG, "sendMessage: " + state + ", " + mMessageCount);
        switch (state) {
            case COPY_START:
                ++mMessageCount;
                break;
            case COPY_END:
                --mMessageCount;
                break;
            case COPY_ERROR:
                --mMessageCount;
                Context context = QihuVideoApplication.getInstance().getApplicationContext();
                NotificationManagers notificationManagers = new NotificationManagers(context);
                Intent intent = new Intent(context,OffLineActivity.class).putExtra("index", 0);
                String title = state.errorTitle==null? context.getString(R.string.offlineTitleText):state.errorTitle;
                String description = state.errorDescription==null?"":state.errorDescription;
                notificationManagers.showNotifications(intent, title, description, 0,"");
                break;
            default:
                break;
        }
        // The clamp absorbs ends without a matching start. For example, a query reply for an item
        // that was never copied takes 0 to -1, which becomes 0 again.
        mMessageCount = Math.max(0, mMessageCount);
        Message message = Message.obtain(mHandler);
        message.what = 0;
        message.obj = state;
        mHandler.sendMessage(message);

    }

    public boolean isWorking() {
        if (mMessageCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "ExternalVideoManager{" + "mCopyList=" + mCopyList + ", mInfoList=" + mInfoList + ", mRequestMap="
                + mRequestMap + '}';
    }
}

/*
 * Keeps an in-memory list of offline push entries mirrored in OfflinePushInfoTable. The list is
 * loaded from the table when the singleton is built, and every add, update and removal is applied
 * to both. Entries are keyed by downloadId. An entry becomes eligible for getInfo once setFinished
 * marks it downloaded.
 */
package com.qihoo.video.manager;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.database.OfflinePushInfoTable;
import com.qihoo.video.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class OfflinePushInfoManager {
    private static String TAG = "OfflinePushInfoManager";
    List<OfflinePushInfo> infos;

    private static volatile OfflinePushInfoManager instance;

    private OfflinePushInfoManager() {

        infos = OfflinePushInfoTable.getInfos();
    }

    public static OfflinePushInfoManager getInstance() {
        if (instance == null) {
            synchronized (OfflinePushInfoManager.class) {
                if (instance == null) {
                    instance = new OfflinePushInfoManager();
                }
            }
        }

        return instance;
    }

    /**
     * Takes the first downloaded entry in list order and consumes it, removing it from both the
     * list and the table, so each entry is returned at most once. Returns null when no entry is
     * downloaded.
     */
    public OfflinePushInfo getInfo() {
        if (infos.isEmpty()) {
            return null;
        }
        OfflinePushInfo ret = null;
        for (OfflinePushInfo data : infos) {
            if (data.downloaded) {
                ret = data;
                break;
            }

        }
        if (ret == null) {
            return null;
        }
        infos.remove(ret);
        OfflinePushInfoTable.delete(ret.downloadId);
        return ret;
    }

    public void addPushInfo(OfflinePushInfo info) {
        infos.add(info);
        OfflinePushInfoTable.save(info);
    }

    public void removePushInfo(int id) {
        OfflinePushInfo removeInfo = findInfo(id);
        if (null != removeInfo) {
            infos.remove(removeInfo);
            OfflinePushInfoTable.delete(removeInfo.downloadId);
        }

    }

    /**
     * Returns the first entry with a matching downloadId, or null when none matches.
     */
    OfflinePushInfo findInfo(int id) {
        for (OfflinePushInfo data : infos) {
            if (data.downloadId == id) {
                return data;
            }
        }

        return null;
    }

    /**
     * Unknown ids are ignored. A known entry is saved back to the table with its new flag.
     */
    public void setFinished(int id) {
        OfflinePushInfo info = findInfo(id);
        if (info != null) {
            info.downloaded = true;
            OfflinePushInfoTable.save(info);
        }
    }

    public void clearInfos() {
        infos.clear();
        OfflinePushInfoTable.clear();
    }

    public static class OfflinePushInfo {
        public int downloadId;
        public String title;
        public String subTitle;
        public String coverTxt;
        public String imageUrl;
        public String imagePath;
        public boolean downloaded;
        public int noSound;

    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, and getDir creates the directory when it is missing.
     */
    public String getPushImageCacheDir() {
        return QihuVideoApplication.getContext().getDir("pushImage", 0).getAbsolutePath();
    }

    /**
     * Deletion is posted to the shared default handler thread, so it runs asynchronously. An
     * IOException is only logged.
     */
    public void clearPushImages() {
        HandlerThreadManager.getInstance().getDefaultThreadHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    FileUtils.getInstance().deleteFolderFiles(getPushImageCacheDir(), false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

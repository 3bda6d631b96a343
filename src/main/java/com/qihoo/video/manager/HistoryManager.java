/*
 * Lazily created singleton holding watch-history entries, loaded once from SQLiteHelper and
 * written back on add, delete and saveAll. Entries are identified by id and catalog. The list is
 * resorted with SortComparator after each add and each isExistWatchHistory call. Each entry's
 * modified flag lets saveAll write only changed rows, and its checked flag feeds the selection
 * count.
 */
package com.qihoo.video.manager;

import android.util.Log;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.utils.SortComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 历史管理器
 * 
 *
 */
public class HistoryManager {
    private SQLiteHelper sqliteHelper = null;
    private ArrayList<WatchHistory> items = null;

    private volatile static HistoryManager historyManager = null;

    private HistoryManager() {

    }

    /**
     * Fields are filled on a local before it is published to the volatile field.
     */
    public static HistoryManager getInstance() {
        if (historyManager == null) {
            synchronized (HistoryManager.class) {
                if (historyManager == null) {
                    HistoryManager manager = new HistoryManager();
                    manager.sqliteHelper = SQLiteHelper.getInstance();
                    manager.items = manager.sqliteHelper.findWatchHistory();
                    historyManager = manager;
                }
            }
        }
        return historyManager;
    }

    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * A null list or an out-of-range index logs and returns null.
     */
    public WatchHistory getWatchHistoryAt(int index) {
        if (items != null && index > -1 && items.size() > index) {
            return items.get(index);
        } else {
            Log.d(getClass().toString(), "不存在的getWatchHistoryAt = " + index);
            return null;
        }
    }

    /**
     * Each changed entry is saved and then marked unmodified, so repeating saveAll writes nothing
     * new.
     */
    public void saveAll() {
        for (WatchHistory item : items) {
            if (item == null)
                continue;
            if (item.getIsModified()) {
                sqliteHelper.saveWatchHistory(item);
                item.signNotModified();
            }
        }
    }

    /**
     * Besides looking up, this swaps a matching entry for aInfo. For example, with items [A, B]
     * and aInfo sharing B's id and catalog, index ends at 1. B is removed, aInfo goes to index 0,
     * the list is sorted and B is returned. The sort runs even without a match.
     */
    public WatchHistory isExistWatchHistory(WatchHistory aInfo) {
        WatchHistory isExistWatchHistory = null;
        if (items == null || aInfo == null) {
            return isExistWatchHistory;
        }
        int index = 0;
        for (WatchHistory info : items) {
            if (info.getId() != null && info.getId().equals(aInfo.getId())
                    && info.getCatalog() == aInfo.getCatalog()) {
                isExistWatchHistory = info;
                break;
            }
            index++;
        }
        if (isExistWatchHistory != null && index > -1) {
            items.remove(index);
            items.add(0, aInfo);
        }
        Collections.sort(items, new SortComparator());
        return isExistWatchHistory;
    }

    public void addItem(WatchHistory aItem) {
        if (aItem == null || items == null) {
            return;
        }
        WatchHistory isExits = isExistWatchHistory(aItem);
        // isExistWatchHistory has already put aItem in the list, so only the database needs
        // saving.
        if (isExits != null) {
            sqliteHelper.saveWatchHistory(aItem);
            return;
        }
        // A new entry is appended and then sorted into place.
        items.add(aItem);
        sqliteHelper.saveWatchHistory(aItem);
        Collections.sort(items, new SortComparator());
    }

    public void deleteMake(WatchHistory[] watchHistories) {
        if (items == null || items.size() == 0 || watchHistories == null) {
            return;
        }

        for (WatchHistory watchHistory : watchHistories) {
            // Removal goes by WatchHistory.equals. All given entries are then deleted from the
            // database in one call.
            items.remove(watchHistory);
        }
        sqliteHelper.deleteHistory(watchHistories);
    }

    public void deleteAll() {
        items.clear();
        items = new ArrayList<WatchHistory>();
        // Clears the list and all rows of the watchHistory table.
        sqliteHelper.deleteAllFavorite("watchHistory");
    }

    /**
     * Works like the two-argument overload but also requires playIndex to equal epsiode. A null
     * id, empty id or catalog below 1 returns null; otherwise the first match in list order is
     * returned.
     */
    public WatchHistory getPalyIndexBy(String id, int catalog, int epsiode) {
        Log.d(getClass().toString(), "getPalyIndexBy id = " + id + " catalog = " + catalog);
        if (items == null || id == null || catalog <= 0 || id.length() < 1) {
            return null;
        }
        WatchHistory info = null;
        for (WatchHistory item : items) {
            if (item == null) {
                continue;
            }
            Log.d(getClass().toString(), "item.getId() = " + item.getId() + " catalog = " + item.getCatalog());
            if (item != null && item.getId() != null && item.getId().equals(id) && item.getCatalog() == catalog 
                    && epsiode == item.getPlayIndex()) {
                info = item;
                break;
            }
        }
        return info;
    }

    public WatchHistory getPalyIndexBy(String id, int catalog) {
        Log.d(getClass().toString(), "getPalyIndexBy id = " + id + " catalog = " + catalog);
        if (items == null || id == null || catalog <= 0 || id.length() < 1) {
            return null;
        }
        WatchHistory info = null;
        for (WatchHistory item : items) {
            if (item == null) {
                continue;
            }
            Log.d(getClass().toString(), "item.getId() = " + item.getId() + " catalog = " + item.getCatalog());
            if (item != null && item.getId() != null && item.getId().equals(id) && item.getCatalog() == catalog) {
                info = item;
                break;
            }
        }
        return info;
    }

    public int getCheckedWatchHistorCount() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            WatchHistory info = getWatchHistoryAt(i);
            if (info.getChecked()) {
                count++;
            }
        }
        return count;
    }

}

/*
 * Keeps recent search keywords in memory, newest first, backed by SQLiteHelper, in a lazily
 * created single instance. The list is loaded from the database once, when the instance is built.
 * addItem moves a repeated keyword to the front without writing it again, while a new keyword is
 * put first, saved, and the in-memory list capped at 10. deleteAll clears both the list and the
 * database table.
 */
package com.qihoo.video.manager;

import android.util.Log;

import com.qihoo.video.database.SQLiteHelper;

import java.util.ArrayList;

/**
 * 最近搜索历史的管理
 */

public class SearchHistoryManager {
    private SQLiteHelper sqliteHelper = null;
    private ArrayList<String> items = null;

    private volatile static SearchHistoryManager searchManager = null;

    private SearchHistoryManager() {

    }

    /**
     * Double-checked locking: the fields are filled on a local object before it is published to
     * the volatile field, so other threads never see a half-built instance.
     */
    public static SearchHistoryManager getInstance() {
        if (searchManager == null) {
            synchronized (SearchHistoryManager.class) {
                if (searchManager == null) {
                    SearchHistoryManager manager = new SearchHistoryManager();
                    manager.sqliteHelper = SQLiteHelper.getInstance();
                    manager.items = manager.sqliteHelper.findSearchHistory();
                    searchManager = manager;
                }
            }
        }
        return searchManager;
    }

    public int getCount() {
        if (items.size() == 0) {
            return 0;
        }
        return items.size();
    }

    public String getSearchHistoryAt(int index) {
        String info = null;
        // An index at or past the end gives null and a debug log.
        if (index < items.size()) {
            info = items.get(index);
        }
        if (info == null) {
            Log.d(getClass().toString(), "不存在的SearchHistory = " + index);
        }
        return info;
    }

    /**
     * @param aInfo
     * @return true为数据源中存在此条记录
     */
    private boolean isExistHistory(String aInfo) {
        // Besides answering, this moves an existing keyword to the front. The new order exists
        // only in memory.
        boolean isExist = items.contains(aInfo);
        if (isExist) {
            items.remove(aInfo);
            items.add(0, aInfo);
        }
        return isExist;
    }

    /**
     * 增加搜索历史信息-ex：查找qihuu
     *
     * @param aItem
     */
    public void addItem(String aItem) {
        if (isExistHistory(aItem)) {
            return;
        }
        items.add(0, aItem);
        sqliteHelper.saveSearchKeyword(aItem);
        Log.d(getClass().toString(), "items.size() = " + items.size());
        // 最多保存历史纪录个数
        if (items.size() > 10) {
            // Drops the oldest (last) entry. Only the in-memory list is trimmed; no SQLiteHelper
            // call follows.
            items.remove(items.size() - 1);
        }
    }

    public void deleteAll() {
        items.clear();
        sqliteHelper.deleteAllSearch("searchHistory");
    }


}

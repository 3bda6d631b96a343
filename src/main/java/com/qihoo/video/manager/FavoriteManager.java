/*
 * Lazily created singleton that mirrors the favorites table in an in-memory list, loaded once from
 * SQLiteHelper. Adds and deletes update both the list and the database. Entries are matched by the
 * pair of id and catalog, and new ones go to index 0, so added items appear newest first. The
 * checked flag on each entry selects what deleteMake removes in one batch.
 */
package com.qihoo.video.manager;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.model.FavoriteInfo;

import java.util.ArrayList;

/**
 * 收藏管理器
 * 
 *
 */
public class FavoriteManager {
    public static final int MAX_FAVORITE_COUNT = 40;
    
    private SQLiteHelper sqliteHelper = null;
    private ArrayList<FavoriteInfo> items = null;

    private volatile static FavoriteManager favoriteManager = null;

    private FavoriteManager() {

    }

    /**
     * Double-checked locking. The instance is filled on a local before it is published to the
     * volatile field, so no thread sees it with null sqliteHelper or items.
     */
    public static FavoriteManager getInstance() {
        if (favoriteManager == null) {
            synchronized (FavoriteManager.class) {
                if (favoriteManager == null) {
                    FavoriteManager manager = new FavoriteManager();
                    manager.sqliteHelper = SQLiteHelper.getInstance();
                    manager.items = manager.sqliteHelper.findFavorite();
                    favoriteManager = manager;
                }
            }
        }
        return favoriteManager;
    }
    
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }
    
    /**
     * Out-of-range indexes log and return null.
     */
    public FavoriteInfo getFavoriteInfoAt(int index) {
        if(index > -1 && index < items.size()) {
            return items.get(index);
        }
        Log.d(getClass().toString(), "不存在的FavoriteInfo = " + index);
        return null;
    }
    
    public FavoriteInfo getFavoriteInfoByDetailId(String id, int catalog) {
        // An empty id or a catalog below 1 returns null without scanning. Otherwise the first
        // match wins.
        if(id == null || id.length() == 0 || catalog < 1) {
            return null;
        }
        FavoriteInfo aInfo = null;
        for (FavoriteInfo info : items) {
            if(info.id != null && info.id.equals(id) && info.catalog == catalog) {
                aInfo = info;
                break;
            }
        }
        if(aInfo == null) {
            Log.d(getClass().toString(), "不在收藏列表中的id = " + id + " catalog = " + catalog);
        }
        return aInfo;
        
    }
    
    public int getIndexByDetailId(String id, int catalog) {
        if(id == null || id.length() == 0 || catalog < 1) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            FavoriteInfo aInfo = items.get(i);
            if(aInfo != null && aInfo.id != null && aInfo.id.equals(id) && aInfo.catalog == catalog) {
                index = i;
                break;
            }
        }
        if(index == -1) {
            Log.d(getClass().toString(), "不在收藏列表中的id = " + id + " catalog = " + catalog);
        }
        return index;
        
    }
    
    
    /**
     * Out-of-range indexes are ignored. This only changes the in-memory list, not the database.
     */
    public void updateItem(int index ,FavoriteInfo info) {
        if(index >= 0 && index < items.size()) {
            items.set(index, info);
        } else {
            return;
        }
    }
    
    public void saveToDatabase(){
        
    }
    
    private boolean isExistFavorite(FavoriteInfo aInfo) {
        boolean isExist = false;
        // Null items, empty ids and a catalog of 0 all report false.
        if(aInfo == null || TextUtils.isEmpty(aInfo.id) || aInfo.catalog == 0) {
            return false;
        }
        for (FavoriteInfo info : items) {
            if(info == null){
                continue;
            }
            if(aInfo.id.equals(info.id) && (info.catalog == aInfo.catalog)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
    
    public void addItem(FavoriteInfo aItem) {
        // An item already present by id and catalog is ignored, so no duplicate row is saved.
        if(isExistFavorite(aItem)){
            return;
        }
        items.add(0, aItem);
        sqliteHelper.saveFavorite(aItem);
    }
    
    public void deleteItem(FavoriteInfo aItem) {
        if(items == null || aItem == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FavoriteInfo item = items.get(i);
            // Stops at the first match, so the loop never walks on past the removal.
            if(item.id.equals(aItem.id) && item.catalog == aItem.catalog) {
                items.remove(item);
                sqliteHelper.saveFavorite(item);
                break;
            }
         }
    }
    
    public ArrayList<FavoriteInfo> getFavoriteAll(){
        return items;
    }
    
    public void deleteAll(){
        items.clear();
        // Clears the list and all rows of the favorites table.
        sqliteHelper.deleteAllFavorite("favorites");
    }
    
    public void deleteMake(){
        ArrayList<FavoriteInfo> temps = new ArrayList<FavoriteInfo>();
        String str = "(";
        // Checked entries become a quoted SQL list, and unchecked ones are kept in temps. For
        // example, checked ids a and o'k give "('a','o''k')" once substring cuts the trailing
        // comma.
        for(int i = 0; i < items.size(); i++){ 
            FavoriteInfo info = getFavoriteInfoAt(i);
            if(info.checked){
                // 单引号转义，防止拼接SQL出错
                String safeId = info.id == null ? null : info.id.replace("'", "''");
                str += "'" + safeId + "'" + ","; 
            }else{
                temps.add(info);
            }
         }
        str = str.substring(0, str.length() - 1);
        str += ")";
        // With nothing checked, temps holds every item, so the method returns before touching the
        // list or the database.
        if(temps.size() == items.size()){
            return;
         }
        // The kept entries replace the list before the rows are deleted.
        items = temps;
        sqliteHelper.deleteFavoritesByid(str);
    }
    public int getCheckedFavoriteInfoCount() {
        int count = 0;
        for(int i = 0; i < items.size(); i++){
            FavoriteInfo info = getFavoriteInfoAt(i);
            if (info.checked){
                count++;
            }
        }
        return count; 
    }

}

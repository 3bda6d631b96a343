/*
 * Stores and reads the app's local data in one SQLite file, "video.db": search keywords,
 * favorites, watch history, chosen channels, downloads and followed series. The first getInstance
 * call creates a single instance. Its constructor opens a read handle and a write handle and takes
 * a background Handler. Reads run on the caller's thread inside a lock on readDb. Many writes are
 * wrapped in Runnables and posted to that Handler, where they lock writeDb. Several posted writes
 * first run a count or exists query on the worker thread, then insert or update depending on the
 * answer. Rows come back as model objects built from a Cursor by their own constructors.
 */
package com.qihoo.video.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.manager.HandlerThreadManager;
import com.qihoo.video.model.ChannelItem;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.model.FavoriteInfo;
import com.qihoo.video.model.FollowingSeries;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The lock on readDb keeps reads apart from each other, and the lock on writeDb keeps writes apart
 * from each other. The two locks are separate monitors, so a read can run while a write is
 * happening.
 */
public class SQLiteHelper {
    /**
     * Filled in by the constructor and never reassigned afterwards. Every method locks on this
     * object or on writeDb, so both must be non-null before any call is made.
     */
    SQLiteDatabase readDb = null;
    SQLiteDatabase writeDb = null;
    /**
     * Posted tasks run in the order they are posted on this Handler's looper. Because of that, a
     * task that posts another task, such as a deletion, makes that second task run only after the
     * first one has finished.
     */
    private Handler mHandler = null;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static SQLiteHelper helper = null;
    /**
     * Static, so the DatabaseHelper is created once for the whole process. It is then reused if
     * another instance ever builds the handles.
     */
    private static DatabaseHelper mDbHelper = null;
    /**
     * Handed to DatabaseHelper as the schema version of video.db.
     */
    private static final int DATABASE_VERSION = 17;
    /**
     * The most watch-history rows findWatchHistory returns. Older rows beyond this count are
     * pruned.
     */
    private static final int HISTORY_MAX = 50;

    /**
     * Lazy singleton that always builds from the application context. The first call opens the
     * database on the calling thread.
     */
    public static SQLiteHelper getInstance() {
        if (helper == null) {
            synchronized (SQLiteHelper.class) {
                // Checked a second time inside the lock, so two threads racing past the first
                // check still create only one instance.
                if (helper == null)
                    helper = new SQLiteHelper(QihuVideoApplication.getContext());
            }
        }

        return helper;
    }

    /**
     * Falls back to the application context when given null, so the helper never keeps a null
     * context.
     */
    private SQLiteHelper(Context ctx) {
        if (ctx == null) {
            ctx = QihuVideoApplication.getContext();
        }
        // Only the first construction creates the helper. Any later construction reuses the static
        // one.
        if (mDbHelper == null) {
            synchronized (DatabaseHelper.class) {
                mDbHelper = new DatabaseHelper(ctx, "video.db", null,
                        DATABASE_VERSION);
            }
        }

        // The fields of a new instance start as null, so both handles are always fetched here,
        // from the same DatabaseHelper.
        if (readDb == null) {
            readDb = mDbHelper.getReadableDatabase();
        }
        if (writeDb == null) {
            writeDb = mDbHelper.getWritableDatabase();
        }

        // 设置为后台线程，读写数据库
        mHandler = HandlerThreadManager.getInstance().getDefaultThreadHandler();
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(Object value) {
        // Doubles each single quote so the value can sit inside '...' in SQL. For example, O'Neil
        // becomes O''Neil. A null value becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }

    @SuppressLint("SimpleDateFormat")
    public String saveSearchKeyword(final String keyword) {
        mHandler.post(new Runnable() {
            public void run() {
                /* 去除搜索关键字的前后空格 */
                String mykeyword = keyword.trim();
                // Runs the synchronous count on the worker thread, before any write, to decide
                // between insert and update.
                int total = getSearchHistortyCount(mykeyword);

                ContentValues values = new ContentValues();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date());
                values.put("created", date);

                // A new keyword is inserted with its title and the current time.
                if (total == 0) { // 关键字在搜索历史中未出现
                    values.put("title", mykeyword);
                    synchronized (writeDb) {
                        writeDb.insert("searchHistory", null, values);
                    }
                } else { // 关键字在搜索历史中已经存在，更新创建时间
                    synchronized (writeDb) {
                        writeDb.update("searchHistory", values, "title=?", new String[] {mykeyword});
                    }
                }
            }
        });

        return "";
    }

    /**
     * Returns how many rows have exactly this title. Matching is case- and space-sensitive, so
     * callers pass the trimmed form.
     */
    public int getSearchHistortyCount(String keyword) {

        int total = 0;
        synchronized (readDb) {
            Cursor cursor = readDb.query("searchHistory", null, "title=?", new String[] {keyword},
                    null, null, null);
            total = cursor.getCount();
            cursor.close();
            return total;
        }
    }

    /**
     * Returns at most the ten newest non-blank titles. Every row after the tenth is queued for
     * deletion, so the table shrinks back to ten on each call. For example, with 12 rows, rows 11
     * and 12 are deleted. A blank title among the first ten is skipped but still counts toward the
     * ten, so the list can hold fewer than ten even when more rows exist.
     */
    public ArrayList<String> findSearchHistory() {
        synchronized (readDb) {
            Cursor cursor = readDb.query("searchHistory", new String[] {"title", "created"}, null,
                    null, null, null, "created desc");

            int total = cursor.getCount();
            // Caps the list's starting capacity at ten, because no more than ten titles are ever
            // added.
            if (total >= 10) {
                total = 10;
            }
            ArrayList<String> keys = new ArrayList<String>(total);
            int i = 0;
            while (cursor.moveToNext()) {

                if (i >= 10) {
                    // The deletion only posts a task. It runs after this read releases readDb, so
                    // the rows are still there while the cursor is open.
                    deleteSearchHistoryByTitle(cursor.getString(cursor.getColumnIndex("title")));
                } else {
                    // Skips titles that are empty after trimming.
                    if (cursor.getString(cursor.getColumnIndex("title")).trim().length() > 0) {
                        keys.add(cursor.getString(cursor.getColumnIndex("title")));
                    }
                }
                i++;
            }
            cursor.close();
            return keys;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void deleteSearchHistoryByTitle(final String title) {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (writeDb) {
                    if (title.length() > 0) {
                        writeDb.delete("searchHistory", "title=?", new String[] {title});
                    } else {
                        writeDb.delete("searchHistory", null, null);
                    }
                }
            }
        });
    }

    /**
     * Returns every favorite, newest first by created time. Each FavoriteInfo is built from the
     * current cursor row.
     */
    public ArrayList<FavoriteInfo> findFavorite() {
        String sql = "select id, title, catalog, word, actor, director, area, year"
                + ", updated, score, cover, created, type, varity_upinfo, varity_lasttitle"
                + ", finish" + " from favorites" + " order by created desc;";
        synchronized (readDb) {
            Cursor cursor = readDb.rawQuery(sql, null);

            int total = cursor.getCount();
            Log.d("sql", "== " + sql + "  total " + total);
            ArrayList<FavoriteInfo> infos = new ArrayList<FavoriteInfo>(total);
            while (cursor.moveToNext()) {
                infos.add(new FavoriteInfo(cursor));
            }
            cursor.close();

            return infos;
        }
    }

    /**
     * Works as a toggle. When exactly one favorite row has this id, the rows matching id and
     * catalog are deleted. Otherwise a new row is inserted. Calling it twice in a row therefore
     * adds and then removes. The delete goes through rawQuery with an id escaped by escapeSql, and
     * the catalog is written as a number.
     */
    public void saveFavorite(final FavoriteInfo info) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                int total = getTableCountByid(info.id, "favorites");

                if (total == 1) {
                    String sqlString = "delete from favorites where id = '" + escapeSql(info.id)
                            + "' and catalog = " + info.catalog + ";";

                    synchronized (writeDb) {
                        Cursor cursor = writeDb.rawQuery(sqlString, null);
                        Log.d(getClass().toString(), "cursor total = " + cursor.getCount()
                                + " sql = " + sqlString);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    // mergeArray flattens each string array into one column value.
                    values.put("area", mergeArray(info.area));
                    values.put("director", mergeArray(info.director));
                    values.put("year", info.year);
                    values.put("actor", mergeArray(info.actor));
                    values.put("id", info.id);
                    values.put("title", info.title);
                    values.put("cover", info.coverUrl);
                    values.put("catalog", info.catalog);
                    values.put("word", info.word);
                    values.put("updated", info.upinfo);
                    // The created time set here is what findFavorite orders by.
                    values.put("created", DateUtil.getCurrentTime());
                    values.put("score", info.score);
                    values.put("type", mergeArray(info.type));
                    values.put("varity_upinfo", info.varity_upinfo);
                    values.put("varity_lasttitle", info.varity_lasttitle);
                    values.put("finish", info.finish);
                    values.put("render", info.render);

                    synchronized (writeDb) {
                        writeDb.insert("favorites", null, values);
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not the Handler. Despite its name, it deletes every row of
     * whatever table it is given.
     */
    public void syncDeleteAllSearchHistory(String tableName) {
        synchronized (writeDb) {
            writeDb.delete(tableName, null, null);
        }
    }

    /**
     * Posted version of a full-table delete for any table. The table name is not checked.
     */
    public void deleteAllFavorite(final String tableName) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (writeDb) {
                    writeDb.delete(tableName, null, null);
                }
            }
        });
    }

    /**
     * Same posted full-table delete as deleteAllFavorite, for the table name given.
     */
    public void deleteAllSearch(final String tableName) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (writeDb) {
                    writeDb.delete(tableName, null, null);
                }
            }
        });
    }

    /**
     * Turns an array into one stored string through DetailInfo's converter.
     */
    public String mergeArray(String[] str) {
        return DetailInfo.StringArray2String(str);
    }

    /**
     * Counts the rows whose id equals the given id. It returns 0 for a null id or a closed read
     * handle. The table name goes into the SQL unquoted, so callers pass literal table names.
     */
    public int getTableCountByid(final String id, final String tableName) {
        if (id != null) {
            synchronized (readDb) {
                String sql = "select id from " + tableName + " where id = " + "'" + escapeSql(id) + "';";

                if (!readDb.isOpen())
                    return 0;
                Cursor cursor = readDb.rawQuery(sql, null);
                // A cursor that is already closed falls through and returns 0.
                if (!cursor.isClosed()) {
                    int total = cursor.getCount();
                    cursor.close();
                    return total;
                }
            }
        }

        return 0;
    }

    /**
     * ids must already be a complete SQL list, with its parentheses and quotes, for example
     * ('a','b'). It is pasted straight after "in". The delete runs later on the worker thread.
     */
    public void deleteDetailInfoByTableName(final String tableName, final String ids) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from " + tableName + " where " + "id" + " in " + ids;
                synchronized (writeDb) {
                    writeDb.execSQL(sql);
                }
            }
        });
    }

    /**
     * Posts a task that in turn calls deleteDetailInfoByTableName, which posts again. The delete
     * therefore runs two Handler turns later. str uses the same ready-made list format.
     */
    public void deleteFavoritesByid(final String str) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (str != null)
                    deleteDetailInfoByTableName("favorites", str);
            }
        });
    }

    /* 删除播放历史 */
    public void deleteHistory(final WatchHistory[] info) {
        // Deletes from watchHistory every row whose id appears in the given entries. Nothing
        // happens for an empty array.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String ids[] = new String[info.length];
                int total = info.length;

                if (total > 0) {
                    // Builds the IN list. For ids a and b it becomes ('a','b','b'), because the
                    // last id is also appended once more to close the list. The repeat does not
                    // change which rows match.
                    String str = "(";
                    for (int i = 0; i < total; i++) {
                        ids[i] = info[i].getId();
                        str += "'" + escapeSql(info[i].getId()) + "',";
                        if (i == total - 1)
                            str += "'" + escapeSql(info[i].getId()) + "')";
                    }
                    if (str != null)
                        deleteDetailInfoByTableName("watchHistory", str);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. It removes every row of push and returns how many were removed.
     */
    public int deletePushByTime() {
        synchronized (writeDb) {
            return writeDb.delete("push", null, null);
        }
    }

    /**
     * Inserts or updates one watch-history row by id, on the worker thread. Entries with a null id
     * or null title are ignored.
     */
    public void saveWatchHistory(final WatchHistory info) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (info.getId() != null && info.getTitle() != null) {
                    // The count is read before writeDb is locked. The branch below relies on it.
                    int total = getTableCountByid(info.getId(), "watchHistory");

                    ContentValues values = new ContentValues();
                    values.put("created", info.getCreated());
                    values.put("playIndex", info.getPlayIndex());
                    values.put("watchTime", info.getWatchTime());
                    values.put("title", info.getTitle());
                    values.put("catalog", info.getCatalog());
                    values.put("website", info.getWebSite());
                    values.put("quality", info.getQuality());
                    values.put("xstm", info.getXstm());
                    values.put("xstmType", info.getXstmType());
                    values.put("goingToType", info.getGoingToType());

                    synchronized (writeDb) {
                        // Database errors are caught and printed, so a failed save leaves the
                        // table as it was and the caller is not told.
                        try {
                            if (total == 0) {
                                // id is written only when inserting. An update keeps the row's id
                                // and overwrites the other columns.
                                values.put("id", info.getId());
                                writeDb.insert("watchHistory", null, values);
                            } else {
                                writeDb.update("watchHistory", values, "id=?",
                                        new String[] {info.getId()});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns up to HISTORY_MAX (50) rows, newest first. When more rows exist, the cursor is left
     * on row 51 and handed to a posted task. That task deletes every row created at or before row
     * 51's time and then closes the cursor. For example, with 53 rows it returns 50 and rows 51 to
     * 53 are deleted afterwards.
     */
    public ArrayList<WatchHistory> findWatchHistory() {
        synchronized (readDb) {
            final Cursor cursor = readDb.query("watchHistory", new String[] {"id", "title",
                    "catalog", "created", "playIndex", "watchTime", "website", "quality", "xstm",
                    "xstmType", "goingToType"}, null, null, null, null, "created desc");
            ArrayList<WatchHistory> watchHistories = new ArrayList<WatchHistory>();

            int count = 0;
            while (count < HISTORY_MAX && cursor.moveToNext()) {
                watchHistories.add(new WatchHistory(cursor));
                count++;
            }

            // After the loop, the cursor has either stopped at 50 rows or run out. A further
            // moveToNext is true only in the first case, and only when a 51st row exists.
            if (cursor.moveToNext()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WatchHistory wh = new WatchHistory(cursor);
                            String createTime = String.valueOf(wh.getCreated());
                            writeDb.delete("watchHistory", "created<= ?",
                                    new String[] {createTime});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // In this branch, the posted task owns the cursor and closes it whether or
                        // not the delete succeeded.
                        cursor.close();
                    }
                });
            } else {
                cursor.close();
            }

            return watchHistories;
        }
    }

    /**
     * Looks up history by id and catalog. When several rows match, the last one from moveToLast is
     * used. It returns null when none match.
     */
    public WatchHistory getWatchHistory(String detailId, int catalog) {
        WatchHistory wh = null;
        synchronized (readDb) {
            String sql = "select id, title, catalog, playIndex, created"
                    + ", watchTime, website, quality, xstm, xstmType, goingToType"
                    + " from watchHistory" + " where id = '" + escapeSql(detailId) + "' and catalog = "
                    + catalog + ";";

            Cursor cursor = readDb.rawQuery(sql, null);
            if (cursor.moveToLast()) {
                wh = new WatchHistory(cursor);
            }
            cursor.close();

            return wh;
        }
    }

    /**
     * Sets isFavorite on the given object and returns that same object. The flag is true only when
     * exactly one favorites row has the id.
     */
    public DetailInfo getFavoriteByDetailInfo(DetailInfo detailInfo) {
        int total = getTableCountByid(detailInfo.id, "favorites");

        if (total == 1) {
            detailInfo.isFavorite = true;
        } else {
            detailInfo.isFavorite = false;
        }
        return detailInfo;
    }

    /**
     * Deletes watch history for the ids of the given favorites. It builds the same IN list as
     * deleteHistory, where the last id repeats.
     */
    public void deleteWatchHistoryByDetailInfo(final FavoriteInfo[] info) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String ids[] = new String[info.length];
                int total = info.length;

                if (total > 0) {
                    String str = "(";
                    for (int i = 0; i < total; i++) {
                        ids[i] = info[i].id;
                        str += "'" + escapeSql(info[i].id) + "',";
                        if (i == total - 1)
                            str += "'" + escapeSql(info[i].id) + "')";
                    }
                    if (str != null)
                        deleteDetailInfoByTableName("watchHistory", str);
                }
            }
        });
    }

    /**
     * Applies updateChannelItem to each item, in order, on the worker thread.
     */
    public void saveMyChannels(final ChannelItem[] items) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (ChannelItem item : items)
                    updateChannelItem(item);
            }
        });
    }

    /**
     * Only updates channel rows that already exist, matched by id, and never inserts. A null or
     * empty array returns before anything is posted.
     */
    public void updateMyChannels(final ChannelItem[] items) {
        if (items == null || items.length == 0) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (writeDb) {
                    for (ChannelItem item : items) {
                        writeDb.update("channel", getChannelContentValues(item), " id = ?",
                                new String[] {item.getId() + ""});
                    }
                }
            }
        });
    }

    /**
     * Chooses the action from the item. A null item or negative id is ignored. An unselected item
     * is deleted by id. A selected item that is absent is inserted. A selected item that is
     * present is updated. The presence check matches both id and catalog, while the update and
     * delete match id alone.
     */
    private void updateChannelItem(ChannelItem item) {
        if (item == null) {
            return;
        } else if (item.getId() < 0) {
            return;
        }
        boolean isExist = isExistByChannelItem(item);
        // The values are built once and used by both the insert and the update.
        ContentValues values = getChannelContentValues(item);
        // 去重后频道不存在就添加
        if (!isExist && item.getSelected()) {
            synchronized (writeDb) {
                writeDb.insert("channel", null, values);
            }
            // 取消选中的就删除
        } else if (!item.getSelected()) {
            synchronized (writeDb) {
                int deleted =
                        writeDb.delete("channel", " id = ?", new String[] {item.getId() + ""});
                Log.d(getClass().toString(), "delete == " + deleted);
            }
        } else {
            synchronized (writeDb) {
                writeDb.update("channel", values, " id = ?", new String[] {item.getId() + ""});
            }
        }
    }

    /**
     * Maps a channel item to the channel table's columns. The image comes from exChangeImageUrl,
     * so a big cover wins when one exists.
     */
    private ContentValues getChannelContentValues(ChannelItem item) {
        ContentValues values = new ContentValues();
        values.put("channel_index", item.getIndex());
        values.put("imageUrlString", exChangeImageUrl(item));
        values.put("id", item.getId());
        values.put("catalog", item.getCatalog());
        values.put("onlyreader", item.getOnlyReader());
        values.put("isnew", item.getIsNewBoolean());
        values.put("channel_name", item.getChannelName());
        return values;
    }

    /**
     * Posts a single updateChannelItem, so it follows the same insert, update or delete rules.
     */
    public void refreshChannel(final ChannelItem item) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                updateChannelItem(item);
            }
        });
    }

    /**
     * Deletes a channel row by id alone, whatever its selected state. A null item is ignored.
     */
    public void deleteMyChannel(final ChannelItem item) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (item != null) {
                    synchronized (writeDb) {
                        int deleted =
                                writeDb.delete("channel", " id = ?", new String[] {item.getId()
                                        + ""});
                        Log.d(getClass().toString(), "delete == " + deleted);
                    }
                }
            }
        });
    }

    /**
     * Returns the big cover when it is non-empty, and the regular image URL otherwise. For
     * example, a big cover of "" falls back to getImageUrlString().
     */
    public String exChangeImageUrl(ChannelItem item) {
        String imageUrl = "";
        if (item.getBigCover().length() > 0) {
            imageUrl = item.getBigCover();
        } else {
            imageUrl = item.getImageUrlString();
        }

        return imageUrl;
    }

    /* 获取我的频道列表 */
    public ChannelItem[] findMyChannel() {
        if (readDb == null) {
            return null;
        }
        String sql =
                "select id ,channel_index,catalog,isnew, onlyreader,"
                        + " channel_name,imageurlstring from channel order by channel_index asc;";

        synchronized (readDb) {
            int i = 0;
            try {
                Cursor cursor = readDb.rawQuery(sql, null);

                ChannelItem[] items = new ChannelItem[cursor.getCount()];
                while (cursor.moveToNext()) {
                    items[i] = new ChannelItem(cursor);
                    ++i;
                }
                cursor.close();

                return items;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs without the readDb lock. It returns true when a channel row matches both id and
     * catalog, and false when none matches or the query fails.
     */
    public boolean isExistByChannelItem(ChannelItem item) {
        boolean ret = false;
        String sql =
                "select id from channel where id = '" + item.getId() + "'" + " and catalog = "
                        + item.getCatalog() + ";";
        try {
            Cursor cursor = readDb.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                ret = true;
            } else {
                ret = false;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Has three modes. (status, false, true) returns normal-type rows with that status, one per id
     * through GROUP BY, newest downloadedDate first. (status, false, false) returns every such
     * row, ungrouped. isDownloading true overrides both and returns every normal row whose status
     * is not the one given. Errors are printed, and whatever rows were read so far are returned.
     */
    private ArrayList<DownloadInfo> findDownloadInfos(DownloadStatus status,
            boolean isDownloading, boolean isGroup) {
        String whereString =
                " WHERE status = '" + status + "' AND type = '" + DownloadType.TYPE_NORMAL
                        + "' GROUP BY id ORDER BY downloadedDate Desc;";

        // The ungrouped form drops GROUP BY and the ordering.
        if (!isGroup) {
            whereString =
                    " WHERE status = '" + status + "' AND type = '" + DownloadType.TYPE_NORMAL
                            + "';";
        }

        // Checked last, so it replaces the where clause whatever isGroup is.
        if (isDownloading) {
            whereString =
                    " WHERE status != '" + status + "' AND type = '" + DownloadType.TYPE_NORMAL
                            + "';";
        }

        String sql =
                "SELECT autoId, id, title, catelog, episode, website, quality,"
                        + " coverImage, refUrl, aIndex, localFile, playPosition"
                        + ", downloadedSize, totalSize, speed, createdDate, downloadedDate"
                        + ", status, type, tasktype, xstm, duration, played"
                        + ", removeLocalFile, subTitle, downloadFrom, segmentSize, segmentCount, canplay"
                        + " from download" + whereString;
        Log.e(getClass().toString(), "sql = " + sql);
        ArrayList<DownloadInfo> downloaded = new ArrayList<DownloadInfo>();

        try {
            synchronized (readDb) {
                Cursor cursor = readDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    DownloadInfo downloadInfo = new DownloadInfo(cursor);
                    downloaded.add(downloadInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloaded;
    }

    /**
     * Returns magic-type rows filtered by the two flags, with each boolean written as 1 or 0. For
     * example, (true, true) matches played = 1 and removeLocalFile = 1.
     */
    private ArrayList<DownloadInfo> findDownload(boolean played, boolean removeLocalFile) {
        int play = 0;
        int remove = 0;

        synchronized (readDb) {
            if (played) {
                play = 1;
            }

            if (removeLocalFile) {
                remove = 1;
            }
            String whereString =
                    " WHERE type = '" + DownloadType.TYPE_MAGIC + "' and played = " + play
                            + " and removeLocalFile = " + remove + ";";

            String sql =
                    "SELECT autoId, id, title, catelog, episode, website, quality,"
                            + " coverImage, refUrl, aIndex, localFile,"
                            + " playPosition, downloadedSize, totalSize, speed, createdDate"
                            + ", downloadedDate, status, type, tasktype, xstm, duration, played"
                            + ", removeLocalFile, subTitle, downloadFrom, segmentSize, segmentCount, canplay"
                            + " from download" + whereString;

            ArrayList<DownloadInfo> downloaded = new ArrayList<DownloadInfo>();
            try {
                Cursor cursor = readDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    DownloadInfo downloadInfo = new DownloadInfo(cursor);
                    downloaded.add(downloadInfo);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return downloaded;
        }
    }

    /**
     * Takes one finished normal row per id. Catalog 1 becomes a one-item group. Any other catalog
     * is expanded through findDownloadedSeries into every finished row for that id and catalog.
     */
    public ArrayList<DownloadGroup> findownloadedGroups() {
        ArrayList<DownloadInfo> downloadeds =
                findDownloadInfos(DownloadStatus.STATUS_FINISHED, false, true);
        ArrayList<DownloadGroup> downloadgroups = new ArrayList<DownloadGroup>();

        for (DownloadInfo downloadInfo : downloadeds) {
            DownloadKey key = downloadInfo.getDownloadKey();
            if (key.catelog != 1) {
                ArrayList<DownloadInfo> infos = findDownloadedSeries(key.id, key.catelog);
                DownloadGroup downloadgroup = new DownloadGroup(infos);
                downloadgroups.add(downloadgroup);
            } else {
                DownloadGroup downloadgroup = new DownloadGroup(downloadInfo);
                downloadgroups.add(downloadgroup);
            }
        }

        return downloadgroups;
    }

    /**
     * 查询已下载列表
     */
    public ArrayList<DownloadInfo> getDownloadedGroup() {
        // For each row whose catalog is not 1, it attaches the count of finished rows and whether
        // all of them were played. For example, three finished episodes with one unplayed give
        // total 3 and played false.
        ArrayList<DownloadInfo> downloadeds =
                findDownloadInfos(DownloadStatus.STATUS_FINISHED, false, true);
        for (DownloadInfo downloadInfo : downloadeds) {
            DownloadKey key = downloadInfo.getDownloadKey();
            if (key.catelog != 1) {
                HashMap<String, Object> series = findSeriesDownloadTotal(key);
                int total = (Integer) series.get("total");
                downloadInfo.setSerieTotal(total);
                downloadInfo.setPlayed((Boolean) series.get("played"));
            }
        }

        return downloadeds;
    }

    public ArrayList<DownloadInfo> findDownloadings() {
        // Returns every normal-type download that is not finished, without grouping.
        return findDownloadInfos(DownloadStatus.STATUS_FINISHED, true, false);
    }

    public ArrayList<DownloadInfo> findDownloadsMagic() {
        // Magic downloads that have not been played and still have their local file.
        return findDownload(false, false);
    }

    public ArrayList<DownloadInfo> findDownloadsMagicPlayed() {
        // Magic downloads that were played and had their local file removed.
        return findDownload(true, true);
    }

    /**
     * Saves on the worker thread. It skips a null info or key, and an empty id when downloadFrom
     * is 2. Magic downloads are matched by refUrl. Other downloads are matched through
     * isExistDownload. Then a row is inserted with created and downloaded dates, or the existing
     * row is updated.
     */
    public void saveDownload(final DownloadInfo info) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (info == null || info.getDownloadKey() == null) {
                    return;
                }
                if (TextUtils.isEmpty(info.getDownloadKey().id)
                        && info.getDownloadFrom() == 2) {
                    return;
                }

                DownloadKey key = info.getDownloadKey();

                ContentValues values = new ContentValues();
                values.put("catelog", key.catelog);
                values.put("episode", key.episode);
                values.put("refUrl", key.refUrl);
                values.put("title", key.title);
                values.put("website", key.website);
                values.put("quality", key.quality);
                values.put("coverImage", key.coverImage);
                values.put("localFile", info.getLocalFile());
                values.put("aIndex", info.getIndex());
                values.put("playPosition", info.getPlayPosition());
                values.put("downloadedSize", info.getDownloaded());
                values.put("totalSize", info.getTotal());
                values.put("status", info.getStatus() == null ? "" : info.getStatus().toString());
                values.put("speed", info.getSpeed());
                values.put("subTitle", key.subTitle);

                // A missing type defaults to TYPE_NORMAL, and that default is written back into
                // the key itself, not just into the stored row.
                if (key.type == null) {
                    String type = DownloadType.TYPE_NORMAL + "";
                    key.type = DownloadType.valueOf(type);
                }
                values.put("removeLocalFile", info.removeLocalFile);
                values.put("played", info.played ? 1 : 0);

                values.put("type", key.type.toString());
                values.put("xstm", key.xstm);
                values.put("downloadFrom", info.getDownloadFrom());
                values.put("tasktype", info.getTaskType().toString());
                values.put("segmentSize", info.getSegmentSize());
                values.put("segmentCount", info.getSegmentCount());
                values.put("canplay", info.canPlay() ? 1 : 0);
                values.put("duration", key.duration);

                try {
                    if (info.getDownloadType() == DownloadType.TYPE_MAGIC) {
                        boolean isExistMagic = isExistMagic(key);
                        synchronized (writeDb) {
                            if (!isExistMagic) {
                                values.put("createdDate", DateUtil.getCurrentTime());
                                values.put("downloadedDate", DateUtil.getCurrentTime());
                                // insert returns the new row id, or -1 on failure, and that value
                                // is kept as key.autoId.
                                key.autoId = (int) writeDb.insert("download", null, values);
                            } else {
                                // Updates match refUrl and title, while the existence check only
                                // matched refUrl.
                                writeDb.update("download", values, "refUrl = ? and title = ? ",
                                        new String[] {key.refUrl, key.title});
                                Log.d(getClass().toString(),
                                        "saveDownload name = " + key.title + " key.refUrl = "
                                                + key.refUrl + " status = " + info.getStatus()
                                                + " path = " + info.getLocalFile());
                            }
                        }
                    } else {
                        boolean isExistDownload = isExistDownload(info);
                        if (!isExistDownload) {
                            // id and both dates are written only on insert. Updates keep the
                            // original dates.
                            values.put("id", key.id);
                            values.put("downloadedDate", DateUtil.getCurrentTime());
                            values.put("createdDate", DateUtil.getCurrentTime());
                            synchronized (writeDb) {
                                writeDb.insert("download", null, values);
                            }
                        } else {
                            synchronized (writeDb) {
                                String sql = null;
                                String[] where = null;

                                // This where clause copies isExistDownload's branches, so the
                                // update hits the same row the check found. Catalogs 2 and 4 match
                                // by episode, catalog 1 by id alone, and other catalogs by refUrl.
                                if (hasEpisode(key.catelog)) {
                                    sql = "id = ? and catelog = ? and episode = ? and downloadFrom = ?";
                                    where =
                                            new String[] {key.id, key.catelog + "", key.episode
                                                    + "", info.getDownloadFrom() + ""};
                                } else if (key.catelog == 1) {
                                    sql = "id = ? and catelog = ? and downloadFrom = ?";
                                    where =
                                            new String[] {key.id, key.catelog + "",
                                                    info.getDownloadFrom() + ""};
                                } else {
                                    sql = "id = ? and catelog = ? and refUrl = ? and downloadFrom = ?";
                                    where =
                                            new String[] {key.id, key.catelog + "", key.refUrl,
                                                    info.getDownloadFrom() + ""};
                                }

                                // These overrides come after the branch above. Catalog 3 from
                                // source 2 matches by localFile. Source 4 matches xstm and refUrl
                                // alone, whatever the id.
                                if ((info.getDownloadFrom() == 2)
                                        && (key.catelog == 3)) {
                                    sql =
                                            "id = ? and catelog = ? and localFile = ? and downloadFrom = ?";
                                    where =
                                            new String[] {key.id, key.catelog + "",
                                                    info.getLocalFile(),
                                                    info.getDownloadFrom() + ""};
                                } else if (info.getDownloadFrom() == 4) {
                                    sql = "xstm = ? and refUrl = ?";
                                    where = new String[] {key.xstm, key.refUrl};
                                }
                                writeDb.update("download", values, sql, where);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts the finished rows for the key's id and catalog. It reports a count of at least 1, and
     * played true only when no finished row has played = 0. Zero rows give total 1 and played
     * true. When the query throws, the map comes back empty.
     */
    private HashMap<String, Object> findSeriesDownloadTotal(DownloadKey key) {
        String whereString =
                " WHERE id = '" + escapeSql(key.id) + "' and catelog = " + key.catelog + " and status = '"
                        + DownloadStatus.STATUS_FINISHED + "';";

        String sql = "SELECT id, played FROM download" + whereString;
        HashMap<String, Object> series = new HashMap<String, Object>();
        try {
            Cursor cursor = readDb.rawQuery(sql, null);
            boolean played = true;

            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("played")) == 0) {
                    played = false;
                    // Stopping early does not change the result, because getCount gives the full
                    // row count whatever the cursor position.
                    break;
                }
            }
            int total = cursor.getCount() == 0 ? 1 : cursor.getCount();

            series.put("total", total);
            series.put("played", played);
            cursor.close();
            return series;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return series;
    }

    /**
     * Returns every finished download for this id and catalog, newest downloadedDate first, with
     * each row built into a DownloadInfo.
     */
    public ArrayList<DownloadInfo> findDownloadedSeries(String id, int catalog) {
        String sql =
                "SELECT autoId, id, title, catelog, episode, website, quality"
                        + ", coverImage, refUrl, aIndex, localFile, playPosition, downloadedSize"
                        + ", totalSize, speed, createdDate, downloadedDate, status"
                        + ", type, tasktype, xstm, duration, played, removeLocalFile"
                        + ", subTitle,downloadFrom,segmentSize,segmentCount, canplay"
                        + " from download"
                        + " WHERE id = '"
                        + escapeSql(id)
                        + "' AND catelog = "
                        + catalog
                        + " and status = '"
                        + DownloadStatus.STATUS_FINISHED
                        + "' ORDER BY downloadedDate Desc;";

        ArrayList<DownloadInfo> downloaded = new ArrayList<DownloadInfo>();

        synchronized (readDb) {
            Cursor cursor = readDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                downloaded.add(new DownloadInfo(cursor));
            }
            cursor.close();
            return downloaded;
        }
    }

    /**
     * Builds the same match rules that saveDownload uses for its update. For example, catalog 2,
     * episode 5, source 1 matches id, downloadFrom 1, catelog 2 and episode 5. Query errors return
     * false.
     */
    private boolean isExistDownload(DownloadInfo info) {
        boolean ret = false;
        DownloadKey key = info.getDownloadKey();
        String whereString = null;

        if (hasEpisode(key.catelog)) {
            whereString =
                    " WHERE id = '" + escapeSql(key.id) + "' and downloadFrom = " + info.getDownloadFrom()
                            + " and catelog = " + key.catelog + " and episode = " + key.episode
                            + ";";
        } else if (key.catelog == 1) {
            whereString =
                    " WHERE id = '" + escapeSql(key.id) + "' and downloadFrom = " + info.getDownloadFrom()
                            + " and catelog = " + key.catelog + ";";
        } else {
            whereString =
                    " WHERE id = '" + escapeSql(key.id) + "' and refUrl = '" + escapeSql(key.refUrl)
                            + "' and downloadFrom = " + info.getDownloadFrom() + " and catelog = "
                            + key.catelog + ";";
        }

        // Applied after the catalog branches, so these two source-specific cases replace them.
        if ((info.getDownloadFrom() == 2) && key.catelog == 3) {
            whereString =
                    " WHERE id = '" + escapeSql(key.id) + "' and localFile = '" + escapeSql(info.getLocalFile())
                            + "' and downloadFrom = " + info.getDownloadFrom() + " and catelog = "
                            + key.catelog + ";";
        } else if (info.getDownloadFrom() == 4) {
            whereString =
                    " WHERE xstm = '" + escapeSql(key.xstm) + "' and refUrl = '" + escapeSql(key.refUrl) + "';";
        }

        String sql = "SELECT id FROM download" + whereString;
        try {
            Cursor cursor = readDb.rawQuery(sql, null);
            if (cursor.getCount() > 0)
                ret = true;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Deletes on the worker thread, and the first matching branch wins. Episode catalogs delete
     * one episode, or the whole series when deleteSerie is true. Magic deletes by refUrl. Catalog
     * 3 from source 1 deletes by refUrl. Catalog 3 from source 2 deletes by localFile. Everything
     * else deletes by id, catalog and source.
     */
    public void deleteDownload(final DownloadInfo info, final boolean deleteSerie) {
        mHandler.post(new Runnable() {
            public void run() {
                Log.d(getClass().toString(),
                        "deleteDownload " + info.getDownloadKey().title);
                try {
                    synchronized (writeDb) {
                        DownloadKey key = info.getDownloadKey();

                        // Checked before the magic type, so a magic key with catalog 2 or 4 goes
                        // through the episode branch.
                        if (hasEpisode(key.catelog)) {
                            if (deleteSerie) {
                                writeDb.delete("download", "id = ? and catelog = ? and downloadFrom = ?",
                                        new String[] {key.id, key.catelog + "",
                                                info.getDownloadFrom() + ""});
                            } else {
                                writeDb.delete("download", "id = ? and catelog = ? and "
                                        + "episode = ? and downloadFrom = ?", new String[] {
                                                key.id, key.catelog + "", key.episode + "",
                                                info.getDownloadFrom() + ""});
                            }
                        } else if (key.type == DownloadType.TYPE_MAGIC) {
                            writeDb.delete("download", "refUrl = ?", new String[] {key.refUrl});
                        } else if (key.catelog == 3
                                && info.getDownloadFrom() == 1) {
                            writeDb.delete("download",
                                    "id = ? and catelog = ? and downloadFrom = ? and refUrl = ?",
                                    new String[] {key.id, key.catelog + "",
                                            info.getDownloadFrom() + "",
                                            info.getDownloadKey().refUrl});
                        } else if (key.catelog == 3
                                && info.getDownloadFrom() == 2) {
                            writeDb.delete("download",
                                    "id = ? and catelog = ? and downloadFrom = ? and localFile = ?",
                                    new String[] {key.id, key.catelog + "",
                                            info.getDownloadFrom() + "", info.getLocalFile()});
                        } else {
                            writeDb.delete("download", "id = ? and catelog = ? and downloadFrom = ?",
                                    new String[] {key.id, key.catelog + "",
                                            info.getDownloadFrom() + ""});
                        }
                    }
                    Log.e(getClass().toString(), "deleteDownload = " + info.getTitle()
                            + " --- " + info.getDownloadFrom());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Catalogs 2 and 4 are the ones stored per episode. This decides the match rules in save,
     * exists and delete.
     */
    private boolean hasEpisode(int catelog) {
        if (catelog == 2 || catelog == 4) {
            return true;
        }
        return false;
    }

    /**
     * True when any download row has this refUrl, whatever its type or title. Query errors give
     * false.
     */
    public boolean isExistMagic(DownloadKey key) {

        boolean ret = false;
        String whereString = " WHERE refUrl = '" + escapeSql(key.refUrl) + "';";
        String sql = "SELECT id FROM download" + whereString;
        try {
            Cursor cursor = readDb.rawQuery(sql, null);
            if (cursor.getCount() > 0)
                ret = true;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Runs on the caller's thread. It returns early only when both arguments are null. The Boolean
     * is stored as 1 or 0, matching the played flag saveDownload writes.
     */
    public void updatedDownloadMagicPlayStatus(String refUrl, String title, boolean played) {
        if (refUrl == null && title == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("played", played);

        synchronized (writeDb) {
            try {
                writeDb.update("download", values, "refUrl = ? and title = ? ", new String[] {
                        refUrl, title});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts every download row by reading them all. It returns -1 if the query throws.
     */
    public int getDownloadCount() {
        synchronized (readDb) {
            String sql = "select * from download;";
            int count = -1;
            try {
                Cursor cursor = readDb.rawQuery(sql, null);
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return count;
        }
    }

    /**
     * Returns the localFile of every download with this id and catalog, in any status.
     */
    public ArrayList<String> findDownloadLocalPath(String id, int catalog) {
        String sql =
                "SELECT localFile FROM download WHERE id = '" + escapeSql(id) + "' and catelog = " + catalog
                        + ";";

        synchronized (readDb) {
            Cursor cursor = readDb.rawQuery(sql, null);

            Log.d(getClass().toString(), "total = " + cursor.getCount() + " sql = " + sql);
            ArrayList<String> removeArrayList = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("localFile"));
                removeArrayList.add(path);
            }
            cursor.close();
            return removeArrayList;
        }
    }

    /**
     * Runs on the caller's thread, without locking writeDb. Catalogs other than 2, 3 and 4 always
     * count as new in getFollowingSerie, so they are always inserted.
     */
    public void saveFollowingSerie(FollowingSeries following) {
        int total = getFollowingSerie(following);

        ContentValues values = new ContentValues();
        values.put("catalog", following.getCatalog());
        values.put("episode", following.getEpisode());
        values.put("title", following.getTitle());
        values.put("website", following.getWebsite());
        values.put("quality", following.getQuality());
        values.put("updatedDate", following.getUpdatedDate());

        if (total == 0) {
            values.put("id", following.getVideoId());
            values.put("created", DateUtil.getCurrentTime());
            writeDb.insert("following", null, values);
        } else if (following.getCatalog() == 3) {
            // The update matches the same row the date-specific check found.
            writeDb.update("following", values, "id = ? and catalog = ? and updatedDate = ? ", new String[] {
                    following.getVideoId(), following.getCatalog() + "", following.getUpdatedDate() + ""});
        } else {
            // The update matches the same row the episode-specific check found.
            writeDb.update("following", values, "id = ? and catalog = ? and episode = ? ", new String[] {
                    following.getVideoId(), following.getCatalog() + "", following.getEpisode() + ""});
        }
    }

    /**
     * Returns every followed series, in table order.
     */
    public ArrayList<FollowingSeries> findFollowingSeries() {
        String sql =
                "SELECT id, catalog, episode, title, website"
                        + ", quality, updatedDate, created FROM following;";
        synchronized (readDb) {
            Cursor cursor = readDb.rawQuery(sql, null);

            ArrayList<FollowingSeries> followingSeries =
                    new ArrayList<FollowingSeries>(cursor.getCount());
            while (cursor.moveToNext()) {
                followingSeries.add(new FollowingSeries(cursor));
            }
            cursor.close();

            return followingSeries;
        }
    }

    /**
     * Returns the last row matching id and catalog, or null when none matches.
     */
    public FollowingSeries getFollowingSeries(String id, int catalog) {
        String sql =
                "SELECT id, catalog, episode, title, website"
                        + ", quality, updatedDate, created FROM following" + " WHERE id = '" + escapeSql(id)
                        + "' AND catalog = " + catalog + ";";

        synchronized (readDb) {
            Cursor cursor = readDb.rawQuery(sql, null);
            FollowingSeries followingSeries = null;
            if (cursor.moveToLast()) {
                followingSeries = new FollowingSeries(cursor);
            }
            cursor.close();
            return followingSeries;
        }
    }

    /**
     * Catalog 3 is matched by updatedDate, and catalogs 2 and 4 by episode. Any other catalog
     * builds no query and returns 0.
     */
    private int getFollowingSerie(FollowingSeries following) {
        synchronized (readDb) {
            String sql = null;

            if (following.getCatalog() == 3) {
                sql =
                        "SELECT id FROM following WHERE id = '" + escapeSql(following.getVideoId())
                                + "' AND catalog = " + following.getCatalog()
                                + " AND updatedDate = '" + escapeSql(following.getUpdatedDate()) + "';";
            } else if (following.getCatalog() == 2 || following.getCatalog() == 4) {
                sql =
                        "SELECT id FROM following WHERE id = '" + escapeSql(following.getVideoId())
                                + "' AND catalog = " + following.getCatalog() + " AND episode = "
                                + following.getEpisode() + ";";
            }
            if (sql == null) {
                return 0;
            }

            Cursor cursor = readDb.rawQuery(sql, null);
            int total = cursor.getCount();
            cursor.close();
            return total;
        }
    }

    /**
     * Closes the shared helper and then both handles.
     */
    public void close() {
        mDbHelper.close();
        writeDb.close();
        readDb.close();
    }

    /* 按autoId删除下载记录 */
    public void deleteDownloadedById(final int id) {
        // The int id is written straight into the SQL, and the delete runs on the worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from download where "
                        + "autoId" + " = " + id;

                Log.e(getClass().toString(), "deleteDownloadedById  sql = " + sql);
                synchronized (writeDb) {
                    writeDb.execSQL(sql);
                }
            }
        });
    }
}

/*
 * Keeps a history of channel and category selections in the channelhistory table of the shared
 * SQLite database held by SQLiteHelper. The instance methods insert, insertData, update, delete
 * and query accept only the exact CONTENT_URI. They serialize on the helper's writeDb or readDb
 * object and report failure as null or -1 instead of throwing. The static methods build on them:
 * saveToDatabase upserts one entry keyed by channel id and category id, getChannelHistory reads
 * all entries newest first and seeds defaults when the table is empty, and deleteFormDatabase
 * removes rows by id.
 */
package com.qihoo.video.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.qihoo.video.model.ChannelHistoryInfo;
import com.qihoo.video.utils.DateUtil;

import java.util.ArrayList;

class ChannelHistoryTable extends Tables implements BaseColumns {

    static final String DB_TABLE = "channelhistory";
    /**
     * Every CRUD method compares the incoming Uri to this one as a string, so only this exact
     * value is accepted. The id-suffixed Uri returned by insert, such as CONTENT_URI followed by
     * "/7", is rejected with IllegalArgumentException if passed back in.
     */
    public static final Uri CONTENT_URI = Uri.parse(AUTHORITY + "/" + DB_TABLE);
    // Fields
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILTER_ID = "filter_id";
    public static final String COLUMN_CHANNEL_ID = "channel_id";
    public static final String COLUMN_CHANNEL_NAME = "channel_name";
    public static final String COLUMN_CAT_ID = "cat_id";
    public static final String COLUMN_CAT_NAME = "cat_name";
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    /**
     * Called when the database is first created and by upgrade step 10; IF NOT EXISTS makes a
     * repeat call harmless. A null or closed database leaves the table uncreated with no signal,
     * and SQL errors are only printed.
     */
    static void createTables(SQLiteDatabase db) {
        // basic schema
        StringBuilder schema = new StringBuilder();
        schema.append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        schema.append(COLUMN_CHANNEL_ID + " INTEGER, ");
        schema.append(COLUMN_FILTER_ID + " INTEGER, ");
        // channel_name is the only NOT NULL column, so an entry with a null channelName cannot be
        // inserted; SQLiteDatabase.insert then returns -1 rather than throwing.
        schema.append(COLUMN_CHANNEL_NAME + " TEXT NOT NULL, ");
        schema.append(COLUMN_CAT_ID + " INTEGER ,");
        schema.append(COLUMN_CAT_NAME + " TEXT ,");
        schema.append(COLUMN_UPDATE_TIME + " INTEGER");

        // create if not exists
        if (db == null || !db.isOpen()) {
            return;
        }

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + DB_TABLE + "(" + schema.toString() + ")");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Locking on the writeDb object serializes writers that share the same lock. The method
        // returns null when the database is closed, when SQLite reports a negative row id, or when
        // an SQLException is swallowed below.
        synchronized (SQLiteHelper.getInstance().writeDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
            try {
                if (db == null || !db.isOpen()) {
                    return null;
                }
                long rowId = db.insert(DB_TABLE, null, initialValues);
                if (rowId < 0) {
                    return null;
                }
                Uri insertedUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                return insertedUri;
            } catch (SQLException e) {
            }
        }
        return null;
    }

    /**
     * Follows the same path as insert but returns the raw row id, with -1 for every failure, so
     * saveToDatabase can copy the new id onto the caller's object.
     */
    private long insertData(Uri uri, ContentValues initialValues) {
        if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        synchronized (SQLiteHelper.getInstance().writeDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
            try {
                if (db == null || !db.isOpen()) {
                    return -1;
                }
                long rowId = db.insert(DB_TABLE, null /* nullColumnHack */, initialValues);
                return rowId;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns the number of deleted rows, or -1 when the database is closed or the delete throws.
     * This lets callers tell a failure (-1) from a selection that matched nothing (0).
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        synchronized (SQLiteHelper.getInstance().writeDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
            try {
                if (db == null || !db.isOpen()) {
                    return -1;
                }
                int count = db.delete(DB_TABLE, where, selectionArgs);
                return count;
            } catch (SQLException e) {
            }
        }
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        synchronized (SQLiteHelper.getInstance().writeDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
            try {
                if (db == null || !db.isOpen()) {
                    return -1;
                }
                int count = db.update(DB_TABLE, values, where, selectionArgs);
                return count;
            } catch (SQLException e) {
            }
        }
        return -1;
    }

    /**
     * Uses the read database and its lock, and catches only SQLiteException; null means a closed
     * database or a failure. The returned cursor belongs to the caller, who must close it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        synchronized (SQLiteHelper.getInstance().readDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().readDb;
            try {
                if (db == null || !db.isOpen()) {
                    return null;
                }

                Cursor c = db.query(DB_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                return c;
            } catch (SQLiteException e) {
            }
        }
        return null;
    }

    /**
     * Maps the row the cursor is already positioned on without moving it, so callers must call
     * moveToNext first. getColumnIndexOrThrow throws if any of the seven columns is absent, which
     * is why callers query with a null projection. An empty cursor yields null.
     */
    public ChannelHistoryInfo readFromDatabase(Cursor cursor){
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        ChannelHistoryInfo historyInfo = new ChannelHistoryInfo();
        historyInfo.id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
        historyInfo.channelId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHANNEL_ID));
        historyInfo.filterId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FILTER_ID));
        historyInfo.channelName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHANNEL_NAME));
        historyInfo.catId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CAT_ID));
        historyInfo.catName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CAT_NAME));
        historyInfo.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UPDATE_TIME));

        return historyInfo;
    }

    /**
     * Upserts one entry keyed by the channel id and category id pair. For channelId 4 and catId
     * 106 the selection is "channel_id = 4 and cat_id = 106". If any row matches, every matching
     * row is overwritten. Otherwise a new row is inserted, and a positive row id is copied into
     * historyInfo.id. Returns true once these calls complete without throwing.
     */
    public static boolean saveToDatabase(ChannelHistoryInfo historyInfo) {
        if (historyInfo == null){
            return false;
        }
        boolean result = false;
        ChannelHistoryTable channel = new ChannelHistoryTable();
        String channelSelection = COLUMN_CHANNEL_ID + " = " + historyInfo.channelId + " and "
                                 + COLUMN_CAT_ID + " = " + historyInfo.catId;
        Cursor cursor = null;
        try {
            cursor = channel.query(CONTENT_URI, null, channelSelection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues cv = createContentValues(historyInfo);
                channel.update(CONTENT_URI, cv, channelSelection, null);
            } else {
                ContentValues cv = createContentValues(historyInfo);
                long id = channel.insertData(CONTENT_URI, cv);
                if (id > 0) {
                    historyInfo.id = id;
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * _id is never put, so inserts let AUTOINCREMENT choose it and updates leave it unchanged.
     * update_time ignores historyInfo.updateTime and takes DateUtil.getCurrentTime, so every save
     * moves the entry to the front of getChannelHistory's newest-first order.
     */
    private static ContentValues createContentValues(ChannelHistoryInfo historyInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CHANNEL_ID, historyInfo.channelId);
        values.put(COLUMN_FILTER_ID, historyInfo.filterId);
        values.put(COLUMN_CHANNEL_NAME, historyInfo.channelName);
        values.put(COLUMN_CAT_ID, historyInfo.catId);
        values.put(COLUMN_CAT_NAME, historyInfo.catName);
        values.put(COLUMN_UPDATE_TIME, DateUtil.getCurrentTime());
        return values;
    }

    /**
     * Returns entries ordered by update time, newest first, and never returns null; on a failure
     * the list stays empty or partly filled. When the first query returns null or finds no rows,
     * the defaults are written and the query runs once more. Rows that readFromDatabase maps to
     * null are skipped.
     */
    public static ArrayList<ChannelHistoryInfo> getChannelHistory() {
        ArrayList<ChannelHistoryInfo> list = new ArrayList<ChannelHistoryInfo>();

        ChannelHistoryTable channelHistoryTable = new ChannelHistoryTable();
        String orderBy = " " + COLUMN_UPDATE_TIME + " desc";

        Cursor cursor = null;
        try {
            cursor = channelHistoryTable.query(ChannelHistoryTable.CONTENT_URI, null, null, null, orderBy);
            if (cursor == null || cursor.getCount() == 0){
                initHistoryData();
                cursor = channelHistoryTable.query(ChannelHistoryTable.CONTENT_URI, null, null, null, orderBy);
            }
            if(cursor != null){
                while (cursor.moveToNext()) {
                    ChannelHistoryInfo historyInfo = channelHistoryTable.readFromDatabase(cursor);
                    if (historyInfo != null) {
                        list.add(historyInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * ids must be a comma-separated list of row ids, placed into an IN clause; "3,5" gives "_id in
     * (3,5)". Returns the deleted count, or -1 when delete fails.
     */
    public static int deleteFormDatabase(String ids) {
        ChannelHistoryTable table = new ChannelHistoryTable();
        String selections = ChannelHistoryTable.COLUMN_ID + " in (" + ids + ")";
        int number = table.delete(ChannelHistoryTable.CONTENT_URI, selections, null);
        return number;
    }

    /**
     * Builds six default entries over channel ids 4 and 3, each with a distinct channel and
     * category pair, and writes them in one batch through saveToDB.
     */
    private static void initHistoryData(){
        System.currentTimeMillis();
        ArrayList<ChannelHistoryInfo> initList = new ArrayList<ChannelHistoryInfo>();

        ChannelHistoryInfo channelHistoryInfo = new ChannelHistoryInfo();
        channelHistoryInfo.filterId = 11;
        channelHistoryInfo.channelId = 4;
        channelHistoryInfo.channelName = "电影";
        channelHistoryInfo.catId = 106;
        channelHistoryInfo.catName = "动作";
        initList.add(channelHistoryInfo);

        channelHistoryInfo = new ChannelHistoryInfo();
        channelHistoryInfo.filterId = 12;
        channelHistoryInfo.channelId = 3;
        channelHistoryInfo.channelName = "电视剧";
        channelHistoryInfo.catId = 100;
        channelHistoryInfo.catName = "偶像";
        initList.add(channelHistoryInfo);

        channelHistoryInfo = new ChannelHistoryInfo();
        channelHistoryInfo.filterId = 12;
        channelHistoryInfo.channelId = 3;
        channelHistoryInfo.channelName = "电视剧";
        channelHistoryInfo.catId = 104;
        channelHistoryInfo.catName = "古装";
        initList.add(channelHistoryInfo);

        channelHistoryInfo = new ChannelHistoryInfo();
        channelHistoryInfo.filterId = 12;
        channelHistoryInfo.channelId = 3;
        channelHistoryInfo.channelName = "电视剧";
        channelHistoryInfo.catId = 101;
        channelHistoryInfo.catName = "言情";
        initList.add(channelHistoryInfo);

        channelHistoryInfo = new ChannelHistoryInfo();
        channelHistoryInfo.filterId = 11;
        channelHistoryInfo.channelId = 4;
        channelHistoryInfo.channelName = "电影";
        channelHistoryInfo.catId = 100;
        channelHistoryInfo.catName = "爱情";
        initList.add(channelHistoryInfo);

        channelHistoryInfo = new ChannelHistoryInfo();
        channelHistoryInfo.filterId = 11;
        channelHistoryInfo.channelId = 4;
        channelHistoryInfo.channelName = "电影";
        channelHistoryInfo.catId = 103;
        channelHistoryInfo.catName = "喜剧";
        initList.add(channelHistoryInfo);

        saveToDB(initList);
    }

    /**
     * Writes the whole list in one transaction under the write lock, so all the rows are committed
     * together. An insert that fails returns -1 without stopping the loop. A null or empty list
     * does nothing.
     */
    private static void saveToDB(ArrayList<ChannelHistoryInfo> list){
        if (list == null || list.size() == 0){
            return;
        }
        synchronized (SQLiteHelper.getInstance().writeDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
            try {
                if (db == null || !db.isOpen()) {
                    return;
                }

                db.beginTransaction();
                for (ChannelHistoryInfo item : list) {
                    db.insert(DB_TABLE, null , createContentValues(item));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}

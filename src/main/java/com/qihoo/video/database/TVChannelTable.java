/*
 * Stores TV channels in the "tvchannel" SQLite table and maps each row to a LiveStationInfo, with
 * the helpers matching channels by name. Each static helper creates a fresh TVChannelTable and
 * goes through its query, insert, delete and update overrides. Those overrides accept only
 * CONTENT_URI and run against SQLiteHelper's shared read or write database while holding that
 * database object's lock. saveToDatabase skips a name that already exists, deleteFormDatabase and
 * updateCollectedToDataBase act only when exactly one row has the name, and both getChannels
 * methods read every row. These helpers take no class lock, so the existence check and the
 * following write run under separate locks.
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
import android.text.TextUtils;

import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.utils.DebugUtils;

import java.util.ArrayList;

/**
 * 收藏CRUD表访问类
 *
 */
class TVChannelTable extends Tables implements BaseColumns {
    private static final String TAG = "TVChannelTable";

    /**
     * Package-visible so ProgramTable can name this table in its foreign key; CONTENT_URI is built
     * from it.
     */
    static final String DB_TABLE = "tvchannel";

    /**
     * 表的内容提供者Uri，使用当前表名称
     */
    public static final Uri CONTENT_URI = Uri.parse(TVChannelTable.AUTHORITY + "/"
            + DB_TABLE);

    /**
     * 表字段
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TV_ID = "tv_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE_URL = "cover";
    public static final String COLUMN_BACK_STATUS = "backstatus";
    public static final String COLUMN_XSTM = "url";
    public static final String COLUMN_SELECTED_SOURCE = "selected_source";
    public static final String COLUMN_SELECTED_SOURCE_INDEX = "selected_source_index";
    public static final String COLUMN_COLLECTED = "collected";
    public static final String COLUMN_TYPE = "type";
    /**
     * Values meant for the type column, which defaults to 0 when it is not set; no method here
     * writes that column.
     */
    public static final int TYPE_CCTV = 1;
    public static final int TYPE_STAR_TV = 2;
    public static final int TYPE_RECRATION = 3;
    public static final int TYPE_EDUCATION = 4;

    /**
     * 创建台表
     *
     * @param db
     */
    static void createTables(SQLiteDatabase db) {

        StringBuilder tableSql = new StringBuilder();
        tableSql.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tableSql.append(COLUMN_TV_ID + " INTEGER, ");
        tableSql.append(COLUMN_NAME + " TEXT NOT NULL, ");
        tableSql.append(COLUMN_XSTM + " TEXT ,");
        tableSql.append(COLUMN_IMAGE_URL + " TEXT, ");
        tableSql.append(COLUMN_BACK_STATUS + " BOOLEAN DEFAULT 0, ");
        // NOT NULL with default 0, so a row saved without this value reads back as not collected.
        tableSql.append(COLUMN_COLLECTED + " BOOLEAN NOT NULL DEFAULT 0,");
        tableSql.append(COLUMN_TYPE + " INTEGER DEFAULT 0");
        try {
            // A closed database is skipped as well as a null one; SQL failures are printed, not
            // thrown.
            if (db != null && db.isOpen()){
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + "("
                        + tableSql.toString() + ")");
            }
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        }
    }

    /**
     * 获取所有收藏记录
     *
     * @param stationInfos
     */
    public static void getChannels(ArrayList<LiveStationInfo> stationInfos) {
        // A null list is only logged; rows are appended to the caller's list, keeping what it
        // already holds.
        if (stationInfos==null){
            DebugUtils.logE(TAG, "get Channels error: param list is null--"+stationInfos);
            return;
        }
        Cursor cursor = null;
        TVChannelTable preference = new TVChannelTable();
        try {
            cursor = preference.query(CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                // The cursor starts before the first row, so moveToNext visits each row in turn
                // and returns false at once on an empty result.
                while (cursor.moveToNext()) {
                    LiveStationInfo liveStationInfo = preference.readFromDatabase(cursor);
                    if (liveStationInfo != null) {
                        stationInfos.add(liveStationInfo);
                    }
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取所有收藏记录
     *
     */
    public static ArrayList<LiveStationInfo> getChannels() {
        // Returns a new list that stays empty when the query returns null or throws.
        ArrayList<LiveStationInfo> stationInfos = new ArrayList<LiveStationInfo>();
        Cursor cursor = null;
        TVChannelTable preference = new TVChannelTable();
        try {
            cursor = preference.query(CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LiveStationInfo liveStationInfo = preference.readFromDatabase(cursor);
                    if (liveStationInfo != null) {
                        stationInfos.add(liveStationInfo);
                    }
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stationInfos;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ((uri != null) && CONTENT_URI.toString().equals(uri.toString())) {
            // Only SQLException is caught, so other runtime exceptions from the insert reach the
            // caller; a negative id from SQLiteDatabase.insert becomes null.
            try {
                synchronized (SQLiteHelper.getInstance().writeDb) {
                    SQLiteDatabase writeDb = SQLiteHelper.getInstance().writeDb;
                    if (writeDb != null && writeDb.isOpen()) {
                        long id = writeDb.insert(DB_TABLE, null, values);
                        if (id < 0) {
                            return null;
                        }
                        Uri noteUri = ContentUris.withAppendedId(CONTENT_URI,
                                id);
                        return noteUri;
                    }
                }
            } catch (SQLException e){
                // insert failure is reported as null
            }
            return null;

        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        if ((uri != null) && CONTENT_URI.toString().equals(uri.toString())) {
            try {
                synchronized (SQLiteHelper.getInstance().writeDb) {
                    SQLiteDatabase writeDb = SQLiteHelper.getInstance().writeDb;
                    // Returns the number of deleted rows; a missing or closed database or an
                    // SQLException gives -1.
                    if (writeDb != null && writeDb.isOpen()) {
                        int count = writeDb.delete(DB_TABLE, whereClause,
                                whereArgs);
                        return count;
                    }
                }
            } catch (SQLException e) {
                // delete failure is reported as -1
            }
            return -1;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);

    }

    @Override
    public int update(Uri uri, ContentValues values, String whereClause,
                      String[] whereArgs) {
        if ((uri != null) && CONTENT_URI.toString().equals(uri.toString())) {
            try {
                synchronized (SQLiteHelper.getInstance().writeDb) {
                    SQLiteDatabase writeDb = SQLiteHelper.getInstance().writeDb;
                    // Returns the number of updated rows; a missing or closed database or an
                    // SQLException gives -1.
                    if (writeDb != null && writeDb.isOpen()) {
                        return writeDb.update(DB_TABLE, values, whereClause,
                                whereArgs);
                    }
                }
            } catch (SQLException e) {
                // update failure is reported as -1
            }
            return -1;
        }

        throw new IllegalArgumentException("Unknown URI " + uri);

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if ((uri != null) && CONTENT_URI.toString().equals(uri.toString())) {
            try {
                // Only SQLiteException becomes null here; the returned cursor is used after the
                // lock is released, and the caller must close it.
                synchronized (SQLiteHelper.getInstance().readDb) {
                    SQLiteDatabase readDb = SQLiteHelper.getInstance().readDb;
                    if (readDb != null && readDb.isOpen()) {
                        Cursor c = readDb.query(DB_TABLE, projection, selection,
                                selectionArgs, null, null, sortOrder);
                        return c;
                    }
                }
            } catch (SQLiteException e) {
                // query failure is reported as null
            }

            return null;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);

    }

    /**
     * Maps the current row to a LiveStationInfo; the cursor must be on a row and its projection
     * must include every column read here, or getColumnIndexOrThrow throws
     * IllegalArgumentException. The getChannels methods pass a null projection, which selects all
     * columns.
     */
    public LiveStationInfo readFromDatabase(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            LiveStationInfo liveStationInfo = new LiveStationInfo();
            int tvId = cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_TV_ID));
            liveStationInfo.setTvId(tvId);
            String name = cursor.getString(cursor
                    .getColumnIndexOrThrow(COLUMN_NAME));
            liveStationInfo.setTvName(name);
            String xstm = cursor.getString(cursor
                    .getColumnIndexOrThrow(COLUMN_XSTM));
            liveStationInfo.setXstm(xstm);
            String imageUrl = cursor.getString(cursor
                    .getColumnIndexOrThrow(COLUMN_IMAGE_URL));
            liveStationInfo.setCover(imageUrl);
            String backStatus = cursor.getString(cursor
                    .getColumnIndexOrThrow(COLUMN_BACK_STATUS));
            liveStationInfo.setBackStatus(backStatus);
            String selectedSource = cursor.getString(cursor
                    .getColumnIndexOrThrow(COLUMN_SELECTED_SOURCE));
            liveStationInfo.setSelectedSource(selectedSource);
            int selectedSourceIndex = cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_SELECTED_SOURCE_INDEX));
            liveStationInfo.setSelectedSourceIndex(selectedSourceIndex);
            // collected is stored as an integer, and any nonzero value maps to true.
            boolean collected= cursor.getInt(cursor
                    .getColumnIndexOrThrow(COLUMN_COLLECTED))!=0;
            liveStationInfo.setCollected(collected);
            return liveStationInfo;
        }
        return null;
    }

    /**
     * 收藏台，同名台已存在则忽略
     *
     * @param liveStationInfo
     */
    public static Uri saveToDatabase(LiveStationInfo liveStationInfo) {
        // A null station or an empty name returns null without querying; only a non-null station
        // is logged, since logging reads its fields.
        if (liveStationInfo==null || TextUtils.isEmpty(liveStationInfo.getTvName())){
            if (liveStationInfo!=null){
                DebugUtils.logE(TAG, "params station is error。 station: "+liveStationInfo+" tvName: "+liveStationInfo.getTvName()+" cover: "+liveStationInfo.getCover());
            }
            return null;
        }
        Cursor cursor = null;
        TVChannelTable preference = new TVChannelTable();
        // The channel name alone is the duplicate key; an existing row with that name returns
        // null, the same value as a failed insert.
        String where = COLUMN_NAME + " = ?";
        String[] whereArgs = new String[] { String.valueOf(liveStationInfo.getTvName()) };
        try {
            cursor = preference.query(CONTENT_URI, null, where, whereArgs,
                    null);

            // A null cursor does not stop the method: the insert is still tried, so a failed read
            // does not block saving.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return null;
                }
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_TV_ID, liveStationInfo.getTvId());
            values.put(COLUMN_NAME, liveStationInfo.getTvName());
            values.put(COLUMN_XSTM, liveStationInfo.getXstm());
            values.put(COLUMN_IMAGE_URL, liveStationInfo.getCover());
            // Writes every mapped field except type, which then takes its column default of 0.
            values.put(COLUMN_COLLECTED, liveStationInfo.isCollected());
            values.put(COLUMN_BACK_STATUS, liveStationInfo.getBackStatus());
            values.put(COLUMN_SELECTED_SOURCE, liveStationInfo.getSelectedSource());
            values.put(COLUMN_SELECTED_SOURCE_INDEX, liveStationInfo.getSelectedSourceIndex());
            return preference.insert(CONTENT_URI, values);
        } catch (Exception localException) {
            localException.printStackTrace();
        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 删除收藏
     *
     * @param liveStationInfo
     */
    public static int deleteFormDatabase(LiveStationInfo liveStationInfo) {
        Cursor cursor = null;
        TVChannelTable preference = new TVChannelTable();
        // Only one column is fetched because the query serves just to count rows with this name.
        String[] projection = new String[] { COLUMN_COLLECTED };
        try {
            String where = COLUMN_NAME + " = ?";
            // A null station throws here, inside the try; the exception is caught and the method
            // returns -1.
            String[] whereArgs = new String[] { String.valueOf(liveStationInfo.getTvName()) };
            cursor = preference.query(CONTENT_URI, projection, where, whereArgs,
                    null);

            // Deletes only when exactly one row has this name; with zero or two matches nothing is
            // deleted and -1 is returned.
            if (cursor != null && cursor.getCount()==1) {
                return preference.delete(CONTENT_URI, where, whereArgs);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 按照名称查找一条台数据，存在时更新其收藏状态和所选源.
     *
     * @param liveStationInfo
     * @param isCollected
     */
    public static void updateCollectedToDataBase(LiveStationInfo liveStationInfo,
                                                 boolean isCollected) {
        // A null station returns at once, so nothing is queried or logged.
        if (liveStationInfo == null) {
            return;
        }
        Cursor cursor = null;
        TVChannelTable channel = new TVChannelTable();
        String where = COLUMN_NAME + " = ?";
        String[] whereArgs = new String[] { String.valueOf(liveStationInfo.getTvName()) };
        try {
            // All columns are fetched, though only the row count is used.
            cursor = channel.query(CONTENT_URI, null, where, whereArgs, null);
            ContentValues values = new ContentValues();
            // Updates only when exactly one row has the name, setting collected to isCollected and
            // copying the station's selected source and index; other columns keep their stored
            // values, and the method returns nothing, so a failed update goes unreported.
            if (cursor != null && cursor.getCount() == 1 && liveStationInfo!=null) {
                values.put(COLUMN_COLLECTED, isCollected);
                values.put(COLUMN_SELECTED_SOURCE, liveStationInfo.getSelectedSource());
                values.put(COLUMN_SELECTED_SOURCE_INDEX, liveStationInfo.getSelectedSourceIndex());
                channel.update(CONTENT_URI, values, where, whereArgs);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

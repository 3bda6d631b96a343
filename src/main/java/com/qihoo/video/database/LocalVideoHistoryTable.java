/*
 * Stores a playback time and a last access time for each local video file path in the
 * localvideohistory table. Its static methods call SQLiteHelper's databases directly, while the
 * Uri-based overrides inherited from Tables all throw UnsupportedOperationException.
 * insertOrUpdate keeps one row per path by deleting before inserting. trim caps the table at the
 * 50 most recently accessed rows.
 */
package com.qihoo.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.qihoo.video.model.LocalVideoHistoryBean;

public class LocalVideoHistoryTable extends Tables implements BaseColumns {
	public static final String DB_TABLE = "localvideohistory";
	public static final String COLUMN_ID = "_id";
	/** path,String */
	public static final String COLUMN_PATH = "path";
	/** 播放时间,long */
	public static final String COLUMN_TIME = "time";
	/** 访问时间,long */
	public static final String COLUMN_ACCESS_TIME = "access_time";

	/**
	 * Called on first creation and by upgrade step 16; IF NOT EXISTS makes repeat calls harmless.
	 */
	static void createTables(SQLiteDatabase db) {
		StringBuilder schema = new StringBuilder();
		schema.append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		schema.append(COLUMN_PATH + " TEXT, ");
		schema.append(COLUMN_TIME + " INTEGER, ");
		schema.append(COLUMN_ACCESS_TIME + " INTEGER");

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

	private static final String[] PROJECTION = {COLUMN_PATH, COLUMN_TIME, COLUMN_ACCESS_TIME};
	/**
	 * Returns the first row for the path, or null when no row exists or the query throws. The
	 * cursor is closed in every case.
	 */
	public static LocalVideoHistoryBean get(String path){
		Cursor cursor = null;
		try {
			SQLiteDatabase db = SQLiteHelper.getInstance().readDb;
			cursor = db.query(DB_TABLE, PROJECTION
					, COLUMN_PATH + "=?", new String[]{path}
					, null, null, COLUMN_PATH);
			if(cursor != null && cursor.moveToNext()){
				return readCursor(cursor);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}

	public static void delete(String path) {
		try{
			SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
			db.delete(DB_TABLE, COLUMN_PATH + "=?", new String[]{path});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Deleting by path before inserting keeps one row per path, and the new row gets a fresh _id
	 * each time. info must not be null, because info.path is read before any try block.
	 */
	public static void insertOrUpdate(LocalVideoHistoryBean info){
		delete(info.path);
		try{
			SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
			db.insert(DB_TABLE, null, createContentValues(info));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only the 50 rows with the newest access_time; "limit 0,50" means offset 0, count 50.
	 * With 53 rows, the 3 least recently accessed are deleted. Errors are not caught here.
	 */
	public static void trim() {
		SQLiteHelper.getInstance().writeDb.execSQL("delete from " + DB_TABLE + " where " + COLUMN_ID
				+ " not in (select " + COLUMN_ID + " from " + DB_TABLE
				+ " order by " + COLUMN_ACCESS_TIME + " desc limit 0,50)");
	}

	/**
	 * Maps the row the cursor is already on without moving it; an empty cursor yields null.
	 */
	public static LocalVideoHistoryBean readCursor(Cursor cursor){
		if(cursor == null || cursor.getCount() == 0){
			return null;
		}
		LocalVideoHistoryBean info = new LocalVideoHistoryBean();
		info.path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
		info.time = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME));
		info.accessTime = cursor.getLong(cursor.getColumnIndex(COLUMN_ACCESS_TIME));
		return info;
	}

	private static ContentValues createContentValues(LocalVideoHistoryBean info) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PATH, info.path);
		values.put(COLUMN_TIME, info.time);
		values.put(COLUMN_ACCESS_TIME, info.accessTime);
		return values;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		throw new UnsupportedOperationException();
	}
}

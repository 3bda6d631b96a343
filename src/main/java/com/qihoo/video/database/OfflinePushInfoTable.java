/*
 * Persists offline push entries in the offlinepushinfo SQLite table, keyed in practice by their
 * download id. Static helpers create the table, load all entries, save one entry as
 * insert-or-update, delete by download id and clear the table. Each helper builds a throwaway
 * instance and goes through the insert, delete, update and query overrides, which accept only
 * CONTENT_URI. Writes lock SQLiteHelper's writeDb object and reads lock readDb. Every failure is
 * swallowed and reported as null or -1.
 */
package com.qihoo.video.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.qihoo.video.manager.OfflinePushInfoManager;

import java.util.ArrayList;
import java.util.List;

public class OfflinePushInfoTable extends Tables {

	public static final String TAG = "OfflinePushInfoTable";

	static final String DB_TABLE = "offlinepushinfo";
	public static final Uri CONTENT_URI = Uri.parse(AUTHORITY + "/" + DB_TABLE);
	
	
	static final String COLUMN_ID = "id";
	static final String COLUMN_IMAGE_URL = "imageUrl";
	static final String COLUMN_IMAGE_PATH = "imagePath";
	static final String COLUMN_TITLE = "title";
	static final String COLUMN_SUB_TITLE = "subTitle";
	static final String COLUMN_COVER_TEXT = "coverText";
	static final String COLUMN_DOWNLOAD_ID = "downloadId";
	static final String COLUMN_DOWNLOADED = "downloaded";
	static final String COLUMN_NOSOUND = "noSound";

	public static void createTables(SQLiteDatabase db) {

		StringBuilder sb = new StringBuilder();
		// The primary key column is named id, not _id; the download id column is the one the
		// helpers match on.
		sb.append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(COLUMN_DOWNLOAD_ID + " INTEGER, ");
		sb.append(COLUMN_IMAGE_URL + " TEXT, ");
		sb.append(COLUMN_IMAGE_PATH + " TEXT, ");
		sb.append(COLUMN_TITLE + " TEXT, ");
		sb.append(COLUMN_SUB_TITLE + " TEXT, ");
		sb.append(COLUMN_COVER_TEXT + " TEXT, ");
        // downloaded is stored as 1 or 0 and noSound as the raw int from the entry.
        sb.append(COLUMN_DOWNLOADED + " INTEGER, ");
        sb.append(COLUMN_NOSOUND + " INTEGER");

		if (db != null && db.isOpen()) {
			try {
				String sql = "CREATE TABLE IF NOT EXISTS " + DB_TABLE + "("
						+ sb.toString() + ")";
				db.execSQL(sql);
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}
	}

	public static List<OfflinePushInfoManager.OfflinePushInfo> getInfos(){
		List<OfflinePushInfoManager.OfflinePushInfo> infos = new ArrayList<OfflinePushInfoManager.OfflinePushInfo>();
		OfflinePushInfoTable table = new OfflinePushInfoTable();
		
		Cursor c = null;
		try {

			// A null cursor from query leaves the list empty; errors while reading are logged and
			// whatever was read so far is returned.
			c = table.query(CONTENT_URI, null, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					infos.add(table.readFromDatabase(c));
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
		}
		
		return infos;
	}
	
	
	public static void delete(int downloadId) {
		OfflinePushInfoTable table = new OfflinePushInfoTable();
		// The id is written into the SQL text, so deleting id 5 runs with the selection
		// downloadId=5 and removes every row carrying it.
		String selection = COLUMN_DOWNLOAD_ID + "=" + downloadId;
		table.delete(CONTENT_URI, selection, null);
	}

	public static void clear() {
		OfflinePushInfoTable table = new OfflinePushInfoTable();
		// The selection 1 is true for every row, so all rows are deleted.
		table.delete(CONTENT_URI, "1", null);		
	}

	public static void save(OfflinePushInfoManager.OfflinePushInfo pushInfo) {
		OfflinePushInfoTable table = new OfflinePushInfoTable();

		ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, pushInfo.title);
        values.put(COLUMN_SUB_TITLE, pushInfo.subTitle);
        values.put(COLUMN_COVER_TEXT, pushInfo.coverTxt);
        values.put(COLUMN_DOWNLOAD_ID, pushInfo.downloadId);
        values.put(COLUMN_IMAGE_URL, pushInfo.imageUrl);
        values.put(COLUMN_IMAGE_PATH, pushInfo.imagePath);
        // Booleans are stored as 1 or 0, and readFromDatabase turns only 1 back into true.
        values.put(COLUMN_DOWNLOADED, pushInfo.downloaded ? 1 : 0);
        values.put(COLUMN_NOSOUND, pushInfo.noSound);

		String[] projection = new String[] { COLUMN_ID };
		String table_selection = COLUMN_DOWNLOAD_ID + "="
				+ pushInfo.downloadId;
		Cursor cursor = table.query(CONTENT_URI, projection, table_selection,
				null, null);
		// Works as an upsert: if any row already has this download id, all such rows are updated
		// in place; otherwise one new row is inserted. Example: saving id 7 twice leaves one row
		// for 7, holding the second call's values.
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		if (exists) {
			table.update(CONTENT_URI, values, table_selection, null);
		} else {
			table.insert(CONTENT_URI, values);
		}

	}

	
	//override----------------------------------------------
	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		synchronized (SQLiteHelper.getInstance().writeDb) {
			SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
			try {
				if (db == null || !db.isOpen()) {
					return null;
				}
				// A negative id from insert means the row was not written, and it becomes a null
				// result just like a closed database or any exception.
				long id = db.insert(DB_TABLE, null, contentValues);
				if (id < 0) {
					return null;
				}

				final Uri notifyUri = ContentUris.withAppendedId(CONTENT_URI,
						id);
				return notifyUri;
			} catch (Exception e) {
			}
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		synchronized (SQLiteHelper.getInstance().writeDb) {
			SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
			try {
				if (db == null || !db.isOpen()) {
					return -1;
				}
				// Returns the number of deleted rows; -1 is returned for a closed database or any
				// exception, so failure can be told apart from 0.
				int info = db.delete(DB_TABLE, selection, selectionArgs);
				return info;
			} catch (Exception e) {
			}
		}

		return -1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		synchronized (SQLiteHelper.getInstance().writeDb) {
			SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
			try {
				if (db == null || !db.isOpen()) {
					return -1;
				}
				// Returns the count of rows changed; -1 covers a closed database and any
				// exception.
				int count = db.update(DB_TABLE, values, selection, selectionArgs);
				return count;
			} catch (Exception e) {
			}
		}

		return -1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		synchronized (SQLiteHelper.getInstance().readDb) {
			SQLiteDatabase db = SQLiteHelper.getInstance().readDb;
			try {
				if (db == null || !db.isOpen()) {
					return null;
				}
				// The cursor is handed back open, and the caller must close it, as getInfos and
				// save do.
				Cursor c = db.query(DB_TABLE, projection, selection,
						selectionArgs, null, null, sortOrder);
				return c;
			} catch (Exception e) {
			}
		}

		return null;
	}

	
	public OfflinePushInfoManager.OfflinePushInfo readFromDatabase(Cursor cursor) {

		// An empty cursor yields null; the cursor must already be on a row, which the moveToNext
		// loop in getInfos ensures.
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		OfflinePushInfoManager.OfflinePushInfo pushInfo = new OfflinePushInfoManager.OfflinePushInfo();

		pushInfo.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
		pushInfo.subTitle = cursor.getString(cursor.getColumnIndex(COLUMN_SUB_TITLE));
		pushInfo.downloadId = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD_ID));
		pushInfo.coverTxt = cursor.getString(cursor.getColumnIndex(COLUMN_COVER_TEXT));
		pushInfo.imageUrl = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_URL));
		pushInfo.imagePath = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_PATH));
		// Any stored value other than 1 reads as false.
		pushInfo.downloaded = (cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOADED)) == 1);
        pushInfo.noSound = cursor.getInt(cursor.getColumnIndex(COLUMN_NOSOUND));

		return pushInfo;

	}

}

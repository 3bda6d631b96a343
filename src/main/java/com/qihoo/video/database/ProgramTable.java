/*
 * Stores live programs in the "program" SQLite table and reads them back as LiveProgram objects.
 * Each static helper builds a fresh ProgramTable and goes through its query, insert or delete
 * override. Those overrides accept only CONTENT_URI and run against SQLiteHelper's shared read or
 * write database while holding that database object's lock. A program is matched on channel name,
 * program name, start time and end time together. saveToDatabase and deleteFromDataBase query on
 * those four values first, then insert or delete, all under the ProgramTable class lock. Failures
 * are printed or swallowed and come back as null, -1 or an empty list.
 */
package com.qihoo.video.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.utils.DebugUtils;

import java.util.ArrayList;

/**
 * 监播表访问类
 * 
 */
class ProgramTable extends Tables implements BaseColumns {
	private static final String TAG = "ProgramTable";

	/**
	 * Package-visible table name; CONTENT_URI is built from it, and every override compares
	 * incoming URIs against that CONTENT_URI.
	 */
	static final String DB_TABLE = "program";

	/**
	 * 表的内容提供者Uri，使用当前表名称
	 */
	public static final Uri CONTENT_URI = Uri.parse(ProgramTable.AUTHORITY + "/"
			+ DB_TABLE);

	/**
	 * 表字段
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TV_ID = "tv_id";
	public static final String COLUMN_TV_NAME = "tv_name";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_START_TIME = "start_time";
	public static final String COLUMN_END_TIME = "end_time";
	/**
	 * Rows inserted without this column default to 0; getReservedPrograms selects only rows where
	 * it equals 1.
	 */
	public static final String COLUMN_RESERVED = "reserved";

	/**
	 * 创建监播表
	 * 
	 * @param db
	 */
	static void createTables(SQLiteDatabase db) {

		StringBuilder tableSql = new StringBuilder();
		// _ID comes from BaseColumns and is the same "_id" name as COLUMN_ID.
		tableSql.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		tableSql.append(COLUMN_NAME + " TEXT NOT NULL, ");
		tableSql.append(COLUMN_TV_NAME + " TEXT NOT NULL, ");
		tableSql.append(COLUMN_TV_ID + " INTEGER, ");
		tableSql.append(COLUMN_DATE + " TEXT , ");
		tableSql.append(COLUMN_START_TIME + " TEXT NOT NULL, ");
		tableSql.append(COLUMN_END_TIME + " TEXT NOT NULL,");
		tableSql.append(COLUMN_RESERVED + " BOOLEAN  DEFAULT 0,");
		// Pairs (tv_id, tv_name) with the tvchannel table's tv_id and name columns; SQLite
		// enforces this only when foreign key support is enabled on the connection.
		tableSql.append("FOREIGN KEY (" + COLUMN_TV_ID + ","
				+ COLUMN_TV_NAME + ") REFERENCES " + TVChannelTable.DB_TABLE
				+ "(" + TVChannelTable.COLUMN_TV_ID + ","
				+ TVChannelTable.COLUMN_NAME + ")");
		// A null database is skipped and an SQLException is only printed, so it does not reach the
		// caller; IF NOT EXISTS makes repeated calls harmless.
		try {
			if (db != null) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + "("
						+ tableSql.toString() + ")");
			}
		} catch (SQLException localSQLException) {
			localSQLException.printStackTrace();
		}
	}

	/**
	 * 获取监播表中已预约的节目
	 * 
	 * @param stationInfos
	 */
	public static void getReservedPrograms(ArrayList<LiveProgram> stationInfos) {
		// A null list is only logged; otherwise matching rows are appended, so entries already in
		// the list are kept.
		if (stationInfos==null) {
			DebugUtils.logE(TAG, "get Programs error: param list is null--"+stationInfos);
			return;
		}
		Cursor cursor = null;
		ProgramTable preference = new ProgramTable();
		try {
			// All columns are fetched because readFromDataBase looks each one up by name and needs
			// them in the result.
			cursor = preference.query(CONTENT_URI, null,
					COLUMN_RESERVED + " = 1", null, null);
			// moveToFirst returns false on an empty result, so the loop is skipped; rows for which
			// readFromDataBase returns null are dropped.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					LiveProgram liveProgram = preference.readFromDataBase(cursor);
					if (liveProgram != null) {
						stationInfos.add(liveProgram);
					}
					cursor.moveToNext();
				}
				cursor.close();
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
	 * 获取监播表所有数据
	 */
	public static ArrayList<LiveProgram> getPrograms() {
		// The returned list stays empty when the query returns null, throws, or finds no rows.
		ArrayList<LiveProgram> liveProgramList = new ArrayList<LiveProgram>();
		Cursor cursor = null;
		ProgramTable preference = new ProgramTable();
		try {
			cursor = preference.query(CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					LiveProgram liveProgram = preference.readFromDataBase(cursor);
					if (liveProgram != null) {
						liveProgramList.add(liveProgram);
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}  finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return liveProgramList;
	}

	/**
	 * 将要监播的节目存入数据库，如果已经存在则忽略
	 * 
	 * @param liveProgram
	 */
	public static Uri saveToDatabase(LiveProgram liveProgram) {
		Cursor cursor = null;
		ProgramTable preference = new ProgramTable();
		// The four columns together are the duplicate key; String.valueOf turns a null field into
		// the text "null", which is then compared like any other value.
		String where = COLUMN_TV_NAME + " = ? AND "
				+ COLUMN_NAME + " = ? AND "
				+ COLUMN_START_TIME + " = ? AND "
				+ COLUMN_END_TIME + " = ?";
		// liveProgram must not be null, since its fields are read here, before the try block.
		String[] whereArgs = new String[] {
				String.valueOf(liveProgram.tvName),
				String.valueOf(liveProgram.name),
				String.valueOf(liveProgram.startTime),
				String.valueOf(liveProgram.endTime) };
		String[] projection = new String[] { _ID };
		// The class lock makes the duplicate check and the insert one step for callers of
		// saveToDatabase and deleteFromDataBase.
		synchronized (ProgramTable.class) {
			try {

				cursor = preference.query(CONTENT_URI, projection, where, whereArgs,
						null);
				// A null cursor means the read database was missing, closed or the query failed;
				// nothing is inserted. A match also returns null, so null alone does not say
				// whether the program already existed.
				if (cursor == null) {
					return null;
				}
				if (cursor.getCount() > 0) {
					return null;
				}
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME, liveProgram.name);
				values.put(COLUMN_TV_ID, liveProgram.tvId);
				values.put(COLUMN_TV_NAME, liveProgram.tvName);
				values.put(COLUMN_DATE, liveProgram.showTime);
				values.put(COLUMN_START_TIME, liveProgram.startTime);
				values.put(COLUMN_END_TIME, liveProgram.endTime);
				values.put(COLUMN_RESERVED, liveProgram.reserved);
				// Returns CONTENT_URI with the new row id appended, for example id 7 gives
				// ".../program/7", or null if the insert fails.
				return preference.insert(CONTENT_URI, values);
			} catch (Exception localException) {
				localException.printStackTrace();
			}  finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Reached only after an exception was caught inside the lock.
		return null;
	}

	/**
	 * 删除监播表中的数据
	 * 
	 * @param liveProgram
	 */
	public static int deleteFromDataBase(LiveProgram liveProgram) {
		Cursor cursor = null;
		ProgramTable preference = new ProgramTable();
		String where = COLUMN_TV_NAME + " = ? AND "
				+ COLUMN_NAME + " = ? AND "
				+ COLUMN_START_TIME + " = ? AND "
				+ COLUMN_END_TIME + " = ?";
		String[] whereArgs = new String[] {
				String.valueOf(liveProgram.tvName),
				String.valueOf(liveProgram.name),
				String.valueOf(liveProgram.startTime),
				String.valueOf(liveProgram.endTime) };
		String[] projection = new String[] { _ID };
		synchronized (ProgramTable.class) {
			try {
				cursor = preference.query(CONTENT_URI, projection, where, whereArgs,
						null);

				// Deletes only after at least one match is found; the delete reuses the same where
				// clause, so every row with these four values is removed and the count is
				// returned.
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						return preference.delete(CONTENT_URI, where, whereArgs);
					}
					cursor.close();
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}  finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// -1 here covers no match, a null cursor or a caught exception.
		return -1;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// URIs are compared as whole strings, so only CONTENT_URI itself is accepted; any other
		// URI, including one with an id appended, throws IllegalArgumentException.
		if ((uri != null) && CONTENT_URI.toString().equals(uri.toString())) {
			synchronized (SQLiteHelper.getInstance().writeDb) {
				SQLiteDatabase writeDb = SQLiteHelper.getInstance().writeDb;
				try {
					if (writeDb != null && writeDb.isOpen()) {
						long id = writeDb.insert(DB_TABLE, null, values);
						// SQLiteDatabase.insert returns -1 on failure, which is turned into a null
						// URI.
						if (id < 0) {
							return null;
						}
						Uri noteUri = ContentUris.withAppendedId(CONTENT_URI,
								id);
						return noteUri;
					}
				} catch (Exception e) {
					// insert failure is reported as null
				}

				return null;
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public int delete(Uri uri, String whereClause, String[] whereArgs) {
		if ((uri != null) && CONTENT_URI.toString().equals(uri.toString())) {
			synchronized (SQLiteHelper.getInstance().writeDb) {
				SQLiteDatabase writeDb = SQLiteHelper.getInstance().writeDb;
				try {
					// A missing or closed database returns -1, as does an exception, which lets
					// callers tell failure apart from a delete that matched 0 rows.
					if (writeDb != null && writeDb.isOpen()) {
						int count = writeDb.delete(DB_TABLE, whereClause,
								whereArgs);
						return count;
					}
					return -1;

				} catch (Exception e) {
					// delete failure is reported as -1
				}
				return -1;
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);

	}

	@Override
	public int update(Uri uri, ContentValues values, String whereClause,
			String[] whereArgs) {
		if ((uri != null) && CONTENT_URI.toString().equals(uri.toString())) {
			synchronized (SQLiteHelper.getInstance().writeDb) {
				SQLiteDatabase writeDb = SQLiteHelper.getInstance().writeDb;
				try {
					if (writeDb != null && writeDb.isOpen()) {
						return writeDb.update(DB_TABLE, values, whereClause,
								whereArgs);
					}
					return -1;
				} catch (Exception e) {
					// update failure is reported as -1
				}

				return -1;
			}
		}

		throw new IllegalArgumentException("Unknown URI " + uri);

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if ((uri != null) && CONTENT_URI.toString().equals(uri.toString())) {
			// The cursor is returned after the lock is released and is not closed here; the caller
			// owns it, as the static helpers show by closing it in finally.
			synchronized (SQLiteHelper.getInstance().readDb) {
				SQLiteDatabase readDb = SQLiteHelper.getInstance().readDb;
				try {
					if (readDb != null && readDb.isOpen()) {
						Cursor c = readDb.query(DB_TABLE, projection, selection,
								selectionArgs, null, null, sortOrder);
						return c;
					}
				} catch (Exception e) {
					// query failure is reported as null
				}

				return null;
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);

	}

	/**
	 * Builds a LiveProgram from the cursor's current row, so the caller must have moved the cursor
	 * onto a row. getColumnIndexOrThrow throws if a column read here is not in the projection, and
	 * an empty cursor gives null.
	 */
	public LiveProgram readFromDataBase(Cursor cursor) {
		if (cursor != null && cursor.getCount() != 0) {
			String name = cursor.getString(cursor
					.getColumnIndexOrThrow(COLUMN_NAME));
			String tvName = cursor.getString(cursor
					.getColumnIndexOrThrow(COLUMN_TV_NAME));
			String startTime = cursor.getString(cursor
					.getColumnIndexOrThrow(COLUMN_START_TIME));
			String endTime = cursor.getString(cursor
					.getColumnIndexOrThrow(COLUMN_END_TIME));
			LiveProgram liveProgram = new LiveProgram(name,tvName,startTime,endTime);
			int id = cursor.getInt(cursor
					.getColumnIndexOrThrow(COLUMN_TV_ID));
			liveProgram.tvId = id;
			return liveProgram;
		}
		return null;
	}

}

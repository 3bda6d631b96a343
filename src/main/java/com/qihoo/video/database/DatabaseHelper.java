/*
 * Opens the app's SQLite database through SQLiteOpenHelper and keeps its schema current. A new
 * database gets every table in its latest form from createdTables, which also calls the
 * createTables helpers of several table classes. An upgrade replays alterTables once per version
 * step. A downgrade drops every user table and rebuilds them all, which discards stored data.
 */
package com.qihoo.video.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.qihoo.video.download.DownloadType;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createdTables(db);
	}
	
	/**
	 * Applies each step from oldVersion + 1 to newVersion in order. With oldVersion 9 and
	 * newVersion 11, the test 9 < 11 passes and raises oldVersion to 10, so alterTables runs for
	 * 10 and then for 11. The test 11 < 11 then ends the loop. Skipping a step would leave that
	 * step's columns or tables missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		if (newVersion > oldVersion) {
			while (oldVersion++ < newVersion) {
				alterTables(db, oldVersion);
			}
		} else {
			if (newVersion < oldVersion) {
				onDowngrade(db, oldVersion, newVersion);
			}
		}
	}

	/**
	 * Each case holds the changes that bring the schema to that version; cases 12 and 14, and any
	 * version without a case, change nothing. Android runs onUpgrade inside a transaction, so a
	 * statement that throws here rolls back the whole upgrade.
	 */
	private void alterTables(SQLiteDatabase db, final int currentVersion) {
		// Each case should have a break to prevent skipping
		Log.d("jy","onUpgrade: " + currentVersion);
		switch (currentVersion) {
		case 2:
			executeSQL(db, "ALTER TABLE favorites ADD COLUMN render int;");
			break;
		case 3:
			final String CREATE_FOLLOWING_TABLE =
					"CREATE TABLE IF NOT EXISTS following(id varchar(50), " 
						+ "catalog int, episode int, title varchar(300), "
						+ "website varchar(100), updatedDate varchar(200), created long)";
			
			executeSQL(db, CREATE_FOLLOWING_TABLE);
			
			// Case 3 rebuilds download. A new download2 table gets the autoId key plus subTitle
			// and downloadFrom. Existing rows are copied in column by column, so copied rows get
			// NULL subTitle and downloadFrom 1. The old table is then dropped and download2
			// renamed into its place. The order matters: dropping before copying would lose the
			// rows, and renaming before dropping would clash with the existing name.
			final String CREATE_DOWNLOAD_TABLE =
					"CREATE TABLE IF NOT EXISTS download2(autoId INTEGER PRIMARY KEY AUTOINCREMENT default NULL, "
						+ "id varchar(50), catelog int, episode int, "
						+ "title varchar(300), website varchar(100), "
						+ "coverImage varchar(100), refUrl varchar(100), "
						+ "aIndex int, localFile varchar(100), playPosition float, "
						+ "downloadedSize long, totalSize long, speed int, "
						+ "createdDate long, downloadedDate long, status varchar(20), "
						+ "type varchar(20), xstm varchar(100), duration varchar(30), "
						+ "played int, removeLocalFile int, subTitle varchar(200), "
						+ "downloadFrom int default 1);";

			final String COPY_TO_DOWNLOAD2_SQL = "INSERT INTO download2(id, title, catelog, "
					+ "episode, website, coverImage, refUrl, aIndex, "
					+ "localFile, playPosition, downloadedSize, "
					+ "totalSize, speed, createdDate, "
					+ "downloadedDate, status, type, xstm, duration, "
					+ "played, removeLocalFile) "
					+ "select id, title, catelog, episode, website, "
					+ "coverImage, refUrl, aIndex, localFile, "
					+ "playPosition, downloadedSize, totalSize, "
					+ "speed, createdDate, downloadedDate, "
					+ "status, type, xstm, duration, "
					+ "played, removeLocalFile "
					+ "from download;";
			final String DROP_DOWNLOAD_SQL = "DROP TABLE download;";
			final String RENAME_DOWNLOAD2_SQL = "ALTER TABLE download2 RENAME TO download;";
			Log.e(getClass().toString(), "DatabaseHelper alterTables()");
			
			// mark normal downloads as played
			final String UPDATE_DOWNLOAD_TRIGGER_SQL = "update download set played = 1 " +
					"where type = '" + DownloadType.TYPE_NORMAL + "';";
			executeSQL(db, CREATE_DOWNLOAD_TABLE);
			executeSQL(db, COPY_TO_DOWNLOAD2_SQL);
			executeSQL(db, DROP_DOWNLOAD_SQL);
			executeSQL(db, RENAME_DOWNLOAD2_SQL);
			// Runs after the rename so it acts on the rebuilt table.
			executeSQL(db, UPDATE_DOWNLOAD_TRIGGER_SQL);
			break;
		case 4:
			executeSQL(db, "ALTER TABLE watchHistory ADD COLUMN website varchar(50);");
			executeSQL(db, "ALTER TABLE watchHistory ADD COLUMN quality varchar(50);");
			break;
		case 5:
			executeSQL(db, "ALTER TABLE download ADD COLUMN quality varchar(50);");
			executeSQL(db, "ALTER TABLE following ADD COLUMN quality varchar(50);");
			break;
		case 6:
			executeSQL(db, "ALTER TABLE watchHistory ADD COLUMN goingToType int  default 0;");
			executeSQL(db, "ALTER TABLE watchHistory ADD COLUMN xstm varchar(400);");
			executeSQL(db, "ALTER TABLE watchHistory ADD COLUMN xstmType int;");
			break;
		case 7:
			// Existing download rows get tasktype 'CRACK_TASK' through the column default.
			executeSQL(db, "ALTER TABLE download ADD COLUMN tasktype varchar(20) default 'CRACK_TASK';");
			break;
		case 8:
			// Steps 8, 10, 11 and 16 delegate to the table classes' createTables methods, the same
			// ones createdTables calls for a new database.
			TVChannelTable.createTables(db);
			ProgramTable.createTables(db);
			break;
		case 9:
			executeSQL(db, "ALTER TABLE tvchannel ADD COLUMN selected_source text;");
			executeSQL(db, "ALTER TABLE tvchannel ADD COLUMN selected_source_index int default 0;");
			executeSQL(db, "ALTER TABLE download ADD COLUMN segmentSize long;");
			break;
		case 10:
			ChannelHistoryTable.createTables(db);
			break;
		case 11:
			OfflinePushInfoTable.createTables(db);
			break;
		case 12:
			break;
		case 13:
			executeSQL(db, "ALTER TABLE movieSelectsReserved ADD COLUMN uri text;");
			break;
		case 14:
			break;
		case 15:
			final String CREATE_APKDOWNLOAD_TABLE =
					"CREATE TABLE IF NOT EXISTS apkDownload(autoId INTEGER PRIMARY KEY AUTOINCREMENT default NULL, "
					+ "appName varchar(50), packageName varchar(100),versionCode int default 0, savePath varchar(250), downloadUrl varchar(250), "
					+ "downloadPercent int, downloadStatus varchar(50), created long);";

			executeSQL(db, CREATE_APKDOWNLOAD_TABLE);
			break;
		case 16:
			LocalVideoTable.createTables(db);
			LocalVideoHistoryTable.createTables(db);
			break;
		case 17:
			executeSQL(db, "ALTER TABLE download ADD COLUMN segmentCount int;");
			executeSQL(db, "ALTER TABLE download ADD COLUMN canplay int;");
			break;
		}
	}

	/**
	 * Builds the full current schema for a new or rebuilt database. The CREATE statements already
	 * include the columns that later upgrade steps add, such as quality, tasktype, segmentSize,
	 * segmentCount and canplay in download, so no upgrade step has to run afterwards. These
	 * statements use IF NOT EXISTS, so onDowngrade drops the tables first to make the new
	 * definitions take effect.
	 */
	public void createdTables(SQLiteDatabase db) {
		Log.d("jy", "createdTables");
		final String CREATE_FOLLOWING_TABLE = 
				"CREATE TABLE IF NOT EXISTS following(id varchar(50), " 
					+ "catalog int, episode int, title varchar(300), "
					+ "website varchar(100), updatedDate varchar(200), "
					+ "created long, quality varchar(50))";
		final String CREATE_WATCHHISTORY_TABLE =
				"CREATE TABLE IF NOT EXISTS watchHistory(id varchar(50) " 
					+ "PRIMARY KEY, title varchar(300),catalog int,playIndex int,"
					+ "created long,watchTime long, website varchar(50), quality varchar(50),goingToType int default 0, xstm varchar(400), xstmType int);";
		final String CREATE_SEARCHHISTORY_TABLE =
				"CREATE TABLE IF NOT EXISTS searchHistory(title varchar(300) " 
					+ "PRIMARY KEY,created varchar(50));";

		final String CREATE_CHANNEL_TABLE = 
				"CREATE TABLE IF NOT EXISTS channel(id int PRIMARY KEY, "
					+ "channel_index int, isnew int, catalog int, "
					+ "onlyreader int, channel_name varchar(100), imageurlstring varchar(200));";

		final String CREATE_FAVORITES_TABLE = 
				"CREATE TABLE IF NOT EXISTS favorites("
						+ "id varchar(50) PRIMARY KEY,"
						+ "title varchar(300),catalog int,"
						+ "word varchar(500), actor varchar (100), "
						+ "director varchar(100),area varchar(100),"
						+ "type varchar(100), year varchar(50), "
						+ "updated int,score varchar(10), "
						+ "varity_upinfo varchar(100), varity_lasttitle varchar(100), "
						+ "finish int,render int, cover varchar(100),"
						+ "created long);";

		final String CREATE_DOWNLOAD_TABLE = 
				"CREATE TABLE IF NOT EXISTS download(autoId integer PRIMARY KEY autoincrement default NULL, "
					+ "id varchar(50), catelog int, episode int, "
					+ "title varchar(300), website varchar(100), "
					+ "coverImage varchar(100), refUrl varchar(100), "
					+ "aIndex int, localFile varchar(100), playPosition float, "
					+ "downloadedSize long, totalSize long, speed int, "
					+ "createdDate long, downloadedDate long, status varchar(20), "
					+ "type varchar(20), tasktype varchar(20), xstm varchar(100), "
					+ "duration varchar(30), played int, removeLocalFile int, "
					+ "subTitle varchar(200), downloadFrom int  default 1, "
					+ "quality varchar(50), segmentSize long, segmentCount int,canplay int);";
		
		db.execSQL(CREATE_FOLLOWING_TABLE);//如果已存在就不会执行。
		db.execSQL(CREATE_WATCHHISTORY_TABLE);//如果已存在就不会执行。
		db.execSQL(CREATE_SEARCHHISTORY_TABLE);//如果已存在就不会执行。
		db.execSQL(CREATE_CHANNEL_TABLE);
		db.execSQL(CREATE_FAVORITES_TABLE);
		db.execSQL(CREATE_DOWNLOAD_TABLE);
		TVChannelTable.createTables(db);
		// Adds to tvchannel the same two columns that upgrade step 9 adds, right after the table
		// is created. Any failure propagates, because executeSQL catches nothing.
		executeSQL(db, "ALTER TABLE tvchannel ADD COLUMN selected_source text;");
		executeSQL(db, "ALTER TABLE tvchannel ADD COLUMN selected_source_index int default 0;");
		ProgramTable.createTables(db);
		ChannelHistoryTable.createTables(db);
		OfflinePushInfoTable.createTables(db);
		
		final String CREATE_APKDOWNLOAD_TABLE =
				"CREATE TABLE IF NOT EXISTS apkDownload(autoId INTEGER PRIMARY KEY AUTOINCREMENT default NULL, "
				+ "appName varchar(50), packageName varchar(100),versionCode int default 0, savePath varchar(250), downloadUrl varchar(250), "
				+ "downloadPercent int, downloadStatus varchar(50), created long);";

		executeSQL(db, CREATE_APKDOWNLOAD_TABLE);
		LocalVideoTable.createTables(db);
		LocalVideoHistoryTable.createTables(db);
	}

	/**
	 * Lists every table in sqlite_master and drops each one except the bookkeeping tables removed
	 * from the list. It then recreates the schema, so every stored row is lost. Also reached from
	 * onUpgrade when newVersion is lower.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.d("jy","onDowngrade");
		String querySql = "select tbl_name from sqlite_master WHERE type='table'";
		Cursor cursor = db.rawQuery(querySql,null);
		ArrayList<String> ar = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String tableName = cursor.getString(0);
			ar.add(tableName);
		}
		cursor.close();
		// sqlite_sequence holds the AUTOINCREMENT counters and android_metadata holds the locale
		// Android records; both are system tables and are left in place.
		ar.remove("sqlite_sequence");
		ar.remove("android_metadata");
		
		for (String s : ar) {
			String dropSql = "DROP TABLE " + s + ";";
			executeSQL(db, dropSql);
		}
		
		createdTables(db);
	}
	
	/**
	 * Thin wrapper over execSQL that catches nothing, so any SQL error reaches the caller.
	 */
	private void executeSQL(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}
}

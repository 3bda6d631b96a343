/*
 * Stores local video entries in the localvideos SQLite table and offers static helpers to create
 * the table, read every row, delete by title and replace the whole table. The helpers either build
 * a throwaway instance and call its query override, or go straight to the shared write database.
 * Every write holds the lock of SQLiteHelper's writeDb object and every read holds readDb's, so
 * writes from this and other tables run one at a time. Each override accepts only CONTENT_URI and
 * throws on any other URI.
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

import com.qihoo.video.model.LocalVideoMode;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoTable extends Tables implements BaseColumns{
    
    public static final String DB_TABLE = "localvideos";
    
    public static final Uri CONTENT_URI = Uri.parse(AUTHORITY + "/" + DB_TABLE);
     
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_VIDEO_ID = "video_id";
    public static final String COLUMN_VIDEO_TITLE = "video_title";
    public static final String COLUMN_VIDEO_URL = "video_url";
    public static final String COLUMN_VIDEO_LENGTH = "video_length";
    
    static void createTables(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // _ID comes from BaseColumns; the resulting table has an autoincrement row id, a numeric
        // video id, a required title, a URL and a length.
        sb.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(COLUMN_VIDEO_ID + " INTEGER, ");
        sb.append(COLUMN_VIDEO_TITLE + " TEXT NOT NULL, ");
        sb.append(COLUMN_VIDEO_URL + " TEXT ,");
        sb.append(COLUMN_VIDEO_LENGTH + " INTEGER");
        // A null or closed database is skipped silently and a failed CREATE is only logged, so
        // callers cannot tell whether the table exists.
        if(db != null && db.isOpen()) {
            try {
                String sql = "CREATE TABLE IF NOT EXISTS "+ DB_TABLE + "(" + sb.toString() + ")";
                db.execSQL(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static List<LocalVideoMode> getList() {
        List<LocalVideoMode> localVideoList = new ArrayList<LocalVideoMode>();
        LocalVideoTable table = new LocalVideoTable();
        Cursor c = null;
        try {
        	
        	// Asks for all columns with no filter and no sort order; a null cursor from a closed
        	// database or a query error yields an empty list rather than null.
        	c = table.query(CONTENT_URI, null, null, null, null);
        	if(c != null) {
        	    LocalVideoMode localVideo = null;
        		while(c.moveToNext()) {
        		    localVideo= table.readCursor(c);
        		    localVideoList.add(localVideo);
        		}
        	    c.close();
        	}
        } catch (Exception e) {
            // Any failure while reading rows returns null instead of a partial list, so callers
            // must check for null.
            return null;
        }
    	return localVideoList;
    }
    
    public static void deleteVideos(List<LocalVideoMode> videos) {
       if(videos == null || videos.size() == 0) {
           return;
       }
       // Rows are matched by title, not by id, so every stored row with the same title as a given
       // video is removed.
       synchronized(SQLiteHelper.getInstance().writeDb) {
           SQLiteDatabase database = SQLiteHelper.getInstance().writeDb;
           try {
               if(database != null && database.isOpen()) {
                   // Wraps the deletes in one transaction so the batch is committed together.
                   database.beginTransaction();
                   for(LocalVideoMode video : videos) {
                       // A null title matches no row
                       if(video.title != null) {
                           database.delete(DB_TABLE, 
                                   COLUMN_VIDEO_TITLE + "=?", new String[] { video.title });
                       }
                   }
                   database.setTransactionSuccessful();
                   database.endTransaction();
               }
            } catch (SQLException e) {
                e.printStackTrace();
            }
       }
    }
    
    public static void saveToDB(List<LocalVideoMode> list) {
        if(list == null)
            return;
        synchronized(SQLiteHelper.getInstance().writeDb) {
            SQLiteDatabase database = SQLiteHelper.getInstance().writeDb;
            try {
                if(database != null && database.isOpen()) {
                    // Empties the table first, outside the transaction, then inserts the list in
                    // order, so the stored rows mirror the last list saved; an empty list leaves
                    // an empty table.
                    database.delete(DB_TABLE, null, null);
                    
                    database.beginTransaction();
                    for(LocalVideoMode localVideo : list) {
                        // SQLiteDatabase.insert reports a failed row with -1 instead of throwing,
                        // so a bad row is skipped and the rest are still committed.
                        database.insert(DB_TABLE, null, createContentValues(localVideo));
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
             } catch (SQLException e) {
                 e.printStackTrace();
             }
        }
     }
    
    
    
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // URIs are compared as whole strings, so one with an appended id or query part is
        // rejected.
        if(uri == null || !CONTENT_URI.toString().equals(uri.toString())){
            throw new IllegalArgumentException("Unknown URI "+ uri);
        }
        synchronized (SQLiteHelper.getInstance().writeDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
            try {
                if (db == null||!db.isOpen()) {
                    return null;
                }
                long id = db.insert(DB_TABLE, null, contentValues);
                // A -1 from insert and a closed database both come back as null.
                if (id < 0) {
                    return null;
                }
                // Example: a new row id 12 gives CONTENT_URI with /12 appended.
                final Uri notifyUri = ContentUris.withAppendedId(CONTENT_URI, id);
                return notifyUri;
            } catch (SQLException e) {
                return null;
            }
        }
    }
    
    public void updateData(List<LocalVideoMode> localVideos) {
        if(localVideos == null || localVideos.isEmpty())
            return ;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        synchronized (SQLiteHelper.getInstance().writeDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
            try {
                // -1 marks a closed database or SQL error, which keeps it distinct from 0 rows
                // deleted.
                if (db == null || !db.isOpen()) {
                    return -1;
                }
                int info = db.delete(DB_TABLE, selection, selectionArgs);
                return info;
            } catch (SQLException e) {
                return -1;
            }
        }
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
          throw new IllegalArgumentException("Unknown URI " + uri);
        }
        synchronized (SQLiteHelper.getInstance().writeDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().writeDb;
            try {
                if (db == null || !db.isOpen()) {
                    return -1;
                }
                int count = db.update(DB_TABLE, values, selection, selectionArgs);
                return count;
            } catch (SQLException e) {
                return -1;
            }
        }
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri == null || !CONTENT_URI.toString().equals(uri.toString())) {
            throw new IllegalArgumentException("Unknown URI "+uri);
        }
        // Reads lock readDb instead of writeDb; the returned cursor is left open for the caller to
        // close.
        synchronized (SQLiteHelper.getInstance().readDb) {
            SQLiteDatabase db = SQLiteHelper.getInstance().readDb;
            try {
              if (db == null||!db.isOpen()) {
                return null;
              }
              Cursor c = db.query(DB_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
              return c;
            } catch (SQLiteException e) {
              return null;
            }
        }
    }
    
    public LocalVideoMode readCursor(Cursor c) {
        // An empty cursor gives null; the cursor must already sit on a row, as getList's
        // moveToNext loop ensures.
        if(c == null || c.getCount() == 0)
            return null;
        LocalVideoMode localVideo = new LocalVideoMode();
        // getColumnIndex needs these columns in the projection; getList passes a null projection,
        // so all of them are present.
        localVideo.mediaId = c.getLong(c.getColumnIndex(COLUMN_VIDEO_ID));
        localVideo.title = c.getString(c.getColumnIndex(COLUMN_VIDEO_TITLE));
        localVideo.url = c.getString(c.getColumnIndex(COLUMN_VIDEO_URL));
        localVideo.videoLength = c.getLong(c.getColumnIndex(COLUMN_VIDEO_LENGTH));
        return localVideo;
    }
    
    
    private static ContentValues createContentValues(LocalVideoMode localVideo) {
        ContentValues values = new ContentValues();
        // Column names match createTables; the autoincrement id is left for SQLite to assign.
        values.put(COLUMN_VIDEO_ID, localVideo.mediaId);
        values.put(COLUMN_VIDEO_TITLE, localVideo.title);
        values.put(COLUMN_VIDEO_URL, localVideo.url);
        values.put(COLUMN_VIDEO_LENGTH, localVideo.videoLength);
        return values;
    }
    
    
}

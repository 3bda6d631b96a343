/*
 * Common contract for the database table handlers. Each one handles insert, delete, update and
 * query for its own URIs, in the way a ContentProvider does.
 */
package com.qihoo.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the tables kept in SQLiteHelper's database: each answers the ContentProvider-style calls
 * for the URIs it builds on AUTHORITY.
 */
public abstract class Tables {

    /**
     * Prefix that each subclass builds its table URIs on.
     */
    static final String AUTHORITY = "content://" + VideoProviderData.AUTHORITY;

    public abstract Uri insert(Uri uri, ContentValues values);

    /**
     * Returns the number of rows deleted.
     */
    public abstract int delete(Uri uri, String selection, String[] selectionArgs);

    /**
     * Returns the number of rows changed.
     */
    public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);
}

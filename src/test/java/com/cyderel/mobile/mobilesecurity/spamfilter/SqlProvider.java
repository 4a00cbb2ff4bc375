/*
 * Content provider backed by one in-memory SQLite database. query and delete take the table name
 * from the URI's first path segment and pass selection, arguments and sort order straight through.
 * insert, update and getType do nothing.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test stand-in for a system provider (call log, contacts): an in-memory database whose tables
 * are named after the URI's first path segment. Tests create and fill the tables.
 */
public class SqlProvider extends ContentProvider {

    /**
     * create(null) opens an in-memory database that lives as long as this provider. Each
     * setupContentProvider call therefore starts with an empty one.
     */
    public final SQLiteDatabase db = SQLiteDatabase.create(null);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns the number of deleted rows. The telephony test reads the calls table afterwards
        // to see the blocked row gone.
        return db.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

/*
 * Maps content URIs onto four tables of the database opened by BGSQLiteOpenHelper. Each operation
 * resolves the URI through match and where to a table index and, for a row URI, an _id filter,
 * then runs the SQLite call; writes then notify observers of the table URI through notifyTable.
 * Query cursors watch the exact URI they were asked for.
 */
package com.cyderel.mobile.mobilesecurity.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyderel.mobile.mobilesecurity.LogManager.BG_TableStructure;

/**
 * Provider over bg_misa_2013 for the spam filter lists, the blocked-calls log and the call log
 * copy. Each table has a table URI and a row URI (table/&lt;id&gt;). Queries return the table's
 * own column order when no projection is given. An insert rejected by a UNIQUE column returns
 * the row URI with id -1.
 */
public class BGContentProvider extends ContentProvider {

    public static final String AUTHORITY = LogsContract.AUTHORITY;
    public static final Uri CONTENT_URI_BLACKLIST = Uri.parse("content://" + AUTHORITY + "/" + BG_TableStructure.TABLE_BLACK_LIST);
    public static final Uri CONTENT_URI_WHITELIST = Uri.parse("content://" + AUTHORITY + "/" + BG_TableStructure.TABLE_WHITE_LIST);
    public static final Uri CONTENT_URI_BLOCKED = Uri.parse("content://" + AUTHORITY + "/" + BG_TableStructure.TABLE_BLOCKED);

    /**
     * The order of this array defines the match codes and table indexes, so reordering it changes
     * which table every code reaches. TABLE_LOGS_CALLS_AND_SMS has no CONTENT_URI constant here;
     * its URIs are built from its table name.
     */
    private static final String[] TABLES = {BG_TableStructure.TABLE_BLACK_LIST, BG_TableStructure.TABLE_WHITE_LIST,
            BG_TableStructure.TABLE_BLOCKED, BG_TableStructure.TABLE_LOGS_CALLS_AND_SMS};
    /** Match code = table index * 2, plus 1 for a row URI. */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // Example: index 2, TABLE_BLOCKED, gets code 4 for the table URI and 5 for table/id;
            // code / 2 gives back 2, and code % 2 tells a row URI from a table URI.
            matcher.addURI(AUTHORITY, TABLES[i], i * 2);
            matcher.addURI(AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
        }
    }

    private BGSQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new BGSQLiteOpenHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int code = matcher.match(uri);
        // Any path outside the registered patterns, a non-numeric id included, throws before
        // reaching SQL.
        if (code < 0)
            throw new IllegalArgumentException("Unknown URI: " + uri);
        return code;
    }

    private static String where(Uri uri, String selection) {
        if (match(uri) % 2 == 0)
            return selection;
        // Example: a row URI ending in 7 with selection "Sender = ?" becomes "_id = 7 AND (Sender
        // = ?)"; the parentheses keep an OR inside the caller's selection from escaping the id
        // filter.
        String byId = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    /** Observers of the table URI hear about every change to it, row URIs included. */
    private void notifyTable(Uri uri) {
        // Rebuilt from the table index, so a change made through a row URI is announced on the
        // table URI.
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + TABLES[match(uri) / 2]), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getWritableDatabase().query(TABLES[match(uri) / 2], projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 instead of throwing when a constraint rejects the row,
        // and the notification is still sent in that case.
        long id = helper.getWritableDatabase().insert(TABLES[match(uri) / 2], null, values);
        notifyTable(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = helper.getWritableDatabase().update(TABLES[match(uri) / 2], values, where(uri, selection), selectionArgs);
        notifyTable(uri);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With a row URI at most that row is deleted; with a table URI and a null selection every
        // row goes.
        int rows = helper.getWritableDatabase().delete(TABLES[match(uri) / 2], where(uri, selection), selectionArgs);
        notifyTable(uri);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }
}

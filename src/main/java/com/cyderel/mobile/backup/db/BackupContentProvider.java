/*
 * Exposes the backup database's four tables (calendars, events, contacts and sms) through content
 * URIs. Each call matches the URI against sURIMatcher to pick a table and, for the '/#' forms, a
 * single row by _id. It then opens the writable database from dbHelper and runs the operation.
 * Writes notify observers of the URI, and query cursors are registered on that URI, so open
 * cursors learn of later changes. Insert accepts only the table URIs and can switch to
 * insert-or-replace through a marker key in the values.
 */
package com.cyderel.mobile.backup.db;

import com.cyderel.mobile.backup.db.BackupContract.BkCalendars;
import com.cyderel.mobile.backup.db.BackupContract.BkContacts;
import com.cyderel.mobile.backup.db.BackupContract.BkEvents;
import com.cyderel.mobile.backup.db.BackupContract.BkSMS;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class BackupContentProvider extends ContentProvider {
 
    /**
     * Assigned from dbHelper.getWritableDatabase() at the start of each query, insert, update and
     * delete, so it holds whichever handle the last call got.
     */
    public BackupSQLiteOpenHelper dbHelper;
    public SQLiteDatabase database;
 
    /**
     * Match codes: each odd code selects a whole table, and the next even code selects one row of
     * that table by the numeric id in the last path segment.
     */
    public static final int CALENDAR = 1;
    public static final int CALENDAR_ID = 2;
    public static final int EVENT = 3;
    public static final int EVENT_ID = 4;
    public static final int CONTACT = 5;
    public static final int CONTACT_ID = 6;
    public static final int SMS = 7;
    public static final int SMS_ID = 8;
    
    /**
     * Reserved ContentValues key. Insert reads it as a Boolean, where true chooses replace over
     * insert, and removes it from the values before they are written.
     */
    public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";
 
    /**
     * Shared by all instances and filled by onCreate. A URI that matches no pattern gives
     * NO_MATCH, which query, delete, insert and update send to their default branch, where they
     * throw IllegalArgumentException.
     */
    public static UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
 
    @Override
    public boolean onCreate() {
        dbHelper = new BackupSQLiteOpenHelper(getContext());
        sURIMatcher.addURI(BackupContract.AUTHORITY, "calendars", CALENDAR);
        sURIMatcher.addURI(BackupContract.AUTHORITY, "calendars/#", CALENDAR_ID);
        sURIMatcher.addURI(BackupContract.AUTHORITY, "events", EVENT);
        sURIMatcher.addURI(BackupContract.AUTHORITY, "events/#", EVENT_ID);
        sURIMatcher.addURI(BackupContract.AUTHORITY, "contacts", CONTACT);
        sURIMatcher.addURI(BackupContract.AUTHORITY, "contacts/#", CONTACT_ID);
        sURIMatcher.addURI(BackupContract.AUTHORITY, "sms", SMS);
        sURIMatcher.addURI(BackupContract.AUTHORITY, "sms/#", SMS_ID);
 
        return true;
    }
 
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
 
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);
 
        switch (uriType){
            case CALENDAR: queryBuilder.setTables(BackupContract.BkCalendars.TABLE_NAME); break;
            case CALENDAR_ID:
                queryBuilder.setTables(BackupContract.BkCalendars.TABLE_NAME);
                // The builder ANDs this text with the caller's selection. For calendars/7 and the
                // selection "hash = ?", the query filters on (_id =7) AND (hash = ?). The id is
                // all digits because '#' matched it.
                queryBuilder.appendWhere(BkCalendars.Columns._ID + " =" + uri.getLastPathSegment());
                break;
            case EVENT: queryBuilder.setTables(BackupContract.BkEvents.TABLE_NAME); break;
            case EVENT_ID:
                queryBuilder.setTables(BackupContract.BkEvents.TABLE_NAME);
                queryBuilder.appendWhere(BkEvents.Columns._ID + " =" + uri.getLastPathSegment());
                break;
            case CONTACT: queryBuilder.setTables(BackupContract.BkContacts.TABLE_NAME); break;
            case CONTACT_ID:
                queryBuilder.setTables(BackupContract.BkContacts.TABLE_NAME);
                queryBuilder.appendWhere(BkContacts.Columns._ID + " =" + uri.getLastPathSegment());
                break;
            case SMS: queryBuilder.setTables(BackupContract.BkSMS.TABLE_NAME); break;
            case SMS_ID:
                queryBuilder.setTables(BackupContract.BkSMS.TABLE_NAME);
                queryBuilder.appendWhere(BkSMS.Columns._ID + " =" + uri.getLastPathSegment());
                break;
            default:
                // Thrown before any database handle is opened.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
 
        // The helper creates or upgrades the schema on first open; reads also use the writable
        // handle.
        database = dbHelper.getWritableDatabase();
 
        // No GROUP BY or HAVING is applied. selectionArgs fill the '?' placeholders of selection
        // in order, and a null projection returns all columns.
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI, so the notifyChange calls in insert, update and delete on
        // this URI, or on a URI below it, mark the cursor as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
 
        return cursor;
    }
 
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        int uriType = sURIMatcher.match(uri);
 
        database = dbHelper.getWritableDatabase();
        switch (uriType){
            // A null or empty selection makes SQLiteDatabase.delete remove every row of the table;
            // it still returns the number removed.
            case CALENDAR: rowsDeleted = database.delete(BackupContract.BkCalendars.TABLE_NAME, selection, selectionArgs); break;
            case CALENDAR_ID:
                // For an id URI, the caller's selection is ANDed after the id condition, for
                // example "_id =7 and (hash = ?)". selectionArgs are passed only when a selection is
                // present.
                String idCalendar = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                    rowsDeleted = database.delete(BkCalendars.TABLE_NAME, BkCalendars.Columns._ID + " =" + idCalendar, null);
                else
                    rowsDeleted = database.delete(BkCalendars.TABLE_NAME, BkCalendars.Columns._ID + " =" + idCalendar + " and (" + selection + ")", selectionArgs);
                break;
            case EVENT: rowsDeleted = database.delete(BackupContract.BkEvents.TABLE_NAME, selection, selectionArgs); break;
            case EVENT_ID:
                String idEvent = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                    rowsDeleted = database.delete(BkEvents.TABLE_NAME, BkEvents.Columns._ID + " =" + idEvent, null);
                else
                    rowsDeleted = database.delete(BkEvents.TABLE_NAME, BkEvents.Columns._ID + " =" + idEvent + " and (" + selection + ")", selectionArgs);
                break;
            case CONTACT: rowsDeleted = database.delete(BackupContract.BkContacts.TABLE_NAME, selection, selectionArgs); break;
            case CONTACT_ID:
                String idContact = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                    rowsDeleted = database.delete(BkContacts.TABLE_NAME, BkContacts.Columns._ID + " =" + idContact, null);
                else
                    rowsDeleted = database.delete(BkContacts.TABLE_NAME, BkContacts.Columns._ID + " =" + idContact + " and (" + selection + ")", selectionArgs);
                break;
            case SMS: rowsDeleted = database.delete(BackupContract.BkSMS.TABLE_NAME, selection, selectionArgs); break;
            case SMS_ID:
                String idSms = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                    rowsDeleted = database.delete(BkSMS.TABLE_NAME, BkSMS.Columns._ID + " =" + idSms, null);
                else
                    rowsDeleted = database.delete(BkSMS.TABLE_NAME, BkSMS.Columns._ID + " =" + idSms + " and (" + selection + ")", selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
 
        // Sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }
 
    @Override
    public String getType(Uri uri) {
        return null;
    }
 
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long id;
        int uriType = sURIMatcher.match(uri);
 
        database = dbHelper.getWritableDatabase();
        // The marker is taken out before the switch, so it never reaches the table as a column.
        // The removal changes the caller's own ContentValues object.
        boolean sqlInsertOrReplace = false;
        if (contentValues.containsKey(SQL_INSERT_OR_REPLACE)) {
        	sqlInsertOrReplace = contentValues.getAsBoolean(SQL_INSERT_OR_REPLACE);
        	contentValues.remove(SQL_INSERT_OR_REPLACE);
        }
        // Only the whole-table URIs are accepted here. An id URI such as calendars/7 matches a
        // code that has no case here and throws.
        switch (uriType){
            case CALENDAR:
            	// replace runs INSERT OR REPLACE: a row that clashes on the primary key or a
            	// unique column is deleted, and the new row is inserted. Both calls return the new
            	// row id, or -1 on error.
            	id = sqlInsertOrReplace ? database.replace(BkCalendars.TABLE_NAME, null, contentValues) : database.insert(BkCalendars.TABLE_NAME, null, contentValues);
                getContext().getContentResolver().notifyChange(uri,  null);
                return  Uri.parse(BkCalendars.TABLE_NAME + "/" + id);
            case EVENT:
            	id = sqlInsertOrReplace ? database.replace(BkEvents.TABLE_NAME, null, contentValues) : database.insert(BkEvents.TABLE_NAME, null, contentValues);
                getContext().getContentResolver().notifyChange(uri,  null);
                return Uri.parse(BkEvents.TABLE_NAME + "/" + id);
            case CONTACT:
            	id = sqlInsertOrReplace ? database.replace(BkContacts.TABLE_NAME, null, contentValues) : database.insert(BkContacts.TABLE_NAME, null, contentValues);
                getContext().getContentResolver().notifyChange(uri,  null);
                return Uri.parse(BkContacts.TABLE_NAME + "/" + id);
            case SMS:
            	id = sqlInsertOrReplace ? database.replace(BkSMS.TABLE_NAME, null, contentValues) : database.insert(BkSMS.TABLE_NAME, null, contentValues);
                getContext().getContentResolver().notifyChange(uri,  null);
                return Uri.parse(BkSMS.TABLE_NAME + "/" + id);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
 
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        int rowsUpdated;
        int uriType = sURIMatcher.match(uri);
 
        database = dbHelper.getWritableDatabase();
        switch (uriType){
            case CALENDAR:
            	// A null or empty selection updates every row of the table; the result is the
            	// number of rows changed.
            	rowsUpdated = database.update(BkCalendars.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case CALENDAR_ID:
                String idCalendar = uri.getLastPathSegment();
                // Uses the same id-then-selection combination as delete, for example _id =3 and
                // (version < ?).
                if(TextUtils.isEmpty(selection))
                    rowsUpdated = database.update(BkCalendars.TABLE_NAME, contentValues, BkCalendars.Columns._ID + " =" + idCalendar, null);
                else
                    rowsUpdated = database.update(BkCalendars.TABLE_NAME, contentValues, BkCalendars.Columns._ID + " =" + idCalendar + " and (" + selection + ")", selectionArgs);
                break;
            case EVENT:
                rowsUpdated = database.update(BkEvents.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case EVENT_ID:
                String idEvent = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                    rowsUpdated = database.update(BkEvents.TABLE_NAME, contentValues, BkEvents.Columns._ID + " =" + idEvent, null);
                else
                    rowsUpdated = database.update(BkEvents.TABLE_NAME, contentValues, BkEvents.Columns._ID + " =" + idEvent + " and (" + selection + ")", selectionArgs);
                break;
            case CONTACT:
            	rowsUpdated = database.update(BkContacts.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case CONTACT_ID:
                String idContact = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                    rowsUpdated = database.update(BkContacts.TABLE_NAME, contentValues, BkContacts.Columns._ID + " =" + idContact, null);
                else
                    rowsUpdated = database.update(BkContacts.TABLE_NAME, contentValues, BkContacts.Columns._ID + " =" + idContact + " and (" + selection + ")", selectionArgs);
                break;
            case SMS:
            	rowsUpdated = database.update(BkSMS.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case SMS_ID:
                String idSms = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                    rowsUpdated = database.update(BkSMS.TABLE_NAME, contentValues, BkSMS.Columns._ID + " =" + idSms, null);
                else
                    rowsUpdated = database.update(BkSMS.TABLE_NAME, contentValues, BkSMS.Columns._ID + " =" + idSms + " and (" + selection + ")", selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent even when rowsUpdated is 0.
        getContext().getContentResolver().notifyChange(uri,  null);
        return rowsUpdated;
    }
}

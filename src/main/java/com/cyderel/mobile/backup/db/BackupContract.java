/*
 * Holds the names that the provider and the SQLite helper share: the provider authority and, for
 * each of the four backup tables, its table name, content URI, MIME strings and column names.
 * BackupContentProvider maps each CONTENT_URI, and CONTENT_URI followed by '/id', to a table
 * through these names. BackupSQLiteOpenHelper builds its create statements from the Columns
 * constants.
 */
package com.cyderel.mobile.backup.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class BackupContract {
 
    /**
     * Not final. Each CONTENT_URI reads it when its nested class is first initialized, so
     * reassigning it afterwards leaves URIs that are already built unchanged.
     */
    public static String AUTHORITY = "com.cyderel.mobile.mobilesecurity.db.contentprovider.backup";

    public static final class BkSMS{
 
        public static final String TABLE_NAME = "sms";

        public static Uri CONTENT_URI = Uri.parse(new StringBuilder().append("content://").append(AUTHORITY).append("/").append(TABLE_NAME).toString());

        /**
         * CURSOR_DIR_BASE_TYPE is "vnd.android.cursor.dir", giving
         * "vnd.android.cursor.dir/vnd.com.cyderel.provider.backup.sms". The item type uses
         * "vnd.android.cursor.item".
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +"/" +"vnd.com.cyderel.provider.backup.sms";
        public static final String CONTENT_ITEM_TYPE =  ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"+ "vnd.com.cyderel.provider.backup.sms";
 
        /**
         * BaseColumns supplies _ID, whose value is "_id", and the provider builds its id
         * conditions from it.
         */
        public static final class Columns implements BaseColumns  {

            public static final String ANDROID_ID ="android_id";
            public static final String SERVER_ID="server_id";
            public static final String HASH="hash";
            public static final String VERSION="version";
        }
    }
    /**
     * Contacts rows add two columns to the shared four: DEVICE_SERVER_ID and LOOKUP_ID, both
     * created as TEXT.
     */
    public static final class BkContacts{
 
        public static final String TABLE_NAME = "contacts";

        public static Uri CONTENT_URI = Uri.parse(new StringBuilder().append("content://").append(AUTHORITY).append("/").append(TABLE_NAME).toString());

        public static final String CONTENT_TYPE =  ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + "vnd.com.cyderel.provider.backup.contacts";
        public static final String CONTENT_ITEM_TYPE =  ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"+ "vnd.com.cyderel.provider.backup.contacts";
        public static final class Columns implements BaseColumns  {
 
            public static final String ANDROID_ID = "android_id";
            public static final String SERVER_ID = "server_id";
            public static final String HASH="hash";
            public static final String VERSION="version";
            public static final String DEVICE_SERVER_ID="device_server_id";
            public static final String LOOKUP_ID="lookup_id";
        }

    }
    /**
     * Event rows add CALENDAR_ANDROID_ID, created as INTEGER, and CALENDAR_SERVER_ID, created as
     * TEXT.
     */
    public static final class BkEvents{
 
        public static final String TABLE_NAME = "events";

        public static Uri CONTENT_URI = Uri.parse(new StringBuilder().append("content://").append(AUTHORITY).append("/").append(TABLE_NAME).toString());

        public static final String CONTENT_TYPE =  ContentResolver.CURSOR_DIR_BASE_TYPE + "/"+"vnd.com.cyderel.provider.backup.events";
        public static final String CONTENT_ITEM_TYPE =  ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"+"vnd.com.cyderel.provider.backup.events";
 
        /**
         * The helper builds the events table from the BkCalendars names, which have the same
         * string values as the first four constants here.
         */
        public static final class Columns implements BaseColumns  {
 
            public static final String ANDROID_ID ="android_id";
            public static final String SERVER_ID="server_id";
            public static final String HASH="hash";
            public static final String VERSION="version";
            public static final String CALENDAR_ANDROID_ID="calendar_android_id";
            public static final String CALENDAR_SERVER_ID="calendar_server_id";
        }
    }
    /**
     * Calendars has only the four shared columns, and the helper makes ANDROID_ID its INTEGER
     * PRIMARY KEY.
     */
    public static final class BkCalendars{
 
        public static final String TABLE_NAME = "calendars";

        public static Uri CONTENT_URI = Uri.parse(new StringBuilder().append("content://").append(AUTHORITY).append("/").append(TABLE_NAME).toString());

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"+ "vnd.com.cyderel.provider.backup.calendars";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"+ "vnd.com.cyderel.provider.backup.calendars";
 
        public static final class Columns implements BaseColumns  {

            public static final String ANDROID_ID ="android_id";
            public static final String SERVER_ID="server_id";
            public static final String HASH="hash";
            public static final String VERSION="version";
        }
 
    }
 
}

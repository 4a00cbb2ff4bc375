/*
 * Names the content-provider authority, URI, MIME types and column names for the calls-and-SMS
 * log. BGSQLiteOpenHelper builds the callsandsms table from these column names.
 */
package com.cyderel.mobile.mobilesecurity.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class LogsContract {
    public static String AUTHORITY = "com.cyderel.mobile.mobilesecurity.db.contentprovider";


    public static class CallsAndSms {

        public static final int TYPE_CALL = 0;
        public static final int TYPE_SMS = 1;

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.cyderel.provider.callsandsms";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.cyderel.provider.callsandsms";

        public static Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/"
                + "callsandsms");
        /**
         * _ID ("_id") comes from BaseColumns and serves as the table's autoincrement key.
         */
        public static final class Columns implements BaseColumns {
            public static final String CALLER_INFO = "callerInfo";
            public static final String CALLER_NUMBER = "callerNumber";
            public static final String DIRECTION = "callDirection";
            public static final String DATE = "date";
            public static final String ANDROID_ID = "androidid";
            public static final String CALL_OR_SMS = "callorsms";
            public static final String CONTENT = "content";
            public static final String BLOCKED = "blocked";

            /**
             * Newest first. DATE is stored as TEXT in the table, so rows are ordered by text
             * comparison of the stored strings.
             */
            public static final String DEFAULT_SORT_ORDER = DATE + " DESC";

        }
    }

}

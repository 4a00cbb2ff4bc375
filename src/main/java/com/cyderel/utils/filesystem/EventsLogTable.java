/*
 * Names the event log table and its columns; the _ID key column comes from BaseColumns.
 */
package com.cyderel.utils.filesystem;

import android.provider.BaseColumns;

public class EventsLogTable implements BaseColumns {
	public static final String TABLE_NAME = "EventLog";
	public static final String LOG_TEXT = "logtext";
	public static final String DATE = "date";
	public static final String TYPE = "type";
}

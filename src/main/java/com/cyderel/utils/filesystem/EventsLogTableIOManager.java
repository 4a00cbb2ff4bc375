package com.cyderel.utils.filesystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyderel.utils.logging.EventTypes;

import java.io.IOException;
import java.util.ArrayList;

/**
 * this class manages the reads+writes from a database with a table used for storing events locally, before it can be sent to the server.
 */
public class EventsLogTableIOManager
{
	public DatabaseManager databaseManager = null;
		
	/**
	 * last event date returned by any method, used to provide other methods with a proper filter for dates 
	 * for performing filtered queries on the database (for example, getting all events added to the database after the last returned event.
	 */
	public long lastReturnedDate = 0;

	/**
	 * date of the newest event uploaded, the filter of the upload query; moved only when an upload succeeds.
	 */
	public long uploadedDate = 0;
	
	/**
	 * used to construct the table manager. The accessing context should be provided and the last events date returned. 
	 * This parameter is used for providing a filter for some of the queries performed on the table.
	 */
	public EventsLogTableIOManager(Context context, long last_returned_date)
	{
		// Constructing the helper does not open the database. That happens on the first
		// getReadableDatabase or getWritableDatabase call.
		databaseManager = new DatabaseManager(context);
		lastReturnedDate = last_returned_date;
		uploadedDate = last_returned_date;
	}
	
	/**
	 *  Extracts the column values from the cursor and using them creates EventsLogEntry's and returns them in an ArrayList.
	 *  All of this data exctraction and object creation happens in a loop until the cursor reaches the last line. 
	 */
	private ArrayList<EventsLogEntry> GetDataFromCursor(Cursor cursor) throws NullPointerException
	{
		// GetEventsLogs relies on this exception to turn a null cursor into an empty list.
		if(null == cursor)
		{
			throw new NullPointerException("input parameter cursor must not be null");
		}
		
		ArrayList<EventsLogEntry> result = new ArrayList<EventsLogEntry>();
		// moveToFirst returns false on an empty cursor, so no rows give an empty list, never null.
		boolean more_data = cursor.moveToFirst();
		
		while(true == more_data)
		{
			EventsLogEntry new_entry = new EventsLogEntry();
			try
			{
				// A missing column throws IllegalArgumentException. That row is dropped without
				// touching the date marker, and the loop goes on to the next row.
				new_entry.eventText = cursor.getString(cursor.getColumnIndexOrThrow(EventsLogTable.LOG_TEXT));
				new_entry.date = cursor.getLong(cursor.getColumnIndexOrThrow(EventsLogTable.DATE));
				// The type column holds an EVENT_TYPE ordinal. A value with no matching constant
				// leaves type null.
				new_entry.type = EventTypes.GetEventTypeFromIndex(cursor.getInt(cursor.getColumnIndexOrThrow(EventsLogTable.TYPE)));
				
				// Every row returned, from any query, advances the marker. Uploads filter on
				// uploadedDate instead.
				UpdateLastEventReturnedDate(new_entry.date);
				result.add(new_entry);
			}
			catch(IllegalArgumentException invalid_name_exception)
			{
				
			}
			
			more_data = cursor.moveToNext();
		}
		
		return result;
	}
	
	/**
	 * uses the passed filter to get an array of events from the database. 
	 * Because the created query, passes the selection string to the databases method, certain illegal characters may need to be 
	 * escapped in the selection string or this method will fail. 
	 */
	private ArrayList<EventsLogEntry> GetEventsLogs(String selection)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<EventsLogEntry> data = null;
		
		db = this.databaseManager.getReadableDatabase();
		
		String[] projection =
			{ 
				EventsLogTable.LOG_TEXT,
				EventsLogTable.DATE,
				EventsLogTable.TYPE
			};
        
        // Newest first. Rows written without a timestamp (date 0) come last.
        String sortOrder =
        		EventsLogTable.DATE + " DESC";

        // selectionArgs is null, so the selection string is used verbatim as the WHERE clause. The
        // callers here only embed numbers in it.
        cursor = db.query(
        	EventsLogTable.TABLE_NAME,  // The table to query
            projection,                               // The columns to return
            selection,                                // The columns for the WHERE clause
            null,                                     // The values for the WHERE clause
            null,                                     // don't group the rows
            null,                                     // don't filter by row groups
            sortOrder                                 // The sort order
        );
        
        try
        {
        	data = GetDataFromCursor(cursor);
        }
        catch(NullPointerException npe)
        {
        	// if the cursor was null an NPE will be thrown and return an empty array from the exception. This will prevent the method 
        	// from returning null references.
        	data = new ArrayList<EventsLogEntry>();
        }
        finally
        {
        	// Closes the cursor whether or not extraction succeeded.
        	cursor.close();
        }
        
		return data;
	}
	
	/**
	 * keeps the newest event date returned so far by the table.
	 */
	private void UpdateLastEventReturnedDate(long latest_returned_event_date)
	{
		// The marker only moves forward. With a marker of 1000, rows dated 900 leave it at 1000.
		if(latest_returned_event_date > this.lastReturnedDate)
		{
			this.lastReturnedDate = latest_returned_event_date;
		}
	}
	
	/**
	 * returns an array of events of all types.
	 */
	public ArrayList<EventsLogEntry> GetAllEventsLog()
	{
		// A null selection returns every row.
		return GetEventsLogs(null);
	}
	
	/**
	 * returns an array of events of the specified type. 
	 */
	public ArrayList<EventsLogEntry> GetEventsLogsByType(int event_type)
	{
		// Specify the filter to use when performing the query 
		// it will specify a WHERE clause with a condition = type.
		String selection = 
                EventsLogTable.TYPE + " = " + Integer.toString(event_type);
		
		return GetEventsLogs(selection);
	}
	
	/**
	 * returns an array of events of the specified type added to the database after the last uploaded event date. 
	 */
	public ArrayList<EventsLogEntry> GetEventsLogsByTypeFromLastDate(int event_type)
	{
		// Specify the filter to use when performing the query 
		// it will specify a WHERE clause with a condition = type and date > last uploaded date.
		String selection = 
				EventsLogTable.TYPE + " = " + Integer.toString(event_type)
						+ " AND " + EventsLogTable.DATE + " > " + Long.toString(this.uploadedDate);
		
		// The comparison is strict, so an event with exactly the mark's date is excluded. With
		// the mark at -1 (nothing saved), every row matches, including date 0. A repeat call
		// returns the same events until an upload succeeds.
		return GetEventsLogs(selection);
	}
	
	/**
	 * returns the last time an event was retrieved by the database, or the date given to the constructor if no newer event was returned. 
	 */
	public long GetLastReturnedEventDate()
	{
		return this.lastReturnedDate;
	}
	
	/**
	 * writes a new event log into the database using the specified information.
	 * @throws IOException 
	 */
	public void WriteEventLog(String text, long time, int event_type) throws IOException
	{
		// Gets the data repository in write mode
		SQLiteDatabase db = this.databaseManager.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(EventsLogTable.LOG_TEXT, text);
		values.put(EventsLogTable.DATE, time);
		values.put(EventsLogTable.TYPE, event_type);
		

		// Insert the new row, returning the primary key value of the new row
		long newRowId =  db.insert(EventsLogTable.TABLE_NAME, null, values);
		
		// insert reports failure by returning -1 rather than throwing. Convert that into
		// IOException so callers see it.
		if(-1 == newRowId)
		{
			throw new IOException("could not write into database");
		}
		
		return;
	}

	
}

package com.cyderel.utils.logging;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.utils.filesystem.EventsLogEntry;
import com.cyderel.utils.filesystem.EventsLogTableIOManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * it is recommended to use this class as a singleton, at one situation we might have more than one instance
 * of this running and we will have cache synch issues. we are using sinlgetone pattern to instanciate this a single time. 
 * 
 */
public class EventsLoggingManager 
{
	/**
	 * Set only by getInstance. The static write methods and the query methods all go through this
	 * field.
	 */
	public static EventsLoggingManager instance;
	
	
	public EventsLogTableIOManager tableIOManager;

	/**
	 * this is the lates't event in the events log, if no events have ever been
	 * added to the event log it will be -1 (initial)
	 */
	public long lastEventDate = -1;

	public Context context;

	public EventsLoggingManager(Context context) 
	{	
		super();
		this.context = context;
		// The table markers start at the last saved date, or -1 when none was ever saved.
		this.tableIOManager = new EventsLogTableIOManager(context, GetLastEventUploadedDate());
		return;
	}

	public synchronized static void WriteEvent(String text, EventTypes.EVENT_TYPE type, boolean include_timestamp_in_event) throws IOException {
        // 0 marks an event without a timestamp. Once the marker is 0 or more, such rows never
        // match the "after last date" query.
        long time_stamp = 0;

		if(null == instance)
		{
			throw new IllegalStateException("class not instantiated!");
		}

		if(true == include_timestamp_in_event)
		{
			time_stamp = new Date().getTime();
		}
		
		// Stores the ordinal, which GetEventTypeFromIndex maps back when reading.
		int type_value = type.ordinal();
		
		instance.tableIOManager.WriteEventLog(text, time_stamp, type_value);
		
		return;
	}
	//Prevents a failed write from crashing the application
	public static synchronized void WriteEventWithTimestamp(String text, EventTypes.EVENT_TYPE type) {
		// Only IOException is caught. IllegalStateException, thrown when there is no instance,
		// still propagates.
		try {
			WriteEvent(text, type, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first caller's context is kept. Later contexts are ignored.
	 */
	public synchronized static EventsLoggingManager getInstance(Context c) {

		if (null == instance) {
			instance = new EventsLoggingManager(c);
		}

		return instance;
	}
	
	public synchronized ArrayList<EventsLogEntry> GetAllLogs() throws IOException {

		// Reads through the singleton, so this also advances the shared date marker.
		return instance.tableIOManager.GetAllEventsLog();
	}
	
	public IDataUploadInformationProvider GetDataUploadInformationProvider()
	{
		IDataUploadInformationProvider provider = null;
		
		provider = new UploadEventsProvider(instance, context);
		
		return provider;
	}
	
	public synchronized ArrayList<EventsLogEntry> GetLogsByType(EventTypes.EVENT_TYPE log_type) throws IOException
	{
		ArrayList<EventsLogEntry> data = new ArrayList<EventsLogEntry>();
		
		int type = log_type.ordinal();
		data.addAll(instance.tableIOManager.GetEventsLogsByType(type));
		//get data by type
		
		return data;
	}
	
	public synchronized ArrayList<EventsLogEntry> GetLogsByTypeForUpload(EventTypes.EVENT_TYPE log_type) throws IOException
	{
		ArrayList<EventsLogEntry> data = new ArrayList<EventsLogEntry>();
		
		int type = log_type.ordinal();
		// Returns only events newer than the uploaded mark. The mark moves only through
		// SaveLastEventDate.
		data.addAll(instance.tableIOManager.GetEventsLogsByTypeFromLastDate(type));
		//get data by type
		
		return data;
	}
	
	/**
	 *  this method saves the latest event added persistent data so it can be used later for uploads. 
	 */
	public void SaveLastEventDate()
	{
		// Called on a successful upload: the uploaded mark moves to the newest date returned.
		this.lastEventDate = instance.tableIOManager.GetLastReturnedEventDate();
		instance.tableIOManager.uploadedDate = this.lastEventDate;
		
		SharedPreferences sharedPref = context.getSharedPreferences("events", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		editor.putLong("last_value", this.lastEventDate);
	    // apply writes asynchronously, so if the process dies right after this, the saved value
	    // can be lost.
	    editor.apply();
		
		return;
	}
	
	/**
	 * returns the last uploaded event date from persistent caching. This is the offset that should be used when getting log data that needs to be uploaded, 
	 * in order to upload any data that wasn't uploaded from the files. If the return value of this method is -1, it means that no event was ever uploaded from 
	 * this device and that the uploaded should mark the beggining of reading events from files for upload.
	 */
	private long GetLastEventUploadedDate()
	{
		long uploaded_date = -1;
		
		SharedPreferences sharedPref = this.context.getSharedPreferences("events", Context.MODE_PRIVATE);
		
		// -1 means no date was ever saved.
		uploaded_date = sharedPref.getLong("last_value", -1);
		
		return uploaded_date;
	}
	
}

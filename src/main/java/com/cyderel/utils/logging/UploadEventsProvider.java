/*
 * Supplies queued event log entries for bulk upload and reacts to the server's reply.
 * GetNextDataToUpload gathers entries of every event type from EventsLoggingManager into one JSON
 * array. ActOnResponse records the last event date on success, or writes false to the upload flag
 * in shared preferences for certain client errors. No state is kept between calls apart from the
 * manager and context passed in.
 */
package com.cyderel.utils.logging;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.utils.filesystem.EventsLogEntry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * This class implements the log of events feature: uploading the data to the server
 *
 */

public class UploadEventsProvider implements IDataUploadInformationProvider
{

	public EventsLoggingManager eventsLoggingManager = null;
	public String uploadFlagKey = "flagUploadData";
	public String preferencesName = "AMIS_UPLOAD_DATA";
	public Context context = null;
	
	public UploadEventsProvider (EventsLoggingManager aEventsLoggingManager, Context aContext)
	{
		super();
		eventsLoggingManager = aEventsLoggingManager;
		context = aContext;
	}
	
	@Override
	public boolean IsProviderFeatureEnabled() 
	{
		// Always on
		return true;
	}

	@Override
	public boolean IsProviderRunning() 
	{
		return false;
	}

	@Override
	public Object GetNextDataToUpload() 
	{
		ArrayList<EventsLogEntry> logEntryList = null;
		EventTypes.EVENT_TYPE[] availableTypes = EventTypes.EVENT_TYPE.values();
		
		JSONArray allData = new JSONArray();
		
		for(EventTypes.EVENT_TYPE eventType : availableTypes)
		{
			try 
			{
				// An IOException for one type is logged and only that type is skipped, so the
				// remaining types still add their entries.
				logEntryList = eventsLoggingManager.GetLogsByTypeForUpload(eventType);
			} 
			catch (IOException anException) 
			{
				ExceptionManager.LogErrorH(anException);
				continue;
			}
			
			for(EventsLogEntry entry : logEntryList)
			{
				allData.put(entry.GetAsJson());
			}
		}

		// Null rather than an empty array means there is nothing to send. If every type returns no
		// entries, the length stays 0 and null is returned. With 3 entries of one type and 2 of
		// another, a five-element array is returned.
		Object result = null;
		if(0 != allData.length())
		{
			result = allData;
		}
	
		return result;
	}

	@Override
	public void ResetProvider() 
	{
	}

	@Override
	public boolean IsMoreDataAvailable() 
	{
		return false;
	}

	@Override
	public void ActOnResponse(int HTTPResponseCode, String responseMessage) 
	{
				
		// Any code not listed, such as 500, changes neither the saved event date nor the upload
		// flag.
		switch(HTTPResponseCode)
		{
		
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_CREATED:
			eventsLoggingManager.SaveLastEventDate();
			break;

		// these responses disable further uploads
		case HttpURLConnection.HTTP_UNAUTHORIZED:
		case HttpURLConnection.HTTP_NOT_FOUND:
		case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
		case 422:	
			
			// Writes false under uploadFlagKey in the preferencesName file. apply() stores the
			// change in the background and does not report failure.
			SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(uploadFlagKey, false);
		    editor.apply();
		    
			break;
					
		}	
		
	}

	@Override
	public String GetUploadPath()
	{
		String returnString = "";
		returnString = "/events/bulk";
		
		return returnString;		
	}

}

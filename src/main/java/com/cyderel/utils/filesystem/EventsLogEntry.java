/*
 * Holds one event read back from the log table and renders it as a JSON object keyed description,
 * eventType and date; ID is not written into it.
 */
package com.cyderel.utils.filesystem;

import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.ExceptionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsLogEntry {
	
	public long ID;
	public long date;
	public String eventText;
	public EventTypes.EVENT_TYPE type;
	
	public JSONObject GetAsJson()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("description", this.eventText);
			// toString gives the label, so ATT is written as ANTITHEFT.
			obj.put("eventType", this.type.toString());
			obj.put("date", this.date);
			
		}catch(JSONException jse)
		{
			ExceptionManager.LogErrorL(jse);
			jse.printStackTrace();
		}
		return obj;
	}

}

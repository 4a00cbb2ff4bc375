/*
 * Backs up the device's calendars to a REST server, or restores them from one, and reports through
 * the base hooks startOperation and endOperation and the flags hasErrors and shouldStop. Backup
 * reads calendars through CalendarManager's static state and lists. It then posts new calendars
 * one at a time, sends changed ones in one bulk PUT and deletes removed ones. Next, for each row
 * in the local BkCalendars table, it pushes event additions, updates and deletions in batches of
 * BackupManager.uploadLimit. Restore fetches one device's calendar list, then pages through each
 * calendar's events. Both runs give CalendarManager a context and load persisted metadata before
 * reading its lists.
 */
package com.cyderel.mobile.backup.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.R;
import com.cyderel.mobile.backup.db.BackupContract;
import com.cyderel.mobile.backup.entity.calendar.BGCalendar;
import com.cyderel.mobile.backup.entity.calendar.Event;
import com.cyderel.mobile.backup.error.ServerError;
import com.cyderel.mobile.backup.retrofit.BackupRetrofitService;
import com.cyderel.mobile.backup.retrofit.ServiceFactory;
import com.cyderel.utils.BGLog;
import com.cyderel.utils.logging.ExceptionManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class BackupOperationCalendar extends BackupOperation {
	public static final String TAG = "BackupOperationCalendar";
	
	/**
	 * Fixed English title, unlike operationText, which the constructors build from a localized
	 * resource.
	 */
	public final String operationTitle = "Calendar";
	
	@Override
	public String getOperationTitle() {
		return operationTitle;
	}

    /**
     * elementSingular and elementPlural hold resource ids, not text; the constructors resolve
     * elementPlural into operationText.
     */
    public final int elementSingular = R.string.event_singular;
	@Override
	public int getElementSingular() {
		return elementSingular;
	}
	public final int elementPlural = R.string.event_plural;
	@Override
	public int getElementPlural() {
		return elementPlural;
	}
	
	/**
	 * Serves resources, the content resolver and LicenseTools lookups in both runs.
	 */
	public Context context;
	
	/**
	 * Sets no device server id; doBackup addresses the current device through
	 * LicenseTools.getDeviceIdStored, while doRestore reads getDeviceServerId.
	 */
	public BackupOperationCalendar(Context context, int type) {
		this.context = context;
		this.type = type;

        String localizedElementsText = this.context.getResources().getString(elementPlural);
        // Upper-cases only the first letter, so a plural of "events" becomes "Events"; the
        // resource must be non-empty or substring(0,1) throws.
        operationText = localizedElementsText.substring(0,1).toUpperCase()+localizedElementsText.substring(1);
	}
	
	/**
	 * deviceServerId picks whose backup doRestore reads, since its URLs are built from
	 * getDeviceServerId.
	 */
	public BackupOperationCalendar(Context context, int type, String deviceServerId, String deviceName) {
		this.context = context;
		this.type = type;
		this.deviceName = deviceName;
		setDeviceServerId(deviceServerId);

        String localizedElementsText = this.context.getResources().getString(elementPlural);
        operationText = localizedElementsText.substring(0,1).toUpperCase()+localizedElementsText.substring(1);
	}

	@Override
	public synchronized boolean doBackup(){
		BGLog.Log(TAG, "calendar backup started", 3);
		// Mode 0 marks a backup; doRestore passes 1.
		startOperation(context, 0);

        Gson gsonHandler = new Gson();
		CalendarManager.setContext(context);
		// Persisted metadata is loaded before calendars are read; the add loop later looks entries
		// up in CalendarManager.persistedCalendarIDs.
		CalendarManager.getPersistedCalendarMetadata();

        // Only the null check is used; the list itself is not kept here.
        boolean readable = CalendarManager.getAllCalendars(true, this) != null;

        if (shouldStop) {
            return false;
        }
        // Nothing readable (no calendar permission): the run ends with errors and sends nothing.
        if (!readable) {
            hasErrors = true;
            endOperation(context, 0);
            return true;
        }

        // The steps below read CalendarManager.calendarsToAdd, calendarsToUpdate and
        // calendarsToDelete.
        CalendarManager.updateCalendars(this);

		// The null third argument targets the current device; doRestore passes the device server
		// id there.
		BackupRetrofitService service = ServiceFactory.getBackupRetrofitServiceInstance(LicenseTools.getUserNameFromServer(context), context, null);
		String relativeUrl = LicenseTools.getDeviceIdStored(context)+"/calendars";

        // One POST per new calendar, with shouldStop checked before each, so a stop leaves the
        // rest unsent.
        for(int i = 0; i < CalendarManager.calendarsToAdd.size(); i++) {
            if (shouldStop) {
                return false;
            }

            BGCalendar calendar = CalendarManager.calendarsToAdd.get(i);
			Call<ResponseBody> call = service.postCalendar(relativeUrl,calendar);
			try {
				Response<ResponseBody> response = call.execute();
				int statusCode = response.code();
				
				if(response.isSuccessful()) {
					// The server id is the last path segment of href, so an href ending in
					// "/calendars/42" yields "42".
					JsonObject jsonObj = JsonParser.parseString(response.body().string()).getAsJsonObject();
					JsonElement href = jsonObj.get("href");
					
					if(href != null) {
						String serverId = href.getAsString();
						serverId = serverId.substring(serverId.lastIndexOf('/')+1);
						
						// Keyed by the Android id as a string; the entry receives the server id
						// and supplies the hash stored in the local row.
						CalendarIDsEntity calMetdata = CalendarManager.persistedCalendarIDs.get(String.valueOf(calendar.androidId));
						calMetdata.serverResID = serverId;
						
						ContentValues val = new ContentValues();
						val.put("android_id",calendar.androidId);
						val.put("server_id",serverId);
						val.put("hash",calMetdata.hash);
						val.put("version",0);
						// This row links the Android calendar to its server id; the event phase
						// below iterates these rows.
						context.getContentResolver().insert(BackupContract.BkCalendars.CONTENT_URI, val);
						
					} else {
						// A success status without href is read as a ServerError body.
						ServerError error = gsonHandler.fromJson(jsonObj, ServerError.class);
						if(error != null) {
							processError(context, error);
						}
                        hasErrors = true;
					}
					
				} else {
					String error = response.errorBody().string();
					processError(context, error);
                    hasErrors = true;
				}
				
			} catch (IOException e) {
                hasErrors = true;
				e.printStackTrace();
			}
		}
		
		// All changed calendars go in one request; processResponse gets the same list that was
		// sent so it can match the results.
		if(CalendarManager.calendarsToUpdate != null && CalendarManager.calendarsToUpdate.size()>0) {

            if (shouldStop) {
                return false;
            }

            // Appending is harmless because the event phase rebuilds relativeUrl from scratch.
            relativeUrl = relativeUrl+"/bulk";
			JsonElement jsonObject = CalendarManager.getChangedCalendars();
			RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
			Call<ResponseBody> call = service.putCalendarsBulk(relativeUrl,body);
			try {
				Response<ResponseBody> response = call.execute();
				int statusCode = response.code();
				
				if(response.isSuccessful()) {
					String responseString = response.body().string();
					CalendarManager.processResponse(responseString, CalendarManager.calendarsToUpdate, true, this);
				} else {
					String error = response.errorBody().string();
					processError(context, error);
                    hasErrors = true;
				}
				
			} catch (IOException e) {
                hasErrors = true;
				e.printStackTrace();
				ExceptionManager.LogErrorH(e);
			}
		}
		
		// Each deletion is its own request; the local row is removed only after the server
		// confirms, and failures are printed without setting hasErrors.
		if(CalendarManager.calendarsToDelete != null ) {
			for(int i = 0; i < CalendarManager.calendarsToDelete.size(); i++) {
                if (shouldStop) {
                    return false;
                }

                String serverCalId = CalendarManager.calendarsToDelete.get(i);
				
				String deleteUrl = LicenseTools.getDeviceIdStored(context)+"/calendars/"+serverCalId;
				try {
					Call<ResponseBody> call = service.deleteCalendar(deleteUrl, serverCalId);
					Response<ResponseBody> response = call.execute();
					if(response.isSuccessful()) {
						String deleteResponse = response.body().string();
						context.getContentResolver().delete(BackupContract.BkCalendars.CONTENT_URI, "server_id=?", new String[]{serverCalId});
						BGLog.Log(TAG, "response: "+deleteResponse, 3);
					} else {
						// Sends a failed delete to the catch below, so the local row is kept.
						throw new Exception("error deleting calendar");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The event add, update and delete blocks below sit inside this cursor loop, so they run
		// once per stored calendar, including ones inserted above.
		int i = 0;
		lastOperationQuantity = 0;
		Cursor calendars = context.getContentResolver().query(BackupContract.BkCalendars.CONTENT_URI, null, null, null, null);
		String calendarServerResID = "";
		while(calendars.moveToNext()) {
            if (shouldStop) {
                calendars.close();
                return false;
            }

			calendarServerResID = calendars.getString(calendars.getColumnIndex("server_id"));
			long calendarAndroidID = calendars.getLong(calendars.getColumnIndex("android_id"));
			// Refreshes eventsToAdd, eventsToUpdate and eventsToDelete for this calendar before
			// they are read.
			CalendarManager.updateEvents(calendarAndroidID);
		
		// All three event blocks for this calendar share this bulk URL.
		relativeUrl = LicenseTools.getDeviceIdStored(context)+"/calendars/"+calendarServerResID+"/events/bulk";
		
		if(CalendarManager.eventsToAdd != null && CalendarManager.eventsToAdd.size()>0) {
			i = 0;
			while(i<CalendarManager.eventsToAdd.size()) {

                if (shouldStop) {
                    calendars.close();
                    return false;
                }

				// end is min(i + uploadLimit, size), so 250 events with a limit of 100 go as
				// [0,100), [100,200), [200,250); uploadLimit must be positive or i never advances.
				int end = ((i+ BackupManager.uploadLimit)<CalendarManager.eventsToAdd.size())?(i+ BackupManager.uploadLimit):CalendarManager.eventsToAdd.size();

				// subList is a view of eventsToAdd, which must not change size while the batch is
				// in use.
				List<Event> cEventsToAdd = CalendarManager.eventsToAdd.subList(i, end);
				
				BGLog.Log(TAG, "contacts to add: "+i+" - "+end, 3);
				
				Call<ResponseBody> call = service.postEventsBulk(relativeUrl, cEventsToAdd);
				try {
					Response<ResponseBody> response = call.execute();
					if(response != null && response.isSuccessful()) {
						String responseString = response.body().string();
						// The batch sent and the calendar's server id let the response be matched;
						// the flag is false here and true in the update block.
						CalendarManager.processEventsResponse(responseString, cEventsToAdd, calendarServerResID, false, this);
					} else {
						String error = response.errorBody().string();
						processError(context, error);
                        hasErrors = true;
					}
					
				} catch (IOException e) {
                    hasErrors = true;
					e.printStackTrace();
				}
				
				// Advances even after a failed batch, so nothing is retried in this run.
				i = end;
			}
		}
		
		if(CalendarManager.eventsToUpdate != null && CalendarManager.eventsToUpdate.size()>0) {
			i = 0;
			while(i<CalendarManager.eventsToUpdate.size()) {

                if (shouldStop) {
                    calendars.close();
                    return false;
                }

				int end = ((i+ BackupManager.uploadLimit)<CalendarManager.eventsToUpdate.size())?(i+ BackupManager.uploadLimit):CalendarManager.eventsToUpdate.size();
				
				List<Event> cEventsToAdd = CalendarManager.eventsToUpdate.subList(i, end);
				
				// Updates are sent as JSON built by getChangedEvents through a bulk PUT.
				JsonElement jsonObject = CalendarManager.getChangedEvents(cEventsToAdd);
				RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
				Call<ResponseBody> call = service.putEventsBulk(relativeUrl,body);
				try {
					Response<ResponseBody> response = call.execute();
					if(response != null && response.isSuccessful()) {
						String responseString = response.body().string();
						CalendarManager.processEventsResponse(responseString, cEventsToAdd, calendarServerResID, true, this);
					} else {
						String error = response.errorBody().string();
						processError(context, error);
                        hasErrors = true;
					}
					
				} catch (IOException e) {
                    hasErrors = true;
					e.printStackTrace();
				}
				
				i = end;
			}
		}
		
		if(CalendarManager.eventsToDelete != null && CalendarManager.eventsToDelete.size()>0) {
			i = 0;
			while(i<CalendarManager.eventsToDelete.size()) {
                if (shouldStop) {
                    calendars.close();
                    return false;
                }

				int end = ((i + BackupManager.uploadLimit)<CalendarManager.eventsToDelete.size())?(i + BackupManager.uploadLimit):CalendarManager.eventsToDelete.size();
				
				List<String> eventsToDelete = CalendarManager.eventsToDelete.subList(i, end);		
				
				try {
					CalendarManager.getDeletedEvents(eventsToDelete).toString();
					// The ids sent are server ids, matching the server_id column cleared below.
					Call<ResponseBody> call = service.deleteEventsBulk(relativeUrl, eventsToDelete);
					Response<ResponseBody> response = call.execute();
					if(response != null && response.isSuccessful()) {
						String deleteResponse = response.body().string();
						BGLog.Log(TAG, "response: "+deleteResponse, 3);
						// Result j is matched to the j-th id sent: a reply of ["NO_CONTENT", "x"]
						// for ids [a, b] removes only a's BkEvents row.
						JsonArray array = JsonParser.parseString(deleteResponse).getAsJsonArray();
						for(int j = 0; j < array.size(); j++) {
							String val = array.get(j).getAsString();
							if(val.equals("NO_CONTENT")) {
								String eventID = eventsToDelete.get(j);
								context.getContentResolver().delete(BackupContract.BkEvents.CONTENT_URI, "server_id=?", new String[]{eventID});
							}
						}
					} else {
						// Failed event deletions are printed only and do not set hasErrors.
						throw new Exception("error deleting events");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					
				i = end;
			}
		}
		}
		// Every early return above closes the cursor itself before leaving.
		calendars.close();
		
		
		endOperation(context, 0);

		return true;
	}

	@Override
	public synchronized boolean doRestore() {
		startOperation(context, 1);
        try {
            CalendarManager.context = context;
            CalendarManager.getPersistedCalendarMetadataForRestore();
        } catch (SecurityException ex) {
            ex.printStackTrace();
            shouldStop = true;
        }

        if (shouldStop) {
            return false;
        }

        BackupRetrofitService service = ServiceFactory.getBackupRetrofitServiceInstance(LicenseTools.getUserNameFromServer(context), context, getDeviceServerId());
		String relativeUrl = LicenseTools.getUserIdStored(context)+"/devices/"+getDeviceServerId()+"/calendars?expand=true";
		
		try {
			Call<ResponseBody> call = service.getCalendars(relativeUrl);
			Response<ResponseBody> response = call.execute();
			if(response.isSuccessful()) {
				String responseString = response.body().string();
				
				// The loop below reads CalendarManager.restoredCalendarData, whose entries are
				// Object[] with the server id at 0 and the Android id at 1.
				CalendarManager.processResponseGet(responseString, this);
			} else {
				String error = response.errorBody().string();
                processError(context, error);
                hasErrors = true;
			}
		} catch(Exception e) {
            hasErrors = true;
			e.printStackTrace();
			ExceptionManager.LogErrorH(e);
		}
		
		lastOperationQuantity = 0;
		if(CalendarManager.restoredCalendarData != null) {
			for(Object[] calData : CalendarManager.restoredCalendarData) {
                if (shouldStop) {
                    return false;
                }

                String calendarServerID = (String)calData[0];
				long calendarAndroidID = (long)calData[1];
				// Paging goes on while processResponseGetEvents returns a positive value: positive
				// results for pages 0–2 and 0 for page 3 make four requests.
				int page = 0;
				boolean hasMoreEvents = true;
				while(hasMoreEvents) {
                    if (shouldStop) {
                        return false;
                    }

					relativeUrl = LicenseTools.getUserIdStored(context)+"/devices/"+getDeviceServerId()+"/calendars/"+calendarServerID +"/events?expand=true&page="+page+"&limit="+BackupManager.uploadLimit;
					try {
						Call<ResponseBody> call = service.getEvents(relativeUrl);
						Response<ResponseBody> response = call.execute();
						if(response.isSuccessful()) {
							String responseString = response.body().string();
							
							int counter = CalendarManager.processResponseGetEvents(responseString, calData, this);
							page++;
							if(counter <= 0) {
								hasMoreEvents = false;
							}
						} else {
							String error = response.errorBody().string();
							processError(context, error);
							hasMoreEvents = false;
                            hasErrors = true;
						}
					} catch (Exception e) {
                        hasErrors = true;
						hasMoreEvents = false;
					}
				}
				
			}
		}
		
		// Mode 1 marks a restore, reached only when no stop was requested.
		endOperation(context, 1);

		return true;
	}
	
	//SETTERS/GETTERS
	
	@Override
	public int getState() {
		return state;
	}
	@Override
	public void setState(int state) {
		this.state = state;
	}
	
	@Override
	public int getType() {
		return type;
	}

}

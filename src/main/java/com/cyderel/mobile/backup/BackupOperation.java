/*
 * Base for one kind of backup or restore job, such as contacts or calendar. Subclasses do the
 * transfer in doBackup and doRestore. startOperation resets the per-run flags and logs the start.
 * endOperation turns hasErrors into STATE_ERRORS or STATE_STOPPED and logs a summary with the item
 * count. The error helpers read HTTP results, log server errors and set hasErrors. stop requests
 * cancellation by setting shouldStop and STATE_CANCELED. BackupManager saves state as a decimal
 * string and blocks canceled operations from starting.
 */
package com.cyderel.mobile.backup;

import app.util.text.builder.TextBuilder;

import android.content.Context;

import com.cyderel.mobile.backup.error.ServerError;
import com.cyderel.mobile.backup.httpservice.BGHTTPClient;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.cyderel.utils.logging.ExceptionManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@SuppressWarnings("unused")
public abstract class BackupOperation {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING   = 1;
    public static final int STATE_ERRORS = 4;
    public static final int STATE_INACTIVE = 5;
    
    public static final int STATE_CANCELED = 6;

    public static final int TYPE_NONE = -1;
    public static final int TYPE_BACKUP = 0;
    public static final int TYPE_RESTORE = 1;

    public static final String CONTACTS = "Contacts";
    public static final String CALENDAR = "Calendar";
    public static final String MESSAGES = "Messages";

    /**
     * These are string resource IDs passed to getString in endOperation, not counts.
     */
    public int elementSingular;
    public int elementPlural;
    public String operationTitle;
    public String operationText = "";

    public int state;
    public int type = TYPE_NONE;
    public int lastOperationQuantity;

    public boolean shouldStop = false;
    public boolean hasErrors = false;

    public String deviceServerId;
    public String deviceName = "defaultDeviceName";

    public Gson gson = new Gson();

    /**
     * New operations start as STATE_INACTIVE.
     */
    public BackupOperation() {
        gson = new Gson();
        state = STATE_INACTIVE;
    }

    public abstract boolean doBackup();

    public abstract boolean doRestore();
   
    /**
     * Records the type, logs the start and clears shouldStop, hasErrors and the item count; the
     * state is left as it was.
     */
    public void startOperation(Context context, int operationType) {
        type = operationType;
        String log;
        if (operationType == TYPE_BACKUP) {
        	log =  String.format(EventTypes.EVENT.BACKUP_STARTED.getLocalizedName(context), getOperationTitle());
        }
        else {
        	log =  String.format(EventTypes.EVENT.RESTORE_STARTED.getLocalizedName(context), getOperationTitle());
        }
		EventsLoggingManager.WriteEventWithTimestamp(log, EventTypes.EVENT_TYPE.BACKUP);
        shouldStop = false;
        hasErrors = false;
        lastOperationQuantity = 0;
    }

    /**
     * Chooses the singular element word only when exactly one item was handled, so quantity 1
     * gives elementSingular and 0 or 5 give elementPlural.
     */
    public void endOperation(Context context, int operationType) {
        if (hasErrors) {
        	setState(STATE_ERRORS);
        	String log;
        	if (operationType == TYPE_BACKUP) {
        		log = EventTypes.EVENT.BACKUP_COMPLETED_ERROR.getLocalizedName(context) ;
        	}
        	else {
        		log = EventTypes.EVENT.RESTORE_COMPLETED_ERROR.getLocalizedName(context) ;
        	}
			EventsLoggingManager.WriteEventWithTimestamp(String.format(log,
					getOperationTitle(), TextBuilder.wrap("").append(
							getLastOperationQuantity()).toString(),
					context.getResources()
							.getString(
									(getLastOperationQuantity() == 1) ? this
											.getElementSingular() : this
											.getElementPlural())), EventTypes.EVENT_TYPE.BACKUP);
        }
        else {
        	setState(STATE_STOPPED);
        	String log;
        	if (operationType == TYPE_BACKUP) {
        		log = EventTypes.EVENT.BACKUP_COMPLETED_SUCCESS.getLocalizedName(context) ;  		     	
        	}
        	else {
        		log = EventTypes.EVENT.RESTORE_COMPLETED_SUCCESS.getLocalizedName(context) ; 		
        	}
			EventsLoggingManager.WriteEventWithTimestamp(String.format(log,
					getOperationTitle(), TextBuilder.wrap("").append(
							getLastOperationQuantity()).toString(),
					context.getResources()
							.getString(
									(getLastOperationQuantity() == 1) ? this
											.getElementSingular() : this
											.getElementPlural())), EventTypes.EVENT_TYPE.BACKUP);
        }
    }

    /**
     * Does nothing unless the operation is running. The doBackup and doRestore implementations are
     * expected to check shouldStop.
     */
    public void stop() {
        if  ( getState() == STATE_RUNNING ) {
        	shouldStop = true;
        	setState(STATE_CANCELED);
        }
    }

    public String getDeviceServerId() {
        return deviceServerId;
    }

    public void setDeviceServerId(String deviceServerId) {
        this.deviceServerId = deviceServerId;
    }

    public int getElementPlural() {
        return elementPlural;
    }

    public int getElementSingular() {
        return elementSingular;
    }
    
    public void setState(int state){
    	synchronized(this){
    		this.state =state;	
    	}
    }

    public String getOperationTitle() {
        return operationTitle;
    }

    public String getOperationText() {
        return operationText;
    }

    public int getState() {
        return state;
    }

    public int getLastOperationQuantity() {
        return lastOperationQuantity;
    }

    public int getType() {
        return type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Throws a runtime exception when the text is not valid JSON or is not an object.
     */
    public ServerError getServerError(String errorJson) {
        JsonElement jElement = new JsonParser().parse(errorJson);
        JsonObject jObject = jElement.getAsJsonObject();
        String stringError =  "GET SERVER ERROR IN BACKUP : " + errorJson;
        return gson.fromJson(jObject, ServerError.class);
    }

    public void processError(Context context, ServerError serverError) {
        EventsLoggingManager.WriteEventWithTimestamp(
        		String.format(EventTypes.EVENT.BACKUP_ERROR.getLocalizedName(context), serverError.message)
                , EventTypes.EVENT_TYPE.BACKUP);
        String errorString =  gson.toJson(serverError);
        ExceptionManager.LogMessageH(getOperationTitle(), errorString);
    }

    /**
     * If the response cannot be parsed into a ServerError, the raw response text is logged as the
     * error message instead.
     */
    public void processError(Context context, String response) {
        ServerError serverError;
        try {
            serverError = getServerError(response);
        } catch (RuntimeException e) {
            EventsLoggingManager.WriteEventWithTimestamp(
                    String.format(EventTypes.EVENT.BACKUP_ERROR.getLocalizedName(context), response)
                    , EventTypes.EVENT_TYPE.BACKUP);
            return;
        }
        processError(context, serverError);
    }

    /**
     * Returns the body for 200 or 201. Returns null after logging 'no internet' when the code is
     * -1. For any other code it returns the error body and also logs it, so on 404 the result is
     * not null. Callers must check hasErrors rather than the return value.
     */
    public String processHttpGetResponse(Context context, int responseCode, BGHTTPClient httpClient) {
        String responseJson = null;
        
        if( responseCode == 200 || responseCode == 201 ) {
            responseJson = httpClient.getResponseString();
        } 
        else if (responseCode == -1 ) {
        	
        	String log =  String.format(EventTypes.EVENT.BACKUP_ERROR.getLocalizedName(context), context.getResources()
			.getString(R.string.error_no_internet));
	  		EventsLoggingManager.WriteEventWithTimestamp(log, EventTypes.EVENT_TYPE.BACKUP);
	  		hasErrors =true;
	  		
        }    
        else {
        	responseJson = httpClient.getResponseString();
            processError(context, responseJson);
            hasErrors = true;
        }
        
        return responseJson;
    }

}

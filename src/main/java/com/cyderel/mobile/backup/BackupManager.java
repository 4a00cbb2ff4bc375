/*
 * Tracks which backup operations exist, which are active and what state each is in, and saves the
 * active list and the states to shared preferences so they survive restarts. getInstance builds
 * one shared manager. Its constructor reads the device ID, the last backup time, the contacts and
 * calendar operations and the saved active list, and re-adds each saved entry through
 * addActiveOperation. appContext, the active lists and the notifiers are static, so a manager must
 * be constructed before the static helpers that use appContext are called. Restore operations are
 * held only in memory.
 */
package com.cyderel.mobile.backup;

import com.cyderel.common.DeviceInfo;

import app.util.text.builder.TextBuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.cyderel.account.AssociatedDevice;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.calendar.BackupOperationCalendar;
import com.cyderel.mobile.backup.contacts.BackupOperationContacts;
import com.cyderel.mobile.backup.retrofit.BackupRetrofitService;
import com.cyderel.mobile.backup.retrofit.ServiceFactory;
import com.cyderel.mobile.backup.sms.BackupOperationSMS;
import com.cyderel.utils.logging.ExceptionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public class BackupManager {

    //Backup operation static IDs
    public static final Integer ID_CONTACTS = 0;
    // These IDs are the keys of operations, the entries of the saved active list and the suffix of
    // each BK_STATE_TYPE preference key; for example, the calendar state is stored under
    // BK_STATE_TYPE1.
    public static final Integer ID_CALENDAR = 1;
    public static final Integer ID_MESSAGES = 2;

    //active upload/download operations
    public static List<BackupOperation> activeOperations = null;
    public static List<BackupOperation> activeRestoreOperations = null;

    public static Context appContext;
    public static BackupManager instance;
    public Object operationsLock = new Object();   //guards the active operations list
    //Last backup timestamp
    public static long lastBackupTimestamp = -1;

    // Holds every backup operation this manager knows, keyed by ID. Only contacts and calendar are
    // put here, so any other saved ID looks up null.
    public Map<Integer, BackupOperation> operations = null;
    public List<BackupOperation> restoreOperations = null;
    public AssociatedDevice selectedAssociatedDevice = null;
    // This device on the online drive: the folder its files are backed up into.
    public DeviceInfo deviceInfo = new DeviceInfo();

    //Observer
    public static ArrayList<IBackupNotifier> notifiers;

    public static int uploadLimit = 100;

    public static void startBackup() {
    }

    // Creates the single shared manager on first call; synchronized so that two threads cannot
    // both build one. The context passed on later calls is ignored.
    public static synchronized BackupManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackupManager(context);
        }
        return instance;
    }


    // Besides filling this instance, the constructor replaces the static appContext and the static
    // active lists, so constructing a second manager resets the shared state seen through the
    // first one.
    @SuppressWarnings("deprecation")
	public BackupManager(Context context) {
        BackupManager.appContext = context;
        // Keeps the last path segment of the stored device reference, so 'a/b/xyz' gives ID 'xyz'
        // and name 'XYZ'. If nothing is stored, both are empty strings.
        String[] href = context.getSharedPreferences("license.dat", Context.MODE_PRIVATE).getString("device_id_href", "").split("/");
        deviceInfo.deviceId = href[href.length - 1];
        deviceInfo.deviceName = deviceInfo.deviceId.toUpperCase();

        // Initialize the list of thread operations
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BackupManager.appContext);
        lastBackupTimestamp = sharedPreferences.getLong("BK_MANAGER/lastBackupTimestamp", -1);

        operations = new HashMap<>();

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
        	cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        //RESTORE THE STATE
        BackupOperation bkCalendar = new BackupOperationCalendar(context,
                BackupOperation.TYPE_BACKUP);
        // States are saved as strings, so they are parsed here; -1 when none is saved.
        bkCalendar.setState(Integer.parseInt(sharedPreferences.getString("BK_STATE_TYPE" + ID_CALENDAR, "-1")));
        
        BackupOperation bkContacts = new BackupOperationContacts(context,
                BackupOperation.TYPE_BACKUP);
        bkContacts.setState(Integer.parseInt(sharedPreferences.getString("BK_STATE_TYPE" + ID_CONTACTS, "-1")));
        
        // Only calendar and contacts are registered, so ID_MESSAGES in the saved list finds no
        // operation.
        operations.put(ID_CALENDAR, bkCalendar);
        operations.put(ID_CONTACTS, bkContacts);

        // Both lists must exist before the loop below, because addActiveOperation appends to
        // activeOperations.
        activeOperations = new ArrayList<>();
        activeRestoreOperations = new ArrayList<>();

        // persistActiveOperations saves this as comma-separated IDs. An empty string splits into
        // one empty entry, which the loop skips.
        String activeOperationsId = sharedPreferences.getString("BK_MANAGER/activeOperations", "");

        //If there is no active operations or no operations returns
        String[] bkActiveOperations = activeOperationsId.split(",");
        for (int i = 0; i < bkActiveOperations.length; i++) {
            try {
                if (bkActiveOperations[i] != null && !bkActiveOperations[i].isEmpty()) {
                    int operation = Integer.parseInt(bkActiveOperations[i]);
                    // addActiveOperation reloads the saved state and saves the list again. An ID
                    // with no map entry gives null, and the call on it throws; a number that fails
                    // to parse also throws. The catch prints the error and drops only that entry.
                    addActiveOperation(operations.get(operation));
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

    }


    // Writes synchronously with commit, so the value is stored before the notifiers refresh.
    public static void setLastBackupTimestamp(long timestamp) {
        lastBackupTimestamp = timestamp;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor questionsEditor = sharedPreferences.edit();
        questionsEditor.putLong("BK_MANAGER/lastBackupTimestamp", timestamp).commit();

        refreshNotifiers();
    }

    public static long getLastBackupTimestamp() {
        return lastBackupTimestamp;
    }

    // Finds the saved state by matching the title against CALENDAR or CONTACTS. Any other title,
    // or a stored value that does not parse, leaves the state at -1. The operation is then
    // appended without a duplicate check, and the whole active list is saved again.
    public void addActiveOperation(BackupOperation operation) {
        synchronized (operationsLock) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
       	    //RESTORE THE STATE
  
        	    String operationState_json = "-1";
        	    
        	    if(operation.getOperationTitle().compareTo(BackupOperation.CALENDAR) == 0)
        	    	operationState_json = sharedPreferences.getString("BK_STATE_TYPE" + ID_CALENDAR, "-1");
        	    else if(operation.getOperationTitle().compareTo(BackupOperation.CONTACTS) == 0)    
        	    	operationState_json = sharedPreferences.getString("BK_STATE_TYPE" + ID_CONTACTS, "-1");
        	    
        	    int ostate = -1;
        	    try {
        	    		ostate = Integer.parseInt(operationState_json);
        	    } catch (Exception e) {}  
        	    operation.setState(ostate);
        	    
            activeOperations.add(operation);
            persistActiveOperations();
        }
    }
    
    // Visits every registered ID and writes those whose operation is in activeOperations. A comma
    // is added for each key after the first even when that operation is inactive, so with keys 0
    // and 1 and only the calendar active the text can be ',1'; readers skip the empty entries.
    public void persistActiveOperations() {
        List<Integer> keys = new ArrayList<>(operations.keySet());
        String operationsId = "";
        for (int i = 0; i < keys.size(); i++) {
            if (i != 0) {
                operationsId = TextBuilder.concat(operationsId, ",");
            }

            final Integer operationIndex = keys.get(i);
            BackupOperation operation = operations.get(operationIndex);
            if (activeOperations.indexOf(operation) >= 0) {
                operationsId = TextBuilder.wrap(operationsId)
                                          .append(operationIndex.toString())
                                          .toString();
            }
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor questionsEditor = sharedPreferences.edit();
        questionsEditor.putString("BK_MANAGER/activeOperations", operationsId).apply();
    }
    
    
    // Stores the state of each active operation as a decimal string, so a calendar in STATE_ERRORS
    // is saved as '4' under BK_STATE_TYPE1. Inactive operations keep whatever was stored before.
    public void persistOperationStates(Context context) {
        List<Integer> keys = new ArrayList<>(operations.keySet());
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
     
        for (int i = 0; i < keys.size(); i++) {
            
            final Integer operationIndex = keys.get(i);
            BackupOperation operation = operations.get(operationIndex);
            if (activeOperations.indexOf(operation) >= 0) {
            	 sharedPreferences.edit().putString("BK_STATE_TYPE" + operationIndex.toString(), 
            			 TextBuilder.wrap("").append(operation.getState()).toString()).apply();
            }
        }

    }
    
    
    // An operation still marked running is first set to STATE_ERRORS, so the next start reads it
    // as ended with errors rather than as still running.
    public void persistOperationStatesOnServiceDestroyed(Context context) {
        List<Integer> keys = new ArrayList<>(operations.keySet());
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
     
        for (int i = 0; i < keys.size(); i++) {
            
            final Integer operationIndex = keys.get(i);
            BackupOperation operation = operations.get(operationIndex);
            if (activeOperations.indexOf(operation) >= 0) {    	//on destroy set to errors if running
            	 if(operation.getState() == BackupOperation.STATE_RUNNING)
            		 operation.setState(BackupOperation.STATE_ERRORS);
            	 sharedPreferences.edit().putString("BK_STATE_TYPE" + operationIndex.toString(), 
            			 TextBuilder.wrap("").append(operation.getState()).toString()).apply();
            }
        }

    }
    
    
    

    public BackupOperation getActiveOperation(int index) {
        synchronized (operationsLock) {
            return activeOperations.get(index);
        }
    }

    // Saves an empty ID string but does not call stop on the operations it removes.
    public void resetActiveOperation() {
        synchronized (operationsLock) {
            activeOperations.clear();
            persistActiveOperations();
        }
    }

    public int getActiveOperationCount() {
        synchronized (operationsLock) {
            return activeOperations.size();
        }
    }

    // Returns the shared list itself rather than a copy; the lock covers only this read.
    public List<BackupOperation> getAllActiveOperations() {
        synchronized (operationsLock) {
            return activeOperations;
        }
    }

    // stop cancels the operation only if it is running; the operation is then removed and the list
    // saved.
    public void removeActiveOperation(BackupOperation operation) {
        synchronized (operationsLock) {
            operation.stop();
            activeOperations.remove(operation);
            persistActiveOperations();
        }
    }

    public boolean isOperationActive(BackupOperation operation) {
        return activeOperations.contains(operation);
    }

    public boolean isRestoreOperationActive(BackupOperation operation) {
        return activeRestoreOperations.contains(operation);
    }

    // A canceled operation may never start. Another entry blocks the operation only when it is a
    // different object of the same class. Two operations of the same type block each other in any
    // state. A restore is blocked by a same-class backup only while that backup is running, and a
    // backup is blocked by a same-class restore only while it is running. For example, restoring
    // contacts next to a stopped contacts backup is allowed.
    public static boolean isOperationPossible(BackupOperation operation) {

    	if( operation.getState() == BackupOperation.STATE_CANCELED )
    			return false;
    	
        for (BackupOperation ac : activeOperations) {
            if(ac.equals(operation) || !ac.getClass().equals(operation.getClass()) ||
                    (operation.getType() == BackupOperation.TYPE_RESTORE && ac.getState() != BackupOperation.STATE_RUNNING)) {
               continue;
            }
            return false;
        }
        for (BackupOperation ac : activeRestoreOperations) {
            if(ac.equals(operation) || !ac.getClass().equals(operation.getClass()) ||
                    (operation.getType() == BackupOperation.TYPE_BACKUP && ac.getState() != BackupOperation.STATE_RUNNING)) {
                continue;
            }
            return false;
        }
        return true;

    }

    public List<String> getOperationsLabels() {
        List<String> operationsLabels = new ArrayList<>();
        for (BackupOperation operation : operations.values()) {
            operationsLabels.add(operation.getOperationTitle());
        }
        return operationsLabels;
    }

    public List<String> getActiveOperationsLabels() {
        List<String> activeOperationsLabels = new ArrayList<>();
        for (BackupOperation operation : activeOperations) {
            activeOperationsLabels.add(operation.getOperationTitle());
        }
        return activeOperationsLabels;
    }

    // Unlike addActiveOperation, this neither reloads the saved state nor saves the list, which
    // suits refreshActiveOperations rebuilding from the saved list.
    public void addActiveOperation2(BackupOperation operation) {
        synchronized (operationsLock) {
            activeOperations.add(operation);
        }
    }

    // Restore operations are not saved and are not guarded by operationsLock.
    public void addActiveRestoreOperation(BackupOperation operation) {
        activeRestoreOperations.add(operation);
    }

    public void removeActiveRestoreOperation(BackupOperation operation) {
        operation.stop();
        activeRestoreOperations.remove(operation);
    }

    public BackupOperation getActiveRestoreOperation(int index) {
        return activeRestoreOperations.get(index);
    }

    public int getActiveRestoreOperationCount() {
        return activeRestoreOperations.size();
    }

    // Rebuilds the in-memory active list from the saved IDs and keeps each operation's current
    // state.
    public void refreshActiveOperations() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String activeOperationsId = sharedPreferences.getString("BK_MANAGER/activeOperations", "");
        
        //Clear the active operations list to be changed in order to be well refreshed
        activeOperations.clear();
        //If there is no active operations or no operations returns
        String[] bkActiveOperations = activeOperationsId.split(",");
        for (int i = 0; i < bkActiveOperations.length; i++) {
            try {
                if (bkActiveOperations[i] != null && !bkActiveOperations[i].isEmpty()) {
                    int operation = Integer.parseInt(bkActiveOperations[i]);
                    addActiveOperation2(operations.get(operation));
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

    }

    // Asks the server which kinds of data a device has backed up, and builds one restore operation
    // for each kind with items. Returns -1 on an unsuccessful response, bad JSON or any other
    // exception. Returns 0 when no kind has items, with restoreOperations set to null. Otherwise
    // it returns the number of operations built. For example, contacts totalItems 3 and calendars
    // totalItems 0 give one contacts restore and a result of 1.
    public int downloadRestoreOperations(String serverId, String deviceName) {
        String operationURL = LicenseTools.getUserIdStored(appContext) + "/devices/" + serverId;

        String userName =LicenseTools.getUserNameFromServer(appContext);

        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	boolean internetAvailable = false;
    	
        // internetAvailable becomes true whenever the system returns info for the mobile network
        // type, whether or not it is connected. Only the SMS restore depends on it.
        if (cm != null) {
        	NetworkInfo datainfo=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (  datainfo != null  )
            	internetAvailable = true;
        }
        
        BackupRetrofitService retrofitService = ServiceFactory.getBackupRetrofitServiceInstance(LicenseTools.getUserNameFromServer(appContext), appContext, serverId);      
    	try {
    		// execute runs the request synchronously on the calling thread, so this method cannot
    		// run on Android's main thread.
    		Response<ResponseBody> cloudHistory_response = retrofitService.getRestoreOperations(operationURL).execute();

        	if (!cloudHistory_response.isSuccessful()) {
        		//failure
        		String response_error = cloudHistory_response.errorBody().string();
      			return -1;    	
        	}

        	ResponseBody response_res = cloudHistory_response.body();
        	String json = response_res.string();

        	if ( json == null )
        		return -1;

        	if (restoreOperations == null) {
        		restoreOperations =  new ArrayList<BackupOperation>();
        	}
        	else {
        		restoreOperations.clear();
        	}
     
        	try {
            	JSONObject reader = new JSONObject(json);
            	JSONObject meta = reader.getJSONObject("meta");
      
            	if( meta.has("contacts") ) {
            		JSONObject ops = meta.getJSONObject("contacts");
            		int totalItems = ops.getInt("totalItems");
            		if ( totalItems > 0 ) {
                    	BackupOperation bkContacts = new BackupOperationContacts(appContext, BackupOperation.TYPE_RESTORE, serverId, deviceName);
                    	restoreOperations.add(bkContacts);
            		}
            	}

            	if( meta.has("calendars") ) {
        		JSONObject ops = meta.getJSONObject("calendars");
        		int totalItems = ops.getInt("totalItems");
        		if ( totalItems > 0 ) {
                        BackupOperation bkCalendar = new BackupOperationCalendar(appContext, BackupOperation.TYPE_RESTORE, serverId, deviceName);
                        restoreOperations.add(bkCalendar);
        		}
            	}
  
            	if  ( ( meta.has("sms") )&& (internetAvailable== true) ) {
            		JSONObject ops = meta.getJSONObject("sms");
            		int totalItems = ops.getInt("totalItems");
            		if ( totalItems > 0 ) {
            			BackupOperation bkMessages = new BackupOperationSMS(appContext, BackupOperation.TYPE_RESTORE, serverId, deviceName);
            			restoreOperations.add(bkMessages);
            		}
            	} 

            	// Returning 0 rather than -1 lets callers tell 'nothing to restore' apart from a
            	// failure.
            	if ( restoreOperations.size() == 0 ) {
            		restoreOperations = null;
            		return 0;
            	}

        	} catch (JSONException e) {
        		// getInt throws when a kind lacks totalItems, so an incomplete meta object also
        		// ends here.
        		restoreOperations = null;
        		ExceptionManager.LogErrorL(e);
        		return -1;
        	}

    	}catch (Exception e) {
    		// restoreOperations keeps whatever it held when the exception was raised.
    		return -1;
    	}
    	
    	return restoreOperations.size();
    }

    // Adds a notifier only if it is not already present by equals; the list is created on first
    // use.
    public static void attachNotifier(IBackupNotifier notifier)
    {
        if (notifiers == null)
        {
            notifiers = new ArrayList<>();
        }
        if (notifiers.indexOf(notifier) < 0)
        {
            notifiers.add(notifier);
        }
    }

    // Calls onRefresh on each attached notifier in order, on the calling thread.
    public static void refreshNotifiers()
    {
        if (notifiers == null)
        {
            notifiers = new ArrayList<>();
        }
        for (int count = 0; count < notifiers.size(); count++)
        {
            notifiers.get(count).onRefresh();
        }
    }

}

/*
 * Keeps online drive operations in static lists that every instance shares: all known operations,
 * the active ones and the active restores. The active list is saved to default preferences as a
 * JSON string array of operation texts. It is rebuilt by matching each saved text, ignoring case,
 * to the first operation with that text; a text with no match is dropped. getInstance creates the
 * shared instance, whose constructor sets the static context that every preference method needs,
 * so it must run before them. Count, get and remove on active operations hold
 * activeOperationsLock; the other methods use the lists without it.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ODBackupManager {

    public static ArrayList<ODBackupOperation> operations = null;
    public static List<ODBackupOperation> restoreOperations = null;

    public static Context context;
    public static List<ODBackupOperation> activeOperations = null;
    public static List<ODBackupOperation> activeRestoreOperations = null;

    public static ODBackupManager theInstance = null;
    
    /**
     * Guards activeOperations for the count, get and remove calls; the refresh paths do not take
     * it, and persistActiveOperations runs under it only when called from removeActiveOperation.
     */
    public static Object activeOperationsLock = new Object();

    public static int uploadLimit = 100;
    
    public static String authUsername;
    public static String authPassword;
    public static String authServerInstallId;
    public static String authPreviousInstallId;

    /**
     * Each construction replaces every static list, so operations held from an earlier instance
     * are dropped.
     */
    public ODBackupManager(Context c) {
        context = c;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        long timestamp = prefs.getLong("BK_MANAGER/lastBackupTimestamp", -1);

        operations = new ArrayList<>();
        restoreOperations = new ArrayList<>();
        // Must exist before refreshOperations runs, because that method clears it; operations must
        // also exist, or refreshOperations returns early.
        activeOperations = new ArrayList<>();

        refreshOperations();
        
        activeRestoreOperations = new ArrayList<>();
        
        // Clears the active list and reloads it from the same saved key a second time, giving the
        // same matching as refreshOperations.
        activeOperations.clear();
        String operationsString = prefs.getString("BK_MANAGER/odactiveOperations", null);

        if(operationsString != null) {
            Gson gson = new Gson();
            Type listOfTestObject = new TypeToken<String[]>(){}.getType();

            // The saved value is a JSON array of texts, such as ["A","B"]. Each entry adds only
            // the first matching operation, so a text saved twice adds that operation twice.
            String[] strNames = gson.fromJson(operationsString, listOfTestObject);

            for(int i=0; i<strNames.length; i++)
            {
                for(int p=0; p<operations.size(); p++) {
                    if(operations.get(p).getOperationText().equalsIgnoreCase(strNames[i])) {
                        activeOperations.add(operations.get(p));
                        break;
                    }
                }
            }

        }

    }
    
    public static void setBuildVariant() {
    }
    
    /**
     * Refreshes every active operation and removes those left with zero items. Removal happens in
     * a second loop because removing inside the index loop would shift the list and skip the next
     * operation. Each removal also rewrites the saved names.
     */
    public static void RefreshActiveOperationsItems() {
		
		List<ODBackupOperation> toRemove = new ArrayList<ODBackupOperation>();
		
		for(int i=0;i<activeOperations.size(); i++) {
			ODBackupOperation backupOp = (ODBackupOperation)activeOperations.get(i);			
			
			backupOp.RefreshItems();
			
			if(backupOp.getNumberOfItems() == 0) {
				toRemove.add(backupOp);
			}			
		}
		
		for(int i = 0; i < toRemove.size(); i++) {
			removeActiveOperation((ODBackupOperation)toRemove.get(i));
		}
		
	}
	
	/**
	 * Refreshes the items of every known operation; does nothing while the list has not been
	 * created.
	 */
	public static void RefreshOperationsItems() {
		if(operations == null)
			return;

		List<ODBackupOperation> toRemove = new ArrayList<ODBackupOperation>();
		
		for(int i=0;i<operations.size(); i++) {
			ODBackupOperation backupOp = (ODBackupOperation)operations.get(i);
			backupOp.RefreshItems();
			
			backupOp.getNumberOfItems();
		}

		for(int i = 0; i < toRemove.size(); i++) {				
			operations.remove((ODBackupOperation)toRemove.get(i));
		}
	}

    /**
     * True if any active backup or active restore has hasErrors set; a null list counts as none,
     * and the scan runs to the end instead of stopping at the first match.
     */
    public static boolean getHasErrors() {
        boolean hasErrors = false;

        if(activeOperations !=null)
        {
            for (int i=0; i<activeOperations.size(); i++)
            {
                if(activeOperations.get(i).hasErrors)
                    hasErrors = true;
            }
        }

        if(activeRestoreOperations !=null)
        {
            for (int i=0; i<activeRestoreOperations.size(); i++)
            {
                if(activeRestoreOperations.get(i).hasErrors)
                    hasErrors = true;
            }
        }

        return hasErrors;
    }

    /**
     * Synchronized so that two first callers cannot both build an instance; after the first call,
     * the context argument is ignored.
     */
    public static synchronized ODBackupManager getInstance(Context c) {
        if (theInstance == null) {
            theInstance = new ODBackupManager(c);
        }

        return theInstance;
    }

    /**
     * Uses the static context, so an instance must have been built first; apply() writes in the
     * background.
     */
    public static void setLastBackupTimestamp(long timestamp) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("BK_MANAGER/lastBackupTimestamp", timestamp).apply();
    }

    public int getActiveOperationCount() {
        synchronized (activeOperationsLock) {
            return activeOperations.size();
        }
    }

    public ODBackupOperation getActiveOperation(int i) {
        synchronized (activeOperationsLock) {
            return activeOperations.get(i);
        }
    }

    /**
     * Unlike the active backup accessors, these restore accessors do not take
     * activeOperationsLock.
     */
    public int getActiveRestoreOperationCount() {
        return activeRestoreOperations.size();
    }

    public ODBackupOperation getActiveRestoreOperation(int i) {
        return (ODBackupOperation) activeRestoreOperations.get(i);
    }

    /**
     * Saves each active operation's text, in list order, as a JSON array under the key that the
     * constructor and refreshOperations read back, so the text acts as the operation's identity
     * when the list is rebuilt.
     */
    public static void persistActiveOperations() {
        String[] strArray = new String[activeOperations.size()];

        for (int i = 0; i < strArray.length; i++) {
            strArray[i] = activeOperations.get(i).getOperationText();
        }

        // Create a new Gson object
        Gson gson = new Gson();
        // Convert the operation names to JSON
        String json = gson.toJson(strArray);

        // Save in the preferences
        SharedPreferences prefs =  PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BK_MANAGER/odactiveOperations", json).apply();

    }

    /**
     * Removing and saving under one lock keeps the saved names in step with the list that count
     * and get see.
     */
    public static void removeActiveOperation(ODBackupOperation operation) {
        synchronized (activeOperationsLock) {
            activeOperations.remove(operation);
            persistActiveOperations();
        }
    }

    /**
     * Stops and removes each active restore whose title matches the given operation's title,
     * ignoring case; the match is by title, not by object identity.
     */
    public void removeActiveRestoreOperation(ODBackupOperation operation) {
        for (int i = 0; i < activeRestoreOperations.size(); i++) {
            ODBackupOperation object = (ODBackupOperation) activeRestoreOperations.get(i);
            if (object.getOperationTitle().equalsIgnoreCase(
                    operation.getOperationTitle())) {

                object.stop();
                activeRestoreOperations.remove(object);
            }
        }
    }

    /**
     * Writes static fields through this, so all instances share the credentials and every reader
     * sees the latest call's values.
     */
    public void setCredentials(String user, String password,
                               String deviceServerId,
                               String previousInstallId,
                               String lastError) {
        this.authUsername = user;
        this.authPassword = password;
        this.authServerInstallId = deviceServerId;
        this.authPreviousInstallId = previousInstallId;
    }

    /**
     * Rebuilds the active list from the saved names and returns early while operations is null;
     * the active list is cleared before matching, so an active operation not found in operations
     * is dropped.
     */
    public static void refreshOperations() {

        if (operations == null)
            return;

        // get settings
        SharedPreferences prefs = context.getSharedPreferences("license.dat", 0);
        // read but currently unused
        String available = prefs.getString("backupSize", null);
        int accessType = prefs.getInt("backupAccessType", 0);

        activeOperations.clear();

        // Load the active operations
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        String operationsString = prefs1.getString("BK_MANAGER/odactiveOperations", null);

        if(operationsString != null) {
            Gson gson = new Gson();
            Type listOfTestObject = new TypeToken<String[]>(){}.getType();

            String[] strNames = gson.fromJson(operationsString, listOfTestObject);

            for(int i=0; i<strNames.length; i++)
            {
                for(int p=0; p<operations.size(); p++) {
                    if(operations.get(p).getOperationText().equalsIgnoreCase(strNames[i])) {
                        activeOperations.add(operations.get(p));
                        break;
                    }
                }
            }

        }

    }

}

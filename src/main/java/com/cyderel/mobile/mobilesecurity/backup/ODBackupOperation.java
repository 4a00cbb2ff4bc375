/*
 * Base type for online drive backup and restore operations. Subclasses do the work in doBackup and
 * doRestore, while this class holds the state code, item counters and display texts that the
 * progress list reads. startOperation begins a run by clearing shouldStop and hasErrors, and
 * endOperation ends it by choosing the final state from hasErrors and writing a completion event
 * to the log. pause and stop set the paused state before starting a thread with
 * ODBackupStopRunnable, and stop also sets shouldStop. getSizeAsString turns a byte count into
 * short text in binary units.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.content.Context;

import com.cyderel.mobile.backup.httpservice.BGHTTPClient;
import com.cyderel.mobile.backup.onlinedrive.FileUtil;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;

import java.text.DecimalFormat;

public abstract class ODBackupOperation {

    public final String classTAG = "ODBackupOperation";

	/**
	 * Set during a run; endOperation reads it to choose state 4 and the error event text, and
	 * getHasErrors reads it across operations.
	 */
	public boolean hasErrors = false;
	
	/**
	 * Codes stored in state; the progress list acts only on 0, 1 and 4.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_PENDING = 3;
	public static final int STATE_ERRORS = 4;

	public static final int TYPE_BACKUP = 0;
	public static final int TYPE_RESTORE = 1;

	public static final String IMAGES = "Images";
	public static final String VIDEOS = "Videos";
	public static final String MUSIC = "Music";
	public static final String FOLDER = "Folder";
	public static final String FILE = "File";
	
    public static final String TAG = "ODBackupOperation";
    public String deviceServerId;
    public int lastOperationQuantity;
    public String operationDNAME = "default";
    public String operationSID;
    public String operationText;
    public String operationSubTitle;
    public String operationTitle;
    public int state;

    public boolean initialized = false;
	
	/**
	 * Set by stop and cleared by startOperation.
	 */
	public boolean shouldStop = false;
	
	public int curItemIndex = 0;
	public int numberOfItems = 0;
	public long sizeOfItems = 0;
	
	/**
	 * The online drive client of ODBackupManager, which creates it before any operation.
	 */
	public FileUtil fBackup = ODBackupManager.fileBackup;

	public ODBackupOperation(final Context context){
		super();
	}

	public void CheckInit() {
		ODBackupManager.CheckInit();
	}

	public void RefreshItems() {
		
	}
	
	/**
	 * Picks the largest binary unit the value reaches and formats it with at most two fraction
	 * digits; for example, 1023 gives "1023 bytes" and 1536 gives "1.5 KB". Negative values fall
	 * into the bytes case, and at 1024^6 or more no case matches, so the initial value is
	 * returned.
	 */
	public static String getSizeAsString(long sizeInBytes) {
		DecimalFormat twoDForm = new DecimalFormat();
		twoDForm.setMaximumFractionDigits(2);
		String sizeOfItemsString = "";
		
		if(sizeInBytes < 1024) {
			sizeOfItemsString = sizeInBytes + " bytes";
		} else if (sizeInBytes < 1024*1024) {
			sizeOfItemsString = "" + twoDForm.format((double)sizeInBytes/1024) + " KB";
		}else if (sizeInBytes < 1024*1024*1024) {
			sizeOfItemsString = "" + twoDForm.format((double)sizeInBytes/(1024*1024)) + " MB";
		} else if (sizeInBytes < 1024L*1024*1024*1024) {
			sizeOfItemsString = "" + twoDForm.format((double)sizeInBytes/(1024*1024*1024)) + " GB";
		} else if (sizeInBytes < 1024L*1024*1024*1024*1024) {
			sizeOfItemsString = "" + twoDForm.format((double)sizeInBytes/(1024L*1024*1024*1024)) + " TB";
		} else if (sizeInBytes < 1024L*1024*1024*1024*1024*1024) {
			sizeOfItemsString = "" + twoDForm.format((double)sizeInBytes/(1024L*1024*1024*1024*1024)) + " PB";
		}		
		
		return sizeOfItemsString;
	}
	
	public abstract void doBackup();
	public abstract void doRestore();
	public String processHttpGetResponse(Context context, int type, BGHTTPClient myHTTPClient) {return null;};

    /**
     * Must run before the work so that an earlier stop or error does not carry over into this run.
     */
    public void startOperation(Context context, int type){

        shouldStop = false;
        hasErrors = false;

    }

    /**
     * Sets state 4 if the run had errors, else 0. The localized template is filled with the title,
     * the last quantity and the word "files". Any type other than TYPE_BACKUP gets the restore
     * texts, and both kinds are logged as backup events.
     */
    public void endOperation(final Context context, int type){

        setState(hasErrors ? STATE_ERRORS : STATE_STOPPED);
        String formattedString;

        if (hasErrors) {
            if(type == ODBackupOperation.TYPE_BACKUP)
                formattedString = String.format(EventTypes.EVENT.BACKUP_COMPLETED_ERROR.getLocalizedName(context),
                        getOperationTitle(),
                        getLastOperationQuantity()+"",
                        "files");
            else
                formattedString = String.format(EventTypes.EVENT.RESTORE_COMPLETED_ERROR.getLocalizedName(context),
                        getOperationTitle(),
                        getLastOperationQuantity()+"",
                        "files");
        }
        else {
            if(type == ODBackupOperation.TYPE_BACKUP)
                formattedString = String.format(EventTypes.EVENT.BACKUP_COMPLETED_SUCCESS.getLocalizedName(context),
                        getOperationTitle(),
                        getLastOperationQuantity()+"",
                        "files");
            else
                formattedString = String.format(EventTypes.EVENT.RESTORE_COMPLETED_SUCCESS.getLocalizedName(context),
                        getOperationTitle(),
                        getLastOperationQuantity()+"",
                        "files");
        }
        EventsLoggingManager.WriteEventWithTimestamp(formattedString, EventTypes.EVENT_TYPE.BACKUP);

    }

	/**
	 * Starts the runnable without changing the state.
	 */
	public void continueOp()
	{
		(new Thread(new ODBackupStopRunnable(true))).start();
	}
	
	public void pause()
	{
		// The state is set before the thread starts, so readers see paused at once.
		setState(STATE_PAUSED);
		(new Thread(new ODBackupStopRunnable(true))).start();
	}
	
	/**
	 * Marks the operation as paused, not stopped, and sets shouldStop for the running work to
	 * check.
	 */
	public void stop() {
        shouldStop = true;
        setState(STATE_PAUSED);
        (new Thread(new ODBackupStopRunnable())).start();
    }
	
	class ODBackupStopRunnable implements Runnable {

        public ODBackupStopRunnable() {}
        
        public ODBackupStopRunnable(boolean pause) {}

		@Override
        public void run() {
        }
    }

    public String getDeviceServerId() {
        return deviceServerId;
    }

    public int getLastOperationQuantity() {
        return lastOperationQuantity;
    }
    
    public int getNumberOfItems() {
		return numberOfItems;
	}

    public String getOperationSubTitle() {
        return operationSubTitle;
    }
    
    public String getOperationText() {
        return operationText;
    }
    
    public String getOperationTitle() {
        return operationTitle;
    }
    
    public long getSizeOfItems() {
		return sizeOfItems;
	}
    
    public int getState() {
        return state;
    }

    public void setDeviceServerId(String deviceServerId) {
        this.deviceServerId = deviceServerId;
    }

    /**
     * Synchronized because callers on several threads can change the state.
     */
    public synchronized void setState(int state) {
        this.state = state;
    }
}

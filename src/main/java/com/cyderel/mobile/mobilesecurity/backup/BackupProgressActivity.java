/*
 * Gives buttons that exercise the online drive and show the outcome as text in quotaSizeText. One
 * button fetches the storage quota in a background task. Another uploads test.txt from the
 * external storage root into the drive's "/files" folder and shows the drive's last error code. A
 * third opens the system settings screen for running services by explicit class name. loadFileList
 * and onCreateDialog build a chooser listing .txt files and folders in external storage.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.utils.logging.ExceptionManager;

import java.io.File;
import java.io.FilenameFilter;

public class BackupProgressActivity extends Activity {

    //buttons
	public Button runningServicesButton;
	public Button contactsBackupButton;
    public Button contactsRestoreButton;
    public Button smsBackupButton;
    public Button smsRestoreButton;
    public Button getQuotaButton;
    public Button uploadButton;

    public TextView quotaSizeText;
	
    public String[] fileNames;
    
    public static final String TAG = "BackupProgressActivity";
    
    private class GetQuotaTask extends AsyncTask<Void, Void, Long> {

    	/**
    	 * getInstance is called to set up the manager with this activity before the static
    	 * RefreshQuota call. A negative quotaSize becomes null, which onPostExecute shows as
    	 * "Error!!!"; a quota of 0 is shown as "quota: 0".
    	 */
    	public Long doInBackground(Void... params) {    
        	ODBackupManager.getInstance(BackupProgressActivity.this);
        	ODBackupManager.RefreshQuota();
        	return ODBackupManager.quotaSize < 0 ? null : ODBackupManager.quotaSize;
        }

        public void onPostExecute(Long result) {
            
            if (result != null) {
            	
            	quotaSizeText.setText("quota: " + result.longValue());
            } else {

            	quotaSizeText.setText("Error!!!");
            }
        }
    }
    
    private class UploadTask extends AsyncTask<File, Void, Integer> {

    	public Integer doInBackground(File... applicationsList) {    
        	// The file goes into the device's "files" folder; the drive's last result code is shown.
        	ODBackupManager.getInstance(BackupProgressActivity.this);
        	// CheckInit runs before the static fileBackup is used. Only the first file passed to
        	// execute is uploaded.
        	ODBackupManager.CheckInit();
        	ODBackupManager.fileBackup.upload(applicationsList[0].getPath(), "/files");
        	return ODBackupManager.fileBackup.drive.getODLastError();
        }

        public void onPostExecute(Integer result) {
            
            if (result != null) {
                
            	quotaSizeText.setText("Last Err Code: " + result);
            } else {

            	quotaSizeText.setText("Error!!!");
            }
        }
    }
    
    /**
     * Resolved once, when the activity object is constructed, from the external storage root path.
     */
    public File externalStorageDir = new File(Environment.getExternalStorageDirectory().getPath());

	/**
	 * mkdirs on a directory that already exists just returns false, and a SecurityException is
	 * logged and then ignored. The filter keeps any name containing ".txt" anywhere (so
	 * "a.txt.bak" passes) and any directory. A missing directory yields an empty array. File.list
	 * can return null on an I/O error, and onCreateDialog handles a null fileNames.
	 */
	private void loadFileList() {
	    try {
	        externalStorageDir.mkdirs();
	    }
	    catch (SecurityException e) {
			ExceptionManager.LogErrorH(e);
	        String err = "unable to write on the sd card " + e.toString();
	    }

	    if(externalStorageDir.exists()) {
	        FilenameFilter filter = new FilenameFilter() {

	            public boolean accept(File dir, String filename) {
	                File file = new File(dir, filename);
	                return filename.contains(".txt") || file.isDirectory();
	            }
	        };
	        fileNames = externalStorageDir.list(filter);
	    }
	    else {
	    	fileNames = new String[0];
	    }
	}
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Phones are locked to portrait; tablets keep the default orientation.
        if (!CydeRelApp.isTablet(this)) {
    	  	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	  }
        
    	setContentView(R.layout.activity_backup_progress);

    	runningServicesButton = (Button)findViewById(R.id.button_dbg_running_services);
        // Targets the settings app's RunningServices class directly. startActivity throws
        // ActivityNotFoundException on devices that lack that component.
        runningServicesButton.setOnClickListener(v -> {
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            i.setClassName("com.android.settings", "com.android.settings.RunningServices");
            startActivity(i);
        });

        contactsBackupButton = (Button)findViewById(R.id.contactsBackup);
        contactsBackupButton.setOnClickListener(v -> {

        });

        contactsRestoreButton = (Button)findViewById(R.id.contactsRestore);
        contactsRestoreButton.setOnClickListener(v -> {

        });
        
        smsBackupButton = (Button)findViewById(R.id.smsBackup);
        smsBackupButton.setOnClickListener(v -> {

        });

        smsRestoreButton = (Button)findViewById(R.id.smsRestore);
        smsRestoreButton.setOnClickListener(v -> {

        });
        
        quotaSizeText = (TextView)findViewById(R.id.tvQuotaSize);
        
        getQuotaButton = (Button)findViewById(R.id.btnGetQuota);
    	getQuotaButton.setOnClickListener(v -> {
            GetQuotaTask getQuotaTask = new GetQuotaTask();
            getQuotaTask.execute();
        });
    	
    	uploadButton = (Button)findViewById(R.id.btnUpload);
    	uploadButton.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {

    			// The upload runs only if test.txt exists at the external storage root; otherwise
    			// "No file!" is written to the same text view.
    			File toBeUploaded = new File(Environment.getExternalStorageDirectory().getPath() + "/test.txt");
        		if(toBeUploaded.exists()) {
        			UploadTask uploadTask = new UploadTask();
        			uploadTask.execute(toBeUploaded);
        		} else {
        			quotaSizeText.setText("No file!");
        		}
    		}
    	});
    }
    
    @Override
    public Dialog onCreateDialog(int id) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // Dialog id 1000 lists fileNames. If fileNames is null, a dialog with only the title is
        // returned. For any other id, an empty dialog is built, and builder.show displays it at
        // once as well as returning it.
        if(id == 1000) {
            builder.setTitle("Choose your file");
            if(fileNames == null) {
                AlertDialog alert = builder.create();
                return alert;
            }
            builder.setItems(fileNames,
                             (DialogInterface dialog, int which) -> {

                                 String selectedFileName = fileNames[which];
                             });
        }
        return builder.show();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.backup_progress, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}

}

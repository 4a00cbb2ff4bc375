/*
 * Shows the backup operation list and the online drive storage quota, driven by messages from two
 * bound services. On resume, if not yet bound, it binds BackupService and ODBackupService,
 * registers mMessenger as their reply target and asks for current statuses. Service replies reach
 * IncomingHandler, which rebuilds the contacts and calendar operation states in the static
 * BackupManager, updates the quota views and refreshes the list adapter. Adding an item runs
 * AddBackupItemActivity for a result; on RESULT_OK the fragment checks the network setting, then a
 * live link off the main thread, then sends message code 3 to both services. onDestroy unregisters
 * from both services and unbinds.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.backup.onlinedrive.ODBackupService;
import com.cyderel.mobile.backup.BackupService;
import com.cyderel.mobile.backup.calendar.BackupOperationCalendar;
import com.cyderel.mobile.backup.contacts.BackupOperationContacts;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.customviews.HeaderView;
import com.cyderel.utils.ConnectionSettings;
import com.cyderel.utils.logging.ExceptionManager;

public class BackupFragment extends Fragment {

	/**
	 * This messenger is passed as replyTo to both services, so every reply lands in
	 * IncomingHandler. The handler is built with the no-argument constructor, so it runs on the
	 * Looper of the thread that creates the fragment.
	 */
	public final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Holds -1 until a timestamp is set, and is returned unchanged by getLastBackupTimestamp.
	 */
	public long lastBackupTime = -1;

	public TextView storageValueText;
	public ProgressBar storageBar;
	public HeaderView headerView;
	public LinearLayout emptyStateContainer;
	public View quotaDivider;
	public ListView itemListView;
	public Button addItemButton;
	public BackupProgressListAdapter mAdapter;

	/**
	 * These static managers are shared by all instances and are reassigned through getInstance on
	 * every onCreateView.
	 */
	public static BackupManager bkManager;
	public static ODBackupManager odbkManager;
	/**
	 * Set to true on pause, resume, destroy and quota updates (code 7).
	 */
	public  boolean needsRefresh;
	/**
	 * mService stays null until onServiceConnected runs, while mIsBound becomes true as soon as
	 * binding is requested. The two can therefore disagree during connection.
	 */
	public Messenger mService = null;
	public boolean mIsBound;
	public Messenger mODService = null;
	public boolean mODIsBound;
	public Context context;
	
	//Backup Service connection
	public ServiceConnection backupServiceConnection = new ServiceConnection() {
		
		public void onServiceConnected(ComponentName className, IBinder service) {

			mService = new Messenger(service);

	        try {
	            // Register this client
	            Message msg = Message.obtain(null, 1);
	            // replyTo tells the service where to send its answers, which is mMessenger and so
	            // IncomingHandler.
	            msg.replyTo = mMessenger;
	            mService.send(msg);
	        } catch (RemoteException e) {
				ExceptionManager.LogErrorL(e);
	        }
			
			// Receive all the accounts' previous backup operations' statuses
			Message msgC = Message.obtain(null, 12,0,0); 
		    Message msgC_1 = Message.obtain(null, 13,0,0);
		    Message msgC_2 = Message.obtain(null, 11,0,0);
			if(msgC == null)
				return;
			// All three requests share one try block. If one send throws, the sends after it are
			// skipped and the error is logged at high level.
			try {
				mService.send(msgC);
				mService.send(msgC_1);
				mService.send(msgC_2);
			} catch (Exception e) {
				ExceptionManager.LogErrorH(e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {

			// Only the messenger is cleared. mIsBound stays true, so doUnbindService still unbinds
			// later but skips the unregister message.
			mService = null;
		}
	};

	//Online Drive Service connection
	public ServiceConnection odBackupServiceConnection = new ServiceConnection() {
		
		public void onServiceConnected(ComponentName className, IBinder service) {

			mODService = new Messenger(service);

	        try {
	            // Register this client
	            Message msg = Message.obtain(null, 1);
	            msg.replyTo = mMessenger;
	            mODService.send(msg);
	            
	            // A second request, code 10, goes out with the same replyTo. Because both sends
	            // share one try block, a failed registration also skips this request.
	            msg = Message.obtain(null, 10);
	            msg.replyTo = mMessenger;
	            mODService.send(msg);
	        } catch (RemoteException e) {
				ExceptionManager.LogErrorL(e);
	        }
		}

		public void onServiceDisconnected(ComponentName className) {

			mODService = null;
		}
	};
	
	/**
	 * Does nothing once the fragment is detached and getActivity returns null, for example when
	 * the async connection check finishes after the fragment has left its activity.
	 */
	private void createErrorDialog(int resId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            BGSimpleErrorDialog errorDialog = new BGSimpleErrorDialog(activity);
            errorDialog.setIcon(R.drawable.at_risk_icon_big);
            errorDialog.setTitle(R.string.dialog_warning);
            errorDialog.setText(resId);
            errorDialog.setButtonText(R.string.dialog_button_OK);
            errorDialog.show();
        }
	}

    /**
     * Records the hosting activity class and the root activity class in BackupService's static
     * fields before binding. BIND_AUTO_CREATE creates each service if it is not running. Both
     * bound flags are set right after the bind requests, not when the connections arrive.
     */
    public void doBindService() {
    	BackupService.activityClassObject = getActivity().getClass();
    	BackupService.activityRootClassObject = CyderelMobileInternetSecurityActivity.class;
        
    	context.bindService(new Intent(context, BackupService.class), backupServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        context.bindService(new Intent(context, ODBackupService.class), odBackupServiceConnection, Context.BIND_AUTO_CREATE);
        mODIsBound = true;
    }

    /**
     * For each service the code sends the unregister code 2 with the same replyTo used at
     * registration, but only when connected. It then unbinds and clears the flag, so a second call
     * does nothing.
     */
    public void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
					ExceptionManager.LogErrorL(e);
                }
            }
            // Detach our existing connection.
            getActivity().unbindService(backupServiceConnection);
            mIsBound = false;
        }
        if (mODIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mODService != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mODService.send(msg);
                } catch (RemoteException e) {
                	ExceptionManager.LogErrorL(e);
                }
            }
            // Detach our existing connection.
            getActivity().unbindService(odBackupServiceConnection);
            mODIsBound = false;
        }
    }

    /**
     * Checks whether the link is alive in doInBackground, because network I/O on the main thread
     * throws NetworkOnMainThreadException. The result is handled on the main thread in
     * onPostExecute.
     */
    private class TestInternetConnection extends AsyncTask<Void, Void, Boolean> {

    	@Override
    	public Boolean doInBackground(Void... arg0) {
            return ConnectionSettings.isInternetLinkAlive();
        }
    	
    	@Override
       	public void onPostExecute(Boolean result) {
            // If the link is alive, code 3 goes to the backup service first. Each send has its own
            // try block, so a failure on the first still lets the online drive send run. If the
            // link is down, a warning dialog is shown instead.
            if (result.equals(true)) {
            	Message msgC = Message.obtain(null, 3,0,0);
            	if(msgC == null)
            		return;
        		try {
        			mService.send(msgC);
        		} catch (Exception e) {
                	ExceptionManager.LogErrorH(e);
                }
        		// The online drive service backs up its active operations too.
        		try {
        			mODService.send(Message.obtain(null, 3, 0, 0));
        		} catch (Exception e) {
                	ExceptionManager.LogErrorH(e);
                }
            } else {
            	createErrorDialog(R.string.err_nointernet_link_active);
            }
        }
    }

    public long getLastBackupTimestamp() {
        return lastBackupTime;
    }
    
    /**
     * An adapter count of exactly 1 shows the empty state and hides the list and header. Any other
     * count, including 0, shows the list. quotaDivider is hidden in both branches; only handler
     * case 7 makes it visible.
     */
    public void hideShowListView() {
    	if(itemListView.getAdapter().getCount() == 1) {
    		emptyStateContainer.setVisibility(View.VISIBLE);
    		quotaDivider.setVisibility(View.GONE);
    		itemListView.setVisibility(View.GONE);
    		headerView.setVisibility(View.GONE);
    	}
    	else {
    		emptyStateContainer.setVisibility(View.GONE);
     		itemListView.setVisibility(View.VISIBLE);
     		quotaDivider.setVisibility(View.GONE);
     		headerView.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 1, the add-item activity started in onCreateView, is handled. Results
    	// other than RESULT_OK, and any other request code, do nothing.
    	switch(requestCode) {
    	case 1:
    		if(resultCode == Activity.RESULT_OK){
    			String backupFilePath = data.getStringExtra("result");
    			 // canUseNetwork is checked first on the main thread, and only when it passes is
    			 // the live-link test run in the background.
    			 if (ConnectionSettings.canUseNetwork(getActivity())) {
    				 TestInternetConnection checkInternetConnection = new TestInternetConnection();
    	             checkInternetConnection.execute();
    	        } else {
    	        	createErrorDialog(R.string.err_nointernet_option_active);
    	        }
    		}
    		break;				
    	}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// context is the hosting activity. The managers, the service bindings and
		// IncomingHandler's preference lookups all read it, so it must be set before any of them.
		context = getActivity();
		bkManager = BackupManager.getInstance(context);
		ODBackupManager.setBuildVariant("");
		odbkManager = ODBackupManager.getInstance(context);

		// The device id is the last "/"-separated segment of the stored href. For example,
		// "a/b/xyz" gives "xyz", and "a/b/" gives "b" because String.split drops trailing empty
		// strings.
		SharedPreferences updateSharedPrefs = context.getSharedPreferences("license.dat", Context.MODE_PRIVATE);
		String cutdown = updateSharedPrefs.getString("device_id_href","");
		String[] parts = cutdown.split("/");

		// Credentials are passed in this order: stored user name, password, the derived device id,
		// null, and the device model.
		odbkManager.setCredentials(LicenseTools.getUserNameStored(context),
				LicenseTools.getPasswd(context),
				parts[parts.length - 1],
				null,
				android.os.Build.MODEL);

		View rootView = inflater.inflate(R.layout.backup_backup_fragment, container, false);
		this.addItemButton = rootView.findViewById(R.id.BKbuttonAddItem);
		this.emptyStateContainer = rootView.findViewById(R.id.empty_backup_list);
		this.headerView = rootView.findViewById(R.id.header_backup_fragment);
      	this.storageValueText = rootView.findViewById(R.id.BKtextViewStorageValue);
        this.storageBar = rootView.findViewById(R.id.BKtextViewStorageBar);
        this.quotaDivider = rootView.findViewById(R.id.quota_divider);

        // Storage views are hidden until the online drive's quota is known
        this.storageValueText.setVisibility(View.GONE);
		this.storageBar.setVisibility(View.GONE);
		this.quotaDivider.setVisibility(View.GONE);
		this.addItemButton.setVisibility(View.VISIBLE);
        this.itemListView = rootView.findViewById(R.id.BKlistViewItems);
		// The adapter receives both managers, this fragment and the activity, so its rows show the
		// managers' current operations.
		mAdapter = new BackupProgressListAdapter(context, bkManager, odbkManager, this, getActivity());
		
		itemListView.setAdapter(mAdapter);
		
		// Must run after setAdapter, because it reads the adapter's count.
		hideShowListView();
		// Request code 1 here must match the case handled in onActivityResult.
		addItemButton.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), AddBackupItemActivity.class), 1));
		
		return rootView;
	}

    @Override
    public void onDestroy() {   
        // Unbinds while getActivity is still available, before super.onDestroy runs.
        doUnbindService();
        needsRefresh = true;
		super.onDestroy();
    }

	@Override
	public void onPause() {
        needsRefresh = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Redraws the rows from the managers' current state, then reapplies the empty-state rule.
		if(itemListView != null)
			((BaseAdapter)itemListView.getAdapter()).notifyDataSetChanged();

		hideShowListView();
		
		// Binding happens at most once per bound period. mIsBound turns true when binding is
		// requested and is cleared only in doUnbindService, which runs from onDestroy.
		if (mIsBound == false) {
			doBindService();
		}

        needsRefresh = true;
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			// The default preferences are loaded for every message, although only codes 15 and 16
			// read them.
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			switch (msg.what) {
        
			case 10:
			 	
			    Toast toast = Toast.makeText(context, context.getResources()
			    		.getString(R.string.backup_service_toast_lablel_not_available),
			    		Toast.LENGTH_SHORT);  
			    toast.show();
			    break;

			// Codes 5 and 6 only redraw the list.
			case 5:
			case 6:
				((BaseAdapter)itemListView.getAdapter()).notifyDataSetChanged();
				break;
				
			// Storage views show the online drive's quota once it is known, hidden otherwise as
			// in onCreateView; the add button is visible.
			case 7:
                needsRefresh = true;
				storageValueText.setVisibility(View.GONE);
				storageBar.setVisibility(View.GONE);
				quotaDivider.setVisibility(View.GONE);
				addItemButton.setVisibility(View.VISIBLE);
				// Quota views appear only when quotaSize is greater than 0, so a quota of 0 or
				// below leaves them hidden as set above. The usage percentage is cast to int for
				// the progress bar.
				if (ODBackupManager.quotaSize > 0) {
					storageValueText.setText(getString(R.string.od_quota_used, ODBackupManager.usageSizeStr, ODBackupManager.quotaSizeStr));
					storageBar.setProgress((int) ODBackupManager.usagePercent);
					storageValueText.setVisibility(View.VISIBLE);
					storageBar.setVisibility(View.VISIBLE);
					quotaDivider.setVisibility(View.VISIBLE);
				}
				
				((BaseAdapter)itemListView.getAdapter()).notifyDataSetChanged();
				break;
                
			// Contacts backup status
			case 15:
				// The state comes from the stored preference (default "-1") and arg1. If arg1 is 0
				// and the stored state is 1, the state becomes 4. If arg1 is 1, it becomes 1. If
				// arg1 is 0 and the stored state is 5, it becomes 0. If arg1 is 0 and the stored
				// state is anything else, including -1, that value is kept. For any other arg1 the
				// constructor's state is kept. The new operation then replaces the contacts entry.
				BackupOperationContacts bkOpContacts = new BackupOperationContacts(context, 0);
				
				int state = Integer.parseInt(sharedPrefs.getString("BK_STATE_TYPE" + BackupManager.ID_CONTACTS, "-1"));
				
				//Check if service was killed while backing up 
				if(msg.arg1 == 0 && state == 1) {
					bkOpContacts.setState(4);
				} else if(msg.arg1 == 1) {
					bkOpContacts.setState(1);
				} else if(msg.arg1 == 0 && state != 1) {
					if(state == 5) {
						bkOpContacts.setState(0);
					} else {
						bkOpContacts.setState(state);
					}
				}
				bkManager.operations.put(BackupManager.ID_CONTACTS, bkOpContacts);

				bkManager.refreshActiveOperations();
				mAdapter.notifyDataSetChanged();
				break;
				
			// Calendar backup status
			case 16:
				// Uses the same state rules as the contacts case, with the calendar preference
				// key, and replaces the calendar entry.
				BackupOperationCalendar bkOpCalendar = new BackupOperationCalendar(context, 0);
				state = Integer.parseInt(sharedPrefs.getString("BK_STATE_TYPE" + BackupManager.ID_CALENDAR, "-1"));
				
				//Check if service was killed while backing up 
				if(msg.arg1 == 0 && state == 1) {
					bkOpCalendar.setState(4);
				} else if(msg.arg1 == 1) {
					bkOpCalendar.setState(1);
				} else if(msg.arg1 == 0 && state != 1) {
					if(state == 5) {
						bkOpCalendar.setState(0);
					} else {
						bkOpCalendar.setState(state);
					}
				}
				bkManager.operations.put(BackupManager.ID_CALENDAR, bkOpCalendar);

				bkManager.refreshActiveOperations();
				mAdapter.notifyDataSetChanged();
				break;
				
			// Codes not listed above get Handler's default handling.
			default:
				super.handleMessage(msg);
			}
		}
	}
}

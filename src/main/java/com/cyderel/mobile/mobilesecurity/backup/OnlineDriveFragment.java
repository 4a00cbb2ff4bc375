/*
 * Lets the user pick one of the account's registered devices, then fetch that device's restore
 * operations and open the screen that adds restore items. GetDeviceListThread calls
 * getDeviceListSync, which posts the stored credentials to the account service and fills
 * AccountTools.associatedDevicesListEnabledOne; filterListDevices then merges and dedupes the
 * result into AccountTools.displayedDevices, which the device click handler indexes by position.
 * The chosen device is kept in BackupManager.selectedAssociatedDevice, and the add button runs
 * GetRestoreOperationsThread, which launches AddRestoreItemActivity with request code 1 unless the
 * download returns -1. Both worker threads report back through runOnUiThread, and the screen
 * switches among the loading, no-internet, no-items, device-list and restore layouts by
 * visibility. While resumed, the fragment binds the backup and online drive services and registers
 * replyMessenger so their messages 6 and 7 refresh the item list.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyderel.account.AccountTools;
import com.cyderel.account.AssociatedDevice;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.backup.onlinedrive.ODBackupService;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.BackupService;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.utils.logging.ExceptionManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fields are public and shared between the UI thread and the two worker threads; the flags below
 * are written from both.
 */
public class OnlineDriveFragment extends Fragment {
	public static final String ARG_SECTION_NUMBER = "section_number";
	public ListView backupItemsListView;
	public BackupManager backupManager;
	public OnlineDriveListAdapter backupItemsAdapter;
	public ListView deviceListView;
	public LinearLayout loadingLayout;
	public ImageView rotationImage;
	public Animation rotateAnimation;
	public LinearLayout deviceListLayout;
	public LinearLayout restoreLayout;
	public TextView deviceNameText;
	/**
	 * Both ids are set to the chosen device's serverResourceId on click, but only
	 * currentResourceId reaches GetRestoreOperationsThread as the resource to query.
	 */
	public String selectedResourceId;
	public String currentResourceId;
	public Context context;
	public LinearLayout noInternetLayout;
	public LinearLayout noItemsLayout;
	public Button addItemButton;
	public ImageButton backToDeviceListButton;
	public ODBackupManager odBackupManager;
	/**
	 * These flags turn true when the bind is requested, not when the connection arrives, so
	 * mService and mODService can still be null while they are true.
	 */
	public boolean isServiceBound;
	public boolean isOdServiceBound;
	public Button noItemsBackButton;
	public Button refreshButton;
	/**
	 * Created once in onCreate and sent as replyTo in every register and unregister message, so
	 * both services address the same handler.
	 */
	public Messenger replyMessenger;
	/**
	 * Built on the main thread in onCreate, so the no-argument Handler uses the main looper and
	 * handleMessage may touch the list adapters directly.
	 */
	class IncomingHandler extends Handler {
		public IncomingHandler() {
			System.out.println();
		}

		public void setAdapter(BaseAdapter adapter2) {
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes 6 and 7 both make the item list redraw; 7 reaches the adapter through the
			// ListView, which holds the same backupItemsAdapter set in onCreateView.
			switch (msg.what) {
			case 6:
				OnlineDriveFragment.this.backupItemsAdapter.notifyDataSetChanged();
				break;
			case 7:
				BaseAdapter adapter = (BaseAdapter)OnlineDriveFragment.this.backupItemsListView.getAdapter();
				adapter.notifyDataSetChanged();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	/**
	 * Each is null until its onServiceConnected runs and again after onServiceDisconnected.
	 */
	public Messenger mService = null, mODService=null;
	/**
	 * isFetchingDevices marks a running device fetch, isDeviceListLoading marks that the device
	 * list must be fetched again on back, and hasLoadedDevices makes the refresh button retry
	 * restore operations instead of devices.
	 */
	public boolean isFetchingDevices = false;
	public boolean isDeviceListLoading = false;
	public boolean hasLoadedDevices = false;
	
	/**
	 * Class used to bind to the BackupService
	 */
	public ServiceConnection backupServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);

			try { // Register the client with the service
				Message msg = Message.obtain(null, 1);
				// Without replyTo the service would have no Messenger to send codes 6 and 7 back
				// to IncomingHandler.
				msg.replyTo = replyMessenger;
				mService.send(msg);
			}
			catch (RemoteException e) {
				ExceptionManager.LogErrorL(e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/**
	 * Registers the same replyMessenger with message code 1, so updates from both services land in
	 * one handler.
	 */
	public  ServiceConnection odBackupServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mODService = new Messenger(service);

			try { // Register the client with the service
				Message msg = Message.obtain(null, 1);
				msg.replyTo = replyMessenger;
				mODService.send(msg);
			}
			catch (RemoteException e) {
				ExceptionManager.LogErrorL(e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mODService = null;
		}
	};

	/**
	 * Binds this fragment to related services.
	 */
	public void doBindService() {
		// Binding through the application context keeps the connection independent of the hosting
		// activity; unbinding must use that same context, as doUnbindService does.
		getActivity().getApplicationContext().bindService(new Intent(context, BackupService.class), backupServiceConnection, Context.BIND_AUTO_CREATE);
		isServiceBound = true;
		getActivity().getApplicationContext().bindService(new Intent(context, ODBackupService.class), odBackupServiceConnection, Context.BIND_AUTO_CREATE);
		isOdServiceBound = true;
	}

	/**
	 * Unbinds this fragment from related services and notifies them.
	 */
	public void doUnbindService() {
		if (isServiceBound) {
			if (mService != null) {
				try {
					// Code 2 unregisters replyMessenger; it is sent while the binder is still
					// live, before unbindService drops it.
					Message msg = Message.obtain(null, 2);
					msg.replyTo = replyMessenger;
					mService.send(msg);
				}
				catch (RemoteException e) {
					ExceptionManager.LogErrorL(e);
				}
			}
			// Runs even when mService is still null, because the bind itself was requested in
			// doBindService.
			getActivity().getApplicationContext().unbindService(backupServiceConnection);
			isServiceBound = false;
		}
		
		if (isOdServiceBound) {
			if (mODService != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = replyMessenger;
					mODService.send(msg);
				}
				catch (RemoteException e) {
					ExceptionManager.LogErrorL(e);
				}
			}
			getActivity().getApplicationContext().unbindService(odBackupServiceConnection);
			isOdServiceBound = false;
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the AddRestoreItemActivity started from GetRestoreOperationsThread; only
		// RESULT_OK sends message 4 to the backup and online drive services.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				backupItemsAdapter.notifyDataSetChanged();
				String result = data.getStringExtra("result");

				Message msg = Message.obtain(null, 4, 0, 0);
				try {
					// If mService is still null the NullPointerException is caught here, so the
					// online drive service below is still notified.
					mService.send(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// and the online drive service its active restore operations
				try {
					mODService.send(Message.obtain(null, 4, 0, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps replyMessenger and the selection fields across configuration
		// changes, while onCreateView rebuilds the views.
		setRetainInstance(true);
		replyMessenger = new Messenger(new IncomingHandler());
	}

	public static OnlineDriveFragment newInstance() {
		return new OnlineDriveFragment();
	}

	public OnlineDriveFragment() {
	}
	
	/**
	 * Creates a new empty list, publishes it as AccountTools.onlineDriveDevices and returns it, so
	 * the device thread merges nothing extra from here.
	 */
	private List<AssociatedDevice> getOnlineDriveDevices() {
		List<AssociatedDevice> result = new ArrayList<AssociatedDevice>();
		AccountTools.onlineDriveDevices = result;
		return result;
	}
	
	/**
	 * Blocks on a network call, so it is only run from GetDeviceListThread; returns true only when
	 * at least one enabled device was parsed.
	 */
	private boolean getDeviceListSync() {
		// create the request
		JSONObject jSONObject = new JSONObject();

		String username = LicenseTools.getUserNameStored(context);
		String passwd = LicenseTools.getPasswd(context);
		// The installation id is derived from the stored user name, so the request identifies both
		// the account and this installation.
		String clientInstallationId = RetrofitUtils.getClientInstallationId(context, username);

		try {
			jSONObject.put("username", username);
			jSONObject.put("password", passwd);
			jSONObject.put("cid", AccountWebServiceUtils.PID);
			jSONObject.put("affiliate", AccountWebServiceUtils.AFFILIATE);
			jSONObject.put("clientInstallationId", clientInstallationId);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), jSONObject.toString());
		Call<ResponseBody> response = ServiceFactory.getLoginServiceInstance(username, context).listDevices(body);
		try {
			// execute() is synchronous; any IO or JSON error below falls into the catch and yields
			// false.
			Response<ResponseBody> response2 = response.execute();
			if (response2.isSuccessful()) {
				ResponseBody responseNwC = response2.body();
				if (responseNwC != null) {
					JSONObject json = new JSONObject(responseNwC.string());
					JSONArray devices = json.getJSONArray("devices");
					if (devices != null) {
						// parse json
						AccountTools.associatedDevicesListEnabledOne = new ArrayList<AssociatedDevice>();
						for (int i = 0; i < devices.length() ; i++) {
							AssociatedDevice associatedDevice = new AssociatedDevice();
							JSONObject currentDevice = devices.getJSONObject(i);
							String check = currentDevice.getJSONObject("subscriptionInfo").getString("isDeviceEnabled");
	
							// Devices whose isDeviceEnabled text is "false" in any letter case are
							// skipped; for example "FALSE" is skipped while "true" is kept.
							if (check.toLowerCase().equals("false")) {
								continue;
							}
							
							associatedDevice.serverResourceId = currentDevice.getString("id");
							associatedDevice.serverInstallationId = currentDevice.getString("serverInstallationId");
							associatedDevice.deviceMAC = currentDevice.getJSONObject("deviceInfo").getString("deviceMAC");
							associatedDevice.deviceModel = currentDevice.getJSONObject("deviceInfo").getString("deviceModel");
							associatedDevice.deviceFriendlyName = currentDevice.getString("deviceFriendlyName");
							// org.json's getString returns the text "null" for a JSON null, so it
							// is mapped back to Java null and the display code falls back to
							// deviceModel.
							if(associatedDevice.deviceFriendlyName.equalsIgnoreCase("null")) {
								associatedDevice.deviceFriendlyName = null;
							}
							associatedDevice.deviceSerialNumber = currentDevice.getJSONObject("deviceInfo").getString("deviceSerialNumber");
							associatedDevice.deviceType = currentDevice.getJSONObject("deviceInfo").getString("deviceType");
							associatedDevice.platformType = currentDevice.getJSONObject("deviceInfo").getJSONObject("platformInfo").getString("platformType");
							associatedDevice.name = currentDevice.getJSONObject("deviceInfo").getJSONObject("platformInfo").getString("name");
							associatedDevice.version = currentDevice.getJSONObject("deviceInfo").getJSONObject("platformInfo").getString("version");
							associatedDevice.productId = currentDevice.getJSONObject("deviceInfo").getJSONObject("platformInfo").getString("platformType");
							// optJSONObject returns null when phoneInfo is absent; the empty
							// number then hides the number text in the device row.
							if (currentDevice.optJSONObject("phoneInfo") != null) {
								associatedDevice.nationalNumber = currentDevice.getJSONObject("phoneInfo").getString("nationalNumber");
							}
							else {
								associatedDevice.nationalNumber = "";
							}
							AccountTools.associatedDevicesListEnabledOne.add(associatedDevice);
						}
						
						if (AccountTools.associatedDevicesListEnabledOne.size() > 0) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.backup_restore_fragment, container, false);

		// The retained fragment keeps old flag values, so each new view starts from a clean
		// loading state.
		isFetchingDevices = false;
		context = getActivity();
		isDeviceListLoading = false;
		hasLoadedDevices = false;
		
		backupManager = BackupManager.getInstance(context);
		ODBackupManager.setBuildVariant("");
		odBackupManager = ODBackupManager.getInstance(context);
		
		
		backupItemsListView = (ListView) rootView.findViewById(R.id.BKlistViewItems);
		// The adapter receives this fragment so it can reach the fragment's state and views.
		backupItemsAdapter = new OnlineDriveListAdapter(context, backupManager, odBackupManager, OnlineDriveFragment.this);
		backupItemsListView.setAdapter(backupItemsAdapter);
		
		deviceNameText = (TextView) rootView.findViewById(R.id.tvDeviceName);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.layoutGetDevices);
		noInternetLayout = (LinearLayout) rootView.findViewById(R.id.layoutNoInternet);
		noItemsLayout = (LinearLayout) rootView.findViewById(R.id.layoutNoItems);
		rotationImage = (ImageView) rootView.findViewById(R.id.rotation_image);
		deviceListLayout = (LinearLayout) rootView.findViewById(R.id.layoutDeviceList);
		restoreLayout = (LinearLayout) rootView.findViewById(R.id.layoutRestore);

		backToDeviceListButton = (ImageButton) rootView.findViewById(R.id.imageButtonBackToDeviceList);
		backToDeviceListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 1 marks a restore in progress; leaving the device while one runs is
				// refused so its operations are not cleared underneath it.
				for (BackupOperation backupOp : BackupManager.activeRestoreOperations) {
					if (backupOp.getState() == 1) {
						// there is at least one restore in action
						return;
					}
				}
				
				for (ODBackupOperation odBackupOp : ODBackupManager.activeRestoreOperations) {
					if (odBackupOp.getState() == 1) {
						// there is at least one online drive restore in action
						return;
					}
				}
				
				// Clearing the selection and both active restore lists makes the next onCreateView
				// start from the device list.
				backupManager.selectedAssociatedDevice = null;
				BackupManager.activeRestoreOperations.clear();
				ODBackupManager.activeRestoreOperations.clear();
				
				// isDeviceListLoading is only cleared after restore operations were fetched, so
				// after that flow back refetches devices; otherwise the already filled device list
				// is shown again.
				if(isDeviceListLoading == false) { // starting loading devices
					if(rotateAnimation == null) {
						rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely);
					}
					rotationImage.startAnimation(rotateAnimation);

					isDeviceListLoading = true;
					loadingLayout.setVisibility(View.VISIBLE);
					deviceListLayout.setVisibility(View.GONE);
					restoreLayout.setVisibility(View.GONE);
					(new GetDeviceListThread()).start();
				}
				else {
					loadingLayout.setVisibility(View.GONE);
					restoreLayout.setVisibility(View.GONE);
					deviceListLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		deviceListView = (ListView) rootView.findViewById(R.id.lvDeviceList);
		deviceListView.setOnItemClickListener((parent, view, position, id) -> {
			deviceListLayout.setVisibility(View.GONE);
			noInternetLayout.setVisibility(View.GONE);
			noItemsLayout.setVisibility(View.GONE);
			List<AssociatedDevice> displayedDevices = AccountTools.displayedDevices;
			// Positions match displayedDevices because the adapter was built from the same
			// filtered list; an out-of-range position keeps the previous selection.
			if (position < displayedDevices.size()) {
				backupManager.selectedAssociatedDevice = displayedDevices
						.get(position);
			}
			if (backupManager.selectedAssociatedDevice != null) {
				selectedResourceId = currentResourceId = backupManager.selectedAssociatedDevice.serverResourceId;

				if(!TextUtils.isEmpty(backupManager.selectedAssociatedDevice.deviceFriendlyName)) {
					deviceNameText.setText(backupManager.selectedAssociatedDevice.deviceFriendlyName);
				}
				else {
					deviceNameText.setText(backupManager.selectedAssociatedDevice.deviceModel);
				}
				restoreLayout.setVisibility(View.VISIBLE);
			}
		});

		addItemButton = (Button) rootView.findViewById(R.id.BKbuttonAddItem);

		// Starts the restore-operations fetch for currentResourceId; the loading layout stays up
		// until that thread posts back.
		addItemButton.setOnClickListener(v -> {

			restoreLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			if(rotateAnimation == null) {
				rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely);
			}
			rotationImage.startAnimation(rotateAnimation);
			(new GetRestoreOperationsThread(backupManager, odBackupManager, currentResourceId, selectedResourceId)).start();
		});

		noItemsBackButton = (Button) rootView.findViewById(R.id.no_items_back);
		noItemsBackButton.setOnClickListener(v -> {
			noItemsLayout.setVisibility(View.GONE);
			deviceListLayout.setVisibility(View.VISIBLE);
		});

		refreshButton = (Button) rootView.findViewById(R.id.no_internet_refresh);
		refreshButton.setOnClickListener(v -> {
			// hasLoadedDevices decides which step failed: before any device list arrived it
			// retries the device fetch, afterwards it retries the restore operations.
			if (!hasLoadedDevices) {
				// refresh devices list
				noInternetLayout.setVisibility(View.GONE);
				noItemsLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				(new GetDeviceListThread()).start();
			}
			else {
				// refresh restore operations list
				noInternetLayout.setVisibility(View.GONE);
				noItemsLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				restoreLayout.setVisibility(View.GONE);
				
				loadingLayout.setVisibility(View.VISIBLE);
				rotationImage.startAnimation(rotateAnimation);
				(new GetRestoreOperationsThread(backupManager, odBackupManager, currentResourceId, selectedResourceId)).start();
			}
		});

		// With no remembered device the device list is fetched; otherwise the earlier selection is
		// shown straight away on the restore screen.
		if (backupManager.selectedAssociatedDevice == null) {
			rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely);
			isDeviceListLoading = true;
			rotationImage.startAnimation(rotateAnimation);
			if (isFetchingDevices == false) {
				(new GetDeviceListThread()).start();
			}
		} else {
			restoreLayout.setVisibility(View.GONE);
			// Marks devices as loaded so a refresh on this screen retries restore operations.
			hasLoadedDevices = true;
			currentResourceId = backupManager.selectedAssociatedDevice.serverResourceId;

			if(!TextUtils.isEmpty(backupManager.selectedAssociatedDevice.deviceFriendlyName)) {
				deviceNameText.setText(backupManager.selectedAssociatedDevice.deviceFriendlyName);
			}
			else {
				deviceNameText.setText(backupManager.selectedAssociatedDevice.deviceModel);
			}
			restoreLayout.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	private class GetDeviceListThread extends Thread {
		public DeviceListArrayAdapter deviceListAdapter;
		public GetDeviceListThread() {
		}

		@Override
		public void run() {
			isFetchingDevices = true;
			boolean isConnectedToInternet = getDeviceListSync();
			List<AssociatedDevice> iBetadevices = getOnlineDriveDevices();
			
			// Shows the no-internet layout only when the account fetch gave nothing usable and the
			// online drive list is also empty.
			if ((AccountTools.associatedDevicesListEnabledOne == null || isConnectedToInternet == false) && (iBetadevices.isEmpty()) ) {
				postExecute(null);
				return;
			}
			
			List<AssociatedDevice> ldevices = new ArrayList<AssociatedDevice>();
			if(AccountTools.associatedDevicesListEnabledOne!=null) {
				for (AssociatedDevice d : AccountTools.associatedDevicesListEnabledOne) {
					ldevices.add(d);
				}
			}
			
			List<AssociatedDevice> allDevices = new ArrayList<AssociatedDevice>();
			allDevices.addAll(ldevices);
			allDevices.addAll(iBetadevices);
			// Account devices come first, so their order decides where merged duplicates sit in
			// the displayed list.
			AssociatedDevice[] devices = filterListDevices(allDevices);
			deviceListAdapter = new DeviceListArrayAdapter(context, devices);
			isFetchingDevices = false;
			// The account device count is passed, and any non-null value shows the device list;
			// null is reserved for the no-internet case.
			postExecute(ldevices.size());
		}

		/**
		 * Returns without touching views when the fragment has no activity, and otherwise hops to
		 * the UI thread because views may not be changed from this worker.
		 */
		private void postExecute(final Integer result) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					deviceListView.setAdapter(deviceListAdapter);
					rotationImage.setAnimation(null);
					loadingLayout.setVisibility(View.GONE);
					if (result == null) {
						noInternetLayout.setVisibility(View.VISIBLE);
					} else {
						deviceListLayout.setVisibility(View.VISIBLE);
						hasLoadedDevices = true;
					}
				}
			});
		}

		/**
		 * Keeps the first position of each device by AssociatedDevice.equals, but lets a later
		 * duplicate replace it when only the later one has a friendly name; for example a
		 * null-named entry followed by an equal one named "Work phone" leaves "Work phone" at the
		 * first entry's position.
		 */
		private AssociatedDevice[] filterListDevices(List<AssociatedDevice> devices) {
			List<AssociatedDevice> result = new ArrayList<AssociatedDevice>(devices.size());
			for (AssociatedDevice device : devices) {
				int j = result.indexOf(device);
				if (j != -1) {
					AssociatedDevice deviceRes = result.get(j);
					if (device.deviceFriendlyName != null
							&& deviceRes.deviceFriendlyName == null) {

						result.set(j, device);
					}
				} else {
					result.add(device);
				}
			}
			// Published so the device click handler can map a list position back to this exact
			// device.
			AccountTools.displayedDevices = result;
			return result.toArray(new AssociatedDevice[result.size()]);
		}
	}

	private class GetRestoreOperationsThread extends Thread {
		public BackupManager backupManager = null;
		public ODBackupManager odBackupManager = null;
		public String resourceId = null;
		/**
		 * Stores only currentResourceId as the resource to query.
		 */
		public GetRestoreOperationsThread(BackupManager backupManager2, ODBackupManager odBackupManager2, String currentResourceId,
				String selectedResourceId) {
			
			backupManager = backupManager2;
			odBackupManager = odBackupManager2;
			resourceId = currentResourceId;
		}

		@Override
		public void run() {

			BackupManager backupManager = this.backupManager;
			ODBackupManager odBMgr = this.odBackupManager;
			String resourceId = this.resourceId;

			// A missing resource id is reported like a failed download, which shows the
			// no-internet layout.
			if (backupManager == null || resourceId == null) {
				postExecute(null);
				return;
			}

			Integer result = 0;
			// restore operations are only downloaded for mobile devices other than the online drive
			if (!resourceId.equalsIgnoreCase("CydeRel_UNITY")) {
				// Non-mobile devices skip the download, leaving result at 0, which still opens the
				// add-item screen.
				if (backupManager.selectedAssociatedDevice.isMobile()) {
					result = backupManager.downloadRestoreOperations(resourceId, backupManager.selectedAssociatedDevice.deviceModel);
				}
			}
			
			// downloadRestoreOperations returning -1 maps to null and the no-internet layout; 0 or
			// a positive count such as 3 both open AddRestoreItemActivity.
			if (result == -1) {
				postExecute(null);
				return;
				
			}  else 
				if (result == 0) {
				postExecute(0);
				return;
			}
			postExecute(result);
		}

		private void postExecute(final Integer result) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(() -> {
				rotationImage.setAnimation(null);
				loadingLayout.setVisibility(View.GONE);
				if (result == null) {
					noInternetLayout.setVisibility(View.VISIBLE);
				} else {
					restoreLayout.setVisibility(View.VISIBLE);
					
					// Clearing this flag makes the back button refetch the device list instead of
					// reusing it.
					isDeviceListLoading = false;
					Intent intent = new Intent(context, AddRestoreItemActivity.class);
					// Request code 1 is the one onActivityResult handles.
					startActivityForResult(intent, 1);
				}
			});
		}
	}

	/**
	 * Rows show the friendly name or model, the national number when present, and an icon chosen
	 * from deviceType.
	 */
	public class DeviceListArrayAdapter extends ArrayAdapter<AssociatedDevice> {
		public final Context context;
		public final AssociatedDevice[] devices;

		public DeviceListArrayAdapter(Context context, AssociatedDevice[] devices) {
			super(context, R.layout.restore_list_item_style, devices);
			this.context = context;
			this.devices = devices;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.restore_list_item_style, parent, false);

			AssociatedDevice device = devices[position];

			TextView deviceIdentifierText = (TextView) rowView.findViewById(R.id.text_device_identifier);
			TextView deviceMsisdnText = (TextView) rowView.findViewById(R.id.text_device_msisdn);
			ImageView deviceImage = (ImageView) rowView.findViewById(R.id.backup_row_icon_bg);
			
			if(!TextUtils.isEmpty(device.deviceFriendlyName)) {
				deviceIdentifierText.setText(device.deviceFriendlyName);
			}
			else {
				deviceIdentifierText.setText(device.deviceModel);
			}
			
			
			if(!TextUtils.isEmpty(device.nationalNumber)) {
				deviceMsisdnText.setText(device.nationalNumber);
				deviceMsisdnText.setVisibility(View.VISIBLE);
			}
			else {
				deviceMsisdnText.setVisibility(View.GONE);
			}
			
			
			// deviceType is matched ignoring case; any type other than the three listed gets the
			// folder icon.
			if (device.deviceType.equalsIgnoreCase("MOBILE")) {
				deviceImage.setImageResource(R.drawable.phone);
			} else if (device.deviceType.equalsIgnoreCase("TABLET")) {
				deviceImage.setImageResource(R.drawable.tablet);
			} else if (device.deviceType.equalsIgnoreCase("PC")) {
				deviceImage.setImageResource(R.drawable.desktop);
			} else {
				deviceImage.setImageResource(R.drawable.folder);
			}
			return rowView;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters from both services before the fragment is torn down.
		doUnbindService();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The backup service flag alone decides whether to bind, and doBindService binds both
		// services together.
		if (!isServiceBound) {
			doBindService();
		}
		super.onResume();
	}
}

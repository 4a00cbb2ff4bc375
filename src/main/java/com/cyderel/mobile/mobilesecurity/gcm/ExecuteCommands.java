package com.cyderel.mobile.mobilesecurity.gcm;

import app.util.text.builder.TextBuilder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.cyderel.account.AccountTools;
import com.cyderel.account.LicenseTools;
import com.cyderel.antivirusmodule.framework.AntivirusForegroundService;
import com.cyderel.antivirusmodule.utils.ScanManager;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.BackupService;
import com.cyderel.mobile.mobilesecurity.AppUtils;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.gpstrackerandlocation.GPSLocationTrackerService;
import com.cyderel.mobile.mobilesecurity.retrofit.ApiService;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.cyderel.utils.logging.ExceptionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class responsible to execute commands received via GCM messages
 *
 */
@SuppressWarnings("ALL")
public class ExecuteCommands
{
	public Context mContext;
	public static ExecuteCommands instance = null;
	public DevicePolicyManager devicePolicyManager;
	public AlarmManager alarmManager;
	public Intent trackerIntent;
	public PendingIntent trackerPendingIntent;
	public GPSLocationTrackerService gps;
	public Resources res;
	public static ArrayList<ReceivedCommands> receivedCommands = new ArrayList<>();
	public boolean backupServiceBound = false;
	public Messenger serviceMessenger;
	public ServiceConnection backupServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName component, IBinder binder)
		{
			serviceMessenger = new Messenger(binder);
			try
			{
				Message mossage = Message.obtain(null, 3);
				serviceMessenger.send(mossage);
			}
			catch (RemoteException e)
			{

				ExceptionManager.LogErrorL(e);
			}
			doUnbindBackupService();
		}

		@Override
		public void onServiceDisconnected(ComponentName component)
		{

			serviceMessenger = null;
		}
	};
	public ExecuteCommands(Context context)
	{
		this.mContext = context;
		devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		trackerIntent = new Intent(mContext, GPSLocationTrackerService.class);
		trackerPendingIntent = PendingIntent.getService(mContext, 0, trackerIntent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	public static ExecuteCommands getInstance(Context context)
	{
		if (instance == null)
		{
			// The instance is not stored, a new one is returned on each call
			return new ExecuteCommands(context);
		}
		return instance;
	}

	/**
	 * Executes commands received from a GCM server
	 *
	 * @param strCommand
	 *            - command string
	 */
	public void execute(String strCommand) throws JSONException, IOException {
		String message = "Command: " + strCommand;
		if (strCommand.equals("track"))
		{
			int trackFreqOption = mContext.getSharedPreferences("appSettings", Context.MODE_PRIVATE).
					getInt("parentalControl_settings", 0) >> 6;

			int interval = 0;

			switch (trackFreqOption)
			{
				case 1:
					interval = 15;
					break;
				case 2:
					interval = 30;
					break;
				case 4:
					interval = 60;
					break;
				case 8:
					interval = 720;
					break;
			}

			if (interval != 0)
			{
				AppUtils.getInstance().putIntPrefByName(mContext, "trackid", AppUtils.getInstance().getIntPrefByName(mContext, "trackid") + 1);
				alarmManager.cancel(trackerPendingIntent);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval * 60 * 1000, trackerPendingIntent);
			}
			else
			{
				alarmManager.cancel(trackerPendingIntent);
				mContext.stopService(trackerIntent);
			}
			EventsLoggingManager.WriteEventWithTimestamp(String.format(EventTypes.EVENT.AT_COMMAND_EXECUTED.getLocalizedName(mContext), "TRACK"), EventTypes.EVENT_TYPE.ATT);
		}
		else if (strCommand.equals("locate"))
		{
			if (isDeviceAdmin())
			{
				AppUtils.getInstance().putIntPrefByName(mContext, "trackid", AppUtils.getInstance().getIntPrefByName(mContext, "trackid") + 1);
				mContext.startService(trackerIntent);
				EventsLoggingManager.WriteEventWithTimestamp(String.format(EventTypes.EVENT.AT_COMMAND_EXECUTED.getLocalizedName(mContext), "LOCATE"), EventTypes.EVENT_TYPE.ATT);
			}
		}
		else if (strCommand.equals("unlock"))
		{
			if (canExecuteCommand("unlock"))
			{
				devicePolicyManager.resetPassword("", 0);
				devicePolicyManager.lockNow();
				EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.AT_DEVICE_UNLOCKED.getLocalizedName(mContext), EventTypes.EVENT_TYPE.ATT);
			}
		}
		else if (strCommand.equals("wipe"))
		{
			if (canExecuteCommand("wipe"))
			{
				String[] toBeDeletedArr = StorageOptions.determineStorageOptions();
				for (String fileName : StorageOptions.determineStorageOptions())
				{
					File file = new File(fileName);
					deleteRecursiveDirectory(file);
				}
				devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
				EventsLoggingManager.WriteEventWithTimestamp(String.format(EventTypes.EVENT.AT_COMMAND_EXECUTED.getLocalizedName(mContext), "WIPE"),EventTypes.EVENT_TYPE.ATT);
			}
		}
		else if (strCommand.contains("lock"))
		{
			if (canExecuteCommand("lock" + ":"))
			{
				String[] commandWithPassword = strCommand.split(":", 2);
				boolean noPassword = true;
				if ((commandWithPassword.length > 1) && (commandWithPassword[1] != null) && !commandWithPassword[1].isEmpty())
				{
					devicePolicyManager.resetPassword(commandWithPassword[1], 0);
					noPassword = false;
				}
				devicePolicyManager.lockNow();
				if (noPassword) {
					EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.AT_NO_LOCK_PWD.getLocalizedName(mContext), EventTypes.EVENT_TYPE.ATT);
				} else {
					EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.AT_DEVICE_LOCKED.getLocalizedName(mContext), EventTypes.EVENT_TYPE.ATT);
				}
			}
		}
		else if (strCommand.startsWith("scan"))
		{
			if (canExecuteCommand("scan"))
			{
				ScanManager.Companion.scanAllAppsAndFiles(mContext);
				ContextCompat.startForegroundService(mContext, new Intent(mContext, AntivirusForegroundService.class));
				String.format(EventTypes.EVENT.AT_COMMAND_EXECUTED.getLocalizedName(mContext), "SCAN");
			}
		}
		else if (strCommand.startsWith("backup"))
		{
			if (canExecuteCommand("backup"))
			{
				BackupManager backupManager = BackupManager.getInstance(mContext);

				ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;

				backupManager.resetActiveOperation();

				backupManager.addActiveOperation(Objects.requireNonNull(backupManager.operations.get(BackupManager.ID_CALENDAR)));
				backupManager.addActiveOperation(Objects.requireNonNull(backupManager.operations.get(BackupManager.ID_CONTACTS)));
				doBindBackupService();
			}
		}
		else if (strCommand.startsWith("scream_locate:on") || strCommand.startsWith("scream:on"))
		{
			if (canExecuteCommand("scream_locate:on"))
			{
				MediaPlayer mp = CydeRelApp.mediaPlayer;
				if ((mp == null) || (!mp.isPlaying()))
				{
					CydeRelApp.mediaPlayer = MediaPlayer.create(mContext, R.raw.alarm);
					CydeRelApp.mediaPlayer.setLooping(true);

					AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					CydeRelApp.mediaPlayer.start();

					(new Thread(() -> {
                        try {
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (CydeRelApp.mediaPlayer.isPlaying()) {
                            CydeRelApp.mediaPlayer.stop();
                        }
                    })).start();
				}
			}
		}
		else if (strCommand.startsWith("scream_locate:off") || strCommand.startsWith("scream:off"))
		{
			if (canExecuteCommand("scream_locate:off"))
			{
				MediaPlayer mp = CydeRelApp.mediaPlayer;
				if ((mp != null) && (mp.isPlaying()))
				{
					CydeRelApp.mediaPlayer.stop();
				}
			}
		}
		else if (strCommand.startsWith("callme"))
		{
			String[] commandWithParam = strCommand.split(":");
			if ((commandWithParam.length > 1) && (commandWithParam[1] != null))
			{
				callPhone(commandWithParam[1]);
			}
		}
	}

	private void deleteRecursiveDirectory(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.exists()){
			if (fileOrDirectory.isDirectory()) {
				if (null == fileOrDirectory.listFiles()) {
					return;
				}
				for (File child : fileOrDirectory.listFiles()) {
					deleteRecursiveDirectory(child);
				}
			}

			TextBuilder.join("File to be deleted: ", fileOrDirectory, " is folder ")
					.append(fileOrDirectory.isDirectory())
					.toString();
			if (!fileOrDirectory.delete()) {
				TextBuilder.join("File cannot be deleted: ", fileOrDirectory, " is folder ")
						.append(fileOrDirectory.isDirectory())
						.toString();
			}
		}
	}

	private boolean canExecuteCommand(String cmd) throws JSONException, IOException {
		boolean isDeviceAdmin;
		if (cmd == "backup") {
			isDeviceAdmin = isDeviceAdmin() && hasCalendarAndContactsPermissions();
		} else {
			isDeviceAdmin = isDeviceAdmin();
		}
		final ReceivedCommands commandObject = getCommandsFor(cmd);
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		String prefix;
		if (isDeviceAdmin)
		{
			prefix = String.format(EventTypes.EVENT.AT_COMMAND_EXECUTED.getLocalizedName(mContext), cmd);
			updateCommandStatus(commandObject, "EXECUTED", prefix);
		}
		else
		{
			prefix = String.format(EventTypes.EVENT.AT_COMMAND_NOT_EXECUTED.getLocalizedName(mContext), cmd);
			updateCommandStatus(commandObject, "EXECUTING_FAIL", prefix);
		}
		EventsLoggingManager.WriteEventWithTimestamp(prefix, EventTypes.EVENT_TYPE.ATT);
		return isDeviceAdmin;
	}

	private boolean isDeviceAdmin() {
		ComponentName componentName = new ComponentName(mContext, CydeRelDeviceAdminReceiver.class);
		return devicePolicyManager.isAdminActive(componentName);
	}

	@SuppressLint("MissingPermission")
	private void callPhone(String phone)
	{
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("tel:" + phone));
		mContext.startActivity(intent);
	}

	private void addCommandFor(ReceivedCommands command)
	{
		if (command.command.startsWith("lock"))
		{
			command.command = "lock";
		}
		ExecuteCommands.class.getName();
		String message = "@addComandFor: " + command.command;
		for (int i=0; i<receivedCommands.size(); i++)
		{
			if (receivedCommands.get(i).command.startsWith(command.command))
			{
				receivedCommands.remove(i);
				receivedCommands.add(command);
				ExecuteCommands.class.getName();
				String foundMessage = command.command + " found!";
				return;
			}
		}
		ExecuteCommands.class.getName();
		String addedMessage = command.command + " added!";
		receivedCommands.add(command);
	}

	private ReceivedCommands getCommandsFor(String command)
	{
		if (command.startsWith("lock"))
		{
			command = "lock";
		}
		for (ReceivedCommands ret : receivedCommands)
		{
			if (ret.command.startsWith(command.toLowerCase()))
			{
				return ret;
			}
		}
		return null;
	}

	public synchronized void execute(String command, String commandHref, String commandId) throws JSONException, IOException
	{
		ReceivedCommands commandObject = new ReceivedCommands();
		commandObject.command = command;
		commandObject.commandHref = commandHref;
		commandObject.commandId = commandId;
		commandObject.commandVersion = 1;
		addCommandFor(commandObject);
		updateCommandStatus(commandObject, "RECEIVED", EventTypes.EVENT.AT_DEVICE_PROCESSING_COMMAND.getLocalizedName(mContext));
		execute(command);
	}

	private void updateCommandStatus(ReceivedCommands commandObject, final String status, final String statusDetails) throws JSONException
	{
		TextBuilder.begin("shouldUploadDataOnAmis : ").append(AccountTools.isShouldUploadDataOnAmis(mContext)).toString();
		if ((commandObject != null) && AccountTools.isShouldUploadDataOnAmis(mContext))
		{
			final JSONObject dataObj = new JSONObject();
			dataObj.put("commandId", commandObject.commandId);
			dataObj.put("status", status);
			dataObj.put("statusDetails", statusDetails);
			ApiService api = ServiceFactory.getApiServiceInstance(LicenseTools.getUserNameStored(mContext), LicenseTools.getPasswd(mContext), mContext);
			RequestBody dataRequest = RequestBody.create(MediaType.parse("application/json"), dataObj.toString());
			Call<ResponseBody> resultsCall = api.uploadCommandsPut(commandObject.commandHref+"/status"+"?version="+commandObject.commandVersion, dataRequest);
			resultsCall.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    if (response.isSuccessful() && response.body() != null)
                    {
                        try
                        {
                            JSONObject jsonBodyToUse = new JSONObject(response.body().string());
                            String commandVersion = jsonBodyToUse.getString("version");
                            String versionMessage = "commandVersion returned : " + commandVersion;
                            String addressMessage = "commandObject address: " + commandObject.toString();
                            String commandType = jsonBodyToUse.getString("commandType").toLowerCase();
                            if (commandType.equalsIgnoreCase("scream_locate"))
                            {
                                commandType += ":" + jsonBodyToUse.getString("scream");
                                commandType = commandType.toLowerCase();
                            }
                            else
                            {
                                commandType = commandType.toLowerCase();
                            }
                            ReceivedCommands receivedCommands = getCommandsFor(commandType);
                            receivedCommands.commandVersion = Integer.parseInt(commandVersion);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    else
                    {
                        int responseCode = response.code();
                        switch (responseCode)
                        {
                            case 401:
                            case 404:
                            case 422:
                                AccountTools.setShouldUploadDataOnAmis(mContext, false);
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                }
            });
		}
	}

	public void updateCommandStatus(String command, String status, String statusDetails) throws JSONException, IOException
	{
		ExecuteCommands.class.getName();
		updateCommandStatus(getCommandsFor(command), status, statusDetails);
	}

	private boolean hasCalendarAndContactsPermissions()
	{
		int hasCal = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR);
		int hasCon = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS);
		return hasCal == PackageManager.PERMISSION_GRANTED &&
				hasCon == PackageManager.PERMISSION_GRANTED;
	}

	public void doBindBackupService()
	{
		BackupService.activityRootClassObject = CyderelMobileInternetSecurityActivity.class;

		mContext.bindService(new Intent(mContext, BackupService.class), backupServiceConnection, Context.BIND_AUTO_CREATE);
		backupServiceBound = true;
	}

	public void doUnbindBackupService()
	{
		if (backupServiceBound)
		{
			mContext.unbindService(backupServiceConnection);
			backupServiceBound = false;
		}
	}
}

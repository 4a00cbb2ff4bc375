/*
 * Receives device-administrator broadcasts and keeps the anti-theft feature in step with admin
 * status. Enabling admin turns the anti-theft setting on and disabling turns it off, and each time
 * GeneralSettingsController.flagIsAdmin is updated and, when AccountTools.isShouldUploadDataOnAmis
 * is true, ON or OFF is reported through updateAntitheftStatus. onReceive dispatches on the intent
 * action itself instead of calling the base class, so only the five actions it tests reach a
 * handler. A disable request is written to the event log, and the remaining callbacks do nothing.
 */
package com.cyderel.mobile.mobilesecurity.deviceadmin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.cyderel.account.AccountTools;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.settings.AntitheftSettings;
import com.cyderel.mobile.mobilesecurity.settings.GeneralSettingsController;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;

import java.io.File;

public class CydeRelDeviceAdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The controller is fetched before dispatch but used only in the enable and disable
		// branches.
		GeneralSettingsController gscInstance = GeneralSettingsController.getInstance();

		String action = "OnReceive " + intent.getAction();
		if (intent.getAction().equals(ACTION_PASSWORD_SUCCEEDED)) {
			this.onPasswordSucceeded(context, intent);

		} else if (intent.getAction().equals(ACTION_PASSWORD_FAILED)) {
			onPasswordFailed(context, intent);

		} else if (intent.getAction().equals(ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)) {
			// The text this returns is dropped here, so only the event-log entry it writes takes
			// effect.
			this.onDisableRequested(context, intent);

		} else if (intent.getAction().equals(ACTION_DEVICE_ADMIN_DISABLED)) {
			// The local setting is written first, then the status is reported when uploading is
			// allowed, then the static flag is cleared.
			AntitheftSettings.getInstance(context).setEnable(false);
			String text = "shouldUploadDataOnAmis : " + AccountTools.isShouldUploadDataOnAmis(context);
			if (AccountTools.isShouldUploadDataOnAmis(context)) {
				gscInstance.updateAntitheftStatus(context, "OFF");
			}
			GeneralSettingsController.flagIsAdmin = false;
		} else if (intent.getAction().equals(ACTION_DEVICE_ADMIN_ENABLED)) {
			// Mirror of the disabled branch: the setting goes on, ON is reported when uploading is
			// allowed, and the flag is set.
			AntitheftSettings.getInstance(context).setEnable(true);
			String text = "shouldUploadDataOnAmis : " + AccountTools.isShouldUploadDataOnAmis(context);
			if (AccountTools.isShouldUploadDataOnAmis(context)) {
				gscInstance.updateAntitheftStatus(context, "ON");
			}
			GeneralSettingsController.flagIsAdmin = true;
		}


	}

	@Override
	public void onEnabled(Context context, Intent intent) {
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {

		// Records the request as a timestamped anti-theft (ATT) event, using the name localized
		// through the given context.
		EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.AT_USER_DECLINED_ADMIN.getLocalizedName(context), EventTypes.EVENT_TYPE.ATT);

		return "";
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
	}

	@Override
	public void onPasswordExpiring(Context context, Intent intent) {
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		int sdkVersion = Build.VERSION.SDK_INT;
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
	}

	public void showToast(Context context, String msg) {
		// Formats msg into the admin_receiver_status string resource and shows it as a short
		// toast.
		String status = context.getString(R.string.admin_receiver_status, msg);
		Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
	}

	private void triggerNotification(Context context, String filepath) {
		// Builds a notification whose tap opens the file at filepath as an image.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null)
				.setSmallIcon(R.drawable.ic_launcher_notification)
				.setContentTitle("My notification")
				.setContentText("Hello World!");

		Uri uri;
		uri = Uri.fromFile(new File(filepath));
		Intent intentt = new Intent(Intent.ACTION_VIEW, uri);
		intentt.setType("image/*");

		android.app.PendingIntent pIntent = android.app.PendingIntent.getActivity(context.getApplicationContext(), 0, intentt, Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(pIntent);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 555 makes each new notification from here replace the previous one.
		mNotificationManager.notify(555, builder.build());
        
    }
}

/*
 * Fills the fields BackupOperation expects for a messages entry: title constant, singular and
 * plural string resources, and a display text built from the plural. Both transfer methods return
 * false without touching any message.
 */
package com.cyderel.mobile.backup.sms;

import android.content.Context;

import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.R;

/**
 * The messages entry of a device's backup. It is offered in the restore list only, where the
 * screens refuse to restore it, so neither transfer is ever started.
 */
public class BackupOperationSMS extends BackupOperation {

	public Context context;

	public BackupOperationSMS(Context context, int type, String deviceServerId, String deviceName) {
		this.context = context;
		this.type = type;
		this.deviceName = deviceName;
		setDeviceServerId(deviceServerId);
		operationTitle = MESSAGES;
		elementSingular = R.string.message_singular;
		elementPlural = R.string.message_plural;
		String text = context.getResources().getString(elementPlural);
		// Capitalizes the first letter, e.g. "messages" becomes "Messages".
		operationText = text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	@Override
	public boolean doBackup() {
		return false;
	}

	@Override
	public boolean doRestore() {
		return false;
	}
}

/*
 * Holds backup options in memory on an eagerly created shared instance, with automatic backup off
 * and the frequency set to the string "Never" at the start.
 */
package com.cyderel.mobile.mobilesecurity.settings;

import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;

public class BackupSettings extends ModuleSettings {
	public static BackupSettings instance = new BackupSettings();
	public boolean automatic_backup;
	public String backup_frequency;

	public static synchronized BackupSettings getInstance() {
		if (instance == null)
			instance = new BackupSettings();
		return instance;
	}


	public BackupSettings() {
		this.automatic_backup = false;
		this.backup_frequency = "Never";
		this.moduleName = "BACKUP";

	}

	public boolean isAutomatic_backup() {
		return automatic_backup;
	}

	public String getBackup_frequency() {
        return backup_frequency;
    }

	/**
	 * Only disabling automatic backup writes a log event; enabling it records nothing.
	 */
	public void setAutomatic_backup(boolean automatic_backup) {		
		this.automatic_backup = automatic_backup;

		if (!automatic_backup)
			EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.BACKUP_DISABLED.getLocalizedName(cntx),
				EventTypes.EVENT_TYPE.BACKUP);
	}

	public void setBackup_frequency(String backup_frequency) {
		this.backup_frequency = backup_frequency;
	}
}

/*
 * Defines two enums of event kinds, each constant tied to a string resource for its display name.
 * EVENT_TYPE is the category kept with each log entry: it is stored as its ordinal, turned back
 * into a constant by GetEventTypeFromIndex, and shown through its label via toString. EVENT lists
 * finer event kinds whose localized names getLocalizedName reads from a Context's resources.
 */
package com.cyderel.utils.logging;

import android.content.Context;

import com.cyderel.utils.R;

public class EventTypes
{

	/**
	 * the types of events that can be logged. Each type has a label and a string resource for its localized name.
	 */
	public enum EVENT_TYPE
	{
		/**
		 * Position matters: the ordinal, not the label, is what gets stored in the type column, so
		 * inserting or reordering constants changes how existing rows read back.
		 */
		ANTIVIRUS("ANTIVIRUS", R.string.antivirus),
		ATT("ANTITHEFT", R.string.antitheft),
		BACKUP("BACKUP", R.string.backup),
        APPLICATION("APPLICATION",R.string.application),
        ;

		/**
		 * Returned by toString; the constant name ATT differs from its label ANTITHEFT, so name()
		 * and toString() are not interchangeable.
		 */
		public String label;
		public int labelResId;

		EVENT_TYPE(String label, int labelResId) {
			this.label = label;
			this.labelResId = labelResId;
		}

		@Override
		public String toString() {
			return label;
		}
		public String getLocalizedName(Context c) {
			return c.getResources().getString(labelResId);
		}
	}

	/**
	 * Scans the constants for a matching ordinal, so 2 gives BACKUP, while any value outside 0 to
	 * 3, such as 4 or -1, falls through to a null result instead of throwing as values()[index]
	 * would.
	 */
	public static EVENT_TYPE GetEventTypeFromIndex(int index)
	{
		EVENT_TYPE[] events = null;
		
		events = EVENT_TYPE.values();
		
		for(EVENT_TYPE event: events)
		{
			if(event.ordinal() == index)
			{
				return event;
			}
		}
		
		EVENT_TYPE no_type = null;
		
		return no_type; 
	}

    public enum EVENT {
        LOGIN(R.string.login),
        /**
         * Holds 0 instead of a string resource, so the lookup in getLocalizedName throws for it
         * and the catch leaves the name empty.
         */
        LOGOUT(0),
        APP_USER_REGSITERED(R.string.app_user_registered),
        APP_UNABLE_TO_REGISTER(R.string.app_unable_to_register),
        APP_LOGIN_FAILED(R.string.app_login_failed),
        APP_NO_DEVICE_ADMIN(R.string.app_no_device_admin),
        APP_STARTED_AS_DEVICE_ADMIN(R.string.app_strted_as_device_admin),
        APP_NEW_SETTINGS_APPLIED(R.string.app_new_settings_applied),
        APP_MODULE_ENABLED(R.string.app_module_enabled),
        APP_MODULE_DISABLED(R.string.app_module_disabled),
        AV_INSTALLED_APP_CLEAN(R.string.av_installed_app_clean),
        AV_INSTALLED_APP_INFECTED(R.string.av_installed_app_infected),
        AV_COULD_NOT_SCAN(R.string.av_could_not_scann),
        AV_USER_STARTED_SCAN(R.string.av_user_started_scann),
        AV_SDCARD_CLEAN(R.string.av_sdcard_clean),
        AV_SDCARD_INFECTED(R.string.av_sdcard_infected),
        AT_USER_DECLINED_ADMIN(R.string.at_user_declined_admin),
        AT_CANT_REMOVE_ADMIN(R.string.at_cannot_remove_admin),
        AT_CANT_ADMIN_REMOVED(R.string.at_cannot_admin_removed),
        AT_PTP_ENABLED(R.string.at_ptp_enabled),
        AT_PTP_DISABLED(R.string.at_ptp_disabled),
        AT_COMMAND_EXECUTED(R.string.at_command_executed),
        AT_COMMAND_NOT_EXECUTED(R.string.at_command_not_executed),
        AT_LOCATION_DISABLED(R.string.at_location_disabled),
        AT_LOCATION_NOT_FOUND(R.string.at_location_not_found),
        AT_NO_LOCK_PWD(R.string.at_no_lock_pwd),
        AT_DEVICE_LOCKED(R.string.at_device_locked),
        AT_UNABLE_TO_LOCK(R.string.at_unable_to_lock),
        AT_DEVICE_UNLOCKED(R.string.at_device_unlocked),
        AT_LOCK_METHOD_REMOVED(R.string.at_lock_method_removed),
        AT_DEVICE_PROCESSING_COMMAND(R.string.at_device_processing_command),
        BACKUP_DISABLED(R.string.backup_disabled),
        BACKUP_COULD_NOT_CONNECT(R.string.backup_could_not_connect),
        SMS_BLOCK(R.string.sms_block),
        CALL_BLOCK(R.string.call_block),
        SCANN_STARTING(R.string.scan_start),
        SCANN_FINISHED(R.string.scan_finish),
        MALWARE_FOUND(R.string.malware_found),
        BACKUP_STARTED(R.string.backup_started),
        /**
         * Points at the same resource as BACKUP_STARTED, so both show one localized name.
         */
        RESTORE_STARTED(R.string.backup_started),
        BACKUP_COMPLETED_SUCCESS(R.string.backup_competed_success),
        BACKUP_COMPLETED_ERROR(R.string.backup_competed_error),
        RESTORE_COMPLETED_SUCCESS(R.string.restore_competed_success),
        RESTORE_COMPLETED_ERROR(R.string.restore_competed_error),
        BACKUP_ERROR(R.string.backup_error);
        public int labelResId;

        EVENT(int labelResId) {
            this.labelResId = labelResId;
        }

        public String getLocalizedName(Context c) {
            String name = "";
            // Unlike EVENT_TYPE.getLocalizedName, a failed lookup is logged at high severity and
            // an empty string is returned rather than the exception propagating.
            try {
                name = c.getResources().getString(labelResId);
            } catch (Exception e) {
                ExceptionManager.LogErrorH(e);
            }
            return name;
        }
    }
}

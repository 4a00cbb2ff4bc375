/*
 * Applies the packed general settings stored in the "generalSettings" preferences to account sync
 * and upload scheduling. It also reports anti-theft status from a static admin flag and uploads an
 * anti-theft status object to the stored app-settings address. refreshGeneralSettings decodes bit
 * fields using the masks defined in GenericSettings. It then passes the results to SyncUtils and
 * UploadSchedulerService.
 */
package com.cyderel.mobile.mobilesecurity.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.AppUtils;
import com.cyderel.mobile.mobilesecurity.dataupload.UploadSchedulerService;
import com.cyderel.mobile.mobilesecurity.sync.SyncUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralSettingsController {

    public static GeneralSettingsController instance;

	public static synchronized GeneralSettingsController getInstance() {
		if (instance == null)
			instance = new GeneralSettingsController();
		return instance;
	}

	// ANTITHEFT
	public static boolean flagIsAdmin;

	public static void setFLAG_IS_ADMIN(boolean state) {
		flagIsAdmin = state;
	}

	public String getStatusATT() {
		String STATUS = "OFF";
		if (flagIsAdmin)
			STATUS = "ON";
		return STATUS;
	}

	public void refreshGeneralSettings(Context cntx) {
		int settings = cntx.getSharedPreferences("generalSettings",0)
		.getInt("generic_settings", 0);

	    int trightToGo, instantSync, syncFrequency;
	    trightToGo = (settings & GenericSettings.GENERIC_START_ON_BOOT);
	    // instantSync becomes 1 only when bit 1 (value 2) is set in the stored int.
	    instantSync = (settings & GenericSettings.GENERIC_INSTANT_SYNC_FREQUENCY) == GenericSettings.GENERIC_INSTANT_SYNC_FREQUENCY ? 1 : 0;
	    // the sync frequency is stored above the first three bits
	    syncFrequency = (settings >> 3);

	    // Only the shifted values 4, 2 and 1 select a period. For example, a stored 35 (0x23)
	    // shifts to 4 and gives 86400, while 24 (0x18) shifts to 3 and falls to the default 0.
	    switch (syncFrequency) {
	    case 0:
	        syncFrequency = 0;
	        break;

	    case GenericSettings.GENERIC_SYNC_FREQUENCY:
	        syncFrequency = 86400;
	        break;
	    case GenericSettings.GENERIC_SYNC_FREQUENCY >> 1:
	        syncFrequency = 21600;
	        break;
	    case GenericSettings.GENERIC_SYNC_FREQUENCY >> 2:
	        syncFrequency = 7200;
	        break;
	    default:
	        syncFrequency = 0;
	    }

	    if (instantSync != 0)
	        SyncUtils.SyncAccountSyncable(1);
	    else
	        SyncUtils.SyncAccountSyncable(0);

	    // The frequency is applied after the syncable flag, and the upload notifier is then
	    // refreshed with the same context.
	    SyncUtils.SyncAccountFrequency(syncFrequency);
	    UploadSchedulerService.UpdateUploadNotifier(cntx);
	}

	/**
	 * Builds an object with status under "antitheft" and uploads it with the stored user name and
	 * password to the stored settings address, adding the stored version as a query parameter. For
	 * example, href "h" with version 3 gives "h?version=3".
	 */
	public void updateAntitheftStatus(Context cntx, String status) {

		SharedPreferences app_pref = cntx.getSharedPreferences(
				"appSettings", 0);

		String temp_href = app_pref.getString(
				"app_settings_href", "");
		int version = app_pref.getInt(
				"app_settings_version", 0);

		JSONObject dataToUpload = new JSONObject();
		try {

			// status is inserted without quotes, so JSONObject parses it as whatever value it
			// forms; if parsing throws, the trace is printed and dataToUpload is sent without the
			// "antitheft" key.
			String obj = "{ status:" +status + " }";
			JSONObject jsob_antitheft = new JSONObject(obj);
			dataToUpload.put("antitheft", jsob_antitheft);
			obj = jsob_antitheft.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SharedPreferences prefs = cntx.getSharedPreferences("license.dat", 0);

		AppUtils.uploadParentalControlSettingsPublic(
				cntx,
				LicenseTools.getUserNameStored(cntx),
				LicenseTools.getPasswd(prefs),
				dataToUpload,
				temp_href + "?"
						+ "version"
						+ "=" + version);

	}

}

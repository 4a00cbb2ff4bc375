/*
 * Turns settings JSON into bit-packed ints saved in two SharedPreferences files.
 * parseGeneralSettings passes the generic and connectivity sub-objects to two helpers, each of
 * which ORs one value per flag into its own bit position. It then saves both ints with the href
 * and version. parseModuleSettings does the same for each module listed in
 * AccountSettingsConstants, storing one int per module under the module name plus "_settings". It
 * also compares bit 1 with the previously stored int to write an enabled or disabled event. A
 * missing key makes the org.json getters throw JSONException, which propagates to the caller.
 */
package com.cyderel.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseSettingsJSON {


    public static void parseGeneralSettings(Context context, JSONObject generalSettings) throws JSONException
    {
        SharedPreferences generalSettingsPrefs = context.getSharedPreferences("generalSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor generalSettingsPrefsEditor = generalSettingsPrefs.edit();
        // href and version are read first, so a payload missing either one fails before any
        // sub-object is parsed.
        String genSettHref = generalSettings.getString("href");
        int genSettVersion = generalSettings.getInt("version");
        JSONObject settings;
        int genSettingsStatus = 0;
        int connSettingsStatus = 0;

        settings = generalSettings.getJSONObject("generic");
        genSettingsStatus = parseGeneralSettingsGeneric(context, settings);

        settings = generalSettings.getJSONObject("connectivity");
        connSettingsStatus = parseGeneralSettingsConnectivity(context, settings);

        // Both ints and the metadata go through one editor and a single apply, so they are saved
        // together, or not at all if an earlier getter threw.
        generalSettingsPrefsEditor.putInt("generic_settings", genSettingsStatus);
        generalSettingsPrefsEditor.putInt("connectivity_settings", connSettingsStatus);
        generalSettingsPrefsEditor.putString("generic_settings_href", genSettHref);
        generalSettingsPrefsEditor.putInt("generic_settings_version", genSettVersion);
        generalSettingsPrefsEditor.apply();
    }


    public static int parseGeneralSettingsConnectivity(Context context, JSONObject settings) throws JSONException
    {
        int conSett = 0;
        // Bit 0 holds useWifiAnd3G, bit 1 useWifiHotspotOnly and bit 2 connectOnRoaming.
        conSett |= AccountSettingsConstants.getStatus(   settings.getString("useWifiAnd3G")       )    << 0;
        conSett |= AccountSettingsConstants.getStatus(   settings.getString("useWifiHotspotOnly")  )  << 1;
        conSett |= AccountSettingsConstants.getStatus(   settings.getString("connectOnRoaming")    )  << 2;

        return conSett;
    }


    public static int parseGeneralSettingsGeneric(Context context, JSONObject settings) throws JSONException
    {
        int genSett = 0;

        // If getStatus returned 1, 0 and 1 for the first three keys and getSyncFrequency returned
        // 2, the result would be 1 | 0 | 4 | 16 = 21.
        genSett |= AccountSettingsConstants.getStatus   (   settings.getString("startOnBoot")           )   << 0;
        genSett |= AccountSettingsConstants.getStatus   (   settings.getString("instantSyncSettings")   )   << 1;
        genSett |= AccountSettingsConstants.getStatus   (   settings.getString("allowChangesOnApp")     )   << 2;
        // The frequency is shifted to start at bit 3, so a value wider than one bit fills bits 3
        // and up without disturbing the three flags below.
        genSett |= AccountSettingsConstants.getSyncFrequency(settings.getString("syncFrequency")        )   << 3; // SYNC FREQUENCY

        return genSett;
    }


    public static void parseModuleSettings(Context context, JSONObject applicationSettings) throws JSONException
    {
        int appSettVersion = applicationSettings.getInt("version");
        String appSettHref = applicationSettings.getString("href");
        SharedPreferences appSettingsPrefs  = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor appSettPrefsEditor  = appSettingsPrefs.edit();
        JSONObject settings;
        String moduleName;
        int moduleSettStatus;
        // These are put before the loop but reach storage only at the final apply.
        appSettPrefsEditor.putString("app_settings_href", appSettHref);
        appSettPrefsEditor.putInt("app_settings_version", appSettVersion);

        // Bounds come from modules while names come from modules_names at the same index, so the
        // two arrays must line up.
        for(int module_index = 0; module_index < AccountSettingsConstants.modules.length; module_index++) {
            moduleName = AccountSettingsConstants.modules_names[module_index];
            moduleSettStatus = 0;

            settings = applicationSettings.getJSONObject(moduleName);
            // Relies on the module at index 1 carrying wipeDeviceSimChange and lockOnSimChange. If
            // those keys are missing from that module's JSON, getString throws.
            if(module_index == 1) {
                String wipeDeviceSimChange = settings.getString("wipeDeviceSimChange");
                String lockOnSimChange     = settings.getString("lockOnSimChange");
                appSettPrefsEditor.putString("app_settings_BG_wipeDeviceSimChange", wipeDeviceSimChange);
                appSettPrefsEditor.putString("app_settings_BG_lockOnSimChange", lockOnSimChange);
            }
            // Each key gets the bit matching its position in the module's key array, so the key
            // order in AccountSettingsConstants fixes the stored layout.
            for (int i = 0; i < AccountSettingsConstants.modules[module_index].length; i++) {
                int tempStatus;
                tempStatus = AccountSettingsConstants.getStatus(settings.getString(AccountSettingsConstants.modules[module_index][i]));
                // For this one key the frequency value replaces the status value before it is
                // shifted into place.
                if(moduleName.equals("parentalControl") && AccountSettingsConstants.modules[module_index][i].equals("gpsTracking"))
                    tempStatus = AccountSettingsConstants.getGpsTrackingFrequency(settings.getString(AccountSettingsConstants.modules[module_index][i]));


                // Only the key at position 1 is checked for a change. The old value comes from
                // appSettingsPrefs, which still holds the previous save because this editor is
                // applied after the loop. With nothing stored, getInt returns 0, so a first status
                // of 1 logs an enabled event.
                if(i == 1) {
                    if(moduleName.equals("antitheft") && AccountSettingsConstants.modules[module_index][i].equals("status"))
                    {
                        // the antitheft status is neither logged nor added to the stored bits
                        continue;
                    } else if((appSettingsPrefs.getInt(moduleName + "_settings", 0) >> i & 1) != tempStatus) {//check that new status is different then the old one
                        if(tempStatus == 1) {
                            EventsLoggingManager.WriteEventWithTimestamp(
                                    String.format(
                                            EventTypes.EVENT.APP_MODULE_ENABLED.getLocalizedName(context),
                                            moduleName),
                                    EventTypes.EVENT_TYPE.APPLICATION);
                        } else {
                            EventsLoggingManager.WriteEventWithTimestamp(String.format(EventTypes.EVENT.APP_MODULE_DISABLED.getLocalizedName(context), moduleName),  EventTypes.EVENT_TYPE.APPLICATION);
                        }
                    }

                }

                // If the keys at positions 0 and 1 both yield 1, the module's int becomes 1 | 2 =
                // 3.
                moduleSettStatus |= tempStatus << i;
            }

            // Saved under the same key the change check reads, which is what lets the next call
            // compare against this value.
            appSettPrefsEditor.putInt(moduleName + "_settings", moduleSettStatus);
        }

        // If a getter throws partway through, this line is never reached and nothing from the call
        // is saved, but events for modules already visited have still been written.
        appSettPrefsEditor.apply();

    }
}

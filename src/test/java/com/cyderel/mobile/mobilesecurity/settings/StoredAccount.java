/*
 * Writes the account state a login leaves behind and starts a local account server with the
 * settings endpoints registered. The server is returned so the caller can read its request log and
 * stop it. Static singletons and the endpoint status are reset first, so nothing from an earlier
 * test leaks in. The license, general settings and module settings are written next, and uploads
 * are allowed last.
 */
package com.cyderel.mobile.mobilesecurity.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.account.AccountSettingsConstants;
import com.cyderel.account.AccountTools;
import com.cyderel.account.License;
import com.cyderel.account.LicenseTools;
import com.cyderel.account.ParseSettingsJSON;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.SettingsEndpoints;
import com.cyderel.utils.logging.EventsLoggingManager;

import org.json.JSONObject;

/**
 * Test data: a logged-in account as a login stores it (license.dat through LicenseTools, the
 * settings bit-packs through ParseSettingsJSON, uploads allowed), with its hrefs on the account
 * stand-in. Also gives the app a fresh event log and settings singletons.
 */
public class StoredAccount {

    public static AccountServer start(Context ctx, String parentalStatus) throws Exception {
        // Dropping the static instance makes getInstance build a new event log for this context
        // straight away.
        EventsLoggingManager.instance = null;
        EventsLoggingManager.getInstance(ctx);
        SpamfilterSettings.instance = null;
        ParentalControllSettings.instance = null;
        // status is static and outlives a test, so it is set back to 200 for every start.
        SettingsEndpoints.status = 200;
        AccountServer server = SettingsEndpoints.register(new AccountServer()).start();
        // The device href. The settings hrefs below extend it, so settings PUTs reach
        // .../devices/d1/settings/general and .../settings/app on this server.
        String device = server.url() + "amis/v1/bg/users/u1/devices/d1";

        SharedPreferences.Editor license = ctx.getSharedPreferences(LicenseTools.LICENSE, 0).edit();
        LicenseTools.setPasswd(license, "secret");
        // The password goes into the same editor first, so this single commit stores it together
        // with the ids and hrefs.
        license.putString(License.USER, "user@example.com").putString(License.USERID, "u1")
                .putString(License.DEVICEID, "d1").putString(License.USERID_HREF, server.url() + "amis/v1/bg/users/u1")
                .putString(License.DEVICEID_HREF, device).commit();

        ParseSettingsJSON.parseGeneralSettings(ctx, new JSONObject().put("href", device + "/settings/general")
                .put("version", 2)
                .put("generic", new JSONObject("{startOnBoot:ON, instantSyncSettings:OFF, allowChangesOnApp:ON, syncFrequency:'1 day'}"))
                .put("connectivity", new JSONObject("{useWifiAnd3G:ON, useWifiHotspotOnly:OFF, connectOnRoaming:OFF}")));
        JSONObject app = new JSONObject().put("href", device + "/settings/app").put("version", 5);
        // modules and modules_names are indexed together. Every key of every module is set to OFF,
        // so parseModuleSettings gets a complete document.
        for (int m = 0; m < AccountSettingsConstants.modules.length; m++) {
            JSONObject module = new JSONObject();
            for (String key : AccountSettingsConstants.modules[m]) module.put(key, "OFF");
            app.put(AccountSettingsConstants.modules_names[m], module);
        }
        // Requires that one of modules_names is parentalControl; otherwise getJSONObject throws a
        // JSONException. Only the status differs between callers.
        app.getJSONObject("parentalControl").put("visible", "ON").put("status", parentalStatus);
        ParseSettingsJSON.parseModuleSettings(ctx, app);
        // Tests that need uploads off switch this back after start returns, as
        // nothingIsSentWhileUploadsAreOff does.
        AccountTools.setShouldUploadDataOnAmis(ctx, true);
        return server;
    }
}

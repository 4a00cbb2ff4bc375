// PLACEHOLDER (branch issue9 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the start-chain issue (3). Only the member the
// restore tab calls and the login persist the tests store the login state with, with the
// first-commit bodies.
package com.cyderel.mobile.mobilesecurity.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.account.License;
import com.cyderel.account.LicenseTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class RetrofitUtils {
    private static final String LICENSE = "license.dat";

    /**
     * Needs "device", "user" and "device.subscriptionInfo" objects, plus every field read with
     * getString. A missing one throws JSONException before apply() at the end, so none of this
     * call's edits are written.
     */
    public static void persistDataInForOKResponse(JSONObject respnseObj, Context context) throws JSONException {
        SharedPreferences settings = context.getSharedPreferences(LICENSE, 0);
        SharedPreferences.Editor settingsEditor = settings.edit();

        JSONObject deviceObj = respnseObj.getJSONObject("device");
        JSONObject userObj = respnseObj.getJSONObject("user");
        JSONObject vodacomSubscrptionData = deviceObj.getJSONObject("subscriptionInfo");


        String username = userObj.getString("username");
        // Both flags are optional and default to false. Note the different key casing: "hasVPN"
        // versus "HasPaidUserProduct".
        boolean hasVpn = false;
        if (userObj.has("hasVPN"))
            hasVpn = userObj.getBoolean("hasVPN");

        boolean hasPaidUserProduc = false;
        if (userObj.has("HasPaidUserProduct"))
            hasPaidUserProduc = userObj.getBoolean("HasPaidUserProduct");

        settingsEditor.putString("user", username);
        settingsEditor.putString("usernamefromserver", username);

        settingsEditor.putBoolean("HAS_VPN_LICENSE", hasVpn);
        settingsEditor.putBoolean("HAS_PAID_USER_PRODUCT", hasPaidUserProduc);

        settingsEditor.putString("user_id_href", userObj.getString("href"));
        settingsEditor.putString("user_id", userObj.getString("id"));

        settingsEditor.putString("device_id_href", deviceObj.getString("href"));
        settingsEditor.putString("device_id", deviceObj.getString("id"));
        settingsEditor.putString("createdAt", deviceObj.getString("createdAt"));

        settingsEditor.putString("expireDate", vodacomSubscrptionData.getString("expireDate"));

        // backup_settings
        String bkpSize = vodacomSubscrptionData.isNull("backupSize") ? null : vodacomSubscrptionData.getString("backupSize");
        settingsEditor.putString("backupSize", bkpSize);

        // Written only when the field is present and not null. FULL_ACCESS maps to 0, READ_ONLY to
        // 1 and NO_ACCESS to 2. Any other string also stores 0.
        if (!userObj.isNull("backupAccessType")) {
            int backupAccesType = 0;
            try {
                String backupAccesTypeStr = userObj.getString("backupAccessType");
                if (backupAccesTypeStr.equals("FULL_ACCESS")) {
                    backupAccesType = 0;
                } else if (backupAccesTypeStr.equals("READ_ONLY")) {
                    backupAccesType = 1;
                } else if (backupAccesTypeStr.equals("NO_ACCESS")) {
                    backupAccesType = 2;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            settingsEditor.putInt("backupAccessType", backupAccesType);
        }

        String respSubscriptonType = vodacomSubscrptionData.getString("subType");

        // The previous subType must be read here, before line 163 overwrites it. The flag is true
        // only on a PAID to FREE change. Stored "PAID" with response "FREE" gives true. Stored
        // "TRIAL" (the default when nothing is stored) with response "FREE" gives false.
        String settigsSubType = settings.getString("subType", "TRIAL");
        License.SHOW_FREE_LICENSE_WINDOW_NOTIFICATION_FLAG = (respSubscriptonType.equalsIgnoreCase("FREE") && settigsSubType.equalsIgnoreCase("PAID"));

        settingsEditor.putString("subType", respSubscriptonType);
        settingsEditor.putBoolean("free_license", License.SHOW_FREE_LICENSE_WINDOW_NOTIFICATION_FLAG);
        settingsEditor.apply();
    }

    public static String getClientInstallationId(Context context, String userNameToLogin) {
        SharedPreferences settings = context.getSharedPreferences("license.dat", 0);
        String installationId = settings.getString("InstallationId", "");
        String userNameFromServer = LicenseTools.getUserNameFromServer();
        if (installationId.equals("")
                || (userNameToLogin != null && !userNameToLogin.isEmpty() && !userNameToLogin.equals(userNameFromServer))) {
            installationId = UUID.randomUUID().toString();
            settings.edit().putString("InstallationId", installationId).apply();
        }
        return installationId;
    }
}

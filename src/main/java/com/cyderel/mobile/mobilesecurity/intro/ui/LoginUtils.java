/*
 * Turns a successful login's JSON response into local state. Module and general settings are
 * parsed first. Then user, device and subscription details go into the license.dat preferences.
 * Last, the general settings controller, the upload flag and the expiration check run. A response
 * without a device object changes nothing. A missing required key throws a JSONException to the
 * caller; if that happens before apply, no preference edit is saved, though the settings parsing
 * has already run.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.account.AccountTools;
import com.cyderel.account.License;
import com.cyderel.account.ParseSettingsJSON;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountExpiredNotifications;
import com.cyderel.mobile.mobilesecurity.settings.GeneralSettingsController;

import org.json.JSONObject;

public class LoginUtils {

    public static void persistSuccessfulLoginResponse(Context context, String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);

        if (jsonObject.has("device")) {
            JSONObject jDevice = jsonObject.getJSONObject("device");
            // generalSettings, appSettings, user and subscriptionInfo are all required, because
            // getJSONObject throws when any of them is missing.
            JSONObject jDeviceSettings = jDevice.getJSONObject("generalSettings");
            JSONObject jDeviceAppSettings = jDevice.getJSONObject("appSettings");

            // settings
            ParseSettingsJSON.parseModuleSettings(context, jDeviceAppSettings);
            ParseSettingsJSON.parseGeneralSettings(context, jDeviceSettings);

            // save to shared properties to use them later
            SharedPreferences setting = context.getSharedPreferences("license.dat", 0);
            SharedPreferences.Editor editor = setting.edit();

            JSONObject jUser = jsonObject.getJSONObject("user");
            JSONObject jDeviceSubscriptionInfo = jDevice.getJSONObject("subscriptionInfo");

            // now add data about user
            String userName = jUser.getString("username");

            // VPN Purchases
            boolean hasVPN = false;
            // Both optional flags default to false when absent; the keys differ in case, hasVPN
            // versus HasPaidUserProduct, and must match the response exactly.
            if (jUser.has("hasVPN")) {
                hasVPN = jUser.getBoolean("hasVPN");
            }
            boolean hasPaidUserProduct = false;
            if(jUser.has("HasPaidUserProduct")){
                hasPaidUserProduct = jUser.getBoolean("HasPaidUserProduct");
            }
            String hasVpnTxt = "hasVPN : ";
            String msg = hasVpnTxt.concat(String.valueOf(hasVPN));
            editor.putString("user", userName);
            editor.putString("usernamefromserver", userName);
            editor.putBoolean("HAS_VPN_LICENSE", hasVPN);
            editor.putBoolean("HAS_PAID_USER_PRODUCT", hasPaidUserProduct);

            // save user information
            editor.putString("user_id_href", jUser.getString("href"));
            editor.putString("user_id", jUser.getString("id"));

            // save device information
            editor.putString("device_id_href", jDevice.getString("href"));
            editor.putString("device_id", jDevice.getString("id"));
            editor.putString("createdAt", jDevice.getString("createdAt"));

            // save subscription information
            editor.putString("expireDate", jDeviceSubscriptionInfo.getString("expireDate"));
            // isNull is also true for a missing key, so an absent or JSON-null backupSize stores
            // null instead of throwing.
            editor.putString("backupSize", !jDeviceSubscriptionInfo.isNull("backupSize") ? jDeviceSubscriptionInfo.getString("backupSize") : null);

            // Maps FULL_ACCESS to 0, READ_ONLY to 1 and NO_ACCESS to 2. Any other text, or a
            // failed read, stores 0, the same as full access. A missing or null key leaves the
            // stored value untouched.
            if (!jUser.isNull("backupAccessType")) {
                String type = null;
                int status = 0;
                try {
                    type = jUser.getString("backupAccessType");
                    if (type.equals("FULL_ACCESS")) {
                        status = 0;
                    } else if (type.equals("READ_ONLY")) {
                        status = 1;
                    } else if (type.equals("NO_ACCESS")) {
                        status = 2;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                editor.putInt("backupAccessType", status);

            }

            String subType = jDeviceSubscriptionInfo.getString("subType");
            // Read before the new subType is put, and it defaults to TRIAL on first login. The
            // flag is true only on a paid-to-free change, ignoring case: stored PAID with received
            // free gives true, while stored TRIAL with received FREE gives false.
            String fromSharedSubType = setting.getString("subType", "TRIAL");
            License.SHOW_FREE_LICENSE_WINDOW_NOTIFICATION_FLAG = (subType.equalsIgnoreCase("FREE") && fromSharedSubType.equalsIgnoreCase("PAID"));

            editor.putString("subType", subType);
            editor.putBoolean("free_license", License.SHOW_FREE_LICENSE_WINDOW_NOTIFICATION_FLAG);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so reads of license.dat right after this line see the new values.
            editor.apply();

            GeneralSettingsController generalSettingsController = GeneralSettingsController.getInstance();
            generalSettingsController.updateAntitheftStatus(context, generalSettingsController.getStatusATT());
            generalSettingsController.refreshGeneralSettings(context);

            // mark data for upload to AMIS
            AccountTools.setShouldUploadDataOnAmis(context, true);
            // check for expired notification
            AccountExpiredNotifications.notifyUserForExpiration(context, true);
        }
    }
}

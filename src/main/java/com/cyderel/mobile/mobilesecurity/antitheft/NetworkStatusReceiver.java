/*
 * Reports to a remote account whether this app's device-admin receiver is active, each time a
 * connectivity broadcast shows a network in the CONNECTED state. onReceive stores the context in
 * mContext, checks the admin state through DevicePolicyManager and, only when AccountTools says
 * data should be uploaded, calls updateAntitheftStatus with "ON" or "OFF". That method reads the
 * settings href and version from the "appSettings" preferences, gets credentials through
 * LicenseTools and hands a small JSON object to AppUtils.uploadParentalControlSettingsPublic.
 */
package com.cyderel.mobile.mobilesecurity.antitheft;

import app.util.text.builder.TextBuilder;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyderel.account.AccountTools;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.AppUtils;
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStatusReceiver extends BroadcastReceiver {
    public DevicePolicyManager devicePolicyManager;
    public Context mContext;

    private void updateAntitheftStatus(String access){

        SharedPreferences appSettings = mContext.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        String accountsHref = appSettings.getString("app_settings_href", "");
        // A missing version reads as 0, and it is appended as a query parameter, so href "X" with
        // version 3 gives "X?version=3".
        int version = appSettings.getInt("app_settings_version", 0);

        JSONObject jsonSettingsAmis = new JSONObject();
        try {
            // org.json parses the unquoted value as a string, so access "ON" yields
            // {"antitheft":{"status":"ON"}}; if parsing failed, the outer object would stay empty
            // and would still be uploaded.
            JSONObject containerA = new JSONObject("{ status:" + access + " }");
            jsonSettingsAmis.put("antitheft", containerA);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences licensePrefs = mContext.getSharedPreferences("license.dat", Context.MODE_PRIVATE);
        final String userNameStored = LicenseTools.getUserNameStored(mContext);
        final String passwd = LicenseTools.getPasswd(licensePrefs);

        AppUtils.uploadParentalControlSettingsPublic(mContext, userNameStored, passwd,jsonSettingsAmis, accountsHref+"?version="+version);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because updateAntitheftStatus reads mContext rather than taking a
        // context parameter.
        mContext = context;
        if(intent.getExtras() != null) {
            NetworkInfo ni=(NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Broadcasts without network info, or with any state other than CONNECTED, send
            // nothing.
            if(ni!=null && ni.getState()==NetworkInfo.State.CONNECTED) {
                TextBuilder.start("Network ").append(ni.getTypeName())
                        .append(" connected").toString();

                devicePolicyManager = (DevicePolicyManager)mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName compName = new ComponentName( mContext, CydeRelDeviceAdminReceiver.class );
                // An active admin maps to status "ON"; an inactive one maps to "OFF".
                boolean isDeviceAdmin  = devicePolicyManager.isAdminActive( compName );
                if(AccountTools.isShouldUploadDataOnAmis(mContext)) {
                    TextBuilder.start("shouldUploadDataOnAmis : ").append(AccountTools.isShouldUploadDataOnAmis(mContext)).toString();
                    if(isDeviceAdmin)
                        updateAntitheftStatus("ON");
                    else
                        updateAntitheftStatus("OFF");
                }
            }
            else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE)) {
                // No connectivity: nothing to do
            }
        }
    }
}

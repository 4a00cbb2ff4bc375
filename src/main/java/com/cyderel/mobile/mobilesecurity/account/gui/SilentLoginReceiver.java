/*
 * On each broadcast, a new background thread signs in again with the username and password stored
 * on the device and records the outcome. A successful response body is persisted through
 * LoginUtils. A 401, 404 or 422 response turns off data upload through AccountTools. After either
 * outcome the account-expiration notification check runs, and any exception along the way is only
 * logged.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyderel.account.AccountTools;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.LoginData;
import com.cyderel.utils.logging.ExceptionManager;

import retrofit2.Call;
import retrofit2.Response;

public class SilentLoginReceiver extends BroadcastReceiver {

    public static final int ID_NOTFICATION = 10011;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The login call below uses the blocking Call.execute(), so all the work runs on this
        // separate thread rather than on the main thread that delivers onReceive.
        Thread mThread = new Thread(() -> {
            try {
                SharedPreferences prefs = context.getSharedPreferences("license.dat", Context.MODE_PRIVATE);
                String userName = LicenseTools.getUserNameStored(context);
                String passwd = LicenseTools.getPasswd(prefs);
                LoginData loginData = RetrofitUtils.getLoginData(context, userName, passwd);
                Call<String> wsCall = ServiceFactory.getLoginServiceInstance(userName, context).login(loginData);
                Response<String> responseWs = wsCall.execute();

                if (responseWs.isSuccessful()) {
                    String lastLoginResponse = responseWs.body();
                    LoginUtils.persistSuccessfulLoginResponse(context.getApplicationContext(), lastLoginResponse);
                } else {
                    int responseCode = responseWs.code();

                    // Any other failing status, such as 500, changes nothing and falls through to
                    // the expiration check.
                    if (responseCode == 401 || responseCode == 404
                            || responseCode == 422) {
                        // Login rejected: stop uploading data
                        AccountTools.setShouldUploadDataOnAmis(context, false);
                    }
                }

                // This runs after both the success and the failure branch. It is skipped only when
                // an earlier step throws.
                AccountExpiredNotifications.notifyUserForExpiration(context, false);

            } catch (Exception e) {
                // Failures in reading the credentials, building the request or doing network I/O
                // end here. They are logged with no retry.
                ExceptionManager.LogErrorH(e);
            }
        });
        mThread.start();
    }
}

/*
 * Checks connectivity off the main thread, then either starts the license check and login with the
 * stored credentials or shows a no-internet alert. AsyncTask hands the result of doInBackground to
 * onPostExecute, which runs on the main thread, so both the alert and the login call start from
 * there.
 */
package com.cyderel.mobile.mobilesecurity.vodacom.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.utils.ConnectionSettings;

public class CheckInternetAndVodacomLogin extends AsyncTask<Void, Void, Boolean> {

    @SuppressLint({"StaticFieldLeak"}) public Context context;

    public CheckInternetAndVodacomLogin(Context context2) {
        this.context = context2;
    }

    /**
     * Both checks must pass, and && skips RetrofitUtils.isOnline when isInternetLinkAlive already
     * returns false.
     */
    public Boolean doInBackground(Void... voidArr) {
        return Boolean.valueOf((ConnectionSettings.isInternetLinkAlive() && RetrofitUtils.isOnline(this.context)));
    }

    public void onPostExecute(Boolean bool) {
        if (bool.equals(Boolean.valueOf(true))) {
            // Login proceeds only when checkPermissions returns true; otherwise nothing further
            // happens here.
            if(VodacomRetrofitUtils.getInstance().checkPermissions(context,1100)) {
                RetrofitUtils.doVodacomCheckLicenseAndLogin(LicenseTools.getUserNameStored(this.context), LicenseTools.getPasswd(this.context), this.context, null);
            }
        } else {
            RetrofitUtils.displayErrorAlert("Error", this.context.getResources().getString(R.string.error_nointernet_link_active), this.context);
        }
    }
}

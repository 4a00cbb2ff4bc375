// PLACEHOLDER (branch issue9 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the start-chain issue (3). Only the member the
// restore tab calls, with the first-commit body.
package com.cyderel.mobile.mobilesecurity.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.account.LicenseTools;

import java.util.UUID;

public class RetrofitUtils {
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

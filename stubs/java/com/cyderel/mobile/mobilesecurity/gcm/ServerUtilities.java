// Stand-in for the client of the vendor's push-notification server (ServerUtilities of the old GCM
// path; not in the first commit). It posts the registration id to that server's "register" call,
// on the host the app's account-server setting names (AccountWebServiceURL.URL_BASE) and the path of
// CommonUtilities.SERVER_URL, and marks the id as known to the server when the answer is 2xx.
package com.cyderel.mobile.mobilesecurity.gcm;

import android.content.Context;
import android.net.Uri;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.mobile.mobilesecurity.gcm.manager.GCMRegistrar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ServerUtilities {

    public static void register(Context context, String regId) {
        try {
            URL url = new URL(AccountWebServiceURL.URL_BASE + Uri.parse(CommonUtilities.SERVER_URL).getPath() + "/register");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("regId=" + Uri.encode(regId)).getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            conn.disconnect();
            GCMRegistrar.setRegisteredOnServer(context, code / 100 == 2);
        } catch (Exception e) {
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
    }
}

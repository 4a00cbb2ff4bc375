/*
 * A singleton for preference access, plus two static helpers: a URL language suffix and a
 * fire-and-forget upload of parental control settings. The upload builds its ApiService per call
 * from the given credentials. Rejections at the server switch off later uploads through
 * AccountTools. Preference writes use apply, so they reach memory at once and disk later.
 */
package com.cyderel.mobile.mobilesecurity;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cyderel.account.AccountTools;
import com.cyderel.mobile.mobilesecurity.retrofit.ApiService;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;

import org.json.JSONObject;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUtils {

    private static final String TAG = "AppUtils";
    private static AppUtils instance;

    /**
     * synchronized, so two threads cannot each create an instance.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * Adds the app language as "Language=<lang>" (Norwegian Bokmål as "nb-no", as the shop links do).
     */
    public static String appendLanguage(String url) {
        // E.g. "/buy?id=3" under English gives "/buy?id=3&Language=en".
        String language = Locale.getDefault().getLanguage();
        language = language.equalsIgnoreCase("nb") ? "nb-no" : language;
        return url + (url.contains("?") ? "&" : "?") + "Language=" + language;
    }

    /**
     * PUTs the settings JSON to url (a settings href with "?version=N"), in the background.
     * 401, 404 and 422 turn the upload flag off, as the other AMIS calls do.
     */
    public static void uploadParentalControlSettingsPublic(final Context ctx, String user, String pass,
                                                           JSONObject settings, String url) {
        ApiService api = ServiceFactory.getApiServiceInstance(user, pass, ctx);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), settings.toString());
        // enqueue returns at once; onResponse runs later on Retrofit's callback executor, the main
        // thread on Android.
        api.uploadParentalControlSettings(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Other codes, including 5xx, leave the flag unchanged, so only these three stop
                // later uploads.
                switch (response.code()) {
                    case 401:
                    case 404:
                    case 422:
                        AccountTools.setShouldUploadDataOnAmis(ctx, false);
                        break;
                }
                Log.d(TAG, "settings upload: " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "settings upload failed: " + t);
            }
        });
    }

    /** Reads an int from the default shared preferences, 0 when absent. */
    public int getIntPrefByName(Context ctx, String name) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(name, 0);
    }

    public void putIntPrefByName(Context ctx, String name, int value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(name, value).apply();
    }
}

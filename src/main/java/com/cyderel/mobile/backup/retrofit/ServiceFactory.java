/*
 * Builds a new OkHttp client and Retrofit service on every call. The auth token is computed once
 * per call for the chosen device, and AuthenticationInterceptor attaches it to each request. The
 * token is "Basic " followed by what encryptRequestDevice makes from a device JSON, the stored
 * user id and the device id.
 */
package com.cyderel.mobile.backup.retrofit;

import android.content.Context;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.retrofit.AuthenticationInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the backup service for one device, signed for it with AuthorizationBackupCalls.
 */
public class ServiceFactory {

    /**
     * deviceServerId is the device whose backup is read; null means this device.
     */
    public static BackupRetrofitService getBackupRetrofitServiceInstance(String userNameFromServer, Context context, String deviceServerId) {
        // A given deviceServerId goes into both the device JSON and encryptRequestDevice.
        String deviceId = deviceServerId != null ? deviceServerId : LicenseTools.getDeviceIdStringStored(context);
        String authToken = "Basic " + AuthorizationBackupCalls.Companion.encryptRequestDevice(
                AuthorizationBackupCalls.Companion.createAuthDeviceJson(userNameFromServer, context, deviceId),
                LicenseTools.getUserIdStringStored(context), deviceId);

        // The token is fixed for this client's life, so signing for another device needs a new
        // service.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new AuthenticationInterceptor(authToken))
                .build();
        return new Retrofit.Builder()
                .baseUrl(AccountWebServiceURL.URL_BASE)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BackupRetrofitService.class);
    }
}

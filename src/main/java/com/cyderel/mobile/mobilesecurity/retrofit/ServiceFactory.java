/*
 * Builds Retrofit service proxies whose requests carry a Basic authorization header made from
 * per-call parameters. The two create methods compute a token and swap it into the shared OkHttp
 * builder as its authentication interceptor. They then rebuild the client and the shared Retrofit
 * before creating the proxy. The get...Instance helpers read stored identifiers through the
 * Context, pick one create method and cache the result in a static field.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.LicenseTools;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Every service shares one Retrofit instance. Each create call changes the static builders, so
 * services made afterwards use a client carrying the most recently added authentication interceptor.
 */
public class ServiceFactory {
    /**
     * Read once while the statics initialize, because retrofitBuilder copies it into its base URL;
     * assigning a new value later does not change where requests go.
     */
    public static String API_BASE_URL = AccountWebServiceURL.URL_BASE;

    /**
     * Every client built from this builder gets 60-second connect and read timeouts. It also gets
     * every interceptor currently held by the builder.
     */
    public static OkHttpClient.Builder httpClientBuilder =
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS);

    /**
     * Retrofit tries converter factories in the order added, so String and primitive bodies go to
     * the scalars converter and everything else falls through to Gson; the RxJava2 adapter lets
     * service methods return RxJava 2 types as well as Call.
     */
    public static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * No client is set on the builder yet, so this first instance uses Retrofit's default
     * OkHttpClient until a create method rebuilds it.
     */
    public static Retrofit retrofit = retrofitBuilder.build();

    /**
     * A proxy returned earlier stays bound to the Retrofit and client it came from, so it keeps
     * the token that was current when it was made.
     */
    public static <S> S createService(Class<S> serviceClass, String urlParams, String jsonParams, String userId) {
        // The token comes from encryptRequestAdmin over the three parameters;
        // createServiceWithCredentials differs only in calling encryptRequestDevice.
        String authToken = "Basic " + AuthorizationRetrofitCalls.Companion.encryptRequestAdmin(urlParams, jsonParams, userId);

        if (!TextUtils.isEmpty(authToken)) {
            AuthenticationInterceptor interceptor = new AuthenticationInterceptor(authToken);

            // The membership check relies on AuthenticationInterceptor's equals. When no equal
            // interceptor is present, it replaces any earlier one, a new client is built and
            // retrofit is rebuilt.
            if (!httpClientBuilder.interceptors().contains(interceptor)) {
                removeAuthenticationInterceptors();
                httpClientBuilder.addInterceptor(interceptor);
                retrofitBuilder.client(httpClientBuilder.build());
                retrofit = retrofitBuilder.build();
            }
        }

        return retrofit.create(serviceClass);
    }

    public static <S> S createServiceWithCredentials(Class<S> serviceClass, String urlParams, String jsonParams, String userId) {
        String authToken = "Basic " + AuthorizationRetrofitCalls.Companion.encryptRequestDevice(urlParams, jsonParams, userId);

        if (!TextUtils.isEmpty(authToken)) {
            AuthenticationInterceptor interceptor = new AuthenticationInterceptor(authToken);

            if (!httpClientBuilder.interceptors().contains(interceptor)) {
                removeAuthenticationInterceptors();
                httpClientBuilder.addInterceptor(interceptor);
                retrofitBuilder.client(httpClientBuilder.build());
                retrofit = retrofitBuilder.build();
            }
        }

        return retrofit.create(serviceClass);
    }

    /**
     * Walks from the end so removing index i does not shift entries still to be visited; with
     * [auth, other, auth] it removes index 2, keeps index 1, then removes index 0, leaving
     * [other].
     */
    private static void removeAuthenticationInterceptors() {
        for (int i = httpClientBuilder.interceptors().size() - 1; i >= 0; i--) {
            if (httpClientBuilder.interceptors().get(i) instanceof AuthenticationInterceptor) {
                httpClientBuilder.interceptors().remove(i);
            }
        }
    }

    public static ApiService apiService;

    /**
     * Uses createAuthDeviceJson as urlParams, the stored user id as jsonParams and the stored
     * device id as userId, then signs with the device token.
     */
    public static ApiService getApiServiceInstance(String action, String param, Context value) {
        String urlParams = AuthorizationRetrofitCalls.Companion.createAuthDeviceJson(action, value);
        String jsonParams = LicenseTools.getUserIdStringStored(value);
        String userId = LicenseTools.getDeviceIdStringStored(value);

        apiService = createServiceWithCredentials(ApiService.class, urlParams, jsonParams, userId);
        return apiService;
    }

    public static ServiceVodacom vodacomService;

    /**
     * Passes action itself as urlParams and the JSON from createAuthAdminJson as jsonParams,
     * signing with the admin token; each call replaces the static field.
     */
    public static ServiceVodacom getApiServiceInstanceVodacom(String action, Context value) {
        String userId = LicenseTools.getUserClientIdStored(value);
        String jsonParams = AuthorizationRetrofitCalls.Companion.createAuthAdminJson(action, userId, value);

        vodacomService = createService(ServiceVodacom.class, action, jsonParams, userId);
        return vodacomService;
    }

    public static LoginService loginService;

    /**
     * Same inputs and admin token as getApiServiceInstanceVodacom, but it creates a LoginService.
     */
    public static LoginService getLoginServiceInstance(String action, Context value) {
        String userId = LicenseTools.getUserClientIdStored(value);
        String jsonParams = AuthorizationRetrofitCalls.Companion.createAuthAdminJson(action, userId, value);

        loginService = createService(LoginService.class, action, jsonParams, userId);
        return loginService;
    }
}

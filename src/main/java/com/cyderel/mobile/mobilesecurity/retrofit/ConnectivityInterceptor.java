/*
 * Checks before each request that a wireless or mobile data connection is enabled and that an
 * internet link is alive. Each failure throws its own IOException subclass so callers can tell
 * them apart; otherwise the request goes on.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectivityInterceptor implements Interceptor {

    public Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        /**
         *  check if we have wireless or 3g enabled
         */
        if (!RetrofitUtils.hasWirelessOr3GEnabled(context)) {
            throw new NoWirelessOr3GException();
        }

        /**
         *  check if we have network access
         */
        if (!RetrofitUtils.isInternetLinkAlive()) {
            throw new NoInternetLinkAliveException();
        }


        // The request is rebuilt from its own builder with nothing changed before it is passed on.
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder();
        Request request = requestBuilder.build();

        return chain.proceed(request);
    }

}

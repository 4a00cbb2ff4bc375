/*
 * An OkHttp interceptor that passes every request on with one fixed Authorization value, set when
 * the interceptor is built. Two interceptors holding equal tokens compare equal.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the Authorization header. header() replaces any earlier value.
 */
public class AuthenticationInterceptor implements Interceptor {

    private final String authToken;

    public AuthenticationInterceptor(String token) {
        this.authToken = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Requests are immutable, so a rebuilt copy is passed on.
        Request request = original.newBuilder()
                .header("Authorization", authToken)
                .build();
        return chain.proceed(request);
    }

    /**
     * Both equals and hashCode dereference authToken, so the token must not be null.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AuthenticationInterceptor
                && authToken.equals(((AuthenticationInterceptor) o).authToken);
    }

    @Override
    public int hashCode() {
        return authToken.hashCode();
    }
}

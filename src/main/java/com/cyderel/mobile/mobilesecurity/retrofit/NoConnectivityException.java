/*
 * An IOException with a fixed message, so it travels through OkHttp and Retrofit as an I/O
 * failure.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "poke: No connectivity exception";
    }
}

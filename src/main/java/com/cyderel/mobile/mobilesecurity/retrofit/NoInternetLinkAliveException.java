/*
 * Thrown by ConnectivityInterceptor when the internet link check fails; the plain getMessage is
 * empty, and the Context overload gives the localised text to show.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import android.content.Context;

import com.cyderel.mobile.mobilesecurity.R;

import java.io.IOException;

public class NoInternetLinkAliveException extends IOException {

    @Override
    public String getMessage() {
        return "";
    }

    public String getMessage(Context context) {
        return context.getResources().getString(R.string.error_nointernet_link_active);
    }

}

/*
 * Callbacks through which CallbackWrapper reports each class of failure; MDL data is the error
 * body's "data" object and may be null.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import org.json.JSONObject;

public interface ErrorHandler {
    void onMDL(JSONObject mdlData);
    void onTimeout();
    void onUnknownError(String message);
    void onNetworkError();
    void onBadLogin();
    void onExpired();
    void onIgnoreError();
    void onFreeLicenseType();
    void onMaximumDevicesReached();
}

/*
 * Adds only an Activity-typed constructor and authenticate, which forwards to login, so its state,
 * locking and call order are FileUtil's.
 */
package com.cyderel.mobile.backup.onlinedrive;

import android.app.Activity;

/**
 * The online drive client of the server file explorer: the same client the operations use.
 */
public class OnlineDriveClient extends FileUtil {

    public OnlineDriveClient(Activity activity) {
        super(activity);
    }

    public void authenticate(String userName, String password, String serverInstallId, String previousInstallId) {
        login(userName, password, serverInstallId, previousInstallId);
    }
}

package com.cyderel.mobile.mobilesecurity.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class used to communicate with the GCM server.
 */
public class CommonUtilities {

    /**
     * Base URL of the push notification server.
     */
    public static final String SERVER_URL = "https://push.vendor.example:9443/service40/PushNotifications.asmx";

    /**
     * Google API project id registered to use GCM.
     */
    public static  String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "GCMDemo";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.cyderel.mobile.gcm.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}

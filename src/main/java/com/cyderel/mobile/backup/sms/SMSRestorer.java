/*
 * Callback that restores one SMS from values into a URI.
 */
package com.cyderel.mobile.backup.sms;

import android.content.ContentValues;
import android.net.Uri;

public interface SMSRestorer
{

    void restoreSMS(ContentValues values, Uri uri);

}

/*
 * One constant, so every query uses the platform's SMS content URI, which needs the READ_SMS
 * permission.
 */
package com.cyderel.mobile.backup.sms;

import android.net.Uri;
import android.provider.Telephony;

/**
 * The SMS provider folder the backup reads: every message.
 */
public class SMSFolderUri {
    public static final Uri DEFAULT = Telephony.Sms.CONTENT_URI;
}

/*
 * A plain field bag with no logic. Gson maps fields by name, so renaming one changes its JSON key.
 * date stays a string, with no conversion here.
 */
package com.cyderel.mobile.backup.entity.SMS;

/**
 * One message of the SMS provider, as sent to and read from the server (Gson).
 */
public class BgSMSMessage {
    public int smsId;
    public int threadId;
    public String address;
    public String date;
    public String protocol;
    public int person;
    public int status;
    public int errorCode;
    public boolean isReplyPathPresent;
    public String body;
    public String serviceCenter;
    public boolean isSeen;
    public int read;
    public int type;
}

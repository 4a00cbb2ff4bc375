/*
 * Links a device message id to its server id, version and content hash; needed is transient, so
 * Gson skips it.
 */
package com.cyderel.mobile.backup.sms;

public class SMSIDsEntity {

    public long android_id;
    public String serverResID;
    public int server_version;
    public long hash;
    public transient boolean needed = false;

    public SMSIDsEntity(long android_id, String serverId) {
        this.android_id = android_id;
        this.serverResID = serverId;
    }

    public SMSIDsEntity() {
    }


    public SMSIDsEntity(long android_id) {
        this.android_id = android_id;
    }

    /**
     * Polynomial hash with base 131 over the characters, wrapping on long overflow; for "ab": 97,
     * then 97*131+98 = 12805.
     */
    public static long BKDRHash(String str) {
        long seed = 131; // 31 131 1313 13131 131313 etc..
        long hash = 0;

        for (int i = 0; i < str.length(); i++) {
            hash = (hash * seed) + str.charAt(i);
        }
        return hash;
    }
}

/*
 * Holds one spam-filter entry: a phone number, a reason, a date string, and a server id and
 * version. The sender accessors read and write phoneNumber, and the server accessors read and
 * write id and version. Equality compares only phone number and reason, treating two nulls as
 * equal, so entries that differ only in date, id or version count as equal.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

public class SFEntity {

    public int version;
    public String id;
    public String phoneNumber;
    public String reason;
    public String date;

    public String getDate() {
        return date;
    }

    public String getReason() {
        return reason;
    }

    public String getSender() {
        return phoneNumber;
    }

    public int getServerVersion() {
        return version;
    }

    public void setDate(String date) {
        this.date = date;
    }


    public void setReason(String reason) {
        this.reason = reason;
    }


    public void setSender(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public void setServerVersion(int version) {
        this.version = version;
    }

    public SFEntity(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public SFEntity() {

    }

    public String getServerId() {
        return id;
    }

    public void setServerId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        // For null or any non-SFEntity argument this falls to Object identity, which yields false.
        if(!(obj instanceof SFEntity)){
            return super.equals(obj);
        }
        SFEntity objSFEntity = (SFEntity)obj;
        if(phoneNumber == null ? objSFEntity.phoneNumber != null : !phoneNumber.equals(objSFEntity.phoneNumber)){
            return false;
        }
        if(reason == null ? objSFEntity.reason != null : !reason.equals(objSFEntity.reason)){
            return false;
        }
        return true;
    }
}

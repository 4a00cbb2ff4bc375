/*
 * Enumerates the item kinds an operation can handle, including NONE.
 */
package com.cyderel.mobile.backup;

public enum BkItemsType {
    SMS, MMS, CONTACTS, CONTACTS_SIM, CALENDAR, PICTURES, MUSIC, RINGTONES, VIDEO, USER_SETTINGS, FILES, NONE;
}

/*
 * Declares two location kinds, ONLINE and LOCAL_DEFAULT, as an enum.
 */
package com.cyderel.mobile.backup;

public enum BkLocationType {
    ONLINE, LOCAL_DEFAULT
}

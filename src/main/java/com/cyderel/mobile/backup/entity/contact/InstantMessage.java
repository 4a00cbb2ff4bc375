/*
 * Plain holder for an id, a label, and int type and protocol codes.
 */
package com.cyderel.mobile.backup.entity.contact;

public class InstantMessage {
    public String id;
    public int type;
    public String label;
    public int protocol;
}

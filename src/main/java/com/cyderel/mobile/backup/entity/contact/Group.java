/*
 * Wraps one String field, group, and BGContact keeps a list of these.
 */
package com.cyderel.mobile.backup.entity.contact;

public class Group {
    public String group;
}

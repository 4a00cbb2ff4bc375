/*
 * Holds one int, contactLookupID, and BGContact keeps a list of these.
 */
package com.cyderel.mobile.backup.entity.contact;

public class Connection {

    public int contactLookupID;

}

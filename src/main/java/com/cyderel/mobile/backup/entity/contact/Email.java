/*
 * Holds one email address with a numeric type and an optional label; label starts null.
 */
package com.cyderel.mobile.backup.entity.contact;

public class Email {

    public String address;

    public int type;

    public String label;

    public Email(String address, int type) {
        this.address = address;
        this.type = type;
    }
}

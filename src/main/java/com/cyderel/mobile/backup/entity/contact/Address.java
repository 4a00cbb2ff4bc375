/*
 * Holds one postal address with a numeric type and an optional label; the constructor leaves label
 * null.
 */
package com.cyderel.mobile.backup.entity.contact;

public class Address {

    public String address = "";

    public int type = 0;

    public String label;

    public Address(String address, int type) {
        this.address = address;
        this.type = type;
    }
}

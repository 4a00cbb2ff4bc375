/*
 * A contact's phone number with its type; label stays null until assigned.
 */
package com.cyderel.mobile.backup.entity.contact;

public class Phone {

    public String number;

    public int type;

    public String label;

    public Phone(String number, int type) {
        this.number = number;
        this.type = type;
    }
}

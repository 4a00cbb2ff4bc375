/*
 * Stores an int type, and turns the int when into decimal text, e.g. 10 becomes "10".
 */
package com.cyderel.mobile.backup.entity.calendar;

public class Reminder {

    public String when;

    public int type;

    public Reminder(int type, int when) {
        this.type = type;
        this.when = "" + when;
    }

}

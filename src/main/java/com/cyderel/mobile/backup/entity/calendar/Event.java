/*
 * Holds one calendar event's fields and its reminders. addReminder creates the reminder list on
 * first use and returns false for null.
 */
package com.cyderel.mobile.backup.entity.calendar;

import java.util.ArrayList;

public class Event {

    public String title;

    public String location;

    public String description;

    public String organizer;

    public String guests;

    public long dStart;

    public long dEnd;

    public String starHour;

    public String endHour;

    public boolean isAllDay;

    public String timeZone;

    public String repetition;

    public String duration;

    public String available;

    public String showMeAs;

    public ArrayList<Reminder> reminders;

    /**
     * android_id, calendar_id and privacy are transient, so serializers that honor the modifier
     * skip them, while reminders stay with the event.
     */
    public transient long android_id;

    public transient long calendar_id;

    public transient int privacy;

    public boolean addReminder(Reminder reminder) {
        if (reminder == null) return false;
        if (reminders == null) reminders = new ArrayList<Reminder>();
        return reminders.add(reminder);
    }
}

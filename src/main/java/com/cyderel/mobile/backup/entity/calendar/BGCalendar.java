/*
 * Holds one calendar's settings and, in transient fields, its events, visibility, color and device
 * id for a backup. addEvent creates the event list on first use and returns false for a null
 * event.
 */
package com.cyderel.mobile.backup.entity.calendar;

import java.util.ArrayList;
import java.util.List;

public class BGCalendar {

    public String accountName;

    public String accountType;

    public String displayName;

    public String name;

    public String ownerAccount;

    public int calendarAccessLevel;

    public String calendarTimeZone;

    public boolean isSynchEvents;

    public int allowedAvalability;

    public int allowedAttendeeType;

    public int allowedRemainder;

    /**
     * Transient fields are skipped by Java serialization and by Gson's default settings.
     */
    public transient List<Event> events;

    public transient boolean isVisible;

    public transient String calendarColor;

    public transient long androidId;

    public boolean addEvent(Event event) {
        if (event == null) return false;
        if (events == null) events = new ArrayList<Event>();
        return events.add(event);
    }
}

/*
 * Keeps the device's calendar provider and a backup server in step, using Gson JSON of each
 * calendar and event, hashed with BackupIDEntity.BKDRHash, to tell new, changed and removed items
 * apart. For backup, getPersistedCalendarMetadata loads stored android_id/server_id/hash/version
 * rows. getAllCalendars and updateCalendars, then updateEvents for each calendar, fill the add,
 * update and delete lists that getChangedCalendars and getChangedEvents turn into request bodies.
 * processResponse and processEventsResponse then store the server ids they get back. For restore,
 * processResponseGet matches server calendars to device calendars and fills restoredCalendarData,
 * whose entries are fed one at a time to processResponseGetEvents to insert missing events. All
 * state lives in shared static fields, so setContext must come first and each step relies on the
 * fields the previous step left behind.
 */
package com.cyderel.mobile.backup.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.BackupIDEntity;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.db.BackupContract;
import com.cyderel.mobile.backup.entity.calendar.BGCalendar;
import com.cyderel.mobile.backup.entity.calendar.Event;
import com.cyderel.mobile.backup.entity.calendar.Reminder;
import com.cyderel.mobile.backup.error.ServerError;
import com.cyderel.utils.logging.ExceptionManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds no instance state; every member is static and shared by backup and restore runs, so two
 * runs at once would overwrite each other's lists and maps.
 */
public class CalendarManager {
    /**
     * The name is written by writeLocalCalendarToDB and searched for by getLocalCalendarID, so
     * both must keep using this one constant for the restore calendar to be found again.
     */
    private static final String LOCAL_CALENDAR_NAME = "CyderelRestore";
    /**
     * The JSON produced here is the input to every hash, so any change in how Calendar or Event
     * objects serialize changes all hashes and makes every stored item look modified.
     */
    public static Gson gson;
    /**
     * calendarHashes is parallel to calendars: index i holds the hash of calendars.get(i), and
     * processResponseGet appends to both together to keep them aligned.
     */
    public static ArrayList<BGCalendar> calendars, calendarsToAdd, calendarsToUpdate;
    public static ArrayList<String> calendarsToDelete;
    public static ArrayList<Long> calendarHashes;

    /**
     * Filled by updateEvents for one calendar at a time; each call replaces the previous
     * calendar's lists.
     */
    public static ArrayList<Event> eventsToAdd;
    public static ArrayList<Event> eventsToUpdate;
    public static ArrayList<String> eventsToDelete;
    /**
     * Parallel to the events of the calendar last passed to computeEventHashes; null when that
     * calendar had no events.
     */
    public static ArrayList<Long> eventsHashes;

    /**
     * Keyed by the android id as a string on the backup path, but by the server id after
     * getPersistedCalendarMetadataForRestore, so lookups must match whichever loader ran last.
     */
    public static HashMap<String, CalendarIDsEntity> persistedCalendarIDs;
    public static HashMap<String, EventsIDsEntity> persistedEventIDs;

    /**
     * Every provider call dereferences this, so setContext must run before any other method.
     */
    public static Context context;
    /**
     * Each entry is {server id String, device calendar android id Long, index into calendars
     * Integer or null}; processResponseGetEvents unpacks it in that order.
     */
    public static ArrayList<Object[]> restoredCalendarData;


    static {
        gson = new Gson();
    }

    /**
     * Adds CALLER_IS_SYNCADAPTER plus the account name and type as query parameters; the calendar
     * provider needs these for a caller to insert calendars under an account.
     */
    public static Uri asSyncAdapter(Uri _uri, String account, String accountType) {
        return _uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }

    /**
     * getAllCalendars with refresh=true assigns a new empty list before its permission check, so a
     * denied permission leaves calendars empty rather than null and gives an empty calendarHashes.
     */
    public static void computeCalendarHashes(BackupOperation op) {
        getAllCalendars(true, op);
        if (calendars == null)
            return;
        calendarHashes = new ArrayList<>(calendars.size());
        for (BGCalendar c : calendars) {
            // Hash of the calendar's Gson JSON; processResponseGet compares server calendars
            // against these by value through indexOf.
            long hash = BackupIDEntity.BKDRHash(gson.toJson(c));
            calendarHashes.add(hash);
        }
    }

    /**
     * Builds one hash per event in the order of c.events, so the position of a hash in
     * eventsHashes is the position of its event in c.events.
     */
    public static void computeEventHashes(BGCalendar c) {
        if (c == null || c.events == null) {
            eventsHashes = null;
            return;
        }
        eventsHashes = new ArrayList<>(c.events.size());
        for (Event e : c.events) {
            long hash = BackupIDEntity.BKDRHash(gson.toJson(e));
            eventsHashes.add(hash);
        }
    }

    /**
     * Walks three nested cursors: calendars, then the events of each calendar, then the reminders
     * of each event. It returns the cached list when one exists and refresh is false, and null
     * when READ_CALENDAR is missing or op.shouldStop is set.
     */
    public static ArrayList<BGCalendar> getAllCalendars(boolean refresh, BackupOperation operation) {

        if (calendars != null && !refresh)
            return calendars;

        // A new list is needed so that indices rebuilt from it, such as in calendarHashes, start
        // from zero again.
        if (refresh) {
            calendars = new ArrayList<BGCalendar>();
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        // Run query
        Cursor cur = null;
        ContentResolver cr = context.getContentResolver();

        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;

        cur = cr.query(uri, null, selection, selectionArgs, null);
        // Each stop check closes every cursor still open at that depth before returning null; the
        // partly built calendars list remains in the field.
        while (cur.moveToNext()) {
            if (operation.shouldStop) {
                cur.close();
                return null;
            }

            // Rows flagged DELETED are awaiting removal by sync and are left out, so they are
            // neither backed up nor hashed.
            boolean isDeleted = cur.getInt(cur.getColumnIndex(CalendarContract.Calendars.DELETED)) != 0;
            if (isDeleted)
                continue;

            BGCalendar calendar = new BGCalendar();
            long id = cur.getLong(cur.getColumnIndex(CalendarContract.Calendars._ID));
            calendar.accountName = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));

            String calendarName = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.NAME));
            // NAME can be null, so the account name takes its place; because name is serialized,
            // this fallback also feeds the hash.
            if (calendarName == null) {
                calendarName = calendar.accountName;
            }

            String displayName = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));

            calendar.androidId = id;
            calendar.displayName = displayName;
            calendar.name = calendarName;
            calendar.accountType = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
            calendar.calendarColor = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR));

            calendar.calendarAccessLevel = cur.getInt(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL));
            calendar.ownerAccount = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT));
            // Only a stored value of exactly 1 counts as true for SYNC_EVENTS and VISIBLE,
            // matching the 1/0 that writeCalendarToDB writes back.
            calendar.isSynchEvents = cur.getInt(cur.getColumnIndex(CalendarContract.Calendars.SYNC_EVENTS)) == 1;
            calendar.calendarTimeZone = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_TIME_ZONE));
            calendar.isVisible = cur.getInt(cur.getColumnIndex(CalendarContract.Calendars.VISIBLE)) == 1;

            // Get events from the calendar
            Cursor eCursor = null;
            String selectionE = "calendar_id = ? ";
            // The calendar id is bound as a string argument for the calendar_id placeholder, e.g.
            // 7 becomes "7".
            String[] selectionArgsE = new String[]{id + ""};
            eCursor = cr.query(CalendarContract.Events.CONTENT_URI, null, selectionE, selectionArgsE, null);
            while (eCursor.moveToNext()) {
                if (operation.shouldStop) {
                    eCursor.close();
                    cur.close();
                    return null;
                }
                boolean eventDeleted = eCursor.getInt(eCursor.getColumnIndex(CalendarContract.Events.DELETED)) != 0;
                if (eventDeleted)
                    continue;

                Event e = new Event();

                e.android_id = eCursor.getLong(eCursor.getColumnIndex(CalendarContract.Events._ID));
                // The event is tagged with the device calendar id; processResponseGetEvents sets
                // the same field before hashing so that restored events hash the same way.
                e.calendar_id = id;

                e.isAllDay = eCursor.getInt(eCursor.getColumnIndex(CalendarContract.Events.ALL_DAY)) != 0;
                e.title = eCursor.getString(eCursor.getColumnIndex(CalendarContract.Events.TITLE));
                e.organizer = eCursor.getString(eCursor.getColumnIndex(CalendarContract.Events.ORGANIZER));
                e.location = eCursor.getString(eCursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                e.timeZone = eCursor.getString(eCursor.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE));

                // Both DTEND and DURATION are read; on writing, writeEventToDB uses DURATION when
                // it is non-null and DTEND otherwise.
                e.dStart = eCursor.getLong(eCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                e.dEnd = eCursor.getLong(eCursor.getColumnIndex(CalendarContract.Events.DTEND));
                e.duration = eCursor.getString(eCursor.getColumnIndex(CalendarContract.Events.DURATION));

                e.description = eCursor.getString(eCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                e.privacy = eCursor.getInt(eCursor.getColumnIndex(CalendarContract.Events.ACCESS_LEVEL));
                // Availability is kept as the decimal string of the provider int, e.g. 1 becomes
                // "1", and is written back unchanged into AVAILABILITY.
                e.showMeAs = "" + eCursor.getInt(eCursor.getColumnIndex(CalendarContract.Events.AVAILABILITY));
                e.repetition = eCursor.getString(eCursor.getColumnIndex(CalendarContract.Events.RRULE));

                // Get Reminders for the event:
                Cursor rCursor = null;
                String[] columns = new String[]{CalendarContract.Reminders.METHOD, CalendarContract.Reminders.MINUTES};
                // Reminders.query returns the reminder rows of this one event id, limited to the
                // method and minutes columns.
                rCursor = CalendarContract.Reminders.query(context.getContentResolver(), e.android_id, columns);
                while (rCursor.moveToNext()) {
                    if (operation.shouldStop) {
                        rCursor.close();
                        eCursor.close();
                        cur.close();
                        return null;
                    }

                    int method = rCursor.getInt(rCursor.getColumnIndex(CalendarContract.Reminders.METHOD));
                    int minutes = rCursor.getInt(rCursor.getColumnIndex(CalendarContract.Reminders.MINUTES));
                    e.addReminder(new Reminder(method, minutes));
                }

                rCursor.close();
                calendar.addEvent(e);
            }

            eCursor.close();

            // calendars is still null here only when there was no cache and refresh was false.
            if (calendars == null)
                calendars = new ArrayList<>();
            calendars.add(calendar);

        }
        cur.close();
        return calendars;
    }

    /**
     * Produces one {id, version, update} object per calendar in calendarsToUpdate. It needs
     * updateCalendars to have run on an android-id keyed map, which puts every calendar it lists
     * in calendarsToUpdate into persistedCalendarIDs, so the lookup finds it.
     */
    public static JsonElement getChangedCalendars() {
        JsonArray array = new JsonArray();
        for (BGCalendar calendar : calendarsToUpdate) {
            JsonObject jsonObject = new JsonObject();
            CalendarIDsEntity entity = persistedCalendarIDs.get(String.valueOf(calendar.androidId));
            jsonObject.addProperty("id", entity.serverResID);
            jsonObject.addProperty("version", entity.server_version);
            // The Gson string is parsed back into a tree so it can be nested as the "update"
            // member instead of being embedded as a quoted string.
            jsonObject.add("update", JsonParser.parseString(gson.toJson(calendar)));
            array.add(jsonObject);
        }
        return array;
    }

    /**
     * Same shape as getChangedCalendars for events; entries are looked up by android id, so
     * persistedEventIDs must be the map loaded by getPersistedCalendarMetadata and updated by
     * updateEvents.
     */
    public static JsonElement getChangedEvents(List<Event> events) {
        JsonArray array = new JsonArray();
        for (Event e : events) {
            JsonObject jsonObject = new JsonObject();

            EventsIDsEntity entity = persistedEventIDs.get(String.valueOf(e.android_id));
            jsonObject.addProperty("id", entity.serverResID);
            jsonObject.addProperty("version", entity.server_version);
            jsonObject.add("update", JsonParser.parseString(gson.toJson(e)));

            array.add(jsonObject);
        }
        return array;
    }

    /**
     * Serializes the server ids as a plain JSON array of strings, e.g. ["a1","b2"].
     */
    public static JsonElement getDeletedEvents(List<String> deleted) {
        return JsonParser.parseString(gson.toJson(deleted));
    }

    /**
     * Finds the restore calendar created by writeLocalCalendarToDB by matching its account name,
     * account type and name. It returns -1 when READ_CALENDAR is missing or no row matches, and
     * the first row's id when several match.
     */
    public static long getLocalCalendarID() {
        long id = -1;
        String[] selectedData = new String[]{"com.cyderel.backup", "LOCAL", LOCAL_CALENDAR_NAME};
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return id;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{CalendarContract.Calendars._ID},
                "account_name = ? AND account_type = ? AND name = ? ", selectedData, null);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
        }

        cursor.close();
        return id;
    }

    /**
     * Reads a UTC timestamp without a zone suffix into epoch milliseconds, e.g.
     * "1970-01-01T00:01:00" gives 60000. Null input and a ParseException both give 0, the same
     * value getStringDate maps back to null.
     */
    public static long getLongDate(String date) {
        if (date == null)
            return 0;
        // A new formatter is built on each call because SimpleDateFormat keeps mutable parse state
        // and is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Backup-path loader: reads every stored calendar and event mapping into maps keyed by the
     * android id string. If two rows share an android_id, the later row replaces the earlier one.
     */
    public static void getPersistedCalendarMetadata() {
        CalendarIDsEntity iDsEntity;
        persistedCalendarIDs = new HashMap<>();

        final Cursor cursor = context.getContentResolver().query(BackupContract.BkCalendars.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            iDsEntity = new CalendarIDsEntity();
            iDsEntity.id = cursor.getLong(cursor.getColumnIndex("android_id"));
            iDsEntity.serverResID = cursor.getString(cursor.getColumnIndex("server_id"));
            iDsEntity.server_version = cursor.getInt(cursor.getColumnIndex("version"));
            iDsEntity.hash = cursor.getLong(cursor.getColumnIndex("hash"));
            persistedCalendarIDs.put(String.valueOf(iDsEntity.id), iDsEntity);
        }
        cursor.close();

        // Event mappings also carry the server and android ids of their calendar; updateEvents
        // uses calendarAndroidID to limit deletions to one calendar.
        persistedEventIDs = new HashMap<>();
        EventsIDsEntity iDsEventEntity;
        final Cursor cursor2 = context.getContentResolver().query(BackupContract.BkEvents.CONTENT_URI, null, null, null, null);
        while (cursor2.moveToNext()) {
            iDsEventEntity = new EventsIDsEntity();
            iDsEventEntity.id = cursor2.getLong(cursor2.getColumnIndex("android_id"));
            iDsEventEntity.serverResID = cursor2.getString(cursor2.getColumnIndex("server_id"));

            String ss = iDsEventEntity.serverResID;
            if (ss.equals("5a09c2fac2dca5a6ce1bc1c8")) {
                System.out.print("");
            }

            if (ss.equals("5a0ab551c2dca5a6ce1e8237")) {
                System.out.print("");
            }

            iDsEventEntity.server_version = cursor2.getInt(cursor2.getColumnIndex("version"));
            iDsEventEntity.hash = cursor2.getLong(cursor2.getColumnIndex("hash"));
            iDsEventEntity.calendarServerResID = cursor2.getString(cursor2.getColumnIndex("calendar_server_id"));
            iDsEventEntity.calendarAndroidID = cursor2.getLong(cursor2.getColumnIndex("calendar_android_id"));
            persistedEventIDs.put(String.valueOf(iDsEventEntity.id), iDsEventEntity);
        }
        cursor2.close();
    }

    /**
     * Restore-path loader: keys both maps by server id instead of android id, and removes from the
     * map and from the backup tables every mapping whose device calendar or event no longer
     * exists.
     */
    public static void getPersistedCalendarMetadataForRestore() {
        CalendarIDsEntity iDsEntity;
        String androidID;
        persistedCalendarIDs = new HashMap<>();
        final List<String> toDeleteFromCalendarDB = new ArrayList<>();

        /* Step 1: Load the persisted calendar records, keyed by server id.
         * Records whose calendar no longer exists on the device are collected
         * in toDeleteFromCalendarDB.
         *  */
        Cursor cursor = context.getContentResolver().query(BackupContract.BkCalendars.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            iDsEntity = new CalendarIDsEntity();
            iDsEntity.id = cursor.getLong(cursor.getColumnIndex("android_id"));
            iDsEntity.serverResID = cursor.getString(cursor.getColumnIndex("server_id"));
            iDsEntity.server_version = cursor.getInt(cursor.getColumnIndex("version"));
            iDsEntity.hash = cursor.getLong(cursor.getColumnIndex("hash"));

            Uri uri = CalendarContract.Calendars.CONTENT_URI;
            String whereClause = "_id = ?";
            String[] selectedData = {iDsEntity.id + ""};
            // One provider query per stored row checks whether the mapped calendar id still exists
            // on the device.
            Cursor calendarCursor = context.getContentResolver().query(uri, null, whereClause, selectedData, null);

            if (calendarCursor != null && calendarCursor.getCount() > 0) {
                // Keyed by server id so that restore logic can go from a server item to its device
                // row; a null server id becomes the key "null" through String.valueOf.
                persistedCalendarIDs.put(String.valueOf(iDsEntity.serverResID), iDsEntity);
            } else {
                toDeleteFromCalendarDB.add(iDsEntity.id + "");
            }
            if (calendarCursor != null)
                calendarCursor.close();
        }
        cursor.close();

        // Step 2:  Deletes pairs of android_id-server_id of calendars that do not exist on the device
        if (toDeleteFromCalendarDB.size() > 0) {
            // Builds one placeholder per id joined by OR; with 3 ids the loop adds "android_id = ?
            // OR " twice and the final clause adds the third, matching the 3 entries in
            // selectedData.
            String whereClause = "";
            for (int i = 0; i < toDeleteFromCalendarDB.size() - 1; i++) {
                whereClause += "android_id = ? OR ";
            }
            whereClause += "android_id = ? ";
            // The ids were collected as strings so they can be passed directly as selection
            // arguments.
            String[] selectedData = toDeleteFromCalendarDB.toArray(new String[toDeleteFromCalendarDB.size()]);
            context.getContentResolver().delete(BackupContract.BkCalendars.CONTENT_URI, whereClause, selectedData);
        }


        persistedEventIDs = new HashMap<>();
        EventsIDsEntity iDsEventEntity;
        final List<String> toDeleteFromEventsDB = new ArrayList<>();

        /* Step 3: Load the persisted event records, keyed by server id.
         * Records whose event no longer exists on the device are collected
         * in toDeleteFromEventsDB.
         */
        Cursor cursor2 = context.getContentResolver().query(BackupContract.BkEvents.CONTENT_URI, null, null, null, null);
        while (cursor2.moveToNext()) {
            iDsEventEntity = new EventsIDsEntity();
            iDsEventEntity.id = cursor2.getLong(cursor2.getColumnIndex("android_id"));
            iDsEventEntity.serverResID = cursor2.getString(cursor2.getColumnIndex("server_id"));
            iDsEventEntity.server_version = cursor2.getInt(cursor2.getColumnIndex("version"));
            iDsEventEntity.hash = cursor2.getLong(cursor2.getColumnIndex("hash"));
            iDsEventEntity.calendarServerResID = cursor2.getString(cursor2.getColumnIndex("calendar_server_id"));
            iDsEventEntity.calendarAndroidID = cursor2.getLong(cursor2.getColumnIndex("calendar_android_id"));

            androidID = iDsEventEntity.id + "";
            String whereClause = "_id = ?";
            String[] selectedData = {androidID};
            Uri uri = CalendarContract.Events.CONTENT_URI;
            // Same existence check as for calendars, but against the Events table and keyed by the
            // event's android id.
            Cursor calendarCursor = context.getContentResolver().query(uri, null, whereClause, selectedData, null);
            if (calendarCursor != null && calendarCursor.getCount() > 0) {
                persistedEventIDs.put(String.valueOf(iDsEventEntity.serverResID), iDsEventEntity);
            } else {
                toDeleteFromEventsDB.add(iDsEventEntity.id + "");
            }
            calendarCursor.close();
        }
        cursor2.close();

        // Step 4: Deletes pairs of android_id-server_id of events that do not exist on the device
        if (toDeleteFromEventsDB.size() > 0) {
            String whereClause = "";
            for (int i = 0; i < toDeleteFromEventsDB.size() - 1; i++) {
                whereClause += "android_id = ? OR ";
            }
            whereClause += "android_id = ? ";
            String[] selectedData = toDeleteFromEventsDB.toArray(new String[toDeleteFromEventsDB.size()]);
            context.getContentResolver().delete(BackupContract.BkEvents.CONTENT_URI, whereClause, selectedData);
        }
    }

    /**
     * Inverse of getLongDate in UTC: 60000 gives "1970-01-01T00:01:00". An input of 0 gives null,
     * so the epoch instant itself never round-trips.
     */
    public static String getStringDate(long date) {
        if (date == 0)
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(date));
    }

    /**
     * The response is a JSON array whose item i answers eventsToAdd.get(i), so the list must be in
     * the same order as the request. An item with an href is a success; any other item is parsed
     * as a ServerError. calendarID is the server id of the calendar and is stored with each event.
     */
    public static void processEventsResponse(String response, List<Event> eventsToAdd, String calendarID,
                                             boolean isUpdate, BackupOperation op) {

        JsonArray jsonArray = JsonParser.parseString(response).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject obj;
            String href;
            JsonElement jsonElement;
            obj = jsonArray.get(i).getAsJsonObject();
            jsonElement = obj.get("href");

            if (jsonElement != null) {
                href = jsonElement.getAsString();
                Event event = eventsToAdd.get(i);
                // updateEvents puts an entry into this map for every event it adds to eventsToAdd
                // or eventsToUpdate, so the lookup by android id finds it when the list came from
                // there.
                EventsIDsEntity entity = persistedEventIDs.get(String.valueOf(event.android_id));
                // The server id is the last path segment of the href, e.g. ".../events/abc" gives
                // "abc".
                String serverID = href.substring(href.lastIndexOf('/') + 1);
                entity.serverResID = serverID;
                if (isUpdate) {
                    // The stored version is raised by one on update so that the next
                    // getChangedEvents sends the version the server now holds.
                    entity.server_version = entity.server_version + 1;
                }

                ContentValues values = new ContentValues();
                values.put("android_id", entity.id);
                values.put("server_id", serverID);
                values.put("hash", entity.hash);
                values.put("version", entity.server_version);
                values.put("calendar_server_id", calendarID);
                values.put("calendar_android_id", event.calendar_id);

                // Updates match on the server id just parsed, so an updated event keeps its
                // existing row; new events get a new row.
                if (isUpdate) {
                    String whereClause = "server_id=?";
                    String[] whereArgs = new String[]{serverID};
                    context.getContentResolver().update(BackupContract.BkEvents.CONTENT_URI, values, whereClause, whereArgs);
                } else {
                    context.getContentResolver().insert(BackupContract.BkEvents.CONTENT_URI, values);
                }
                // Counts only successful items; error items are not counted.
                op.lastOperationQuantity++;
            } else {
                ServerError error = gson.fromJson(obj, ServerError.class);
                if (error != null) {
                    op.processError(context, error);
                    int status = error.status;
                    int code = error.code;
                    // Status 412 with code 20 stops processing, leaving later items in the array
                    // unhandled; any other error marks the operation and moves on to the next
                    // item.
                    if (status == 412 && code == 20) {
                        op.hasErrors = true;
                        return;
                    }
                }
                op.hasErrors = true;
            }
        }
    }

    /**
     * Calendar counterpart of processEventsResponse with the same index pairing and error
     * handling. It writes through update in both cases, so a row that does not exist yet is not
     * created here; the in-memory entry still receives the server id, and
     * setPersistedCalendarMetadata inserts every map entry later.
     */
    public static void processResponse(String response, ArrayList<BGCalendar> calendarsToAdd, boolean isUpdate, BackupOperation op) {
        JsonArray jsonArray = JsonParser.parseString(response).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject obj;
            String href;
            JsonElement jsonElement;
            obj = jsonArray.get(i).getAsJsonObject();
            jsonElement = obj.get("href");

            if (jsonElement != null) {
                href = jsonElement.getAsString();
                BGCalendar calendar = calendarsToAdd.get(i);
                CalendarIDsEntity entity = persistedCalendarIDs.get(String.valueOf(calendar.androidId));
                // Same href parsing: ".../calendars/xyz" gives "xyz".
                String calendarID = href.substring(href.lastIndexOf('/') + 1);
                entity.serverResID = calendarID;
                if (isUpdate) {
                    entity.server_version = entity.server_version + 1;
                }

                ContentValues values = new ContentValues();
                values.put("android_id", entity.id);
                values.put("server_id", calendarID);
                values.put("hash", entity.hash);
                values.put("version", entity.server_version);

                String whereClause = "server_id=?";
                String[] whereArgs = new String[]{calendarID};
                context.getContentResolver().update(BackupContract.BkCalendars.CONTENT_URI, values, whereClause, whereArgs);
            } else {
                ServerError error = gson.fromJson(obj, ServerError.class);
                if (error != null) {
                    op.processError(context, error);
                    int status = error.status;
                    int code = error.code;
                    if (status == 412 && code == 20) {
                        op.hasErrors = true;
                        return;
                    }
                }
                op.hasErrors = true;
            }
        }
    }

    // called on restore
    public static void processResponseGet(String response, BackupOperation op) {
        // Recomputes calendars and calendarHashes first so the indexOf and index lookups below
        // refer to the current device snapshot.
        computeCalendarHashes(op);
        if (op.shouldStop)
            return;
        // The response is an object whose "items" array holds server calendars, each with
        // "version", "id" and a "device" object carrying an "href".
        JsonArray jsonArray = JsonParser.parseString(response).getAsJsonObject().get("items").getAsJsonArray();

        restoredCalendarData = new ArrayList<>(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            Object[] elementData = new Object[3];
            JsonObject obj = jsonArray.get(i).getAsJsonObject();

            // The server copy is hashed exactly as device calendars are, so a match requires its
            // Gson JSON to be identical, character for character, to that of a device calendar.
            BGCalendar cal = gson.fromJson(obj, BGCalendar.class);
            int version = obj.get("version").getAsInt();
            String serverID = obj.get("id").getAsString();

            elementData[0] = serverID;

            String calStrJson = gson.toJson(cal);
            long calHash = BackupIDEntity.BKDRHash(calStrJson);

            // Both device ids are reduced to their last path segment before comparing, e.g.
            // ".../devices/d1" gives "d1".
            String deviceID = LicenseTools.getDeviceIdStored(context);
            Uri deviceIDUri = Uri.parse(deviceID);
            deviceID = deviceIDUri.getLastPathSegment();
            String objhref = obj.get("device").getAsJsonObject().get("href").getAsString();
            Uri objHrefUri = Uri.parse(objhref);
            objhref = objHrefUri.getLastPathSegment();

            boolean sameDevice;
            sameDevice = objhref.equals(deviceID);

            // Old calendar is the same as in device
            int index = calendarHashes.indexOf(calHash);
            // First case: an identical calendar is already on the device, so its events go into
            // that calendar. Only calendars backed up from this same device have their server_id
            // to android_id pairing stored again; the __sql_insert_or_replace__ key is passed
            // along with the values for the BackupContract provider.
            if (index != -1) {
                BGCalendar calendar = calendars.get(index);
                elementData[1] = calendar.androidId;
                elementData[2] = index;

                if (sameDevice) {
                    ContentValues whereClause = new ContentValues();
                    whereClause.put("__sql_insert_or_replace__", true);
                    whereClause.put("server_id", serverID);
                    whereClause.put("android_id", calendar.androidId);
                    whereClause.put("version", version);
                    whereClause.put("hash", calHash);
                    context.getContentResolver().insert(BackupContract.BkCalendars.CONTENT_URI, whereClause);
                }

                restoredCalendarData.add(elementData);

            } else {
                String selection = "server_id = ? ";
                String[] selectionArgs = new String[]{serverID};
                Cursor cursor = context.getContentResolver().query(BackupContract.BkCalendars.CONTENT_URI, null, selection, selectionArgs, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long androidID = cursor.getLong(cursor.getColumnIndex("android_id"));
                    cursor.close();
                    int ix = -1;
                    for (int j = 0; j < calendars.size(); j++) {
                        if (calendars.get(j).androidId == androidID) {
                            ix = j;
                            break;
                        }
                    }

                    if (ix != -1) {
                        elementData[1] = androidID;
                        elementData[2] = ix;
                        restoredCalendarData.add(elementData);
                    }
                } else {
                    cursor.close();

                    long calendarOfElement = getLocalCalendarID();
                    if (calendarOfElement != -1) {
                        // Local calendar already exists
                        elementData[1] = calendarOfElement;

                        // elementData[2] stays null when no calendar in the snapshot has this
                        // account name and type; processResponseGetEvents then skips hash matching
                        // for it.
                        for (int ix = 0; ix < calendars.size(); ix++) {
                            BGCalendar calendar = calendars.get(ix);

                            if (calendar.accountName.equals("com.cyderel.backup") && calendar.accountType.equalsIgnoreCase("LOCAL")) {
                                elementData[2] = ix;
                                break;
                            }
                        }
                    } else {
                        // writeLocalCalendarToDB returns -1 on failure, and that value is then
                        // stored as the target calendar id.
                        calendarOfElement = writeLocalCalendarToDB(cal);
                        cal.accountName = "com.cyderel.backup";
                        cal.accountType = "LOCAL";
                        cal.name = LOCAL_CALENDAR_NAME;
                        elementData[1] = calendarOfElement;
                        // The new calendar and its hash are appended together to keep calendars
                        // and calendarHashes aligned. calHash was computed before the account
                        // fields were overwritten, so it is the server copy's hash; a later
                        // identical server calendar therefore matches the first case.
                        calendars.add(cal);
                        elementData[2] = calendars.indexOf(cal);

                        calendarHashes.add(calHash);
                    }
                    restoredCalendarData.add(elementData);
                }
            }
        }
    }

    /**
     * Takes one restoredCalendarData entry and the server's page of events for that calendar, and
     * inserts each event that matches neither an event already in the device calendar by hash nor
     * a server id in BkEvents. It returns the number of items received, not the number inserted;
     * insertions are counted in op.lastOperationQuantity.
     */
    public static int processResponseGetEvents(String response, Object[] calendarData, BackupOperation op) {
        BGCalendar calendar;
        int ix;

        String calendarID = (String) calendarData[0];
        long androidID = (long) calendarData[1];

        // A null index means the target calendar is not in the snapshot, so only the BkEvents
        // server-id check is used below.
        if (calendarData[2] != null) {
            ix = (Integer) calendarData[2];
            calendar = calendars.get(ix);
            computeEventHashes(calendar);
        } else {
            calendar = null;
            ix = -1;
        }

        JsonArray jsonArray = JsonParser.parseString(response).getAsJsonObject().get("items").getAsJsonArray();
        int length = jsonArray.size();

        for (int i = 0; i < length; i++) {
            Event e;
            JsonObject obj = jsonArray.get(i).getAsJsonObject();

            // Items that Gson cannot map to Event are skipped without being counted.
            try {
                e = gson.fromJson(obj, Event.class);
            } catch (Exception ex) {
                continue;
            }
            // calendar_id is set to the target calendar before hashing, matching how
            // getAllCalendars tags device events, so the same event hashes the same in both
            // places.
            e.calendar_id = androidID;

            int version = obj.get("version").getAsInt();
            String serverID = obj.get("id").getAsString();

            String eventStrJson = gson.toJson(e);
            long eventHash = BackupIDEntity.BKDRHash(eventStrJson);

            String deviceID = LicenseTools.getDeviceIdStored(context);
            Uri deviceIDUri = Uri.parse(deviceID);
            deviceID = deviceIDUri.getLastPathSegment();
            String objhref = obj.get("device").getAsJsonObject().get("href").getAsString();
            Uri objHrefUri = Uri.parse(objhref);
            objhref = objHrefUri.getLastPathSegment();

            boolean sameDevice;
            sameDevice = objhref.equals(deviceID);

            // Event already exists in the calendar on the device
            boolean found = false;
            // eventsHashes was built from this calendar at the start of the call, so indexOfHash
            // is also a position in calendar.events.
            if (ix != -1 && eventsHashes != null) {
                calendar = calendars.get(ix);
                int indexOfHash = eventsHashes.indexOf(eventHash);

                if (calendar.events != null && calendar.events.size() > 0) {
                    if (indexOfHash != -1) {
                        Event savedEvent = calendar.events.get(indexOfHash);
                        found = true;
                    }
                }
            }
            if (!found) {
                String selection = "server_id = ? ";
                String[] selectionArgs = new String[]{serverID};
                Cursor cursor = context.getContentResolver().query(BackupContract.BkEvents.CONTENT_URI, null, selection, selectionArgs, null);

                // A server id already present in BkEvents is taken to mean the event is on the
                // device already, even when no hash matched.
                boolean notMapped = cursor.getCount() <= 0;
                cursor.close();
                if (notMapped) {
                    writeEventToDB(e, true, serverID);

                    if (ix != -1) {
                        if (calendars != null && calendars.size() > 0) {
                            // Adding the written event to the in-memory calendar keeps the
                            // snapshot in step with the provider for later steps of the run.
                            calendars.get(ix).addEvent(e);
                        }
                    }
                    op.lastOperationQuantity++;
                }
            }
        }
        return length;
    }

    /**
     * Must be called before any provider access; all methods read the shared context field.
     */
    public static void setContext(Context _context) {
        context = _context;
    }

    /**
     * Inserts one BkCalendars row for each entry in persistedCalendarIDs; event mappings are
     * written only by processEventsResponse.
     */
    public static void setPersistedCalendarMetadata() {
        for (String key : persistedCalendarIDs.keySet()) {
            CalendarIDsEntity iDsEntity = persistedCalendarIDs.get(key);
            ContentValues values = new ContentValues();
            values.put("android_id", iDsEntity.id);
            values.put("server_id", iDsEntity.serverResID);
            values.put("hash", iDsEntity.hash);
            values.put("version", iDsEntity.server_version);

            context.getContentResolver().insert(BackupContract.BkCalendars.CONTENT_URI, values);
        }
    }

    /**
     * Needs an android-id keyed persistedCalendarIDs from getPersistedCalendarMetadata. Every
     * device calendar marks its map entry as needed; unknown ones are queued for adding with a new
     * entity, and ones whose hash changed are queued for updating. Entries left unflagged in this
     * pass count as deleted from the device.
     */
    public static void updateCalendars(BackupOperation op) {
        // The snapshot is loaded only when none exists, so a snapshot from an earlier call is
        // reused as is.
        if (calendars == null) {
            getAllCalendars(true, op);
        }

        calendarsToAdd = new ArrayList<BGCalendar>();
        calendarsToUpdate = new ArrayList<BGCalendar>();
        calendarsToDelete = new ArrayList<String>();

        for (BGCalendar calendar : calendars) {
            if (op.shouldStop)
                return;

            String accountName = calendar.accountName;
            String accountType = calendar.accountType;
            String key = String.valueOf(calendar.androidId);
            String calendarStrJson = gson.toJson(calendar);
            long calendarHash = BackupIDEntity.BKDRHash(calendarStrJson);

            // A calendar with android id 7 and no "7" key is new: it is queued for adding, and its
            // entity has no server id until processResponse fills one in.
            if (!persistedCalendarIDs.containsKey(key)) {
                calendarsToAdd.add(calendar);
                CalendarIDsEntity newIdEntity = new CalendarIDsEntity(calendar.androidId, accountName, accountType, calendarHash);
                persistedCalendarIDs.put(key, newIdEntity);
            } else {
                CalendarIDsEntity localCalendarEntity = persistedCalendarIDs.get(key);
                if (localCalendarEntity.hash != calendarHash) { // updated calendar on device
                    calendarsToUpdate.add(calendar);
                    // The new hash is stored straight away, so the entry only gets its server-side
                    // version raised once processResponse succeeds.
                    localCalendarEntity.hash = calendarHash;
                }
            }
            persistedCalendarIDs.get(key).needed = true;
        }

        ArrayList<String> toRemoveFromDB = new ArrayList<String>();
        // calendars for deletion (where needed = false)
        for (String key : persistedCalendarIDs.keySet()) {
            CalendarIDsEntity iDsEntity = persistedCalendarIDs.get(key);

            if (!iDsEntity.needed) {
                // Calendars never uploaded have no server id, so they are only dropped from the
                // map and not sent for deletion.
                if (iDsEntity.serverResID != null)
                    calendarsToDelete.add(iDsEntity.serverResID);
                toRemoveFromDB.add(key);
            }
        }

        // Remove deleted calendars from the persisted map
        if (toRemoveFromDB.size() > 0) {
            // Keys are removed after the key-set loop has finished, because removing entries while
            // iterating a HashMap key set throws ConcurrentModificationException.
            for (String key : toRemoveFromDB) {
                persistedCalendarIDs.remove(key);
            }
        }
    }

    /**
     * Event counterpart of updateCalendars for the calendar whose android id is calendarID. If
     * that id is not in the snapshot, the three lists stay empty and the map is left unchanged.
     */
    public static void updateEvents(long calendarID) {
        eventsToAdd = new ArrayList<>();
        eventsToUpdate = new ArrayList<>();
        eventsToDelete = new ArrayList<>();

        BGCalendar calendar = null;
        for (BGCalendar c : calendars) {
            if (c.androidId == calendarID) {
                calendar = c;
                break;
            }
        }

        if (calendar == null)
            return;

        if (calendar.events != null && calendar.events.size() > 0) {
            for (Event e : calendar.events) {
                String eventStrJson = gson.toJson(e);
                long eventHash = BackupIDEntity.BKDRHash(eventStrJson);
                String key = String.valueOf(e.android_id);
                if (!persistedEventIDs.containsKey(key)) {
                    eventsToAdd.add(e);
                    // The new entity records its calendar's android id so the deletion pass below
                    // can tell which calendar it belongs to.
                    EventsIDsEntity newIdEntity = new EventsIDsEntity(e.android_id, eventHash, calendarID);
                    persistedEventIDs.put(key, newIdEntity);
                } else {
                    EventsIDsEntity localEventEntity = persistedEventIDs.get(key);
                    if (localEventEntity.hash != eventHash) { // updated event on device
                        eventsToUpdate.add(e);
                        localEventEntity.hash = eventHash;
                    }
                }
                persistedEventIDs.get(key).needed = true;
            }
        }

        ArrayList<String> toRemoveFromDB = new ArrayList<>();
        // events for deletion (where needed = false)
        // from those belonging to the current calendar
        for (String key : persistedEventIDs.keySet()) {
            EventsIDsEntity iDsEntity = persistedEventIDs.get(key);

            // Only this calendar's mappings are checked, because entries for other calendars have
            // not been marked needed in this call.
            if (iDsEntity.calendarAndroidID != calendar.androidId) // skip events from other calendars
                continue;

            if (!iDsEntity.needed) {
                if (iDsEntity.serverResID != null)
                    eventsToDelete.add(iDsEntity.serverResID);
                toRemoveFromDB.add(key);
            }
        }

        // Remove deleted events from the persisted map
        if (toRemoveFromDB.size() > 0) {
            for (String key : toRemoveFromDB) {
                persistedEventIDs.remove(key);
            }
        }
    }

    public static long writeCalendarToDB(BGCalendar cal, boolean isNew, String serverID) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES, cal.allowedAttendeeType);
        values.put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, cal.allowedAvalability);
        values.put(CalendarContract.Calendars.ALLOWED_REMINDERS, cal.allowedRemainder);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, cal.calendarColor);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, cal.calendarTimeZone);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, cal.displayName);
        values.put(CalendarContract.Calendars.NAME, cal.name);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, cal.ownerAccount);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, cal.calendarAccessLevel);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, cal.isSynchEvents ? 1 : 0);
        values.put(CalendarContract.Calendars.VISIBLE, cal.isVisible ? 1 : 0);

        try {
            if (isNew) {
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, cal.accountName);
                values.put(CalendarContract.Calendars.ACCOUNT_TYPE, cal.accountType);
                Uri uri = asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, cal.accountName, cal.accountType);
                Uri calendarUri = cr.insert(uri, values);
                String calendarStrID = calendarUri.getPathSegments().get(1);
                long insertedCalendarID = Long.valueOf(calendarStrID);
                return insertedCalendarID;
            } else {
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, cal.accountName);
                values.put(CalendarContract.Calendars.ACCOUNT_TYPE, cal.accountType);
                Uri uri = asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, cal.accountName, cal.accountType);
                String whereClause = "_id=?";
                String[] selectedData = {cal.androidId + ""};
                cr.update(uri, values, whereClause, selectedData);
            }
        } catch (Exception e) {
            String s = "insert ex: " + e.getMessage();
        }

        return -1;
    }

    /**
     * Same write using the older calendar column names ("color", "timezone", "displayName",
     * "access_level", "_sync_account") and the literal com.android.calendar URI; return values
     * follow writeCalendarToDB.
     */
    public static long writeCalendarToDBOldAPI(BGCalendar cal, boolean isNew, String serverID) {
        String calendarStrID;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("color", cal.calendarColor);
        values.put("timezone", cal.calendarTimeZone);
        values.put("displayName", cal.displayName);
        values.put(CalendarContract.Calendars.NAME, cal.name);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, cal.ownerAccount);
        values.put("access_level", cal.calendarAccessLevel);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, cal.isSynchEvents ? 1 : 0);

        try {
            if (isNew) {
                values.put("_sync_account", "local");
                values.put("_sync_account_type", "local");

                Uri uri = asSyncAdapter(Uri.parse("content://com.android.calendar/calendars"), "com.cyderel", "LOCAL");
                Uri calendarUri = cr.insert(uri, values);
                calendarStrID = calendarUri.getPathSegments().get(1);
                long insertedCalendarID = Long.valueOf(calendarStrID);
                return insertedCalendarID;
            } else {
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, cal.accountName);
                values.put(CalendarContract.Calendars.ACCOUNT_TYPE, cal.accountType);
                Uri uri = asSyncAdapter(Uri.parse("content://com.android.calendar/calendars"), cal.accountName, cal.accountType);
                String whereClause = "_id=?";
                String[] selectedData = {cal.androidId + ""};
                cr.update(uri, values, whereClause, selectedData);
            }
        } catch (Exception e) {
            String s = "insert ex: " + e.getMessage();
        }
        return -1;
    }

    /**
     * Insert needs WRITE_CALENDAR and returns the new event id, or -1 without it. ACCESS_LEVEL is
     * always written as public and STATUS as confirmed, whatever the event holds. Reminders are
     * added only after an insert, since an update leaves insertedEventID at -1. Exceptions are
     * logged and give -1.
     */
    public static long writeEventToDB(Event event, boolean isNew, String serverID) {
        long insertedEventID = -1;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, event.calendar_id);
        values.put(CalendarContract.Events.ALL_DAY, event.isAllDay ? 1 : 0);
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.ORGANIZER, event.organizer);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, event.timeZone);

        values.put(CalendarContract.Events.DTSTART, event.dStart);
        // Only one of DURATION and DTEND is written: DURATION when the event has one, as recurring
        // events do, and DTEND otherwise.
        if (event.duration != null) {
            values.put(CalendarContract.Events.DURATION, event.duration);
        } else {
            values.put(CalendarContract.Events.DTEND, event.dEnd);
        }
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        values.put(CalendarContract.Events.RRULE, event.repetition);
        values.put(CalendarContract.Events.AVAILABILITY, event.showMeAs);
        values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PUBLIC);

        values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);

        try {
            if (isNew) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    return -1;
                }
                Uri uri = CalendarContract.Events.CONTENT_URI;
                Uri eventUri = cr.insert(uri, values);
                // The new event id is the second path segment of the returned URI, as in
                // writeCalendarToDB.
                String eventIDStr = eventUri.getPathSegments().get(1);
                insertedEventID = Long.valueOf(eventIDStr);
            } else {
                String whereClause = "_id=?";
                String[] selectedData = {event.android_id + ""};
                cr.update(CalendarContract.Events.CONTENT_URI, values, whereClause, selectedData);
            }
        } catch (Exception e) {
            String s = "insert ex: " + e.getMessage();
            ExceptionManager.LogErrorH(e);
            return -1;
        }

        if (event.reminders != null && insertedEventID != -1) {
            for (Reminder r : event.reminders) {
                values = new ContentValues();
                // Each reminder's type and when become the METHOD and MINUTES of a new Reminders
                // row linked to the inserted event.
                values.put(CalendarContract.Reminders.METHOD, r.type);
                values.put(CalendarContract.Reminders.MINUTES, r.when);
                values.put(CalendarContract.Reminders.EVENT_ID, insertedEventID);
                Uri uriReminder = CalendarContract.Reminders.CONTENT_URI;
                cr.insert(uriReminder, values);
            }
        }
        return insertedEventID;
    }

    /**
     * Older-column variant of writeEventToDB using the literal com.android.calendar URIs and an
     * "availabilityStatus" column. It writes no ACCESS_LEVEL or STATUS, and it makes no permission
     * check before inserting.
     */
    public static long writeEventToDBOldAPI(Event event, boolean isNew, String serverID) {
        long insertedEventID = -1;

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, event.calendar_id);
        values.put(CalendarContract.Events.ALL_DAY, event.isAllDay ? 1 : 0);
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.ORGANIZER, event.organizer);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, event.timeZone);

        values.put(CalendarContract.Events.DTSTART, event.dStart);
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        if (event.duration != null) {
            values.put(CalendarContract.Events.DURATION, event.duration);
        } else {
            values.put(CalendarContract.Events.DTEND, event.dEnd);
        }
        values.put(CalendarContract.Events.RRULE, event.repetition);
        values.put("availabilityStatus", event.showMeAs);

        try {
            if (isNew) {
                Uri uri = Uri.parse("content://com.android.calendar/events");
                Uri eventUri = cr.insert(uri, values);
                String eventIDStr = eventUri.getPathSegments().get(1);
                insertedEventID = Long.valueOf(eventIDStr);
            } else {
                String whereClause = "_id=?";
                String[] selectedData = {event.android_id + ""};
                cr.update(Uri.parse("content://com.android.calendar/events"), values, whereClause, selectedData);

            }
        } catch (Exception e) {
            String s = "insert ex: " + e.getMessage();
            ExceptionManager.LogErrorH(e);
            return -1;
        }

        if (event.reminders != null && insertedEventID != -1) {
            for (Reminder r : event.reminders) {
                values = new ContentValues();
                values.put(CalendarContract.Reminders.METHOD, r.type);
                values.put(CalendarContract.Reminders.MINUTES, r.when);
                values.put(CalendarContract.Reminders.EVENT_ID, insertedEventID);
                Uri uriReminder = Uri.parse("content://com.android.calendar/reminders");
                cr.insert(uriReminder, values);
            }
        }

        return insertedEventID;
    }

    /**
     * Creates the restore calendar under the account name and type that getLocalCalendarID
     * searches for, with fixed display values; the cal argument is not read. It returns the new id
     * or -1 if the insert throws.
     */
    public static long writeLocalCalendarToDB(BGCalendar cal) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, -3407872);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Backup Restore");
        values.put(CalendarContract.Calendars.NAME, LOCAL_CALENDAR_NAME);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "owner@backup.example");
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, "GMT");
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // SYNC_EVENTS is 0 and VISIBLE is 1, so the restored events are shown on the device.
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 0);
        values.put(CalendarContract.Calendars.VISIBLE, 1);

        try {
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, "com.cyderel.backup");
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");

            Uri uri = asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, "com.cyderel.backup", "LOCAL");
            Uri calendarUri = cr.insert(uri, values);
            String calendarStrID = calendarUri.getPathSegments().get(1);
            long insertedCalendarID = Long.valueOf(calendarStrID);
            return insertedCalendarID;
        } catch (Exception e) {
            String s = "insert ex: " + e.getMessage();
        }
        return -1;
    }

    /**
     * Older-column variant of writeLocalCalendarToDB using "displayName", "access_level", "hidden"
     * and "_sync_account" and the literal calendars URI; it also returns the new id or -1.
     */
    public static long writeLocalCalendarToDBOldAPI(BGCalendar cal) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("displayName", "Backup Restore");
        values.put(CalendarContract.Calendars.NAME, LOCAL_CALENDAR_NAME);
        values.put("access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 0);
        values.put("hidden", 0);

        try {
            values.put("_sync_account", "com.cyderel.backup");
            values.put("_sync_account_type", "local");

            Uri uri = asSyncAdapter(Uri.parse("content://com.android.calendar/calendars"), "com.cyderel.backup", "local");
            Uri calendarUri = cr.insert(uri, values);
            String calendarStrID = calendarUri.getPathSegments().get(1);
            long insertedCalendarID = Long.valueOf(calendarStrID);
            return insertedCalendarID;
        } catch (Exception e) {
            String s = "insert ex: " + e.getMessage();
        }
        return -1;
    }
}

/*
 * Backs the contacts and calendar authorities with in-memory SQLite databases. install registers
 * one provider instance per authority, and init gives each instance its permissions and schema.
 * After that, query, insert, update and delete each run check first and then map the uri onto a
 * table through target. Contacts are read through the contacts view, which derives lookup keys and
 * has_phone_number from raw_contacts and data, so rows written by addContact or insert show up
 * there without extra bookkeeping. insert widens a table with any column it lacks, and deleting
 * raw contacts also removes their data rows.
 */
package com.cyderel.mobile.backup;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Test-made stand-ins of the device's contacts and calendar providers: SQLite tables named after
 * the uri's first path segment, with the columns the backup reads; like the real providers they
 * refuse callers without the read or write permission.
 */
public class DeviceProviders extends ContentProvider {

    /**
     * The phone mimetype, used both by the view's has_phone_number and by target's phones filter,
     * so the two always agree.
     */
    static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    /**
     * Each instance owns its own database, made in init; every provider call needs install to have
     * run first.
     */
    public SQLiteDatabase db;
    /**
     * check requires readPermission for query and writePermission for insert, update and delete.
     */
    public String readPermission;
    public String writePermission;

    /** Installs an empty contacts provider and an empty calendar provider. */
    public static DeviceProviders[] install() {
        // Registers the instance under the authority, so resolver calls on contacts uris reach it.
        DeviceProviders contacts = Robolectric.setupContentProvider(DeviceProviders.class, ContactsContract.AUTHORITY);
        // The view turns each raw contact into a contact with the same _id and a lookup key of
        // 'lookup' plus the id, e.g. lookup7. has_phone_number is true when at least one data row
        // of the phone mimetype points at it.
        contacts.init(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                "CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT)",
                "CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT,"
                        + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15, phonetic_name)",
                "CREATE VIEW contacts AS SELECT _id, 'lookup' || _id AS lookup, (SELECT COUNT(*) > 0 FROM data d WHERE"
                        + " d.raw_contact_id = raw_contacts._id AND d.mimetype = '" + PHONE + "') AS has_phone_number FROM raw_contacts");
        DeviceProviders calendar = Robolectric.setupContentProvider(DeviceProviders.class, CalendarContract.AUTHORITY);
        // Calendar and event rows default deleted to 0, so a deleted = 0 filter also sees rows
        // inserted without that column. The untyped columns accept any value.
        calendar.init(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                "CREATE TABLE calendars(_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0, account_name, account_type, name,"
                        + " calendar_displayName, calendar_color, calendar_access_level, ownerAccount, sync_events, calendar_timezone, visible)",
                "CREATE TABLE events(_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0, calendar_id, title, organizer,"
                        + " eventLocation, eventTimezone, dtstart, dtend, duration, description, accessLevel, availability, rrule, allDay)",
                "CREATE TABLE reminders(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id, method, minutes)");
        return new DeviceProviders[]{contacts, calendar};
    }

    /**
     * The schema statements run in the order given, so a view must follow the tables it reads.
     */
    void init(String read, String write, String... schema) {
        readPermission = read;
        writePermission = write;
        // create(null) opens a database that lives only in memory with this instance.
        db = SQLiteDatabase.create(null);
        for (String sql : schema) db.execSQL(sql);
    }

    /** Adds a contact (a raw contact with a name and a phone) and returns its id. */
    public long addContact(String given, String family, String phone) {
        // The raw contact's generated _id is copied into contact_id, so the raw contact and its
        // contact share one id, as the view and insert both assume.
        long id = db.insert("raw_contacts", null, values("account_name", "me@example.org", "account_type", "com.example"));
        db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
        // Name row: given name in data2, family name in data3.
        db.insert("data", null, values("raw_contact_id", id, "contact_id", id, "mimetype",
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2", given, "data3", family));
        // Phone row: this makes has_phone_number true for the contact in the view.
        db.insert("data", null, values("raw_contact_id", id, "contact_id", id, "mimetype", PHONE, "data1", phone, "data2", 2));
        return id;
    }

    /**
     * Pairs alternating key and value arguments. Every value is stored as its String.valueOf text,
     * so 2 becomes "2" and null becomes "null". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    public static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return v;
    }

    private void check(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: requires " + permission);
        }
    }

    /** The table, and for the contacts data kinds (data/phones, ...) the mimetype they filter on. */
    private String[] target(Uri uri, String selection) {
        // The first path segment names the table, e.g. .../data/phones reads table data.
        String table = uri.getPathSegments().get(0);
        String where = selection;
        // A second segment narrows the rows. phones, emails and postals filter on their mimetype.
        // Anything else must be a numeric id, e.g. raw_contacts/5 gives _id = 5, and a non-numeric
        // one throws NumberFormatException.
        if (uri.getPathSegments().size() > 1) {
            String second = uri.getPathSegments().get(1);
            String mime = second.equals("phones") ? PHONE : second.equals("emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    : second.equals("postals") ? ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE : null;
            // The caller's selection is kept in parentheses and ANDed with the filter, so its own
            // OR cannot widen it: 'a OR b' on phones gives (a OR b) AND mimetype = '…'.
            String filter = mime != null ? "mimetype = '" + mime + "'" : "_id = " + Long.parseLong(second);
            where = selection == null ? filter : "(" + selection + ") AND " + filter;
        }
        return new String[]{table, where};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        check(readPermission);
        String[] t = target(uri, selection);
        // sortOrder is not passed on, so rows come back in SQLite's own order.
        return db.query(t[0], projection, t[1], args, null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(writePermission);
        // insert ignores any second segment and writes to the first-named table.
        String table = uri.getPathSegments().get(0);
        java.util.Set<String> columns = new java.util.HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) columns.add(c.getString(1));
        }
        for (String key : values.keySet()) {
            // Each key the table lacks becomes a new untyped column, so restored rows with
            // unforeseen columns are stored rather than refused.
            if (!columns.contains(key)) db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
        }
        long id = db.insertOrThrow(table, null, values);
        // Same as addContact: contact_id follows the new _id.
        if (table.equals("raw_contacts")) db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
        // Data rows take contact_id from raw_contact_id, which is right because a raw contact
        // shares its id with its contact.
        if (table.equals("data")) db.execSQL("UPDATE data SET contact_id = raw_contact_id WHERE _id = " + id);
        // Returns the uri with the new id appended, e.g. .../raw_contacts with id 3 gives
        // .../raw_contacts/3.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        check(writePermission);
        String[] t = target(uri, selection);
        return db.update(t[0], values, t[1], args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        check(writePermission);
        String[] t = target(uri, selection);
        if (t[0].equals("raw_contacts")) {
            // The data rows go first, while the selection still finds their raw contacts. A null
            // where becomes 1, which matches all raw contacts, and the same args bind the
            // subquery's placeholders.
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + (t[1] == null ? "1" : t[1]) + ")", args);
        }
        // The count covers only the target table, not the data rows removed above.
        return db.delete(t[0], t[1], args);
    }

    @Override
    public boolean onCreate() {
        // All setup happens in init, after registration.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

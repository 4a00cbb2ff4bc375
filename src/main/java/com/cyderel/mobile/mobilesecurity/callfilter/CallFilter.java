/*
 * Keeps three in-memory lists of numbers, read from the content provider by load(): blacklist rows
 * that block incoming calls, rows that block outgoing calls, and all whitelist rows. All checks
 * answer from these lists, so table changes take effect only at the next load. load must also run
 * before saveBlockedCall, which uses the context load stores.
 */
package com.cyderel.mobile.mobilesecurity.callfilter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import com.cyderel.mobile.mobilesecurity.db.BGContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Call blocking rules over the BlackList and WhiteList tables, as loaded by load(). A number is
 * blocked when a blacklist row for it blocks calls in that direction and no whitelist row
 * matches it. Numbers match despite formatting (PhoneNumberUtils.compare).
 */
public class CallFilter {

    private final List<String> incoming = new ArrayList<>();
    private final List<String> outgoing = new ArrayList<>();
    private final List<String> whitelist = new ArrayList<>();
    private Context context;

    public void load(Context context) {
        this.context = context;
        incoming.clear();
        outgoing.clear();
        whitelist.clear();
        Cursor c = context.getContentResolver().query(BGContentProvider.CONTENT_URI_BLACKLIST, new String[]{"Sender", "blockcall", "incomming", "outgoing"}, null, null, null);
        while (c.moveToNext()) {
            // Column indexes follow the projection: 0 Sender, 1 blockcall, 2 incomming, 3
            // outgoing; one row can go into both lists.
            if (c.getInt(1) == 1 && c.getInt(2) == 1)
                incoming.add(c.getString(0));
            if (c.getInt(1) == 1 && c.getInt(3) == 1)
                outgoing.add(c.getString(0));
        }
        c.close();
        c = context.getContentResolver().query(BGContentProvider.CONTENT_URI_WHITELIST, new String[]{"Sender"}, null, null, null);
        while (c.moveToNext())
            whitelist.add(c.getString(0));
        c.close();
    }

    /** dir 1 = incoming, 2 = outgoing. */
    public boolean isNumberBlocked(String number, Context context, int dir) {
        // Any dir other than 2 is checked as incoming. The whitelist wins: a number in both the
        // incoming list and the whitelist is not blocked.
        return (dir == 2 ? isBlockedOutgoing(number) : isBlockedIncoming(number)) && !isWhitelisted(number);
    }

    public boolean isBlockedIncoming(String number) {
        return matches(incoming, number);
    }

    public boolean isBlockedOutgoing(String number) {
        return matches(outgoing, number);
    }

    public boolean isWhitelisted(String number) {
        return matches(whitelist, number);
    }

    /**
     * A linear scan in which a null number never matches; compare ignores formatting, so
     * "555-1234" matches "5551234".
     */
    private static boolean matches(List<String> numbers, String number) {
        if (number != null)
            for (String listed : numbers)
                if (PhoneNumberUtils.compare(listed, number))
                    return true;
        return false;
    }

    /** Records a blocked call in the Blocked table; direction is "INC" or "OUT". */
    public void saveBlockedCall(String number, String callerName, String direction) {
        ContentValues values = new ContentValues();
        values.put("Sender", number);
        values.put("callorsms", 0);
        values.put("name", callerName);
        // Stored as milliseconds since the epoch.
        values.put("date", System.currentTimeMillis());
        values.put("Direction", direction);
        // Uses the context saved by load, so load must have been called on this instance first.
        context.getContentResolver().insert(BGContentProvider.CONTENT_URI_BLOCKED, values);
    }
}

/*
 * Reads and writes the spam filter tables through the content resolver with BGContentProvider's
 * URIs, so every change passes through the provider and reaches its observers. Fixed projections
 * keep the column order the list adapters read by position.
 */
package com.cyderel.mobile.mobilesecurity.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyderel.mobile.mobilesecurity.spamfilter.SFEntityBlacklist;

import java.util.ArrayList;

/**
 * The spam filter screens' access to BGContentProvider. The cursors' column orders are the ones
 * the list adapters read by position.
 */
public class SpamDbManager {

    private final Context context;

    public SpamDbManager(Context context) {
        this.context = context;
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    /** _id, Sender, name, reason: BlacklistCursorAdapter reads the reason at position 3. */
    public Cursor getSpamfilterBlacklist() {
        return resolver().query(BGContentProvider.CONTENT_URI_BLACKLIST, new String[]{"_id", "Sender", "name", "reason"}, null, null, null);
    }

    /** _id, Sender, reason, Date (table order). */
    public Cursor getSpamfilterWhitelist() {
        return resolver().query(BGContentProvider.CONTENT_URI_WHITELIST, null, null, null, null);
    }

    /** _id, Sender, callorsms, date, name, Direction, newest first, as BlockedListCursorAdapter reads them. */
    public Cursor getSpamfilterBlockedItemsList() {
        return resolver().query(BGContentProvider.CONTENT_URI_BLOCKED, new String[]{"_id", "Sender", "callorsms", "date", "name", "Direction"}, null, null, "date DESC");
    }

    public void deleteFromSpamfilter(ArrayList<Long> ids, Uri tableUri) {
        // One delete per id, each on its row URI and each firing its own change notification; an
        // empty list does nothing, and a tableUri the provider does not know makes it throw.
        for (Long id : ids)
            resolver().delete(ContentUris.withAppendedId(tableUri, id), null, null);
    }

    /** Returns the new row id, or -1 when the Sender is already listed. */
    public long insertSpamfilterBlacklist(SFEntityBlacklist bl) {
        ContentValues values = new ContentValues();
        values.put("Sender", bl.getSender());
        // Booleans are stored as 1 or 0.
        values.put("blockcall", bl.isBlockCall() ? 1 : 0);
        values.put("blocksms", bl.isBlockSMS() ? 1 : 0);
        values.put("incomming", bl.isIncomming() ? 1 : 0);
        values.put("outgoing", bl.isOutgoing() ? 1 : 0);
        values.put("name", bl.getName());
        values.put("reason", bl.getReason());
        values.put("date", bl.getDate());
        values.put("blockedbypac", bl.isBlockedByPAC() ? 1 : 0);
        values.put("blockedbysf", bl.isBlockedBySF() ? 1 : 0);
        // The provider returns the table URI with the new id appended, so parseId reads the id
        // back; a rejected insert comes back by the same path as -1.
        return ContentUris.parseId(resolver().insert(BGContentProvider.CONTENT_URI_BLACKLIST, values));
    }
}

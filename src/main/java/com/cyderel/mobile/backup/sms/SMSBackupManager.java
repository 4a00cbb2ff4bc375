/*
 * Keeps shared static state for SMS backup and restore: the device message list, a map of
 * persisted id records read from the BkSMS table, and add/delete lists. A backup runs
 * getPersistedSMSMetadata, which keys records by content hash, then updateMessages to compare
 * device messages against them, then processResponse to record the server ids returned. A restore
 * runs getPersistedSMSMetadataForRestore, which keys records by server id, then processResponseGet
 * to write unknown server messages to the device. setContext must be called before any of these,
 * since every provider call goes through appContext.
 */
package com.cyderel.mobile.backup.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.db.BackupContract.BkSMS;
import com.cyderel.mobile.backup.entity.SMS.BgSMSMessage;
import com.cyderel.mobile.backup.error.ServerError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMSBackupManager
{

    /**
     * Null until setContext is called; every content provider query and write in this class goes
     * through it.
     */
    public static Context appContext;

    /**
     * Cache filled by getAllMessages; holds device messages except those of type 0 and 3.
     */
    public static ArrayList<BgSMSMessage> messages = null;

    /**
     * Rebuilt by each updateMessages call; device messages whose content hash has no persisted
     * record.
     */
    public static ArrayList<BgSMSMessage> messagesToAdd = null;

    /**
     * Rebuilt by each updateMessages call; holds server ids, not device ids, of records no longer
     * matched by any device message.
     */
    public static ArrayList<String> messagesToDelete = null;

    /**
     * The key depends on which loader filled it: the content hash as a string for backup, the
     * server id for restore.
     */
    public static HashMap<String, SMSIDsEntity> idsByHash = null;

    public static Gson gson = new Gson();

    public static void setContext(Context c){
        appContext = c;
    }

    /**
     * Returns the cached list unless refreshList is set or nothing is cached. If the operation
     * asks to stop mid-read, the cursor is closed and null is returned, while messages keeps the
     * rows read so far.
     */
    public static ArrayList<BgSMSMessage> getAllMessages(boolean refreshList, BackupOperation operation)
    {
        if(messages != null && !refreshList)
            return messages;
        if(refreshList || messages == null)
            messages = new ArrayList<BgSMSMessage>();
        Cursor mCur = readSMSByFolder(SMSFolderUri.DEFAULT);
        while (mCur.moveToNext())
        {
            if(operation.shouldStop)
            {
                mCur.close();
                return null;
            }

            BgSMSMessage message = new BgSMSMessage();
            message.smsId = mCur.getInt(mCur.getColumnIndex("_id"));
            message.threadId = mCur.getInt(mCur.getColumnIndex("thread_id"));
            message.address = mCur.getString(mCur.getColumnIndex("address"));
            message.date = mCur.getString(mCur.getColumnIndex("date"));
            message.protocol = mCur.getString(mCur.getColumnIndex("protocol"));
            message.person = mCur.getInt(mCur.getColumnIndex("person"));
            message.status = mCur.getInt(mCur.getColumnIndex("status"));
            message.errorCode = mCur.getInt(mCur.getColumnIndex("error_code"));
            message.isReplyPathPresent = mCur.getInt(mCur.getColumnIndex("reply_path_present")) == 0;
            message.body = mCur.getString(mCur.getColumnIndex("body"));
            message.serviceCenter = mCur.getString(mCur.getColumnIndex("service_center"));
            message.isSeen = mCur.getInt(mCur.getColumnIndex("seen")) != 0;
            message.read = mCur.getInt(mCur.getColumnIndex("read"));
            message.type = mCur.getInt(mCur.getColumnIndex("type"));
            // skip messages of type 0 (no type) and 3 (draft)
            if(message.type != 0 && message.type != 3)
                messages.add(message);
        }
        mCur.close();
        return messages;
    }

    /**
     * Replaces the map with one record per BkSMS row; rows sharing a hash collapse to the last one
     * read.
     */
    public static void getPersistedSMSMetadata() {
        idsByHash = new HashMap<String, SMSIDsEntity>();
        final Cursor cursor = appContext.getContentResolver().query(BkSMS.CONTENT_URI, null, null,
                null, null);
        while (cursor.moveToNext()) {
            final SMSIDsEntity smsId = new SMSIDsEntity();
            smsId.android_id = cursor.getLong(cursor.getColumnIndex("android_id"));
            smsId.serverResID = cursor.getString(cursor.getColumnIndex("server_id"));
            smsId.server_version = cursor.getInt(cursor.getColumnIndex("version"));
            smsId.hash = cursor.getLong(cursor.getColumnIndex("hash"));
            idsByHash.put(String.valueOf(smsId.hash), smsId);
        }
        cursor.close();
    }

    /**
     * Keeps only records whose android_id still exists in the device provider, keyed by server id;
     * the rest are deleted from BkSMS after the scan.
     */
    public static void getPersistedSMSMetadataForRestore() {

        idsByHash = new HashMap<String, SMSIDsEntity>();
        final Cursor cursor = appContext.getContentResolver().query(BkSMS.CONTENT_URI, null, null,
                null, null);
        List<String> smsIdsToRemove = new ArrayList<String>();
        while (cursor.moveToNext()) {
            final SMSIDsEntity smsId = new SMSIDsEntity();
            smsId.android_id = cursor.getLong(cursor.getColumnIndex("android_id"));
            smsId.serverResID = cursor.getString(cursor.getColumnIndex("server_id"));
            smsId.server_version = cursor.getInt(cursor.getColumnIndex("version"));
            smsId.hash = cursor.getLong(cursor.getColumnIndex("hash"));

            String []whereArgs = {smsId.android_id + ""};
            Cursor deviceCursor = appContext.getContentResolver().query(SMSFolderUri.DEFAULT, null, "_id = ?",
                    whereArgs, null);
            if(deviceCursor == null || deviceCursor.getCount() <= 0) {
                smsIdsToRemove.add(smsId.android_id + "");
            }
            else {
                idsByHash.put(String.valueOf(smsId.serverResID), smsId);
            }

            if(deviceCursor != null)
                deviceCursor.close();
        }
        cursor.close();

        // Builds one placeholder per id, e.g. three ids give "android_id = ? OR android_id = ? OR
        // android_id = ? ".
        if(smsIdsToRemove.size() > 0) {
            String where = "";
            for(int i = 0; i < smsIdsToRemove.size() - 1; i++) {
                where += "android_id = ? OR ";
            }
            where += "android_id = ? ";
            String []whereArgs = smsIdsToRemove.toArray(new String[smsIdsToRemove.size()]);
            appContext.getContentResolver().delete(BkSMS.CONTENT_URI, where, whereArgs);
        }
    }


    /**
     * Element i of the response array is matched to messages.get(i), so both must be in the same
     * order. The record is found by re-hashing the message's Gson form, which finds the entry
     * updateMessages added.
     */
    public static void processResponse(String result, List<BgSMSMessage> messages, boolean update, BackupOperation operation) {

        final JsonArray jsonArray = JsonParser.parseString(result).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            final JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            final JsonElement href = jsonObject.get("href");
            if (href != null) {
                final String reservedId = href.getAsString();
                final BgSMSMessage data = messages.get(i);
                long hash = SMSIDsEntity.BKDRHash(gson.toJson(data));
                final SMSIDsEntity messageIds = idsByHash.get(String.valueOf(hash));
                // Keeps only the text after the last slash, e.g. "/sms/abc" becomes "abc".
                messageIds.serverResID = reservedId.substring(reservedId.lastIndexOf('/') + 1);
                if(update)
                    messageIds.server_version = messageIds.server_version + 1;
                final ContentValues values = new ContentValues();
                values.put("android_id", messageIds.android_id);
                values.put("server_id", messageIds.serverResID);
                values.put("hash", messageIds.hash);
                values.put("version", messageIds.server_version);
                if(update) {
                    final String[] whereArgs = {
                            messageIds.serverResID
                    };
                    // Matches the row by server id, so an update relies on the href carrying the
                    // same id as the stored row.
                    appContext.getContentResolver().update(BkSMS.CONTENT_URI, values, "server_id=?", whereArgs);
                }else {
                    appContext.getContentResolver().insert(BkSMS.CONTENT_URI, values);
                }
                operation.lastOperationQuantity++;
            } else {
                // Elements without href are read as errors; each one sets hasErrors, and status
                // 412 with code 20 also stops the rest of the array.
                final ServerError serverError = gson.fromJson(jsonObject, ServerError.class);
                if (serverError != null) {
                    operation.processError(appContext, serverError);
                    if (serverError.status == 412 &&
                            serverError.code == 20) {
                        operation.hasErrors = true;
                        break;
                    }
                }
                operation.hasErrors = true;
            }
        }

    }

    /**
     * Expects an object with an "items" array; returns the item count, including items skipped or
     * failed, so callers can page.
     */
    public static int processResponseGet(String result, boolean update, BackupOperation operation) {

        final JsonObject jsonData = JsonParser.parseString(result).getAsJsonObject();
        final JsonArray jsonArray = jsonData.get("items").getAsJsonArray();
        final int size = jsonArray.size();

        for (int i = 0; i < size; i++) {
            final JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            final BgSMSMessage data = gson.fromJson(jsonObject, BgSMSMessage.class);
            final int version = jsonObject.get("version").getAsInt();
            final String id = jsonObject.get("id").getAsString();
            // Stored with the new row; computed over the Gson form of the parsed server message.
            final long hash = SMSIDsEntity.BKDRHash(gson.toJson(data));
            // The restore map is keyed by server id, so items already on the device are skipped.
            if(!idsByHash.containsKey(String.valueOf(id))) {
                final long androidId = writeSMSToDB(data);
                // -1 means the provider insert failed; the item counts as an error and no BkSMS
                // row is written for it.
                if(androidId == -1) {
                    operation.hasErrors = true;
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("server_id", id);
                values.put("android_id", androidId);
                values.put("version", version);
                values.put("hash", hash);
                appContext.getContentResolver().insert(BkSMS.CONTENT_URI, values);
                operation.lastOperationQuantity++;
            }
        }

        return size;
    }

    public static Cursor readSMSByFolder(Uri folder) {
        if (folder != null)
            return appContext.getContentResolver().query(folder, null, null, null, null);
        return null;
    }

    /**
     * Requires idsByHash to be loaded first. Each device message with an unknown hash is queued
     * for upload and given a new record; every hash seen is flagged needed.
     */
    public static void updateMessages(BackupOperation operation) {
        if(messages == null) {
            getAllMessages(true, operation);
        }
        messagesToAdd = new ArrayList<BgSMSMessage>();
        messagesToDelete = new ArrayList<String>();
        for(BgSMSMessage message : messages) {
            // Stopping here leaves messagesToAdd partly filled and the second pass unrun.
            if(operation.shouldStop) {
                return;
            }
            long hash = SMSIDsEntity.BKDRHash(gson.toJson(message));
            int id = message.smsId;
            if(!idsByHash.containsKey(String.valueOf(hash))) {
                messagesToAdd.add(message);
                SMSIDsEntity entity = new SMSIDsEntity(id);
                entity.hash = hash;
                idsByHash.put(String.valueOf(hash), entity);
            }
            idsByHash.get(String.valueOf(hash)).needed = true;
        }

        // Keys are collected first because removing from the map while iterating keySet would
        // throw ConcurrentModificationException.
        List<String> hashToRemove = new ArrayList<>();
        for(String hash : idsByHash.keySet()) {
            SMSIDsEntity entity = idsByHash.get(hash);
            if(!entity.needed) {
                // Records never uploaded have no server id, so they are dropped without a server
                // delete.
                if(entity.serverResID != null)
                    messagesToDelete.add(entity.serverResID);
                hashToRemove.add(hash);
            }
        }
        if(hashToRemove.size() > 0) {
            for (String key : hashToRemove) {
                idsByHash.remove(key);
            }
        }
    }

    /**
     * Writes only address and body; returns the new row id from the last path segment of the
     * returned URI, or -1 if anything throws, including a null URI.
     */
    public static long writeSMSToDB(BgSMSMessage message) {
        ContentResolver contentResolver = appContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("address", message.address);
        values.put("body", message.body);

        try {
            Uri newMsg = contentResolver.insert(Uri.parse("content://sms"),
                    values);
            return Long.valueOf(newMsg.getLastPathSegment());
        } catch (Exception ex) {
        	ex.getMessage();
        }

        return -1;
    }
}

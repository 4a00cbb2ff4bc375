/*
 * Reconciles the device's spam-filter list, read from the content provider, with the server copy
 * fetched and changed through the Retrofit ApiService. onPerformSync calls syncSpamfilter, which
 * does nothing unless the stored upload flag is set. It then fetches the remote list, reads the
 * local rows and pairs entries by sender. Local-only entries are POSTed in bulk, changed pairs are
 * PUT in bulk and remote-only entries are DELETEd one by one. listMode, which defaults to 0,
 * selects the blacklist or whitelist in every step. A 401, 404 or 422 reply from any request
 * clears the upload flag, which stops later syncs.
 */
package com.cyderel.mobile.mobilesecurity.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.content.UriMatcher;
import android.database.Cursor;
import android.os.Bundle;

import com.cyderel.account.AccountTools;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.db.BGContentProvider;
import com.cyderel.mobile.mobilesecurity.retrofit.ApiService;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.spamfilter.SFEntity;
import com.cyderel.mobile.mobilesecurity.spamfilter.SFEntityBlacklist;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * SyncAdapter class.
 *
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String TAG = "SyncAdapter";

    /**
     * Set by the constructor and used for both content resolver queries and stored-credential
     * lookups.
     */
    public Context context;

    /**
     * Static Gson shared by all instances, used to parse server items in getRemoteList and to
     * serialise entities in sendPut.
     */
    public static Gson gson = new Gson();

    // 0 = blacklist, anything else = whitelist
    public int listMode;

    /**
     * Returns null, never an empty list, when the query gives no cursor or zero rows.
     * syncSpamfilter reads that null as "nothing local". The raw list holds SFEntityBlacklist
     * objects in listMode 0 and plain SFEntity objects otherwise.
     */
    private List getLocalList()
    {
        Cursor cursor = null;
        if (listMode == 0)
            cursor = context.getContentResolver().query(BGContentProvider.CONTENT_URI_BLACKLIST, null, null, null, null);
        else
            cursor = context.getContentResolver().query(BGContentProvider.CONTENT_URI_WHITELIST, null, null, null, null);

            if (cursor==null)
                return null;
            // The cursor is closed before the early return so an empty query does not leak it.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            List list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                if (listMode == 0) {
                    SFEntityBlacklist entry = new SFEntityBlacklist();
                    // Integer flag columns become booleans only when the value equals 1, so 0 or 2
                    // both read as false. The blacklist branch reads the "date" column, while the
                    // whitelist branch reads "Date".
                    entry.setSender(cursor.getString(cursor.getColumnIndex("Sender")));
                    entry.setBlockCall(cursor.getInt(cursor.getColumnIndex("blockcall")) == 1);
                    entry.setBlockSMS(cursor.getInt(cursor.getColumnIndex("blocksms")) == 1);
                    entry.setName(cursor.getString(cursor.getColumnIndex("name")));
                    entry.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                    entry.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    entry.setIncomming(cursor.getInt(cursor.getColumnIndex("incomming")) == 1);
                    entry.setOutgoing(cursor.getInt(cursor.getColumnIndex("outgoing")) == 1);
                    entry.setBlockedByPAC(cursor.getInt(cursor.getColumnIndex("blockedbypac")) == 1);
                    entry.setBlockedBySF(cursor.getInt(cursor.getColumnIndex("blockedbysf")) == 1);
                    list.add(entry);
                }
                else
                {
                    SFEntity entry = new SFEntity();
                    entry.setSender(cursor.getString(cursor.getColumnIndex("Sender")));
                    entry.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                    entry.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                    list.add(entry);
                }
            }

            cursor.close();
        return list;
    }

    /**
     * Fetches the server blacklist. Returns null on an HTTP error or an I/O error, and an empty
     * list for an empty items array. In a listMode other than 0 no item is parsed, so the result is an empty, non-null
     * list.
     */
    private List<SFEntityBlacklist> getRemoteList(){
        // Credentials and ids are re-read from stored license data on each call, and each send
        // method below builds its ApiService the same way.
        String userId = LicenseTools.getUserIdStringStored(context);
        String deviceId = LicenseTools.getDeviceIdStringStored(context);
        ApiService apiService = ServiceFactory.getApiServiceInstance(LicenseTools.getUserNameStored(context), LicenseTools.getPasswd(context), context);
        Call<ResponseBody> call = apiService.getBlacklist(userId, deviceId);

        try {
            // execute blocks until the reply arrives. This is acceptable because
            // AbstractThreadedSyncAdapter runs onPerformSync on its own background thread.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {


                // do a request
                String str = response.body().string();

                JsonObject jsn = JsonParser.parseString(str).getAsJsonObject();

                JsonArray items = jsn.get("items").getAsJsonArray();

                if (items == null || items.size() == 0)
                    return new ArrayList<SFEntityBlacklist>();

                // Each item is mapped by Gson onto SFEntityBlacklist fields. That object carries
                // the server id and version that sendPut and sendDelete later address.
                List<SFEntityBlacklist> retOut = new ArrayList<SFEntityBlacklist>(items.size());

                for (int i = 0; i < items.size(); i++) {
                    JsonObject item = items.get(i).getAsJsonObject();
                    if (listMode == 0) {
                        SFEntityBlacklist entity = gson.fromJson(item, SFEntityBlacklist.class);
                        retOut.add(entity);
                    }
                }

                return retOut;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * In listMode 0 this defers to SFEntityBlacklist.equals. In any other mode it returns false,
     * so every sender match is queued for PUT.
     */
    private boolean localEqualsRemote(Object localObj, Object remoteObj)
    {
        boolean retVal = false;
        if (listMode == 0) {
            retVal = localObj.equals(remoteObj);
        }

        return retVal;
    }

    /**
     * Sends one DELETE per entry, keyed by its server id. The cast to SFEntity holds because
     * syncSpamfilter iterates SFEntityBlacklist items as SFEntity.
     */
    private void sendDelete(List remoteList)
    {
        if (remoteList != null && remoteList.size() > 0) {

            String userId = LicenseTools.getUserIdStringStored(context);
            String deviceId = LicenseTools.getDeviceIdStringStored(context);
            ApiService apiService = ServiceFactory.getApiServiceInstance(LicenseTools.getUserNameStored(context), LicenseTools.getPasswd(context), context);

            for (SFEntity it : (List<SFEntity>) remoteList) {
                Call<ResponseBody> call = apiService.deleteBlacklist(userId, deviceId, it.getServerId());

                try {
                    Response<ResponseBody> response = call.execute();

                    // A failed entry does not stop the loop. If the second of three deletes
                    // returns 404, the flag is cleared, yet the third is still sent in this run.
                    // IOExceptions are printed and the loop also moves on.
                    if (response != null) {
                        if (response.isSuccessful()) {
                            String msg = "deleted resource Call Manager : " + it.getServerId();
                        } else if (response.code() == 401 || response.code() == 404 || response.code() == 422) {
                            AccountTools.setShouldUploadDataOnAmis(context, false);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Posts the whole local-only list in one bulk request, with the same status handling as
     * sendDelete.
     */
    private void sendPost(List localList)
    {
        if (localList != null && localList.size() > 0)
        {
            String userId = LicenseTools.getUserIdStringStored(context);
            String deviceId = LicenseTools.getDeviceIdStringStored(context);
            ApiService apiService = ServiceFactory.getApiServiceInstance(LicenseTools.getUserNameStored(context), LicenseTools.getPasswd(context), context  );
            Call<ResponseBody> call = apiService.postBlacklistBulk(userId, deviceId, localList);

            try {
                Response<ResponseBody> response = call.execute();
                if (response != null) {
                    if (response.isSuccessful()) {
                        String msg = "response: POST sync Call Manager " + response.body().string();
                    } else if (response.code() == 401 || response.code() == 404 || response.code() == 422) {
                        AccountTools.setShouldUploadDataOnAmis(context, false);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the PUT body by hand instead of passing the list, so each entry can be wrapped with
     * its server id and version.
     */
    private void sendPut(List localList)
    {
        if (localList != null && localList.size() > 0) {

            JsonArray jsonArray = new JsonArray();

            for (SFEntityBlacklist it : (List<SFEntityBlacklist>) localList) {
                JsonObject jsonObj = new JsonObject();
                String syncUID = it.getServerId();
                int version = it.getServerVersion();
                // For an entry with server id "a1" and version 3, the element is
                // {"id":"a1","version":3,"update":{...}}. Here "update" is the entity's Gson JSON
                // minus any top-level id and version keys.
                jsonObj.addProperty("id", syncUID);
                jsonObj.addProperty("version", version);
                String entity = gson.toJson(it);

                JsonObject jsnServerResp = JsonParser.parseString(entity).getAsJsonObject();
                jsnServerResp.remove("id");
                jsnServerResp.remove("version");
                jsonObj.add("update", jsnServerResp);
                jsonArray.add(jsonObj);
            }
            String userId = LicenseTools.getUserIdStringStored(context);
            String deviceId = LicenseTools.getDeviceIdStringStored(context);
            ApiService apiService = ServiceFactory.getApiServiceInstance(LicenseTools.getUserNameStored(context), LicenseTools.getPasswd(context), context);
            // The array is sent as raw application/json text in a single request.
            RequestBody postBody = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());

            Call<ResponseBody> call = apiService.putBlacklistBulk(userId, deviceId, postBody);

            try {
                Response<ResponseBody> response = call.execute();

                if (response.isSuccessful()) {
                    String msg = "response UPDATE (PUT) sync in Call Manager :  "+response.body().string();
                } else {
                    if (response.code() == 401 || response.code() == 404 || response.code() == 422) {
                        AccountTools.setShouldUploadDataOnAmis(context, false);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void syncSpamfilter() {
        String msg = " shouldUploadDataOnAmis : " + AccountTools.isShouldUploadDataOnAmis(context);


        // The flag is checked once per run, and every failure path in the send methods writes it
        // back to false.
        if (AccountTools.isShouldUploadDataOnAmis(context)) {

            // get fresh data from the server
            List<SFEntityBlacklist> remoteList = getRemoteList();

            // the server could not be read, so nothing is compared or sent this time
            if (remoteList == null)
                return;

            // get local data
            List localList = getLocalList();

            // list to hold entries from localList that must be synced on server
            List postEntityList = new ArrayList<>();

            // list with entries that must be updated on server
            List putEntityList  = new ArrayList<>();

            // list with entries that must be deleted on server
            List deleteEntityList   = new ArrayList<>();

            // the way sync works:    DELETE data that is on server and not local!
            //                        POST    data that is local but not on server
            //                        PUT     data that is local and on server but not equal

            if (localList != null && remoteList != null) {
                List matchingEntriesFromLocalList = new ArrayList();
                List matchingEntriesFromRemoteList = new ArrayList();

                // Pairs each local entry with the first remote entry of the same sender, then
                // breaks. For local [A, B] and remote [B', C], B pairs with B' and is queued for
                // PUT if unequal. After removal, A is posted and C is deleted.
                for (SFEntity localList_it : (List<SFEntity>) localList) {
                    for (SFEntity remoteList_2_it : remoteList) {
                        if (localList_it.getSender().equals(remoteList_2_it.getSender())) {


                            if (localEqualsRemote(localList_it, remoteList_2_it) == false) {
                                // Copies the server identity onto the local entry so that sendPut
                                // can address the existing server record.
                                localList_it.setServerId(remoteList_2_it.getServerId());
                                localList_it.setServerVersion(remoteList_2_it.getServerVersion());

                                // if list is whitelist then send update always. If it is blacklist then check for compare and send update only if not same
                                putEntityList.add(localList_it);
                            }

                            matchingEntriesFromLocalList.add(localList_it);
                            matchingEntriesFromRemoteList.add(remoteList_2_it);
                            break;
                        }
                    }
                }

                // all stuff that existed on both places (client and server) is identified. Now get the rest of stuff from remote and local
                localList.removeAll(matchingEntriesFromLocalList);
                // removeAll works by equals, so any other entry equal to a matched one is removed
                // too, and is neither posted nor deleted.
                remoteList.removeAll(matchingEntriesFromRemoteList);

            } else if (localList == null && remoteList == null) {
                // nothing to do. don't update nor delete
                return;
            }

            // When one side is null or empty, the other is sent whole. With no local rows every remote
            // entry is deleted, and with no remote entries every local row is posted. The null
            // list is passed on, and each send method skips null.
            deleteEntityList = remoteList;
            postEntityList = localList;

            // The three requests run in this fixed order. None re-checks the upload flag, so a
            // flag cleared by the POST still lets the PUT and DELETE go out in the same run.
            sendPost(postEntityList);
            sendPut(putEntityList);
            sendDelete(deleteEntityList);
        }
    }

    /**
     * The account, extras, provider client and syncResult are all ignored. Every sync request runs
     * the same reconciliation, and syncResult is never written.
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        syncSpamfilter();
    }

    /**
     * UriMatcher
     */
    public static final UriMatcher uriMatcher;

    /*
     * Construct the UriMatcher object, which contains the URI mappings for
     * the provider.
     */
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Both the BlackList path and a BlackList path with a numeric id map to code 0, and any
        // other URI gives NO_MATCH.
        uriMatcher.addURI("com.cyderel.mobile.mobilesecurity.db.contentprovider", "BlackList", 0);
        uriMatcher.addURI("com.cyderel.mobile.mobilesecurity.db.contentprovider", "BlackList/#", 0);
    }

    /**
     * autoInitialize is passed straight to the framework base class, and SyncService supplies the
     * application context stored here.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        ContentResolver contentResolver = context.getContentResolver();
    }
}

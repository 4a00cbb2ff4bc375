/*
 * Robolectric tests of the blacklist sync. Each sync test stores a login with uploads on, two
 * local entries, and two server entries held in the map the BlacklistEndpoints were registered
 * with. It then runs SyncService's adapter once on the test thread and reads the outcome from that
 * map and from the server's request log. The last test checks that running AuthenticatorActivity
 * twice still creates a single sync account.
 */
package com.cyderel.mobile.mobilesecurity.sync;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;

import com.cyderel.account.AccountTools;
import com.cyderel.account.License;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.db.BGContentProvider;
import com.cyderel.mobile.mobilesecurity.spamfilter.SFEntityBlacklist;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.BlacklistEndpoints;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private AccountServer server;

    @After
    public void stop() {
        KoinContextHandler.INSTANCE.stop();
        // server is set only by storeLoginAndEntries; the authenticator test never starts one.
        if (server != null)
            server.stop();
    }

    private static SFEntityBlacklist entry(String number, String reason) {
        SFEntityBlacklist e = new SFEntityBlacklist(number);
        e.setReason(reason);
        e.setBlockCall(true);
        e.setIncomming(true);
        return e;
    }

    /**
     * Builds a server entry with version 1. The entry is put in the same map the endpoints were
     * registered with.
     */
    private static JsonObject remote(Map<String, JsonObject> entries, String id, String number, String reason) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("version", 1);
        e.addProperty("phoneNumber", number);
        e.addProperty("reason", reason);
        e.addProperty("isCallBlocked", true);
        e.addProperty("isIncoming", true);
        entries.put(id, e);
        return e;
    }

    /** A login with uploads on, two local blacklist entries and two on the server (r1 shared, r2 server only). */
    private Map<String, JsonObject> storeLoginAndEntries(Application app) throws Exception {
        server = new AccountServer().start();
        Map<String, JsonObject> entries = BlacklistEndpoints.register(server);
        server.pointAppHere();

        SharedPreferences.Editor login = app.getSharedPreferences(LicenseTools.LICENSE, 0).edit()
                .putString(License.USER, "user@example.org").putString(License.USERID, "u1").putString(License.DEVICEID, "d1");
        LicenseTools.setPasswd(login, "secret");
        // setPasswd writes into the same editor, so one commit stores the ids and the password
        // together.
        login.commit();
        AccountTools.setShouldUploadDataOnAmis(app, true);

        CydeRelApp.getDBManager().insertSpamfilterBlacklist(entry("0711 222 333", "spam"));
        CydeRelApp.getDBManager().insertSpamfilterBlacklist(entry("0800 111", "sales"));
        // r1 has the same number as the local "sales" entry but reason "old". r2 exists only on
        // the server.
        remote(entries, "r1", "0800 111", "old");
        remote(entries, "r2", "0900 999", "gone");
        return entries;
    }

    private static void sync() {
        // Cleared so this test's service supplies a new adapter instead of a static one left by an
        // earlier test.
        SyncService.syncAdapter = null;
        SyncService service = Robolectric.setupService(SyncService.class);
        // Binding with the sync adapter action must return a binder.
        assertNotNull(service.onBind(new Intent("android.content.SyncAdapter")));
        // Calls onPerformSync directly with a null provider client, so the sync has finished when
        // the call returns.
        SyncService.syncAdapter.onPerformSync(GenericAccountService.GetAccount(), new Bundle(), BGContentProvider.AUTHORITY, null, new SyncResult());
    }

    @Test
    public void syncPostsNewPutsChangedAndDeletesServerOnlyEntries() throws Exception {
        Map<String, JsonObject> entries = storeLoginAndEntries(RuntimeEnvironment.getApplication());
        sync();

        // Expected after one bulk POST: r1's reason replaced by the local "sales", r2 deleted, and
        // the local-only number added. That keeps the map at 2.
        assertEquals(1, server.received("POST", ".*/users/u1/devices/d1/blacklist/bulk").size());
        assertEquals(2, entries.size());
        assertEquals("sales", entries.get("r1").get("reason").getAsString());
        assertTrue(entries.values().stream().anyMatch(e -> e.get("phoneNumber").getAsString().equals("0711 222 333")));
    }

    @Test
    public void aRefusedBulkPostTurnsUploadsOffAndTheSyncGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, JsonObject> entries = storeLoginAndEntries(app);
        // The bulk POST now gets 401. The test expects uploads to turn off while r1 is still
        // updated and r2 still deleted.
        server.route("POST", ".*/blacklist/bulk", (r, m) -> new AccountServer.Response(401, "{\"code\":401}"));
        sync();

        assertFalse(AccountTools.isShouldUploadDataOnAmis(app));
        assertEquals("sales", entries.get("r1").get("reason").getAsString());
        assertFalse(entries.containsKey("r2"));
    }

    @Test
    public void aFailedFetchOfTheServerListSendsNothing() throws Exception {
        Map<String, JsonObject> entries = storeLoginAndEntries(RuntimeEnvironment.getApplication());
        // The server list fetch gets 500; the test then expects no bulk POST and both server
        // entries left untouched.
        server.route("GET", ".*/blacklist/?", (r, m) -> new AccountServer.Response(500, "{\"code\":500}"));
        sync();

        assertEquals(0, server.received("POST", ".*/blacklist/bulk").size());
        assertEquals(2, entries.size());
    }

    @Test
    public void authenticatorCreatesTheSyncAccountOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GenericAccountService service = Robolectric.setupService(GenericAccountService.class);
        // The bundle's KEY_INTENT is the intent that opens AuthenticatorActivity below.
        Bundle result = service.authenticator.addAccount(null, GenericAccountService.ACCOUNT_TYPE, null, null, null);
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);

        Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup();
        // The same intent runs twice, yet only one account of the type may exist afterwards.
        Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup();
        assertEquals(1, AccountManager.get(app).getAccountsByType(GenericAccountService.ACCOUNT_TYPE).length);
    }
}

/*
 * Robolectric tests that drive the Connect SDK only through intents and check what it sends to a
 * local AccountServer stub, which is started before each test. push() delivers a GCM-style receive
 * intent, takes the relay broadcast the SDK sends for app1, delivers that too, and then drains the
 * main looper. Helpers shared with OlderScannerPathTest store a login, place a key and install an
 * app the engine detects. stop() ends the stub, clears the base-URL property and stops Koin, so
 * each test starts fresh.
 */
package com.bd.android.connect;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bd.android.connect.login.LoginState;
import com.bd.android.connect.scheduler.BDTaskService;
import com.cyderel.account.LicenseTools;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.ConnectServer;
import com.lantavia.scanner.BDScanRemoteService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.lantavia.scanner.OlderScannerPathTest.await;
import static com.lantavia.scanner.OlderScannerPathTest.placeKey;
import static com.lantavia.scanner.OlderScannerPathTest.installEicarApp;
import static com.lantavia.scanner.OlderScannerPathTest.storeLogin;
import static com.lantavia.scanner.OlderScannerPathTest.systemBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Connect push SDK from its intents: push relay, remote scan, account events, delayed actions. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    final Application app = RuntimeEnvironment.getApplication();
    AccountServer connect;

    @Before
    public void start() throws Exception {
        connect = ConnectServer.start();
    }

    @After
    public void stop() {
        connect.stop();
        System.clearProperty("connect.baseUrl");
        KoinContextHandler.INSTANCE.stop();
    }

    /** A push as GCM delivers it, then the relay's broadcast as the system delivers that. */
    private void push(String key, String json) throws Exception {
        systemBroadcast(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(key, json)
                .putExtra("app_fields", "{\"connect_target\":{\"app_id\":\"app1\"}}"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The relay is taken as the last broadcast sent, so it must be the SDK's most recent
        // broadcast when this line runs.
        Intent relayed = sent.get(sent.size() - 1);
        assertEquals("bdpush://app1", relayed.getDataString());
        // The shadow only records sent broadcasts, so the relay is delivered again as a system
        // broadcast; idling the main looper then runs the work the receivers queued.
        systemBroadcast(app, relayed);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteScanWhileLoggedInReportsRunningResultAndIdle() throws Exception {
        // A stored login is what lets the command through; the test without a login shows that no
        // service starts.
        storeLogin(app);
        placeKey(app);
        installEicarApp(app, "com.example.eicar");
        push("command", "{\"id\":\"c1\",\"action\":\"scan\"}");
        // The push only starts BDScanRemoteService. Robolectric records that start without running
        // it, so the test builds the service and runs it from the same intent.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BDScanRemoteService.class, started).create().startCommand(0, 1);

        // Waits for both status posts, running and idle, because the scan reports back from other
        // threads.
        await(() -> connect.received("POST", "/commands/status").size() == 2);
        List<String> calls = new ArrayList<>();
        // Records the path of every command post plus one field: the status for status posts and
        // command_id for the others. An execute post for c1 becomes "/commands/execute c1", so one
        // assert checks the order of all four posts.
        for (AccountServer.Request r : connect.received("POST", "/commands/.*"))
            calls.add(r.path + " " + new JSONObject(r.body).opt(r.path.endsWith("status") ? "status" : "command_id"));
        assertEquals("[/commands/execute c1, /commands/status running, /commands/result c1, /commands/status idle]", calls.toString());
        JSONObject result = new JSONObject(connect.received("POST", "/commands/result").get(0).body).getJSONObject("result");
        // The installed test app is counted under apps_unresolved, and the assert fixes that count
        // at 1.
        assertEquals(1, result.getInt("apps_unresolved"));
    }

    @Test
    public void remoteScanWithoutLoginIsIgnored() throws Exception {
        push("command", "{\"id\":\"c1\",\"action\":\"scan\"}");
        // No service is started at all, so the command is dropped before the remote scan service
        // is reached.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void accountEventsStoreTheEmailAndDeletionClearsTheLogin() throws Exception {
        storeLogin(app);
        List<Intent> removed = new ArrayList<>();
        // A local receiver collects DEVICE_REMOVED intents, so the test can count how many times
        // deletion announces it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { removed.add(intent); }
        }, new IntentFilter("com.bd.android.shared.DEVICE_REMOVED"));

        push("event", "{\"name\":\"account_changed\",\"payload\":{\"new_email\":\"bob@example.org\"}}");
        // account_changed stores the payload's new_email as the stored user name.
        assertEquals("bob@example.org", LicenseTools.getUserNameStored(app));
        push("event", "{\"name\":\"account_deleted\"}");
        // account_deleted clears the login and sends exactly one DEVICE_REMOVED.
        assertFalse(LoginState.isLoggedIn());
        assertEquals(1, removed.size());
    }

    @Test
    public void delayedActionIsRescheduledOnA500AndRunAgainByTheTaskService() throws Exception {
        storeLogin(app);
        // Every pin_update post gets a 500 from the stub, which the test expects to turn into a
        // scheduled retry.
        connect.route("POST", "/applock/pin_update", (request, path) -> new AccountServer.Response(500, "{}"));
        String payload = "{\"service\":\"applock\",\"method\":\"pin_update\",\"app_id\":\"app1\",\"payload\":{\"pin\":\"1234\"}}";
        // An ordinary broadcast, so the shadow records it first at index 0; the retried broadcast
        // is expected at index 1.
        app.sendBroadcast(new Intent("com.bd.android.shared.sdk.intent.ACTION_APPLOCK_PIN_UPDATE").putExtra("payload", payload));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The retry appears as an alarm; it is scheduled after the failed post, which the next
        // assert counts.
        await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // Exactly one post so far, because the retry has not run yet.
        assertEquals(1, connect.received("POST", "/applock/pin_update").size());
        PendingIntent retry = shadowOf(alarms).peekNextScheduledAlarm().operation;
        // Runs BDTaskService with the intent saved in the alarm's PendingIntent, as the alarm
        // firing would.
        Robolectric.buildService(BDTaskService.class, shadowOf(retry).getSavedIntent()).create().startCommand(0, 1);
        // Two broadcasts: the original one and the one the task service sends again.
        await(() -> shadowOf(app).getBroadcastIntents().size() == 2);
        Intent again = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.bd.android.shared.sdk.intent.ACTION_APPLOCK_PIN_UPDATE", again.getAction());
        // The re-sent broadcast carries the same payload string unchanged.
        assertEquals(payload, again.getStringExtra("payload"));
    }
}

/*
 * Robolectric tests of the periodic event upload. Each test starts an account server through
 * StoredAccount and logs two APPLICATION events. It then fires the upload alarm so
 * UploadDataServiceStarterReceiver runs, runs UploadSchedulerService's work by hand, and inspects
 * the POSTs the server received. fireUploadAlarm is public and static so other tests can trigger
 * the same upload.
 */
package com.cyderel.mobile.mobilesecurity.dataupload;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.cyderel.account.AccountTools;
import com.cyderel.account.License;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.intro.ui.StartChainTest;
import com.cyderel.mobile.mobilesecurity.settings.StoredAccount;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.SettingsEndpoints;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadSchedulerServiceTest {

    private Application app;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StoredAccount.start(app, "OFF");
        // These two events are what each test expects to find in the bulk upload.
        EventsLoggingManager.WriteEventWithTimestamp("first", EventTypes.EVENT_TYPE.APPLICATION);
        EventsLoggingManager.WriteEventWithTimestamp("second", EventTypes.EVENT_TYPE.APPLICATION);
    }

    @After
    public void tearDown() {
        // The server is stopped and Koin cleared after each test so neither carries into the next.
        server.stop();
        KoinContextHandler.INSTANCE.stop();
    }

    /** The upload alarm reaches UploadDataServiceStarterReceiver, which queues the job; then the job runs. */
    public static void fireUploadAlarm(Application app) {
        // Registering first makes sure the upload alarm exists, so peekNextScheduledAlarm has one
        // to fire.
        UploadSchedulerService.RegisterUploadNotifier(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The receiver's work posted to the main thread runs here.
        shadowOf(getMainLooper()).idle();
        // The queued job is not left to the scheduler: a new service is created and onHandleWork
        // called directly, with ActionRequest set to 1 as in the test below.
        Robolectric.buildService(UploadSchedulerService.class).create().get()
                .onHandleWork(new Intent(app, UploadSchedulerService.class).putExtra("ActionRequest", 1));
    }

    @Test
    public void alarmSendsTheLoggedEventsInOneUpload() throws Exception {
        fireUploadAlarm(app);

        List<AccountServer.Request> posts = server.received("POST", "/amis/v1/bg/users/u1/devices/d1/events/bulk");
        // Exactly one bulk POST to the u1/d1 device path is expected, its body a JSON array
        // holding both events from setUp.
        assertEquals(1, posts.size());
        JSONArray events = new JSONArray(posts.get(0).body);
        assertEquals(2, events.length());
        assertEquals("APPLICATION", events.getJSONObject(0).getString("eventType"));
    }

    @Test
    public void aFirstLoginArmsTheAlarmThatUploadsTheLoggedEvents() throws Exception {
        // Uploads are turned off first, so only the login steps below can turn them on and arm the
        // alarm.
        AccountTools.setShouldUploadDataOnAmis(app, false);
        // the login's own persist step, which the licence-key and silent logins run alone
        // (the licence stand-in refuses every login, so the server's answer is handed in)
        StartChainTest.storeLogin(app, "PAID", "2027-12-01T00:00:00");
        // The device href is replaced with an upper-case U1/D1 path on this server, so the POST
        // path asserted at the end proves the upload followed this stored href.
        app.getSharedPreferences(LicenseTools.LICENSE, 0).edit().putString(License.DEVICEID_HREF, server.url() + "amis/v1/bg/users/U1/devices/D1").commit();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Several alarms may be scheduled; the upload one is picked by the component its
        // PendingIntent targets, and get() throws if none does.
        ShadowAlarmManager.ScheduledAlarm upload = alarms.getScheduledAlarms().stream().filter(a -> new ComponentName(app, UploadDataServiceStarterReceiver.class)
                .equals(shadowOf(a.operation).getSavedIntent().getComponent())).findFirst().get();
        alarms.fireAlarm(upload);
        shadowOf(getMainLooper()).idle();
        Robolectric.buildService(UploadSchedulerService.class).create().get()
                .onHandleWork(new Intent(app, UploadSchedulerService.class).putExtra("ActionRequest", 1));

        List<AccountServer.Request> posts = server.received("POST", "/amis/v1/bg/users/U1/devices/D1/events/bulk");
        // Both event texts must appear, quoted, in the first POST body.
        assertTrue(posts.get(0).body.contains("\"first\"") && posts.get(0).body.contains("\"second\""));
    }

    @Test
    public void unauthorizedTurnsUploadsOff() {
        // The status is a static setting on the endpoints and is set before firing, so the bulk
        // POST is answered with 401.
        SettingsEndpoints.status = 401;
        fireUploadAlarm(app);

        // Exactly one POST is made, and after the 401 the upload flag is off.
        assertEquals(1, server.received("POST", ".*/events/bulk").size());
        assertFalse(AccountTools.isShouldUploadDataOnAmis(app));
    }
}

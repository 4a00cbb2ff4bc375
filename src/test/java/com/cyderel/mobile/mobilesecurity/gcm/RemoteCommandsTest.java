/*
 * Robolectric tests of remote commands delivered as Firebase data messages. Each test stores a
 * login for device d1 against a running AccountServer, registers CommandEndpoints on it, then
 * pushes a message whose "command" value comes from commands.issue. The command runs through
 * BGFirebaseService, and the test checks its effects on the shadow DevicePolicyManager,
 * KeyguardManager, MediaPlayer, location and alarm services, as well as the requests the server
 * received and the ATT and APPLICATION event logs. The handler runs on a worker thread, so the
 * helpers keep the main looper running and poll the server for up to 5 s. storeLogin is public and
 * static and is reused by AntitheftScreenTest.
 */
package com.cyderel.mobile.mobilesecurity.gcm;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cyderel.account.AccountTools;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.db.BGSQLiteOpenHelper;
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.gcm.manager.BGFirebaseService;
import com.cyderel.mobile.mobilesecurity.gpstrackerandlocation.GPSLocationTrackerService;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.CommandEndpoints;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteCommandsTest {

    private Application app;
    private AccountServer server;
    private CommandEndpoints commands;
    private String deviceHref;
    private DevicePolicyManager dpm;

    /**
     * The login state as the app keeps it (license.dat, password through LicenseTools, uploads
     * allowed), for a device of the given account stand-in.
     */
    public static String storeLogin(Context ctx, AccountServer server) {
        // Drops the URL's last character, its trailing slash, so the hrefs below join base and
        // "/amis/..." with a single slash.
        String base = server.url().substring(0, server.url().length() - 1);
        server.pointAppHere();
        String device = base + "/amis/v1/bg/users/u1/devices/d1";
        // The "license.dat" preferences hold the user, the ids and the hrefs.
        SharedPreferences.Editor e = ctx.getSharedPreferences("license.dat", Context.MODE_PRIVATE).edit()
                .putString("user", "owner@example.com").putString("user_id", "u1").putString("device_id", "d1")
                .putString("user_id_href", base + "/amis/v1/bg/users/u1").putString("device_id_href", device);
        // The password goes in through LicenseTools.setPasswd on the same editor, so the single
        // commit that follows writes it with the rest.
        LicenseTools.setPasswd(e, "secret");
        e.commit();
        AccountTools.setShouldUploadDataOnAmis(ctx, true);
        // The device href returned is the one commands are addressed to.
        return device;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AccountServer().start();
        commands = CommandEndpoints.register(server);
        deviceHref = storeLogin(app, server);
        // receivedCommands is static and outlives a test, so it is emptied before each one.
        ExecuteCommands.receivedCommands.clear();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
        KoinContextHandler.INSTANCE.stop();
    }

    private void setAdmin() {
        // Makes CydeRelDeviceAdminReceiver an active admin; tests that skip this see LOCK and WIPE
        // fail for lack of an admin.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, CydeRelDeviceAdminReceiver.class));
    }

    /**
     * Delivers a data message (key, value, key, value ...) as FCM does: on a worker thread, with
     * the main looper running.
     */
    private void push(String... data) throws Exception {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments come in key/value pairs; an odd count would fail on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        RemoteMessage message = builder.build();
        BGFirebaseService service = Robolectric.setupService(BGFirebaseService.class);
        // onMessageReceived runs off the main thread, while this thread drains the main looper
        // every 20 ms until the worker ends, so work the handler posts to the main thread and
        // waits for can still run.
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        while (worker.isAlive()) {
            idle(20);
        }
    }

    private void idle(long ms) throws InterruptedException {
        // Runs pending main-looper work before sleeping, so a ms of 0 only drains the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
    }

    /** The status PUTs the stand-in got, once there are n of them (5 s at most). */
    private List<AccountServer.Request> statuses(int n) throws Exception {
        // Polls at most 250 times with a 20 ms sleep, 250 × 20 ms = 5 s. The list returned may
        // still hold fewer than n entries, so callers assert its size.
        for (int i = 0; i < 250 && server.received("PUT", ".*/status").size() < n; i++) {
            idle(20);
        }
        // One last drain lets main-thread work triggered by the final PUT finish.
        idle(0);
        return server.received("PUT", ".*/status");
    }

    private List<String> attEvents() throws java.io.IOException {
        return EventsLoggingManager.instance.GetLogsByType(EventTypes.EVENT_TYPE.ATT).stream().map(e -> e.eventText).collect(Collectors.toList());
    }

    private boolean deviceLocked() {
        return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked();
    }

    @Test
    public void lockWithPasswordLocksWithItAsGivenAndReportsReceivedThenExecutedWithTheReturnedVersion() throws Exception {
        setAdmin();
        push("command", commands.issue(deviceHref, "LOCK", "\"password\":\"Se:cret1\""));

        // The password is set exactly as sent, colon included, and the device is locked.
        assertEquals("Se:cret1", shadowOf(dpm).getLastSetPassword());
        assertTrue(deviceLocked());
        // Two status PUTs are expected: RECEIVED with version=1, then EXECUTED with version=2.
        List<AccountServer.Request> puts = statuses(2);
        assertEquals(2, puts.size());
        assertEquals("version=1", puts.get(0).query);
        assertTrue(puts.get(0).body.contains("\"status\":\"RECEIVED\""));
        assertEquals("version=2", puts.get(1).query);
        assertTrue(puts.get(1).body.contains("\"status\":\"EXECUTED\""));

        // The shadow keyguard is unlocked so the second LOCK's effect can be seen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceLocked(false);
        // a push that also carries a title beside the command
        push("command", commands.issue(deviceHref, "LOCK", "\"password\":\"\""), "title", "Remote lock");
        // An empty password leaves the earlier one set, still locks the device, and logs an ATT
        // event saying it was locked without a password.
        assertEquals("Se:cret1", shadowOf(dpm).getLastSetPassword());
        assertTrue(deviceLocked());
        List<String> events = attEvents();
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("Device locked without a password")));
    }

    @Test
    public void lockAndWipeWithoutActiveAdminReportExecutingFailAndLogNotExecuted() throws Exception {
        // Without setAdmin the LOCK is not carried out: the device stays unlocked and the second
        // status is EXECUTING_FAIL.
        push("command", commands.issue(deviceHref, "LOCK", "\"password\":\"4711\""));

        assertFalse(deviceLocked());
        List<AccountServer.Request> puts = statuses(2);
        assertTrue(puts.get(1).body.contains("\"status\":\"EXECUTING_FAIL\""));

        // A WIPE with no payload then logs "Command not executed: wipe" and never its executed
        // event.
        push("command", commands.issue(deviceHref, "WIPE", null));
        List<String> events = attEvents();
        assertTrue(events.contains("Command not executed: wipe"));
        assertFalse(events.contains("Command executed: WIPE"));
    }

    @Test
    public void commandForAnotherDeviceChangesNothing() throws Exception {
        setAdmin();
        // Only the device segment changes from d1 to d2, so the command is addressed to another
        // device of the same user.
        String other = deviceHref.replace("/devices/d1", "/devices/d2");
        push("command", commands.issue(other, "LOCK", "\"password\":\"4711\""));

        assertNull(shadowOf(dpm).getLastSetPassword());
        assertFalse(deviceLocked());
        // The server saw no request at all, not even a RECEIVED status, so the command is dropped
        // before any reporting.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void screamOnLoopsTheAlarmAndOffStopsIt() throws Exception {
        setAdmin();
        // ShadowMediaPlayer needs media info for each data source. This registers the raw alarm
        // resource as 60000 ms long with no preparation delay, so the player can prepare and
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        push("command", commands.issue(deviceHref, "SCREAM_LOCATE", "\"scream\":\"on\""));
        // The player is the static CydeRelApp.mediaPlayer, which "on" starts looping and "off"
        // stops.
        assertTrue(CydeRelApp.mediaPlayer.isPlaying());
        assertTrue(CydeRelApp.mediaPlayer.isLooping());

        push("command", commands.issue(deviceHref, "SCREAM_LOCATE", "\"scream\":\"off\""));
        assertFalse(CydeRelApp.mediaPlayer.isPlaying());
    }

    @Test
    public void locateStoresTheFixWithTheTrackIdAndPostsIt() throws Exception {
        setAdmin();
        // The permission is granted and GPS enabled before the command is pushed, so the command
        // starts the tracker.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        push("command", commands.issue(deviceHref, "LOCATE", null));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPSLocationTrackerService.class.getName(), started.getComponent().getClassName());
        // The test runs the tracker itself, with the intent the command started and startId 1.
        Robolectric.buildService(GPSLocationTrackerService.class, started).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix goes to the shadow LocationManager's listeners, and idle(0) then runs
        // what they post.
        shadowOf(lm).simulateLocation(fix);
        idle(0);

        try (Cursor c = new BGSQLiteOpenHelper(app).getReadableDatabase()
                .rawQuery("select trackid, latitude from gps_locations_list", null)) {
            // The fix must be stored in gps_locations_list with trackid 1 and the given latitude.
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(44.43, c.getDouble(1), 1e-9);
        }
        // The upload happens in the background, so the test polls for the POST to d1's locations
        // for up to 5 s, as statuses does.
        for (int i = 0; i < 250 && server.received("POST", ".*/d1/locations").isEmpty(); i++) {
            idle(20);
        }
        assertTrue(server.received("POST", ".*/d1/locations").get(0).body.contains("44.43"));
    }

    @Test
    public void syncFetchesTheAppSettingsLogsTheModuleTurnedOffAndStartsTrackingAtTheirInterval() throws Exception {
        // Resetting the static instance gives this test a logger of its own, which the assertion
        // at the end fetches again.
        EventsLoggingManager.instance = null;
        EventsLoggingManager.getInstance(app);
        // the spam filter was on
        app.getSharedPreferences("appSettings", 0).edit().putInt("spamfilter_settings", 3).commit();
        // The settings served have spamfilter status OFF, gpsTracking "30" and lockOnSimChange ON,
        // under version 3 at the device's settings/app href.
        commands.setSettings("app", "[{\"version\":3,\"href\":\"" + deviceHref + "/settings/app\","
                + "\"parentalControl\":{\"visible\":\"ON\",\"status\":\"ON\",\"photosTracking\":\"OFF\",\"installedAppTracking\":\"OFF\","
                + "\"messagesTracking\":\"OFF\",\"callsTracking\":\"OFF\",\"gpsTracking\":\"30\"},"
                + "\"antitheft\":{\"visible\":\"ON\",\"status\":\"ON\",\"lockOnSimChange\":\"ON\",\"wipeDeviceSimChange\":\"OFF\"},"
                + "\"spamfilter\":{\"visible\":\"ON\",\"status\":\"OFF\",\"blockShortCode\":\"OFF\"},"
                + "\"antivirus\":{\"visible\":\"ON\",\"status\":\"ON\",\"scanOnCardInsert\":\"OFF\"},"
                + "\"backup\":{\"visible\":\"ON\",\"status\":\"OFF\"}}]");
        // The SYNC command names the changed resource by type, href and version "3", matching what
        // is served.
        push("command", "{\"commandType\":\"SYNC\",\"meta\":{\"changeType\":\"UPDATE\",\"modifiedResource\":"
                + "{\"type\":\"DEVICE_SETTINGS_APP\",\"href\":\"" + deviceHref + "/settings/app\",\"version\":\"3\"}}}");

        // The settings are fetched exactly once.
        assertEquals(1, server.received("GET", "/amis/v1/bg/users/u1/devices/d1/settings/app").size());
        assertEquals("ON", app.getSharedPreferences("appSettings", 0).getString("app_settings_BG_lockOnSimChange", ""));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // gpsTracking "30" is taken in minutes: 30 × 60 × 1000 = 1,800,000 ms between tracker
        // runs.
        assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(GPSLocationTrackerService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The expected text is the localized APP_MODULE_DISABLED template filled with
        // "spamfilter", logged because the module went from on to off.
        String disabled = String.format(EventTypes.EVENT.APP_MODULE_DISABLED.getLocalizedName(app), "spamfilter");
        assertTrue(EventsLoggingManager.getInstance(app).GetLogsByType(EventTypes.EVENT_TYPE.APPLICATION).stream().anyMatch(e -> e.eventText.equals(disabled)));
    }
}

/*
 * Exercises the antitheft broadcasts and push services against a local AccountServer, started
 * fresh for each test with the command endpoints. The broadcasts and services covered are admin
 * enabled, SIM change, reconnect, new push token and a sendLogs push. setUp stores a login bound
 * to that server and points the app-settings href at it with version 7, so settings reports arrive
 * there as PUTs. Background requests are awaited by alternately idling the main looper and
 * sleeping until the server records them, and tearDown stops the server and Koin.
 */
package com.cyderel.mobile.mobilesecurity.antitheft;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.gcm.GCMInit;
import com.cyderel.mobile.mobilesecurity.gcm.RemoteCommandsTest;
import com.cyderel.mobile.mobilesecurity.gcm.manager.BGFirebaseService;
import com.cyderel.mobile.mobilesecurity.gcm.manager.GCMRegistrar;
import com.cyderel.mobile.mobilesecurity.intro.ui.FirebaseErrorLogger;
import com.cyderel.mobile.mobilesecurity.settings.AntitheftSettings;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.CommandEndpoints;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntitheftReceiversTest {

    private Application app;
    private AccountServer server;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server per test means its request record always starts empty.
        server = new AccountServer().start();
        CommandEndpoints.register(server);
        RemoteCommandsTest.storeLogin(app, server);
        // commit writes synchronously, so the href and version are stored before any receiver
        // reads them.
        app.getSharedPreferences("appSettings", 0).edit().putString("app_settings_href", server.url() + "amis/v1/bg/users/u1/devices/d1/settings/app")
                .putInt("app_settings_version", 7).commit();
        // The admin component is both the target of the explicit enable broadcast and the active
        // admin in the SIM test.
        admin = new ComponentName(app, CydeRelDeviceAdminReceiver.class);
    }

    @After
    public void tearDown() {
        server.stop();
        KoinContextHandler.INSTANCE.stop();
    }

    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs queued main-thread work, and the short sleep gives background threads time
        // to finish their network calls.
        Thread.sleep(20);
    }

    /** The requests for the path, once there is one (5 s at most). */
    private List<AccountServer.Request> await(String method, String path) throws Exception {
        // 250 rounds of at least 20 ms each wait about five seconds at most. The list may still be
        // empty, in which case a caller's get(0) fails.
        for (int i = 0; i < 250 && server.received(method, path).isEmpty(); i++) {
            idle();
        }
        return server.received(method, path);
    }

    private boolean simReadyLocks(String serial) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each call sets the SIM ready with the given serial and unlocks the device. It then sends
        // SIM_STATE_CHANGED and reports whether the receiver locked the device.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimSerialNumber(serial);
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setIsDeviceLocked(false);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        return km.isDeviceLocked();
    }

    @Test
    public void adminEnabledTurnsAntitheftOnAndReportsIt() throws Exception {
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        idle();

        assertTrue(AntitheftSettings.getInstance(app).isEnabled());
        AccountServer.Request put = await("PUT", "/amis/v1/bg/users/u1/devices/d1/settings/app").get(0);
        assertEquals("version=7", put.query);
        // Spaces are stripped, so the check does not depend on how the JSON is formatted.
        assertTrue(put.body.replace(" ", "").contains("\"antitheft\":{\"status\":\"ON\"}"));
    }

    @Test
    public void changedSimLocksOnlyWhenLockOnSimChangeIsOn() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Making the component an active admin lets a lock through the device policy manager take
        // effect.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        app.getSharedPreferences("appSettings", 0).edit().putString("app_settings_BG_lockOnSimChange", "OFF").commit();
        assertFalse(simReadyLocks("8940-A"));
        assertFalse(simReadyLocks("8940-B"));

        app.getSharedPreferences("appSettings", 0).edit().putString("app_settings_BG_lockOnSimChange", "ON").commit();
        // With the option ON, serial B matches the serial last seen, so the device is not locked.
        // C differs, so it is locked. Serials seen while the option was OFF still count.
        assertFalse(simReadyLocks("8940-B"));
        assertTrue(simReadyLocks("8940-C"));
    }

    @Test
    public void reconnectReportsTheAntitheftState() throws Exception {
        // A connected Wi-Fi NetworkInfo rides on the broadcast. The report says OFF because
        // antitheft was never enabled in this test.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));

        AccountServer.Request put = await("PUT", "/amis/v1/bg/users/u1/devices/d1/settings/app").get(0);
        assertTrue(put.body.replace(" ", "").contains("\"antitheft\":{\"status\":\"OFF\"}"));
    }

    @Test
    public void newPushTokenIsStoredAndRegisteredAtThePushServer() throws Exception {
        Robolectric.setupService(BGFirebaseService.class).onNewToken("token-1");
        // The new token is stored as regId in the GCM preferences that the registration reads.
        assertEquals("token-1", app.getSharedPreferences("com.google.android.gcm", 0).getString("regId", ""));

        GCMInit init = new GCMInit(app);
        init.init();
        // The path is a pattern, and the registration posts the token as the form body
        // regId=token-1.
        List<AccountServer.Request> posts = await("POST", ".*/PushNotifications.asmx/register");
        assertEquals("regId=token-1", posts.get(0).body);
        // The registered flag is set only after the server replies, so it is polled with the same
        // bound of about five seconds.
        for (int i = 0; i < 250 && !GCMRegistrar.isRegisteredOnServer(app); i++) {
            idle();
        }
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        init.destroy();
    }

    @Test
    public void sendLogsPushSwitchesTheErrorLogUpload() throws Exception {
        BGFirebaseService service = Robolectric.setupService(BGFirebaseService.class);
        // While sendLogs is false, a composed and sent error log leaves error_logs empty.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("sendLogs", "false").build());
        FirebaseErrorLogger.Companion.composeLog("owner@example.com", "secret", "login", "https://x/login");
        FirebaseErrorLogger.Companion.sendLog(app, "401");
        idle();
        assertTrue(FirebaseDatabase.getInstance().getReference().child("error_logs").getValues().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("sendLogs", "true").build());
        FirebaseErrorLogger.Companion.sendLog(app, "401");
        idle();
        // Once sendLogs is true, one entry is written under a child key built from the composed
        // email with its punctuation removed.
        assertEquals(1, FirebaseDatabase.getInstance().getReference().child("error_logs").child("ownerexamplecom").getValues().size());
    }
}

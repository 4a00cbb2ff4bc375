/*
 * Robolectric tests of the settings screen against a local account server. Each test starts from
 * the logged-in account that StoredAccount writes, clicks the screen's switches, and then checks
 * two things: what lands in shared preferences, and which PUT requests the server records. Uploads
 * finish after the clicks return, so waitForPut polls the server's request log instead of reading
 * it once. tearDown stops the server and the Koin context so the next test starts with neither.
 */
package com.cyderel.mobile.mobilesecurity.settings;

import android.app.Application;
import android.content.Intent;

import com.cyderel.account.AccountTools;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.settings.ui.SettingsActivity;
import com.cyderel.stubs.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // StoredAccount also resets the settings singletons, so it must run before any screen is
        // built. The string becomes the parentalControl module's status.
        server = StoredAccount.start(app, "OFF");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the global Koin context so nothing registered in this test carries into the next
        // one.
        KoinContextHandler.INSTANCE.stop();
    }

    /** Opens Settings, turns roaming and the call manager on, and leaves the screen. */
    private void toggleAndLeave() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup();
        screen.get().findViewById(R.id.button_while_roaming).performClick();
        screen.get().findViewById(R.id.button_enable_sf).performClick();
        // Pausing is the step the first test relies on for storing and uploading, so the clicks
        // alone are not expected to send anything.
        screen.pause();
    }

    private List<AccountServer.Request> waitForPut(String path, int count) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, which is about 5 seconds. It stops early once
        // count matching requests are logged. On timeout it returns whatever arrived, so the
        // caller's size assertion shows the shortfall.
        for (int i = 0; i < 250 && server.received("PUT", path).size() < count; i++) Thread.sleep(20);
        return server.received("PUT", path);
    }

    @Test
    public void switchesAreStoredAndUploadedOnPause() throws Exception {
        toggleAndLeave();

        // Compares the whole stored value with 1|4 = 5, so an extra or a missing bit both fail.
        assertEquals(1 | 4, app.getSharedPreferences("generalSettings", 0).getInt("connectivity_settings", 0));
        assertTrue((app.getSharedPreferences("appSettings", 0).getInt("spamfilter_settings", 0) & 2) != 0);

        List<AccountServer.Request> general = waitForPut(".*/devices/d1/settings/general", 1);
        assertEquals(1, general.size());
        // The query must carry the version StoredAccount gave the general settings, which is 2.
        assertEquals("version=2", general.get(0).query);
        assertEquals("ON", new JSONObject(general.get(0).body).getJSONObject("connectivity").getString("connectOnRoaming"));
        // anti-theft status and the call manager go to the app settings
        List<AccountServer.Request> appPuts = waitForPut(".*/devices/d1/settings/app", 2);
        // Exactly two app-settings PUTs are expected, in no fixed order, so the next two checks
        // accept either body.
        assertEquals(2, appPuts.size());
        assertTrue(appPuts.get(0).body.contains("antitheft") || appPuts.get(1).body.contains("antitheft"));
        assertTrue(appPuts.get(0).body.contains("\"spamfilter\"") || appPuts.get(1).body.contains("\"spamfilter\""));
    }

    @Test
    public void storedCallManagerIsShownOnWithShortCodesAvailable() {
        app.getSharedPreferences("appSettings", 0).edit().putInt("spamfilter_settings", 2).commit();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();

        assertTrue(screen.button_enable_call_manager.isChecked());
        assertTrue(screen.button_block_short_codes.isEnabled());
    }

    @Test
    public void nothingIsSentWhileUploadsAreOff() {
        AccountTools.setShouldUploadDataOnAmis(app, false);
        toggleAndLeave();

        assertEquals(1 | 4, app.getSharedPreferences("generalSettings", 0).getInt("connectivity_settings", 0));
        // received is the full request log, so zero means not even the general settings went out.
        // The preference check above shows the toggle was still stored locally.
        assertEquals(0, server.received.size());
    }
}

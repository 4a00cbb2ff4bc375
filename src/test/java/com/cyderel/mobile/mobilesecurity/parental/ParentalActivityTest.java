/*
 * Checks ParentalActivity against an AccountServer started by StoredAccount.start with parental
 * control OFF or ON. The screen's status text follows the stored setting each time it resumes,
 * back leaves it for the hub, and while the module is on it asks for permissions. Each test starts
 * its own server, and tearDown stops it and Koin.
 */
package com.cyderel.mobile.mobilesecurity.parental;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.parental.gui.ParentalActivity;
import com.cyderel.mobile.mobilesecurity.settings.ParentalControllSettings;
import com.cyderel.mobile.mobilesecurity.settings.StoredAccount;
import com.cyderel.stubs.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParentalActivityTest {

    private AccountServer server;

    @After
    public void tearDown() {
        server.stop();
        KoinContextHandler.INSTANCE.stop();
    }

    /**
     * The status label reads pac_enabled or pac_disabled, depending on the stored setting.
     */
    private static String status(ParentalActivity screen) {
        return ((TextView) screen.findViewById(R.id.pac_status_text)).getText().toString();
    }

    @Test
    public void showsTheStoredStateAndFollowsTheSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StoredAccount.start(app, "OFF");
        ActivityController<ParentalActivity> controller = Robolectric.buildActivity(ParentalActivity.class,
                new Intent(app, ParentalActivity.class)).setup();
        assertEquals(app.getString(R.string.pac_disabled), status(controller.get()));

        // Turning parental control on stores it where the screen reads it.
        ParentalControllSettings.getInstance(app).setEnable(true);
        // The stored setting is read again on resume, so a pause and resume is enough to show the
        // change.
        controller.pause().resume();
        assertEquals(app.getString(R.string.pac_enabled), status(controller.get()));

        // Back finishes this screen and starts the hub.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(CyderelMobileInternetSecurityActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void asksForLocationAndStorageWhileOn() throws Exception {
        server = StoredAccount.start(RuntimeEnvironment.getApplication(), "ON");
        ParentalActivity screen = Robolectric.buildActivity(ParentalActivity.class).setup().get();

        assertEquals(screen.getString(R.string.pac_enabled), status(screen));
        // With the module on, the latest permission request carries request code 123.
        assertEquals(123, shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}

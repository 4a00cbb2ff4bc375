/*
 * Sends the install-referrer broadcast to the app's own package and reads what the receiver stores
 * in the REF preferences. The referrer is a URL-encoded query string. The tests check that utm_
 * values are stored decoded and that a part without a value does not stop the parsing.
 */
package com.cyderel.mobile.mobilesecurity.analytics;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    /** Sends the install-referrer broadcast and returns the preferences the receiver writes. */
    private static SharedPreferences receive(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers, and idling the main looper runs the
        // receiver before the preferences are read.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(getMainLooper()).idle();
        return app.getSharedPreferences("REF", 0);
    }

    @Test
    public void installReferrerBroadcastStoresTheUtmValues() {
        // %20 decodes to a space. other=x is not checked, since only utm_ keys are asserted.
        SharedPreferences ref = receive("utm_source=partner%20site&utm_campaign=spring&other=x");
        assertEquals("partner site", ref.getString("utm_source", null));
        assertEquals("spring", ref.getString("utm_campaign", null));
    }

    @Test
    public void aReferrerPartWithoutAValueIsPassedOverAndTheUtmValuesStored() {
        // gclid has no = sign and is passed over, while utm_source before it is still stored.
        assertEquals("partner", receive("utm_source=partner&gclid").getString("utm_source", null));
    }
}

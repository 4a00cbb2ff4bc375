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

    @Test
    public void installReferrerBroadcastStoresTheUtmValues() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=partner%20site&utm_campaign=spring&other=x"));
        shadowOf(getMainLooper()).idle();

        SharedPreferences ref = app.getSharedPreferences("REF", 0);
        assertEquals("partner site", ref.getString("utm_source", null));
        assertEquals("spring", ref.getString("utm_campaign", null));
    }

    @Test
    public void aReferrerPartWithoutAValueIsPassedOverAndTheUtmValuesStored() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=partner&gclid"));
        shadowOf(getMainLooper()).idle();

        assertEquals("partner", app.getSharedPreferences("REF", 0).getString("utm_source", null));
    }
}

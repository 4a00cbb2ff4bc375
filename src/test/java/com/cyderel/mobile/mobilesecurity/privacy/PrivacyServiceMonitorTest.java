/*
 * Sends start and stop commands to PrivacyServiceMonitor by calling onHandleIntent directly and
 * reads the static monitoringActive flag it sets. The flag is static and outlives the service, so
 * @After resets it and also stops Koin.
 */
package com.cyderel.mobile.mobilesecurity.privacy;

import android.content.Intent;

import com.cyderel.mobile.mobilesecurity.settings.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyServiceMonitorTest {

    @After
    public void stopKoin() {
        // Reset so a flag left on by one test cannot leak into the next.
        PrivacyServiceMonitor.monitoringActive = false;
        KoinContextHandler.INSTANCE.stop();
    }

    private static Intent action(int action) {
        // The command is an int extra under SettingsActivity.ACTION_START_STOP.
        return new Intent().putExtra(SettingsActivity.ACTION_START_STOP, action);
    }

    @Test
    public void startAndStopExtrasTurnTheMicrophoneWatchOnAndOff() {
        PrivacyServiceMonitor monitor = Robolectric.buildService(PrivacyServiceMonitor.class).create().get();

        monitor.onHandleIntent(action(PrivacyServiceMonitor.ACTION_START_MIC_MONITORING));
        // Starting only takes effect after delayed work on the main looper, so the clock is moved
        // six seconds ahead; a plain idle would not run tasks scheduled for later.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(PrivacyServiceMonitor.monitoringActive);

        monitor.onHandleIntent(action(PrivacyServiceMonitor.ACTION_STOP_MIC_MONITORING));
        // Stopping needs no delay: a plain idle is enough to clear the flag.
        shadowOf(getMainLooper()).idle();
        assertFalse(PrivacyServiceMonitor.monitoringActive);
    }
}

/*
 * Robolectric tests of the antivirus module's protection: the boot start, the scan of a newly
 * installed app, an in-place update while offline, the path without storage permission, and
 * logout. Each test first logs in and places the engine files with helpers from AntivirusScanTest,
 * and stops Koin afterwards. Storage permission is granted per test because one test depends on
 * its absence. Robolectric only records service starts, so services are built by hand from the
 * intents the app started.
 */
package com.cyderel.antivirusmodule;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.cyderel.antivirusmodule.domain.InfectedItem;
import com.cyderel.antivirusmodule.framework.AntivirusForegroundService;
import com.cyderel.antivirusmodule.presentation.AntivirusActivity;
import com.cyderel.antivirusmodule.utils.ScanManager;
import com.cyderel.antivirusmodule.utils.ScanService;
import com.lantavia.scanner.OlderScannerPathTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static com.cyderel.antivirusmodule.AntivirusScanTest.background;
import static com.cyderel.antivirusmodule.AntivirusScanTest.idle;
import static com.cyderel.antivirusmodule.AntivirusScanTest.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntivirusProtectionTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so even the permission test starts logged in with the engine
        // files present.
        AntivirusScanTest.login(app);
        AntivirusScanTest.placeEngineFiles(app);
    }

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void bootStartsAFullScanAndRealTimeProtectionInTheForeground() {
        grantStorage();
        // Boot arrives as a broadcast; idle() then runs the receiver's queued work before the
        // started services are checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Started services are read in the order they were started: the scan first, then the
        // protection service.
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(ScanService.class.getName(), scan.getComponent().getClassName());
        // No package extra means a full scan, not a scan of a single package.
        assertFalse(scan.hasExtra("EXTRA_SCAN_PACKAGE_NAME"));
        Intent protection = shadowOf(app).getNextStartedService();
        assertEquals(AntivirusForegroundService.class.getName(), protection.getComponent().getClassName());

        AntivirusForegroundService service = Robolectric.buildService(AntivirusForegroundService.class, protection).create().startCommand(0, 1).get();
        // The protection service has posted a foreground notification and keeps running.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void newlyInstalledAppIsScanned() throws Exception {
        grantStorage();
        // The protection service is started before the package broadcast is sent.
        Robolectric.buildService(AntivirusForegroundService.class).create().startCommand(0, 1);
        // Installs a package, under this name, that the engine detects.
        OlderScannerPathTest.installEicarApp(app, "com.example.dropper");

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.dropper")));
        idle();
        // The returned intent is the one the scan was started with, and its package extra is
        // checked next.
        Intent scan = AntivirusScanTest.runStartedScan(app);

        assertEquals("com.example.dropper", scan.getStringExtra("EXTRA_SCAN_PACKAGE_NAME"));
        // Read off the main thread through background(); the one stored item carries the EICAR
        // detection name.
        List<InfectedItem> stored = background(() -> repository().getInfectedApps());
        assertEquals(1, stored.size());
        assertEquals("Eicar-Test-Signature", stored.get(0).getMalwareName());
    }

    @Test
    public void anInfectedAppUpdatedWhileOfflineStaysInTheInfectedList() throws Exception {
        grantStorage();
        Robolectric.buildService(AntivirusForegroundService.class).create().startCommand(0, 1);
        // An infected entry for the same package is stored first, with runBlocking calling the
        // suspend addInfected synchronously.
        InfectedItem infected = new InfectedItem(false, "SCAN_PACKAGE", "2024-01-01", "com.example.dropper", 1, "HIGH_RISK",
                "Eicar-Test-Signature", "virus", "Eicar-Test-Signature");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository().addInfected(infected, c));
        // A null active network reads as offline to code that checks getActiveNetworkInfo().
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // An update in place: the old version goes (replacing), the new one cannot be rescanned offline.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.dropper"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        idle();
        // Polls for up to 2 seconds and stops early if the list empties, so a removal done on
        // another thread is caught before the final assert.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end && !background(() -> repository().getInfectedApps()).isEmpty())
            Thread.sleep(100);
        // The entry must still be there, because a replacing removal while offline does not drop
        // it.
        assertEquals(1, background(() -> repository().getInfectedApps()).size());
    }

    @Test
    public void withoutStoragePermissionTheScreenClosesAndProtectionStops() {
        // Without storage permission the activity finishes itself as soon as it is set up.
        AntivirusActivity activity = Robolectric.buildActivity(AntivirusActivity.class, new Intent(app, AntivirusActivity.class)).setup().get();
        assertTrue(activity.isFinishing());

        AntivirusForegroundService service = Robolectric.buildService(AntivirusForegroundService.class).create().startCommand(0, 1).get();
        // The service both stops itself and leaves the foreground.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void logoutCancelsThePeriodicScanAndStopsProtection() {
        grantStorage();
        // Schedules the periodic scan as an alarm, which is checked to be present before the
        // logout.
        ScanManager.Companion.schedulePeriodicScan(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // The logout as the main screen sends it to the protection service.
        Intent logout = new Intent(app, AntivirusForegroundService.class).putExtra("EXTRA_LOGOUT_EVENT", 0);
        // Starts the service with the logout extra directly, as the main screen would send it.
        AntivirusForegroundService service = Robolectric.buildService(AntivirusForegroundService.class, logout).create().startCommand(0, 1).get();
        // The logout cancels the alarm and stops the service.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

package com.cyderel.vpnmodule.vpn;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.vpnmodule.R;
import com.cyderel.vpnmodule.vpn.vpn_model.NetworkEntity;
import com.cyderel.vpnmodule.vpn.vpn_model.VPNDataBase;
import com.cyderel.vpnmodule.vpn.vpn_view.ProtectionMeterView;
import com.cyderel.vpnmodule.vpn.vpn_view.VPNCustomTabsActivity;
import com.cyderel.vpnmodule.vpn.vpn_view_model.NetworkStateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnMonitorTest {
    private static final String BSSID = "02:00:00:00:01:00";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Executor now = Runnable::run;
    private WorkManagerImpl workManager;

    @Before
    public void freshState() throws Exception {
        // The app's statics outlive one Robolectric application: the database singleton and the
        // job's LiveData point at the previous test's app otherwise.
        Field db = VPNDataBase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        NetworkStateService.Companion.setNetworkChangeInfo(new MutableLiveData<>());
        // What WorkManagerInitializer (manifest provider) does on a device; Robolectric starts no providers.
        workManager = new WorkManagerImpl(app, new Configuration.Builder().setExecutor(now).build(),
                new WorkManagerTaskExecutor(now), true);
        WorkManagerImpl.setDelegate(workManager);
    }

    @After
    public void stopKoin() {
        WorkManagerImpl.setDelegate(null);
        KoinContextHandler.INSTANCE.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Cursor rows() {
        return VPNDataBase.Companion.invoke(app).getOpenHelper().getReadableDatabase()
                .query("SELECT interfaceName, protectionLevelString FROM network_entity_table ORDER BY id");
    }

    private boolean hasRow(String name, String level) {
        try (Cursor c = rows()) {
            while (c.moveToNext()) if (c.getString(0).equals(name) && c.getString(1).equals(level)) return true;
            return false;
        }
    }

    private void connectWifi(String ssid, String capabilities) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(BSSID);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, BSSID, capabilities, -50, 2412)));
    }

    private void runJob() {
        Robolectric.buildService(NetworkStateService.class).create().get().onStartJob(null);
        shadowOf(getMainLooper()).idle();
    }

    private VPNCustomTabsActivity openScreen() {
        return Robolectric.buildActivity(VPNCustomTabsActivity.class,
                new Intent(app, VPNCustomTabsActivity.class)).setup().get();
    }

    private void store(NetworkEntity... entities) throws InterruptedException {
        Thread t = new Thread(() -> {
            for (NetworkEntity e : entities) VPNDataBase.Companion.invoke(app).networkEntitiesDao().insert(e);
        });
        t.start();
        t.join();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void openWifiBroadcastSchedulesJobThatStoresLowestLevelAndNotifiesOncePerHour() throws Exception {
        openScreen();
        connectWifi("CafeFree", "[ESS]");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(NetworkStateService.NETWORK_STATE_JOB_ID));

        runJob();
        waitFor(() -> hasRow("CafeFree", "WIFI_NOT_SECURED"));
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(app.getString(R.string.vulnerable_notification_title, "CafeFree"),
                shadowOf(notifications().getActiveNotifications()[0].getNotification()).getContentTitle());

        notifications().cancelAll();
        runJob();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void wpaWifiStoresSecuredLevelWithoutNotification() throws Exception {
        openScreen();
        connectWifi("HomeNet", "[WPA2-PSK-CCMP][ESS]");
        runJob();
        waitFor(() -> hasRow("HomeNet", "WIFI_SECURED"));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void screenShowsUnsecuredHistoryCountAndMeterForLastNetwork() throws Exception {
        store(new NetworkEntity("Cafe", 1, 0, "WIFI_NOT_SECURED"),
                new NetworkEntity("Airport", 2, 0, "WIFI_NOT_SECURED"),
                new NetworkEntity("Cafe", 3, 0, "WIFI_NOT_SECURED"),
                new NetworkEntity("Home", 4, 0, "WIFI_SECURED"));
        VPNCustomTabsActivity screen = openScreen();
        TextView count = screen.findViewById(R.id.vpnNumberOfUnsecuredNetworks);
        String expected = screen.getString(R.string.vpn_number_of_vulnerable_networks, 2);
        waitFor(() -> expected.contentEquals(count.getText()));
        assertEquals("Home", ((TextView) screen.findViewById(R.id.networkName)).getText().toString());
        assertEquals(screen.getString(R.string.network_status_wifi_secured),
                ((TextView) screen.findViewById(R.id.networkStatus)).getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0.65f, ((ProtectionMeterView) screen.findViewById(R.id.protectionMeter)).getProgress(), 0.001f);
    }

    @Test
    public void theScreenKeepsOneGpsListenerWhileShownAndNoneWhenPaused() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<VPNCustomTabsActivity> screen = Robolectric.buildActivity(VPNCustomTabsActivity.class,
                new Intent(app, VPNCustomTabsActivity.class)).setup();

        screen.pause().resume().pause().resume();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        screen.pause();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    private String[] offerOnScreen() throws InterruptedException {
        VPNCustomTabsActivity screen = openScreen();
        TextView title = screen.findViewById(R.id.vpnAdvertisementTitle);
        waitFor(() -> title.getText().length() > 0);
        return new String[]{title.getText().toString(),
                ((Button) screen.findViewById(R.id.bgVpnAdvertisementBtn)).getText().toString()};
    }

    @Test
    public void hubTileHandsTheStoredVpnLicenceToTheScreen() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        store(new NetworkEntity("Home", 1, 0, "WIFI_SECURED"));
        AppCompatActivity hub = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        hub.setContentView(com.cyderel.mobile.mobilesecurity.R.layout.main_layout_screen);
        CydeRelApp.mainTilesController.BindActivity(hub);

        hub.findViewById(com.cyderel.mobile.mobilesecurity.R.id.main_tile_vpn).performClick();
        assertEquals(VPNCustomTabsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(hub).getLastRequestedPermission().requestedPermissions);
        String[] offer = offerOnScreen();
        assertEquals(app.getString(R.string.use_bg_vpn), offer[0]);
        assertEquals(app.getString(R.string.try_our_vpn), offer[1]);

        // HAS_VPN_LICENSE in license.dat, as the login stores it.
        app.getSharedPreferences("license.dat", 0).edit().putBoolean("HAS_VPN_LICENSE", true).commit();
        hub.findViewById(com.cyderel.mobile.mobilesecurity.R.id.main_tile_vpn).performClick();
        String[] subscribed = offerOnScreen();
        assertEquals(app.getString(R.string.use_installed_bg_vpn), subscribed[0]);
        assertEquals(app.getString(R.string.download_bg_vpn), subscribed[1]);
    }

    @Test
    public void screenEnqueuesFifteenMinuteWorkerWhoseRunSchedulesTheJob() throws Exception {
        openScreen();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
        WorkSpec spec = workManager.getWorkDatabase().workSpecDao()
                .getWorkSpecs(workManager.getWorkDatabase().workNameDao().getWorkSpecIdsWithName("CHECK_FOR_NETWORK_STATUS"))[0];
        assertEquals(15 * 60 * 1000L, spec.intervalDuration);

        WorkerParameters params = new WorkerParameters(UUID.fromString(spec.id), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, now, new WorkManagerTaskExecutor(now),
                workManager.getConfiguration().getWorkerFactory(), null, null);
        ListenableWorker worker = workManager.getConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(app, spec.workerClassName, params);
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
        assertNotNull(scheduler.getPendingJob(NetworkStateService.NETWORK_STATE_JOB_ID));
    }
}

package com.cyderel.antivirusmodule;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilia.mavapi.MavapiConfig;
import com.cyderel.antivirusmodule.data.AntivirusRepository;
import com.cyderel.antivirusmodule.domain.AntivirusStatus;
import com.cyderel.antivirusmodule.domain.AntivirusState;
import com.cyderel.antivirusmodule.domain.InfectedItem;
import com.cyderel.antivirusmodule.domain.ScanResult;
import com.cyderel.antivirusmodule.presentation.AntivirusActivity;
import com.cyderel.antivirusmodule.presentation.AntivirusActivityViewModel;
import com.cyderel.antivirusmodule.presentation.AntivirusViewState;
import com.cyderel.antivirusmodule.utils.scanner.AntivirusStateUtils;
import com.cyderel.antivirusmodule.utils.scanner.MavapiUserCallbackData;
import com.cyderel.antivirusmodule.utils.ScanService;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.lantavia.scanner.OlderScannerPathTest;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.CloudQueryServer;
import com.cyderel.stubs.ScanLogEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.lifecycle.ViewModelProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import static kotlin.jvm.JvmClassMappingKt.getKotlinClass;
import static com.cyderel.mobile.mobilesecurity.intro.ui.StartChainTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntivirusScanTest {
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    final Application app = RuntimeEnvironment.getApplication();
    AccountServer server;
    CloudQueryServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudQueryServer();
        System.setProperty("mavapi.apc.baseUrl", cloud.url());
        server = new AccountServer();
        ScanLogEndpoints.register(server);
        server.start();
        System.setProperty("cyderel.mis.baseUrl", server.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login(app);
        placeEngineFiles(app);
    }

    @After
    public void tearDown() {
        server.stop();
        cloud.stop();
        System.clearProperty("cyderel.mis.baseUrl");
        System.clearProperty("mavapi.apc.baseUrl");
        KoinContextHandler.INSTANCE.stop();
    }

    /** Logged-in state as the login stores it in license.dat (user and device). */
    static void login(Context context) {
        context.getSharedPreferences("license.dat", 0).edit()
                .putString("user", "tester@example.com").putString("usernamefromserver", "tester@example.com")
                .putString("user_id", "u1").putString("device_id", "d1")
                .putString("device_id_href", "/devices/d1").commit();
    }

    /**
     * The engine's key file, in the SDK's default folder; the definitions come from the app's own
     * update (the mirror stand-in, see UpdateMirrorSetting).
     */
    static void placeEngineFiles(Context context) throws Exception {
        MavapiConfig config = new MavapiConfig.Builder(context).build();
        new File(config.getKeyPath()).mkdirs();
        Files.writeString(Paths.get(config.getKeyPath(), "test.key"), "key placed by the test");
    }

    static <T> T background(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    static AntivirusRepository repository() {
        return KoinContextHandler.INSTANCE.get().get(getKotlinClass(AntivirusRepository.class), null, null);
    }

    static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the ScanService the app started last and waits for its result notification. */
    static Intent runStartedScan(Application app) throws Exception {
        Intent started, scan = null;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(ScanService.class.getName())) scan = started;
        }
        ScanService service = Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1).get();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && (shadowOf(notifications(app)).getAllNotifications().isEmpty()
                || !shadowOf(service).isStoppedBySelf()
                || background(() -> repository().getAntivirusState().getStatus()) == AntivirusStatus.SCANNING)) {
            Thread.sleep(100);
            idle();
        }
        Thread.sleep(300);
        idle();
        return scan;
    }

    /** Opens the screen from the hub's antivirus tile and scans a Download folder holding the given files. */
    AntivirusActivity scanFromScreen(String... namesAndContents) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        for (int i = 0; i < namesAndContents.length; i += 2) {
            Files.writeString(new File(folder, namesAndContents[i]).toPath(), namesAndContents[i + 1]);
        }
        CyderelMobileInternetSecurityActivity hub = Robolectric.buildActivity(CyderelMobileInternetSecurityActivity.class).setup().get();
        hub.findViewById(R.id.main_tile_antivirus).performClick();
        AntivirusActivity activity = Robolectric.buildActivity(AntivirusActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.getCleanDeviceFragment().isAdded());
        activity.findViewById(R.id.cleanDeviceScanBtn).performClick();
        runStartedScan(app);
        return activity;
    }

    String notificationText() {
        return shadowOf(notifications(app)).getAllNotifications().get(0).extras.getString("android.text");
    }

    @Test
    public void scanFindsTheEicarFileAndAnInfectedAppAndShowsTheInfectedScreen() throws Exception {
        OlderScannerPathTest.installEicarApp(app, "com.example.eicar");
        OlderScannerPathTest.installApp(app, "com.example.clean", "nothing to see");
        AntivirusActivity activity = scanFromScreen("eicar.com", EICAR, "notes.txt", "nothing to see");

        waitFor(() -> activity.getInfectedDeviceFragment().isAdded());
        assertEquals("2", ((TextView) activity.findViewById(R.id.numberOfThreatsTv)).getText().toString());
        List<InfectedItem> stored = background(() -> repository().getAllInfected());
        assertEquals(2, stored.size());
        assertTrue(stored.stream().anyMatch(item -> item.getFilename().endsWith("/Download/eicar.com")));
        assertTrue(stored.stream().anyMatch(item -> !item.isFile()));
        assertEquals(app.getString(R.string.malware_found, 2), notificationText());
        List<AccountServer.Request> uploads = ScanLogEndpoints.uploads(server);
        assertEquals("/amis/v1/bg/users/u1/devices/d1/logs/scans/bulk", uploads.get(0).path);
        assertTrue(uploads.get(0).body.contains("eicar.com"));
    }

    @Test
    public void cleanFolderEndsOnTheCleanScreen() throws Exception {
        AntivirusActivity activity = scanFromScreen("notes.txt", "nothing to see");

        waitFor(() -> activity.getCleanDeviceFragment().isAdded());
        assertTrue(background(() -> repository().getAllInfected()).isEmpty());
        assertEquals("No threats found on your device", notificationText());
        assertTrue(ScanLogEndpoints.uploads(server).isEmpty());
    }

    @Test
    public void fixScreenDeletesTheInfectedFileAndItsRecord() throws Exception {
        AntivirusActivity activity = scanFromScreen("eicar.com", EICAR);
        File eicar = new File(Environment.getExternalStorageDirectory(), "Download/eicar.com");
        activity.findViewById(R.id.infectedDeviceFixBtn).performClick();
        waitFor(() -> activity.getFixDeviceFragment().isResumed());

        ListView files = activity.findViewById(R.id.infectedFilesListView);
        shadowOf(files).populateItems();
        assertEquals(eicar.getPath(), ((TextView) files.getChildAt(0).findViewById(R.id.infectedFileName)).getText().toString());
        files.getChildAt(0).findViewById(R.id.infectedItemRemoveBtn).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (eicar.exists() || !background(() -> repository().getAllInfected()).isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void aClosedScreenStopsFollowingTheScanState() throws Exception {
        ActivityController<AntivirusActivity> screen = Robolectric.buildActivity(AntivirusActivity.class).setup();
        AntivirusActivityViewModel model = new ViewModelProvider(screen.get()).get(AntivirusActivityViewModel.class);
        AntivirusRepository repository = repository();
        screen.get().finish();
        screen.pause().stop().destroy();
        AtomicReference<AntivirusState> seen = new AtomicReference<>();
        repository.getAntivirusStateLiveData().observeForever(seen::set);
        AntivirusStateUtils.Companion.setInfectedState(app, repository, null);
        waitFor(() -> seen.get() != null && seen.get().getStatus() == AntivirusStatus.INFECTED);
        Thread.sleep(300);
        idle();
        assertNotEquals(AntivirusViewState.DeviceIsInfected.INSTANCE, model.getViewState().getValue());
    }

    @Test
    public void aScanResultWithFindingsSerializes() throws Exception {
        ScanResult result = new ScanResult();
        result.getInfectedItems().add(new InfectedItem(true, "SCAN_FULL", "now", "/eicar.com", 1, "HIGH_RISK", "Eicar", "virus", "eicar"));
        result.getCleanItems().add(new MavapiUserCallbackData(true, "/notes.txt"));
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(result);
    }
}

/*
 * Exercises the scanner path driven by system broadcasts under Robolectric. A PACKAGE_ADDED,
 * PACKAGE_REMOVED, MEDIA_MOUNTED or BOOT_COMPLETED intent is handed to the manifest receivers that
 * match it, the service the receiver started is run by hand, and the test then waits in real time
 * for the scan threads. engine gives each test a fresh logging manager, an uninitialised scanner
 * SDK with its key file in place, a started AccountServer the app points at, and a stored login;
 * stop shuts the server and Koin down. The public helpers are static and take the application as a
 * parameter, so they depend on no state of this class.
 */
package com.lantavia.scanner;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.brarilia.mavapi.Mavapi;
import com.brarilia.mavapi.MavapiConfig;
import com.cyderel.account.License;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.stubs.AccountServer;
import com.cyderel.utils.logging.EventsLoggingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older scanner path from the system's intents: ScanReceiver, its services, CydeRelAntivirusReceiver. */
@RunWith(RobolectricTestRunner.class)
public class OlderScannerPathTest {
    /**
     * installApp stores this string inside an APK and the mount test writes it to a file; both are
     * expected to be reported as infected.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    final Application app = RuntimeEnvironment.getApplication();
    AccountServer account;

    @Before
    public void engine() throws Exception {
        // Cleared and rebuilt so that the logging singleton belongs to this test's application
        // rather than to an earlier one.
        EventsLoggingManager.instance = null;
        EventsLoggingManager.getInstance(app);
        placeKey(app);
        // Started before pointAppHere so the app is directed at a server that is already
        // listening; stop shuts it down after each test.
        account = new AccountServer().start();
        account.pointAppHere();
        storeLogin(app);
    }

    @After
    public void stop() {
        account.stop();
        KoinContextHandler.INSTANCE.stop();
    }

    /** A login as the app stores it in license.dat. */
    public static void storeLogin(Application app) {
        // setPasswd writes through the same editor, so the single commit saves the password
        // together with the other fields, synchronously.
        SharedPreferences.Editor license = app.getSharedPreferences(LicenseTools.LICENSE, 0).edit();
        LicenseTools.setPasswd(license, "secret");
        // The hrefs embed the same user and device ids as the plain fields.
        license.putString(License.USER, "ann@example.org").putString(License.USERID, "u1").putString(License.DEVICEID, "d1")
                .putString(License.USERID_HREF, "/amis/v1/bg/users/u1").putString(License.DEVICEID_HREF, "/amis/v1/bg/users/u1/devices/d1").commit();
    }

    /**
     * A fresh process: the scanner SDK not up yet and the engine's key file placed by the test; the
     * definitions come from the app's own update (the mirror stand-in, see UpdateMirrorSetting).
     */
    public static void placeKey(Application app) throws Exception {
        // Resetting the static flag makes the SDK count as not yet initialised in this process.
        Mavapi.initialized = false;
        MavapiConfig config = new MavapiConfig.Builder(app).build();
        new File(config.getKeyPath()).mkdirs();
        Files.writeString(Paths.get(config.getKeyPath(), "test.key"), "key placed by the test");
    }

    /** Installs a package whose APK holds the EICAR string. */
    public static void installEicarApp(Application app, String name) throws Exception {
        installApp(app, name, EICAR);
    }

    /** Installs a signed package whose APK (a zip with a manifest and a dex) holds the given text as a stored asset. */
    public static void installApp(Application app, String name, String apkText) throws Exception {
        File apk = new File(app.getFilesDir(), name + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Three entries: a manifest and a dex whose content is the package name, and an asset
            // holding the given text.
            for (String[] entry : new String[][]{{"AndroidManifest.xml", name}, {"classes.dex", name}, {"assets/a.txt", apkText}}) {
                byte[] bytes = entry[1].getBytes();
                ZipEntry e = new ZipEntry(entry[0]);
                // STORED entries need their size and CRC-32 set before putNextEntry, or
                // ZipOutputStream throws. Storing also keeps apkText uncompressed, so its bytes
                // appear literally in the APK.
                e.setMethod(ZipEntry.STORED);
                e.setSize(bytes.length);
                CRC32 crc = new CRC32();
                crc.update(bytes);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(bytes);
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // The zip written above becomes the package's source and public source path.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        // SigningInfo has no public constructor, so Robolectric creates it, and its shadow is
        // given one signature built from the package name's bytes.
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(new Signature[]{new Signature(name.getBytes())});
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Waits up to 20 s of real time (Robolectric fakes sleep and the clocks) for the app's threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each round runs the main looper and then blocks 20 ms on a latch that nobody counts
        // down, which is real waiting; 1000 rounds give the 20 s limit. The final assert fails the
        // test on timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            new CountDownLatch(1).await(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Delivers a system broadcast to the manifest receivers its data matches, as the system does
     * (Robolectric's own delivery drops the filters' data schemes).
     */
    public static void systemBroadcast(Application app, Intent intent) throws Exception {
        // queryBroadcastReceivers matches the action and data, for example the package: scheme.
        // Each matching receiver is created by reflection with its no-argument constructor and
        // called directly on this thread.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }

    /** Runs the service that the last broadcast started, as the system would. */
    private Service runStartedService(Class<? extends Service> type) {
        // The idle lets a service start queued on the main looper be recorded first.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null && !started.getComponent().getClassName().equals(type.getName())) ;
        // create and then startCommand with flags 0 and start id 1 run onCreate and onStartCommand
        // as for a first start.
        return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
    }

    /** Delivers PACKAGE_ADDED and runs the install scan it starts until its result has reached the receivers. */
    private void install(String name) throws Exception {
        systemBroadcast(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
        Service service = runStartedService(BDScanOnInstallService.class);
        // The install scan stops itself when it is done; the extra idle then delivers what it
        // queued on the main thread, such as its result broadcast.
        await(() -> shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installScanCountsAnInfectedAppUntilItsRemovalAndLeavesTheStorageResults() throws Exception {
        // One storage result is seeded so the test can check that app scans leave the file count
        // alone.
        CydeRelApp.getInstance().setStorageScanResults(new ArrayList<>(List.of(new ScanItem("/sdcard/eicar.com", 1, "Eicar-Test-Signature"))));
        installEicarApp(app, "com.example.eicar");
        install("com.example.eicar");
        assertEquals(1, CydeRelApp.getInstance().getMaliciousAppCount());
        assertEquals(1, CydeRelApp.getInstance().getMaliciousFileCount());

        installApp(app, "com.example.clean", "nothing to see");
        install("com.example.clean");
        // A clean install changes neither count.
        assertEquals(1, CydeRelApp.getInstance().getMaliciousAppCount());
        assertEquals(1, CydeRelApp.getInstance().getMaliciousFileCount());

        // The removal alone, with no new scan, takes the infected app out of the count.
        systemBroadcast(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.eicar")));
        assertEquals(0, CydeRelApp.getInstance().getMaliciousAppCount());
    }

    @Test
    public void mediaMountScansTheStorageAndBroadcastsItsResults() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/test");
        folder.mkdirs();
        // One infected and one clean file, so the results must tell them apart.
        Files.writeString(new File(folder, "eicar.com").toPath(), EICAR);
        Files.writeString(new File(folder, "notes.txt").toPath(), "nothing to see");
        systemBroadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        Service service = runStartedService(BDScanOnMountService.class);

        await(() -> shadowOf(service).isStoppedBySelf());
        List<ScanItem> items = new ArrayList<>();
        // Result lists are gathered from every result broadcast sent during the scan. The expected
        // outcome is two items, with code 1 only for eicar.com.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.lantavia.scanner.ON_MOUNT_SCAN_RESULT".equals(i.getAction()))
                items.addAll((ArrayList<ScanItem>) i.getSerializableExtra("RESULT_LIST"));
        assertEquals(2, items.size());
        for (ScanItem item : items)
            assertEquals(item.path.endsWith("eicar.com") ? 1 : 0, item.code);
        assertTrue(ScanState.getInstance(app).getLastScanTime() > 0);
    }

    @Test
    public void eachMountScanInTheProcessShowsItsScanningStatus() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Reads the title of the first posted notification each time it is called.
        Supplier<String> title = () -> String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.title"));
        // Two rounds in one process: the second scan must show the scanning title again rather
        // than keep the no-malware title from the first.
        for (int scan = 0; scan < 2; scan++) {
            app.sendBroadcast(new Intent("com.lantavia.scanner.ON_MOUNT_SCAN_PROGRESS"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.main_av_on_scan_started_notification) + "... ", title.get());
            // An empty result list ends the scan with the no-malware title; the title does not
            // change at once, hence the wait.
            app.sendBroadcast(new Intent("com.lantavia.scanner.ON_MOUNT_SCAN_RESULT").putExtra("RESULT_LIST", new ArrayList<ScanItem>()));
            await(() -> app.getString(R.string.no_malware).equals(title.get()));
        }
    }

    @Test
    public void mountWithinThreeMinutesOfBootDoesNotScan() throws Exception {
        // The boot broadcast just before the mount puts the mount inside the three-minute window,
        // so the started service stops itself at once without scanning.
        systemBroadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        systemBroadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        Service service = runStartedService(BDScanOnMountService.class);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

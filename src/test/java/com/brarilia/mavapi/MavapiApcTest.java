/*
 * Robolectric test of MavapiAPC's cloud lookup against a local CloudQueryServer stub, whose
 * knownBad map assigns a detection name to a SHA-256 hash. install() writes a small zip as the APK
 * and registers it with the shadow package manager together with a signer certificate. The test
 * loads the certificate database from the stub mirror, initialises MavapiAPC and waits for its
 * callback, then runs the installed-package and stored-file queries on another thread. stop()
 * resets MavapiAPC's static context and key and the base-URL property, so later tests start fresh.
 */
package com.brarilia.mavapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.brarilia.mavapi.utils.Hashes;
import com.cyderel.stubs.CloudQueryServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MavapiApcTest {
    final Context context = RuntimeEnvironment.getApplication();
    final CloudQueryServer cloud;

    /**
     * The stub server starts in the constructor, so each test instance has its own server, which
     * stop() ends.
     */
    public MavapiApcTest() throws Exception {
        cloud = new CloudQueryServer();
    }

    @After
    public void stop() {
        cloud.stop();
        System.clearProperty("mavapi.apc.baseUrl");
        // These are static fields that outlive the test instance, so they are set back to fixed
        // values and the next test does not inherit this one's.
        MavapiAPC.appContext = null;
        MavapiAPC.apiKey = "YOUR-API-KEY-HERE";
        KoinContextHandler.INSTANCE.stop();
    }

    @Test
    public void cloudQueryMarksTheListedAppInfectedAndTheWhitelistedSignerClean() throws Exception {
        // A signer certificate taken from the stubs; the test expects the certificate database
        // loaded below to make an app signed with it clean.
        byte[] trustedCert = Files.readAllBytes(Paths.get("stubs/mavapi/trusted-signer.der"));
        File trustedApk = install("com.example.trusted", trustedCert, true);
        // Three arbitrary bytes as the signer and no certificate in the APK, so this app gets no
        // trust from its signer and is judged by the hash entered next.
        File listedApk = install("com.example.listed", new byte[]{1, 2, 3}, false);
        // The stub reports this file's SHA-256 as Android.Trojan.Listed.
        cloud.knownBad.put(Hashes.sha256File(listedApk), "Android.Trojan.Listed");
        // Set before initialisation, so MavapiAPC sends its queries to the stub.
        System.setProperty("mavapi.apc.baseUrl", cloud.url());
        // Loads the certificate database from the stub mirror; true means it was read.
        assertTrue(MavapiAPC.reloadAVKCCert(new File("stubs/mavapi/mirror/avkccert-common-int/avkccert.db").getAbsolutePath(), context));

        CompletableFuture<Boolean> synced = new CompletableFuture<>();
        // The callback excludes no package, so both installed apps take part in the sync, and
        // onFinished completes the future with its success flag.
        MavapiAPC.initialize(context, "YOUR_MAVAPI_APC_API_KEY", new MavapiAPC.InitializationCallback() {
            public boolean onExcludePackage(PackageInfo info) { return false; }
            public void onFinished(boolean ok) { synced.complete(ok); }
        });
        // Waits up to 30 seconds for the sync to finish, and requires that it succeeded.
        assertTrue(synced.get(30, TimeUnit.SECONDS));
        // The synchronous query runs on a common-pool thread, not the test thread; query() turns
        // its checked exceptions into unchecked ones.
        Map<String, MavapiAPC.Result> installed = CompletableFuture.supplyAsync(() -> query(() ->
                MavapiAPC.queryInstalledAPKsSync(Arrays.asList("com.example.trusted", "com.example.listed")))).get();
        assertEquals(MavapiAPC.Result.CLEAN, installed.get("com.example.trusted").getStatus());
        assertEquals(MavapiAPC.Result.INFECTED, installed.get("com.example.listed").getStatus());
        assertEquals("Android.Trojan.Listed", installed.get("com.example.listed").getDetection());

        // Stored files: ApkTools lets the APK-shaped zip through and drops a text file.
        File text = new File(context.getFilesDir(), "notes.apk");
        // A file with an .apk name but non-zip content, so the filter must judge the content and
        // not the extension.
        Files.writeString(text.toPath(), "not an archive");
        Map<String, MavapiAPC.Result> stored = CompletableFuture.supplyAsync(() -> query(() ->
                MavapiAPC.queryStoredAPKs(Arrays.asList(listedApk.getPath(), trustedApk.getPath(), text.getPath())))).get();
        assertEquals(MavapiAPC.Result.INFECTED, stored.get(listedApk.getPath()).getStatus());
        assertEquals(MavapiAPC.Result.CLEAN, stored.get(trustedApk.getPath()).getStatus());
        // The filtered file gets no entry at all, not an error result.
        assertFalse(stored.containsKey(text.getPath()));
    }

    interface Query { Map<String, MavapiAPC.Result> run() throws Exception; }

    /**
     * Rethrows any checked exception as a RuntimeException, so the call fits a Supplier lambda.
     */
    static Map<String, MavapiAPC.Result> query(Query q) {
        try {
            return q.run();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Installs a package whose APK holds a manifest, a dex and, when certInApk, its signer's certificate. */
    private File install(String name, byte[] signer, boolean certInApk) throws Exception {
        File apk = new File(context.getFilesDir(), name + ".apk");
        // Each entry holds the package name plus the entry name as bytes, so every package's APK
        // differs; only META-INF/CERT.RSA holds the signer bytes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : certInApk ? new String[]{"AndroidManifest.xml", "classes.dex", "META-INF/CERT.RSA"}
                    : new String[]{"AndroidManifest.xml", "classes.dex"}) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.endsWith(".RSA") ? signer : (name + entry).getBytes());
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = apk.getPath();
        // Created through Robolectric's shadow, which lets the test set the single signature to
        // the same signer bytes.
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(new Signature[]{new Signature(signer)});
        // Registered with the shadow package manager, so installed-package queries find it with
        // sourceDir pointing at the zip.
        shadowOf(context.getPackageManager()).installPackage(info);
        return apk;
    }
}

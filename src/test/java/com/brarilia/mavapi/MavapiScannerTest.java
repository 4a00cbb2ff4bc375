/*
 * Robolectric tests of MavapiScanner after the SDK is initialised with a default MavapiConfig;
 * initialize() is also used by MavapiUpdateTest. One test scans a file holding EICAR and a plain
 * text file, then checks the detection, the engine and VDF versions, and that the scanner count is
 * back to 0 after destroy. The other shows the scanner constructor failing with a MavapiException
 * code when definitions or the key are missing, and the updater refusing to run without the key.
 */
package com.brarilia.mavapi;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MavapiScannerTest {
    /**
     * The test expects the engine to report a file holding this text as Eicar-Test-Signature.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    /** Initialises the SDK with its default folders; the test's own key and the stubs' VDF when asked. */
    static MavapiConfig initialize(Context context, boolean key, boolean vdf, MavapiConfig.UpdateServer... servers) throws Exception {
        // The folders come from the builder's defaults; update servers are set only when some are
        // given, so with none the builder keeps its own list.
        MavapiConfig.Builder builder = new MavapiConfig.Builder(context);
        if (servers.length > 0) builder.setUpdateServers(servers);
        MavapiConfig config = builder.build();
        // The key folder is created first so the key file can be written. Mavapi.initialize must
        // return true even when the key or the VDF is left out, and the second test relies on
        // that.
        new File(config.getKeyPath()).mkdirs();
        if (key) Files.writeString(Paths.get(config.getKeyPath(), "test.key"), "key placed by the test");
        // Copies only xbv00001.vdf into the config's VDF folder; Files.copy without options throws
        // if that file is already there.
        if (vdf) Files.copy(Paths.get("stubs/mavapi/mirror/axvdf-common-int/xbv00001.vdf"), Paths.get(config.getVDFPath(), "xbv00001.vdf"));
        assertEquals(true, Mavapi.initialize(context, config));
        return config;
    }

    @Test
    public void reportsTheEicarFileInfectedAndTheOtherClean() throws Exception {
        initialize(context, true, true);
        File eicar = new File(context.getFilesDir(), "eicar.com");
        File clean = new File(context.getFilesDir(), "notes.txt");
        Files.writeString(eicar.toPath(), EICAR);
        Files.writeString(clean.toPath(), "nothing to see");
        List<MavapiCallbackData> completed = new ArrayList<>();
        MavapiScanner scanner = new MavapiScanner();
        scanner.setScannerListener(new MavapiScanner.ScannerListener() {
            public void onScanComplete(MavapiCallbackData data) { completed.add(data); }
            public void onScanError(MavapiCallbackData data) { fail(data.getFilePath()); }
        });
        // Both scan overloads are used, one with a path and one with a MavapiCallbackData. The
        // assertions below rely on the completions arriving in call order.
        scanner.scan(eicar.getPath());
        scanner.scan(new MavapiCallbackData(clean.getPath()));
        assertEquals("8.3.64.0", scanner.getEngineVersion());
        assertEquals("8.19.30.2", scanner.getVdfVersion());
        scanner.destroy();

        assertEquals(2, completed.size());
        MavapiMalwareInfo detection = completed.get(0).getMalwareInfos().get(0);
        assertEquals("Eicar-Test-Signature", detection.getName());
        assertEquals("virus", detection.getType());
        // A clean file completes with null malware infos and error code 0, which is the case
        // ScanEngine maps to code 0.
        assertNull(completed.get(1).getMalwareInfos());
        assertEquals(0, completed.get(1).getErrorCode());
        // Counts live scanners, which is 0 once the only one is destroyed.
        assertEquals(0, MavapiScanner.getScannerCount());
    }

    @Test
    public void withoutVdfOrKeyTheEngineRefusesToStart() throws Exception {
        initialize(context, true, false);
        // With the key but no VDF, creating a scanner throws with code 8.
        assertEquals(8, initError());

        // Reads Mavapi.config directly, since the test shares the SDK's package.
        new File(Mavapi.config.getKeyPath(), "test.key").delete();
        // Without the key the code becomes 101, and Updater.download reports an invalid licence.
        assertEquals(101, initError());
        assertEquals(UpdaterResult.ERROR_INVALID_LICENSE, new Updater().download());
        // A constructor that throws leaves no live scanner counted.
        assertEquals(0, MavapiScanner.getScannerCount());
    }

    private static int initError() {
        try {
            // Creating and destroying at once returns 0 when the engine can start, and the
            // MavapiException's code otherwise.
            new MavapiScanner().destroy();
            return 0;
        } catch (MavapiException e) {
            return e.code;
        }
    }
}

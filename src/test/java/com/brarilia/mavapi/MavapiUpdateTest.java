/*
 * Robolectric tests of the definitions updater and its update-info parser. The first test serves a
 * temp folder, holding the stub VDF and certificate database, through a local UpdateMirror. It
 * initialises the SDK with that mirror as its only server and runs Updater.download three times: a
 * first install, an up-to-date check, and a published update whose certificate file is changed
 * afterwards. The last must fail and leave the old VDF in place with no .bak or .tmp files. The
 * second test parses a hand-written update-info document.
 */
package com.brarilia.mavapi;

import android.content.Context;

import com.brarilia.mavapi.update.UpdateInfoParser;
import com.brarilia.mavapi.update.model.ModuleEntry;
import com.cyderel.stubs.UpdateMirror;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MavapiUpdateTest {
    UpdateMirror mirror;

    @After
    public void stop() {
        if (mirror != null) mirror.stop();
        KoinContextHandler.INSTANCE.stop();
    }

    @Test
    public void installsFromTheMirrorThenIsUpToDateAndRollsBackABadFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A new temp folder on every run, so the served files can be changed without touching the
        // stubs.
        Path served = Files.createTempDirectory("mirror");
        Path vdf = served.resolve("axvdf-common-int/xbv00001.vdf"), cert = served.resolve("avkccert-common-int/avkccert.db");
        Files.createDirectories(vdf.getParent());
        Files.createDirectories(cert.getParent());
        Files.copy(Paths.get("stubs/mavapi/mirror/axvdf-common-int/xbv00001.vdf"), vdf);
        Files.copy(Paths.get("stubs/mavapi/mirror/avkccert-common-int/avkccert.db"), cert);
        mirror = new UpdateMirror(served);
        // Key placed but no VDF, so the first download is what installs the definitions.
        MavapiConfig config = MavapiScannerTest.initialize(context, true, false, new MavapiConfig.UpdateServer(mirror.url()));
        File localVdf = new File(config.getVDFPath(), "xbv00001.vdf");
        byte[] firstVdf = Files.readAllBytes(vdf);

        assertEquals(UpdaterResult.DONE, new Updater().download());
        assertArrayEquals(firstVdf, Files.readAllBytes(localVdf.toPath()));
        // The certificate database is installed in the install path, not the VDF path.
        assertArrayEquals(Files.readAllBytes(cert), Files.readAllBytes(Paths.get(config.getInstallPath(), "avkccert.db")));
        MavapiScanner scanner = new MavapiScanner();
        // A new scanner reads the downloaded VDF, which reports version 8.19.30.2.
        assertEquals("8.19.30.2", scanner.getVdfVersion());
        scanner.destroy();

        // The mirror content is unchanged, so there is nothing to fetch.
        assertEquals(UpdaterResult.UP_TO_DATE, new Updater().download());

        // New definitions are published, then avkccert.db is damaged on the mirror.
        Files.writeString(vdf, new String(firstVdf).replace("VERSION 8.19.30.2", "VERSION 8.19.31.0"));
        Files.writeString(cert, "# published\n");
        // publish() runs while cert holds one content, and the next line changes it, so the mirror
        // then serves a certificate file that differs from the published one.
        mirror.publish();
        Files.writeString(cert, "# damaged after publishing\n");
        // The whole update fails, and the new VDF is not kept: the local file still holds the
        // first bytes.
        assertEquals(UpdaterResult.ERROR_DOWNLOAD, new Updater().download());
        assertArrayEquals(firstVdf, Files.readAllBytes(localVdf.toPath()));
        // No .bak or .tmp file may be left in the install path after the failed update.
        try (Stream<Path> left = Files.list(Paths.get(config.getInstallPath()))) {
            assertFalse(left.anyMatch(p -> p.toString().endsWith(".bak") || p.toString().endsWith(".tmp")));
        }
        // The module's .info file is still present after the failed update.
        assertTrue(new File(config.getInstallPath(), "axvdf-common-int.info").exists());
    }

    @Test
    public void aSha256ChecksumOfAnotherTypeIsSkippedAndTheRestOfTheModuleRead() throws Exception {
        // The SHA256 checksum of type HEADER on a.vdf is skipped instead of ending the parse, so
        // b.vdf after it is still read.
        ModuleEntry module = UpdateInfoParser.parse("<UPDATE>\n<MODULE NAME=\"axvdf-common-int\">\n"
                + "<FILE><NAME value=\"a.vdf\"/><CHECKSUM type=\"HEADER\" algorithm=\"SHA256\" value=\"00ff\"/>"
                + "<FILESIZE value=\"12\"/></FILE>\n"
                + "<FILE><NAME value=\"b.vdf\"/><FILESIZE value=\"34\"/></FILE>\n"
                + "</MODULE>\n</UPDATE>\n");

        // files is keyed by file name, and each entry keeps the size from its FILESIZE element.
        assertEquals(2, module.files.size());
        assertEquals(12, module.files.get("a.vdf").fileSize);
        assertEquals(34, module.files.get("b.vdf").fileSize);
    }
}

package com.cyderel.mobile.mobilesecurity;

import android.app.Application;

import com.cyderel.account.LicenseTools;
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.ResponseHandler;
import com.cyderel.coredevelmodule.logmodule.log_db.LogEntity;
import com.cyderel.coredevelmodule.logmodule.log_domain.Log;
import com.cyderel.coredevelmodule.logmodule.log_usecase.LogInteractors;
import com.cyderel.utils.filesystem.FieManager;
import com.cyderel.utils.filesystem.FileIOManager;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.cyderel.utils.logging.ExceptionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.Koin;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static kotlin.jvm.JvmClassMappingKt.getKotlinClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CydeRelAppTest {

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    @Test
    public void bootsFromTheManifestWithKoinAndLogging() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CydeRelApp);
        assertSame(app, CydeRelApp.getInstance());
        assertSame(app, LicenseTools.ctx);

        Koin koin = KoinContextHandler.INSTANCE.get();
        assertNotNull(koin.get(getKotlinClass(ResponseHandler.class), null, null));
        LogInteractors logs = koin.get(getKotlinClass(LogInteractors.class), null, null);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> logs.getAddLog().invoke(new Log("boot", "started", 1234L), c));
        List<LogEntity> stored = (List<LogEntity>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> logs.getGetAllLogs().invoke(c));
        assertEquals(1234L, stored.get(0).getTime());

        assertNotNull(ExceptionManager.instance);
        EventsLoggingManager.WriteEventWithTimestamp("boot", EventTypes.EVENT_TYPE.values()[0]);
        assertEquals("boot", EventsLoggingManager.instance
                .GetLogsByType(EventTypes.EVENT_TYPE.values()[0]).get(0).eventText);
    }

    /** How many of this process's file descriptors are open on the file (Linux lists them in /proc). */
    static long handlesOn(File file) throws IOException {
        Path target = file.getCanonicalFile().toPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(target);
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void aLogFileWithoutAFolderIsCreatedAndItsStreamsAllCloseWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FieManager.CreateFie(app, "plain.log");
        File file = new File(app.getFilesDir(), "plain.log");
        assertTrue(file.exists());

        FileIOManager io = new FileIOManager(app, "plain.log");
        io.OpenFile(FileIOManager.ACCES_FLAGS.READ);
        io.CloseFile();
        assertEquals(0, handlesOn(file));

        io.OpenFile(FileIOManager.ACCES_FLAGS.READ_WRITE);
        io.WriteStringToFile("line");
        assertEquals("line", io.GetTextFromFile());
        io.CloseFile();
        assertEquals(0, handlesOn(file));
    }
}

package tmpx;
import org.junit.Test;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.cyderel.mobile.backup.onlinedrive.*;
import com.cyderel.stubs.OnlineDriveServer;
import java.io.File;
import java.nio.file.Files;
@RunWith(RobolectricTestRunner.class)
public class ExpTest {
  @After public void stopKoin() { org.koin.core.context.KoinContextHandler.INSTANCE.stop(); }
  @Test public void t() throws Exception {
    File store = Files.createTempDirectory("od").toFile();
    OnlineDriveServer s = new OnlineDriveServer(store, "me@example.org", "secret", 1000).start();
    System.setProperty("cyderel.od.host", s.host());
    FileUtil fu = new FileUtil(RuntimeEnvironment.getApplication());
    fu.login("me@example.org", "secret", "d1", null);
    File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.bin");
    byte[] data = new byte[150000]; new java.util.Random(1).nextBytes(data); Files.write(local.toPath(), data);
    System.out.println("quota " + fu.isQuotaKnown() + " " + fu.getQuotaKb() + " " + fu.getUsageKb());
    System.out.println("upload " + fu.upload(local.getPath(), "/files/x"));
    FileListing.FileEntry[] e = fu.listEntries("/D1/files/x");
    System.out.println("list " + (e == null ? null : e.length + " " + e[0].name + " " + e[0].size));
    File back = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.bin");
    System.out.println("download " + fu.downloader.download(back.getPath(), "/D1/files/x/a.bin") + " " + java.util.Arrays.equals(data, Files.readAllBytes(back.toPath())));
    System.out.println("quota " + fu.isQuotaKnown() + " " + fu.getQuotaKb() + " " + fu.getUsageKb());
    s.stop();
  }
}

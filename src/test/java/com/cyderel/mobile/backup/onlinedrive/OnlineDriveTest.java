/*
 * Runs the app's online-drive backup and restore end to end under Robolectric. setUp starts a
 * local drive server and account server and points the app at them through system properties. It
 * also routes plain http to a local socket that redirects every request to https, stores a login,
 * resets the app's statics, writes photos and documents to external storage, and registers a media
 * provider that lists the photos. Tests click through the activities or call operations directly,
 * then use await, which pumps the main looper while background threads work, until files appear on
 * the server or the device. stored maps a local file to its server copy; tearDown waits out
 * running operations before stopping everything.
 */
package com.cyderel.mobile.backup.onlinedrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderel.account.AccountTools;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.BackupService;
import com.cyderel.mobile.backup.BackupTest;
import com.cyderel.mobile.backup.onlinedrive.FileListing.FileEntry;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.backup.AddBackupItemActivity;
import com.cyderel.mobile.mobilesecurity.backup.AddRestoreItemActivity;
import com.cyderel.mobile.mobilesecurity.backup.BackupCustomTabsActivity;
import com.cyderel.mobile.mobilesecurity.backup.BackupFragment;
import com.cyderel.mobile.mobilesecurity.backup.BackupProgressActivity;
import com.cyderel.mobile.mobilesecurity.backup.FileExplorerActivity;
import com.cyderel.mobile.mobilesecurity.backup.ODBackupOperation;
import com.cyderel.mobile.mobilesecurity.backup.ServerFileExplorerActivity;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.BackupEndpoints;
import com.cyderel.stubs.OnlineDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The online drive against its stand-in: photos and a chosen folder backed up from the Backup
 * tab, the drive browsed and restored from the Restore tab, and a hostile entry refused.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDriveTest {

    Application app;
    OnlineDriveServer od;
    AccountServer account;
    /**
     * Loopback socket that answers the connection check; its port becomes http.proxyPort.
     */
    ServerSocket internet;
    File ext;
    /**
     * photos are what Media lists. docs are everything the Docs folder and the brief.txt pick must
     * put on the server.
     */
    File[] photos;
    File[] docs;

    /** The device's media store: the photos the test made. */
    public static class Media extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates reads what setUp added; setUp clears
         * it because it outlives a test in the JVM.
         */
        static final List<String> images = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Only uris under /external/images get rows; any other uri gets an empty cursor with
            // just the DATA column.
            if (uri.getPath().startsWith("/external/images")) for (String p : images) c.addRow(new Object[]{p});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Serves a temporary directory for this login. The quota of 10240 is what the tests later
        // expect as "10 MB" on the backup tab and as 10240 * 1024 on the debug screen.
        od = new OnlineDriveServer(Files.createTempDirectory("od").toFile(), "me@example.org", "secret", 10240).start();
        // The app takes the drive host from this property, so every drive call goes to the local
        // server.
        System.setProperty("cyderel.od.host", od.host());
        // The web page of the connection check, through the JVM's proxy setting: moved to https.
        internet = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Reads up to 4096 bytes of each request, answers 301 to https and closes the socket. Once
        // internet is closed, accept throws and isClosed ends the loop.
        new Thread(() -> {
            while (!internet.isClosed()) {
                try (Socket s = internet.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 301 Moved\r\nLocation: https://localhost/\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (Exception e) {
                    // closed
                }
            }
        }).start();
        // The JVM's plain http goes through this proxy setting to the socket above.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(internet.getLocalPort()));
        account = new AccountServer();
        // The account lists one device, d1, which the restore tab shows and the credentials below
        // name.
        BackupEndpoints.register(account).addDevice("d1", "Pixel", "MOBILE");
        account.start();
        BackupTest.storeBackupLogin(app, account);
        // commit writes synchronously, so the password is in place before the services start.
        android.content.SharedPreferences.Editor login = app.getSharedPreferences("license.dat", 0).edit();
        LicenseTools.setPasswd(login, "secret");
        login.commit();

        // The app's own statics outlive a test in this JVM.
        BackupManager.instance = null;
        ODBackupManager.theInstance = null;
        BackupService.wakeLock = null;
        OnlineDriveWebServices.sessionHash = null;
        AccountTools.associatedDevicesListEnabledOne = null;

        ext = Environment.getExternalStorageDirectory();
        // 70000 and 1200 bytes give one multi-kilobyte photo and one small one; stored maps them
        // under photos.
        photos = new File[]{write("DCIM/Camera/a.jpg", 70000), write("DCIM/Camera/b.jpg", 1200)};
        // A space and accented names check that paths survive both upload and restore.
        docs = new File[]{write("Docs/notes.txt", 300), write("Docs/old/report.pdf", 65536), write("Docs/Été/café.jpg", 500), write("Büro Akten/brief.txt", 700)};
        // akte.txt shares brief.txt's folder but is never picked, so only the folder backup at the
        // end of the first test puts it on the server.
        write("Büro Akten/akte.txt", 900);
        Media.images.clear();
        for (File p : photos) Media.images.add(p.getPath());
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The storage permissions are granted so the app can read the files above and write the
        // restored ones.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Runs last, after servers, login, files and media provider exist.
        BackupTest.startServices(app);
    }

    @After
    public void tearDown() throws Exception {
        // Waits at most 500 × 20 ms = 10 s for running operations to end before the servers go
        // away under them.
        for (int i = 0; i < 500 && running(); i++) Thread.sleep(20);
        od.stop(500);
        account.stop();
        internet.close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("cyderel.od.host");
        KoinContextHandler.INSTANCE.stop();
    }

    /**
     * Either list may still be null when no operation has been made, so both are checked before
     * copying.
     */
    boolean running() {
        List<ODBackupOperation> ops = new ArrayList<>();
        if (ODBackupManager.activeOperations != null) ops.addAll(ODBackupManager.activeOperations);
        if (ODBackupManager.activeRestoreOperations != null) ops.addAll(ODBackupManager.activeRestoreOperations);
        return ops.stream().anyMatch(op -> op.getState() == ODBackupOperation.STATE_RUNNING);
    }

    File write(String path, int size) throws Exception {
        File f = new File(ext, path);
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // The size seeds Random, so each file's bytes are fixed for a run, and files of different
        // sizes differ.
        new java.util.Random(size).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Polls up to 1000 times, 20 ms apart (about 20 s), idling the main looper each round so
     * posted UI updates and callbacks run. A last idle precedes the final check, which fails with
     * "timed out".
     */
    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The stand-in's copy of a local file in this device's folder (D1): its path without the first folder. */
    File stored(String category, File local) {
        // Splitting on '/' and dropping the first two segments, [p0, p1, Camera, a.jpg] becomes
        // D1/photos/Camera/a.jpg under od.root.
        String[] parts = local.getPath().split("/");
        return new File(od.root, "D1/" + category + "/" + String.join("/", java.util.Arrays.copyOfRange(parts, 2, parts.length)));
    }

    View row(ListView list, String label) {
        // populateItems lays out the adapter's rows as children so they can be searched and
        // clicked.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.BKtextViewItemLabel);
            // Backup item rows and file explorer rows keep their label in different views.
            if (text == null) text = row.findViewById(R.id.BKODtextViewItemLabel);
            if (label.equals(text.getText().toString())) return row;
        }
        throw new AssertionError("no row " + label);
    }

    /** Backup tab: photos and the Docs folder (picked in the file explorer) are chosen and backed up. */
    BackupFragment backUpFromTheBackupTab(ActivityController<BackupCustomTabsActivity> tabs) throws Exception {
        // The first fragment of the tabs activity is the backup tab.
        BackupFragment fragment = (BackupFragment) tabs.get().getSupportFragmentManager().getFragments().get(0);
        fragment.getView().findViewById(R.id.BKbuttonAddItem).performClick();
        // Robolectric records started activities instead of launching them, so each one is built
        // from its intent by hand and its result delivered with receiveResult.
        Intent chooser = shadowOf(tabs.get()).getNextStartedActivityForResult().intent;
        AddBackupItemActivity add = Robolectric.buildActivity(AddBackupItemActivity.class, chooser).setup().get();
        ListView items = add.findViewById(R.id.BKlistViewItemsToBackup);
        row(items, "Images").findViewById(R.id.whole_row).performClick();
        row(items, app.getString(R.string.select_files)).findViewById(R.id.whole_row).performClick();

        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(FileExplorerActivity.class.getName(), pick.getComponent().getClassName());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, pick).setup().get();
        ListView files = explorer.findViewById(android.R.id.list);
        // Opens Büro Akten, ticks brief.txt, goes back up one level and ticks the whole Docs
        // folder, so the selection spans two folders.
        row(files, "Büro Akten").performClick();
        row(files, "brief.txt").findViewById(R.id.BKODcheckBoxItemSelected).performClick();
        explorer.onBackPressed();
        row(files, "Docs").findViewById(R.id.BKODcheckBoxItemSelected).performClick();
        explorer.findViewById(R.id.buttonOK).performClick();
        // Hands the explorer's selection back to the chooser as if the explorer had returned it.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        row(items, "Docs").findViewById(R.id.whole_row).performClick();
        row(items, "brief.txt").findViewById(R.id.whole_row).performClick();
        // The three operations are Images, Docs and brief.txt.
        assertEquals(3, BackupFragment.odbkManager.getActiveOperationCount());

        add.findViewById(R.id.BKbuttonBackup).performClick();
        shadowOf(tabs.get()).receiveResult(chooser, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // Done when the local Docs file still exists, the server holds the largest doc, brief.txt
        // and the small photo, nothing runs, and a last-backup time is recorded.
        await(() -> docs[1].exists() && stored("files", docs[1]).exists() && stored("files", docs[3]).exists() && stored("photos", photos[1]).exists() && !running()
                && ODBackupManager.getLastBackupTimestamp() > 0);
        return fragment;
    }

    @Test
    public void backupTabBacksUpPhotosAndAChosenFolderAndShowsTheQuota() throws Exception {
        ActivityController<BackupCustomTabsActivity> tabs = Robolectric.buildActivity(BackupCustomTabsActivity.class).setup();
        BackupFragment fragment = backUpFromTheBackupTab(tabs);

        for (File f : photos) assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(stored("photos", f).toPath()));
        for (File f : docs) assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(stored("files", f).toPath()));

        long usedKb = 0;
        // 70000 + 1200 + 300 + 65536 + 500 + 700 = 138236 bytes, rounded up to 135 KB, since 135 ×
        // 1024 = 138240. akte.txt is not yet on the server.
        for (File f : new File[]{photos[0], photos[1], docs[0], docs[1], docs[2], docs[3]}) usedKb += f.length();
        usedKb = (usedKb + 1023) / 1024;
        // Built with the same format as the fragment, so the text must match exactly.
        String line = app.getString(R.string.od_quota_used, ODBackupOperation.getSizeAsString(usedKb * 1024), "10 MB");
        TextView quota = fragment.getView().findViewById(R.id.BKtextViewStorageValue);
        await(() -> quota.getVisibility() == View.VISIBLE && line.equals(quota.getText().toString()));

        ListView progress = fragment.getView().findViewById(R.id.BKlistViewItems);
        shadowOf(progress).populateItems();
        // Row 1 is the photo operation, which reports its count; row 2 is the Docs folder.
        assertEquals("2 images", ((TextView) progress.getChildAt(1).findViewById(R.id.BKtextViewState)).getText().toString());
        assertEquals("Docs", ((TextView) progress.getChildAt(2).findViewById(R.id.BKtextViewProgressItemLabel)).getText().toString());

        // A folder backup of the single file's folder lands in the same tree.
        new ODBackupOperationFolder(app, new Node(docs[3].getParentFile())).doBackup();
        assertEquals(java.util.Set.of("brief.txt", "akte.txt"), java.util.Set.of(stored("files", docs[3]).getParentFile().list()));
    }

    @Test
    public void withNobodyListeningTheServiceReportsTheBackupInANotification() throws Exception {
        // Started as the app starts it, which makes its wake lock.
        Robolectric.buildService(ODBackupService.class).create().startCommand(0, 1);
        // Logs in as device d1 and queues the manager's first operation before the service is sent
        // its command.
        ODBackupManager manager = ODBackupManager.getInstance(app);
        manager.setCredentials("me@example.org", "secret", "d1", null, "Pixel");
        manager.addActiveOperation(ODBackupManager.operations.get(0));
        BackupTest.send(app, ODBackupService.class, 3);
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        // Passes once any notification carries backup_OK as its text.
        await(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> app.getString(R.string.backup_OK).equals(String.valueOf(n.extras.getCharSequence("android.text")))));
        // a.jpg under photos shows that the queued operation was the photo backup.
        assertTrue(stored("photos", photos[0]).exists());
        // The wake lock made at start must be released once the backup finishes.
        await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aDriveServerThatIsDownFailsTheCallInsteadOfHanging() throws Exception {
        int closed;
        // Binding a free port and closing it at once leaves a port where connections are refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        // tearDown clears the setting.
        System.setProperty("cyderel.od.host", "localhost:" + closed);
        OnlineDrive drive = new OnlineDrive("me@example.org", "secret", null, app);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Runs on its own thread with a 20 s limit, so a hang fails with TimeoutException
            // instead of blocking the suite. The result must be false.
            assertFalse(executor.submit(drive.webServices::DetermineServer).get(20, TimeUnit.SECONDS));
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void restoreTabBrowsesTheDriveAndRestoresTheDeletedFiles() throws Exception {
        ActivityController<BackupCustomTabsActivity> tabs = Robolectric.buildActivity(BackupCustomTabsActivity.class).setup();
        backUpFromTheBackupTab(tabs);
        // The originals are removed so the restore must bring them back from the server.
        for (File f : photos) Files.delete(f.toPath());
        for (File f : docs) Files.delete(f.toPath());

        BackupCustomTabsActivity activity = tabs.get();
        ListView devices = activity.findViewById(R.id.lvDeviceList);
        // The device list fills in only after the account server answers.
        await(() -> devices.getAdapter() != null);
        shadowOf(devices).populateItems();
        // The first and only device is d1.
        shadowOf(devices).performItemClick(0);
        activity.findViewById(R.id.layoutRestore).findViewById(R.id.BKbuttonAddItem).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddRestoreItemActivity add = Robolectric.buildActivity(AddRestoreItemActivity.class, chooser).setup().get();
        ListView items = add.findViewById(R.id.BKlistViewItemsToBackup);
        row(items, app.getString(R.string.od_browse_drive)).findViewById(R.id.whole_row).performClick();

        Intent browse = shadowOf(add).getNextStartedActivityForResult().intent;
        ServerFileExplorerActivity explorer = Robolectric.buildActivity(ServerFileExplorerActivity.class, browse).setup().get();
        ListView drive = explorer.findViewById(android.R.id.list);
        // d1's drive root holds just the two folders the backup made.
        await(() -> drive.getAdapter() != null && drive.getAdapter().getCount() == 2);
        // The photos row only has to exist; files is the one ticked.
        row(drive, "photos");
        row(drive, "files").findViewById(R.id.BKODcheckBoxItemSelected).performClick();
        explorer.findViewById(R.id.buttonOK).performClick();
        await(explorer::isFinishing);

        shadowOf(add).receiveResult(browse, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        row(items, "Images").findViewById(R.id.whole_row).performClick();
        row(items, "files").findViewById(R.id.whole_row).performClick();
        add.findViewById(R.id.BKbuttonBackup).performClick();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // Waits for both restore operations to stop with a file count matching their source: 4 for
        // the folder, 2 for the photos.
        await(() -> ODBackupManager.activeRestoreOperations.size() == 2 && ODBackupManager.activeRestoreOperations.stream()
                .allMatch(op -> op.getState() == ODBackupOperation.STATE_STOPPED && op.getLastOperationQuantity() == (op instanceof ODBackupOperationFolder ? docs : photos).length));

        File restored = new File(ext, "example_restored_files/d1");
        for (File f : photos) {
            assertArrayEquals(Files.readAllBytes(stored("photos", f).toPath()),
                    Files.readAllBytes(new File(restored, stored("photos", f).getPath().substring(od.root.getPath().length() + 3)).toPath()));
        }
        for (File f : docs) {
            assertArrayEquals(Files.readAllBytes(stored("files", f).toPath()),
                    Files.readAllBytes(new File(restored, stored("files", f).getPath().substring(od.root.getPath().length() + 3)).toPath()));
        }
    }

    @Test
    public void aServerEntryWhosePathLeavesTheRestoreFolderIsNotWritten() throws Exception {
        File folder = new File(od.root, "D1/files");
        folder.mkdirs();
        Files.write(new File(folder, "good.txt").toPath(), "good".getBytes());
        Files.write(new File(folder, "evil.txt").toPath(), "evil".getBytes());
        // The server lists evil.txt under a name whose ../ segments climb out of the restore
        // folder.
        od.listedAs.put("/D1/files/evil.txt", "../../../../evil.txt");
        ODBackupManager.getInstance(app).setCredentials("me@example.org", "secret", "d1", null, "Pixel");
        FileEntry entry = new FileEntry();
        entry.path = "/D1";
        entry.name = "files";
        entry.type = -1;
        ODBackupOperationFolder op = new ODBackupOperationFolder(app, new ServerNode(entry));
        // Names the device folder the restore writes into, d1, as in the path checked below.
        op.operationDNAME = "d1";

        op.doRestore();

        // The refused entry marks the operation STATE_ERRORS, while good.txt is still restored.
        assertEquals(ODBackupOperation.STATE_ERRORS, op.getState());
        assertEquals("good", new String(Files.readAllBytes(new File(ext, "example_restored_files/d1/files/good.txt").toPath())));
        // Four ../ steps from .../example_restored_files/d1/files go up to files' parent, then
        // example_restored_files, ext, and ext's parent, so that is where evil.txt would have
        // landed.
        assertFalse(new File(ext.getParentFile(), "evil.txt").exists());
    }

    @Test
    public void debugScreenUploadsATestFileAndShowsTheQuota() throws Exception {
        ODBackupManager.getInstance(app).setCredentials("me@example.org", "secret", "d1", null, "Pixel");
        // 2048 bytes at the top of external storage; the upload puts it in D1/files on the server.
        File test = write("test.txt", 2048);
        BackupProgressActivity screen = Robolectric.buildActivity(BackupProgressActivity.class).setup().get();
        TextView text = screen.findViewById(R.id.tvQuotaSize);
        screen.findViewById(R.id.btnUpload).performClick();
        // The screen shows this text once the upload call returns; the file is compared only after
        // that.
        await(() -> "Last Err Code: 1".equals(text.getText().toString()));
        assertArrayEquals(Files.readAllBytes(test.toPath()), Files.readAllBytes(new File(od.root, "D1/files/test.txt").toPath()));
        screen.findViewById(R.id.btnGetQuota).performClick();
        // The quota is shown in bytes: 10240 × 1024 = 10485760.
        await(() -> ("quota: " + 10240 * 1024).equals(text.getText().toString()));
    }

    @Test
    public void localExplorerShowsGigabyteSizesAndBackInAFolderGoesUpOneLevel() throws Exception {
        try (java.io.RandomAccessFile image = new java.io.RandomAccessFile(new File(ext, "Docs/disk.img"), "rw")) {
            // 3 << 29 = 1610612736 bytes, 1.5 × 2^30, which the explorer must show as 1.5 GB.
            // setLength sets the size without writing any data.
            image.setLength(3L << 29);
        }
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        ListView list = explorer.findViewById(android.R.id.list);
        row(list, "Docs").performClick();
        assertEquals("1.5 GB", ((TextView) row(list, "disk.img").findViewById(R.id.ODtextView2)).getText().toString());

        // Inside Docs, back goes up to the top level and keeps the activity open; the DCIM row
        // proves it is the top. A second back then finishes it.
        explorer.onBackPressed();
        assertFalse(explorer.isFinishing());
        row(list, "DCIM");
        explorer.onBackPressed();
        assertTrue(explorer.isFinishing());
    }

    @Test
    public void aDownloadGoesOnPastTwoGibibytes() throws Exception {
        // 2^31 + 100 = 2147483748 bytes, beyond int range, so positions past 2 GiB must be handled
        // as long.
        long size = (2L << 30) + 100;
        byte[] zeros = new byte[OnlineDrive.CHUNK_SIZE];
        OnlineDrive drive = new OnlineDrive("me@example.org", "secret", null, app);
        // Held in an array so the anonymous class can advance it.
        long[] next = {0};
        // The drive's answers from memory, without 32768 requests: zeros at the position that follows the last chunk.
        drive.webServices = new OnlineDriveWebServices() {
            int length;

            @Override
            public boolean DownloadFileChunk(String remoteFile, long position) {
                // A request at the expected position gets up to CHUNK_SIZE bytes; with 32768
                // chunks covering 2^31 bytes, the last one is 100 bytes. Any other position gets
                // -1 and fails the call.
                length = position == next[0] ? (int) Math.min(zeros.length, size - position) : -1;
                // Advances only on success, so next ends equal to the bytes served.
                next[0] += Math.max(length, 0);
                return length >= 0;
            }

            @Override
            public int getdownChunkSize() {
                return length;
            }

            @Override
            public byte[] getdownloadedChunk() {
                // A full chunk returns the shared array; a shorter one returns a copy of its first
                // length bytes.
                return length == zeros.length ? zeros : java.util.Arrays.copyOf(zeros, length);
            }
        };
        // Written to /dev/null: the test needs no 2 GiB of disk.
        assertTrue(drive.DownloadFile("/dev/null", "/D1/files/big.img", false, null));
        // Every byte was asked for, in order, up to the full size.
        assertEquals(size, next[0]);
    }
}

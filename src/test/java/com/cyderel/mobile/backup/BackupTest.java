package com.cyderel.mobile.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderel.account.AccountTools;
import com.cyderel.mobile.backup.db.BackupContract;
import com.cyderel.mobile.backup.db.BackupDBManager;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.backup.onlinedrive.ODBackupService;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.backup.AddBackupItemActivity;
import com.cyderel.mobile.mobilesecurity.backup.AddRestoreItemActivity;
import com.cyderel.mobile.mobilesecurity.backup.BackupCustomTabsActivity;
import com.cyderel.mobile.mobilesecurity.backup.BackupFragment;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.BackupEndpoints;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    static final String CONTACTS_BULK = ".*/devices/d1/contacts/bulk";
    Application app;
    AccountServer server;
    BackupEndpoints backup;
    DeviceProviders contacts, calendar;
    BackupService service;
    long anna;
    long bob;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AccountServer();
        backup = BackupEndpoints.register(server);
        server.start();
        storeBackupLogin(app, server);
        backup.addDevice("d1", "Pixel", "MOBILE");

        // The app's own statics outlive a test in this JVM.
        BackupManager.instance = null;
        ODBackupManager.theInstance = null;
        BackupService.wakeLock = null;
        AccountTools.associatedDevicesListEnabledOne = null;

        DeviceProviders[] providers = DeviceProviders.install();
        contacts = providers[0];
        calendar = providers[1];
        anna = contacts.addContact("Anna", "Berg", "+4915100001");
        bob = contacts.addContact("Bob", "Lund", "+4915100002");
        long cal = calendar.db.insert("calendars", null, DeviceProviders.values("account_name", "me@example.org", "account_type", "com.example",
                "name", "Work", "calendar_displayName", "Work", "calendar_color", -1, "calendar_access_level", 700, "ownerAccount", "me",
                "sync_events", 1, "calendar_timezone", "UTC", "visible", 1));
        for (String title : new String[]{"Standup", "Review"}) {
            calendar.db.insert("events", null, DeviceProviders.values("calendar_id", cal, "title", title, "dtstart", 1800000000000L,
                    "dtend", 1800003600000L, "eventTimezone", "UTC", "allDay", 0, "accessLevel", 0, "availability", 0));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        service = startServices(app);
    }

    /** The stored login of user u1 on device d1, with its hrefs on the stand-in, which the app is pointed at. */
    public static void storeBackupLogin(Application app, AccountServer server) throws Exception {
        String base = server.url().substring(0, server.url().length() - 1);
        server.pointAppHere();
        String user = base + "/amis/v1/bg/users/u1";
        RetrofitUtils.persistDataInForOKResponse(new JSONObject("{\"user\":{\"username\":\"me@example.org\",\"href\":\"" + user
                + "\",\"id\":\"u1\",\"backupAccessType\":\"FULL_ACCESS\"},\"device\":{\"href\":\"" + user + "/devices/d1\",\"id\":\"d1\","
                + "\"createdAt\":\"2026-01-01\",\"subscriptionInfo\":{\"expireDate\":\"2099-01-01\",\"backupSize\":null,\"subType\":\"PAID\"}}}"), app);
    }

    /** The system creates and starts the backup service and creates the online drive's, and hands each
     *  one's binder to those binding it. */
    public static BackupService startServices(Application app) {
        BackupService backup = Robolectric.buildService(BackupService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BackupService.class),
                new ComponentName(app, BackupService.class), backup.onBind(new Intent()));
        ODBackupService drive = Robolectric.buildService(ODBackupService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ODBackupService.class),
                new ComponentName(app, ODBackupService.class), drive.onBind(new Intent()));
        return backup;
    }

    @After
    public void tearDown() {
        server.stop();
        KoinContextHandler.INSTANCE.stop();
    }

    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** No operation runs, and the states each run saves at its end show none running. */
    boolean idle(BackupManager bk) {
        for (BackupOperation op : bk.getAllActiveOperations()) {
            if (op.getState() == BackupOperation.STATE_RUNNING) return false;
        }
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        return !"1".equals(prefs.getString("BK_STATE_TYPE0", "")) && !"1".equals(prefs.getString("BK_STATE_TYPE1", ""));
    }

    /** What ExecuteCommands does on a "backup" command: both operations, then message 3 to the bound service. */
    void remoteBackup() throws InterruptedException {
        BackupManager bk = BackupManager.getInstance(app);
        bk.resetActiveOperation();
        bk.addActiveOperation(bk.operations.get(BackupManager.ID_CALENDAR));
        bk.addActiveOperation(bk.operations.get(BackupManager.ID_CONTACTS));
        int before = server.received.size();
        send(app, BackupService.class, BackupService.MSG_START_BACKUP);
        await(() -> server.received.size() > before && idle(bk) && BackupManager.getLastBackupTimestamp() > 0);
    }

    /** Binds to the service, sends it the message and unbinds, so nobody listens to the result. */
    public static void send(Context app, Class<?> service, int what) {
        BackupService.activityRootClassObject = CyderelMobileInternetSecurityActivity.class;
        app.bindService(new Intent(app, service), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    new Messenger(binder).send(Message.obtain(null, what));
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
                app.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** This device's contacts restore, started as the restore tab starts it (message 4); returns the
     *  text of the notification its result posts. */
    String restoreContacts() throws InterruptedException {
        BackupManager bk = BackupManager.getInstance(app);
        assertTrue(bk.downloadRestoreOperations("d1", "Pixel") > 0);
        BackupManager.activeRestoreOperations.clear();
        bk.addActiveRestoreOperation(bk.restoreOperations.get(0));
        java.util.List<String> texts = java.util.Arrays.asList(app.getString(R.string.restore_OK), app.getString(R.string.restore_not_OK));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.function.Supplier<String> text = () -> shadowOf(nm).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence("android.text"))).filter(texts::contains).findFirst().orElse(null);
        send(app, BackupService.class, BackupService.MSG_START_RESTORE);
        await(() -> text.get() != null);
        return text.get();
    }

    @Test
    public void backupTabAddsTheChosenItemsAndBacksEachUpFromItsRow() throws Exception {
        ActivityController<BackupCustomTabsActivity> tabs = Robolectric.buildActivity(BackupCustomTabsActivity.class,
                new Intent(app, BackupCustomTabsActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = tabs.get().findViewById(R.id.BKlistViewItems);
        BackupFragment fragment = (BackupFragment) tabs.get().getSupportFragmentManager().getFragments().get(0);

        fragment.getView().findViewById(R.id.BKbuttonAddItem).performClick();
        Intent chooser = shadowOf(tabs.get()).getNextStartedActivityForResult().intent;
        AddBackupItemActivity add = Robolectric.buildActivity(AddBackupItemActivity.class, chooser).setup().get();
        ListView items = add.findViewById(R.id.BKlistViewItemsToBackup);
        shadowOf(items).populateItems();
        // contacts, calendar, then the online drive's images, videos, music and the file explorer
        assertEquals(6, items.getChildCount());
        items.getChildAt(0).findViewById(R.id.whole_row).performClick();
        items.getChildAt(1).findViewById(R.id.whole_row).performClick();
        add.findViewById(R.id.BKbuttonBackup).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(2, BackupFragment.bkManager.getActiveOperationCount());

        fragment.mAdapter.notifyDataSetChanged();
        ListView progress = fragment.getView().findViewById(R.id.BKlistViewItems);
        shadowOf(progress).populateItems();
        progress.getChildAt(1).findViewById(R.id.row_button).performClick();
        progress.getChildAt(2).findViewById(R.id.row_button).performClick();
        await(() -> service.contactsThread != null && service.calendarThread != null
                && !service.contactsThread.isAlive() && !service.calendarThread.isAlive());

        assertEquals(2, backup.kind("d1", "contacts").size());
        assertEquals(1, backup.kind("d1", "calendars").size());
        String calendarId = backup.kind("d1", "calendars").keySet().iterator().next();
        assertEquals(2, backup.kind("d1", "events/" + calendarId).size());
        shadowOf(progress).populateItems();
        assertEquals("2 contacts uploaded", ((TextView) progress.getChildAt(1).findViewById(R.id.BKtextViewState)).getText().toString());
        try (Cursor ids = app.getContentResolver().query(BackupContract.BkContacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, ids.getCount());
        }
    }

    @Test
    public void theBackupDatabaseTakesAnIndexRow() {
        BackupDBManager db = new BackupDBManager(app);
        db.open();
        assertNotEquals(-1, BackupDBManager.insertIndices("lookup1", 7, "s1", 1));
        db.close();
    }

    @Test
    public void remoteBackupSendsEverythingThenOnlyTheChangeAndTheDelete() throws Exception {
        remoteBackup();
        assertEquals(2, backup.kind("d1", "contacts").size());
        assertEquals(1, server.received("POST", ".*/devices/d1/calendars").size());
        assertEquals(1, server.received("POST", ".*/events/bulk").size());
        // Nobody was bound any more: the result is a notification.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "Backup completed".equals(String.valueOf(n.extras.getCharSequence("android.text")))));

        contacts.db.execSQL("UPDATE data SET data1 = '+4915199999' WHERE raw_contact_id = " + anna + " AND mimetype = '" + DeviceProviders.PHONE + "'");
        contacts.db.execSQL("DELETE FROM data WHERE raw_contact_id = " + bob);
        contacts.db.execSQL("DELETE FROM raw_contacts WHERE _id = " + bob);
        int requests = server.received.size();
        remoteBackup();

        java.util.List<AccountServer.Request> second = server.received.subList(requests, server.received.size());
        assertEquals(1, second.stream().filter(r -> r.method.equals("PUT") && r.path.matches(CONTACTS_BULK)).count());
        assertEquals(1, second.stream().filter(r -> r.method.equals("DELETE") && r.path.matches(CONTACTS_BULK)).count());
        assertEquals(0, second.stream().filter(r -> r.method.equals("POST")).count());
        assertEquals(1, backup.kind("d1", "contacts").size());
        assertTrue(backup.kind("d1", "contacts").values().iterator().next().toString().contains("+4915199999"));
    }

    @Test
    public void restoreTabListsTheDevicesAndWritesTheBackupBackOnAClearedDevice() throws Exception {
        remoteBackup();
        JsonObject sms = new JsonObject();
        sms.addProperty("body", "hello");
        backup.kind("d1", "sms").put("900", sms);
        // A cleared device: no contacts, no calendars, no backup id tables.
        DeviceProviders[] providers = DeviceProviders.install();
        for (android.net.Uri table : new android.net.Uri[]{BackupContract.BkContacts.CONTENT_URI,
                BackupContract.BkCalendars.CONTENT_URI, BackupContract.BkEvents.CONTENT_URI}) {
            app.getContentResolver().delete(table, null, null);
        }

        ActivityController<BackupCustomTabsActivity> tabs = Robolectric.buildActivity(BackupCustomTabsActivity.class,
                new Intent(app, BackupCustomTabsActivity.class)).setup();
        BackupCustomTabsActivity activity = tabs.get();
        ListView devices = activity.findViewById(R.id.lvDeviceList);
        await(() -> devices.getAdapter() != null);
        shadowOf(devices).populateItems();
        assertEquals(1, devices.getCount());
        assertEquals("Pixel", ((TextView) devices.getChildAt(0).findViewById(R.id.text_device_identifier)).getText().toString());

        shadowOf(devices).performItemClick(0);
        View restoreLayout = activity.findViewById(R.id.layoutRestore);
        assertEquals(View.VISIBLE, restoreLayout.getVisibility());
        restoreLayout.findViewById(R.id.BKbuttonAddItem).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddRestoreItemActivity add = Robolectric.buildActivity(AddRestoreItemActivity.class, chooser).setup().get();
        ListView items = add.findViewById(R.id.BKlistViewItemsToBackup);
        shadowOf(items).populateItems();
        // and last the online drive's explorer
        assertEquals(4, items.getChildCount());
        assertEquals("Messages", ((TextView) items.getChildAt(2).findViewById(R.id.BKtextViewItemLabel)).getText().toString());
        items.getChildAt(2).findViewById(R.id.whole_row).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        items.getChildAt(0).findViewById(R.id.whole_row).performClick();
        items.getChildAt(1).findViewById(R.id.whole_row).performClick();
        assertEquals(2, BackupManager.activeRestoreOperations.size());
        add.findViewById(R.id.BKbuttonBackup).performClick();

        int before = server.received.size();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        await(() -> server.received.size() > before && BackupManager.activeRestoreOperations.stream()
                .allMatch(op -> op.getState() == BackupOperation.STATE_STOPPED));

        try (Cursor c = providers[0].db.rawQuery("SELECT data2 FROM data WHERE mimetype = ?",
                new String[]{android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})) {
            assertEquals(2, c.getCount());
        }
        try (Cursor c = providers[1].db.rawQuery("SELECT title FROM events ORDER BY title", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Review", c.getString(0));
        }
    }

    @Test
    public void withoutReadContactsTheContactsBackupReportsAnErrorAndSendsNothing() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        remoteBackup();
        BackupOperation contactsOp = BackupManager.getInstance(app).operations.get(BackupManager.ID_CONTACTS);
        assertEquals(BackupOperation.STATE_ERRORS, contactsOp.getState());
        assertEquals(0, server.received("POST", CONTACTS_BULK).size());
        assertEquals(1, backup.kind("d1", "calendars").size());
        assertTrue(EventsLoggingManager.instance.GetLogsByType(EventTypes.EVENT_TYPE.BACKUP).stream()
                .anyMatch(e -> e.eventText.startsWith("Contacts backup completed with errors")));
    }

    @Test
    public void aCalendarBackupTheServerRefusesOrThatCannotReadEndsWithErrorsAndDeletesNothing() throws Exception {
        remoteBackup();
        BackupOperation calendarOp = BackupManager.getInstance(app).operations.get(BackupManager.ID_CALENDAR);
        calendar.db.execSQL("UPDATE calendars SET calendar_displayName = 'Office'");
        server.route("PUT", ".*/devices/d1/calendars/bulk", (r, m) -> new AccountServer.Response(500, "{\"code\":500,\"message\":\"down\"}"));
        remoteBackup();
        assertEquals(1, server.received("PUT", ".*/devices/d1/calendars/bulk").size());
        assertEquals(BackupOperation.STATE_ERRORS, calendarOp.getState());

        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        contacts.db.execSQL("UPDATE data SET data1 = '+4915199999' WHERE raw_contact_id = " + anna + " AND mimetype = '" + DeviceProviders.PHONE + "'");
        remoteBackup();
        assertEquals(BackupOperation.STATE_ERRORS, calendarOp.getState());
        assertEquals(0, server.received("DELETE", ".*/devices/d1/calendars/.*").size());
        assertEquals(1, backup.kind("d1", "calendars").size());
    }

    @Test
    public void aBackupCallAnsweredWithAnEmptyErrorBodyEndsInTheErrorStateAndSaysSo() throws Exception {
        server.route("POST", ".*/devices/d1/calendars", (r, m) -> new AccountServer.Response(502, ""));
        BackupManager bk = BackupManager.getInstance(app);
        bk.resetActiveOperation();
        bk.addActiveOperation(bk.operations.get(BackupManager.ID_CALENDAR));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        send(app, BackupService.class, BackupService.MSG_START_BACKUP);
        await(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> app.getString(R.string.backup_not_ok).equals(String.valueOf(n.extras.getCharSequence("android.text")))));
        assertEquals(1, server.received("POST", ".*/devices/d1/calendars").size());
        assertEquals(BackupOperation.STATE_ERRORS, bk.operations.get(BackupManager.ID_CALENDAR).getState());
    }

    @Test
    public void grantingCalendarWriteAddsTheCalendarRestoreWhenNoContactsWereBackedUp() throws Exception {
        backup.kind("d1", "calendars").put("7", new JsonObject());
        backup.kind("d1", "sms").put("8", new JsonObject());
        BackupFragment.bkManager = BackupManager.getInstance(app);
        assertEquals(2, BackupFragment.bkManager.downloadRestoreOperations("d1", "Pixel"));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        AddRestoreItemActivity add = Robolectric.buildActivity(AddRestoreItemActivity.class).setup().get();
        ListView items = add.findViewById(R.id.BKlistViewItemsToBackup);
        shadowOf(items).populateItems();
        items.getChildAt(0).findViewById(R.id.whole_row).performClick();
        assertEquals(0, BackupManager.activeRestoreOperations.size());

        add.onRequestPermissionsResult(1233, new String[]{Manifest.permission.WRITE_CALENDAR},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(1, BackupManager.activeRestoreOperations.size());
        assertTrue(BackupManager.activeRestoreOperations.get(0) instanceof com.cyderel.mobile.backup.calendar.BackupOperationCalendar);
    }

    @Test
    public void aRestoreTheServerAnswersWithAnErrorEndsInTheErrorStateAndSaysSo() throws Exception {
        backup.kind("d1", "contacts").put("7", new JsonObject());
        server.route("GET", ".*/devices/d1/contacts", (r, m) -> new AccountServer.Response(500, "{\"code\":500,\"message\":\"down\"}"));
        assertEquals(app.getString(R.string.restore_not_OK), restoreContacts());
        assertEquals(BackupOperation.STATE_ERRORS, BackupManager.activeRestoreOperations.get(0).getState());
    }

    @Test
    public void customPhoneAndEmailLabelsComeBackOnRestore() throws Exception {
        contacts.db.execSQL("UPDATE data SET data2 = 0, data3 = 'Boat' WHERE raw_contact_id = " + anna + " AND mimetype = '" + DeviceProviders.PHONE + "'");
        contacts.db.insert("data", null, DeviceProviders.values("raw_contact_id", anna, "contact_id", anna, "mimetype",
                android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", "anna@example.org", "data2", 0, "data3", "Club"));
        remoteBackup();
        DeviceProviders device = DeviceProviders.install()[0];
        app.getContentResolver().delete(BackupContract.BkContacts.CONTENT_URI, null, null);
        assertEquals(app.getString(R.string.restore_OK), restoreContacts());

        try (Cursor c = device.db.rawQuery("SELECT data3 FROM data WHERE data2 = 0 ORDER BY mimetype", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Club", c.getString(0));
            c.moveToNext();
            assertEquals("Boat", c.getString(0));
        }
    }
}

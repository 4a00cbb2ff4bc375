/*
 * Drives the app's start chain under Robolectric against the AccountServer returned by
 * LoginEndpoints.shared(), whose received list records every request so a test can check what the
 * app sent. setUp points the app at that server, grants four permissions, seeds a GCM registration
 * id and accepts the settings uploads. Tests that need a signed-in user first call storeLogin,
 * which feeds a canned login reply through the app's own persist code, and then launch the hub.
 * Background work is awaited with waitFor, and Koin is stopped after each test so the next
 * application can start it again.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyderel.account.LicenseTools;
import com.cyderel.antivirusmodule.data.AntivirusRepository;
import com.cyderel.antivirusmodule.framework.AntivirusForegroundService;
import com.cyderel.antivirusmodule.presentation.AntivirusActivity;
import com.cyderel.antivirusmodule.utils.ScanManager;
import com.cyderel.antivirusmodule.utils.ScanService;
import com.cyderel.antivirusmodule.utils.scanner.AntivirusStateUtils;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.about.gui.AboutActivity;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountExpiredActivity;
import com.cyderel.mobile.mobilesecurity.account.gui.PopupLicenseKey;
import com.cyderel.mobile.mobilesecurity.antitheft.AntitheftActivity;
import com.cyderel.mobile.mobilesecurity.backup.BackupCustomTabsActivity;
import com.cyderel.mobile.mobilesecurity.core.EulaPropertiesShared;
import com.cyderel.mobile.mobilesecurity.db.BGSQLiteOpenHelper;
import com.cyderel.mobile.mobilesecurity.gpstrackerandlocation.GPSLocationTrackerService;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;
import com.cyderel.mobile.mobilesecurity.logs.CyderelLogsActivity;
import com.cyderel.mobile.mobilesecurity.mdl.MDLActivity;
import com.cyderel.mobile.mobilesecurity.parental.gui.ParentalActivity;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.settings.ui.SettingsActivity;
import com.cyderel.mobile.mobilesecurity.spamfilter.SpamfilterActivity;
import com.cyderel.stubs.AccountEndpoints;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.LoginEndpoints;
import com.cyderel.vpnmodule.vpn.vpn_view.VPNCustomTabsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static kotlin.jvm.JvmClassMappingKt.getKotlinClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start chain as the app runs it: the launcher, log in and sign up against the account
 * server stand-in, the EULA gate, the hub with its tiles, log out and the GPS tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * The Robolectric application of the current test; setUp fetches it again before every test.
     */
    private Application app;
    /**
     * The same object for every test, because shared() hands it out, so whatever it recorded or
     * was routed earlier stays unless setUp resets it.
     */
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Because the server is shared, routes that earlier tests overrode stay in place until
        // register below sets the login routes again.
        server = LoginEndpoints.shared();
        server.pointAppHere();
        LoginEndpoints.register(server);
        // Cleared so that checks such as received.isEmpty() or received(...).get(0) only see
        // requests made by this test.
        server.received.clear();
        // Only these four permissions are granted up front; any other permission the app asks for
        // stays denied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The GCM registration id the device sends when it registers (stored where GCM keeps it).
        app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "reg-1").apply();
        // The settings the login hands over are uploaded back to their hrefs (see storeLogin).
        server.route("PUT", "/[ag]", (r, p) -> new AccountServer.Response(200, "{}"));
    }

    @After
    public void stopKoin() {
        // KoinContextHandler keeps one global context, and a second start while one is running
        // would fail, so every test class here stops it afterwards.
        KoinContextHandler.INSTANCE.stop();
    }

    /** A login as the server answers it, stored by the app's own persist code. */
    private void storeLogin() throws Exception {
        // The default login is a PAID subscription whose expiry lies after the device's creation
        // time, which is what the hub tests expect to open without a purchase prompt.
        storeLogin(app, "PAID", "2027-12-01T00:00:00");
    }

    /** A login as the server answers it, stored by the app's own persist code. */
    public static void storeLogin(Application app, String subType, String expireDate) throws Exception {
        // Public and static so that other test classes can store the same login with their own
        // subscription type and expiry.
        storeLogin(app, "ann@example.org", subType, expireDate);
    }

    /** The same login for the given user name. */
    public static void storeLogin(Application app, String user, String subType, String expireDate) throws Exception {
        // The module object is left open on purpose: each use appends that module's own flags and
        // then closes it with "}", so every module block starts with visible and status ON.
        String on = "{\"visible\":\"ON\",\"status\":\"ON\"";
        // The reply gives user U1 with hasVPN true, which is why the hub test finds a VPN license,
        // and device D1, whose href is the base of the locations path the GPS test waits for. The
        // generalSettings and appSettings hrefs "/g" and "/a" are the ones the PUT route "/[ag]"
        // in setUp answers.
        LoginUtils.persistSuccessfulLoginResponse(app, "{\"user\":{\"username\":\"" + user + "\",\"href\":\"/amis/v1/bg/users/U1\",\"id\":\"U1\",\"hasVPN\":true},"
                + "\"device\":{\"href\":\"/amis/v1/bg/users/U1/devices/D1\",\"id\":\"D1\",\"createdAt\":\"2026-12-01T00:00:00\","
                + "\"generalSettings\":{\"href\":\"/g\",\"version\":1,\"generic\":{\"startOnBoot\":\"ON\",\"instantSyncSettings\":\"ON\",\"allowChangesOnApp\":\"ON\",\"syncFrequency\":\"1 day\"},"
                + "\"connectivity\":{\"useWifiAnd3G\":\"ON\",\"useWifiHotspotOnly\":\"OFF\",\"connectOnRoaming\":\"OFF\"}},"
                + "\"appSettings\":{\"href\":\"/a\",\"version\":1,\"parentalControl\":" + on + ",\"photosTracking\":\"OFF\",\"installedAppTracking\":\"OFF\",\"messagesTracking\":\"OFF\",\"callsTracking\":\"OFF\",\"gpsTracking\":\"OFF\"},"
                + "\"antitheft\":" + on + ",\"lockOnSimChange\":\"OFF\",\"wipeDeviceSimChange\":\"OFF\"},\"spamfilter\":" + on + ",\"blockShortCode\":\"OFF\"},"
                + "\"antivirus\":" + on + ",\"scanOnCardInsert\":\"ON\"},\"backup\":" + on + "}},"
                + "\"subscriptionInfo\":{\"expireDate\":\"" + expireDate + "\",\"backupSize\":null,\"subType\":\"" + subType + "\"}}}");
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about ten seconds in all, and drains the main
     * looper each round so callbacks posted from background threads run. The condition is checked
     * once more at the end, so a condition that turns true on the last idle still passes, and one
     * that never does fails the assertion.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns null when no dialog has been shown yet or when the latest one has no info_text view,
     * so callers compare with a constant's equals and stay null-safe.
     */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : d.findViewById(R.id.info_text);
        return text == null ? null : text.getText().toString();
    }

    private CyderelMobileInternetSecurityActivity launch() {
        // The package's launcher intent is used so the hub sees the same intent a tap on the
        // launcher icon would give it; setup() then runs it through create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(CyderelMobileInternetSecurityActivity.class, launch).setup().get();
    }

    /**
     * Builds a fresh LoginActivity for each attempt and returns straight after the click; callers
     * use waitFor for the outcome, because the request runs off the main thread.
     */
    private LoginActivity logIn(String email, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.emailField.setText(email);
        login.passwordField.setText(pass);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void aNewUserIsSentFromTheLauncherToLogin() {
        // With nothing stored, the hub starts LoginActivity and finishes itself.
        CyderelMobileInternetSecurityActivity hub = launch();
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void loginRefusedByTheServerShowsBadLogin() throws Exception {
        // The address is typed in mixed case, and the assertion below shows the app sends it to
        // the login route in lower case.
        logIn("Ann@Example.org", "secret1");
        waitFor(() -> app.getString(R.string.err_backend_01badlogin).equals(dialogText()));
        assertTrue(server.received("POST", LoginEndpoints.LOGIN).get(0).body.contains("\"username\":\"ann@example.org\""));
        // A refused login must not leave a user id behind.
        assertFalse(LicenseTools.hasUserIdStored(app));
    }

    @Test
    public void expiredAndDeviceLimitVerdictsOpenTheirScreens() throws Exception {
        // The server answers 422 with code 10, and the test expects AccountExpiredActivity to be
        // started.
        server.route("POST", LoginEndpoints.LOGIN, (r, p) -> new AccountServer.Response(422, "{\"code\":10,\"message\":\"expired\"}"));
        LoginActivity login = logIn("ann@example.org", "secret1");
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity on the
        // next line still returns it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(AccountExpiredActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Code 55 leads to MDLActivity, and the reply's data object arrives unchanged as the
        // string extra "mdldata".
        server.route("POST", LoginEndpoints.LOGIN, (r, p) -> new AccountServer.Response(422, "{\"code\":55,\"message\":\"mdl\",\"data\":{\"products\":[]}}"));
        LoginActivity again = logIn("ann@example.org", "secret1");
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent mdl = shadowOf(again).getNextStartedActivity();
        assertEquals(MDLActivity.class.getName(), mdl.getComponent().getClassName());
        assertEquals("{\"products\":[]}", mdl.getStringExtra("mdldata"));
    }

    @Test
    public void tooManyDevicesRemovesTheChosenDeviceAndRegistersThisOne() throws Exception {
        // Code 11 makes the app fetch the device list and offer it in an AlertDialog; the list
        // route returns a single device whose serverInstallationId is S9.
        server.route("POST", LoginEndpoints.LOGIN, (r, p) -> new AccountServer.Response(422, "{\"code\":11,\"message\":\"max\"}"));
        server.route("POST", "/amis/v2/bg/admin/listDevices", (r, p) -> new AccountServer.Response(200,
                "{\"devices\":[{\"id\":\"D9\",\"serverInstallationId\":\"S9\",\"deviceFriendlyName\":\"Old phone\",\"deviceInfo\":{\"deviceModel\":\"X\"}}]}"));
        server.route("POST", "/amis/v1/bg/admin/removeDevice", (r, p) -> new AccountServer.Response(200, "{}"));
        logIn("ann@example.org", "secret1");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking item 0 chooses that only device, and the positive button confirms the removal.
        shadowOf(dialog.getListView()).performItemClick(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the registration of this device, then checks that the earlier
        // removeDevice request named S9.
        waitFor(() -> !server.received("POST", LoginEndpoints.REGISTER).isEmpty());
        assertTrue(server.received("POST", "/amis/v1/bg/admin/removeDevice").get(0).body.contains("\"serverInstallationId\":\"S9\""));
    }

    @Test
    public void tooManyDevicesWithTheDeviceListRefusedShowsTheAppsMessageForItsCode() throws Exception {
        // AccountEndpoints routes are added and no listDevices route is set here, so the device
        // list is refused and the app ends on the same bad-login message as a refused login.
        AccountEndpoints.register(server);
        server.route("POST", LoginEndpoints.LOGIN, (r, p) -> new AccountServer.Response(422, "{\"code\":11,\"message\":\"max\"}"));
        logIn("ann@example.org", "secret1");
        waitFor(() -> app.getString(R.string.err_backend_01badlogin).equals(dialogText()));
    }

    /**
     * The sign-up form is a BGSignupFragment held in the signup_container of LoginActivity.
     */
    private BGSignupFragment signUpTab() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return (BGSignupFragment) login.getSupportFragmentManager().findFragmentById(R.id.signup_container);
    }

    @Test
    public void signUpChecksTheEmailThenThePassword() {
        BGSignupFragment signUp = signUpTab();
        // With an empty form the email field gets the error first; after a valid email, a
        // five-character password and matching confirmation, the password field gets it. Neither
        // click reaches the server.
        signUp.registerButton.performClick();
        assertNotNull(signUp.emailField.getError());
        signUp.emailField.setText("ann@example.org");
        signUp.passwordField.setText("12345");
        signUp.confirmPasswordField.setText("12345");
        signUp.registerButton.performClick();
        assertNotNull(signUp.passwordField.getError());
        assertTrue(server.received.isEmpty());
    }

    /** Taps the terms link of the sign-up tab: the EULA screen is started for a result. */
    private static Intent openEula(BGSignupFragment signUp) {
        // The terms link is the first ClickableSpan in the cbAgreeText text, and tapping it starts
        // the EULA screen for a result.
        TextView terms = signUp.rootView.findViewById(R.id.cbAgreeText);
        Spanned text = (Spanned) terms.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        return shadowOf(signUp.getActivity()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theEulaGateRecordsAcceptanceAndDeclineLeavesTheBoxUnticked() {
        BGSignupFragment signUp = signUpTab();
        Intent eula = openEula(signUp);
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());
        // The sign-up and EULA activities are built separately, so their results are handed back
        // by hand with receiveResult.
        EulaActivity decline = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
        decline.findViewById(R.id.decline_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(decline).getResultCode());
        shadowOf(signUp.getActivity()).receiveResult(eula, Activity.RESULT_CANCELED, null);
        assertFalse(signUp.eulaCheckBox.isChecked());

        // A second tap is needed because getNextStartedActivityForResult consumed the first
        // request.
        eula = openEula(signUp);
        EulaActivity accept = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
        accept.findViewById(R.id.accept_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        // Accepting is also recorded in the EULA preferences, apart from the result sent back to
        // the sign-up screen.
        assertTrue(app.getSharedPreferences(EulaPropertiesShared.EULA_PREFERENCES, 0).getBoolean(EulaPropertiesShared.EULA_ACCEPTED_KEY, false));
        shadowOf(signUp.getActivity()).receiveResult(eula, Activity.RESULT_OK, null);
        assertTrue(signUp.eulaCheckBox.isChecked());
    }

    @Test
    public void signUpRefusedByTheServerShowsItsMessage() throws Exception {
        // Every local check passes here (valid email, six-character matching password, EULA
        // ticked), so the request reaches the server, whose refusal text is shown in the dialog.
        // The user name is stored even though the sign-up is refused.
        BGSignupFragment signUp = signUpTab();
        signUp.emailField.setText("ann@example.org");
        signUp.passwordField.setText("secret1");
        signUp.confirmPasswordField.setText("secret1");
        signUp.eulaCheckBox.setChecked(true);
        signUp.registerButton.performClick();
        waitFor(() -> "The account cannot be created".equals(dialogText()));
        assertEquals("ann@example.org", LicenseTools.getUserNameStored(app));
    }

    @Test
    public void aStoredLoginOpensTheHubWithItsTiles() throws Exception {
        // A stored PAID login keeps the hub open with no forward to login, hides the purchase item
        // in the drawer, and reports a VPN license because the login reply had hasVPN true.
        storeLogin();
        CyderelMobileInternetSecurityActivity hub = launch();
        assertFalse(hub.isFinishing());
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals("OFF", ((TextView) hub.findViewById(R.id.antitheft_tile_status)).getText().toString());
        assertEquals(app.getString(R.string.main_statusbar_statRISK_big), ((TextView) hub.findViewById(R.id.main_screen_status_text)).getText().toString());
        assertFalse(hub.navigationView.getMenu().findItem(R.id.nav_purchase_element).isVisible());
        assertTrue(RetrofitUtils.hasVPNLicense(app));
    }

    @Test
    public void theFirstStorageGrantStartsProtectionAfterThePhoneStateAnswer() throws Exception {
        storeLogin();
        CyderelMobileInternetSecurityActivity hub = launch();
        // Each getNextStartedService call removes one intent, so this empty loop throws away
        // whatever the launch started and the loop below only sees services started by the
        // permission answers.
        while (shadowOf(app).getNextStartedService() != null) { } // what the launch itself started
        // Both requests of the first launch are answered, the phone-state one first.
        hub.onRequestPermissionsResult(1235, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        hub.onRequestPermissionsResult(hub.PERMISSION_ALL, hub.PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        boolean protection = false;
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            // Implicit service intents have no component, hence the null check; a single
            // AntivirusForegroundService start anywhere in the list is enough.
            protection |= s.getComponent() != null && AntivirusForegroundService.class.getName().equals(s.getComponent().getClassName());
        }
        assertTrue(protection);
    }

    @Test
    public void eachTileOpensItsModule() throws Exception {
        storeLogin();
        CyderelMobileInternetSecurityActivity hub = launch();
        // The two arrays run in parallel: tile i must open screen i, and consuming each started
        // intent keeps every click checked on its own.
        int[] tiles = {R.id.main_tile_antivirus, R.id.main_tile_antitheft, R.id.main_tile_spamfilter, R.id.main_tile_parental, R.id.main_tile_backup, R.id.main_tile_vpn};
        Class<?>[] screens = {AntivirusActivity.class, AntitheftActivity.class, SpamfilterActivity.class,
                ParentalActivity.class, BackupCustomTabsActivity.class, VPNCustomTabsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            hub.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Reads the intent saved in each scheduled alarm's PendingIntent and returns true as soon as
     * one targets ScanService; alarms whose intent has no component are skipped.
     */
    private static boolean scanAlarmScheduled(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(ScanService.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void drawerItemsAndHelpMenuOpenTheirScreens() throws Exception {
        storeLogin();
        CyderelMobileInternetSecurityActivity hub = launch();
        // performIdentifierAction fires a drawer item as a tap would, and each started screen is
        // consumed before the next item is fired.
        NavigationView nav = hub.findViewById(R.id.left_slider_view);
        int[] items = {R.id.nav_activation_element, R.id.nav_logs_element, R.id.nav_settings_element, R.id.nav_about_element};
        Class<?>[] screens = {PopupLicenseKey.class, CyderelLogsActivity.class, SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(hub).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(hub).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The help screen gets the caller's simple class name in the "callerActivity" extra.
        assertEquals("CyderelMobileInternetSecurityActivity", help.getStringExtra("callerActivity"));
    }

    @Test
    public void antivirusTileFollowsTheScannerState() throws Exception {
        storeLogin();
        CyderelMobileInternetSecurityActivity hub = launch();
        View attention = hub.findViewById(R.id.antivirus_attention_im);
        assertNotEquals(View.VISIBLE, attention.getVisibility());
        // The repository is taken from Koin's global context by its Kotlin class, so it is the
        // same instance the hub observes.
        AntivirusRepository repository = KoinContextHandler.INSTANCE.get().get(getKotlinClass(AntivirusRepository.class), null, null);
        AntivirusStateUtils.Companion.setInfectedState(app, repository, null);
        waitFor(() -> attention.getVisibility() == View.VISIBLE);
        // Setting the infected state also changes the title of the antivirus tile in
        // CydeRelApp.mainTilesController to the malware-found string.
        assertEquals(app.getString(R.string.main_av_last_scan_status_malware_found), CydeRelApp.mainTilesController.antivirusTile.title);
    }

    @Test
    public void logOutErasesTheLoginAndTheThreatsAndShowsLogin() throws Exception {
        storeLogin();
        CyderelMobileInternetSecurityActivity hub = launch();
        View attention = hub.findViewById(R.id.antivirus_attention_im);
        AntivirusRepository repository = KoinContextHandler.INSTANCE.get().get(getKotlinClass(AntivirusRepository.class), null, null);
        AntivirusStateUtils.Companion.setInfectedState(app, repository, null);
        waitFor(() -> attention.getVisibility() == View.VISIBLE);
        // A periodic scan is scheduled first so the logout can be shown to cancel it.
        ScanManager.Companion.schedulePeriodicScan(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(scanAlarmScheduled(alarms));
        NavigationView nav = hub.findViewById(R.id.left_slider_view);
        nav.getMenu().performIdentifierAction(R.id.app_logout, 0);
        // Erasing the user id and cancelling the scan alarm both happen during the logout call
        // itself, since they are checked straight after it with no waiting.
        assertFalse(LicenseTools.hasUserIdStored(app));
        assertFalse(scanAlarmScheduled(alarms));
        Intent service;
        // Started services are skipped until the one that carries EXTRA_LOGOUT_EVENT.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.hasExtra("EXTRA_LOGOUT_EVENT"));
        assertEquals(AntivirusForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The service gets the logout after the user is erased; the next account sees no threats.
        Robolectric.buildService(AntivirusForegroundService.class, service).create().startCommand(0, 1);
        waitFor(() -> attention.getVisibility() != View.VISIBLE);
    }

    @Test
    public void theGpsTrackerStoresAFixAndPostsItUnderTheDevice() throws Exception {
        storeLogin();
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // The GPS provider must be enabled before the tracker starts, and the fix is delivered
        // through the LocationManager shadow.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(GPSLocationTrackerService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Draining the main looper delivers the fix to the tracker before the table is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The fix is stored in gps_locations_list, and the test then waits for a POST under device
        // D1's href from storeLogin.
        try (Cursor c = new BGSQLiteOpenHelper(app).getReadableDatabase().rawQuery("select latitude from gps_locations_list", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(44.43, c.getDouble(0), 1e-9);
        }
        waitFor(() -> !server.received("POST", "/amis/v1/bg/users/U1/devices/D1/locations").isEmpty());
    }
}

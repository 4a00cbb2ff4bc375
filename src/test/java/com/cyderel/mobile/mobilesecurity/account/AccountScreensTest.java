/*
 * Drives the licence and account screens through the app's own paths, against a local
 * AccountServer prepared in setUp. The paths covered are: login refusals answered with chosen
 * codes, the free and expired screens, the hub drawer, the device-limit list, the boot broadcast,
 * and the alarms and notifications it schedules. Each test stores a login first, then builds a
 * screen and clicks its views. It then checks the next intent started or the requests the server
 * recorded. Network work runs off the main thread, so results are polled with
 * StartChainTest.waitFor, and tearDown restores the system clock and stops Koin.
 */
package com.cyderel.mobile.mobilesecurity.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyderel.account.AccountTools;
import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.InAppPurchase;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.intro.ui.StartChainTest;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountActivity;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountExpiredActivity;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountExpiredNotifications;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountFreemiumActivity;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountWebView;
import com.cyderel.mobile.mobilesecurity.account.gui.AlarmReceiver;
import com.cyderel.mobile.mobilesecurity.account.gui.PopupLicenseKey;
import com.cyderel.mobile.mobilesecurity.account.gui.SilentLoginReceiver;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginActivity;
import com.cyderel.mobile.mobilesecurity.mdl.MDLActivity;
import com.cyderel.mobile.mobilesecurity.parental.gui.ParentalUpgradeActivity;
import com.cyderel.stubs.AccountEndpoints;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.LoginEndpoints;
import com.cyderel.utils.WebServicesUtils;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence and account screens, reached as the app reaches them: the server's verdicts at
 * login (against the account server stand-in, which refuses every login and key activation), the
 * drawer, the boot broadcast, the alarms and the notifications they post.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The device-limit payload has three parts. Total (pid 77) uses one of its three slots, so it
     * has free slots. Mobile (pid 32) has its only slot taken by one enabled device with server
     * installation id S9. There is no default product, and one test adds a default by string
     * replacement.
     */
    private static final String MDL_DATA = "{\"compatibleProducts\":[{\"productName\":\"Total\",\"activeSlots\":1,\"totalSlots\":3,\"expires\":\"2027-05-01T00:00:00\",\"pid\":77}],"
            + "\"expiredCompatibleProducts\":[],\"compatibleProductsWithNoSlots\":[{\"productName\":\"Mobile\",\"subscriptionType\":0,\"activeSlots\":1,\"totalSlots\":1,\"pid\":32,\"expires\":\"2027-01-01T00:00:00\","
            + "\"pcDevices\":[],\"mobileDevices\":[{\"isEnabled\":true,\"productDetails\":{\"pid\":32},\"deviceModel\":\"Old phone\",\"serverInstallationId\":\"S9\",\"deviceType\":\"MOBILE\"}]}],"
            + "\"licenseKeys\":[],\"userDefaultProduct\":null}";

    private Application app;
    /**
     * This is the shared server that LoginEndpoints keeps. Routes set in one test therefore stay
     * in place unless a later route replaces them, which is why each test sets the routes it
     * relies on.
     */
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LoginEndpoints.shared();
        // The app's URLs are pointed at this server before any screen is built, so every request
        // below reaches it.
        server.pointAppHere();
        LoginEndpoints.register(server);
        AccountEndpoints.register(server);
        // The path is a pattern: a PUT to a path matching /[ag] gets 200 and an empty JSON object.
        server.route("PUT", "/[ag]", (r, p) -> new AccountServer.Response(200, "{}"));
        // Requests left over from earlier tests are dropped, so received(...).get(0) is always
        // this test's own first request.
        server.received.clear();
        // The permissions are granted up front, so the screens that check them go on without
        // stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // This undoes the fixed clock set by the reminder test; otherwise Joda time would stay
        // frozen for later tests.
        DateTimeUtils.setCurrentMillisSystem();
        KoinContextHandler.INSTANCE.stop();
    }

    private void storeLogin(String subType, String expireDate) throws Exception {
        // The login is stored first, then the password is written to license.dat. The account
        // page's autologin checksum is built from that password.
        StartChainTest.storeLogin(app, subType, expireDate);
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("license.dat", 0).edit();
        LicenseTools.setPasswd(editor, "secret1");
        editor.apply();
    }

    /** Logs in on the login screen; the stand-in answers the login with the given refusal code. */
    private LoginActivity logInRefusedWith(String body) throws InterruptedException {
        // The server answers the login with 422 and a body carrying a code. The login screen picks
        // the next screen from that code: 502 opens the free screen and 53 opens the device-limit
        // list in the tests below.
        server.route("POST", LoginEndpoints.LOGIN, (r, p) -> new AccountServer.Response(422, body));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.emailField.setText("ann@example.org");
        login.passwordField.setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // The click starts the login off the main thread, so the helper returns only once the
        // login screen has started its next activity.
        StartChainTest.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The intent must really target cls before it is built, so wrong routing fails here
        // instead of building the expected class from an unrelated intent.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private CyderelMobileInternetSecurityActivity hub() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The hub is built from the package's launcher intent, the same way the system would start
        // it.
        return Robolectric.buildActivity(CyderelMobileInternetSecurityActivity.class, launch).setup().get();
    }

    @Test
    public void freeVerdictOpensTheFreeScreenWhoseButtonsOpenTheShopTheKeyScreenAndLogin() throws Exception {
        LoginActivity login = logInRefusedWith("{\"code\":502,\"message\":\"free\"}");
        AccountFreemiumActivity free = start(AccountFreemiumActivity.class, shadowOf(login).getNextStartedActivity());
        free.findViewById(R.id.renew_license_button).performClick();
        // The shop link carries the user's email and a pid, URL-encoded inside the data URI: %3D
        // stands for = and %26 for &.
        assertTrue(shadowOf(free).getNextStartedActivity().getDataString().contains("email%3Dann@example.org%26pid"));
        free.findViewById(R.id.add_license_key_button).performClick();
        assertEquals(PopupLicenseKey.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
        // Opening the key screen finishes the free screen, but its views still answer clicks, so
        // Change user can still be tested on it.
        assertTrue(free.isFinishing());
        free.findViewById(R.id.button_change_user).performClick();
        // Change user leaves the stored user name as an empty string.
        assertEquals("", LicenseTools.getUserNameStored(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredScreenRenewsAndChangeUserErasesTheLogin() throws Exception {
        storeLogin("PAID", "2026-01-01T00:00:00");
        AccountExpiredActivity expired = Robolectric.buildActivity(AccountExpiredActivity.class).setup().get();
        expired.findViewById(R.id.renew_license_button).performClick();
        // With a paid login stored, the renew link names pid 32.
        assertTrue(shadowOf(expired).getNextStartedActivity().getDataString().contains("email%3Dann@example.org%26pid%3D32"));
        expired.findViewById(R.id.button_change_user).performClick();
        assertFalse(LicenseTools.hasUserIdStored(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountPageFromTheMenuShowsTheAccountAndOpensMyAccount() throws Exception {
        storeLogin("PAID", "2027-01-01T00:00:00");
        AccountExpiredActivity expired = Robolectric.buildActivity(AccountExpiredActivity.class).setup().get();
        // The account entry lives in the screen's popup menu, which is reached through the
        // wrapper's PopupWindow and its content view.
        expired.popupWindow.popupWindow.getContentView().findViewById(R.id.popup_menu_account).performClick();
        AccountActivity account = start(AccountActivity.class, shadowOf(expired).getNextStartedActivity());
        TextView name = account.findViewById(R.id.logged_account_view);
        assertEquals("ann@example.org", name.getText().toString());
        name.performClick();
        AccountWebView page = start(AccountWebView.class, shadowOf(account).getNextStartedActivity());
        // The account page loads through the backend base URL, with the target page URL-encoded as
        // the url parameter. After decoding, its query carries the username, the SHA-1 of the
        // stored password and mobile=1.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith(AccountWebServiceURL.BACKEND_URL_BASE + "url=https%3A%2F%2Fwww.vendor.example%2Fautologin.ashx"));
        assertTrue(URLDecoder.decode(shadowOf(page.webView).getLastLoadedUrl(), "UTF-8")
                .contains("autologin.ashx?username=ann@example.org&checksum=" + WebServicesUtils.SHA1("secret1") + "&mobile=1"));
    }

    @Test
    public void keyFromTheDrawerIsCheckedThenRefusedByTheServer() throws Exception {
        storeLogin("PAID", "2027-01-01T00:00:00");
        CyderelMobileInternetSecurityActivity hub = hub();
        // performIdentifierAction runs the drawer item's handler just as a tap on the item would.
        hub.navigationView.getMenu().performIdentifierAction(R.id.nav_activation_element, 0);
        PopupLicenseKey key = start(PopupLicenseKey.class, shadowOf(hub).getNextStartedActivity());
        key.findViewById(R.id.submit_button).performClick();
        // Submitting with the key field empty opens no progress dialog, so no activation request
        // is made.
        assertNull(key.progressDialog);
        ((TextView) key.findViewById(R.id.editTextLicenseCode)).setText("ABCD-1234");
        key.findViewById(R.id.submit_button).performClick();
        // The server refuses the activation, so the test waits until the error dialog shows the
        // activation error text.
        StartChainTest.waitFor(() -> app.getString(R.string.error_activation_key_activate).equals(StartChainTest.dialogText()));
        assertTrue(server.received("POST", AccountEndpoints.ACTIVATE).get(0).body.contains("\"licenseKey\":\"ABCD-1234\""));
        // After the refusal, the stored subscription type is still PAID.
        assertEquals("PAID", app.getSharedPreferences("license.dat", 0).getString("subType", null));
        // A progress dialog was created for the request and is no longer showing once the refusal
        // has arrived.
        assertFalse(key.progressDialog.isShowing());
    }

    private static View row(RecyclerView list, String text) {
        // measure(0, 0) is UNSPECIFIED on both axes, and the layout at 480x4000 gives the
        // RecyclerView room to bind every row of this short list. A row is found when its header
        // or item name matches text; otherwise the result is null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.item_header_name, R.id.item_name}) {
                TextView t = row.findViewById(id);
                if (t != null && text.equals(t.getText().toString())) return row;
            }
        }
        return null;
    }

    @Test
    public void deviceLimitListsProductsAndDevicesAndDisableSendsRemoveDevice() throws Exception {
        storeLogin("PAID", "2027-01-01T00:00:00");
        MDLActivity mdl = Robolectric.buildActivity(MDLActivity.class, new Intent().putExtra("mdldata", MDL_DATA)).setup().get();
        // Total still has free slots, so its button reads the "use" string.
        assertEquals(app.getString(R.string.use), ((TextView) row(mdl.recyclerView, "Total").findViewById(R.id.button)).getText().toString());
        // The devices under Mobile are not rows yet; clicking the Mobile row expands them.
        assertNull(row(mdl.recyclerView, "Old phone"));
        row(mdl.recyclerView, "Mobile").performClick();
        // Disabling the device posts a remove-device request naming S9, then closes the list with
        // RESULT_CANCELED.
        row(mdl.recyclerView, "Old phone").findViewById(R.id.button).performClick();
        StartChainTest.waitFor(mdl::isFinishing);
        assertTrue(server.received("POST", AccountEndpoints.REMOVE_DEVICE).get(0).body.contains("\"serverInstallationId\":\"S9\""));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mdl).getResultCode());
    }

    @Test
    public void deviceLimitVerdictChoiceGoesBackToLoginWhichRegistersWithTheProduct() throws Exception {
        // The GCM registration id the device sends when it registers (stored where GCM keeps it).
        app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "reg-1").apply();
        // A default product is added with pid 12 and none of its one slot in use.
        String data = MDL_DATA.replace("\"userDefaultProduct\":null", "\"userDefaultProduct\":{\"productName\":\"Basic\",\"activeSlots\":0,\"totalSlots\":1,\"pid\":12}");
        // Code 53 carries the device-limit payload in data, and the login screen opens the list
        // for a result.
        LoginActivity login = logInRefusedWith("{\"code\":53,\"message\":\"mdl\",\"data\":" + data + "}");
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        MDLActivity mdl = start(MDLActivity.class, started);
        row(mdl.recyclerView, "Total").findViewById(R.id.button).performClick();
        // Choosing Total returns 1 in the return extra. When that result is fed back to the login
        // screen, it registers and sends pid 77 as a string.
        assertEquals(1, shadowOf(mdl).getResultIntent().getIntExtra("return", 0));
        shadowOf(login).receiveResult(started, shadowOf(mdl).getResultCode(), shadowOf(mdl).getResultIntent());
        StartChainTest.waitFor(() -> !server.received("POST", LoginEndpoints.REGISTER).isEmpty());
        assertTrue(server.received("POST", LoginEndpoints.REGISTER).get(0).body.contains("\"pid\":\"77\""));

        // the free product registers with its own pid
        MDLActivity again = start(MDLActivity.class, started);
        // The default product's row is labelled with its name and the free string in parentheses.
        // Choosing it returns 7, and the second registration sends pid 12.
        row(again.recyclerView, "Basic (" + app.getString(R.string.free) + ")").findViewById(R.id.button).performClick();
        assertEquals(7, shadowOf(again).getResultIntent().getIntExtra("return", 0));
        shadowOf(login).receiveResult(started, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        StartChainTest.waitFor(() -> server.received("POST", LoginEndpoints.REGISTER).size() == 2);
        assertTrue(server.received("POST", LoginEndpoints.REGISTER).get(1).body.contains("\"pid\":\"12\""));
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // Alarms are matched by the receiver class named in each PendingIntent's saved intent. If
        // none matches, the result is null.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return a;
        }
        return null;
    }

    @Test
    public void bootArmsTheExpiryAlarmAndTheDailySilentLoginAndTheExpiryAlarmOpensTheFreeScreen() throws Exception {
        storeLogin("PAID", "2027-01-01T00:00:00");
        // commit writes synchronously and sets an expiry with a time of day, so the exact trigger
        // time can be compared below.
        app.getSharedPreferences("license.dat", 0).edit().putString("expireDate", "2027-03-01T10:00:00").commit();
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the boot receiver before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm expiry = alarmFor(AlarmReceiver.class), silent = alarmFor(SilentLoginReceiver.class);
        // The expiry alarm fires at the stored expiry, parsed in the default time zone, and then
        // repeats weekly.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2027-03-01T10:00:00").getTime(), expiry.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, expiry.getIntervalMs());
        assertEquals(AlarmManager.INTERVAL_DAY, silent.getIntervalMs());
        // The silent login repeats daily, and its first run is about fifteen minutes after boot,
        // within one minute of tolerance.
        assertTrue(Math.abs(silent.getTriggerAtMs() - before - AlarmManager.INTERVAL_FIFTEEN_MINUTES) < 60_000);

        // Firing the expiry alarm runs AlarmReceiver, which posts a notification that opens the
        // free screen.
        expiry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(AlarmReceiver.ID_NOTFICATION);
        assertEquals(AccountFreemiumActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void silentLoginRefusedByTheServerTurnsTheUploadOff() throws Exception {
        storeLogin("PAID", "2027-01-01T00:00:00");
        // After a paid login the upload flag is on, which is the state the refusal must turn off.
        assertTrue(AccountTools.isShouldUploadDataOnAmis(app));
        // The server refuses the silent login, which turns the upload flag off; the login request
        // names the stored user.
        app.sendBroadcast(new Intent(app, SilentLoginReceiver.class));
        StartChainTest.waitFor(() -> !AccountTools.isShouldUploadDataOnAmis(app));
        assertTrue(server.received("POST", LoginEndpoints.LOGIN).get(0).body.contains("\"username\":\"ann@example.org\""));
    }

    @Test
    public void loginPostsTheUsersReminderSevenDaysBeforeExpiryAndNotSixAndArmsTheExpiryAlarm() throws Exception {
        LocalDate today = new LocalDate();
        // The clock is fixed at the start of today, so the count of days to expiry is exact.
        DateTimeUtils.setCurrentMillisFixed(today.toDateTimeAtStartOfDay().getMillis());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // An expiry six days away posts no reminder. At seven days, a reminder appears with the
        // seven-day title, a shop link with an offer parameter and the expiry alarm.
        storeLogin("PAID", today.plusDays(6) + "T00:00:00");
        assertNull(shadowOf(nm).getNotification(AccountExpiredNotifications.ID_NOTFICATION));
        storeLogin("PAID", today.plusDays(7) + "T00:00:00");
        Notification n = shadowOf(nm).getNotification(AccountExpiredNotifications.ID_NOTFICATION);
        assertEquals(app.getString(R.string.DaysToExpirationNoteTitle7), shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getDataString().contains("email%3Dann@example.org%26pid%3D32%26offer%3Der25ms"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(today.plusDays(7) + "T00:00:00").getTime(), alarmFor(AlarmReceiver.class).getTriggerAtMs());

        // Storing another user's login re-posts the reminder under the same id, with that user's
        // email in its link.
        StartChainTest.storeLogin(app, "bob@example.org", "PAID", today.plusDays(7) + "T00:00:00");
        n = shadowOf(nm).getNotification(AccountExpiredNotifications.ID_NOTFICATION);
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getDataString().contains("email%3Dbob@example.org%26pid"));
    }

    @Test
    public void buyFromTheDrawerOfAFreeLicenceRefreshesTheLoginOnTheConfirmationPage() throws Exception {
        storeLogin("FREE", "2027-01-01T00:00:00");
        CyderelMobileInternetSecurityActivity hub = hub();
        // With a FREE licence, the drawer shows the purchase item.
        assertTrue(hub.navigationView.getMenu().findItem(R.id.nav_purchase_element).isVisible());
        hub.navigationView.getMenu().performIdentifierAction(R.id.nav_purchase_element, 0);
        InAppPurchase shop = start(InAppPurchase.class, shadowOf(hub).getNextStartedActivity());
        assertTrue(shadowOf(shop.webView).getLastLoadedUrl().contains("&email=ann@example.org&"));
        WebViewClient client = shadowOf(shop.webView).getWebViewClient();
        // Calling the client's callbacks directly stands for the page reaching the confirmation
        // URL. The finish callback refreshes the login while refreshSpinner shows. The server
        // refuses that login, so upload turns off and the type stays FREE.
        client.onPageStarted(shop.webView, InAppPurchase.CONFIRMATION_URL, null);
        client.onPageFinished(shop.webView, InAppPurchase.CONFIRMATION_URL);
        StartChainTest.waitFor(() -> !shop.refreshSpinner.isShowing());
        assertFalse(AccountTools.isShouldUploadDataOnAmis(app));
        assertEquals("FREE", app.getSharedPreferences("license.dat", 0).getString("subType", null));
        shop.doneButton.performClick();
        // Done closes the shop with UPGRADE_FINISH_CODE as its result.
        assertEquals(ParentalUpgradeActivity.UPGRADE_FINISH_CODE, shadowOf(shop).getResultCode());
    }

    @Test
    public void parentalUpgradeOpensTheShopAndClosesAfterAFinishedPurchase() throws Exception {
        storeLogin("FREE", "2027-01-01T00:00:00");
        ParentalUpgradeActivity upgrade = Robolectric.buildActivity(ParentalUpgradeActivity.class).setup().get();
        upgrade.findViewById(R.id.parental_add_key).performClick();
        Intent key = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(PopupLicenseKey.class.getName(), key.getComponent().getClassName());
        // The key screen is told the user is already logged in through the loggedin extra.
        assertTrue(key.getBooleanExtra("loggedin", false));
        upgrade.findViewById(R.id.parental_upgrade_premium).performClick();
        Intent shop = shadowOf(upgrade).getNextStartedActivityForResult().intent;
        assertEquals(InAppPurchase.class.getName(), shop.getComponent().getClassName());
        // Handing UPGRADE_FINISH_CODE back from the shop finishes the upgrade screen.
        shadowOf(upgrade).receiveResult(shop, ParentalUpgradeActivity.UPGRADE_FINISH_CODE, null);
        assertTrue(upgrade.isFinishing());
    }
}

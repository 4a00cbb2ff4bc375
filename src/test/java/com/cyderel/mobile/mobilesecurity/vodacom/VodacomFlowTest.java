/*
 * Drives the carrier sign-up, subscription and remote-command flows under Robolectric against the
 * shared AccountServer. Each test builds the screens itself, acts on their public views, and then
 * reads three things: which activity was started next, what dialog or notification shows, and
 * which requests the server recorded in received. setUp registers the carrier routes, stores a
 * login, clears carrier state and empties the request log, so every test starts alike. Network
 * answers are posted back to the main looper, so checks made after a click poll with
 * StartChainTest.waitFor instead of asserting at once. stopKoin undoes the static Retrofit
 * executor and the global Koin context that would otherwise leak into the next test.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.intro.ui.StartChainTest;
import com.cyderel.mobile.mobilesecurity.gcm.RemoteCommandsTest;
import com.cyderel.mobile.mobilesecurity.gcm.manager.BGFirebaseService;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginActivity;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomSmsCodeGenerator;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.LoginEndpoints;
import com.cyderel.stubs.VodacomEndpoints;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The carrier sign-up and subscription flow against the account stand-in, which refuses every
 * licence (CheckLicense) and, as carrier billing, every purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class VodacomFlowTest {

    private Application app;
    /**
     * One instance shared by every test (LoginEndpoints.shared()), so its routes and its request
     * log outlive a single test unless setUp resets them.
     */
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LoginEndpoints.shared();
        // Adds the carrier routes the screens call (CheckLicense, PurchasePackage,
        // InvalidateSubscription, ChangeUsername) to the shared server before any screen is built.
        VodacomEndpoints.register(server);
        // Tests that need a full login, such as the account and push tests, call storeLogin again
        // themselves after this setup.
        RemoteCommandsTest.storeLogin(app, server);
        LicenseTools.eraseCurrentUserStored(app);
        VodacomRetrofitUtils.getInstance().resetVodacomFlags(app);
        // Drops the requests made by the login storing above and by earlier tests, so isEmpty
        // checks such as the one in verificationRefusesAnEmptyOrShortNumber see only this test's
        // traffic.
        server.received.clear();
        // Granted by default so the screens that check the phone-state permission go ahead; the
        // intro test denies it to reach the permission explanation.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The GCM registration id the device sends when it registers (stored where GCM keeps it).
        app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "reg-1").apply();
        // Retrofit answers on the main thread on Android; on this JVM it would answer on its own.
        Handler main = new Handler(Looper.getMainLooper());
        // Because answers are now posted rather than run in place, a network answer has no effect
        // until the main looper runs, either directly or inside waitFor.
        ServiceFactory.retrofitBuilder.callbackExecutor(main::post);
    }

    @After
    public void stopKoin() {
        // The builder is a static on ServiceFactory, so it is put back to direct delivery;
        // otherwise later tests would keep posting to this test's looper.
        ServiceFactory.retrofitBuilder.callbackExecutor(Runnable::run);
        // Stops the global Koin context so the next test's application can start one again without
        // a conflict.
        KoinContextHandler.INSTANCE.stop();
    }

    /**
     * Sends a down, a move and an up at the same height, 10 ms apart, straight to onTouchEvent.
     * Going from 600 to 100 is a leftward swipe that the intro screens take as next, and going
     * from 100 to 600 is a rightward one taken as back.
     */
    private static void swipe(Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /**
     * Pops the next started activity, so a second call moves on to the one after it; if nothing
     * was started it throws a NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Looks the view up only in the most recent dialog, so it must be called before anything else
     * opens another dialog.
     */
    private static String dialogText(int id) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(id);
        return text.getText().toString();
    }

    /** Types the number on the verification screen and confirms it in the dialog. */
    private PhoneVerificationActivityVodacom confirmNumber(String number) {
        // A new screen is built on every call, so the loop in
        // verificationRefusesAnEmptyOrShortNumber gets a fresh screen for each number.
        PhoneVerificationActivityVodacom screen = Robolectric.buildActivity(PhoneVerificationActivityVodacom.class).setup().get();
        screen.phoneNumberField.setText(number);
        screen.sendCodeButton.performClick();
        // Send only opens a confirmation dialog; its confirm button is what starts the check,
        // which is either the local number validation or the CheckLicense request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_phone_number).performClick();
        return screen;
    }

    private Intent checkLicenseAnswer(PhoneVerificationActivityVodacom screen) throws InterruptedException {
        // The screen starts its next activity after the CheckLicense answer has been posted back
        // to the main thread, so the caller blocks here until that happens.
        StartChainTest.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Delivers a data message as FCM does: on a worker thread. */
    private void push(String command) throws Exception {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("command", command).build();
        BGFirebaseService service = Robolectric.setupService(BGFirebaseService.class);
        // The join makes the worker's handling finish before the idle, and the idle then runs
        // whatever that handling queued on the main looper, such as starting the login screen.
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void introSlidesLeadThroughThePermissionToPhoneVerification() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        swipe(login, 600, 100);
        assertEquals(SecondScreenVodacom.class.getName(), next(login));
        // Moving forward finishes the first intro screen, which is why going back from the second
        // screen starts it again rather than returning to it.
        assertTrue(login.isFinishing());
        SecondScreenVodacom second = Robolectric.buildActivity(SecondScreenVodacom.class).setup().get();
        swipe(second, 100, 600);
        assertEquals(LoginActivity.class.getName(), next(second));
        // A new second screen is built because the previous one has already started an activity
        // for the backward swipe.
        second = Robolectric.buildActivity(SecondScreenVodacom.class).setup().get();
        swipe(second, 600, 100);
        assertEquals(ThirdScreenVodacom.class.getName(), next(second));
        ThirdScreenVodacom third = Robolectric.buildActivity(ThirdScreenVodacom.class).setup().get();
        swipe(third, 100, 600);
        assertEquals(SecondScreenVodacom.class.getName(), next(third));

        // With the permission denied, Get started leads to the permission explanation instead of
        // straight to verification.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        third.btn_getStarted.performClick();
        assertEquals(PermissionRequiredInfoActivity.class.getName(), next(third));
        PermissionRequiredInfoActivity info = Robolectric.buildActivity(PermissionRequiredInfoActivity.class).setup().get();
        info.btnGrantPermissionReq.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The line-1 number set here is the one the test expects to reach the verification screen
        // as the phoneNumber extra.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0821234567");
        // Robolectric records the permission request but never answers it, so the test delivers
        // the result itself with the screen's own request code.
        info.onRequestPermissionsResult(PermissionRequiredInfoActivity.MULTIPLE_PERMISSIONS,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent verify = shadowOf(info).getNextStartedActivity();
        assertEquals(PhoneVerificationActivityVodacom.class.getName(), verify.getComponent().getClassName());
        assertEquals("0821234567", verify.getStringExtra("phoneNumber"));
    }

    @Test
    public void verificationRefusesAnEmptyOrShortNumber() {
        // Both the empty string and the four-digit one fail the local check, and the assertion
        // after the loop shows that neither reached the server.
        for (String number : new String[]{"", "0123"}) {
            confirmNumber(number);
            assertEquals(app.getString(R.string.vodacom_phone_number_invalid), dialogText(R.id.info_text));
        }
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void refusalsOpenTheirScreensOrSayWhyAndTheOtherDeviceIsRemoved() throws Exception {
        // refuseLicense sets the code, and any extra body fields, that CheckLicense answers with;
        // code 1 leads to the authentication request screen.
        VodacomEndpoints.refuseLicense(server, 1, "");
        assertEquals(VodacomAuthenticationRequest.class.getName(), checkLicenseAnswer(confirmNumber("082 123 4567")).getComponent().getClassName());
        String body = server.received("POST", VodacomEndpoints.PATH + "CheckLicense").get(0).body;
        // The input had spaces and a leading zero, yet the request carries 27821234567 both as
        // phoneNumber and as the username's local part. The number is therefore stripped, with the
        // 0 replaced by 27, before it is sent.
        assertTrue(body.contains("\"username\":\"27821234567@carrier.example\"") && body.contains("\"phoneNumber\":\"27821234567\""));
        // The stored password is the hash computed from that username, not anything the user
        // typed.
        assertEquals(PhoneVerificationActivityVodacom.computePasswordHash("27821234567@carrier.example"), LicenseTools.getPasswd(app));

        // a carrier server error
        VodacomEndpoints.refuseLicense(server, 73, "");
        confirmNumber("0821234567");
        // The dialog shows the system error text with " code : " and the server's code appended,
        // so the code 73 sent here must appear in it.
        String systemError = app.getString(R.string.vodacom_system_error) + " code : 73";
        StartChainTest.waitFor(() -> systemError.equals(StartChainTest.dialogText()));
        assertEquals(systemError, StartChainTest.dialogText());

        // Code 55 with a body naming a device already holding the licence; the screen opened next
        // receives that device's model, expiry and serverInstallationId.
        VodacomEndpoints.refuseLicense(server, 55, "\"username\":\"27821234567@carrier.example\",\"vodacomSubscriptionInfo\":{\"subscriptionType\":\"Monthly\"},"
                + "\"data\":{\"compatibleProductsWithNoSlots\":[{\"mobileDevices\":[{\"serverInstallationId\":\"S9\",\"deviceModel\":\"Old phone\",\"expireDate\":\"2027-01-31T00:00:00\"}]}]}");
        Intent registered = checkLicenseAnswer(confirmNumber("0821234567"));
        assertEquals(VodacomDeviceAlreadyRegisteredActivity.class.getName(), registered.getComponent().getClassName());
        // Routed only in this test because only this path removes a device; an empty JSON object
        // with status 200 counts as success.
        server.route("POST", "/amis/v1/bg/admin/removeDevice", (r, p) -> new AccountServer.Response(200, "{}"));
        VodacomDeviceAlreadyRegisteredActivity other = Robolectric.buildActivity(VodacomDeviceAlreadyRegisteredActivity.class, registered).setup().get();
        assertEquals("Old phone", other.activeOnDevice.getText().toString());
        // Only the date part of the expireDate timestamp is shown.
        assertEquals("2027-01-31", other.expiresDate.getText().toString());
        // Using the licence here first removes the other device by its serverInstallationId and
        // then registers this one. Waiting for REGISTER therefore guarantees the remove request is
        // already in the log.
        other.btn_UseOnThisDevice.performClick();
        StartChainTest.waitFor(() -> !server.received("POST", LoginEndpoints.REGISTER).isEmpty());
        assertTrue(server.received("POST", "/amis/v1/bg/admin/removeDevice").get(0).body.contains("\"serverInstallationId\":\"S9\""));
        // the refused registration closes its progress dialog
        StartChainTest.waitFor(() -> !other.progressDialog.isShowing());
    }

    @Test
    public void packageChoiceEndsUnpaidAndStartOverUnlocksAfterTwoMinutes() throws Exception {
        // No refuseLicense call is made in this test, and with the route's default answer
        // CheckLicense leads to the package choice.
        Intent choice = checkLicenseAnswer(confirmNumber("0821234567"));
        assertEquals(VodacomChooseLicenseOption.class.getName(), choice.getComponent().getClassName());
        VodacomChooseLicenseOption options = Robolectric.buildActivity(VodacomChooseLicenseOption.class, choice).setup().get();
        // buttonYealy selects the yearly package, which is the one sent as packageId P12 in the
        // purchase below.
        options.buttonYealy.performClick();
        assertEquals("R299.99/period", options.priceValue.getText().toString());
        options.activateSubscription.performClick();
        Intent confirm = shadowOf(options).getNextStartedActivity();
        assertEquals(VodacomSubscriptionConfirmation.class.getName(), confirm.getComponent().getClassName());

        VodacomSubscriptionConfirmation confirmation = Robolectric.buildActivity(VodacomSubscriptionConfirmation.class, confirm).setup().get();
        confirmation.acceptPaymentButton.performClick();
        // The wait looks for the error view itself, not just any dialog, because a progress dialog
        // may be the latest one before the refusal arrives.
        StartChainTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message) != null);
        assertEquals(app.getString(R.string.vodacom_insufficient_funds), dialogText(R.id.tv_error_message));
        String purchase = server.received("POST", VodacomEndpoints.PATH + "PurchasePackage").get(0).body;
        assertTrue(purchase.contains("\"packageId\":\"P12\"") && purchase.contains("\"phoneNumber\":\"27821234567\""));
        ShadowDialog.getLatestDialog().dismiss();

        // Right after the refusal Start over is locked: performClick returns false because no
        // click listener has been set yet.
        assertFalse(confirmation.startOverView.performClick());
        // Advancing the main looper's clock by 121 seconds passes the two-minute lock, after which
        // the view gets its label and its listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("Start over ", confirmation.startOverView.getText().toString());
        assertTrue(confirmation.startOverView.performClick());
        assertEquals(PhoneVerificationActivityVodacom.class.getName(), next(confirmation));
        // Starting over also clears the stored username.
        assertEquals("", LicenseTools.getUserNameStored(app));
    }

    @Test
    public void aFailedPurchasePushErasesTheLoginAndShowsLogin() throws Exception {
        // storeLogin returns the device href, which the command passes as href.
        String device = RemoteCommandsTest.storeLogin(app, server);
        // callbackSuccess false marks a failed purchase. The handler erases the login, starts the
        // login screen from the application context and posts notification 601.
        push("{\"commandType\":\"VODACOM_PURCHASE\",\"href\":\"" + device + "\",\"callbackSuccess\":false}");
        assertFalse(LicenseTools.hasUserIdStored(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // android.text is the extras key that Notification uses for the content text.
        assertEquals(app.getString(R.string.voadcom_purchase_fail_message),
                String.valueOf(shadowOf(nm).getNotification(601).extras.getCharSequence("android.text")));
    }

    @Test
    public void inactivateAndDisableDevicePushesEraseTheLogin() throws Exception {
        // Each entry is spliced in right after the opening quote of the commandType value. The
        // first entry supplies its closing quote plus inactivateSuccess true, and the second only
        // the closing quote, so both produce well-formed JSON.
        for (String command : new String[]{"VODACOM_INACTIVATE\",\"inactivateSuccess\":true", "VODACOM_DISABLE_DEVICE\""}) {
            // The login is stored again on each pass because the previous push erased it.
            String device = RemoteCommandsTest.storeLogin(app, server);
            push("{\"commandType\":\"" + command + ",\"href\":\"" + device + "\"}");
            assertFalse(command, LicenseTools.hasUserIdStored(app));
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void cancelOnTheAccountScreenInvalidatesTheSubscriptionAndShowsLogin() throws Exception {
        RemoteCommandsTest.storeLogin(app, server);
        // Stored so that the invalidate request can name the subscriber by phone number as well as
        // by the account email.
        LicenseTools.setPhoneNumber(app, "27821234567");
        VodacomAccountActivity account = Robolectric.buildActivity(VodacomAccountActivity.class).setup().get();
        assertEquals("owner@example.com", account.emailAddress.getText().toString());
        account.buttonCancelSubscription.performClick();
        StartChainTest.waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(account));
        assertTrue(account.isFinishing());
        assertFalse(LicenseTools.hasUserIdStored(app));
        String body = server.received("POST", VodacomEndpoints.PATH + "InvalidateSubscription").get(0).body;
        assertTrue(body.contains("owner@example.com") && body.contains("27821234567"));
    }

    @Test
    public void aCarrierUserWithoutAccountSetsTheEmailThenEntersTheApp() throws Exception {
        RemoteCommandsTest.storeLogin(app, server);
        // With a stored login, Get started on the second screen opens the email change instead of
        // the next intro screen.
        SecondScreenVodacom second = Robolectric.buildActivity(SecondScreenVodacom.class).setup().get();
        second.getStartedButton.performClick();
        assertEquals(ChangeEmailAccount.class.getName(), next(second));
        ChangeEmailAccount change = Robolectric.buildActivity(ChangeEmailAccount.class).setup().get();
        change.editTextEmail.setText("ann@example.org");
        change.editTextPassword.setText("secret1");
        change.confirmPassword.setText("secret1");
        change.changeUserName.performClick();
        StartChainTest.waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(CyderelMobileInternetSecurityActivity.class.getName(), next(change));
        // The change is requested for the previously stored username. On success the new email
        // replaces it locally and the updated flag is set.
        assertTrue(server.received("POST", VodacomEndpoints.PATH + "ChangeUsername").get(0).body.contains("owner@example.com"));
        assertEquals("ann@example.org", LicenseTools.getUserNameStored(app));
        assertTrue(VodacomRetrofitUtils.getInstance().findUsernameHasBeenUpdated(app));
    }

    @Test
    public void smsCodeScreenAcceptsTheGeneratedCodeAndRejectsAnother() throws Exception {
        VodacomRetrofitUtils.getInstance().persisUserAndPass("27821234567@carrier.example", "p", app);
        Intent intent = new Intent(app, SmsVerifyCodeActivity.class)
                .putExtra("smsCodeBody", VodacomRetrofitUtils.getInstance().generateAndSetSMSCode("27821234567", app));
        SmsVerifyCodeActivity sms = Robolectric.buildActivity(SmsVerifyCodeActivity.class, intent).setup().get();
        String code = VodacomSmsCodeGenerator.getValidationCode(app);
        // the code only travels by SMS, no toast shows it
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains(code));
        // Picks a four-digit code that differs from the real one whatever that is, so the first
        // attempt is always wrong.
        String other = code.equals("1111") ? "2222" : "1111";
        TextView[] digits = {sms.firstDigit, sms.secondDigit, sms.thirdDigit, sms.fourthDigit};
        // Each digit field takes one character of the code.
        for (int i = 0; i < 4; i++) digits[i].setText(other.substring(i, i + 1));
        sms.btnVerifyCode.performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        // A wrong code is refused locally with a dialog and sends nothing, as the empty request
        // log shows.
        assertTrue(refused.isShowing());
        assertTrue(server.received.isEmpty());
        for (int i = 0; i < 4; i++) digits[i].setText(code.substring(i, i + 1));
        sms.btnVerifyCode.performClick();
        // The right code goes on to the CheckLicense request.
        StartChainTest.waitFor(() -> !server.received("POST", VodacomEndpoints.PATH + "CheckLicense").isEmpty());
        // sending the code again does not show it either
        sms.resendCode.performClick();
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains(code));
        Dialog sending = ShadowDialog.getLatestDialog();
        StartChainTest.waitFor(() -> !sending.isShowing());
    }

    @Test
    public void purchaseResultBroadcastPostsTheNotification() {
        // setPackage makes the broadcast explicit to this package's receivers; the JSON extra uses
        // the same callbackSuccess field as the purchase push.
        app.sendBroadcast(new Intent("PURCHASE_ACTION").setPackage(app.getPackageName())
                .putExtra("purchaseCommand", "{\"callbackSuccess\":false,\"errorDescription\":\"unpaid\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.voadcom_purchase_fail_message), String.valueOf(shadowOf(nm).getNotification(601).extras.getCharSequence("android.text")));
        // The result posts only the notification; no dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

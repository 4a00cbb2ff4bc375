package com.cyderel.mobile.mobilesecurity.antitheft;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.gcm.RemoteCommandsTest;
import com.cyderel.mobile.mobilesecurity.settings.AntitheftSettings;
import com.cyderel.stubs.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntitheftScreenTest {

    private Application app;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(app, CydeRelDeviceAdminReceiver.class);
    }

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    /** A finger tap on the switch, as the touch listener sees it. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingOnGoesThroughTheInfoScreenToTheAddAdminRequest() {
        AntitheftActivity activity = Robolectric.buildActivity(AntitheftActivity.class).setup().get();
        tap(activity.findViewById(R.id.swEnable));

        Intent info = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AntitheftEnableDeviceAdminInfoActivity.class.getName(), info.getComponent().getClassName());
        AntitheftEnableDeviceAdminInfoActivity infoScreen = Robolectric.buildActivity(AntitheftEnableDeviceAdminInfoActivity.class, info).setup().get();
        infoScreen.findViewById(R.id.att_ask_device_admin_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(infoScreen).getResultCode());
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, null);

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }

    @Test
    public void theDeviceAdminAnswerKeepsTheStoredPin() {
        app.getSharedPreferences("appSettings", 0).edit().putString("att_p2p_PIN", "4711").commit();
        // a PIN stored earlier, as after a restart of the app
        AntitheftSettings.instance = null;
        AntitheftActivity activity = Robolectric.buildActivity(AntitheftActivity.class).setup().get();
        tap(activity.findViewById(R.id.swEnable));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("4711", app.getSharedPreferences("appSettings", 0).getString("att_p2p_PIN", null));
    }

    @Test
    public void switchingOffNeedsTheAccountPassword() throws Exception {
        AccountServer server = new AccountServer().start();
        RemoteCommandsTest.storeLogin(app, server);
        server.stop();
        shadowOf(dpm).setActiveAdmin(admin);
        AntitheftActivity activity = Robolectric.buildActivity(AntitheftActivity.class).setup().get();
        SwitchCompat sw = activity.findViewById(R.id.swEnable);
        assertTrue(sw.isChecked());

        tap(sw);
        ConfirmPassDialog dialog = (ConfirmPassDialog) activity.getSupportFragmentManager().findFragmentByTag("ConfirmPassDialog");
        ((EditText) dialog.rootView.findViewById(R.id.edit_password)).setText("wrong");
        dialog.rootView.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pass_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dpm.isAdminActive(admin));
        assertTrue(sw.isChecked());

        tap(sw);
        dialog = (ConfirmPassDialog) activity.getSupportFragmentManager().findFragmentByTag("ConfirmPassDialog");
        ((EditText) dialog.rootView.findViewById(R.id.edit_password)).setText("secret");
        dialog.rootView.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(sw.isChecked());
        assertFalse(AntitheftSettings.getInstance(app).isEnabled());
        assertEquals("OFF", CydeRelApp.mainTilesController.antitheftStatus);
    }

    /** A screen that listens to the PIN dialog, as the dialog's listener interface asks. */
    public static class PinScreen extends AppCompatActivity implements ResetPINPassDialog.ResetPINDialogListener {
        int closes;
        @Override public void onDialogPositiveClick(ResetPINPassDialog dialog, String newPIN) {}
        @Override public boolean validatePassword(String pass) { return true; }
        @Override public void onDialogNegativeClick(ResetPINPassDialog dialog, int dialogType) { closes++; }
    }

    @Test
    public void aPinDialogRecreatedAfterRotationReportsToTheNewScreen() {
        ActivityController<PinScreen> screen = Robolectric.buildActivity(PinScreen.class).setup();
        PinScreen before = screen.get();
        ResetPINPassDialog.newInstance(before, ResetPINPassDialog.TYPE_CREATE).show(before.getSupportFragmentManager(), "pin");
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ResetPINPassDialog dialog = (ResetPINPassDialog) screen.get().getSupportFragmentManager().findFragmentByTag("pin");
        dialog.rootView.findViewById(R.id.cancel_button).performClick();
        assertEquals(1, screen.get().closes);
        assertEquals(0, before.closes);

        screen.get().finish();
        screen.pause().stop().destroy();
        assertNull(ResetPINPassDialog.mListener);
    }
}

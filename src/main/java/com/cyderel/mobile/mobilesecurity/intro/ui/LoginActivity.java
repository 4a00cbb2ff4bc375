/*
 * Drives login, sign-up and device registration against the account server. Requests run through
 * doRegistartionLogin on RxJava, and CallbackWrapper routes each refusal to this activity's
 * ErrorHandler methods; background steps on plain threads, device listing and removal, post their
 * result to handler on the main looper. email, pass, pid and requestFree are shared state: set by
 * the login button or the device-limit screen's result and reused by every later step, so each
 * step that loops back into doRegistartionLogin resends the last credentials.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.cyderel.account.AssociatedDevice;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.mdl.MDLActivity;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountExpiredActivity;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountFreemiumActivity;
import com.cyderel.mobile.mobilesecurity.intro.ui.swap.SwapDevicesDialogAdapter;
import com.cyderel.mobile.mobilesecurity.retrofit.CallbackWrapper;
import com.cyderel.mobile.mobilesecurity.retrofit.ErrorHandler;
import com.cyderel.mobile.mobilesecurity.retrofit.LoginService;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.vodacom.SecondScreenVodacom;
import com.cyderel.utils.GlobalDefines;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.HttpException;

/**
 * First screen for a user with no stored login: a login tab and a sign-up tab (BGSignupFragment).
 * Both end in the account server's verdict: success persists the login and opens the app, every
 * refusal CallbackWrapper reports opens its screen or message.
 */
public class LoginActivity extends AppCompatActivity implements ErrorHandler, IntroEventID {

    /**
     * Request types for doRegistartionLogin; any value other than CREATE_ACCOUNT or
     * REGISTER_DEVICE is handled as LOGIN.
     */
    public static final int LOGIN = 1, REGISTER_DEVICE = 2, CREATE_ACCOUNT = 3;
    private static final int MDL_REQUEST_CODE = 7777;
    /** The "return" values of the device-limit screen's result (MDLActivity.MDL_RETURN_*). */
    private static final int MDL_RETURN_USE = 1, MDL_RETURN_DISABLE = 2, MDL_RETURN_ACTIVATE = 3, MDL_RETURN_USE_FREE = 7, MDL_RETURN_ADD_LICENSE = 8;

    /**
     * Last credentials sent; the handler, the device-limit result and the device swap resend these
     * instead of reading the input fields again.
     */
    public String email, pass;
    public ProgressDialog progressDialog;
    /**
     * Product id sent with REGISTER_DEVICE; it starts as AccountWebServiceUtils.PID and is
     * replaced by the product picked on the device-limit screen, which is null when the result
     * carried no pid.
     */
    public String pid = AccountWebServiceUtils.PID;
    /**
     * Once set by a "use free" choice it stays true for every later registration from this
     * activity.
     */
    public boolean requestFree = false;
    public EditText emailField, passwordField;
    public GestureDetectorCompat gestureDetector;

    /**
     * Results of the background steps (CustomProgessRunnable): msgId is an IntroEventID, msgVal
     * its text.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        Bundle b = (Bundle) msg.obj;
        // Every message dismisses the current spinner first; GOTO_REGISTRATION then shows a new
        // one for the follow-up call.
        hideSpinner();
        if (b.getByte("msgId") == GOTO_MAX_DEVICES_DIALOG) {
            showSwapDevicesDialog(b.getString("msgVal"));
        } else if (b.getByte("msgId") == GOTO_REGISTRATION) {
            showSpinner();
            // Reached after swapDevice's removal succeeded; registers this device with the saved
            // credentials.
            doRegistartionLogin(email, pass, REGISTER_DEVICE);
        } else {
            // Any other id, FALSE_EVENT included, shows msgVal in an error alert.
            onUnknownError(b.getString("msgVal"));
        }
        return true;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TabHost tabHost = findViewById(android.R.id.tabhost);
        // setup() must come before addTab when the TabHost is found by id.
        tabHost.setup();
        // The tab contents are placeholders; the listener below shows or hides the real login form
        // and sign-up container.
        LoginDummyTabContent content = new LoginDummyTabContent(this);
        for (String tag : new String[]{"login", "signup"}) {
            TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.login_tab_indicator, tabHost.getTabWidget(), false);
            indicator.setText(tag.equals("login") ? R.string.login : R.string.register);
            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(content));
        }
        tabHost.setOnTabChangedListener(tag -> {
            findViewById(R.id.login_form).setVisibility("login".equals(tag) ? View.VISIBLE : View.GONE);
            findViewById(R.id.signup_container).setVisibility("signup".equals(tag) ? View.VISIBLE : View.GONE);
        });
        if (savedInstanceState == null) {
            // Only on first creation: after recreation the fragment manager restores the sign-up
            // fragment itself, and adding it again would create a second copy. commitNow attaches
            // it before the container is hidden below.
            getSupportFragmentManager().beginTransaction().add(R.id.signup_container, new BGSignupFragment()).commitNow();
        }
        // The login tab is current at start and the tab listener only runs on later changes, so
        // the sign-up part is hidden here.
        findViewById(R.id.signup_container).setVisibility(View.GONE);

        emailField = findViewById(R.id.login_email);
        passwordField = findViewById(R.id.login_passwd);
        // Prefills the last stored user name.
        emailField.setText(LicenseTools.getUserNameStored(this));
        findViewById(R.id.login_button).setOnClickListener(v -> {
            // Trimmed and lowercased so the stored user and the request use the same form of the
            // address.
            email = emailField.getText().toString().trim().toLowerCase();
            pass = passwordField.getText().toString();
            // Empty fields show the bad-login alert without any network call.
            if (email.isEmpty() || pass.isEmpty()) {
                onBadLogin();
                return;
            }
            showSpinner();
            // Must run before the call, as persisUserAndPassBeforeLogin explains.
            persisUserAndPassBeforeLogin(email, pass);
            doRegistartionLogin(email, pass, LOGIN);
        });

        // First of the intro screens: a swipe to the left goes on to the carrier intro.
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // A lift point left of the touch-down point is a leftward swipe; any other fling
                // is consumed without action.
                if (event2.getX() < event1.getX()) {
                    ((CydeRelApp) getApplication()).trackEvent("Intro Navigation Swipe", "Go to second screen", "Swipe right to second screen");
                    startActivity(new Intent(LoginActivity.this, SecondScreenVodacom.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every touch the views leave unhandled before the normal handling runs.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void showSpinner() {
        // Dismisses any earlier dialog so only one spinner shows; the new one is indeterminate.
        hideSpinner();
        progressDialog = ProgressDialog.show(this, getString(R.string.login_register_spin_title), getString(R.string.login_register_spin_message), true);
    }

    private void hideSpinner() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The Authorization header is built from the stored user and password, so they are stored
     * before any call.
     */
    public void persisUserAndPassBeforeLogin(String user, String password) {
        android.content.SharedPreferences.Editor editor = getSharedPreferences("license.dat", 0).edit();
        editor.putString("user", user);
        LicenseTools.setPasswd(editor, password);
        editor.apply();
    }

    /**
     * LOGIN logs an existing account in (a login that returns no device goes on to register this
     * device), REGISTER_DEVICE adds this device to the account, CREATE_ACCOUNT signs up.
     */
    @SuppressLint("CheckResult")
    public void doRegistartionLogin(String email, String pass, int type) {
        // Kept in the fields so follow-up steps reuse these values.
        this.email = email;
        this.pass = pass;
        LoginService loginService = ServiceFactory.getLoginServiceInstance(email, this);
        Observable<String> call;
        if (type == CREATE_ACCOUNT) {
            call = loginService.createAccountAndRegisterDeviceAndLogin(RetrofitUtils.getCreateAccountData(this, email, pass));
        } else if (type == REGISTER_DEVICE) {
            call = loginService.registerDeviceAndLogin(RetrofitUtils.getRegisterData(this, email, pass, requestFree, pid));
        } else {
            call = loginService.loginRx(RetrofitUtils.getLoginData(this, email, pass));
        }
        // Network work runs on a new thread and results come back on the main thread, where the
        // spinner and dialogs are touched; refusals never reach onSuccess but go to the
        // ErrorHandler methods.
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CallbackWrapper<String>(this) {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A response without a "device" key goes straight into REGISTER_DEVICE
                            // with the same credentials, and the spinner stays up for that call.
                            if (!new JSONObject(response).has("device")) {
                                doRegistartionLogin(email, pass, REGISTER_DEVICE);
                                return;
                            }
                            hideSpinner();
                            LoginUtils.persistSuccessfulLoginResponse(LoginActivity.this, response);
                            RetrofitUtils.doOnSuccessLogin(LoginActivity.this);
                        } catch (Exception e) {
                            hideSpinner();
                            // Any failure while parsing or persisting ends with a fixed message
                            // instead of an error screen.
                            RetrofitUtils.showMessageToUser("Exception in process response from server.", LoginActivity.this);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the MDLActivity started by onMDL is handled; a cancelled
        // screen leaves the user on the login page with no spinner.
        if (requestCode != MDL_REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // ProductsAdapter puts the product's pid as an int.
        String productPid = data.hasExtra("pid") ? String.valueOf(data.getIntExtra("pid", 0)) : null;
        switch (data.getIntExtra("return", 0)) {
            case MDL_RETURN_USE:
                // Example: a result with return 1 and pid 45 sets pid to "45" and registers this
                // device for that product.
                pid = productPid;
                showSpinner();
                doRegistartionLogin(email, pass, REGISTER_DEVICE);
                break;
            case MDL_RETURN_USE_FREE:
                requestFree = true;
                pid = productPid;
                showSpinner();
                doRegistartionLogin(email, pass, REGISTER_DEVICE);
                break;
            case MDL_RETURN_ACTIVATE:
                // Activation runs first; on success it logs in again through the normal login
                // path.
                activateKeyAndLogin(data.getStringExtra("key"));
                break;
            case MDL_RETURN_DISABLE:
            case MDL_RETURN_ADD_LICENSE:
                // After disabling a device or adding a license the plain login is retried, and its
                // answer decides the next screen.
                showSpinner();
                doRegistartionLogin(email, pass, LOGIN);
                break;
            default:
                // renew, upgrade, shop, buy: the shop page for the product
                String url = AccountExpiredActivity.shopUrlTemplate.replace("[EMAIL]", email);
                if (productPid != null) {
                    url = url.replace("pid%3D32", "pid%3D" + productPid);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void activateKeyAndLogin(String key) {
        showSpinner();
        String body = "";
        try {
            // The product id sent here is always AccountWebServiceUtils.PID, not the one picked on
            // the device-limit screen.
            body = new JSONObject().put("username", email).put("password", pass).put("licenseKey", key)
                    .put("pid", AccountWebServiceUtils.PID).put("affiliate", GlobalDefines.AFFILIATE_VAL)
                    .put("clientInstallationId", RetrofitUtils.getClientInstallationId(this, email)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceFactory.getLoginServiceInstance(email, this)
                .activateLicenseKeyRx(RequestBody.create(MediaType.parse("application/json"), body))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CallbackWrapper<String>(this) {
                    @Override
                    public void onSuccess(String response) {
                        // A successful activation is followed by a fresh LOGIN with the saved
                        // credentials.
                        doRegistartionLogin(email, pass, LOGIN);
                    }
                });
    }

    @Override
    public void onMDL(JSONObject mdlData) {
        hideSpinner();
        Intent intent = new Intent(this, MDLActivity.class);
        // The device-limit data goes as JSON text; String.valueOf gives "null" when mdlData is
        // null.
        intent.putExtra("mdldata", String.valueOf(mdlData));
        startActivityForResult(intent, MDL_REQUEST_CODE);
    }

    @Override
    public void onExpired() {
        hideSpinner();
        startActivity(new Intent(this, AccountExpiredActivity.class));
    }

    @Override
    public void onFreeLicenseType() {
        hideSpinner();
        startActivity(new Intent(this, AccountFreemiumActivity.class));
    }

    @Override
    public void onBadLogin() {
        hideSpinner();
        RetrofitUtils.displayErrorAlert(getString(R.string.app_login_failed), getString(R.string.err_backend_01badlogin), this);
    }

    @Override
    public void onTimeout() {
        // A timeout shows the same no-internet alert as a network error.
        onNetworkError();
    }

    @Override
    public void onNetworkError() {
        hideSpinner();
        RetrofitUtils.displayErrorAlert(null, getString(R.string.error_no_internet), this);
    }

    @Override
    public void onUnknownError(String message) {
        hideSpinner();
        RetrofitUtils.displayErrorAlert(null, message, this);
    }

    @Override
    public void onIgnoreError() {
        // Closes the spinner and shows no message.
        hideSpinner();
    }

    /**
     * Lists the account's devices in the background, then lets the user pick the one this device
     * replaces.
     */
    @Override
    public void onMaximumDevicesReached() {
        // The list loads on a plain thread; the handler dismisses any spinner when the result is
        // posted.
        new Thread(new CustomProgessRunnable(this, handler) {
            @Override
            public void run() {
                try {
                    Response<ResponseBody> response = ServiceFactory.getLoginServiceInstance(email, mContext)
                            .listDevices(RequestBody.create(MediaType.parse("application/json"), accountJson(null))).execute();
                    if (response.isSuccessful()) {
                        // Success passes the raw body to the handler, which opens the swap dialog
                        // on the main thread.
                        sendMessage(GOTO_MAX_DEVICES_DIALOG, response.body().string());
                    } else {
                        // a refusal shows the app's message for its code, as the login's own refusals do
                        runOnUiThread(() -> new CallbackWrapper<Object>(LoginActivity.this) {
                            @Override
                            public void onSuccess(Object ignored) {
                            }
                        }.onError(new HttpException(response)));
                    }
                } catch (Exception e) {
                    // Network or body-reading failures reach the handler as FALSE_EVENT and show
                    // the exception text.
                    sendMessage(FALSE_EVENT, e.toString());
                }
            }
        }).start();
    }

    private String accountJson(String serverInstallationId) throws Exception {
        // Shared body for listing and removing devices; serverInstallationId names the device to
        // remove.
        return new JSONObject().put("username", email).put("password", pass).put("pid", AccountWebServiceUtils.PID)
                .put("affiliate", AccountWebServiceUtils.AFFILIATE).put("serverInstallationId", serverInstallationId)
                .put("clientInstallationId", RetrofitUtils.getClientInstallationId(this, email)).toString();
    }

    private void showSwapDevicesDialog(String listDevicesResponse) {
        ArrayList<AssociatedDevice> devices = new ArrayList<>();
        try {
            // Expects {"devices": [...]}; a body that does not parse, or has no such array, is
            // shown in an error alert.
            JSONArray list = new JSONObject(listDevicesResponse).getJSONArray("devices");
            for (int i = 0; i < list.length(); i++) {
                JSONObject d = list.getJSONObject(i);
                AssociatedDevice device = new AssociatedDevice();
                device.serverResourceId = d.optString("id");
                device.serverInstallationId = d.optString("serverInstallationId");
                device.deviceFriendlyName = d.optString("deviceFriendlyName");
                // deviceModel is null when a device has no deviceInfo object.
                device.deviceModel = d.optJSONObject("deviceInfo") != null ? d.getJSONObject("deviceInfo").optString("deviceModel") : null;
                devices.add(device);
            }
        } catch (Exception e) {
            onUnknownError(listDevicesResponse);
            return;
        }
        SwapDevicesDialogAdapter adapter = new SwapDevicesDialogAdapter(this, devices);
        new AlertDialog.Builder(this)
                .setTitle(R.string.err_reg_backend_11)
                .setSingleChoiceItems(adapter, -1, (dialog, which) -> {
                    adapter.setSelectedIndex(which);
                    adapter.notifyDataSetChanged();
                })
                .setPositiveButton(R.string.common_OK, (dialog, which) -> {
                    // OK with nothing chosen just closes the dialog.
                    if (adapter.getSelectedDevice() != null) {
                        swapDevice(adapter.getSelectedDevice());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Removes the chosen device from the account, then registers this one in its place.
     */
    private void swapDevice(AssociatedDevice device) {
        showSpinner();
        new Thread(new CustomProgessRunnable(this, handler) {
            @Override
            public void run() {
                try {
                    Response<ResponseBody> response = ServiceFactory.getLoginServiceInstance(email, mContext)
                            .removeDevice(RequestBody.create(MediaType.parse("application/json"), accountJson(device.serverInstallationId))).execute();
                    if (response.isSuccessful()) {
                        // Success goes back to the handler, which registers this device.
                        sendMessage(GOTO_REGISTRATION);
                    } else {
                        // A refusal's error body becomes the alert text.
                        sendMessage(FALSE_EVENT, response.errorBody().string());
                    }
                } catch (Exception e) {
                    sendMessage(FALSE_EVENT, e.toString());
                }
            }
        }).start();
    }
}

/*
 * Shows the account details of a device that already holds the licence and lets the user move the
 * licence to this device. onCreate parses the "infoJson" intent extra into uiInfo, and setupUI
 * fills the views from it and saves the subscription type and expiry. Pressing the button runs
 * removeDeviceAndLoginThisDevice, which sends a removeDevice request built from the stored
 * credentials and uiInfo. Only when that request succeeds does it call doRegistartionLogin, which
 * registers and logs in this device and closes the screen. The ErrorHandler callbacks all have
 * empty bodies, so failures reported through them change nothing on this screen.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.retrofit.CallbackWrapper;
import com.cyderel.mobile.mobilesecurity.retrofit.ErrorHandler;
import com.cyderel.mobile.mobilesecurity.retrofit.LoginService;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.RegisterData;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VodacomDeviceAlreadyRegisteredActivity extends AppCompatActivity implements View.OnClickListener, ErrorHandler {

    public Context ctx;
    public ProgressDialog progressDialog;
    public Button btn_UseOnThisDevice = null;
    public TextView userName, type, activeOnDevice, expiresDate;
    /**
     * Stays null if infoJson fails to parse, and then the button press returns early without
     * sending any request.
     */
    public JSONObject uiInfo;
    public String responseBody, infoJson;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.max_limit_reached_layout_vodacom);

        // Portrait is forced only on versions before Android 8.0; on newer versions the
        // orientation is not set here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        btn_UseOnThisDevice = findViewById(R.id.btn_use_This_device);
        userName = findViewById(R.id.tv_username_value);
        type = findViewById(R.id.tv_type);
        activeOnDevice = findViewById(R.id.tv_activeondevice);
        expiresDate = findViewById(R.id.tv_expiration_date);
        btn_UseOnThisDevice.setOnClickListener(this);

        final Intent intent = getIntent();
        responseBody = intent.getStringExtra("responseBody");
        infoJson = intent.getStringExtra("infoJson");
        try {
            // A JSONException is only printed, which leaves the views empty and uiInfo null.
            uiInfo = new JSONObject(infoJson);
            String infoLog = "Info Json : " + infoJson;
            setupUI(uiInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupUI(final JSONObject object) {
        if (object == null) {
            return;
        }

        try {
            userName.setText(object.getString("username"));
            type.setText("MOBILE");
            activeOnDevice.setText(object.getString("deviceModel"));
            // The trimmed expiry string is both shown and saved. For example, a timestamp that
            // starts with a 10-character date keeps only that date part.
            String d = formatDate(object.getString("expirationDate"));
            expiresDate.setText(d);

            // Both values go to the VodacomRetrofitUtils singleton with this activity as the
            // context, so they are stored as soon as the screen opens.
            VodacomRetrofitUtils.getInstance().saveSubscriptionDetails(object.getString("subscriptionType"), this);
            VodacomRetrofitUtils.getInstance().setExpireDate(d, this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The date string must have at least 10 characters, or substring throws
     * StringIndexOutOfBoundsException.
     */
    private String formatDate(String date) {
        return date.substring(0, 10);
    }

    @Override
    public void onBadLogin() {

    }

    @Override
    public void onExpired() {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onNetworkError() {

    }

    @Override
    public void onFreeLicenseType() {

    }

    /**
     * Builds RegisterData from the given credentials and flags, then calls registerDeviceAndLogin.
     * If the service returns no observable, the method stops with the dialog still showing.
     */
    @SuppressLint("CheckResult")
    public void doRegistartionLogin(final String username, final String password, boolean isHRMonitorRegister, final String uniqueDeviceIntId) {
        RegisterData reg = RetrofitUtils.getRegisterData(this, username, password, isHRMonitorRegister, uniqueDeviceIntId);
        LoginService loginService = ServiceFactory.getLoginServiceInstance(username, this);

        // The dialog is shown before the call is built and is dismissed in doOnNext or doOnError.
        progressDialog = RetrofitUtils.showProgressDialog(ctx, "Register  this device  ... ");
        Observable<String> o = loginService.registerDeviceAndLogin(reg);
        if (o == null) {
            return;
        }

        // The request runs on a new thread and every callback after it runs on the main thread, so
        // the dialog and UI calls are made on the UI thread.
        o.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    try {
                        // doOnNext runs before the CallbackWrapper receives the item, so the login
                        // response is saved before onSuccess acts on it.
                        RetrofitUtils.persistLoginResponse(response, ctx);
                    } catch (Exception e) {
                        RetrofitUtils.showMessageToUser("Exception in process response from server.", ctx);
                    }
                })
                .doOnError(t -> {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                })
                .subscribeWith(new CallbackWrapper<String>(this) {
                    @Override
                    public void onSuccess(String dto) {

                        // The purchase is marked successful and the success-login step runs before
                        // finish() closes this screen.
                        VodacomRetrofitUtils.getInstance().savePurchaseHasBeenSuccessfully(ctx);

                        RetrofitUtils.doOnSuccessLogin(ctx);
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View view) {

        // Only the use-this-device button is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.btn_use_This_device:
                removeDeviceAndLoginThisDevice();
                break;
        }

    }

    private void removeDeviceAndLoginThisDevice() {
        if (uiInfo == null) {
            return;
        }
        // The stored username and password are reused to remove the other device and then to
        // register this one.
        String username = LicenseTools.getUserNameStored(ctx);
        String pass = LicenseTools.getPasswd(ctx);
        JSONObject jsonObject = new JSONObject();
        String clientInstallationId = RetrofitUtils.getClientInstallationId(this, username);

        try {
            jsonObject.put("username", username);
            jsonObject.put("password", pass);
            jsonObject.put("pid", AccountWebServiceUtils.PID);
            jsonObject.put("affiliate", AccountWebServiceUtils.AFFILIATE);
            // serverInstallationId names the device being removed and comes from the extra, while
            // clientInstallationId identifies this installation. A JSONException here is only
            // printed, and the request is still sent with whatever fields were already added.
            jsonObject.put("serverInstallationId", uiInfo.getString("serverInstallationId"));
            jsonObject.put("clientInstallationId", clientInstallationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoginService loginService = ServiceFactory.getLoginServiceInstance(username, ctx);
        // The JSON object is sent as a raw application/json body.
        Call<ResponseBody> responseBodyCall = loginService.removeDevice(RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString()));

        String logStr = "REMOVE DEVICE CALL BODY : " + jsonObject.toString();

        logStr = "REMOVE DEVICE CALL URL  : " + responseBodyCall.request().url();

        // This dialog is a local variable, separate from the progressDialog field, so each
        // callback below dismisses it directly.
        ProgressDialog progressDialog = RetrofitUtils.showProgressDialog(ctx, "Swap  devices  ... ");
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                onError(t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                progressDialog.dismiss();

                // A 2xx response leads to registering this device with isHRMonitorRegister false
                // and an empty uniqueDeviceIntId.
                if (response != null && response.isSuccessful()) {
                    doRegistartionLogin(username, pass, false, "");
                } else {
                    try {
                        // A non-2xx response passes the error body text to onError. If reading
                        // that body throws an IOException, the exception is only printed.
                        String errStr = response.errorBody().string();
                        onError(errStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Dismisses the dialog held in the field (the one from doRegistartionLogin) if it is showing,
     * and prefixes the message.
     */
    private void onError(String s) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String disableDeviceError = "DISABLE DEVICE  ERROR : ";
        disableDeviceError += s;
    }

    @Override
    public void onUnknownError(String error) {

    }

    @Override
    public void onIgnoreError() {

    }

    @Override
    public void onMaximumDevicesReached() {

    }

    @Override
    public void onMDL(JSONObject json) {

    }
}

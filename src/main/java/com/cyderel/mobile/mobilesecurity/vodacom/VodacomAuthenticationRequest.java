/*
 * Runs a login screen that checks an email and password locally and then sends a login request on
 * a background thread, using Retrofit's blocking execute. On a successful response, or on HTTP 422
 * with a body code of 18, it stores the credentials, sets the user-name-changed flag and posts
 * doVodacomCheckLicenseAndLogin to the UI thread. Any other error response shows the raw error
 * body to the user. The text watchers and the login click share the two validity flags, but the
 * click computes both again before it uses them. Every message from the worker thread goes through
 * showMessageToUser, which moves it to the UI thread.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.HTTPService.WebLinkConverterAccount;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.retrofit.LoginService;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.LoginData;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;
import com.cyderel.utils.logging.ExceptionManager;

import org.json.JSONObject;

import retrofit2.Response;

public class VodacomAuthenticationRequest extends AppCompatActivity {

    /**
     * Filled from the fields when the login button is clicked. The background thread and its
     * callbacks read these copies, not the EditTexts.
     */
    public String emailVal;
    public String emailPass;
    public EditText email;
    public EditText pass;
    public TextView forgotPass;

    public Button loginBtn;
    /**
     * The watchers only ever set these flags to true. The login click overwrites both with fresh
     * checks, so a value a watcher left behind never decides whether login runs.
     */
    public boolean isEmailValid;
    public boolean isPasswordLenghtValid;
    public Context ctx;


    /**
     * Checks the address after every edit and shows an inline error on the field while it is
     * invalid. If the view is missing from the layout, no watcher is attached.
     */
    private void addTextWatcherOnEmail() {

        if (email != null) {

            email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    if (!VodacomRetrofitUtils.getInstance().isValidEmail(editable.toString())) {
                        email.setError("Email address is not valid.");
                    } else {

                        isEmailValid = true;
                    }

                }
            });
        }

    }


    /**
     * Hands the EditText itself, not its text, to the length check after every edit, and sets an
     * inline error while the check fails.
     */
    private void addTextWatcherOnPassword() {

        if (pass != null) {
            pass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    if (!VodacomRetrofitUtils.getInstance().isMinimumFiveCharactersLenghsPass(pass))
                        pass.setError("Password must have minimum 5 characters!");
                    else {


                        isPasswordLenghtValid = true;
                    }
                }
            });
        }
    }


    /**
     * Lets the worker thread show a message, because RetrofitUtils.showMessageToUser is posted to
     * the UI thread here.
     */
    public void showMessageToUser(String message, Context ctx) {

        runOnUiThread(() -> RetrofitUtils.showMessageToUser(message, ctx));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.request_changed_email_login_credentials);

        // Locks the screen to portrait only below API 26.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        email = findViewById(R.id.et_email_vodacom_login_auth);
        pass = findViewById(R.id.et_pass_vodacom_login_auth);
        forgotPass = findViewById(R.id.tv_forgot_password_auth);
        loginBtn = findViewById(R.id.btn_change_phone_number);


        // Turns the forgot-password URL resource into a tracking link and opens it with
        // ACTION_VIEW, which normally opens a browser.
        forgotPass.setOnClickListener(view -> {

            ((CydeRelApp) getApplication()).trackEvent(" Vodacom Authenticate ",
                    "Forgot Password for Authentication  ", "ForgotPassword.Link.use");

            WebLinkConverterAccount webLinkConverterAccount = new WebLinkConverterAccount();

            String url = webLinkConverterAccount.convertForgetPasswordLinlToTrackingLink(ctx.getString(R.string.forgot_password_url), ctx);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ctx.startActivity(i);

        });

        loginBtn.setOnClickListener(view -> {

            ((CydeRelApp) getApplication()).trackEvent(" Vodacom Authenticate ",
                    "Login  user for Vodacom", "Login.Button.Use");

            // The text is read on the UI thread before the worker starts, so the thread never
            // touches the views to get the credentials.
            emailVal = email.getText().toString();
            emailPass = pass.getText().toString();
            isEmailValid = VodacomRetrofitUtils.getInstance().isValidEmail(emailVal);
            isPasswordLenghtValid = VodacomRetrofitUtils.getInstance().isMinimumFiveCharactersLenghsPass(pass);

            if (isEmailValid && isPasswordLenghtValid) {

                // The dialog is shown before the thread starts. Both response branches dismiss it
                // once the server has answered, and the catch dismisses it on a failure.
                ProgressDialog progressDialogInfo = RetrofitUtils.showProgressDialog(ctx, "Login ... ");

                // execute() blocks until the server answers. Android does not allow network calls
                // on the main thread, so the request runs on its own thread.
                new Thread(() -> {

                    try {

                        LoginData loginData = RetrofitUtils.getLoginData(VodacomAuthenticationRequest.this, emailVal, emailPass);
                        LoginService loginService = ServiceFactory.getLoginServiceInstance(emailVal, VodacomAuthenticationRequest.this);
                        SharedPreferences pref = getSharedPreferences("license.dat", Context.MODE_PRIVATE);
                        String stringResponse = "Device Info in login MDL (Authorization window) :" + loginData.deviceInfo.toString();
                        // Blocks this worker thread. Network failures throw here and go to the
                        // catch block.
                        Response<String> loginResponse = loginService.login(loginData).execute();

                        if (loginResponse.isSuccessful()) {

                            if (progressDialogInfo.isShowing()) {
                                progressDialogInfo.dismiss();
                            }

                            String responseString = loginResponse.body();

                            // The credentials and the user-name-changed flag are saved before the
                            // license check is posted to the UI thread.
                            VodacomRetrofitUtils.getInstance().persisUserAndPass(emailVal, emailPass, ctx);
                            VodacomRetrofitUtils.getInstance().saveUserNameHasBeenChanged(ctx);

                            runOnUiThread(() -> RetrofitUtils.doVodacomCheckLicenseAndLogin(emailVal, emailPass, ctx, null));


                        } else {

                            if (progressDialogInfo.isShowing()) {
                                progressDialogInfo.dismiss();
                            }

                            // An OkHttp body can be read only once, so it is read here and reused
                            // below. It must be JSON with an integer "code". If it is not, the
                            // JSON parser throws and the catch below handles it.
                            String errorBody = loginResponse.errorBody().string();
                            JSONObject jsonObjectErrorBody = new JSONObject(errorBody);

                            // The "code" field is read before the HTTP status is checked, so every
                            // error body must be JSON that has it. For example, a 500 response
                            // with an HTML body ends in the catch and shows the generic failure
                            // text, not the body.
                            int codeInt = jsonObjectErrorBody.getInt("code");

                            // Example: a 422 response whose body is {"code":18} takes the same
                            // path as a success. A 422 with any other code, or any other status
                            // such as 401, shows the raw error body.
                            if (loginResponse.code() == 422) {

                                if (codeInt == 18) {

                                    String logMessage = "VODACOM CHECK LICENSE  FROM 422 / 18  : User :" + emailVal + " Pass : " + emailPass;

                                    VodacomRetrofitUtils.getInstance().persisUserAndPass(emailVal, emailPass, ctx);
                                    VodacomRetrofitUtils.getInstance().saveUserNameHasBeenChanged(ctx);

                                    runOnUiThread(() -> RetrofitUtils.doVodacomCheckLicenseAndLogin(emailVal, emailPass, ctx, null));

                                } else {
                                    showMessageToUser(errorBody, ctx);
                                }

                            } else {
                                showMessageToUser(errorBody, ctx);

                            }

                            String stringError = "ERROR FROM SERVER : " + errorBody + "HTTP error code : " + loginResponse.code();
                        }

                    } catch (Exception ex) {
                        // Network and parse failures are logged, the dialog is closed and the
                        // user is told the login failed.
                        ExceptionManager.LogErrorH(ex);
                        // The dismissal is posted to the UI thread. showMessageToUser posts its
                        // own work there too.
                        runOnUiThread(() -> {
                            if (progressDialogInfo.isShowing()) {
                                progressDialogInfo.dismiss();
                            }
                        });
                        showMessageToUser("Login failed. Please try again.", ctx);
                    }

                }).start();

            } else {
                // This runs on the UI thread already, so the message is shown directly.
                RetrofitUtils.showMessageToUser("Please enter correct values !", ctx);
            }


        });


        // The watchers are attached last. They only set field errors and flags, and the click
        // handler does not depend on them.
        addTextWatcherOnEmail();
        addTextWatcherOnPassword();
    }
}

/*
 * Screen where the user replaces their stored username with a new email and password, entered
 * twice. Text watchers flag invalid fields as the user types. The button handler then re-reads and
 * re-validates all three fields. On success it builds a JSON ChangeUserNameData from the new
 * values plus the old credentials stored by LicenseTools, and sends it asynchronously. A
 * successful response persists the new credentials and restarts the main activity in a fresh task.
 * Failures show an error alert chosen from the server's error code.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.CreateAccountAndRegisterOrLoginErrorCodes;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.ChangeUserNameData;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;
import com.cyderel.utils.GlobalDefines;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeEmailAccount extends AppCompatActivity {

    public EditText editTextEmail;
    public EditText editTextPassword;
    public EditText confirmPassword;

    public Button changeUserName;

    public String newUserName;
    public String password;
    public String confirmPass;

    public Context ctx;

    //validation of the username and password fields
    public boolean isEmailValid;
    /**
     * The watchers only ever set these flags to true and never reset them. The click handler
     * recomputes all three before using them, so only the values computed at the click decide
     * whether the request is sent.
     */
    public boolean isPassValid;
    public boolean isPasswordLenghtValid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for use inside listeners and callbacks, where `this` refers to the anonymous class.
        this.ctx = this;
        setContentView(R.layout.change_user_name);
        // From API 26 the orientation is left unlocked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        changeUserName = findViewById(R.id.btn_change_phone_number);
        editTextEmail = findViewById(R.id.et_email_vodacom_login_auth);
        editTextPassword = findViewById(R.id.et_pass_vodacom_login_auth);
        confirmPassword = findViewById(R.id.et_confirm_password);
        // The field is empty at creation. The confirm watcher and the click handler overwrite this
        // value before it is ever checked.
        confirmPass = confirmPassword.getText().toString();

        addTextWatcherOnEmail();
        addTextWatcherOnConfirmPassword();

        addTextWatcherOnPassword();
        changeUserName.setOnClickListener(view -> {

            ((CydeRelApp) getApplication()).
                    trackEvent("Carrier Create Account",
                            "Change username and password",
                            "CreateAccount.Button.Use");

            // Values are re-read at click time, so validation sees the current text even if a
            // watcher did not fire for the last edit.
            newUserName=  editTextEmail.getText().toString();
            password = editTextPassword.getText().toString();
            confirmPass = confirmPassword.getText().toString();
            isEmailValid = VodacomRetrofitUtils.getInstance().isValidEmail(newUserName);
            isPassValid = VodacomRetrofitUtils.getInstance().isValidPassConfirmed(password, confirmPass);
            // Unlike the other two checks, the length check takes the EditText itself rather than
            // a string.
            isPasswordLenghtValid = VodacomRetrofitUtils.getInstance().isMinimumFiveCharactersLenghsPass(editTextPassword);
            if (isEmailValid && isPassValid && isPasswordLenghtValid) {
                //send change username req

                Gson gson = new Gson();

                // The installation id is derived from the old stored username. That name is
                // replaced only after a successful response, so at this point it is still the old
                // one.
                String oldUserName = LicenseTools.getUserNameStored(ctx);

                String clientInstallataionId = RetrofitUtils.getClientInstallationId(ctx, oldUserName);

                ChangeUserNameData changeUserNameData = new ChangeUserNameData();
                changeUserNameData.setUserName(newUserName );
                changeUserNameData.setPassword(password );
                changeUserNameData.setAffiliate(GlobalDefines.AFFILIATE_VAL);
                changeUserNameData.setOldUserName(LicenseTools.getUserNameStored(ctx));
                changeUserNameData.setPhoneNumber(LicenseTools.getPhoneNumberStored(ctx));
                changeUserNameData.setOldPassword(LicenseTools.getPasswd(ctx));
                changeUserNameData.setClientInstallationId(clientInstallataionId);

                // Gson turns the populated object into the JSON string that callChangeUserName
                // sends as the request body.
                String changeUserNameBody = gson.toJson(changeUserNameData);

                callChangeUserName(changeUserNameBody);

            } else {
                // A single generic message covers every failed check. The per-field errors come
                // from the watchers.
                RetrofitUtils.showMessageToUser("Please enter correct values!", ctx);
            }
        });
    }

    /**
     * Runs after every edit. An invalid address gets an inline error; a valid one only sets the
     * flag.
     */
    private void addTextWatcherOnEmail() {
        if (editTextEmail != null) {
            this.editTextEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean validEmail = VodacomRetrofitUtils.getInstance().isValidEmail(editable.toString());
                    if (!validEmail) {
                        ChangeEmailAccount.this.editTextEmail.setError("Email address is not valid.");
                    } else {
                        isEmailValid = true;
                    }
                }
            });
        }
    }


    private void addTextWatcherOnPassword() {
        if (editTextPassword != null) {
            this.editTextPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Validates from the EditText directly rather than from the Editable passed
                    // in.
                    boolean validPassword = VodacomRetrofitUtils.getInstance().isMinimumFiveCharactersLenghsPass(editTextPassword);
                    if (!validPassword) {
                        ChangeEmailAccount.this.editTextPassword.setError("Password must have a minimum of 6 characters!");
                    } else {
                        isPasswordLenghtValid = true;
                    }
                }
            });
        }
    }


    private void addTextWatcherOnConfirmPassword() {
        if (confirmPassword != null) {
            this.confirmPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Re-reads both fields but fires only when the confirm field changes. Editing
                    // the password afterwards does not re-check the match; the click handler's
                    // check covers that case.
                    password = editTextPassword.getText().toString();
                    confirmPass = confirmPassword.getText().toString();
                    boolean validPasswordConfirmed = VodacomRetrofitUtils.getInstance().isValidPassConfirmed(password, confirmPass);
                    if (!validPasswordConfirmed) {
                        ChangeEmailAccount.this.confirmPassword.setError("Password does not match!");
                    } else {
                        isPassValid = true;
                    }
                }
            });
        }
    }


    /**
     * The service is obtained for the old stored username, and the body is sent as
     * application/json. The call is enqueued, so the callbacks run later on Android's main thread
     * while a progress dialog shows.
     */
    private void callChangeUserName(String changeUserNameBody) {

        Call<ResponseBody> loginAccountRequest = ServiceFactory.getApiServiceInstanceVodacom(LicenseTools.getUserNameStored(ctx), ctx)
                .changeUserName(RequestBody.create(MediaType.parse("application/json"), changeUserNameBody));

        String requestInfo =  "REQUEST BODY IN CHANGE USERNAME :"+ changeUserNameBody;
        String urlInfo =  "URL IN CHANGE USERNAME :"+ loginAccountRequest.request().url();

        ProgressDialog progressDialog = RetrofitUtils.showProgressDialog(ctx, "Registering account ... ");

        loginAccountRequest.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                // Dismissing first, in both callbacks, ensures the progress dialog never stays up
                // after any outcome.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    final SharedPreferences changedDetails = ctx.getSharedPreferences("usernameChanged", 0);
                    boolean detailsChanges = changedDetails.getBoolean("usernameChanged", false);

                    try {
                        if (response.body() != null) {
                            // string() reads and closes the body stream, so the body can be
                            // consumed only once.
                            String responseInfo =  "RESPONSE CHANGE USERNAME :"+ response.body().string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The new credentials are saved, and the change is marked, before navigating
                    // away. The next screen therefore sees the new login.
                    VodacomRetrofitUtils.getInstance().persisUserAndPass(newUserName, password, ctx);
                    VodacomRetrofitUtils.getInstance().saveUserNameHasBeenChanged(ctx);
                    Intent openUi = new Intent(ChangeEmailAccount.this, CyderelMobileInternetSecurityActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops this screen and everything beneath
                    // it, so Back cannot return to the form.
                    openUi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(openUi);
                    finish();
                } else {

                    String loggerResponse;
                    try {
                        // Retrofit's body() is null for unsuccessful responses, so this path
                        // normally records only the status code. The error payload is read from
                        // errorBody() below.
                        if (response.body() != null) {
                            loggerResponse = "RESPONSE CHANGE USERNAME :" + response.body().string();
                        } else {
                            loggerResponse = "RESPONSE CODE CHANGE USERNAME : " +
                                    response.code();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        String responseBody = response.errorBody().string();
                        // For 422 or 400 the JSON "code" is looked up in errorCodes422 and passed,
                        // with the code itself, to the alert. Any other status uses the entry for
                        // 500.
                        if (response.code() == 422 || response.code() == 400) {
                            JSONObject jsonResponse = new JSONObject(responseBody);
                            String errorMessageLog =  "ERROR RESPONSE  CHANGE USERNAME : "+ jsonResponse;
                            int errorCode = jsonResponse.getInt("code");
                            String errorMessageFromCode = CreateAccountAndRegisterOrLoginErrorCodes.getInstance(ctx).errorCodes422.get(errorCode);
                            VodacomRetrofitUtils.getInstance().displayErrorAlertForVodacom(ctx, errorMessageFromCode, true, errorCode);
                        } else {
                            VodacomRetrofitUtils.getInstance().displayErrorAlertForVodacom(ctx, CreateAccountAndRegisterOrLoginErrorCodes.getInstance(ctx).errorCodes422.get(500), true, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String errorLogger = "Error : " + e.getMessage();
                        // A body that is not JSON, or that lacks an integer "code", lands here and
                        // gets the same generic 500 alert.
                        VodacomRetrofitUtils.getInstance().displayErrorAlertForVodacom(ctx, CreateAccountAndRegisterOrLoginErrorCodes.getInstance(ctx).errorCodes422.get(500), true, 500);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                String failureInfo = "FAILURE  : " + t.getMessage();
                // Covers network errors and exceptions raised while building or parsing the call.
                // The helper chooses the message from the Throwable.
                VodacomRetrofitUtils.getInstance().messageUserOnFail(t, ctx);
            }
        });
    }


    /**
     * Retry resends the same JSON body through callChangeUserName, which shows a fresh progress
     * dialog. Dismiss only closes the dialog.
     */
    public void showAlertDialogConnectionTimeOut(String changeUserNameBody) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.conection_timeout_layout, null);

        Button retry = findViewById(R.id.btn_Retry);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view).setPositiveButton(R.string.vodacom_retry_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                callChangeUserName(changeUserNameBody);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.vodacom_dismiss_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                /* User clicked the dismiss button */
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
}

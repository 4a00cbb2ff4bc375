/*
 * Builds and sends the SMS confirmation request, stores account and subscription data from server
 * JSON, cancels the subscription and moves the user between screens, all through one lazily
 * created instance. SharedPreferences files are the shared state: "license.dat" holds credentials,
 * ids and license options, "usernameChanged" and "purchaseSuccessfully" each hold one boolean
 * flag, and "subscriptionDetails" holds a Gson-serialized SubscriptionDetails. The SMS path needs
 * generateAndSetSMSCode first, which stores the code and phone number and returns the JSON body,
 * then callSendSMSCode with that JSON; its success opens SmsVerifyCodeActivity with the same JSON.
 * Network callbacks send transport failures to messageUserOnFail, and persistLoginResponse hands
 * the parsed reply to persistDataInForOKResponse.
 */
package com.cyderel.mobile.mobilesecurity.vodacom.data;

import app.util.text.builder.TextBuilder;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyderel.account.CreateAccountAndRegisterOrLoginErrorCodes;
import com.cyderel.account.License;
import com.cyderel.account.LicenseTools;
import com.cyderel.account.ParseSettingsJSON;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountExpiredNotifications;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginActivity;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceVodacom;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.InvalidateSubscriptionData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.SubscriptionDetails;
import com.cyderel.mobile.mobilesecurity.settings.GeneralSettingsController;
import com.cyderel.mobile.mobilesecurity.vodacom.BGSimpleDialogVodacom;
import com.cyderel.mobile.mobilesecurity.vodacom.PermissionRequiredInfoActivity;
import com.cyderel.mobile.mobilesecurity.vodacom.PhoneVerificationActivityVodacom;
import com.cyderel.mobile.mobilesecurity.vodacom.SmsVerifyCodeActivity;
import com.cyderel.mobile.mobilesecurity.vodacom.VodacomAccountActivity;
import com.cyderel.mobile.mobilesecurity.vodacom.VodacomChooseLicenseOption;
import com.cyderel.utils.GlobalDefines;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VodacomRetrofitUtils {

    /**
     * Set on the first getInstance call; getInstance is synchronized so two concurrent first calls
     * still create only one object.
     */
    public static VodacomRetrofitUtils instance = null;
    /**
     * Key under which saveVodacomLicenseOptions and getVodacomLicenseOptions keep the options
     * string inside "license.dat".
     */
    public final String VODACOM_OPTIONS_KEY = "vodacomOptions";

    public static synchronized VodacomRetrofitUtils getInstance() {
        if (instance == null) instance = new VodacomRetrofitUtils();
        return instance;
    }

    /**
     * Post-login refresh: reapplies the anti-theft status GeneralSettingsController already holds,
     * refreshes general settings, runs the expiration notification check, then writes a
     * timestamped login event.
     */
    public void doOnSuccessLogin(Context context) {

        GeneralSettingsController gs = GeneralSettingsController.getInstance();
        gs.updateAntitheftStatus(context, gs.getStatusATT());
        gs.refreshGeneralSettings(context);
        AccountExpiredNotifications.notifyUserForExpiration(context, true);
        EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.LOGIN.getLocalizedName(context), EventTypes.EVENT_TYPE.ATT);

    }

    /**
     * Sets the flag read by isPurchaseSuccessfully; within this class only resetVodacomFlags sets
     * it back to false. Mode 0 is Context.MODE_PRIVATE, and apply writes to disk asynchronously.
     */
    public void savePurchaseHasBeenSuccessfully(Context context){
        SharedPreferences settings = context.getSharedPreferences("purchaseSuccessfully", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("purchaseSuccessfully", true);
        editor.apply();
    }

    /**
     * Returns false until savePurchaseHasBeenSuccessfully has run, and again after
     * resetVodacomFlags.
     */
    public boolean isPurchaseSuccessfully(Context context){
        SharedPreferences purchaseSuccessfully = context.getSharedPreferences("purchaseSuccessfully", 0);
        return purchaseSuccessfully.getBoolean("purchaseSuccessfully", false);
    }

    /**
     * The user name goes in as given under "user", while the password goes through
     * LicenseTools.setPasswd into the same editor, so both reach storage in one apply.
     */
    public void persisUserAndPass(String user, String pass, Context context) {

        SharedPreferences settings = context.getSharedPreferences("license.dat", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("user", user);
        LicenseTools.setPasswd(editor, pass);

        editor.apply();

    }

    public void saveVodacomLicenseOptions(String options, Context context){

        SharedPreferences settings = context.getSharedPreferences("license.dat", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(VODACOM_OPTIONS_KEY, options);
        editor.apply();
    }

    /**
     * Returns the empty string when no options were saved.
     */
    public String getVodacomLicenseOptions(Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences("license.dat",0);
        String options = sharedPreferences.getString(VODACOM_OPTIONS_KEY,"");

        return options;
    }

    /**
     * Sets the flag read by findUsernameHasBeenUpdated; the read-back after apply already sees
     * true because apply updates the in-memory preferences immediately.
     */
    public void saveUserNameHasBeenChanged(Context context)
    {

        SharedPreferences settings = context.getSharedPreferences("usernameChanged", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("usernameChanged", true);
        editor.apply();

        String str =  "SAVE USERNAME  AFTER APPLY IN SAVE USERNAME METHOD: "+context.getSharedPreferences("usernameChanged", 0).getBoolean("usernameChanged", false);

    }

    public boolean findUsernameHasBeenUpdated(Context context)
    {
        SharedPreferences usernameChanged = context.getSharedPreferences("usernameChanged", 0);

        return usernameChanged.getBoolean("usernameChanged",false);

    }

    /**
     * Static, so it can be called without the singleton; a null title falls back to "Login" and a
     * null message to the activation-key error string.
     */
    public static void displayErrorAlert(String title, String message, Context context) {
        if (title == null) title = "Login";
        if (message == null) message = context.getResources().getString(R.string.error_activation_key_activate);
        BGSimpleErrorDialog dialog = new BGSimpleErrorDialog(context);
        dialog.setIcon(R.drawable.at_risk_icon_big);
        dialog.setTitle(title);
        dialog.setText(message);
        dialog.setButtonText(R.string.common_OK);
        dialog.show();
    }

    /**
     * Collects every entry of permissions not yet granted and, if any remain, requests them and
     * returns false; the result arrives later in the activity's onRequestPermissionsResult with
     * request code MULTIPLE_PERMISSIONS. Returns true only when everything is already granted. The
     * context must be an Activity or the cast throws ClassCastException.
     */
    public boolean checkPermissions(Context context, int requestCode) {

        List<String> permissionsList = new ArrayList<>();

        for (String p: permissions) {
            int result = ContextCompat.checkSelfPermission(context, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(p);
            }
        }
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context,permissionsList.toArray(new String[permissionsList.size()]),
                    MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    public final static int MULTIPLE_PERMISSIONS = 1111;
    /**
     * Permissions that checkPermissions examines; only READ_PHONE_STATE is listed.
     */
    public static String[] permissions = new String[] {
            android.Manifest.permission.READ_PHONE_STATE};

    /**
     * A null message becomes the generic unknown-error string. The dialog is shown only while the
     * activity is not finishing, so no window is attached to an activity on its way out; the
     * context must be an Activity.
     */
    public void displayErrorAlertForVodacom(Context context, String message, boolean cancelButton, int errorType){

        if (message == null) message = context.getResources().getString(R.string.vodacom_unknown_error);
        BGSimpleDialogVodacom dialog = new BGSimpleDialogVodacom(context, message, cancelButton,errorType);

        if(!((Activity)context).isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Copies the characters and puts lastDigitsSeparator before each block boundary, but only at
     * the first two boundaries; the rest is copied unbroken. Example: blockSize 3, "123456789012"
     * and '-' give "123-456-789012", since index 9 comes after two separators. blockSize must be
     * positive, as zero makes index % blockSize throw ArithmeticException.
     */
    public String formatPhoneNumber(int blockSize, String phoneNumber, char lastDigitsSeparator) {

        StringBuilder sb = new StringBuilder();
        char[] ch = phoneNumber.toCharArray();
        int stop = 0;
        for (int index = 0; index < ch.length; index++) {
            if ((index % blockSize) == 0 && index != 0) {
                if (stop != 2) {
                    sb.append(lastDigitsSeparator).append(ch[index]);
                    stop++;
                } else {
                    sb.append(ch[index]);
                }
            } else {
                sb.append(ch[index]);
            }
        }

        return sb.toString();

    }

    /**
     * Creates a fresh four-digit code and stores it and the phone number locally before anything
     * is sent; the stored code is what VodacomSmsCodeGenerator.checkValidationCode later compares
     * against. Returns the JSON body for callSendSMSCode; clientInstallationId stays null, so
     * default Gson omits it.
     */
    public String generateAndSetSMSCode(String phoneNumber, Context context) {

        String verificationCodeToCheck = VodacomSmsCodeGenerator.generatePhoneNumberValidationCode(context);

        //save in shared Preferences verificationCode
        VodacomSmsCodeGenerator.saveValidationCode(context, verificationCodeToCheck);

        LicenseTools.setPhoneNumber(context, phoneNumber);

        final VodacomSmsCodeVerificationModel smsCodeVerification = new VodacomSmsCodeVerificationModel(
                verificationCodeToCheck,
                phoneNumber, GlobalDefines.AFFILIATE_VAL);

        //Generate Json Body Request
        Gson gson = new Gson();
        String json = gson.toJson(smsCodeVerification, VodacomSmsCodeVerificationModel.class);
        TextBuilder.log("JSON TO SEND SMS BY : ", json);

        return json;

    }

    /**
     * Posts the given JSON asynchronously while a progress dialog is shown; the service is created
     * for the user name currently stored.
     */
    public void callSendSMSCode(String jsonSmsToSend, Context ctx) {

        // prepare call
        ServiceVodacom retrofitService = ServiceFactory.getApiServiceInstanceVodacom(LicenseTools.getUserNameStored(ctx), ctx);

        RequestBody bodyForRequest = RequestBody.create(MediaType.parse("application/json"), jsonSmsToSend);

        Call<ResponseBody> call = retrofitService.sendConfirmationCode(bodyForRequest);
        TextBuilder.create("URL : ").append( call.request().url()).toString();

        //Progress dialog for loading data UI control
        final ProgressDialog progressDialog = RetrofitUtils.showProgressDialog(ctx, "Sending SMS code ...");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Dismissed first so that no branch below leaves the dialog showing.
                progressDialog.dismiss();
                String errorBodyString = null;

                if (response.isSuccessful()) {

                    try {

                        // The reply text is read but decides nothing; the next screen receives the
                        // original request JSON under "smsCodeBody".
                        String responseBody = response.body().string();
                        String okResponseLog = "RESPONSE SUCCESS SEND SMS CODE : " + responseBody;

                        //call Next activity
                        Intent i = new Intent(ctx, SmsVerifyCodeActivity.class);
                        i.putExtra("smsCodeBody", jsonSmsToSend);
                        ctx.startActivity(i);

                    } catch (IOException e) {
                        e.printStackTrace();
                        String ioExcpetionSucessProcessingString = "IOException PARSING SUCCESS RESPONSE : " + e.getMessage();
                    }

                } else {

                    try {

                        errorBodyString = response.errorBody().string();
                        // For HTTP 400 and 422 the error body must be JSON with an integer "code":
                        // code 57 passes the raw body to VodacomChooseLicenseOption and finishes
                        // this activity, any other code shows the body text. A body that is not
                        // JSON or lacks "code" throws JSONException and reaches the outer catch.
                        if (response.code() == 422 || response.code() == 400) {
                            JSONObject object = new JSONObject(errorBodyString);
                            int errorCode = object.getInt("code");
                            if (errorCode == 57){
                                Intent phoneNumberNotFound = new Intent(ctx, VodacomChooseLicenseOption.class);
                                phoneNumberNotFound.putExtra("responseBody", errorBodyString);
                                ctx.startActivity(phoneNumberNotFound);
                                ((Activity)ctx).finish();
                            }else {
                                RetrofitUtils.showMessageToUser(errorBodyString, ctx);
                            }
                        } else {
                            // Any other status shows the raw error body text already read above.
                            try {
                                String errorOtherResponseLog = "RESPONSE : " + response.errorBody().string();
                                RetrofitUtils.showMessageToUser(errorBodyString, ctx);
                            } catch (IOException e) {
                                e.printStackTrace();
                                String ioExceptionLog = "IOException : " + e.getMessage();
                                RetrofitUtils.showMessageToUser(errorBodyString, ctx);
                            }
                        }

                    } catch (Exception e) {
                        // Any parse or read failure still shows a message built from whatever
                        // error text was read before the failure, which is null if reading itself
                        // failed.
                        e.printStackTrace();
                        RetrofitUtils.showMessageToUser(errorBodyString, ctx);
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                progressDialog.dismiss();
                String callExecuteFailureString = "SEND SMS CALL ON FAILURE CALLED : " + t.getMessage();
                String failureString = "FAILURE  : " + t.getMessage();

                // Transport failures such as no connection or a timeout get their message chosen
                // from the exception text.
                VodacomRetrofitUtils.getInstance().messageUserOnFail(t, ctx);

            }
        });

    }

    /**
     * Null returns false; otherwise the whole string must match Android's EMAIL_ADDRESS pattern.
     */
    public final boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Counts every character of the field's current text, so five spaces also pass.
     */
    public final boolean isMinimumFiveCharactersLenghsPass(EditText stringToCheck) {
        boolean isValid = false;
        if (stringToCheck.getText().length() >= 5) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Only the length is tested: any 12 characters pass. phonenumber must not be null.
     */
    public final boolean isValidPhoneNumber(String phonenumber) {
        boolean isValid = false;
        if (phonenumber.length() == 12) isValid = true;
        return isValid;
    }

    /**
     * Exact, case-sensitive comparison; pass must not be null, while a null confirmPass simply
     * gives false.
     */
    public final boolean isValidPassConfirmed(String pass, String confirmPass) {

        boolean isvalid = false;
        if (pass.equals(confirmPass)) {
            isvalid = true;
        }
        return isvalid;
    }

    /**
     * A message containing lower-case "timeout" shows entry 555 of errorCodes422; anything else,
     * including a null message or "Timeout" in other casing, shows the no-internet string.
     */
    public void messageUserOnFail(Throwable t, Context ctx) {
        if (t.getMessage() != null && t.getMessage().contains("timeout")) {
            RetrofitUtils.showMessageToUser(CreateAccountAndRegisterOrLoginErrorCodes.getInstance(ctx).errorCodes422.get(555), ctx);
        } else {
            RetrofitUtils.showMessageToUser(ctx.getResources().getString(R.string.error_nointernet_link_active), ctx);
        }
    }

    /**
     * Today's date as "dd.MM.yyyy"; Locale.US keeps the digits ASCII whatever the device locale.
     */
    private String setActivationSubscriptionDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Read-modify-write of the stored SubscriptionDetails JSON: only expireDate changes, and the
     * activation date and period from saveSubscriptionDetails are kept. Requires
     * saveSubscriptionDetails to have stored an object first; with nothing stored Gson yields null
     * and the assignment throws NullPointerException.
     */
    public void setExpireDate(String expireDate,Context ctx){

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("subscriptionDetails",0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();

        SubscriptionDetails subscriptionDetails = gson.fromJson(sharedPreferences.getString("subscriptionDetails", ""),
                SubscriptionDetails.class);

        subscriptionDetails.expireDate = expireDate;

        String finalJson = gson.toJson(subscriptionDetails,SubscriptionDetails.class);

        editor.putString("subscriptionDetails", finalJson);

        editor.apply();

    }

    /**
     * Replaces any stored details with a new object holding today's activation date and the given
     * period, so an expireDate set earlier is dropped.
     */
    public void saveSubscriptionDetails(String period, Context ctx){

        SubscriptionDetails subDetails = new SubscriptionDetails();
        subDetails.setActivationDate(setActivationSubscriptionDate());
        subDetails.setPeriod(period);

        Gson gson = new Gson();
        String json = gson.toJson(subDetails,SubscriptionDetails.class);

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("subscriptionDetails",0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("subscriptionDetails",json);
        editor.apply();

    }

    /**
     * Returns null when nothing has been saved, so callers must check before use.
     */
    public SubscriptionDetails getSubscriptionDetails(Context ctx){

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("subscriptionDetails", 0);

        String res = sharedPreferences.getString("subscriptionDetails", "");

        if (!res.isEmpty()) {

            Gson gson = new Gson();
            return gson.fromJson(res, SubscriptionDetails.class);

        }

        return null;

    }

    /**
     * Expects "device" with a nested "subscriptionInfo", and "user", each carrying the keys read
     * below. A missing required key throws JSONException before apply, so none of this call's
     * edits are written.
     */
    public void persistDataInForOKResponse(JSONObject mainObject, Context ctx) throws JSONException {

        String okResponseLog = "PERSIST DATA OK RESPONSE : " + mainObject;

        SharedPreferences settings = ctx.getSharedPreferences("license.dat", 0);
        SharedPreferences.Editor editor = settings.edit();
        final JSONObject deviceObj = mainObject.getJSONObject("device");
        final JSONObject userObj = mainObject.getJSONObject("user");
        final JSONObject subscriptionInfoObject = deviceObj.getJSONObject("subscriptionInfo");

        //USERNAME
        final String user = userObj.getString("username");
        // The server user name is kept both under "user", which persisUserAndPass also writes, and
        // under "usernamefromserver".
        editor.putString("user", user);
        editor.putString("usernamefromserver", user);

        //HREF USER AND DEVICE
        final String user_id_href = userObj.getString("href");
        editor.putString("user_id_href", user_id_href);

        //USER ID
        final String userID = userObj.getString("id");
        editor.putString("user_id", userID);

        final String deviceID_href = deviceObj.getString("href");
        String finalDeviceIdHrefString = "VODACOM DEVICE_ID_HREF : " + deviceID_href;
        editor.putString("device_id_href", deviceID_href);

        //DEVICE ID
        final String deviceID = deviceObj.getString("id");
        editor.putString("device_id", deviceID);

        //************************************
        //HERE SUBSCRIPTION BRANCH
        //************************************
        final String createdAt = deviceObj.getString("createdAt");
        editor.putString("createdAt", createdAt);
        final String expireDate = subscriptionInfoObject.getString("expireDate");
        editor.putString("expireDate", expireDate);
        // backupSize is optional: when it is absent or JSON null, null is passed to putString,
        // which removes any stored key.
        final String backupSize = !subscriptionInfoObject.isNull("backupSize") ? subscriptionInfoObject.getString("backupSize") : null;
        editor.putString("backupSize", backupSize);

        // Maps FULL_ACCESS to 0, READ_ONLY to 1 and NO_ACCESS to 2; any other text also stores 0.
        // When the key is absent or null, the previously stored value stays.
        if (!userObj.isNull("backupAccessType")) {
            int value = 0;

            try {
                String mode = userObj.getString("backupAccessType");
                if (mode.equals("FULL_ACCESS")) {
                    value = 0;
                } else if (mode.equals("READ_ONLY")) {
                    value = 1;
                } else if (mode.equals("NO_ACCESS")) {
                    value = 2;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            editor.putInt("backupAccessType", value);
        }

        String subType = subscriptionInfoObject.getString("subType");

        // The previous subType, "TRIAL" if none was stored, is read before the new one is written
        // so a PAID-to-FREE change, compared ignoring case, can be detected. That case raises the
        // static License flag, and the flag is also stored as "free_license".
        String oldSubType = settings.getString("subType", "TRIAL");

        if (subType.equalsIgnoreCase("FREE") && oldSubType.equalsIgnoreCase("PAID")) {
            License.SHOW_FREE_LICENSE_WINDOW_NOTIFICATION_FLAG = true;
        } else {
            License.SHOW_FREE_LICENSE_WINDOW_NOTIFICATION_FLAG = false;
        }

        editor.putString("subType", subType);
        editor.putBoolean("free_license", License.SHOW_FREE_LICENSE_WINDOW_NOTIFICATION_FLAG);

        editor.apply();

    }

    /**
     * Nothing is stored unless the reply has a top-level "device". Module and general settings are
     * parsed before the account fields, and any exception, including JSON errors from
     * persistDataInForOKResponse, is caught and only printed.
     */
    public void persistLoginResponse(String source, Context context) {

        TextBuilder.log("persistLogin INPUT BODY RESPONSE : ", source);

        try {

            JSONObject mainObject = new JSONObject(source);
            if (mainObject.has("device")) {

                JSONObject deviceObj = mainObject.getJSONObject("device");
                JSONObject generalSettingsOBJ = deviceObj.getJSONObject("generalSettings");
                JSONObject appSettingsOBJ = deviceObj.getJSONObject("appSettings");

                ParseSettingsJSON.parseModuleSettings(context, appSettingsOBJ);

                ParseSettingsJSON.parseGeneralSettings(context, generalSettingsOBJ);

                persistDataInForOKResponse(mainObject, context);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sets both boolean flags to false and erases the stored user through LicenseTools;
     * cancelVodacomSubscription calls it after a successful cancel.
     */
    public void resetVodacomFlags(Context context){
        SharedPreferences settings = context.getSharedPreferences("usernameChanged", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("usernameChanged", false);
        editor.apply();
        SharedPreferences sharedPreferences = context.getSharedPreferences("purchaseSuccessfully", 0);
        SharedPreferences.Editor editor1 = sharedPreferences.edit();
        LicenseTools.eraseCurrentUserStored(context);
        editor1.putBoolean("purchaseSuccessfully", false);
        editor1.apply();
    }

    /**
     * Sends the body built by RetrofitUtils.getVodacomInvalidateLicenseData through
     * changeDeviceForCurrentLicense; the service is built for the user name stored now, before the
     * success path erases it.
     */
    public void cancelVodacomSubscription(final Context ctx){

        ServiceVodacom serviceVodacom = ServiceFactory.getApiServiceInstanceVodacom(LicenseTools.getUserNameStored(ctx), ctx);

        InvalidateSubscriptionData invalidateSubscriptionData = RetrofitUtils.getVodacomInvalidateLicenseData(ctx);

        Gson gson = new Gson();
        String invalidateLicenseBodyString = gson.toJson(invalidateSubscriptionData);

        RequestBody invalidateLicenseBody = RequestBody.create(
                MediaType.parse("application/json"), invalidateLicenseBodyString);

        Call<ResponseBody> call = serviceVodacom.changeDeviceForCurrentLicense(invalidateLicenseBody);

        String requestString = "INVALIDATE LICENSE REQUEST " + " : " + invalidateLicenseBodyString + "\n";
        String requestUrl = " INVALIDATE LICENSE " + " REQUEST URL : " + call.request().url() + "\n";

        final ProgressDialog progressDialog = RetrofitUtils.showProgressDialog(ctx, "Cancel subscription " + " ... ");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (progressDialog != null) progressDialog.dismiss();

                // On success the local account state is wiped and LoginActivity started; the
                // caller is finished only when it is VodacomAccountActivity or
                // CyderelMobileInternetSecurityActivity, otherwise it stays on the back stack.
                if (response.isSuccessful()) {

                    String logResponse = " INVALIDATE LICENSE" + " SUCCESS RESPONSE : " + response.toString();

                    LicenseTools.eraseCurrentUserStored(ctx);
                    VodacomRetrofitUtils.this.resetVodacomFlags(ctx);

                    SharedPreferences usernameChanged = ctx.getSharedPreferences("usernameChanged", 0);
                    SharedPreferences isPurchaseSuccessfully=   ctx.getSharedPreferences("purchaseSuccessfully", 0);

                    String usernameChangedFlagSTATE = " FLAG changedUsername"+"  : " + usernameChanged.getBoolean("usernameChanged", true);
                    String isPurchaseSuccessfullyFlagSTATE = " FLAG isPurchaseSuccess"+"  : " + isPurchaseSuccessfully.getBoolean("purchaseSuccessfully", true);
                    String userLoggedSTATE = " User Stored" +"   : " + LicenseTools.getUserNameStored(ctx);

                    Intent toLoginActivity = new Intent(ctx, LoginActivity.class);
                    ctx.startActivity(toLoginActivity);

                    if (ctx instanceof VodacomAccountActivity){

                        ((VodacomAccountActivity)ctx).finish();

                    }else if (ctx instanceof CyderelMobileInternetSecurityActivity){

                        ((CyderelMobileInternetSecurityActivity)ctx).finish();

                    }

                } else {

                    String errorBodyResponse = null;
                    try {

                        // The error body is expected to be JSON with an integer "code", whose
                        // errorCodes422 entry is shown; an unparseable body or a read failure
                        // shows entry 500 instead.
                        errorBodyResponse = response.errorBody().string();

                        JSONObject jsonObject1 = new JSONObject(errorBodyResponse);
                        int errorCode = jsonObject1.getInt("code");

                        String message = CreateAccountAndRegisterOrLoginErrorCodes.getInstance(ctx).errorCodes422.get(errorCode);
                        String errorBodyString = " INVALIDATE LICENSE" + " ERROR  RESPONSE : " + errorBodyResponse;
                        RetrofitUtils.showMessageToUser(message, ctx);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        String finalString = "JSON PARSE ERROR" + "  in parsing error body : " + errorBodyResponse + "\n Exception : " + e.getMessage();
                        RetrofitUtils.showMessageToUser(CreateAccountAndRegisterOrLoginErrorCodes.getInstance(ctx).errorCodes422.get(500), ctx);
                    }catch (IOException e){
                        RetrofitUtils.showMessageToUser(CreateAccountAndRegisterOrLoginErrorCodes.getInstance(ctx).errorCodes422.get(500), ctx);
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Transport failures get their message chosen by messageUserOnFail from the
                // exception text.
                progressDialog.dismiss();
                String callFailure = "FAILURE  : " + t.getMessage();

                VodacomRetrofitUtils.getInstance().messageUserOnFail(t, ctx);
            }
        });

    }

    /**
     * Does nothing unless the context is an Activity. Retry resends the same JSON through
     * callSendSMSCode, which shows a new progress dialog and registers new callbacks; Dismiss only
     * closes the dialog.
     */
    public void showAlertDialogConnectionTimeOut(String jsonToSend, Context context) {

        if (context instanceof Activity) {

            final Activity hostActivity = (Activity) context;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = hostActivity.getLayoutInflater();
            final View dialogLayout = inflater.inflate(R.layout.conection_timeout_layout, null);
            builder.setView(dialogLayout);

            Button btnRetry = hostActivity.findViewById(R.id.btn_Retry);

            builder.setPositiveButton(R.string.vodacom_retry_label, (dialog, id) -> {

                VodacomRetrofitUtils.getInstance().callSendSMSCode(jsonToSend,context);
                dialog.dismiss();

            }).setNegativeButton(R.string.vodacom_dismiss_label, (dialog, id) -> dialog.dismiss());

            builder.create();
            builder.show();
        }
    }

    /**
     * Picks the next screen by READ_PHONE_STATE: PermissionRequiredInfoActivity when it is not
     * granted, PhoneVerificationActivityVodacom when it is. The current activity is finished, and
     * overridePendingTransition comes after startActivity and finish so the fade applies to that
     * switch.
     */
    public void startButtonAction(Context context){

        Activity hostActivity = (Activity) context;
        Intent permissionInfoActivity;
        if(ContextCompat.checkSelfPermission(hostActivity,Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionInfoActivity = new Intent(hostActivity, PermissionRequiredInfoActivity.class);
        }else{
            permissionInfoActivity = new Intent(hostActivity, PhoneVerificationActivityVodacom.class);
        }
        hostActivity.startActivity(permissionInfoActivity);
        hostActivity.finish();
        hostActivity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

}

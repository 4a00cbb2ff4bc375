/*
 * Builds the JSON payloads for login, account creation, registration, purchase, invalidation and
 * license checks, and runs the asynchronous check-license-and-login request. It also stores the
 * server's login response in the "license.dat" preferences. All payload builders go through
 * getDevice and getDeviceInfo, which read the stored push registration token and create or reuse a
 * client installation ID kept in those same preferences. On success the license-check flow
 * persists the response with persistLoginResponse, then doOnSuccessLogin picks the next screen. On
 * error it branches on the HTTP status and on the server's numeric "code" to open other screens or
 * show an error dialog. Small helpers report connectivity and show progress and error dialogs.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cyderel.account.AccountTools;
import com.cyderel.account.CreateAccountAndRegisterOrLoginErrorCodes;
import com.cyderel.account.License;
import com.cyderel.account.LicenseTools;
import com.cyderel.account.ParseSettingsJSON;
import com.cyderel.antivirusmodule.presentation.AntivirusActivity;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.parental.gui.ParentalActivity;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.CreateAccountData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.Device;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.DeviceInfo;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.GcmInfo;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.LoginData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.PlatformInfo;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.RegisterData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.User;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.InvalidateSubscriptionData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.VodacomCheckLicenseData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.VodacomMDLResponse;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.VodacomPurchaseSubscriptionData;
import com.cyderel.mobile.mobilesecurity.settings.GeneralSettingsController;
import com.cyderel.mobile.mobilesecurity.vodacom.ChangeEmailAccount;
import com.cyderel.mobile.mobilesecurity.vodacom.VodacomAuthenticationRequest;
import com.cyderel.mobile.mobilesecurity.vodacom.VodacomChooseLicenseOption;
import com.cyderel.mobile.mobilesecurity.vodacom.VodacomDeviceAlreadyRegisteredActivity;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;
import com.cyderel.utils.GlobalDefines;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static members and no instance state; each method receives the Context it needs, and
 * shared state lives in SharedPreferences files rather than in fields.
 */
public class RetrofitUtils {

    /**
     * Name of the preferences file that every read and write here uses; the flags read by
     * hasUserPaidProduct and hasVPNLicense are the ones written by persistDataInForOKResponse.
     */
    public static final String LICENSE = "license.dat";
    public static final String TAG = "RetrofitUtils";

    /**
     * Reflects over the public fields of Build.VERSION_CODES and returns the name of the first one
     * whose int value equals the running SDK_INT. Field order from reflection is not specified, so
     * if two constants share that value either name may come back. If nothing matches, the result
     * is the empty string.
     */
    public static String getAndroidVersion() {
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // For a static field the instance argument is ignored; a field that is not an int
                // throws, the exception is printed, and fieldValue stays -1, so that field can
                // never match.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                return fieldName;
            }
        }
        return "";
    }


    /**
     * Requires "device", "user" and "device.subscriptionInfo" objects plus every key read with a
     * plain get call. Any missing one throws JSONException before apply() runs, so none of the
     * edits staged in the editor are written.
     */
    public static void persistDataInForOKResponse(JSONObject respnseObj, Context context) throws JSONException {
        SharedPreferences settings = context.getSharedPreferences(LICENSE, 0);
        SharedPreferences.Editor settingsEditor = settings.edit();

        JSONObject deviceObj = respnseObj.getJSONObject("device");
        JSONObject userObj = respnseObj.getJSONObject("user");
        JSONObject vodacomSubscrptionData = deviceObj.getJSONObject("subscriptionInfo");


        String username = userObj.getString("username");
        // hasVPN and HasPaidUserProduct are optional; when absent they are stored as false, which
        // replaces any earlier true value.
        boolean hasVpn = false;
        if (userObj.has("hasVPN"))
            hasVpn = userObj.getBoolean("hasVPN");

        boolean hasPaidUserProduc = false;
        if (userObj.has("HasPaidUserProduct"))
            hasPaidUserProduc = userObj.getBoolean("HasPaidUserProduct");

        // The same username is written under two keys, "user" and "usernamefromserver".
        settingsEditor.putString("user", username);
        settingsEditor.putString("usernamefromserver", username);

        settingsEditor.putBoolean("HAS_VPN_LICENSE", hasVpn);
        settingsEditor.putBoolean("HAS_PAID_USER_PRODUCT", hasPaidUserProduc);

        settingsEditor.putString("user_id_href", userObj.getString("href"));
        settingsEditor.putString("user_id", userObj.getString("id"));

        settingsEditor.putString("device_id_href", deviceObj.getString("href"));
        settingsEditor.putString("device_id", deviceObj.getString("id"));
        settingsEditor.putString("createdAt", deviceObj.getString("createdAt"));

        settingsEditor.putString("expireDate", vodacomSubscrptionData.getString("expireDate"));

        // backup_settings
        String bkpSize = vodacomSubscrptionData.isNull("backupSize") ? null : vodacomSubscrptionData.getString("backupSize");
        // A JSON null backupSize becomes a null String, and putString with null removes the key
        // rather than storing a value.
        settingsEditor.putString("backupSize", bkpSize);

        // isNull is also true for a missing key, so in both cases the stored backupAccessType is
        // left unchanged. Mapping: FULL_ACCESS→0, READ_ONLY→1, NO_ACCESS→2; any other string, or a
        // read failure, stores 0, the same as full access.
        if (!userObj.isNull("backupAccessType")) {
            int backupAccesType = 0;
            try {
                String backupAccesTypeStr = userObj.getString("backupAccessType");
                if (backupAccesTypeStr.equals("FULL_ACCESS")) {
                    backupAccesType = 0;
                } else if (backupAccesTypeStr.equals("READ_ONLY")) {
                    backupAccesType = 1;
                } else if (backupAccesTypeStr.equals("NO_ACCESS")) {
                    backupAccesType = 2;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            settingsEditor.putInt("backupAccessType", backupAccesType);
        }

        String respSubscriptonType = vodacomSubscrptionData.getString("subType");

        // The previous subType must be read before the new one is stored below. Example: stored
        // "PAID" and response "free" sets the flag true; with nothing stored the default "TRIAL"
        // gives false.
        String settigsSubType = settings.getString("subType", "TRIAL");
        License.SHOW_FREE_LICENSE_WINDOW_NOTIFICATION_FLAG = (respSubscriptonType.equalsIgnoreCase("FREE") && settigsSubType.equalsIgnoreCase("PAID"));

        settingsEditor.putString("subType", respSubscriptonType);
        settingsEditor.putBoolean("free_license", License.SHOW_FREE_LICENSE_WINDOW_NOTIFICATION_FLAG);
        // apply() writes all staged keys together, asynchronously; readers in the same process see
        // the new values immediately.
        settingsEditor.apply();
    }

    /**
     * Only acts when the response has a "device" object. Module and general settings are parsed
     * first, then the license data, so a failure inside persistDataInForOKResponse can leave the
     * settings applied but the license keys unwritten. Every exception, including malformed JSON,
     * is printed and swallowed, so callers get no signal.
     */
    public static void persistLoginResponse(String responseBody, Context context) {
        try {
            JSONObject responseObj = new JSONObject(responseBody);

            if (responseObj.has("device")) {
                JSONObject stagingData = responseObj.getJSONObject("device");
                JSONObject generalSettingsStagingData = stagingData.getJSONObject("generalSettings");
                ParseSettingsJSON.parseModuleSettings(context, stagingData.getJSONObject("appSettings"));
                ParseSettingsJSON.parseGeneralSettings(context, generalSettingsStagingData);

                persistDataInForOKResponse(responseObj, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON body with an integer "code", maps it through the errorCodes422 table and
     * shows "<text> code : <n>". A body that isn't JSON, such as a plain sentence, fails parsing
     * and is shown as the message as is. A null body shows the dialog with a null message.
     */
    public static void showMessageToUser(String responseBody, Context context) {

        if (responseBody != null) {
            try {
                String errorMsg = "CHECK LICENSE ERROR NOT 422 RESPONSE : " + responseBody;
                JSONObject jObject = new JSONObject(responseBody);
                int code = jObject.getInt("code");
                String error = CreateAccountAndRegisterOrLoginErrorCodes.getInstance(context).errorCodes422.get(code);
                RetrofitUtils.displayErrorAlert("ERROR", error + " code : " + code, context);
            } catch (JSONException e) {
                e.printStackTrace();
                String err = "JSON EXCEPTION PARSING ERROR RESPONSE : " + e.getLocalizedMessage();
                RetrofitUtils.displayErrorAlert("ERROR", responseBody, context);
            }
        } else {
            RetrofitUtils.displayErrorAlert("ERROR", responseBody, context);
        }
    }

    /**
     * A null title falls back to "Login"; the dialog always uses the at-risk icon and a single OK
     * button.
     */
    public static void displayErrorAlert(String title, String message, Context context) {
        String AlarmTitle = title != null ? title : "Login";

        final BGSimpleErrorDialog d = new BGSimpleErrorDialog(context);
        d.setIcon(R.drawable.at_risk_icon_big);
        d.setTitle(AlarmTitle);
        d.setText(message);
        d.setButtonText(R.string.common_OK);
        d.show();

    }

    /**
     * Reads the flag written by persistDataInForOKResponse; before any stored login response it is
     * false.
     */
    public static boolean hasUserPaidProduct(Context context) {
        SharedPreferences settings = context.getSharedPreferences(RetrofitUtils.LICENSE, 0);
        return settings.getBoolean("HAS_PAID_USER_PRODUCT", false);
    }

    /**
     * Same source and default as hasUserPaidProduct, for the VPN flag.
     */
    public static boolean hasVPNLicense(Context context) {
        SharedPreferences settings = context.getSharedPreferences(RetrofitUtils.LICENSE, 0);
        return settings.getBoolean("HAS_VPN_LICENSE", false);
    }

    /**
     * Keeps one installation ID per account. A fresh random UUID is generated and saved when none
     * is stored, or when a non-empty login name differs from the server-side username. Example:
     * stored ID "abc", server username "a@x", login "b@x" gives a new UUID; a null or empty login
     * name always keeps the existing ID.
     */
    public static String getClientInstallationId(Context context, String userNameToLogin) {
        SharedPreferences settings = context.getSharedPreferences(LICENSE, 0);
        String installationId = settings.getString("InstallationId", "");

        String userName = LicenseTools.getUserNameStored(context);
        String userNameFromServer = LicenseTools.getUserNameFromServer();
        String userLog1 = "userName to login:  " + userNameToLogin + "  userName stored :" + userName + "  userName from server saved : " + userNameFromServer;


        if (installationId.equals("")
                || (userNameToLogin != null && !userNameToLogin.isEmpty() && !userNameToLogin.equals(userNameFromServer))) {
            installationId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("InstallationId", installationId);
            editor.apply();
        }
        return installationId;
    }

    @SuppressLint("HardwareIds")
    public static LoginData getLoginData(Context context, String username, String password) {
        LoginData loginData = new LoginData();
        loginData.username = username;
        loginData.password = password;
        loginData.deviceInfo = getDeviceInfo(context, username);
        loginData.cid = "32";
        loginData.affiliate = GlobalDefines.AFFILIATE_VAL;

        return loginData;
    }

    /**
     * Combines new credentials with the full Device (registration token plus device info) and the
     * phone number read from storage rather than passed in.
     */
    public static VodacomPurchaseSubscriptionData getPurchaseAndCreateAccountVodacomData(Context context, String username, String password, String packageId) {
        User user = new User(username, password);
        Device device = getDevice(context, username);

        VodacomPurchaseSubscriptionData vodacomPurchaseSubscriptionData = new VodacomPurchaseSubscriptionData();
        vodacomPurchaseSubscriptionData.user = user;
        vodacomPurchaseSubscriptionData.device = device;
        vodacomPurchaseSubscriptionData.cid = "32";
        vodacomPurchaseSubscriptionData.affiliate = GlobalDefines.AFFILIATE_VAL;
        vodacomPurchaseSubscriptionData.packageId = packageId;
        vodacomPurchaseSubscriptionData.phoneNumber = LicenseTools.getPhoneNumberStored(context);

        return vodacomPurchaseSubscriptionData;
    }

    /**
     * Uses the stored username, password and phone number instead of parameters, so it reflects
     * whatever account was last saved.
     */
    public static InvalidateSubscriptionData getVodacomInvalidateLicenseData(Context context) {
        InvalidateSubscriptionData invalidateSubscriptionData = new InvalidateSubscriptionData();
        invalidateSubscriptionData.userName = LicenseTools.getUserNameStored(context);
        invalidateSubscriptionData.password = LicenseTools.getPasswd(context);
        invalidateSubscriptionData.affiliate = GlobalDefines.AFFILIATE_VAL;
        invalidateSubscriptionData.pid = "32";
        invalidateSubscriptionData.phoneNumber = LicenseTools.getPhoneNumberStored(context);

        return invalidateSubscriptionData;
    }

    @SuppressLint("HardwareIds")
    public static CreateAccountData getCreateAccountData(Context context, String username, String password) {
        User user = new User(username, password);
        Device device = getDevice(context, username);

        CreateAccountData createAccountData = new CreateAccountData();
        createAccountData.user = user;
        createAccountData.device = device;
        createAccountData.cid = "32";
        createAccountData.affiliate = GlobalDefines.AFFILIATE_VAL;

        return createAccountData;
    }

    @NonNull
    public static Device getDevice(Context context, String username) {
        String regId = context.getSharedPreferences("com.google.android.gcm", 0).getString("regId", "");
        if (regId.equals("")) {
            regId = FirebaseInstanceId.getInstance().getToken();
            String regIdLog = "RegId new : " + regId;
        }

        Device device = new Device();
        device.deviceInfo = getDeviceInfo(context, username);
        device.gcmInfo = new GcmInfo(regId);

        return device;
    }

    /**
     * Login-style payload plus the stored phone number; the same permission-dependent null
     * deviceInfo applies.
     */
    public static VodacomCheckLicenseData getVodacomCheckLicenseData(Context context, String username, String password) {
        VodacomCheckLicenseData vodacomCheckLicenseData = new VodacomCheckLicenseData();
        vodacomCheckLicenseData.username = username;
        vodacomCheckLicenseData.password = password;
        vodacomCheckLicenseData.deviceInfo = getDeviceInfo(context, username);
        vodacomCheckLicenseData.cid = "32";
        vodacomCheckLicenseData.affiliate = GlobalDefines.AFFILIATE_VAL;
        vodacomCheckLicenseData.phoneNumber = LicenseTools.getPhoneNumberStored(context);

        return vodacomCheckLicenseData;
    }

    @SuppressLint("HardwareIds")
    public static DeviceInfo getDeviceInfo(Context context, String userNameToLogin) {
        final TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        PlatformInfo platformInfo = new PlatformInfo();
        platformInfo.platformType = "ANDROID";
        platformInfo.name = RetrofitUtils.getAndroidVersion();
        platformInfo.version = Build.VERSION.RELEASE;
        platformInfo.productId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceMAC = wifiManager.getConnectionInfo().getMacAddress();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        String deviceId = null;
        try {
            // The device ID falls back to ANDROID_ID both when the telephony ID is empty and when
            // reading it throws, for example a SecurityException.
            if (!TextUtils.isEmpty(tm.getDeviceId())) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = platformInfo.productId;
            }

        } catch (Exception e) {
            deviceId = platformInfo.productId;
        }
        deviceInfo.deviceIMEI = deviceId;
        // "TABLET" is chosen only when deviceId is still null, meaning both the telephony ID and
        // ANDROID_ID were unavailable; any non-null ID gives "MOBILE".
        deviceInfo.deviceType = deviceId == null ? "TABLET" : "MOBILE";
        deviceInfo.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        deviceInfo.platformInfo = platformInfo;

        // This runs last, so building any payload for a different username can replace the stored
        // installation ID as a side effect.
        String clientInstallationId = RetrofitUtils.getClientInstallationId(context, userNameToLogin);
        deviceInfo.clientInstallationId = clientInstallationId;

        String clientInstID = "clientInstallationId : " + clientInstallationId;

        return deviceInfo;
    }


    /**
     * Common post-login step. It refreshes anti-theft status and general settings, logs a login
     * event and turns on the upload flag. Navigation happens only when the context is an Activity;
     * otherwise only these side effects occur.
     */
    public static void doOnSuccessLogin(Context context) {
        GeneralSettingsController generalSettingsController = GeneralSettingsController.getInstance();
        // The current anti-theft status is read and written back through updateAntitheftStatus
        // before the general settings are refreshed.
        String status = generalSettingsController.getStatusATT();
        generalSettingsController.updateAntitheftStatus(context, status);
        generalSettingsController.refreshGeneralSettings(context);

        EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.LOGIN.getLocalizedName(context), EventTypes.EVENT_TYPE.ATT);
        AccountTools.setShouldUploadDataOnAmis(context, true);

        if(context instanceof Activity){
            Activity activity = (Activity)context;
            // The "activityTo" intent extra picks the destination, compared case-insensitively.
            // "AntivirusActivity" and "ParentalActivity" open those screens; null, empty or any
            // other value opens the main screen. The current activity is finished with a fade in
            // every branch.
            String activityTo = activity.getIntent().getStringExtra("activityTo");

            if(activityTo != null && !activityTo.isEmpty() && activityTo.equalsIgnoreCase("AntivirusActivity")){
                Intent antivirusIntent = new Intent(context, AntivirusActivity.class);
                antivirusIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(antivirusIntent);
                activity.finish();
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }else if(activityTo != null && !activityTo.isEmpty() && activityTo.equalsIgnoreCase("ParentalActivity")){
                Intent parentalIntent = new Intent(context, ParentalActivity.class);
                parentalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(parentalIntent);
                activity.finish();
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }else{
                Intent intent = new Intent(context, CyderelMobileInternetSecurityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }
    }

    /**
     * Sends the license check asynchronously behind a non-cancelable progress dialog. ctx must be
     * an Activity, because showProgressDialog casts it. All results are handled in the callback
     * below, which dismisses the dialog first.
     */
    public static void doVodacomCheckLicenseAndLogin(String username, String password, Context ctx, String progressMessage) {
        // The service instance comes from the factory keyed by username and context.
        ServiceVodacom As = ServiceFactory.getApiServiceInstanceVodacom(username,ctx);
        VodacomCheckLicenseData vodacomCheckLicenseData = RetrofitUtils.getVodacomCheckLicenseData(ctx, username, password);

        Gson gson = new Gson();
        String jsonIn = gson.toJson(vodacomCheckLicenseData);
        // The payload is sent as a raw "application/json" body serialized by Gson, not through a
        // converter.
        Call<ResponseBody> vodacomCall = As.checkLicense(RequestBody.create(MediaType.parse("application/json"), jsonIn));

        String reqBody = "REQUEST BODY CHECK LICENSE : " + jsonIn + " URL : " + vodacomCall.request().url();
        final ProgressDialog progress = showProgressDialog(ctx, (progressMessage != null ? progressMessage : "Checking License .."));
        // Retrofit on Android delivers these callbacks on the main thread, so starting activities
        // and showing dialogs here works.
        vodacomCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable exception) {
                String failLog = "FAILURE  : " + exception.getMessage();
                // On transport failure the dialog is closed and the user message is left to the
                // helper singleton.
                progress.dismiss();

                VodacomRetrofitUtils.getInstance().messageUserOnFail(exception, ctx);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (progress != null) {
                    progress.dismiss();
                }

                if (response.isSuccessful()) {
                    // Success with no username change flagged sends the user to the change-email
                    // screen with NEW_TASK and CLEAR_TASK, which drops the current back stack; the
                    // response body is then never read.
                    boolean usernameHasBeenChanged = VodacomRetrofitUtils.getInstance().findUsernameHasBeenUpdated(ctx);
                    String chanUserNameLog = "CHANGED USERNAME IN CHECK LICENSE: "+usernameHasBeenChanged;
                    if(usernameHasBeenChanged) {
                        try {
                            // The purchase-success mark is saved before the body is read, so it
                            // stays set even if reading or persisting fails afterwards.
                            VodacomRetrofitUtils.getInstance().savePurchaseHasBeenSuccessfully(ctx);

                            // A response body can be consumed only once, so the string is kept and
                            // passed on instead of being read again.
                            String respBody = response.body().string();
                            String reqBody = "RESPONSE BODY CHECK LICENSE SUCCESS : " + respBody;

                            //persist the response from the server
                            persistLoginResponse(respBody, ctx);

                            // do the local login
                            doOnSuccessLogin(ctx);

                        } catch (IOException e) {
                            String errorMsg = "IoException caught when tried to parse response : " + e.getMessage();
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Passes a plain sentence rather than JSON, so showMessageToUser fails
                            // to parse it and shows the sentence itself.
                            RetrofitUtils.showMessageToUser("Exception in process response from server ", ctx);
                        }
                    }else{
                        Intent intent = new Intent(ctx, ChangeEmailAccount.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ctx.startActivity(intent);

                    }
                } else {
                    String error = null;
                    try {
                        // The error body is likewise readable only once; the same string feeds
                        // every branch below.
                        error = response.errorBody().string();
                        String errorMessage = "ERROR FROM SERVER : "+error + "HTTP error code : " + response.code();
                        int code = response.code();
                        // For 400 and 422 the body must be JSON with an integer "code"; otherwise
                        // the exception skips to the outer catch, and no dialog is shown.
                        if ((code == 422) || (code == 400)) {
                            JSONObject jObject = new JSONObject(error);
                            int errorCodev11 = jObject.getInt("code");
                            String errorMsg = CreateAccountAndRegisterOrLoginErrorCodes.getInstance(ctx).errorCodes422.get(errorCodev11);

                            String msg = "RESPONSE BODY CHECK LICENSE ERROR MESSAGE : " + error;

                            VodacomRetrofitUtils instance = VodacomRetrofitUtils.getInstance();
                            if (errorCodev11 == 57) {
                                // several license options: let the user choose one
                                instance.saveVodacomLicenseOptions(error, ctx);

                                if (ctx instanceof Activity) {
                                    Intent intent = new Intent(ctx, VodacomChooseLicenseOption.class);
                                    intent.putExtra("responseBody", error);
                                    ctx.startActivity(intent);
                                    ((Activity) ctx).finish();
                                    ((Activity) ctx).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                }
                            } else if (errorCodev11 == 55) {
                                // the device is already registered

                                String respBody = "RESPONSE BODY CHECK LICENSE ERROR MESSAGE 55 : " + error;

                                // Gson maps the error body onto the device-already-registered
                                // model; the summary JSON is built from its first product and
                                // first device.
                                VodacomMDLResponse vodacomMDLResponse = gson.fromJson(error, VodacomMDLResponse.class);
                                String deviceInfosJson = RetrofitUtils.buildJSONWithDataForDeviceAlreadyRegistered(vodacomMDLResponse);
                                String respBody1 = "VODACOM MDL RESPONSE DESERIALIZED : " + gson.toJson(vodacomMDLResponse);

                                // The screen receives the license options stored through the
                                // helper, not this error body, plus the summary JSON.
                                String responseBody = instance.getVodacomLicenseOptions(ctx);
                                Intent intent = new Intent(ctx, VodacomDeviceAlreadyRegisteredActivity.class);
                                intent.putExtra("responseBody", responseBody);
                                intent.putExtra("infoJson", deviceInfosJson);
                                ctx.startActivity(intent);
                                ((Activity) ctx).finish();
                                ((Activity) ctx).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            } else if (errorCodev11 == 1) {
                                // Start the VodacomAuthenticationRequest in order to authenticate the user
                                Intent intent = new Intent(ctx, VodacomAuthenticationRequest.class);
                                ctx.startActivity(intent);
                                ((Activity) ctx).finish();
                                ((Activity) ctx).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            } else {
                                RetrofitUtils.showMessageToUser(error, ctx);
                            }
                        } else if (code == 500) {
                            // HTTP 500 always shows the generic internal-error text, whatever the
                            // body says.
                            RetrofitUtils.displayErrorAlert("Error", ctx.getResources().getString(R.string.err_undefinedInternal), ctx);
                        } else {
                            // For 401 and 404 the upload flag is switched off before the server's
                            // message is shown.
                            if ((code == 401) || (code == 404) || (code == 422)) {
                                AccountTools.setShouldUploadDataOnAmis(ctx, false);
                            }
                            RetrofitUtils.showMessageToUser(error, ctx);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        String errorLog = "CHECK LICENSE EXCEPTION IN PARSING ERROR RESPONSE : " + ex.getLocalizedMessage();
                    }
                }
            }
        });
    }

    /**
     * Casts the context to Activity, so any other Context throws ClassCastException. The dialog
     * can't be cancelled by the user and stays until the caller dismisses it.
     */
    public static ProgressDialog showProgressDialog(Context ctxt, String msg) {
        Activity activity = (Activity) ctxt;
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(msg);
        progress.setCancelable(false);
        progress.show();
        return progress;
    }

    /**
     * True only when there is an active network and it reports connected; "connecting" counts as
     * offline here.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        return activeInfo != null && activeInfo.isConnected();
    }

    /**
     * With no active network all three checks are false. Otherwise it returns true when the active
     * network is connected or connecting, is Wi-Fi, or is roaming.
     */
    public static boolean hasWirelessOr3GEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        boolean isMobileActive = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        boolean isWiFiActive = false;
        boolean isRoamingActive = false;

        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            isWiFiActive = true;
        }

        if (activeNetwork != null && activeNetwork.isRoaming()) {
            isRoamingActive = true;
        }

        return isMobileActive || isWiFiActive || isRoamingActive;
    }

    /**
     * Performs a blocking HTTP request, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException. Only status 200 gives true; any IOException, including the
     * 10-second connect timeout, gives false. No read timeout is set.
     */
    public static boolean isInternetLinkAlive() {
        boolean result = false;
        try {
            URL url = new URL("http://www.google.com");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(10000);
            urlc.connect();
            result = (urlc.getResponseCode() == 200);
            urlc.disconnect();
        } catch (IOException e) {
        }

        return result;
    }

    /**
     * Uses only the first product and the first device inside it. A JSONException is printed and
     * the partially filled object is still returned. An empty list throws
     * IndexOutOfBoundsException, which here reaches the caller's catch in onResponse.
     */
    public static String buildJSONWithDataForDeviceAlreadyRegistered(VodacomMDLResponse responseObj) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("username", responseObj.userName);
            jsonObj.put("serverInstallationId", responseObj.data.compatibleProductsWithNoSlots.get(0).mobileDevices.get(0).serverInstallationId);
            jsonObj.put("deviceModel", responseObj.data.compatibleProductsWithNoSlots.get(0).mobileDevices.get(0).deviceModel);
            jsonObj.put("expirationDate", responseObj.data.compatibleProductsWithNoSlots.get(0).mobileDevices.get(0).expireDate);
            jsonObj.put("subscriptionType", responseObj.vodacomSubscriptionInfo.subscriptionType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String respStr = jsonObj.toString();
        return respStr;
    }


    /**
     * isPromoApplied becomes the requestFree flag and pid is passed through unchanged; the Device
     * is built the same way as for account creation.
     */
    public static RegisterData getRegisterData(Context context, String username, String password, boolean isPromoApplied, String pid) {
        Device device = getDevice(context, username);

        RegisterData registerData = new RegisterData();
        registerData.username = username;
        registerData.password = password;
        registerData.device = device;
        registerData.cid = "32";
        registerData.pid = pid;
        registerData.requestFree = isPromoApplied;
        registerData.affiliate = GlobalDefines.AFFILIATE_VAL;

        return registerData;
    }

}

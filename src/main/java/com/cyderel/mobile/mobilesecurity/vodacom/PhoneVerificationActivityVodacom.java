/*
 * Collects a phone number, formats it while it is typed, and turns it into carrier login
 * credentials before a license check. A text watcher groups the digits as the user types. Tapping
 * the send button normalizes the number to a 27-prefixed form and stores a derived user name and
 * password hash in shared preferences, plus the phone number through LicenseTools. It then shows a
 * confirm dialog. Confirming checks the length and asks for permissions with request code 1111.
 * Once they are granted, here or later in onRequestPermissionsResult, it runs the online license
 * check and login with the user name and password read back from LicenseTools.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;

public class PhoneVerificationActivityVodacom extends AppCompatActivity implements View.OnClickListener {
    public EditText phoneNumberField;
    public Button sendCodeButton;
    /**
     * Holds the "phoneNumber" intent extra read in onCreate; it stays null when the extra is
     * absent.
     */
    public String phoneNumber;
    public EditText countryCodeField;
    /**
     * Set to this activity in onCreate and passed to LicenseTools.setPhoneNumber in onClick.
     */
    public Context context;

    /**
     * Attaches a watcher that rewrites the field's whole text on every change, so the field shows
     * the first six digits grouped in threes whether the user types, deletes or pastes.
     */
    private void addChangeTextWatcher(EditText box) {
        box.addTextChangedListener(new TextWatcher() {
            // Set just before the watcher's own setText, so the change event fired by that call is
            // skipped once instead of formatting again without end.
            public boolean ignoreChange = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (ignoreChange) ignoreChange = false;
                else {
                    try {
                        // Groups the first digits in blocks of three separated by spaces
                        StringBuilder phoneNumber = new StringBuilder(s.toString().replace(" ",""));
                        StringBuilder formatedNo = new StringBuilder(phoneNumber.toString());
                        StringBuilder output = new StringBuilder();
                        int counter = 0;
                        // Example: 0821234567 gets spaces after the 3rd and 6th digits only,
                        // giving 082 123 4567. The j<=6 test stops any later group, and j !=
                        // length avoids a trailing space, so 082123 becomes "082 123" with nothing
                        // after it.
                        for (int j=1; j<=formatedNo.length(); j++){
                            output.append(formatedNo.charAt(counter));
                            counter++;
                            if ((counter%3 == 0) && (j!= formatedNo.length()) && ((j>0) && (j<=6)))  output.append(" ");
                        }
                        ignoreChange = true;
                        box.setText(output);
                        // setText puts the cursor back at the start, so it is moved to the end; an
                        // edit in the middle of the number therefore also jumps the cursor to the
                        // end.
                        box.setSelection(output.length());
                    } catch (Exception ignore){
                        // ignore
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Derives the stored carrier password: lowercase the user string, take the hex SHA-1 text from
     * sha1, Base64-encode those hex characters, then URL-encode the result as UTF-8. Flag 0 is
     * Base64.DEFAULT, whose output ends with a line break, so the encoded value ends in %0A. On
     * any exception it prints the error and returns an empty string, which is then stored
     * unchanged.
     */
    public static String computePasswordHash(String password) {
        try {
            final byte[] bytes = Base64.encode(sha1(password.toLowerCase()), 0);
            return URLEncoder.encode(new String(bytes), "UTF-8");
        } catch (Exception e) {
            System.err.println("error generating passito hash");
            e.printStackTrace();
            return "";
        }

    }

    // Returns the lowercase hex form of the SHA-1 digest as bytes
    public static byte[] sha1(String data) throws Exception {
        byte[] result;
        MessageDigest e = MessageDigest.getInstance("SHA1");
        byte[] h = e.digest(data.getBytes());

        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < h.length; ++i) {
            // Adding 256 always gives three hex digits, and substring(1) drops the leading 1, so
            // each byte yields exactly two digits; for example 0x0a gives 10a and then 0a.
            sb.append(Integer.toString((h[i] & 255) + 256, 16).substring(1));
        }

        result = sb.toString().getBytes();
        return result;
    }

    /**
     * Handles the send button. It builds the normalized number, stores the credentials and phone
     * number at once, and then shows a confirm dialog whose buttons decide whether the login check
     * runs.
     */
    @Override
    public void onClick(View view) {
        ((CydeRelApp)getApplication()).trackEvent("Carrier Phone Verification Activity", "Phone Verification ", "ConfirmNumber.Button.Use");
        String message;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.alert_dialog_confirm_phone_number, null);
        builder.setView(v);
        Button buttonPositive = v.findViewById(R.id.btn_confirm_phone_number);
        Button buttonNegative = v.findViewById(R.id.btn_change_phone_number);
        TextView phoneNumberTV = v.findViewById(R.id.tv_phone_number_to_confirm);
        String phone = phoneNumberField.getText().toString().replaceAll(" ", "");

        StringBuilder builderPhoneNumber = new StringBuilder(phone);

        // Strip leading zeros and prefix with country code 27
        boolean tag=true;
        while (tag) {
            if (builderPhoneNumber.toString().startsWith("0")) {
                builderPhoneNumber.deleteCharAt(0);
            } else {
                tag=false;
            }
        }
        // Example: "082 123 4567" becomes 0821234567, then 821234567, then 27821234567. An empty
        // or all-zero entry becomes just 27.
        builderPhoneNumber=builderPhoneNumber.insert(0,"27");

        message="Builder Number : "+builderPhoneNumber.toString();

        phoneNumberTV.setText(builderPhoneNumber.toString());

        String userAuthenticate = builderPhoneNumber.toString();

        // Credentials are written before the user confirms, so pressing Change still leaves the
        // last entered number stored. The login started from the dialog reads these already-saved
        // values.
        persistVodacomUserAndPassBeforeLogin(userAuthenticate);
        LicenseTools.setPhoneNumber(context, userAuthenticate);
        AlertDialog dialog = builder.create();


        // The lambda captures userAuthenticate and dialog, so it checks the exact number shown in
        // the dialog, not whatever the field holds now.
        buttonPositive.setOnClickListener(confirmView -> {
            ((CydeRelApp)getApplication()).trackEvent("Carrier Phone Verification Dialog", "Phone Verification ", "OkDialog.Button.Use");
            if (dialog.isShowing()) dialog.dismiss();


            // 27 alone means only zeros or nothing was typed. Under 7 characters means fewer than
            // 5 digits follow the prefix.
            if (userAuthenticate.equals("27") || userAuthenticate.length()<7) {
                RetrofitUtils.displayErrorAlert("Validation Error", getResources().getString(R.string.vodacom_phone_number_invalid), this);
            } else {

                // Request code 1111 must match the test in onRequestPermissionsResult. When this
                // returns false nothing more happens here, and the login can continue only from
                // that callback.
                boolean permissionsGate = VodacomRetrofitUtils.getInstance().checkPermissions(this, 1111);
                if (permissionsGate) {
                    if (RetrofitUtils.isOnline(this)) {
                        RetrofitUtils.doVodacomCheckLicenseAndLogin(LicenseTools.getUserNameStored(this), LicenseTools.getPasswd(this), this, "Check phone number license ..");
                    } else {
                        RetrofitUtils.displayErrorAlert("Error", getResources().getString(R.string.error_nointernet_link_active), this);

                    }
                }
            }
        });
        // Change only closes the dialog. The user edits the field and taps send again, which
        // recomputes and stores the credentials once more.
        buttonNegative.setOnClickListener(v1 -> {
            ((CydeRelApp)getApplication()).trackEvent("Carrier Phone Verification Dialog", "Phone Verification ", "ChangeNumber.Button.Use");
            if (dialog.isShowing()) dialog.dismiss();
        });

        dialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.layout_phone_verification);
        phoneNumberField = findViewById(R.id.edt_Phone_Number);

        // The country code field is disabled, unclickable and has no key listener, so only the
        // national part can be edited. The 27 prefix is added in onClick and never read from this
        // field.
        countryCodeField= findViewById(R.id.ed_country_code);
        countryCodeField.setEnabled(false);
        countryCodeField.setClickable(false);
        countryCodeField.setKeyListener(null);

        sendCodeButton = findViewById(R.id.btn_send_verificationCode);
        sendCodeButton.setOnClickListener(this);

        // The watcher is attached before the intent number is set, so a pre-filled number is
        // grouped by it too.
        addChangeTextWatcher(phoneNumberField);

        // Portrait is forced only below Android O; from O on, orientation is not set here.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phoneNumber");
        if (phoneNumber != null) {
            if (!phoneNumber.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder("phoneNumber lenght and value : ");
                String message = stringBuilder.append(phoneNumber.length()).append(" : ").append(phoneNumber).toString();
                phoneNumberField.setText(phoneNumber, TextView.BufferType.EDITABLE);
                phoneNumberField.setSelection(phoneNumber.length());
            }
        }

        phoneNumberField.requestFocus();
        // Requests the soft keyboard when the window opens, since the number field already has
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Continues the flow that checkPermissions started in the confirm dialog. Any denied result
     * stops it silently. An empty result array contains no denial, so the check and login still
     * run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1111) {
            boolean permissionFlag = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionFlag = true;
                    break;
                }
            }
            if (!permissionFlag) {
                if (RetrofitUtils.isOnline(this)) {
                    RetrofitUtils.doVodacomCheckLicenseAndLogin(LicenseTools.getUserNameStored(this), LicenseTools.getPasswd(this), this, "Check phone number license ..");
                } else {
                    RetrofitUtils.displayErrorAlert("Error", getResources().getString(R.string.error_nointernet_link_active), this);
                }
            }
        }
    }

    /**
     * Stores the carrier login in the license.dat preferences. The user is the number with all
     * whitespace removed plus a fixed domain suffix, and the password is computePasswordHash of
     * that full user string. apply updates the in-memory preferences at once and writes to disk
     * later.
     */
    public void persistVodacomUserAndPassBeforeLogin(String userAuthenticate) {
        String message;
        SharedPreferences.Editor edit = this.getSharedPreferences("license.dat", 0).edit();

        StringBuilder userNamePassword = new StringBuilder(24);
        message="user  before compose : "+userAuthenticate;

        // onClick has already removed spaces; this removes all whitespace again for any caller
        // that has not.
        userAuthenticate=userAuthenticate.replaceAll("\\s","");
        message="remove whitespaces from user : "+userAuthenticate;

        userAuthenticate=userNamePassword.append(userAuthenticate).append("@carrier.example").toString();
        edit.putString("user", userAuthenticate);
        message=" USER : "+userAuthenticate;

        String passwordCompute;
        passwordCompute=computePasswordHash(userAuthenticate);

        LicenseTools.setPasswd(edit, passwordCompute);
        edit.apply();
    }

}

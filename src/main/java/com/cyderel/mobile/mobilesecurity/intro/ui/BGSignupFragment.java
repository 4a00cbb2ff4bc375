/*
 * Collects an email, a password and its confirmation for account sign-up, checks them, and hands
 * them to the hosting LoginActivity to register and log in. The register button and the Done key
 * on the confirm field both take the same path: a runtime permission check, then validation, then
 * the hand-off. A denied permission ends the flow with no message. The terms text opens
 * EulaActivity, and an OK result from it ticks the agreement box that validation requires.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;
import com.neovisionaries.i18n.CountryCode;
import com.google.android.gms.analytics.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BGSignupFragment extends Fragment {
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Written by fieldsAreValid on each attempt: email lowercased, pass and reTypedPass as typed.
     * Being static, they are shared by every instance and keep the last attempt's values.
     */
    public static String email, reTypedPass, pass;
    public EditText emailField;
    public EditText passwordField, confirmPasswordField;
    public Button registerButton;
    public CheckBox showPasswordCheckBox;
    public Context context;
    public CheckBox eulaCheckBox;
    public View rootView;
    public ProgressDialog p_dialog;

    private static final int EULA_REQUEST_CODE = 5555;

    public String registeredCountry;
    public String registeredPhoneNumber;
    public int registeredCountryCode;
    public String registeredPassword;
    public String registeredUser;
    public Tracker tracker;

    public BGSignupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Hides any soft keyboard for the currently focused view; getCurrentFocus returns null
            // when nothing has focus, and the resulting exception is swallowed below.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){
            // no focused view, nothing to hide
        }

        tracker = ((CydeRelApp) getActivity().getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER);
        rootView = inflater.inflate(R.layout.signup_layout_fragment, container, false);
        context = rootView.getContext();
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        CountryCode.getByCode(tm.getNetworkCountryIso().toUpperCase());

        emailField = (EditText) rootView.findViewById(R.id.signup_email);
        passwordField = (EditText) rootView.findViewById(R.id.signup_passwd);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.signup_confirm_passwd);

        // Done on the last field starts the same flow as the register button; returning true
        // consumes the action, and any other action keeps default handling.
        confirmPasswordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                attemptSignUpWithPermissionCheck();
                return true;
            }
            return false;
        });

        String agreeTxt = getString(R.string.agree) + " ";
        String tnc = getString(R.string.tnc);

        // The whole terms text is one clickable span that opens the EULA screen; the
        // LinkMovementMethod set below is what lets the span receive taps in a TextView.
        SpannableString ss = new SpannableString(tnc);
        ClickableSpan clk = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showEula();
            }

        };
        ss.setSpan(clk, 0, tnc.length(), 33);

        TextView tv = (TextView) rootView.findViewById(R.id.cbAgreeText);
        tv.setText(TextUtils.concat(agreeTxt, ss));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(0);

        registerButton = (Button) rootView.findViewById(R.id.register);

        eulaCheckBox = rootView.findViewById(R.id.cbAgree);
        // Ticking the box, by hand or through onActivityResult after the EULA is accepted, clears
        // the error that fieldsAreValid set on it.
        eulaCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            String message = "isChecked: ".concat(Boolean.toString(isChecked));

            if (isChecked){
                eulaCheckBox.setError(null);
            }
        });

        showPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.cbPassVisibleSignUp);
        // Both password fields switch together, so they always share the same visibility;
        // unticking restores a text password input type.
        showPasswordCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // show password
                passwordField.setInputType(128);
                confirmPasswordField.setInputType(128);
            } else {
                // hide password
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != cm) {
            cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        // When a user id is already stored, the email is prefilled with the stored user name and
        // focus moves to the password field.
        if (LicenseTools.hasUserIdStored(context)) {
            emailField.setText(LicenseTools.getUserNameStored(context));

            registeredUser = LicenseTools.getUserNameStored(context);
            passwordField.requestFocus();
        }

        addListeners();
        return rootView;
    }

    /**
     * Below API 23 permissions are granted at install, so sign-up starts at once. Otherwise only
     * the permissions not yet granted are requested under PERMISSION_REQUEST_CODE, and
     * onRequestPermissionsResult resumes the flow; with both already granted it goes straight to
     * attemptSignUp.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void attemptSignUpWithPermissionCheck() {
        if (Build.VERSION.SDK_INT < 23) {
            attemptSignUp();
            return;
        }

        int permReadPhoneState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        int permReadExternalStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permReadPhoneState != PackageManager.PERMISSION_GRANTED && permReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else if (permReadPhoneState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
        } else if (permReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            attemptSignUp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Sign-up resumes only when every requested permission was granted. An empty result array,
        // which Android delivers when the request is interrupted, or any single denial ends the
        // flow silently.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean allPermissionsGranted = true;
                    for (int permissionResult : grantResults) {
                        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false;
                            break;
                        }
                    }
                    if (allPermissionsGranted) {
                        attemptSignUp();
                    }
                }
                break;
        }
    }

    /**
     * Started for a result under EULA_REQUEST_CODE so that onActivityResult can tick the agreement
     * box on accept.
     */
    private void showEula() {

        Intent signInEulaActivity = new Intent(getActivity(), EulaActivity.class);
        startActivityForResult(signInEulaActivity, EULA_REQUEST_CODE);
    }

    /**
     * Wires the button only once the layout exists; it is called at the end of onCreateView, after
     * registerButton has been looked up.
     */
    public void addListeners() {
        if (rootView != null) {
            if (AccountWebServiceUtils.isMBK) {
                registerButton.setBackgroundResource(R.drawable.bckg_buttons_green);
            }
            registerButton.setOnClickListener(v -> attemptSignUpWithPermissionCheck());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an accepted EULA ticks the box; decline, back or the up button return
        // RESULT_CANCELED and leave the box unchanged.
        if (requestCode == EULA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            eulaCheckBox.setChecked(true);
        }
    }

    /**
     * Logs a tracking event for every attempt, including ones that fail validation. Focus then
     * moves to the password field and on to the confirm field when it is visible, so the confirm
     * field ends up focused. The host must be a LoginActivity, or the casts throw
     * ClassCastException. The values are copied onto it and saved, then registration login starts
     * after the spinner is shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void attemptSignUp() {
        CydeRelApp.trackEvent(((CydeRelApp) getActivity().getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Register", "SignUp", "SignUp.Button.Register");
        /**
         *  validation for fields
         */
        if (!fieldsAreValid()) {
            return;
        }

        if (null != passwordField) {
            passwordField.requestFocus();
        }

        if (null != confirmPasswordField && confirmPasswordField.isShown()) {
            confirmPasswordField.requestFocus();
        }

        /**
         * login and registration
         */
        ((LoginActivity) getActivity()).email = email;
        ((LoginActivity) getActivity()).pass = pass;
        /**
         * save username and password before login
         */
        ((LoginActivity) getActivity()).showSpinner();
        ((LoginActivity) getActivity()).persisUserAndPassBeforeLogin(email, pass);
        ((LoginActivity) getActivity()).doRegistartionLogin(email, pass, 3);
    }


    /**
     * Checks in order: email format, password length, confirmation match, agreement. A bad email
     * skips both password checks. The two password checks both run, so a 5-character password that
     * also mismatches leaves the mismatch message and focus on the confirm field. The agreement is
     * checked only if everything before it passed. Each failure marks its field with setError and
     * records the title and message for the dialog built at the end.
     */
    private boolean fieldsAreValid() {
        String title_for_error_dialog = context.getResources().getString(R.string.alert_dialog_invalid_field_title);
        String msg_for_error_dialog = "";
        boolean isResultOK = true;

        /**
         *  1. Check Email
         */
        if (emailField != null) {
            email = emailField.getText().toString().toLowerCase();
            // The local part is runs of word characters or hyphens joined by single dots. After
            // the @ come one or more labels of letters, digits or hyphens, each followed by a dot,
            // then 2 to 50 letters. Text with no dot after the @ fails, and so does any
            // surrounding space, because the input is not trimmed.
            if (!isValid(email, "^[\\w\\-]+(\\.[\\w\\-]+)*@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,50}$")) {
                CydeRelApp.trackEvent(tracker, "Register", "SignUp.Errors", "SignUp.Errors");
                emailField.requestFocus();
                title_for_error_dialog = context.getResources().getString(R.string.intro_login_email_address_error_title);
                msg_for_error_dialog = context.getResources().getString(R.string.intro_login_email_address);
                emailField.setError(msg_for_error_dialog);
                isResultOK = false;
            }
        }

        if (isResultOK) {
            /**
             *  2. Check Password - simple check only if it is less than 6 characters
             */
            if (passwordField != null) {
                pass = passwordField.getText().toString();
                // Length is the only password rule: 6 characters pass, while 5 or an empty field
                // fail.
                if (pass.length() < 6) {
                    CydeRelApp.trackEvent(tracker, "Register", "SignUp.Errors", "SignUp.Errors");
                    msg_for_error_dialog = context.getResources().getString(R.string.intro_register_wrong_pass);
                    title_for_error_dialog = context.getResources().getString(R.string.intro_login_wrong_pass_title);
                    passwordField.requestFocus();
                    passwordField.setError(msg_for_error_dialog);
                    isResultOK = false;
                }
            }

            /**
             * 3. Check Retyped password - it should be the same as user password
             */
            if (confirmPasswordField != null) {
                reTypedPass = confirmPasswordField.getText().toString();

                // Exact comparison, case and spaces included, so "abc123" against "abc123 " fails.
                if (!pass.equals(reTypedPass)) {
                    CydeRelApp.trackEvent(tracker, "Register", "SignUp.Errors", "SignUp.Errors");
                    confirmPasswordField.requestFocus();
                    msg_for_error_dialog = context.getResources().getString(R.string.intro_register_pass_no_match);
                    confirmPasswordField.setError(msg_for_error_dialog);
                    title_for_error_dialog = context.getResources().getString(R.string.intro_login_wrong_pass_title);
                    isResultOK = false;
                }
            }
        }

        /**
         * 4. check if user agrees to TnCs
         */
        if (isResultOK && eulaCheckBox != null && !eulaCheckBox.isChecked()) {
            // Only the message changes here, so the dialog keeps the default invalid-field title
            // set at the top.
            msg_for_error_dialog = context.getResources().getString(R.string.eula_agree_license_message);
            eulaCheckBox.requestFocus();
            eulaCheckBox.setError(msg_for_error_dialog);
            isResultOK = false;
        }


        /**
         *  error dialog for account fields
         */
        if (isResultOK == false) {
            // getActivity is null once the fragment is detached; then no dialog is built, but
            // false is still returned.
            FragmentActivity fActivity = this.getActivity();

            if (fActivity != null) {

                BGSimpleErrorDialog alert = new BGSimpleErrorDialog(fActivity);
                alert.setIcon(R.drawable.at_risk_icon_big);
                alert.setTitle(title_for_error_dialog);
                alert.setText(msg_for_error_dialog);
                alert.setButtonText(R.string.alert_dialog_positive_button_label);
            }
        }

        return isResultOK;
    }

    /**
     * The pattern is compiled on every call, and matches() requires the whole string to fit, not
     * just a substring.
     */
    private boolean isValid(String data, String regEx) {
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }
}

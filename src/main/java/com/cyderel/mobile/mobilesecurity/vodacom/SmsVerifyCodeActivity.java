/*
 * Checks a four-digit SMS code entered in four single-character fields, then runs the license
 * check and login. onCreate shows the stored phone number in the prompt. It also parses the
 * request JSON from the smsCodeBody extra, so the resend link can send it again with the client
 * installation id. It wires watchers that move focus forward on each typed digit, and key
 * listeners that clear a field or step back on delete. The verify button joins the four fields and
 * tests the result with the code generator's checkValidationCode.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import app.util.text.builder.TextBuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomSmsCodeGenerator;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomSmsCodeVerificationModel;
import com.google.gson.Gson;

public class SmsVerifyCodeActivity extends AppCompatActivity implements View.OnClickListener {
    public Button btnVerifyCode;

    public EditText firstDigit, secondDigit, thirdDigit,fourthDigit;
    public TextView resendCode;
    /**
     * Filled from the four fields on each verify tap; smsCode is their concatenation in field
     * order.
     */
    public String firstDigitVal,secondDigitVal,thirdDigitVal,fourthDigitVal,smsCode;
    public Context ctx;
    public TextView descriptionText;

    /**
     * Shows a one-button alert; OK only closes it, so the user stays on this screen to type again.
     */
    private void showDialog(String title, String message) {
        AlertDialog alertDialog=new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (alertDialog.isShowing()) alertDialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        String errorTitle = getResources().getString(R.string.vodacom_error_validationSms_message_title);
        String errorMessage = getResources().getString(R.string.vodacom_error_validationSms_message);

        firstDigitVal=firstDigit.getText().toString();
        secondDigitVal=secondDigit.getText().toString();
        thirdDigitVal=thirdDigit.getText().toString();
        fourthDigitVal=fourthDigit.getText().toString();

        String message="fourth digit value : "+ fourthDigitVal;


        // Empty fields add nothing, so a partly filled form gives a shorter code; for example 1,
        // empty, 3, 4 gives 134. trim then removes only surrounding whitespace.
        smsCode=firstDigitVal+secondDigitVal+thirdDigitVal+fourthDigitVal;

        message="Value to be checked as SMS : "+smsCode;
        boolean finalValidationScreen = VodacomSmsCodeGenerator.checkValidationCode(this,this.smsCode.trim());

        if (finalValidationScreen) {
            if (RetrofitUtils.isOnline(this)) {

                // The last argument is null here, where the phone screen passes a progress text.
                RetrofitUtils.doVodacomCheckLicenseAndLogin(LicenseTools.getUserNameStored(this), LicenseTools.getPasswd(this), this,null);
            } else {
                RetrofitUtils.displayErrorAlert("Error", getResources().getString(R.string.error_nointernet_link_active), this);
            }
        } else {
            showDialog(errorTitle, errorMessage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ctx=this;
        setContentView(R.layout.sms_layout_verification);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        btnVerifyCode=findViewById(R.id.btn_Verify);
        firstDigit=findViewById(R.id.et_firstDigit_codeSms);
        secondDigit=findViewById(R.id.et_secondDigit_smsCode);
        thirdDigit=findViewById(R.id.et_thirdDigit_Sms_code);
        fourthDigit=findViewById(R.id.et_fourthDigit_SmsCode);
        resendCode=findViewById(R.id.tv_resendCode);
        descriptionText=findViewById(R.id.tv_descriptionNumberToReceive_SMS);

        VodacomRetrofitUtils instance = VodacomRetrofitUtils.getInstance();
        String phoneNumberStored = LicenseTools.getPhoneNumberStored(this);
        // Groups the stored number with group size 3 and a space separator, for display in the
        // prompt.
        String phoneNumberFormated=instance.formatPhoneNumber(3,phoneNumberStored,' ');


        String message="carrier enter below before format: "+getResources().getString(R.string.vodacom_please_enter_below);
        // The prompt resource is a format string whose placeholder takes the formatted number.
        message=String.format(getResources().getString(R.string.vodacom_please_enter_below),phoneNumberFormated);
        TextBuilder.log("carrier enter below after format: ",message);
        descriptionText.setText(message);


        btnVerifyCode.setOnClickListener(this);

        Intent intent=getIntent();
        // JSON for the SMS request, supplied by the screen that started this one; it is kept as a
        // string so the resend tap can tell whether one was given.
        String jsonToSendSms = intent.getStringExtra("smsCodeBody");

        Gson gsonToPass=new Gson();


        VodacomSmsCodeVerificationModel verificationModel= gsonToPass.fromJson(jsonToSendSms,VodacomSmsCodeVerificationModel.class);
        // The installation id is set once on the parsed model, so every resend carries it.
        verificationModel.setClientInstallationId(RetrofitUtils.getClientInstallationId(this,LicenseTools.getUserNameStored(this)));

        // Resend serializes the model again instead of forwarding jsonToSendSms as it was, so the
        // added installation id is included. When no extra was given, the tap is only logged.
        resendCode.setOnClickListener(view -> {
            TextBuilder.log("jsonToSendSms i :  ",jsonToSendSms);

            if (jsonToSendSms!=null && !jsonToSendSms.isEmpty()) {
                String jsonToSend = gsonToPass.toJson(verificationModel);
                VodacomRetrofitUtils.getInstance().callSendSMSCode(jsonToSend,ctx);
            } else {
                TextBuilder.log("jsonToSendSms is null or empty :  ",jsonToSendSms);
            }
        });

        // In onTextChanged, count is the number of characters just inserted, so typing one digit
        // (count 1) moves focus on. Deletions have count 0 and keep focus here, and so does a
        // paste of several characters.
        firstDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    secondDigit.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        secondDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    thirdDigit.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        thirdDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String message="start value : "+start+" before value : "+before+" count : "+count;
                if (count == 1) {
                    fourthDigit.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The last field has no next field, so a typed digit hides the keyboard instead of moving
        // focus.
        fourthDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String message="start value : "+start+" before value : "+before+" count : "+count;
                if (count == 1) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The event action is not checked, so one Delete press runs this for both key-down and
        // key-up. A non-empty field is cleared; an empty first field just keeps focus, since there
        // is no earlier one. Returning false lets normal delete handling run as well.
        firstDigit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    String deleteBackChar = firstDigit.getText().toString();

                    if (deleteBackChar.length()>0) {
                        firstDigit.setText("");
                    } else {
                        firstDigit.requestFocus();
                    }
                }
                return false;
            }
        });

        // On Delete, clears this field when it holds a digit, otherwise moves focus back to the
        // first field.
        secondDigit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    String deleteBackChar = secondDigit.getText().toString();

                    if (deleteBackChar.length()>0) {
                        secondDigit.setText("");
                    } else {
                        firstDigit.requestFocus();
                    }
                }
                return false;
            }
        });

        // On Delete, clears this field when it holds a digit, otherwise moves focus back to the
        // second field.
        thirdDigit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    String deleteBackChar = thirdDigit.getText().toString();

                    if (deleteBackChar.length()>0) {
                        thirdDigit.setText("");
                    } else {
                        secondDigit.requestFocus();
                    }
                }
                return false;
            }
        });

        // On Delete, clears this field when it holds a digit, otherwise moves focus back to the
        // third field.
        fourthDigit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    String deleteBackChar = fourthDigit.getText().toString();

                    if (deleteBackChar.length()>0) {
                        fourthDigit.setText("");
                    } else {
                        thirdDigit.requestFocus();
                    }
                }
                return false;
            }
        });
        // Shows the keyboard when the window opens; the fourth field's watcher later switches this
        // to hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}

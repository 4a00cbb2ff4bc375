/*
 * Shows a confirmation screen for a package passed as JSON in the "responseBody" intent extra,
 * then runs the purchase once the user accepts. onCreate fills in the period, price, agreement
 * text and a clickable terms link. The accept button swaps the content to a wait layout inflated
 * in advance, starts a two-minute countdown label and sends the purchase request asynchronously. A
 * successful response is persisted and handed to the shared success-login flow in
 * VodacomRetrofitUtils, and error responses become alerts chosen by HTTP status. When the
 * countdown ends, the label turns into a start-over link back to phone verification.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.CreateAccountAndRegisterOrLoginErrorCodes;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.intro.ui.EulaActivity;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceVodacom;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.VodacomPackageData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.VodacomPurchaseSubscriptionData;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VodacomSubscriptionConfirmation extends AppCompatActivity {
    public Button acceptPaymentButton;
    public TextView subscriptionTypeView;
    public TextView priceValueView;
    public TextView termsAndAgreementView;
    public TextView subscriptionInfoView;
    public TextView startOverView;
    /**
     * Built once in onCreate from the stored phone number and appended in bold to the wait label
     * by replacePhoneNumberValue.
     */
    public String formattedPhoneNumber;
    public TextView waitLabelView;

    public ProgressBar progressBar;
    /**
     * Assigned only in setLicensePeriodAndPriceView, so it stays null when no package extra was
     * supplied and is then passed as null into the purchase data.
     */
    public String packageId;

    /**
     * Set to this in onCreate so that the anonymous callbacks and lambdas, where this means the
     * inner object, can reach the activity.
     */
    public Context activityContext;
    public VodacomPackageData vodacomPackageData;

    /**
     * Inflated in onCreate with no parent so switchViewInActivityAndPurchase can later install it
     * as the whole content view.
     */
    public View waitConfirmationView;

    /**
     * Requires text to contain "(", because its index starts the shrink span and the replaced
     * region, and setSpan would throw with -1. The timer runs 120 seconds and ticks once per
     * second.
     */
    private void countDown2(String text, TextView tv_StartOver){
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        final int startIndexOfSmallText = text.indexOf("("); //to judge length that will be smaller relative to (timer)

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.75f);
        // Inclusive flags keep the digits written by each tick inside the 75% span.
        builder.setSpan(sizeSpan,startIndexOfSmallText,text.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        CountDownTimer countDownTimer = new CountDownTimer(120000 ,1000) {

            long counter;
            int lastIndex ;

            @Override
            public void onTick(long millsUntilFinish) {
                // Integer division truncates, so 119,400 ms left shows as 119.
                counter = millsUntilFinish/1000;

                // Keeps the "(" and the final character and overwrites everything between them, so
                // a text ending in "(120)" becomes "(119)", then "(118)", and so on.
                builder.replace(startIndexOfSmallText+1, builder.length() -1, Long.toString(counter));

                lastIndex = builder.length();
                tv_StartOver.setText(builder,TextView.BufferType.SPANNABLE);
            }

            @Override
            public void onFinish() {
                // Cuts the text just before "(" so only the label remains, drops the countdown and
                // shows it in the link colour.
                String newText =  new StringBuilder(builder.toString()).substring(0,startIndexOfSmallText);
                SpannableString spString = new SpannableString(newText);
                spString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_sky_blue)),0,newText.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                tv_StartOver.setText (spString);

                // The start-over click is only wired here, so it becomes available only after the
                // full two minutes.
                tv_StartOver.setOnClickListener(v -> {
                    ((CydeRelApp) getApplication())
                            .trackEvent(" Vodacom Accept Payment","Start Over Registration","StarOver.Button.use");
                    // The stored user and the Vodacom flags are cleared before phone verification
                    // restarts. finish() removes this screen so Back does not return to a pending
                    // purchase.
                    LicenseTools.eraseCurrentUserStored(activityContext);

                    VodacomRetrofitUtils.getInstance().resetVodacomFlags(activityContext);

                    Intent intent = new Intent(activityContext, PhoneVerificationActivityVodacom.class);

                    activityContext.startActivity(intent);
                    ((Activity)activityContext).finish();
                });

                progressBar.setVisibility(View.INVISIBLE);
            }
        };
        countDownTimer.start();
    }
    private void purchaseChosenPackage(){
        // The service instance and the request body both use the stored user name. The password is
        // read from the "license.dat" preferences together with the chosen packageId.
        ServiceVodacom serviceInstance = ServiceFactory.getApiServiceInstanceVodacom(LicenseTools.getUserNameStored(this), this);
        SharedPreferences userInfo = getSharedPreferences("license.dat", Context.MODE_PRIVATE);
        VodacomPurchaseSubscriptionData data = RetrofitUtils.getPurchaseAndCreateAccountVodacomData(this,
                LicenseTools.getUserNameStored(this),
                LicenseTools.getPasswd(userInfo), packageId);

        final String json = new Gson().toJson(data);

        final String logMessage = "PURCHASE OPTION PACK : " + json;

        // The purchase data is posted as the Gson-serialised JSON with an application/json media
        // type.
        Call<ResponseBody> call = serviceInstance.purchasePackage(RequestBody.create(MediaType.parse("application/json"), json));
        String url = "URL : " + call.request().url();

        final VodacomRetrofitUtils instance = VodacomRetrofitUtils.getInstance();

        // enqueue returns at once, and the outcome arrives later in one of the two callbacks
        // below.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String failure = "FAILURE  : " + t.getMessage();
                // Covers transport-level failures where no HTTP response exists. The shared helper
                // decides what the user sees.
                VodacomRetrofitUtils.getInstance().messageUserOnFail(t, activityContext);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    try {
                        // The success body can be read only once, so the string is kept and reused
                        // for persisting.
                        String jsonString = response.body().string();

                        final String logMessage = "RESPONSE PURCHASE SUCCESS : " + jsonString;

                        // The raw response JSON is stored first, and then control passes to the
                        // shared success-login flow.
                        instance.persistLoginResponse(jsonString,activityContext);

                        instance.doOnSuccessLogin(activityContext);

                    } catch (IOException e) {
                        String error = "ERROR PARSING SUCCESS RESPONSE PURCHASE: " + e.getMessage();
                    }
                }else{
                    /*handle errors*/
                    try {
                        String jsonString = response.errorBody().string();
                        final String logMessage = "RESPONSE PURCHASE ERROR: " + jsonString;
                        // For 400 and 422 the error body must be JSON with an integer "code". That
                        // code picks the message from errorCodes422 and is also passed on to the
                        // alert.
                        if(response.code() == 422 || response.code() == 400) {
                            JSONObject jsonobject = new JSONObject(jsonString);
                            int err = jsonobject.getInt("code");
                            final String logMessage422 = "RESPONSE PURCHASE ERROR 422:  "+ jsonString;

                            String text422 = CreateAccountAndRegisterOrLoginErrorCodes.getInstance(activityContext).errorCodes422.get(err);
                            instance.displayErrorAlertForVodacom(activityContext, text422, true, err);
                        } else if(response.code()==500){
                            instance.displayErrorAlertForVodacom(activityContext, getResources().getString(R.string.err_undefinedInternal), true, 500);
                        }else{
                            instance.displayErrorAlertForVodacom(activityContext, getResources().getString(R.string.vodacom_unknown_error), true, -1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        instance.displayErrorAlertForVodacom(activityContext, getResources().getString(R.string.vodacom_unknown_error), true, -1);
                        String error = "error occured in purchase process:  " + e.getMessage();
                    }

                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // isWaitingActivityDisplayed is true only between onResume and the next onPause or onStop.
        // CURRENT_DISPLAYED_ACTIVITY is cleared by all three callbacks, so the reference set in
        // onCreate lasts only until the first onResume.
        CydeRelApp.isWaitingActivityDisplayed = false;
        CydeRelApp.CURRENT_DISPLAYED_ACTIVITY = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        CydeRelApp.isWaitingActivityDisplayed = true;
        CydeRelApp.CURRENT_DISPLAYED_ACTIVITY = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        CydeRelApp.isWaitingActivityDisplayed = false;
        CydeRelApp.CURRENT_DISPLAYED_ACTIVITY = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        CydeRelApp.isWaitingActivityDisplayed = true;
        CydeRelApp.CURRENT_DISPLAYED_ACTIVITY = this;
        setContentView(R.layout.vodacom_subscription_confirmation_layout);
        // Portrait is requested only on API levels below 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        waitConfirmationView = getLayoutInflater().inflate(R.layout.activity_vodacom_subscription_wait_confirmation , null);


        subscriptionTypeView =  findViewById(R.id.tv_subscription_type_confirmation);
        priceValueView = findViewById(R.id.tv_price_value_confirmation);
        termsAndAgreementView =findViewById(R.id.tv_terms_and_agreement_confirm);
        subscriptionInfoView = findViewById(R.id.tv_info_aboutSubscriptio_aggrement_confirm);
        acceptPaymentButton = findViewById(R.id.btn_accept_payment);
        formattedPhoneNumber = VodacomRetrofitUtils.getInstance().formatPhoneNumber(3, LicenseTools.getPhoneNumberStored(this), ' ');

        // The trailing space separates the plain sentence from the link text that is appended
        // after it.
        final String part1 = getString(R.string.vodacom_agree_with_terms_and_condition) + " ";
        String part2 = getString(R.string.vodacom_terms_and_conditions_);
        SpannableString spannableString = new SpannableString(part2);

        // Tapping the terms text opens the EULA screen, and updateDrawState keeps the link colour
        // but removes the underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showEula();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, 0 ,part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_bckg_verification_code)), 0, part2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        CharSequence text = TextUtils.concat(part1, spannableString);
        termsAndAgreementView.setText(text);
        // Without LinkMovementMethod the ClickableSpan never receives taps. The transparent
        // highlight hides the tap flash.
        termsAndAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndAgreementView.setHighlightColor(Color.TRANSPARENT);

        Intent callerIntent = getIntent();
        Gson gson = new Gson();
        String packageDataJson = callerIntent.getStringExtra("responseBody");

        // With a missing or empty extra the type, price and info views keep their layout defaults.
        if (packageDataJson != null && !packageDataJson.isEmpty()){
            vodacomPackageData = gson.fromJson(packageDataJson, VodacomPackageData.class);
            setLicensePeriodAndPriceView(vodacomPackageData);
            // The standard price is formatted into the agreement string resource as its argument.
            String infoString = getString(R.string.vodacom_agreement, vodacomPackageData.getStandardPrice());
            subscriptionInfoView.setText(infoString);
        }

        acceptPaymentButton.setOnClickListener(view -> {
            switchViewInActivityAndPurchase();

        });

    }

    /**
     * Measures the label length before appending, so only the new part is bolded. For a
     * 10-character label, the bold span runs from index 10, which covers the space and the phone
     * number.
     */
    private void replacePhoneNumberValue(TextView labelWaitConfirmation) {
        if(labelWaitConfirmation!= null){

            StringBuilder stringBuilder = new StringBuilder(labelWaitConfirmation.getText());
            int begin = labelWaitConfirmation.getText().length();
            String text =  stringBuilder.append(" " + formattedPhoneNumber).toString();
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), begin, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelWaitConfirmation.setText(spannable);
        }

    }

    private void setLicensePeriodAndPriceView(VodacomPackageData vodacomPackageData) {
        String standardPrice = vodacomPackageData.getStandardPrice();
        setPrice(priceValueView, standardPrice, "monthly");
        // A duration of "month(s)", compared case-insensitively, selects monthly, and every other
        // value selects yearly. Both branches set packageId and save the period name.
        if(vodacomPackageData.getDuration().equalsIgnoreCase("month(s)")) {
            subscriptionTypeView.setText(R.string.vodacom_monthly_subscription);
            packageId = vodacomPackageData.getPackageId();
            VodacomRetrofitUtils.getInstance().saveSubscriptionDetails("Monthly",this);
            setPrice(priceValueView, standardPrice, "monthly");
        } else {
            subscriptionTypeView.setText(R.string.vodacom_yearly_subscription);
            packageId = vodacomPackageData.getPackageId();
            VodacomRetrofitUtils.getInstance().saveSubscriptionDetails("Yearly",this);
            setPrice(priceValueView, standardPrice, "yearly");
        }
    }

    /**
     * The template must contain "/" after index 0. Everything from index 1 up to that slash is
     * replaced by the price, which keeps the template's first character and its slash suffix.
     */
    private void setPrice(TextView priceTextView, String price, String duration) {
        String takeCurrency =   getString(R.string.vodacom_priceValue);
        int backSlash = takeCurrency.indexOf("/");

        String newString = "vodacom price string : " + takeCurrency;
        String backSlashStr = "index of backslash : " + backSlash;

        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.vodacom_priceValue));
        builder.replace(1, backSlash, price);
        String titleChanged = builder.toString();
        final String changeString = "replaces string  withs span: " +titleChanged;
        SpannableString finalPrice = new SpannableString(titleChanged);

        // The offsets are fixed and assume the price's digit count. With the monthly "29.99",
        // indices 1 to 5 hold the price, 3 to 6 is ".99", which is raised and shrunk, and 6 onward
        // is the slash part. The yearly offsets fit "299.99" the same way, one position later. A
        // result shorter than the end offset makes setSpan throw.
        if(duration.equalsIgnoreCase("monthly")) {
            SuperscriptSpan superscriptSpan = new SuperscriptSpan();
            finalPrice.setSpan(superscriptSpan, 3,6,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.4f);
            finalPrice.setSpan(sizeSpan,3,6,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            RelativeSizeSpan sizeSpanAfterBackslash = new RelativeSizeSpan(0.4f);
            finalPrice.setSpan(sizeSpanAfterBackslash,6,finalPrice.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SuperscriptSpan superscriptSpan = new SuperscriptSpan();
            finalPrice.setSpan(superscriptSpan, 4,7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.4f);
            finalPrice.setSpan(sizeSpan, 4,7,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            RelativeSizeSpan sizeSpanAfterBackslash = new RelativeSizeSpan(0.4f);
            finalPrice.setSpan(sizeSpanAfterBackslash,7,finalPrice.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        priceTextView.setText(finalPrice);
    }


    private void showEula() {
        Intent intent = new Intent(this, EulaActivity.class);
        startActivity(intent);
    }

    private void switchViewInActivityAndPurchase(){

        ((CydeRelApp) getApplication())
                .trackEvent(" Vodacom Accept Payment ","Accept Payment","AcceptPayment.Button.use");

        // The views below exist only in the wait layout, so they must be looked up after this
        // swap.
        setContentView(waitConfirmationView);

        progressBar =  findViewById(R.id.progressBar_wait_confirmation);
        startOverView = findViewById(R.id.tv_start_over);
        waitLabelView = findViewById(R.id.tv_label_wait_confirmation);

        String labelStartOver = getString(R.string.vodacom_start_over_112);

        SpannableString spannableStartOverString = new SpannableString(labelStartOver);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        // The text from index 10 onward is shrunk to 70%. countDown2 then replaces the whole text
        // on each tick with its own 75% span that starts at "(".
        spannableStartOverString.setSpan(sizeSpan,10,spannableStartOverString.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        replacePhoneNumberValue(waitLabelView);

        startOverView.setText(spannableStartOverString);

        countDown2(labelStartOver, startOverView);

        // The request is sent only after the wait screen and countdown are in place.
        purchaseChosenPackage();
    }

}

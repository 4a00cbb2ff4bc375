/*
 * Lets the user choose between two Vodacom packages and go on to confirmation. The incoming
 * "responseBody" extra is parsed with Gson into the license response, and its package list is
 * kept. Package 0 is preselected; the monthly button picks index 0 and the yearly button picks
 * index 1. Each choice updates the type label, the styled price and the saved subscription
 * details, and restyles both buttons. Continuing turns the chosen package back into JSON and
 * passes it to VodacomSubscriptionConfirmation under the same extra key. Editing the number opens
 * phone verification and erases the stored user and the Vodacom flags.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.CheckLicenseNoSubscriptionValidResponseData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.VodacomPackageData;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;
import com.google.gson.Gson;

import java.util.List;

public class VodacomChooseLicenseOption extends AppCompatActivity implements View.OnClickListener {

    public TextView aboutSubscription;
    /**
     * Filled only from the intent extra. onClick treats index 0 as monthly and index 1 as yearly,
     * so the list needs at least two entries in that order.
     */
    public List<VodacomPackageData> vodacomPackageData;
    public Button buttonMonthly;
    public Button buttonYealy;
    public Button activateSubscription;
    /**
     * The package sent to the confirmation page. It stays null when no extra arrived.
     */
    public VodacomPackageData choosenPackage;
    public TextView susbcriptionType;
    public TextView priceValue;
    public View chooseOptionsView;
    public Context ctx;
    public String formattedPhoneNumber;
    public String packageId;
    public TextView phoneNumber;
    public CheckLicenseNoSubscriptionValidResponseData checkLicenseNoSubscriptionValidResponseData;
    public TextView btn_Edit;
    public ProgressBar progressBar;
    public TextView termsAndConditions;


    /**
     * Shrinks the text from the first "(" to the end, then counts down for 120 seconds, writing
     * the seconds left between the "(" and the last character. The text must contain "(" and end
     * with one closing character; without "(", indexOf returns -1 and setSpan throws. When the
     * timer ends, the label is cut back to the part before "(", recoloured, made clickable to
     * restart phone verification, and the progress bar is hidden.
     */
    private void countDown2(String text, TextView tv_StartOver) {

        SpannableStringBuilder span = new SpannableStringBuilder(text);

        int zero = text.indexOf("(");


        span.setSpan(new RelativeSizeSpan(0.75f), zero, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        new CountDownTimer(120000, 1000) {
            long counter = 0;
            int last = 0;


            public void onTick(long millisUntilFinished) {

                // Example: with 45,500 ms left the integer division gives 45, so the label shows
                // "(45)" followed by its closing character.
                counter = millisUntilFinished / 1000;

                // The end index is taken from the current span length on every tick. That lets the
                // replacement work when the digit count shrinks, for example from "100" to "99",
                // and it always keeps the final character.
                span.replace(zero + 1, span.length() - 1, Long.toString(counter));

                last = span.length();

                tv_StartOver.setText(span, TextView.BufferType.SPANNABLE);


            }


            public void onFinish() {

                // Keeps only the characters before "(". For example, "Start over (0)" becomes
                // "Start over ".
                String text = new StringBuilder(span.toString()).substring(0, zero);
                SpannableString spanText = new SpannableString(text);

                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_sky_blue)),
                        0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                tv_StartOver.setText(spanText);


                // The click listener is attached only after the countdown ends, so the label can
                // be tapped only once the two minutes are up.
                tv_StartOver.setOnClickListener(view -> {

                    Intent intent = new Intent(ctx, PhoneVerificationActivityVodacom.class);
                    ctx.startActivity(intent);
                    ((Activity) ctx).finish();
                });

                progressBar.setVisibility(View.INVISIBLE);


            }
        }.start();


    }


    /**
     * Sends the selected package as JSON. Finishing this screen means Back from confirmation does
     * not return here. The fade transition replaces the default animation.
     */
    private void goToConfirmationPage() {

        Gson gson = new Gson();
        String jsonString = gson.toJson(choosenPackage);
        Intent intent = new Intent(ctx, VodacomSubscriptionConfirmation.class);
        intent.putExtra("responseBody", jsonString);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

    /**
     * The formatted number goes along as an extra. The stored user and the Vodacom flags are
     * cleared after the new screen starts, and this activity itself is not finished.
     */
    private void goToEditNumberScreen() {

        Intent intent = new Intent(this, PhoneVerificationActivityVodacom.class);
        intent.putExtra("phoneNumber", formattedPhoneNumber);
        startActivity(intent);

        LicenseTools.eraseCurrentUserStored(ctx);
        VodacomRetrofitUtils.getInstance().resetVodacomFlags(ctx);

    }

    /**
     * Adds a space and the formatted number after whatever text the view already has. Each call
     * adds it again.
     */
    private void replacePhoneNumberValue(TextView phoneNumberView) {


        if (phoneNumberView != null) {

            String textWithFormatedNumber = new StringBuilder(phoneNumberView.getText())
                    .append(" ").append(formattedPhoneNumber).toString();

            phoneNumberView.setText(textWithFormatedNumber);
        }


    }

    /**
     * A duration equal to "month(s)", ignoring case, counts as monthly. Any other duration is
     * treated as yearly, and it saves "Yearly" and uses yearly price styling.
     */
    private void setLicensePeriodAndPriceView(VodacomPackageData vodacomPackageData) {

        String price = vodacomPackageData.getStandardPrice();

        // This first call always uses the monthly style. The branch below draws the price again,
        // so the final style follows the duration.
        setPrice(priceValue, price, "monthly");

        if (vodacomPackageData.getDuration().equalsIgnoreCase("month(s)")) {

            susbcriptionType.setText(R.string.vodacom_monthly_subscription);
            packageId = vodacomPackageData.getPackageId();

            VodacomRetrofitUtils.getInstance().saveSubscriptionDetails("Monthly", this);
            setPrice(priceValue, price, "monthly");

        } else {

            susbcriptionType.setText(R.string.vodacom_yearly_subscription);
            packageId = vodacomPackageData.getPackageId();

            VodacomRetrofitUtils.getInstance().saveSubscriptionDetails("Yearly", this);
            setPrice(priceValue, price, "yearly");


        }


    }

    /**
     * Copies the price template and replaces the characters from index 1 up to the first "/" with
     * the price. For example, if "/" is at index 4, characters 1 to 3 are replaced and character 0
     * and everything from "/" on are kept. The template must have "/" after index 0 and the result
     * must be at least 7 characters long, or the fixed span offsets below throw.
     */
    private void setPrice(TextView textView, String price, String frequency) {

        String priceString = getString(R.string.vodacom_priceValue);
        int indexOfBackslash = priceString.indexOf("/");

        String stringBack = "vodacom price string : " + priceString;
        String indexBack = "index of backslash : " + indexOfBackslash;

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(getString(R.string.vodacom_priceValue));

        strBuilder.replace(1, indexOfBackslash, price);
        String concatString = strBuilder.toString();

        String concatStringLog = "replaces string  withs span: " + concatString;

        SpannableString priceString2 = new SpannableString(concatString);

        // Monthly raises and shrinks characters 3 to 5 and shrinks everything from 6 on. Yearly
        // moves all these offsets one position to the right.
        if (frequency.equalsIgnoreCase("monthly")) {

            priceString2.setSpan(new SuperscriptSpan(), 3, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            priceString2.setSpan(new RelativeSizeSpan(0.4f), 3, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            priceString2.setSpan(new RelativeSizeSpan(0.4f), 6, priceString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {

            priceString2.setSpan(new SuperscriptSpan(), 4, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceString2.setSpan(new RelativeSizeSpan(0.4f), 4, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            priceString2.setSpan(new RelativeSizeSpan(0.4f), 7, priceString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        textView.setText(priceString2);


    }

    /**
     * Gives the selected button the button_monthly_subscription background with dark sky blue
     * text, and the other button the yearly background with dark grey blue text. The yearly
     * label's spans assume a six-character first word and a suffix that starts at index 7, the
     * same layout that onCreate styles.
     */
    private void setUIButtonStyle(int id) {

        switch (id) {

            case R.id.btn_montly:

                buttonMonthly.setBackground(getResources().getDrawable(R.drawable.button_monthly_subscription));

                buttonYealy.setBackgroundResource(R.drawable.button_yearly_subscription);
                String montlhyString = buttonMonthly.getText().toString();
                SpannableString monthlybutton = new SpannableString(montlhyString);

                monthlybutton.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_sky_blue)),
                        0, monthlybutton.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                monthlybutton.setSpan(new StyleSpan(Typeface.BOLD), 0, monthlybutton.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                buttonMonthly.setText(monthlybutton);


                String yearlyText = buttonYealy.getText().toString();
                SpannableString yearlybutton = new SpannableString(yearlyText);

                yearlybutton.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_grey_blue)),
                        0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                yearlybutton.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                yearlybutton.setSpan(new RelativeSizeSpan(0.8f), 7, yearlybutton.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                yearlybutton.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.squash)), 7, yearlybutton.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                buttonYealy.setText(yearlybutton);
                break;

            case R.id.btn_yearly:

                // The button_monthly_subscription background serves as the selected look for both
                // buttons.
                buttonYealy.setBackground(getResources().getDrawable(R.drawable.button_monthly_subscription));

                String yearlyString = buttonYealy.getText().toString();
                SpannableString yearlySpannableText = new SpannableString(yearlyString);

                yearlySpannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_sky_blue)),
                        0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                yearlySpannableText.setSpan(new RelativeSizeSpan(0.8f), 7, yearlySpannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                yearlySpannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                yearlySpannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.squash)), 7, yearlySpannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                buttonYealy.setText(yearlySpannableText);

                buttonMonthly.setBackgroundResource(R.drawable.button_yearly_subscription);

                String monhlySpannableString = buttonMonthly.getText().toString();
                SpannableString monhlySpannableText = new SpannableString(monhlySpannableString);
                monhlySpannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_grey_blue)),
                        0, monhlySpannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                monhlySpannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, monhlySpannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                buttonMonthly.setText(monhlySpannableText);


                break;
            default:
                break;
        }


    }


    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        switch (viewId) {

            case R.id.tv_editNumber:

                ((CydeRelApp) getApplication()).trackEvent(" Vodacom Choose License ", "Modify Phone Number", "Edit.Button.use");

                goToEditNumberScreen();
                break;

            case R.id.btn_montly:

                ((CydeRelApp) getApplication()).trackEvent(" Vodacom Choose License ", "Choose Monthly License", "ChooseMonthly.Button.use");

                // Needs the package list from the intent. With no extra the list is null and this
                // throws; with only one package, get(1) in the yearly case throws.
                choosenPackage = vodacomPackageData.get(0);
                setLicensePeriodAndPriceView(vodacomPackageData.get(0));
                setUIButtonStyle(viewId);
                break;

            case R.id.btn_yearly:
                ((CydeRelApp) getApplication()).trackEvent(" Vodacom Choose License ", "Choose Yearly License", "ChooseYearly.Button.use");
                choosenPackage = vodacomPackageData.get(1);
                setLicensePeriodAndPriceView(vodacomPackageData.get(1));
                setUIButtonStyle(viewId);
                break;

            case R.id.btn_accept_payment:
                ((CydeRelApp) getApplication()).trackEvent(" Vodacom Choose License ", "Continue to Payment", "Continue.Button.use");

                goToConfirmationPage();


                break;
            default:
                break;

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        // Inflated with no parent and then set as the content view; the reference is kept in
        // chooseOptionsView.
        chooseOptionsView = getLayoutInflater().inflate(R.layout.choose_subscription_options, null);
        setContentView(chooseOptionsView);

        phoneNumber = findViewById(R.id.tv_phoneNumber);
        susbcriptionType = findViewById(R.id.tv_subscription_type_confirmation);
        priceValue = findViewById(R.id.tv_price_value_confirmation);
        buttonMonthly = findViewById(R.id.btn_montly);
        buttonYealy = findViewById(R.id.btn_yearly);
        activateSubscription = findViewById(R.id.btn_accept_payment);
        btn_Edit = findViewById(R.id.tv_editNumber);

        // The first six characters of the yearly label are bold dark grey blue, and characters
        // from index 7 on are smaller and squash-coloured. The resource string must be at least 7
        // characters long.
        String yearly = getString(R.string.vodacom_annual);

        SpannableString span = new SpannableString(yearly);
        span.setSpan(new RelativeSizeSpan(0.8f), 7, yearly.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.squash)), 7, yearly.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_grey_blue)), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        buttonYealy.setText(span);


        String phoneNumberFromSharePref = LicenseTools.getPhoneNumberStored(this);

        formattedPhoneNumber = VodacomRetrofitUtils.getInstance().formatPhoneNumber(3, phoneNumberFromSharePref, ' ');
        String phoneNumberString = "Formatted Phone Number : " + formattedPhoneNumber;

        String phoneNumberSharedPrefs = "Stored phone number :   " + LicenseTools.getPhoneNumberStored(this);

        phoneNumber.setText(formattedPhoneNumber);

        buttonMonthly.setOnClickListener(this);
        buttonYealy.setOnClickListener(this);
        activateSubscription.setOnClickListener(this);
        btn_Edit.setOnClickListener(this);


        Intent intent = getIntent();
        Gson gson = new Gson();
        // With a missing or empty extra, no package is parsed or preselected, and the list stays
        // null.
        String jsonStringPackageData = intent.getStringExtra("responseBody");

        if (jsonStringPackageData != null && !jsonStringPackageData.isEmpty()) {
            checkLicenseNoSubscriptionValidResponseData = gson.fromJson(jsonStringPackageData, CheckLicenseNoSubscriptionValidResponseData.class);

            vodacomPackageData = checkLicenseNoSubscriptionValidResponseData.getPackages();


            // Package 0 is shown and selected by default. This matches the state before either
            // button is tapped.
            setLicensePeriodAndPriceView(vodacomPackageData.get(0));
            choosenPackage = vodacomPackageData.get(0);

        }


    }
}

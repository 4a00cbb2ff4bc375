/*
 * Shows the account screen for a Vodacom subscriber: the stored phone number, the stored user name
 * as the email address, and the subscription period and activation date when subscription details
 * can be read. The cancel button records an analytics event and passes the activity to
 * VodacomRetrofitUtils.cancelVodacomSubscription. The toolbar's up arrow opens the main security
 * screen and finishes this one.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom.SubscriptionDetails;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;

public class VodacomAccountActivity extends AppCompatActivity {

    public TextView phoneNumber;
    public TextView emailAddress;
    public Button buttonCancelSubscription;
    /**
     * Holds this activity so the click lambda and the home intent can use it as a Context.
     */
    public Context ctx;
    public TextView subscriptionTypePeriod;
    public TextView subscriptionActivatedDate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_details_vodacom);

        ctx = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.vodacom_account_title));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Below API 26 the screen is locked to portrait. From API 26 on, the orientation is left
        // as the manifest and system decide.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        buttonCancelSubscription = findViewById(R.id.btn_cancelSubscription_vodacom);
        phoneNumber = findViewById(R.id.accountDetails_phone_number);
        emailAddress = findViewById(R.id.accountDetails_email_address);
        subscriptionTypePeriod = findViewById(R.id.tv_subscriptioType_period);
        subscriptionActivatedDate = findViewById(R.id.tv_activation_date_vodacom);

        // The stored number goes through formatPhoneNumber with the arguments 3 and a space before
        // it is shown. The raw stored value is not displayed.
        String phone_number = VodacomRetrofitUtils.getInstance().formatPhoneNumber(3, LicenseTools.getPhoneNumberStored(this), ' ');
        String email = LicenseTools.getUserNameStored(this);
        phoneNumber.setText(phone_number);
        emailAddress.setText(email);

        SubscriptionDetails subscriptionDetails = VodacomRetrofitUtils.getInstance().getSubscriptionDetails(this);

        // getSubscriptionDetails can return null. In that case the period and activation date
        // views keep whatever text the layout gives them.
        if (subscriptionDetails != null) {

            subscriptionTypePeriod.setText(subscriptionDetails.getPeriod());
            subscriptionActivatedDate.setText(subscriptionDetails.getActivationDate());

        }


        buttonCancelSubscription.setOnClickListener(view -> {

            ((CydeRelApp) getApplication()).trackEvent(" Vodacom Account ",
                    "Cancel Subscription", "CancelSubscription.Button.use");

            VodacomRetrofitUtils.getInstance().cancelVodacomSubscription(ctx);
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow starts the main activity as a new screen and finishes this one, so it
            // does not use the default parent navigation. Returning true consumes the event. Every
            // other menu item goes to the superclass.
            case android.R.id.home:
                Intent intent = new Intent(ctx, CyderelMobileInternetSecurityActivity.class);
                startActivity(intent);
                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

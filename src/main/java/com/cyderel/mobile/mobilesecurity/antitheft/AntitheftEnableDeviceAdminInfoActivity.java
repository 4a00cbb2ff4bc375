/*
 * A screen that explains the device-admin permission, reached in two ways. The fragment starts it
 * for a result with request code 1234 and no extras; then the button tracks a "Next" event and
 * returns RESULT_OK, while back tracks a "Back" event and returns RESULT_CANCELED. With the "info"
 * extra set to true it acts as a read-only notice: the button reads Cancel and, like back,
 * finishes without setting a result or tracking.
 */
package com.cyderel.mobile.mobilesecurity.antitheft;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.google.android.gms.analytics.Tracker;

public class AntitheftEnableDeviceAdminInfoActivity extends AppCompatActivity {

    public boolean info = false;

    @Override
    public void onBackPressed() {
        if (!info) {
            CydeRelApp app = (CydeRelApp) getApplication();
            Tracker mTracker = app.getTracker(CydeRelApp.TrackerName.APP_TRACKER);
            CydeRelApp.trackEvent(mTracker, "Antitheft", "ATT.EnableATT", "ATT.Back");

            // RESULT_CANCELED tells the fragment to turn its switch back off.
            setResult(RESULT_CANCELED);
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra keeps info false, which is the enable flow.
            info = extras.getBoolean("info", false);
        }

        setContentView(R.layout.activity_antitheft_enable_device_admin_info_v2);

        Button ok = (Button) findViewById(R.id.att_ask_device_admin_ok);
        if (info)
            ok.setText(R.string.common_cancel);
        ok.setOnClickListener(v -> {
            if (!info) {
                CydeRelApp app = (CydeRelApp) getApplication();
                Tracker mTracker = app.getTracker(CydeRelApp.TrackerName.APP_TRACKER);
                CydeRelApp.trackEvent(mTracker, "Antitheft", "ATT.EnableATT", "ATT.Button.Next");
                setResult(RESULT_OK);
            }
            finish();
        });
    }
}

/*
 * Displays the connection-timeout layout and requests portrait orientation on API levels below 26.
 * The activity registers itself as the retry button's click listener, so every tap on the button
 * is routed to its own onClick method.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.mobile.mobilesecurity.R;

public class VodacomTimeoutActivity extends AppCompatActivity implements View.OnClickListener {
    public Button btnRetry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conection_timeout_layout);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        btnRetry = findViewById(R.id.btn_Retry);

        btnRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }
}

/*
 * Shows the activity_expired_curatel layout with an up button and title in the action bar; the
 * theme must supply an action bar, since getSupportActionBar is not null-checked.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.mobile.mobilesecurity.R;

public class ExpiredCuratelActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expired_curatel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
}

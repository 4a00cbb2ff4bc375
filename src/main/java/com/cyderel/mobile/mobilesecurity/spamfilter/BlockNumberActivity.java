/*
 * Shows a toolbar with an up arrow and puts the number-entry fragment into the
 * block_number_container view.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyderel.mobile.mobilesecurity.R;

/**
 * Hosts AddNumberDialogFragment, which reads this activity's intent and returns its result on it.
 */
public class BlockNumberActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spamfilter_block_number_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.block_number_container, new AddNumberDialogFragment()).commit();
    }
}

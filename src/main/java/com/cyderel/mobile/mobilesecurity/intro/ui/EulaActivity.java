/*
 * Shows the license agreement and reports the choice to its caller. Accept stores the acceptance
 * through EulaPropertiesShared and returns RESULT_OK. Decline, back and the action-bar up button
 * all return RESULT_CANCELED. CydeRelApp.isEULAshown stays true from onCreate until onDestroy.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.core.EulaPropertiesShared;

import java.util.Objects;

public class EulaActivity extends AppCompatActivity {

    public Context ctx = null;

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared in onDestroy, so the flag also stays true while this screen sits in the
        // background.
        CydeRelApp.isEULAshown = true;
        // Phones are locked to portrait; tablets keep any orientation.
        if (!CydeRelApp.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((CydeRelApp) getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER);
        setContentView(R.layout.activity_eula);

        // Throws if the theme gives no action bar; the next two calls rely on this check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

        ctx = this;
        if ("none".compareTo("curatel")==0) {
            TextView eula_message = (TextView) findViewById(R.id.textView_eula);
            eula_message.setText(getResources().getString(R.string.eula_isp_content));
        }

        Button acceptButton = (Button) findViewById(R.id.accept_button);
        if (AccountWebServiceUtils.isMBK) {
            acceptButton.setBackgroundResource(R.drawable.bckg_buttons_green);
        }

        acceptButton.setOnClickListener(view -> {
            // The acceptance is written before the result is set and the screen closes, so
            // RESULT_OK always follows the write call.
            EulaPropertiesShared.getInstance().writeEulaResultInShared(ctx);
            setResult(RESULT_OK);
            finish();
        });

        Button declineButton = (Button) findViewById(R.id.decline_button);
        declineButton.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    @Override
    public void onDestroy() {
        CydeRelApp.isEULAshown = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here; every other key keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow, drawn as a close icon, declines just like the back key.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

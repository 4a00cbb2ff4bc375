/*
 * Hosts the server-side file picker used for restore. It keeps phones in portrait orientation,
 * shows an untitled action bar and lets its list fragment consume back presses until the tree is
 * at its top.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;

public class ServerFileExplorerActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CydeRelApp.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(getLayoutInflater().inflate(R.layout.backup_activity_server_file_explorer, null));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // A false answer means the fragment went up a level, so the activity stays open; true lets
        // the superclass close it.
        if (((ServerFileExplorerFragment) getSupportFragmentManager().findFragmentById(R.id.listFragment)).handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

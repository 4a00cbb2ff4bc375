/*
 * Shows the antivirus screen, with an action bar titled for antivirus, an up arrow and a help
 * menu. Up starts the main security activity by an explicit intent rather than finishing this one.
 * The help item opens HelpActivity and tells it which screen called it. The hardware menu key is
 * consumed on both press and release, so it never reaches the default handling.
 */
package com.cyderel.mobile.mobilesecurity.antivirus;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;

public class CydeRelAntivirusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyderel_antivirus_activity_new);

        ActionBar actionBar;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.mainscreen_tile_antivirus);
            // Up and home display are only set when the theme supplies an action bar; otherwise
            // the screen still loads, but has no title or up arrow.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            // No intent flags are set and finish() is not called, so this screen is left where it
            // is in the task.
            Intent bgHome = new Intent(this, CyderelMobileInternetSecurityActivity.class);
            startActivity(bgHome);

        } else if (i == R.id.menu_help) {
            // Start the help activity
            Intent intent = new Intent(this, HelpActivity.class);
            // Pass along this activity's class name
            intent.putExtra("callerActivity", this.getClass().getSimpleName());
            startActivity(intent);
            // Both branches end by returning the superclass result, so handling an item here does
            // not stop the framework from also seeing it.
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflacez layout-ul pentru meniu
        MenuInflater inflater = getMenuInflater();
        // The help menu is inflated into the options menu that onOptionsItemSelected serves.
        inflater.inflate(R.menu.help, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key-down event is swallowed here and the matching key-up in onKeyUp, so the menu key
        // does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }
}

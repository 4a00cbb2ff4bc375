/*
 * Hosts a two-page screen where a ViewPager shows the backup page and the online drive page, kept
 * in step with a TabLayout in both directions. Swiping a page moves the tab indicator through
 * TabLayoutOnPageChangeListener, and tapping a tab sets the pager's current item. On creation the
 * activity also starts BackupService as a started service. The toolbar's help item opens
 * HelpActivity and passes the selected tab's displayed text. The hardware menu key is consumed,
 * and on tablets the window transition animations are turned off on create and on pause.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyderel.mobile.backup.BackupService;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.core.CreatePopupWindowMenu;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

/**
 * Class to manage backup tabs. Tabs are available: backup, online drive.
 */
public class BackupCustomTabsActivity extends AppCompatActivity {

    /** Backup tab label. */
    public final static String TAB_BACKUP_BACKUP = "BACKUP";
    /** Online drive tab label. */
    public final static String TAB_BACKUP_ONLINE_DRIVE = "ONLINE DRIVE";

    public ViewPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public Toolbar toolbar;
    public CreatePopupWindowMenu popupWindow;

    /**
     * Forwards the clicked view to the popup menu helper held in popupWindow.
     */
    public void goBack(View view) {
        popupWindow.goBack(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing 0, 0 to overridePendingTransition removes the transition animation on tablets.
        // Phones keep the default animation and are locked to portrait instead.
        if (CydeRelApp.isTablet(this)) {
            overridePendingTransition(0, 0);
        }
        if (!CydeRelApp.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.tabs_main_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once with a NullPointerException if the toolbar did not become
        // the support action bar. After that check, the next line can call getSupportActionBar
        // without a null test.
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        // Tab positions 0 and 1 must match adapter positions 0 and 1 (backup, then online drive),
        // because both listeners map tabs and pages by index only.
        viewPager.setAdapter(pagerAdapter);

        TabLayout.Tab firstTab = tabLayout.newTab();
        TabLayout.Tab secondTab = tabLayout.newTab();
        firstTab.setText(R.string.backup_tab_title_label);
        secondTab.setText(R.string.backup_online_drive_title_label);
        tabLayout.addTab(firstTab, 0);
        tabLayout.addTab(secondTab, 1);
        // This listener covers the swipe-to-tab direction, and the tab listener below covers the
        // tap-to-page direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Only selection moves the pager. Unselect and reselect do nothing, so tapping the tab
        // that is already selected leaves the page unchanged.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        
        // startService makes BackupService a started service, so under the platform's service
        // rules it stays alive independent of the fragment's later bind and unbind calls.
        Intent intent = new Intent(this, BackupService.class);
        startService(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the spam filter menu resource; only its R.id.menu_help item gets handling in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.spam_filter_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // Returning true for KEYCODE_MENU here and in onKeyUp consumes both halves of the key
        // press, so the hardware menu button has no effect. All other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.menu_help) {

            Intent newActivity = new Intent(this, HelpActivity.class);
            // The extra carries the selected tab's displayed text, which is the string resource
            // set in onCreate. Both branches return the default handling's result.
            String tabName = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString();
            newActivity.putExtra("callerActivity", tabName);
            startActivity(newActivity);

            return super.onOptionsItemSelected(item);
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (CydeRelApp.isTablet(this)) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the activity rebinds itself to the shared tiles controller and marks tile
        // index 5 as selected.
        CydeRelApp.mainTilesController.BindActivity(this);
        CydeRelApp.mainTilesController.SetSelectedTile(5);
    }

    /**
     * Handle settings button
     *
     * @param view Settings Button
     */
    public void sendMessage(View view) {
        popupWindow.attachListenerToSettingsButton();
    }

    /**
     * A fixed two-page adapter. FragmentPagerAdapter calls getItem only when the FragmentManager
     * has no fragment stored for a position, so each page is created on demand.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the backup page; any other position, which in practice is only 1,
            // gives the online drive page.
            return (position == 0) ? new BackupFragment() : new OnlineDriveFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

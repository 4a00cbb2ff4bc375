/*
 * Hosts the antitheft screen, which shows one AntitheftFragmentMain in a single-page ViewPager
 * with a hidden one-tab TabLayout and a toolbar with an up arrow. The fragment calls
 * onFragmentInteraction to open the system screen for adding a device admin, using request code
 * 10004. onActivityResult then re-reads the admin state from DevicePolicyManager and repaints the
 * fragment. The fragment also calls back into validatePassword before it removes admin rights, and
 * into getTabLayout to label help requests. On each resume the activity binds itself to the shared
 * main-tiles controller.
 */
package com.cyderel.mobile.mobilesecurity.antitheft;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.settings.AntitheftSettings;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

public class AntitheftActivity extends AppCompatActivity implements AntitheftFragmentMain.OnMainFragmentInteractionListener {
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ViewPagerAdapter viewPagerAdapter;
    /**
     * This is the only page of the pager. The activity calls it directly from onActivityResult, so
     * it must be the instance the FragmentManager actually shows.
     */
    public AntitheftFragmentMain attFragmentMain;

    public DevicePolicyManager devicePolicyManager;
    /**
     * Names CydeRelDeviceAdminReceiver. It is used both for isAdminActive checks and as the
     * EXTRA_DEVICE_ADMIN value in the admin request.
     */
    public ComponentName deviceAdminComponentName;

    public AntitheftSettings antitheft_settings;
    public TextView tvAntitheftPresentation;

    /**
     * The fragment's help menu reads the selected tab's text through this. The layout is hidden
     * but still holds its single tab, so the text is the antitheft label.
     */
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Returns the same fragment for every position. Because getCount is 1, only position 0 is ever
     * asked for.
     */
    @SuppressWarnings("FieldCanBeLocal")
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return attFragmentMain;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    @Override
    public void onBackPressed() {
        CydeRelApp app = (CydeRelApp) getApplication();
        Tracker mTracker = app.getTracker(CydeRelApp.TrackerName.APP_TRACKER);
        // Records the back press in the app tracker before normal back handling runs.
        CydeRelApp.trackEvent(mTracker , "Antitheft", "Antitheft", "ATT.Back");

        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabs_main_layout);

        // On tablets the window transition animation is suppressed. onPause does the same.
        if (CydeRelApp.isTablet(this)) {
            overridePendingTransition(0,0);
        }

        // Handle tablet specific rules for the rotation
        if (!CydeRelApp.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // After recreation the FragmentManager restores the earlier AntitheftFragmentMain, and
        // reusing it keeps attFragmentMain tied to the fragment on screen. A fresh instance
        // created here would never get a view, so the repaint calls in onActivityResult would
        // touch view fields that were never set.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AntitheftFragmentMain) {
                attFragmentMain = (AntitheftFragmentMain) fragment;
            }
        }
        if (attFragmentMain == null) {
            attFragmentMain = new AntitheftFragmentMain();
        }

        antitheft_settings = AntitheftSettings.getInstance(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line before guarantees an action bar, so requireNonNull
        // passes.
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only when the AccountWebServiceUtils.isISP flag is set does the presentation text switch
        // to its alternate string.
        if (AccountWebServiceUtils.isISP) {
            tvAntitheftPresentation = (TextView) findViewById(R.id.antitheft_general_presentation_textview);
            tvAntitheftPresentation.setText(R.string.att_attf_1st_section_desc_isp);
        }

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.antitheft);
        // The single tab is inserted at index 0, so its position matches page 0 of the pager.
        tabLayout.addTab(tab, 0);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tab.getPosition();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout.setVisibility(View.GONE);
        // Initialize and store device admin stuff
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        deviceAdminComponentName = new ComponentName(this, CydeRelDeviceAdminReceiver.class);
    }

    private boolean isDeviceAdmin() {
        boolean isAdmin = devicePolicyManager.isAdminActive(deviceAdminComponentName);
        return isAdmin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code 10004 matches the one used in onFragmentInteraction. The result code is not
        // checked, because the user may grant or decline, so the actual admin state is read
        // instead. If the user declines, isAdminActive is false and the fragment shows red icons
        // and an unchecked switch, and setupIconToggleButton also disables the antitheft settings.
        // Both branches also clear the phone-to-phone setting.
        if (requestCode == 10004) {
            if(isDeviceAdmin()) {
                attFragmentMain.setupGreenIconOnATTFeatures(attFragmentMain.getView());
                attFragmentMain.setupIconToggleButton(attFragmentMain.getView(),true);
            }
            else {
                attFragmentMain.setupRedIconOnATTFeatures(attFragmentMain.getView());
                attFragmentMain.setupIconToggleButton(attFragmentMain.getView(),false);
            }
            antitheft_settings.setPhone_to_phone(false);
        }
    }

    /**
     * Compares the given string with the password stored in the "license.dat" preferences. The
     * match is exact and case-sensitive, and pass must not be null because equals is called on it.
     */
    public boolean validatePassword(String pass) {
        SharedPreferences license_pref = getSharedPreferences("license.dat",MODE_PRIVATE);
        String passwdSharedPrefs = LicenseTools.getPasswd(license_pref);

        if (pass.equals(passwdSharedPrefs)) {
            return true;
        }
        return false;
    }

    @Override
    public void onFragmentInteraction() {
        // Asks the user to activate CydeRelDeviceAdminReceiver as a device admin. The answer comes
        // back to onActivityResult under request code 10004.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminComponentName);

        startActivityForResult(intent, 10004);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disable hardware menu button
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        // Returning true above marks the menu key as handled, so super never sees it. onKeyUp does
        // the same for the key release.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Disable hardware menu button
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause () {
        super.onPause();

        if (CydeRelApp.isTablet(this)) {
            overridePendingTransition(0,0);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the shared tile controller to this activity on every resume, before the
        // antitheft tile is marked selected.
        CydeRelApp.mainTilesController.BindActivity(this);
        // Set selected tile on Main screen
        CydeRelApp.mainTilesController.SetSelectedTile(4);
    }

    /**
     * The fragment calls this on every switch sync, including the first one inside its
     * onCreateView, and here it does nothing.
     */
    @Override
    public void onAntitheftActivation(boolean isAntitheftActive) {
    }


}

/*
 * Shows and edits the connectivity and spam filter switches. It restores them from preferences
 * when the screen resumes, and saves them and uploads any changes when it pauses. onCreate binds
 * the views and attaches one shared checked-change listener. onResume sets the switches from
 * stored bit masks and keeps those masks as a baseline. The listener enables or disables dependent
 * switches as the user toggles them, and onPause re-encodes the switches, compares them with the
 * baseline and uploads only what differs. Bit 4 of the generic_settings preference gates most of
 * the screen: when it is clear, the dependent switches are disabled.
 */
package com.cyderel.mobile.mobilesecurity.settings.ui;

import app.util.text.builder.TextBuilder;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.cyderel.account.AccountTools;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.AppUtils;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;
import com.cyderel.mobile.mobilesecurity.settings.ParentalControllSettings;
import com.cyderel.mobile.mobilesecurity.settings.SpamfilterSettings;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps its widgets and state in public fields. onResume must run before onPause
 * compares values, because the saved masks start at 0 and are refreshed there.
 */
public class SettingsActivity extends AppCompatActivity {
    // identify stop/start camera or microphone monitor
    public static final int PREFERENCE_START_MIC_MONITOR = 10;
    public static final int PREFERENCE_STOP_MIC_MONITOR = 11;
    public static final int PREFERENCE_START_CAMERA_MONITOR = 130;
    public static final int PREFERENCE_STOP_CAMERA_MONITOR = 131;

    public static final String ACTION_START_STOP = "act_start_stop";
    // keep the connectivity settings when we read the settings
    public int savedConnectivitySettings = 0;
    // keep the settings for spamfilter.
    public int savedSpamfilterSettings = 0;

    // buttons
    public SwitchCompat button_use_internet_connection = null;
    public SwitchCompat button_wifi_only = null;
    public SwitchCompat button_while_roaming = null;
    /**
     * Obtained in onCreate. The listener writes the enable and short-code flags to it at once, and
     * onResume reads them back to set the buttons.
     */
    public SpamfilterSettings call_manager_settings;
    public SwitchCompat button_enable_call_manager = null;
    public ToggleButton button_block_short_codes = null;
    public ParentalControllSettings pac_settings;
    /**
     * Icons and labels next to the wifi-only and roaming switches. The enable and disable helpers
     * swap their drawables and dim the labels so they follow the switch state.
     */
    public ImageView wifiIcon, roamingIcon;
    public TextView mWifiOnlyTV, mConnectRoamingTV;

    /**
     * Fetched in onCreate and used by the listener for toggle events, so it is null until onCreate
     * has run.
     */
    public Tracker analyticsTracker;

    /**
     * Records a back-navigation analytics event before the superclass handles the back press.
     */
    @Override public void onBackPressed() {
        Tracker t = ((CydeRelApp)getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER); // Get tracker.
        CydeRelApp.trackEvent(t, "Main", "Settings", "Settings.Back");
        super.onBackPressed();
    } // onBackPressed

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, while tablets keep the orientation the system chooses.
        if(!CydeRelApp.isTablet(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } // if
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_settings);

        analyticsTracker = ((CydeRelApp)getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER); // Get tracker.

        LinearLayout appSwitcher = (LinearLayout) findViewById(R.id.layout_application_settings);
        call_manager_settings = SpamfilterSettings.getInstance(this);
        pac_settings = ParentalControllSettings.getInstance(this);
        // find buttons
        this.button_use_internet_connection = (SwitchCompat)findViewById(R.id.button_use_internet_connection);
        this.button_wifi_only = (SwitchCompat)findViewById(R.id.button_wifi_on_off);
        wifiIcon = (ImageView) findViewById(R.id.settings_use_wifi_image);
        roamingIcon = (ImageView) findViewById(R.id.settings_while_roaming_image);
        this.button_while_roaming = (SwitchCompat)findViewById(R.id.button_while_roaming);
        // find TextViews
        mWifiOnlyTV = (TextView) findViewById(R.id.id_use_wifi_only);
        mConnectRoamingTV =(TextView) findViewById(R.id.id_while_roaming);
        // setListeners for switch buttons.
        this.button_use_internet_connection.setOnCheckedChangeListener(connectivity_listener);
        this.button_wifi_only.setOnCheckedChangeListener(connectivity_listener);
        this.button_while_roaming.setOnCheckedChangeListener(connectivity_listener);
        // SpamFilterSettings
        this.button_enable_call_manager = (SwitchCompat)findViewById(R.id.button_enable_sf);
        this.button_enable_call_manager.setOnCheckedChangeListener(connectivity_listener);
        this.button_block_short_codes = (ToggleButton)findViewById(R.id.button_block_short_codes);
        this.button_block_short_codes.setOnCheckedChangeListener(connectivity_listener);
    } // onCreate

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return super.onCreateOptionsMenu(menu);
    } // onCreateOptionsMenu

    /**
     * Consumes the hardware menu key on press so it does not open the options menu. The help item
     * is still reachable from the action bar.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } // onKeyDown

    /**
     * Consumes the menu key's release as well, matching onKeyDown, and passes every other key to
     * the superclass.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)   {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        } // switch
    } // onKeyUp

    /**
     * For the help item, opens HelpActivity with this class's simple name under the extra key
     * callerActivity. Every item, help or not, is then passed on to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_settings_help){
            Intent intent_help = new Intent(this, HelpActivity.class);
            intent_help.putExtra("callerActivity", SettingsActivity.class.getSimpleName());
            // start the activity
            this.startActivity(intent_help);
            return super.onOptionsItemSelected(item);
        } // if
        return super.onOptionsItemSelected(item);
    } // onOptionsItemSelected

    @Override public void onPause() {
        super.onPause();
        // save the preferences.
        SharedPreferences sp = getSharedPreferences("generalSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        SharedPreferences p  = this.getSharedPreferences("license.dat", Context.MODE_PRIVATE);
        String userName = LicenseTools.getUserNameStored(this);
        String passwd = LicenseTools.getPasswd(p);
        // Packs the three connectivity switches into one int: bit 0 is internet, bit 1 is wifi
        // only and bit 2 is roaming. For example, internet on, wifi only on and roaming off gives
        // 1 + 2 + 0 = 3. The value is saved on every pause, whether or not it changed.
        int newValue = (this.button_use_internet_connection.isChecked()?1:0) +
                (((this.button_wifi_only.isChecked()?1:0)) << 1) +
                (((this.button_while_roaming.isChecked()?1:0)) << 2);
        editor.putInt("connectivity_settings", newValue);
        editor.apply();
        JSONObject data =null;
        // Uploads run only when the mask differs from the baseline set in onResume or by the
        // previous pause, so pausing without edits sends nothing. Both the connectivity payload
        // and the antitheft payload are sent inside this block.
        if (this.savedConnectivitySettings != newValue) {
            SharedPreferences aps = this.getSharedPreferences("generalSettings", Context.MODE_PRIVATE);
            // The upload URL is the stored href followed by ?version= and the stored version
            // number. For example, version 5 appends ?version=5.
            int appVersion = aps.getInt("generic_settings_version", 0);
            String href = aps.getString("generic_settings_href", "");
            // here we have to send the settings to AMiS
            TextBuilder.create("").append(AccountTools.isShouldUploadDataOnAmis(this)).toString();
            if(AccountTools.isShouldUploadDataOnAmis(this)) {
                data = new JSONObject();
                try {
                    // Each switch is rendered as ON or OFF in a JSON string, which is then parsed.
                    // A parse failure is only printed; data then lacks the connectivity key but is
                    // still uploaded.
                    data.put("connectivity",
                            new JSONObject(" { \"useWifiAnd3G\": \"" + (this.button_use_internet_connection.isChecked()?"ON":"OFF")
                                    + "\", \"useWifiHotspotOnly\": \"" + (this.button_wifi_only.isChecked()?"ON":"OFF")
                                    + "\", \"connectOnRoaming\": \"" + (this.button_while_roaming.isChecked()?"ON":"OFF") + "\" } "));
                } catch (JSONException e) {
                    e.printStackTrace();
                } // try
                AppUtils.uploadParentalControlSettingsPublic(this, userName, passwd, data, href + "?version=" + appVersion);
            } //if
            // Upload anti-theft status
            data = new JSONObject();
            try {
                // The antitheft status is ON when this app's device admin receiver is currently
                // active, and OFF otherwise.
                ComponentName mAntiTheftComponentName = new ComponentName(this, CydeRelDeviceAdminReceiver.class);
                DevicePolicyManager mAntiTheftPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                String antitheftStatus = mAntiTheftPM.isAdminActive(mAntiTheftComponentName) ? "ON" : "OFF";
                // The inner text has an unquoted key and value. The lenient org.json parser
                // accepts these, giving a status of ON or OFF.
                data.put("antitheft", new JSONObject("{ status:" + antitheftStatus + " }"));
            } catch (JSONException e) {
                e.printStackTrace();
            } // try
            TextBuilder.create("").append(AccountTools.isShouldUploadDataOnAmis(this)).toString();
            // Unlike the connectivity payload, the antitheft payload goes to the appSettings href
            // and version, not the generalSettings ones.
            if(AccountTools.isShouldUploadDataOnAmis(this)) {
                SharedPreferences appPrefs = this.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
                int appSettingsVersion = appPrefs.getInt("app_settings_version", 0);
                AppUtils.uploadParentalControlSettingsPublic (this, userName, passwd, data,
                        appPrefs.getString("app_settings_href", "") + "?version=" + appSettingsVersion);
            } // if
        } // if

        // ----------- Spamfilter settings ---------------------------------------
        // spamfilter settings.
        int sfSettings = this.button_block_short_codes.isChecked() ? 0x01:0x00;
        sfSettings += this.button_enable_call_manager.isChecked()?0x02:0x00;
        SettingsActivity.class.getName();
        String logMessage = "OldValue: " + savedSpamfilterSettings + " --> NewValue: " + sfSettings;

        if (this.savedSpamfilterSettings != sfSettings) {
            SharedPreferences aps = this.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
            String href = aps.getString("app_settings_href", "");
            int appVersion = aps.getInt("app_settings_version", 0);

            data = new JSONObject();
            try {
                // Built the same unquoted way as the antitheft payload, for example status ON and
                // blockShortCode OFF. It is sent to the appSettings href only when the mask
                // changed and uploading is allowed.
                data.put("spamfilter",
                        new JSONObject("{ status:" + (this.button_enable_call_manager.isChecked()?"ON":"OFF") +
                                ", blockShortCode:" + (this.button_block_short_codes.isChecked()?"ON":"OFF") + "}"));
            } catch (JSONException e) {
                e.printStackTrace();
            } // try
            TextBuilder.create("").append(AccountTools.isShouldUploadDataOnAmis(this)).toString();
            if(AccountTools.isShouldUploadDataOnAmis(this)) {
                AppUtils.uploadParentalControlSettingsPublic (this, userName, passwd, data,
                        href + "?version=" + appVersion);
            } // if
        } // if

        // Makes the current mask the baseline so a later pause without edits does not upload
        // again. onResume overwrites it from preferences in any case.
        this.savedConnectivitySettings = newValue;
    } // onPause

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 91 is handled here. Other results go no further than the superclass
        // call above.
        if(requestCode != 91) {
            return;
        } // if
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getSharedPreferences("generalSettings", Context.MODE_PRIVATE);
        } // if
    } // onRequestPermissionsResult

    @Override public void onResume() {
        super.onResume();
        // read the pref file, and decode the states for the switch buttons.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("generalSettings", Context.MODE_PRIVATE);
        int cs = sp.getInt("connectivity_settings", 0);
        // bit 0x04 of the generic settings allows the use of the internet
        boolean genericSettings = ((sp.getInt("generic_settings", 39) & 4) != 0x00);
        // This is the baseline that onPause compares against.
        this.savedConnectivitySettings = cs;
        // Each setChecked that changes state triggers connectivity_listener. The listener may log
        // an analytics event and enable or disable related switches before the checks below run.
        this.button_use_internet_connection.setChecked((cs & 0x01) != 0);
        this.button_wifi_only.setChecked((cs & 0x02) != 0);
        this.button_while_roaming.setChecked((cs & 0x04) != 0);
        this.button_enable_call_manager.setChecked(call_manager_settings.isEnabled());
        boolean blockShortCodes = call_manager_settings.isBlock_short_code();
        this.button_block_short_codes.setChecked(blockShortCodes);
        int micMonSettings = sp.getInt("mic_monitor_settings", -1);
        // Uses the same layout as onPause, read back from the buttons after they were set from
        // call_manager_settings.
        this.savedSpamfilterSettings = (this.button_block_short_codes.isChecked()?0x01:0) +
                (this.button_enable_call_manager.isChecked()?0x02:0);
        // With internet off, both wifi only and roaming are disabled. With internet on and wifi
        // only checked, just roaming is disabled.
        if(!this.button_use_internet_connection.isChecked()) {
            this.button_wifi_only.setEnabled(false);
            this.button_while_roaming.setEnabled(false);
            disableRoamingButton();
            disableWifiOnlyButton();
        } else if(this.button_wifi_only.isChecked()) {
            this.button_while_roaming.setEnabled(false);
            disableRoamingButton();
        } // if
        // Short-code blocking is editable only while the call manager is on. The ToggleButton
        // overload also shows the disabled background.
        if(!this.button_enable_call_manager.isChecked()) {
            setDisabledIcon(this.button_block_short_codes);
        } // if
        // A clear permission bit overrides the rules above and disables every switch except
        // internet, which keeps its state.
        if(!genericSettings) {
            this.button_wifi_only.setEnabled(false);
            this.button_while_roaming.setEnabled(false);
            disableRoamingButton();
            disableWifiOnlyButton();
            setDisabledIcon(this.button_block_short_codes);
            this.button_enable_call_manager.setEnabled(false);
        } // if
    } // onResume

    /**
     * Swaps in the disabled icon and dims the label to 30% opacity, and enableWifiOnlyButton
     * reverses these changes. These helpers touch only the label and icon; the switch itself is
     * enabled or disabled separately.
     */
    private void disableWifiOnlyButton() {
        // set disabled image
        wifiIcon.setImageResource(R.drawable.wifi_icon_disabled);
        mWifiOnlyTV.setEnabled(false);
        mWifiOnlyTV.setAlpha(0.3f);

    } // disableWifiOnlyButton

    private void enableWifiOnlyButton() {
        mWifiOnlyTV.setEnabled(true);
        mWifiOnlyTV.setAlpha(1.0f);
        wifiIcon.setImageResource(R.drawable.wifi_icon);

    } // enableWifiOnlyButton

    /**
     * The roaming counterpart of disableWifiOnlyButton, reversed by enableRoamingButton.
     */
    private void disableRoamingButton() {
        roamingIcon.setImageResource(R.drawable.roaming_icon_disabled);
        mConnectRoamingTV.setEnabled(false);
        mConnectRoamingTV.setAlpha(0.3f);

    } // disableRoamingButton

    private void enableRoamingButton() {
        roamingIcon.setImageResource(R.drawable.roaming_icon);
        mConnectRoamingTV.setEnabled(true);
        mConnectRoamingTV.setAlpha(1.0f);
    } // enableRoamingButton

    public void goBack(View target) {
    } // goBack

    // Save and read the configuration settings for CydeRel
    private int getConnectionSettings() {
        SharedPreferences sp = getSharedPreferences("generalSettings", Context.MODE_PRIVATE);
        return sp.getInt("connectivity_settings", 0);
    } // getConnectionSettings

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     * onPause later overwrites this key with the mask taken from the switches.
     */
    private void setConnectionSettings(int cs) {
        SharedPreferences.Editor edit = getSharedPreferences("generalSettings", Context.MODE_PRIVATE).edit();
        edit.putInt("connectivity_settings", cs);
        edit.apply();
    } // setConnectionSettings

    /**
     * Runs for user taps and for programmatic setChecked calls alike, including those made inside
     * this listener, which re-enter it for the other button.
     */
    public CompoundButton.OnCheckedChangeListener connectivity_listener = new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences sp = SettingsActivity.this.getSharedPreferences("generalSettings", Context.MODE_PRIVATE);
            // Uses the same default and the same bit 4 test as onResume.
            int genericSettings = sp.getInt("generic_settings", 39);
            // bit 0x04 of the generic settings allows the use of the internet
            if((genericSettings & 4) == 0) {
                setDisabledIcon(button_wifi_only);
                setDisabledIcon(button_while_roaming);
                setDisabledIcon(button_use_internet_connection);
                disableWifiOnlyButton();
                disableRoamingButton();
                setDisabledIcon(button_block_short_codes);
                setDisabledIcon(button_enable_call_manager);
                return;
            } // if
            // Turning internet on re-enables wifi only, and also roaming unless wifi only is
            // checked.
            if(buttonView.getId() == R.id.button_use_internet_connection) {
                if(isChecked) {
                    CydeRelApp.trackEvent(analyticsTracker, "Main", "Settings", "Settings.ToggleOn.Internet");
                    setNormalStatusIcon(button_wifi_only);
                    enableWifiOnlyButton();
                    if(!button_wifi_only.isChecked()) {
                        setNormalStatusIcon(button_while_roaming);
                        enableRoamingButton();
                    } // if
                } else {
                    CydeRelApp.trackEvent(analyticsTracker, "Main", "Settings", "Settings.ToggleOff.Internet");
                    // Unchecking these re-enters this listener for each one while it is still
                    // enabled. Only after those nested calls are they disabled, so the final state
                    // is disabled.
                    button_while_roaming.setChecked(false);
                    button_wifi_only.setChecked(false);
                    setDisabledIcon(button_wifi_only);
                    setDisabledIcon(button_while_roaming);
                    disableRoamingButton();
                    disableWifiOnlyButton();
                } // if
            } else if(buttonView.getId() == R.id.button_wifi_on_off) {
                // Acts only while the switch is enabled. Unchecked makes roaming available again;
                // checked forces roaming off and disables it.
                if(button_wifi_only.isEnabled()) {
                    setNormalStatusIcon(button_wifi_only);
                    enableWifiOnlyButton();
                    if(!button_wifi_only.isChecked()) {
                        CydeRelApp.trackEvent(analyticsTracker, "Main", "Settings", "Settings.ToggleOF.Wifi");
                        setNormalStatusIcon(button_while_roaming);
                        enableRoamingButton();
                        int cs = getConnectionSettings();
                        cs |= (button_wifi_only.isChecked()?0x01:0x00);
                        setConnectionSettings(cs);
                    } else {
                        CydeRelApp.trackEvent(analyticsTracker, "Main", "Settings", "Settings.ToggleOn.Wifi");
                        // Wifi only on means roaming is switched off before it is disabled, the
                        // same rule onResume applies.
                        button_while_roaming.setChecked(false);
                        setDisabledIcon(button_while_roaming);
                        disableRoamingButton();
                    } // if
                } // if
            } else if(buttonView.getId() == R.id.button_while_roaming) {
                if(button_while_roaming.isEnabled()) {
                    setNormalStatusIcon(button_while_roaming);
                    enableRoamingButton();
                    if(button_while_roaming.isChecked()) {
                        CydeRelApp.trackEvent(analyticsTracker, "Main", "Settings", "Settings.ToggleOn.Roaming");
                    } else {
                        CydeRelApp.trackEvent(analyticsTracker, "Main", "Settings", "Settings.ToggleOff.Roaming");
                    } // if
                } // if
            } else if(buttonView.getId() == R.id.button_enable_sf) {
                // Writes the enabled flag straight to the spam filter settings object instead of
                // waiting for onPause.
                SettingsActivity.this.call_manager_settings.setEnable(isChecked);
                if(isChecked) {
                    setNormalStatusIcon(button_block_short_codes);
                } else {
                    // Turning the filter off also unchecks short-code blocking. This re-enters the
                    // listener and stores false for blocking before the button is disabled.
                    button_block_short_codes.setChecked(false);
                    setDisabledIcon(button_block_short_codes);
                } // if
            } else if(buttonView.getId() == R.id.button_block_short_codes) {
                // Stores the flag whatever the enabled state, but refreshes the background only
                // while the button is enabled.
                SettingsActivity.this.call_manager_settings.setBlock_short_code(
                        SettingsActivity.this.button_block_short_codes.isChecked());
                if(SettingsActivity.this.button_block_short_codes.isEnabled()) {
                    setNormalStatusIcon(button_block_short_codes);
                } // if

            } // if
        } // onCheckedChanged
    };

    /**
     * ToggleButton variant: picks the disabled drawable that matches the checked state, then
     * disables the button. setNormalStatusIcon does the same with the normal drawables and enables
     * it.
     */
    private void setDisabledIcon(ToggleButton b) {
        if(b.isChecked()) {
            b.setBackgroundResource(R.drawable.switch_on_disabled);
        } else {
            b.setBackgroundResource(R.drawable.switch_off_disabled);
        } // if
        b.setEnabled(false);
    } // setDisabledIcon

    private void setNormalStatusIcon(ToggleButton b) {
        if(b.isChecked()) {
            b.setBackgroundResource(R.drawable.switch_on_normal);
        } else {
            b.setBackgroundResource(R.drawable.switch_off_normal);
        } // if
        b.setEnabled(true);
    } // setNormalStatusIcon

    /**
     * SwitchCompat variant, which only changes the enabled state. Java picks the overload by
     * static type, so only button_block_short_codes goes through the ToggleButton variants.
     */
    private void setDisabledIcon(SwitchCompat b) {
        b.setEnabled(false);
    } // setDisabledIcon

    private void setNormalStatusIcon(SwitchCompat b) {
        b.setEnabled(true);
    } // setNormalStatusIcon

    private void startMicMonitor(SharedPreferences sp) {
    } // startMicMonitor

} // class

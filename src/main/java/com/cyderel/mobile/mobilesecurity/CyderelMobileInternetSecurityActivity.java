/*
 * Main screen activity that locks portrait, sets up the toolbar and navigation drawer, and routes
 * drawer picks to other screens or to logout. Unless AccountWebServiceUtils.isMBK is set, it
 * schedules GPS tracking from the parental control bits, asks for phone-state, location and
 * storage permissions, and creates the sync account. The first layout pass on a phone measures
 * spare vertical space into the shared CydeRelApp.scrollDiff, which sets toolbar collapse, icon
 * size and padding. onResume sends users with no stored id to LoginActivity, otherwise binds the
 * shared tiles controller. Permission answers can start a full scan and the antivirus foreground
 * service.
 */
package com.cyderel.mobile.mobilesecurity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.antivirusmodule.framework.AntivirusForegroundService;
import com.cyderel.antivirusmodule.utils.ScanManager;
import com.cyderel.antivirusmodule.utils.scanner.AntivirusKoinModuleManager;
import com.cyderel.mobile.mobilesecurity.about.gui.AboutActivity;
import com.cyderel.mobile.mobilesecurity.account.gui.PopupLicenseKey;
import com.cyderel.mobile.mobilesecurity.core.CreatePopupWindowMenu;
import com.cyderel.mobile.mobilesecurity.gpstrackerandlocation.GPSLocationTrackerService;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginActivity;
import com.cyderel.mobile.mobilesecurity.logs.CyderelLogsActivity;
import com.cyderel.mobile.mobilesecurity.settings.ui.SettingsActivity;
import com.cyderel.mobile.mobilesecurity.sync.SyncUtils;
import com.cyderel.mobile.mobilesecurity.tiles.BGMainScreenStatusWidget;
import com.cyderel.mobile.mobilesecurity.tiles.BGMainTilesController;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

public class CyderelMobileInternetSecurityActivity extends AppCompatActivity {
    /**
     * Request code used for PERMISSIONS; onRequestPermissionsResult matches it in case 10001 and
     * when clearing the firstBoot flag.
     */
    public final int PERMISSION_ALL = 10001;
    /**
     * Order matters: result index 1, the storage permission, is the grant that triggers the
     * first-boot autoscan.
     */
    public String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;
    public Context mContext;
    /**
     * Set once the global layout listener has done its sizing, so later layout passes return at
     * once.
     */
    public boolean tilesLaidOut = false;

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * list all return true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Bits above the low six of parentalControl_settings pick the interval in minutes. Example: a
     * stored 128 shifts to 2, giving 30. Shifted values with no case, such as 3 or 5, leave
     * interval at 0, so no alarm is set.
     */
    private void initiliazeGPSTracker() {
        int parentalControlSettings = getSharedPreferences("appSettings", 0).getInt("parentalControl_settings", 0);
        int interval = 0;
        switch (parentalControlSettings >> 6) {
            case 0:
                // disabled
                break;
            case 1:
                // enabled - every 15 minutes
                interval = 15;
                break;
            case 2:
                // enabled - every 30 minutes
                interval = 30;
                break;
            case 4:
                // enabled - every 1 hour
                interval = 60;
                break;
            case 8:
                // enabled - every 12 hours
                interval = 60 * 12;
                break;
        }
        // if interval is different from 0 (0 it means there will be no alarm for Location Tracking)
        if (interval != 0) {
            Intent gpsTrackerIntent = new Intent(this, GPSLocationTrackerService.class);
            // The same intent and request code 0 make this PendingIntent match one made earlier,
            // so the cancel below removes the old alarm before the new one is set.
            PendingIntent pintent = PendingIntent.getService(this, 0, gpsTrackerIntent, 0);

            // Minutes are turned into milliseconds: 15 gives 900000 and 720 gives 43200000, well
            // inside int range. The first start time is the current elapsed time, so the first run
            // is due at once.
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // cancel any previously set alarm
            alarm.cancel(pintent);
            // start the service every x minutes
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), interval * 60 * 1000, pintent);
        }
    }

    /**
     * Looks up the platform dimen "status_bar_height"; getIdentifier returns 0 when it is absent,
     * and then the height is 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the shared tiles controller along with this activity.
        BGMainTilesController.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        // finish is called after the dispatcher, so the activity is closed after the normal back
        // handling runs.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's icon in step with the new configuration; drawerToggle is
        // created in onCreate.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = CyderelMobileInternetSecurityActivity.this;
        // With isMBK set, GPS tracking, the phone-state request, sync account creation and the
        // location/storage request are all skipped.
        if (!AccountWebServiceUtils.isMBK) {
            initiliazeGPSTracker();
            // Request code 1235 is answered in case 1235 of onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1235);
        }
        // Detects the current Android version
        int currentapiVersion = Build.VERSION.SDK_INT;
        setContentView(R.layout.main_layout_screen);
        CydeRelApp.mainTilesController.initDeviceAdminStatus(this);
        // Specify the toolbar view by its ID
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        drawerLayout = findViewById(R.id.left_drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                mToolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            // Shows the stored user name in the drawer header, cutting it at the last "_pasito2"
            // marker or prefixing "FastSpeed: " for "_fastspeed". Example: "user_fastspeed" shows
            // as "FastSpeed: user". Any text after the marker is dropped as well.
            public void onDrawerOpened(View drawerView) {
                drawerView.bringToFront();
                TextView nav_header_email = (TextView) drawerView.findViewById(R.id.left_menu_header_account_name);
                String userName = LicenseTools.getUserNameStored(mContext);
                if (userName.contains("_pasito2")) {
                    nav_header_email.setText(userName.substring(0, userName.lastIndexOf("_pasito2")));
                } else if (userName.contains("_fastspeed")) {
                    nav_header_email.setText("FastSpeed: " + userName.substring(0, userName.lastIndexOf("_fastspeed")));
                } else {
                    nav_header_email.setText(LicenseTools.getUserNameStored(mContext));
                }
                invalidateOptionsMenu();
            }
        };
        // Registers the toggle so its icon follows the drawer opening and closing.
        drawerLayout.setDrawerListener(drawerToggle);
        // Find our drawer view
        navigationView = (NavigationView) findViewById(R.id.left_slider_view);
        // Setup drawer view
        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    selectDrawerItem(menuItem);
                    return true;
                });
        // Marks the first drawer item as checked at start.
        navigationView.getMenu().getItem(0).setChecked(true);
        if (!AccountWebServiceUtils.isMBK) {
            // Create the sync account
            SyncUtils.CreateSyncAccount(this);
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(this);
        // If the container is not a NestedScrollViewExtended, the cast throws and is caught here,
        // so no sizing listener is added.
        try {
            ((NestedScrollViewExtended) findViewById(R.id.main_screen_tiles_container)).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                // The listener fires on every global layout pass. It does nothing on tablets or
                // once the sizing has run.
                if (tilesLaidOut || CydeRelApp.isTablet(CyderelMobileInternetSecurityActivity.this)) {
                    return;
                }
                LinearLayout subTiles = (LinearLayout) findViewById(R.id.main_screen_tiles);
                ImageView statusIcon = (ImageView) findViewById(R.id.main_screen_status);
                TextView statusText = (TextView) findViewById(R.id.main_screen_status_text);
                View v = findViewById(R.id.left_drawer_layout);
                int totalH = subTiles.getMeasuredHeight();
                // -99999 marks scrollDiff as not yet computed. Because the value lives in
                // CydeRelApp, it is computed once and reused by later instances of this activity.
                if (CydeRelApp.scrollDiff == -99999) {
                    int H = v.getHeight();
                    totalH += statusIcon.getHeight();
                    totalH += statusText.getHeight();
                    totalH += getStatusBarHeight();
                    // Spare height is the drawer layout height minus the tiles, status icon,
                    // status text and status bar. Example: 1800 - (1200 + 300 + 60 + 72) = 168.
                    // That is above 0, so the toolbar collapses; not above 270, so icons stay
                    // small; above 130, so the icon gets 150 px bottom padding.
                    CydeRelApp.scrollDiff = H - totalH;
                }
                if (CydeRelApp.scrollDiff > 0) {
                    CollapsingToolbarLayout container = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) container.getLayoutParams();
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                    container.setLayoutParams(params);
                }
                if (CydeRelApp.scrollDiff > 270) {
                    BGMainScreenStatusWidget.USE_LARGE_ICONS = true;
                    // The widget is re-initialised so the large-icon setting takes effect.
                    CydeRelApp.mainTilesController.getMainScreenStatusWidget().init();
                }
                tilesLaidOut = true;
                if (CydeRelApp.scrollDiff > 130) {
                    statusIcon.setPadding(0, 0, 0, 150);
                }
            });
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Unloads the Koin antivirus modules that onResume loads.
        AntivirusKoinModuleManager.Companion.unloadKoinAntivirusModules();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the hardware menu key, so it never opens the options menu.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /*
         *  When using the ActionBarDrawerToggle, you must call it during onOptionsItemSelected(). All other actions that are based on the drawer's actions should also be done there
         */
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        final int id = item.getItemId();
        switch (id) {
            case R.id.menu_help:
                // The caller's simple class name is passed as an extra; the method still falls
                // through to super afterwards.
                Intent sintent = new Intent(this, HelpActivity.class);
                sintent.putExtra("callerActivity", CyderelMobileInternetSecurityActivity.class.getSimpleName());
                startActivity(sintent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The tiles controller is paused before the activity's own onPause.
        CydeRelApp.mainTilesController.onPause();
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggles state after onRestoreInstanceState has occurred
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final SharedPreferences sharedPreferences = getSharedPreferences("generalSettings", 0);

        // Read before the switch and cleared after an answered code 10001 request only, so the
        // first-boot autoscan is offered on the first location/storage answer. A cancelled request
        // (empty arrays) and code 124 leave the flag set.
        final boolean autoscan = sharedPreferences.getBoolean("firstBoot", true);

        switch (requestCode) {
            // Scans and starts the antivirus foreground service only when the first result is
            // granted; an empty result array means the request was cancelled.
            case 123: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ScanManager.Companion.scanAllAppsAndFiles(CyderelMobileInternetSecurityActivity.this);
                    //start AV service
                    Intent forgroundServiceIntent = new Intent(CyderelMobileInternetSecurityActivity.this, AntivirusForegroundService.class);
                    ContextCompat.startForegroundService(CyderelMobileInternetSecurityActivity.this, forgroundServiceIntent);
                }

            }

            break;
            case 124:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int recStrg = grantResults[0];
                }

                // Returns instead of breaking, so the firstBoot editor below is never opened for
                // this code.
                return;
            case 1235:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int recRing = grantResults[0];
                }

                break;

            case 10001: {
                // Results arrive in request order. Only k == 1, the storage entry of PERMISSIONS,
                // can start the autoscan, so a location grant alone does nothing here.
                for (int k = 0; k < permissions.length; k++) {
                    if (grantResults[k] == PackageManager.PERMISSION_GRANTED) {
                        if (k == 1 && autoscan) {

                            ScanManager.Companion.scanAllAppsAndFiles(CyderelMobileInternetSecurityActivity.this);
                            //start AV service
                            Intent forgroundServiceIntent = new Intent(CyderelMobileInternetSecurityActivity.this, AntivirusForegroundService.class);
                            ContextCompat.startForegroundService(CyderelMobileInternetSecurityActivity.this, forgroundServiceIntent);

                        }

                    }
                }
                break;
            }

        }

        final SharedPreferences.Editor editor;
        editor = sharedPreferences.edit();

        if (requestCode == PERMISSION_ALL && grantResults.length > 0) editor.putBoolean("firstBoot", false);

        editor.apply();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Modules are loaded on every resume and unloaded in onDestroy.
        AntivirusKoinModuleManager.Companion.loadKoinAntivirusModules();
        String has = "Has user id stored : " + LicenseTools.hasUserIdStored(mContext);

        // With no stored user id, the login screen opens in a new task and this activity finishes.
        // Otherwise the tiles controller is bound and tile 0 selected.
        if (!LicenseTools.hasUserIdStored(mContext)) {
            String log = "inside code Has user id stored : " + LicenseTools.hasUserIdStored(mContext);
            Intent intent = new Intent(CyderelMobileInternetSecurityActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            CydeRelApp.mainTilesController.BindActivity(this, true);
            CydeRelApp.mainTilesController.SetSelectedTile(0);
            if (CydeRelApp.isScanning) {
                // While a scan is running, the tiles controller's AV attention icons are updated
                // on resume.
                CydeRelApp.mainTilesController.hideShowAVAttentionIcons(8);
            }
            SharedPreferences preferences = getSharedPreferences("license.dat", 0);
            // Drawer item 7 is shown only when subType is exactly "FREE". The compare is
            // case-sensitive, and a missing key reads as "", which hides the item.
            String type = preferences.getString("subType", "");
            if (type.compareTo("FREE") == 0) {
                navigationView.getMenu().getItem(7).setVisible(true);
            } else {
                navigationView.getMenu().getItem(7).setVisible(false);
            }
            String crmLoc = "none";
            if (crmLoc.compareTo("curatel") == 0) navigationView.getMenu().getItem(7).setVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Most items log a tracker event, close the drawer and open a screen. Cancel subscription
     * skips the tracker event, and logout neither logs nor closes the drawer.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        Tracker t = ((CydeRelApp) getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER);

        switch (menuItem.getItemId()) {
            case R.id.nav_main_element:
                CydeRelApp.trackEvent(t, "Main", "Menu", "Menu.Main");
                drawerLayout.closeDrawers();
                break;
            case R.id.nav_account_element:
                CydeRelApp.trackEvent(t, "Main", "Menu", "Menu.Account");
                drawerLayout.closeDrawers();
                String emailT = LicenseTools.getUserNameStored(CyderelMobileInternetSecurityActivity.this);
                // The stored user name is added as the email query value, the language is appended
                // by AppUtils, and ACTION_VIEW hands the URL to whatever app handles it.
                String url = AccountWebServiceURL.BACKEND_URL_BASE + "affiliate=pasito3&clicktype=8&email=" + emailT;
                url = AppUtils.appendLanguage(url);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                break;
            case R.id.nav_purchase_element:
                CydeRelApp.trackEvent(t, "Main", "Menu", "Menu.Purchase");
                drawerLayout.closeDrawers();
                startActivity(new Intent(CyderelMobileInternetSecurityActivity.this, InAppPurchase.class));
                break;
            case R.id.nav_activation_element:
                CydeRelApp.trackEvent(t, "Main", "Menu", "Menu.License");
                drawerLayout.closeDrawers();
                startActivity(new Intent(CyderelMobileInternetSecurityActivity.this, PopupLicenseKey.class));
                break;
            case R.id.nav_logs_element:
                CydeRelApp.trackEvent(t, "Main", "Menu", "Menu.Logs");
                drawerLayout.closeDrawers();
                startActivity(new Intent(CyderelMobileInternetSecurityActivity.this, CyderelLogsActivity.class));
                break;
            case R.id.nav_settings_element:
                CydeRelApp.trackEvent(t, "Main", "Menu", "Menu.Settings");
                drawerLayout.closeDrawers();
                startActivity(new Intent(CyderelMobileInternetSecurityActivity.this, SettingsActivity.class));
                break;
            case R.id.nav_uninstall_element: {
                CydeRelApp.trackEvent(t, "Main", "Menu", "Menu.Uninstall");
                drawerLayout.closeDrawers();
                CreatePopupWindowMenu popup = new
                        CreatePopupWindowMenu(this, getApplicationContext());
                popup.performUninstall();
            }
            break;
            case R.id.nav_about_element:
                CydeRelApp.trackEvent(t, "Main", "Menu", "Menu.About");
                drawerLayout.closeDrawers();
                startActivity(new Intent(CyderelMobileInternetSecurityActivity.this, AboutActivity.class));
                break;
            case R.id.nav_cancel_subscription:
                drawerLayout.closeDrawers();
                VodacomRetrofitUtils.getInstance().cancelVodacomSubscription(mContext);
                break;
            case R.id.app_logout:
                // Logout sends the foreground service a logout extra, cancels periodic scans,
                // erases the stored user, then opens LoginActivity. The service is told before the
                // user data is erased.
                Intent stopIntent = new Intent(mContext, AntivirusForegroundService.class);
                stopIntent.putExtra("EXTRA_LOGOUT_EVENT", 0);

                ContextCompat.startForegroundService(mContext, stopIntent);

                //disable periodic scans
                ScanManager.Companion.cancelPeriodicScan(getApplicationContext());
                LicenseTools.eraseCurrentUserStored(mContext);

                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void addPhoneStateListener() {
    }
}

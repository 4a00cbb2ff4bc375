/*
 * Each screen calls BindActivity, which makes it the activity that tiles open modules from and
 * installs a fresh static handler for module-state messages. If the layout has tiles, it also
 * builds new tile objects for those views. The anti-theft state is kept in antitheftStatus, so
 * every later bind and the main-screen widget start from it, and initDeviceAdminStatus refreshes
 * it from DevicePolicyManager. SetSelectedTile and hideShowAVAttentionIcons act only on tiles
 * already bound, and onPause drops the handler until the next bind.
 */
package com.cyderel.mobile.mobilesecurity.tiles;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderel.antivirusmodule.presentation.AntivirusActivity;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.antitheft.AntitheftActivity;
import com.cyderel.mobile.mobilesecurity.backup.BackupCustomTabsActivity;
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.parental.gui.ParentalActivity;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.spamfilter.SpamfilterActivity;
import com.cyderel.vpnmodule.vpn.vpn_view_model.VPNNetworksViewModel;
import com.cyderel.vpnmodule.vpn.vpn_view_model.VPNSetupListener;
import com.cyderel.mobile.mobilesecurity.R;

/**
 * Binds the main-screen tiles and the status widget to the views of the screen that shows them
 * (the hub, or a module screen that has the tiles beside it), and opens each module from its tile.
 * One instance lives in CydeRelApp.mainTilesController. Each tile opens its module screen by
 * class, and the anti-theft tile reads the device-admin state of CydeRelDeviceAdminReceiver.
 */
public class BGMainTilesController {

    /**
     * Module settings post here (ModuleSettings.sendMessage): a Bundle in obj with the module name
     * under "message" and its new state under "status". The matching tile is enabled or disabled.
     */
    public static Handler handler;

    /**
     * The last bound activity; open() starts module screens from it.
     */
    public Activity activity;
    public BGMainAntivirusTile antivirusTile;
    public BGMainAntitheftTile antitheftTile;
    public BGMainSpamfilterTile spamfilterTile;
    public BGMainPACTile pacTile;
    public BGMainBackupTile backupTile;
    public BGMainVPNTile vpnTile;
    public BGMainScreenStatusWidget mainScreenStatusWidget;
    /**
     * Cached anti-theft state. It stays OFF until the device-admin state is read, and it is
     * reapplied on every bind.
     */
    public String antitheftStatus = "OFF";


    /**
     * The device-admin request started from the anti-theft feature comes back here; the tile then
     * shows the admin state as it is now.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // The request code, result and data are ignored, and the admin state is simply read again.
        // CydeRelApp.mainTilesController must be set.
        CydeRelApp.mainTilesController.initDeviceAdminStatus(activity);
    }

    public void initDeviceAdminStatus(Activity activity) {
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Activity.DEVICE_POLICY_SERVICE);
        // Admin is checked for CydeRelDeviceAdminReceiver. The result goes through
        // updateAntitheftTile, so it is cached even when no tile is bound.
        updateAntitheftTile(dpm.isAdminActive(new ComponentName(activity, CydeRelDeviceAdminReceiver.class)) ? "ON" : "OFF");
    }

    public BGMainScreenStatusWidget getMainScreenStatusWidget() {
        return mainScreenStatusWidget;
    }

    public void onPause() {
        // From here until the next BindActivity the static handler is null, so a sender must check
        // it before posting.
        handler = null;
    }

    public void BindActivity(Activity activity) {
        BindActivity(activity, false);
    }

    /**
     * Binds the tiles found in the activity's layout. A screen without tiles only becomes the
     * activity the tiles open modules from. The main screen also binds the status widget and
     * connects the antivirus tile to the scanner state.
     */
    public void BindActivity(Activity activity, boolean isMainScreen) {
        this.activity = activity;
        // A new handler on the main looper is made on every bind, so setModuleEnabled runs on the
        // UI thread against the current tiles. msg.obj must be a Bundle, or the cast throws.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            Bundle b = (Bundle) msg.obj;
            setModuleEnabled(b.getString("message"), b.getBoolean("status"));
            return true;
        });
        RelativeLayout antivirusView = activity.findViewById(R.id.main_tile_antivirus);
        // The antivirus tile marks a layout with tiles. Without it the method returns here, and
        // the tile fields keep whatever an earlier bind set.
        if (antivirusView == null) {
            return;
        }
        // The other five tile views are expected whenever this one exists, because the click
        // listeners below dereference them.
        antivirusTile = new BGMainAntivirusTile(activity);
        antivirusTile.setAntivirusTileView(antivirusView);
        antitheftTile = new BGMainAntitheftTile(activity);
        antitheftTile.setAntiTheftView(activity.findViewById(R.id.main_tile_antitheft));
        spamfilterTile = new BGMainSpamfilterTile(activity);
        spamfilterTile.setCallManagerView(activity.findViewById(R.id.main_tile_spamfilter));
        pacTile = new BGMainPACTile(activity);
        pacTile.setPACView(activity.findViewById(R.id.main_tile_parental));
        backupTile = new BGMainBackupTile(activity);
        backupTile.setBackupTileView(activity.findViewById(R.id.main_tile_backup));
        vpnTile = new BGMainVPNTile(activity);
        vpnTile.setVPNTileView(activity.findViewById(R.id.main_tile_vpn));

        antivirusView.setOnClickListener(v -> open(AntivirusActivity.class));
        antitheftTile.antiTheftView.setOnClickListener(v -> open(AntitheftActivity.class));
        spamfilterTile.callManagerView.setOnClickListener(v -> open(SpamfilterActivity.class));
        pacTile.pacView.setOnClickListener(v -> open(ParentalActivity.class));
        backupTile.backupTileView.setOnClickListener(v -> open(BackupCustomTabsActivity.class));
        vpnTile.vpnTileView.setOnClickListener(v -> {
            // The VPN module is set up with the current license flag, and its screen is opened
            // right after. The empty setupDone means the opening does not wait for setup.
            VPNNetworksViewModel.Companion.setupVpnModule(activity, new VPNSetupListener() {
                @Override
                public void setupDone() {
                }
            }, RetrofitUtils.hasVPNLicense(activity));
            VPNNetworksViewModel.Companion.openVpnActivity(activity);
        });

        // Applies the cached state to the new anti-theft tile.
        updateAntitheftTile(antitheftStatus);
        if (isMainScreen) {
            mainScreenStatusWidget = new BGMainScreenStatusWidget(activity);
            mainScreenStatusWidget.setScreenStatusView((ImageView) activity.findViewById(R.id.main_screen_status));
            mainScreenStatusWidget.setScreenStatusTextView((TextView) activity.findViewById(R.id.main_screen_status_text));
            // The widget starts green only when anti-theft is ON, and orange otherwise.
            mainScreenStatusWidget.SetState(antitheftStatus.equals("ON") ? BGMainScreenStatusWidget.STATE_GREEN : BGMainScreenStatusWidget.STATE_ORANGE);
            mainScreenStatusWidget.init();
            new AntivirusModuleAccess().updateMainScreenTile(antivirusTile, mainScreenStatusWidget);
        }
    }

    private void open(Class<? extends Activity> moduleScreen) {
        activity.startActivity(new Intent(activity, moduleScreen));
    }

    /**
     * 0 main screen, 1 antivirus, 2 spam filter, 3 parental, 4 anti-theft, 5 backup, 6 VPN.
     */
    public void SetSelectedTile(int tile) {
        // The arrays run in tile-number order, so index i is tile i + 1. SetSelectedTile(4)
        // selects index 3, the anti-theft tile, and clears the rest. 0 or any number outside 1 to
        // 6 clears all, and unbound tiles are skipped.
        BGMainTile[] tiles = {antivirusTile, spamfilterTile, pacTile, antitheftTile, backupTile, vpnTile};
        View[] views = {antivirusTile == null ? null : antivirusTile.antivirusTileView,
                spamfilterTile == null ? null : spamfilterTile.callManagerView, pacTile == null ? null : pacTile.pacView,
                antitheftTile == null ? null : antitheftTile.antiTheftView, backupTile == null ? null : backupTile.backupTileView,
                vpnTile == null ? null : vpnTile.vpnTileView};
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                tiles[i].SetSelected(i + 1 == tile);
                views[i].setSelected(i + 1 == tile);
            }
        }
    }

    /**
     * visibility is a View visibility constant; nothing happens before a tile layout has been
     * bound.
     */
    public void hideShowAVAttentionIcons(int visibility) {
        if (antivirusTile != null) {
            antivirusTile.antivirusTileView.findViewById(R.id.antivirus_attention_im).setVisibility(visibility);
            antivirusTile.antivirusTileView.findViewById(R.id.antivirus_attention_im_separator).setVisibility(visibility);
        }
    }

    /**
     * "ON" or "OFF": the anti-theft feature state (device admin active or not).
     */
    public void updateAntitheftTile(String status) {
        antitheftStatus = status;
        // The status is stored even when there is no tile, so the next bind shows it.
        if (antitheftTile != null && antitheftTile.antiTheftView != null) {
            antitheftTile.setFeatureStatus(status);
        }
    }

    private void setModuleEnabled(String module, boolean enabled) {
        BGMainTile tile = null;
        // Only these two module names map to tiles; any other name, or null, changes nothing.
        if ("SPAMFILTER".equals(module)) tile = spamfilterTile;
        else if ("PARENTAL_CONTROL".equals(module)) tile = pacTile;
        if (tile != null) {
            tile.SetEnabled(enabled);
        }
    }
}

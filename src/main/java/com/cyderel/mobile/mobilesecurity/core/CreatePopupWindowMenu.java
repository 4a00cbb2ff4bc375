/*
 * Builds the popup menu lazily on its first show and reuses it after that. Every item first closes
 * the popup, then runs its action, which mostly means starting an activity. A screen calls
 * attachListenerToSettingsButton once to wire its button, and sends its back handling through
 * goBack or onBackPressed so an open popup closes. performUninstall asks for the account password
 * only when the device admin is active.
 */
package com.cyderel.mobile.mobilesecurity.core;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.about.gui.AboutActivity;
import com.cyderel.mobile.mobilesecurity.account.gui.AccountActivity;
import com.cyderel.mobile.mobilesecurity.antitheft.ConfirmPassDialog;
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;
import com.cyderel.mobile.mobilesecurity.logs.CyderelLogsActivity;
import com.cyderel.mobile.mobilesecurity.settings.ui.SettingsActivity;

/**
 * The settings-button menu of the secondary screens (layout popup_window_menu): help, settings,
 * logs, account, about and uninstall. Also does the drawer's "uninstall" entry.
 */
public class CreatePopupWindowMenu {

    public Activity activity;
    public Context context;
    /**
     * Null until the first showPopupMenu or createPopupWindowMenu; isShowing and dissmisPopup both
     * handle that.
     */
    public PopupWindow popupWindow;

    public CreatePopupWindowMenu(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void createPopupWindowMenu() {
        View menuView = LayoutInflater.from(activity).inflate(R.layout.popup_window_menu, null);
        // Focusable, so the popup takes key events and Back closes it.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for a touch outside to dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        openOnClick(menuView, R.id.popup_menu_settings, SettingsActivity.class);
        openOnClick(menuView, R.id.popup_menu_logs, CyderelLogsActivity.class);
        openOnClick(menuView, R.id.popup_menu_account, AccountActivity.class);
        openOnClick(menuView, R.id.popup_menu_about, AboutActivity.class);
        setOnClick(menuView, R.id.popup_menu_help, v -> {
            Intent intent = new Intent(activity, HelpActivity.class);
            // The help screen receives the caller's simple class name, for example
            // "SettingsActivity".
            intent.putExtra("callerActivity", activity.getClass().getSimpleName());
            activity.startActivity(intent);
        });
        setOnClick(menuView, R.id.popup_menu_uninstall, v -> performUninstall());
    }

    private void openOnClick(View menuView, int id, final Class<? extends Activity> target) {
        setOnClick(menuView, id, v -> activity.startActivity(new Intent(activity, target)));
    }

    /** Items missing from the layout are skipped; a click always closes the popup first. */
    private void setOnClick(View menuView, int id, final View.OnClickListener action) {
        // findViewById returns null for an id that is not in the inflated layout.
        View item = menuView.findViewById(id);
        if (item != null) {
            item.setOnClickListener(v -> {
                // The popup is closed before the action, so it is gone by the time the new screen
                // or dialog appears.
                dissmisPopup();
                action.onClick(v);
            });
        }
    }

    /** The settings button (R.id.settings_button) of the screen toggles the popup. */
    public void attachListenerToSettingsButton() {
        final View settingsButton = activity.findViewById(R.id.settings_button);
        if (settingsButton != null) {
            // The same button opens the popup or closes it, depending on whether it is showing.
            settingsButton.setOnClickListener(v -> {
                if (isShowing()) {
                    dissmisPopup();
                } else {
                    showPopupMenu(settingsButton);
                }
            });
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void showPopupMenu(View anchor) {
        // Created once, then the same popup and listeners are shown again.
        if (popupWindow == null) {
            createPopupWindowMenu();
        }
        popupWindow.showAsDropDown(anchor);
    }

    public void dissmisPopup() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** The screen's back/up button: closes the popup, then does what Back does on that screen. */
    public void goBack(View view) {
        dissmisPopup();
        // Runs whatever Back does on this screen, which may finish it.
        activity.onBackPressed();
    }

    /** Called from the screen's own onBackPressed, so it only closes the popup. */
    public void onBackPressed() {
        dissmisPopup();
    }

    /**
     * Starts the system uninstaller for this app. While the anti-theft device admin is active,
     * the account password is asked first (ConfirmPassDialog.TYPE_UNINSTALL) and the admin is
     * removed, since an active admin cannot be uninstalled.
     */
    public void performUninstall() {
        final DevicePolicyManager dpm =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName admin = new ComponentName(context, CydeRelDeviceAdminReceiver.class);
        // With no policy service, no active admin, or an activity that cannot host a
        // DialogFragment, the uninstaller starts with no password check.
        if (dpm == null || !dpm.isAdminActive(admin) || !(activity instanceof FragmentActivity)) {
            startUninstaller();
            return;
        }
        ConfirmPassDialog.newInstance(new ConfirmPassDialog.ConfirmPassDialogListener() {
            @Override
            public void onDialogPositiveClick(ConfirmPassDialog dialog, String dlgPassword, int dialogType) {
                // A wrong password keeps the dialog open and shows a toast, so the user can try
                // again.
                if (dlgPassword.equals(LicenseTools.getPasswd(context))) {
                    dialog.dismiss();
                    // The admin is removed before the uninstaller starts.
                    dpm.removeActiveAdmin(admin);
                    startUninstaller();
                } else {
                    Toast.makeText(activity, R.string.pass_invalid, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDialogNegativeClick(ConfirmPassDialog dialog, int dialogType) {
                dialog.dismiss();
            }
        }, ConfirmPassDialog.TYPE_UNINSTALL)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), "confirm_uninstall");
    }

    private void startUninstaller() {
        // The "package:" URI names this app; ACTION_DELETE makes the system ask the user to
        // confirm.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
        activity.startActivity(intent);
    }
}

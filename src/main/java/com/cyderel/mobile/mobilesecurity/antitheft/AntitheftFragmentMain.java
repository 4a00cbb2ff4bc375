/*
 * The antitheft main page, whose switch, header images and state text show whether
 * CydeRelDeviceAdminReceiver is an active device admin. Lifting a finger off the switch while
 * admin is inactive opens the explanation activity for result 1234. On OK it stores a preference
 * flag and has the host open the system admin request, whose result the host handles. While admin
 * is active, the same gesture opens ConfirmPassDialog, and a password matching the stored one
 * removes the admin. setupIconToggleButton keeps the switch, the admin-in-use panel,
 * CydeRelApp.attToggleButtonChecked, the AntitheftSettings enable flag and the listener in step.
 * The host must implement OnMainFragmentInteractionListener and, because of casts, be an
 * AntitheftActivity.
 */
package com.cyderel.mobile.mobilesecurity.antitheft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.customviews.HeaderView;
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;
import com.cyderel.mobile.mobilesecurity.settings.AntitheftSettings;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.google.android.gms.analytics.Tracker;

import java.util.Objects;

public class AntitheftFragmentMain extends Fragment implements ConfirmPassDialog.ConfirmPassDialogListener {
    public AntitheftSettings antitheft_settings;
    public ComponentName deviceAdminComponentName;
    public DevicePolicyManager devicePolicyManager;
    public boolean removingAdmin = false;

    public LinearLayout mainLayout;
    public LinearLayout deviceAdminDescriptionLayout;
    public Button askDeviceAdminButton;

    public SwitchCompat enableSwitch;
    public ImageView headerImage;
    public ImageView headerIcon;
    public TextView attStateText;
    public OnMainFragmentInteractionListener listener;
    public View adminPermInUseLayout;

    public ConfirmPassDialog confirmPassDialog;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AntitheftFragmentMain.
     */
    @SuppressWarnings({"JavadocReference", "unused"})
    public static AntitheftFragmentMain newInstance(String param1, String param2) {
        AntitheftFragmentMain fragment = new AntitheftFragmentMain();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AntitheftFragmentMain() {
        // Required empty public constructor
    }

    private static final String ARG_PPARAM1 = "param1";
    private static final String ARG_PPARAM2 = "param2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PPARAM1);
            getArguments().getString(ARG_PPARAM2);
        }
        // Get device admin stuff
        devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // These fields are set in onCreate, which runs before onCreateView, where isDeviceAdmin
        // first uses devicePolicyManager and this component name.
        deviceAdminComponentName = new ComponentName(getActivity(), CydeRelDeviceAdminReceiver.class);
        // Get shared prefs stuff
        antitheft_settings = AntitheftSettings.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The help item opens HelpActivity with "callerActivity" set to the selected tab's text.
        // This casts the host to AntitheftActivity, whose only tab carries the antitheft label.
        menu.add(R.string.menu_help).setOnMenuItemClickListener(item -> {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            int selectTabPosition = ((AntitheftActivity)getActivity()).getTabLayout().getSelectedTabPosition();

            intent.putExtra("callerActivity", ((AntitheftActivity)getActivity()).getTabLayout().getTabAt(selectTabPosition).getText().toString());
            getActivity().startActivity(intent);
            return true;
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails right here, with a message naming
            // the interface it needs.
            listener = (OnMainFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMainFragmentInteractionListener");
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.antitheft_tab_main, container, false);

        headerImage = view.findViewById(R.id.ivHeader);
        headerIcon = view.findViewById(R.id.ivHeaderIcon);

        enableSwitch = view.findViewById(R.id.swEnable);
        // The touch listener starts the enable or disable flow when the finger lifts. It returns
        // false so the switch still handles the touch itself, and the final checked state is then
        // forced by setupIconToggleButton or onActivityResult.
        enableSwitch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onButtonClicked(v);
            }
            return false;
        });
        enableSwitch.setOnClickListener(v -> { });
        // The switch starts from the real admin state, not from saved settings.
        enableSwitch.setChecked(isDeviceAdmin());

        HeaderView headerViewFeatures = view.findViewById(R.id.layoutBlockedShooortLabel);
        headerViewFeatures.setTitle(getString(R.string.antitheft_features));
        attStateText = (TextView) view.findViewById(R.id.tv_att_state);

        adminPermInUseLayout = view.findViewById(R.id.layout_show_admin_perm_in_use);
        // The panel is visible only while admin is active. Tapping it opens the explanation
        // activity in "info" mode, which asks for no result.
        adminPermInUseLayout.setVisibility(isDeviceAdmin() ? View.VISIBLE : View.GONE);
        adminPermInUseLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AntitheftEnableDeviceAdminInfoActivity.class);
            intent.putExtra("info", true);
            startActivity(intent);
        });

        mainLayout = view.findViewById(R.id.att_main);
        deviceAdminDescriptionLayout = view.findViewById(R.id.att_device_admin_description);
        // Setup admin description screen
        askDeviceAdminButton = view.findViewById(R.id.att_ask_device_admin_ok);
        // Hides the admin description block, shows the main layout, then requests admin unless it
        // is already active.
        askDeviceAdminButton.setOnClickListener(v -> {
            hideDeviceAdminInfo();
            triggerDeviceAdminActivty();
        });

        // setupIconToggleButton also writes AntitheftSettings and calls the listener. So each time
        // this view is created, the stored enable flag is reset to the current admin state.
        if (isDeviceAdmin()) {
            setupIconToggleButton(view,true);
            setupGreenIconOnATTFeatures(view);
        } else {
            setupIconToggleButton(view,false);
            setupRedIconOnATTFeatures(view);
        }

        setHasOptionsMenu(true);
        return view;
    }

    private boolean isDeviceAdmin() {
        boolean isAdmin = devicePolicyManager.isAdminActive(deviceAdminComponentName);
        return isAdmin;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Once detached, listener is null, so setupIconToggleButton may only be called while the
        // fragment is attached.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDialogPositiveClick(ConfirmPassDialog dialog, String password, int requestCode) {
        Tracker mTracker = ((CydeRelApp) getActivity().getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER);
        CydeRelApp.trackEvent(mTracker, "Antitheft", "ATT.PopUp.ConfirmPassword", "ATT.PopUp.Button.Ok");

        if (((AntitheftActivity) getActivity()).validatePassword(password)) {
            removingAdmin = true;

            if (removingAdmin && isDeviceAdmin()) {
                devicePolicyManager.removeActiveAdmin(deviceAdminComponentName);
                setupRedIconOnATTFeatures(getView());
                setupIconToggleButton(getView(), false);
                removingAdmin = false;
            }
            else {
                setupIconToggleButton(getView(),true);
            }

            dialog.dismiss();

            EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.AT_USER_DECLINED_ADMIN.getLocalizedName(getActivity()), EventTypes.EVENT_TYPE.ATT);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.pass_invalid), Toast.LENGTH_SHORT).show();
            setupIconToggleButton(getView(),true);
            EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.AT_CANT_REMOVE_ADMIN.getLocalizedName(getActivity()), EventTypes.EVENT_TYPE.ATT);
        }
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(ConfirmPassDialog dialog, int requestCode) {
        Tracker mTracker = ((CydeRelApp) getActivity().getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER);
        CydeRelApp.trackEvent(mTracker, "Antitheft", "ATT.PopUp.ConfirmPassword", "ATT.PopUp.Button.Cancel");

        setupIconToggleButton(getView(),true);
        dialog.dismiss();
    }

    public void popupConfirmPassword(int requestCode) {
        // The request code is handed to the dialog and returned in its positive and negative
        // callbacks. getFragmentManager is null when detached, and then requireNonNull throws.
        confirmPassDialog = ConfirmPassDialog.newInstance(this, requestCode);
        confirmPassDialog.show(Objects.requireNonNull(getFragmentManager()), "ConfirmPassDialog");
    }

    private void showDeviceAdminInfo() {
        Intent myInnt = new Intent(getActivity(), AntitheftEnableDeviceAdminInfoActivity.class);
        // The code 1234 is matched in this fragment's onActivityResult.
        startActivityForResult(myInnt, 1234);
    }

    private void hideDeviceAdminInfo() {
        deviceAdminDescriptionLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    private void triggerDeviceAdminActivty() {
        // When admin is not yet active, the host opens the system request and its onActivityResult
        // repaints the page. Otherwise the page is painted green straight away.
        if(!isDeviceAdmin())
            listener.onFragmentInteraction();
        else
            setupGreenIconOnATTFeatures(getView());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On RESULT_OK, "ask_device_admin_info" is stored as true in the default preferences and
        // admin is then requested. RESULT_CANCELED, which the explanation activity returns on
        // back, only unchecks the switch and leaves the settings as they are.
        if (requestCode == 1234) {
            if(resultCode == Activity.RESULT_OK) {
                SharedPreferences p =
                        PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor e = p.edit();
                e.putBoolean("ask_device_admin_info", true);
                e.apply();
                triggerDeviceAdminActivty();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Turn off ATT switch
                enableSwitch.setChecked(false);
            }
        }

    }
    /**
     * Chooses the flow from the real admin state, not from the switch. With admin inactive it
     * tracks ToggleOn and shows the explanation; with admin active it tracks ToggleOff and asks
     * for the password with request code 0.
     */
    public void onButtonClicked(View view) {

        Tracker mTracker = ((CydeRelApp) getActivity().getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER);
        if (!isDeviceAdmin()) {
            CydeRelApp.trackEvent(mTracker, "Antitheft", "Antitheft.Main", "ATT.ToggleOn");
            showDeviceAdminInfo();
        } else {
            CydeRelApp.trackEvent(mTracker, "Antitheft", "Antitheft.Main", "ATT.ToggleOff");
            popupConfirmPassword(0);
        }
    }

    // GREEN ATT
    public void setupGreenIconOnATTFeatures(View v) {
        // Sets the enabled text and green header, then sets the main antitheft tile to "ON" on the
        // UI thread. getActivity must be non-null, so the fragment has to be attached.
        attStateText.setText(R.string.att_is_enabled);
        headerImage.setImageResource(R.color.parental_status_enabled_color);
        headerIcon.setImageResource(R.drawable.pac_check_ok);
        // notify also tile
        getActivity().runOnUiThread(() -> { CydeRelApp.mainTilesController.updateAntitheftTile("ON");
        });
    }

    // RED ATT
    public void setupRedIconOnATTFeatures(View v) {
        // The mirror of the green setup. It shows the disabled text and header and sets the
        // antitheft tile to "OFF".
        attStateText.setText(R.string.att_is_disabled);
        headerImage.setImageResource(R.color.parental_status_disabled_color);
        headerIcon.setImageResource(R.drawable.pac_check_off);

        getActivity().runOnUiThread(() -> {CydeRelApp.mainTilesController.updateAntitheftTile("OFF");
        });
    }

    /**
     * Every change to the switch state goes through here. For example, now=false unchecks the
     * switch, restores its plain shape, hides the admin-in-use panel, sets
     * CydeRelApp.attToggleButtonChecked to false, disables AntitheftSettings and reports false to
     * the listener.
     */
    public void setupIconToggleButton(View v,boolean now) {
        if(now) {
            enableSwitch.setChecked(true);
            enableSwitch.setBackgroundResource(R.drawable.att_shape_blue);
            adminPermInUseLayout.setVisibility(View.VISIBLE);
            CydeRelApp.attToggleButtonChecked = true;
            antitheft_settings.setEnable(true);
            //AntiTheftActivated event
            listener.onAntitheftActivation(true);
        }
        else {
            enableSwitch.setChecked(false);
            enableSwitch.setBackgroundResource(R.drawable.att_sw_shape);
            adminPermInUseLayout.setVisibility(View.GONE);
            CydeRelApp.attToggleButtonChecked = false;
            antitheft_settings.setEnable(false);
            //AntiTheftDeactivated event
            listener.onAntitheftActivation(false);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnMainFragmentInteractionListener {
        /**
         * Called when admin must be requested. The host opens the system add-admin screen.
         */
        void onFragmentInteraction();
        /**
         * Called with the new state on every switch sync, including the first one when the view is
         * built.
         */
        void onAntitheftActivation(boolean isAntitheftActivated);
    }
}

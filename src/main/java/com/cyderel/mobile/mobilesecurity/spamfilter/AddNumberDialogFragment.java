/*
 * Collects a phone number, name, reason and call and SMS blocking choices for a spam-filter entry,
 * and hands them back to the hosting activity as its result. The mode in dialogType (add number,
 * add contact, add from history, edit) comes from newInstance, but the activity intent's "type"
 * extra overrides it and also supplies prefill values in onCreateView. Both the menu action and
 * the home item run doBlock. doBlock checks for a phone number in add-number and edit modes, packs
 * the fields with getResultBundle into the launching intent, sets RESULT_OK and finishes the
 * activity. contactName and historyPhone are static, so all instances share them and each
 * newInstance or onCreateView overwrites them.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;

public class AddNumberDialogFragment extends Fragment {

    public AddNumberDialogListener mListener;
    public EditText editTextName;
    public EditText editTextPhone;
    public EditText editTextReason;

    /**
     * Prefill values for edit mode, set by setEditData or by the intent extras in onCreateView;
     * the intent values win because onCreateView reads them later.
     */
    public String savedName;
    public String savedPhone;
    public String savedReason;

    /**
     * Id of the entry being edited; it defaults to 0 and is returned as "id" in the result bundle
     * in every mode.
     */
    public long id;

    public boolean callsIncoming;
    public boolean callsOutgoing;
    public boolean blockSms;


    public View fragmentView;
    public CheckBox checkBoxCallsIncoming;
    public CheckBox checkBoxCallsOutgoing;
    public CheckBox checkBoxSMSIncoming;

    /**
     * Decides which fields are shown and validated, and holds one of the four constants below; it
     * stays add-number until newInstance or the intent sets it.
     */
    public int dialogType = DIALOG_TYPE_ADD_NUMBER;
    public final static int DIALOG_TYPE_ADD_NUMBER = 0;
    public final static int DIALOG_TYPE_ADD_CONTACT = 1;
    public final static int DIALOG_TYPE_ADD_HISTORY = 2;
    public final static int DIALOG_TYPE_EDIT = 3;

    /**
     * Static, so one value is shared by every instance: each newInstance call replaces it, and so
     * does each intent read in onCreateView. The three-argument overload called with no name sets
     * it to null.
     */
    public static String contactName;
    public static String historyPhone;

    /**
     * Callback contract for the target given to newInstance; that target must also be a Fragment,
     * because newInstance casts it.
     */
    public interface AddNumberDialogListener {
        public void onDialogPositiveClick(AddNumberDialogFragment dialog);

        public void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Tells the user a number is required; it does nothing when the fragment has no activity,
     * because the dialog needs one.
     */
    private void createErrorDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {

            BGSimpleErrorDialog errorDlg = new BGSimpleErrorDialog(activity);
            errorDlg.setIcon(R.drawable.at_risk_icon_big);
            errorDlg.setTitle(R.string.main_av_warnning_title_popup);
            errorDlg.setText(R.string.call_manager_warning_please_insert_a_number);
            errorDlg.setButtonText(R.string.common_OK);
            errorDlg.show();
        }
    }

    private void doBlock() {
        EditText editTextPhone = this.editTextPhone;
        // Only add-number and edit modes need a typed number: add-contact mode hides the phone
        // field and history mode prefills it. A null field or empty text shows the error and
        // leaves the screen open.
        if ((dialogType == DIALOG_TYPE_ADD_NUMBER || dialogType == DIALOG_TYPE_EDIT) &&
                (editTextPhone == null || (editTextPhone != null && editTextPhone.getText().toString().equals("")))) {
            createErrorDialog();
        }
        else {
            // The result is written onto the intent that started the activity, so the extras it
            // was launched with stay next to the new ones; finish() then returns it to the caller.
            Intent result = getActivity().getIntent();
            result.putExtras(getResultBundle());
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }

    /**
     * Reads every input widget, so it must only run after onCreateView has looked them up.
     */
    private Bundle getResultBundle() {
        Bundle b = new Bundle();
        b.putInt("type", dialogType);
        b.putLong("id", id);
        b.putString("number", editTextPhone.getText().toString());
        b.putString("name", editTextName.getText().toString());
        // blockcall is true when either call direction is checked, e.g. incoming on and outgoing
        // off gives blockcall true, incoming true, outgoing false.
        b.putBoolean("blockcall", checkBoxCallsIncoming.isChecked() || checkBoxCallsOutgoing.isChecked());
        b.putBoolean("blocksms", checkBoxSMSIncoming.isChecked());
        b.putBoolean("incoming", checkBoxCallsIncoming.isChecked());
        b.putBoolean("outgoing", checkBoxCallsOutgoing.isChecked());
        b.putBoolean("incomingSMS", checkBoxSMSIncoming.isChecked());
        b.putString("reason", editTextReason.getText().toString());
        return b;
    }

    public static AddNumberDialogFragment newInstance(AddNumberDialogListener listener, int dialogType) {
        return newInstance(listener, dialogType, null);
    }

    public static AddNumberDialogFragment newInstance(AddNumberDialogListener listener, int dialogType, String contactName) {
        // A contact name is allowed only in add-contact mode; passing one with any other type
        // throws IllegalArgumentException. The null from the two-argument overload passes for
        // every type.
        if (contactName != null && (dialogType != DIALOG_TYPE_ADD_CONTACT))
            throw new IllegalArgumentException();
        AddNumberDialogFragment retVal = new AddNumberDialogFragment();
        // Request code 1234 tags this fragment's results; the cast throws ClassCastException if
        // the listener is not a Fragment.
        retVal.setTargetFragment((Fragment) listener, 1234);
        AddNumberDialogFragment.contactName = contactName;
        retVal.dialogType = dialogType;
        return retVal;
    }

    public static AddNumberDialogFragment newInstance(AddNumberDialogListener listener, int dialogType, String uri, String contactName) {
        // This overload only accepts history mode; any other type throws IllegalArgumentException
        // before either static field is changed.
        if (dialogType != DIALOG_TYPE_ADD_HISTORY)
            throw new IllegalArgumentException();
        AddNumberDialogFragment retVal = new AddNumberDialogFragment();
        retVal.setTargetFragment((Fragment) listener, 1234);
        AddNumberDialogFragment.historyPhone = uri;
        AddNumberDialogFragment.contactName = contactName;
        retVal.dialogType = dialogType;
        return retVal;
    }

    public int getDialogType() {
        return dialogType;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The title is picked from the type held now. The intent's type is then read, and in edit
        // mode the title becomes menu_save, so an edit type that arrives only through the intent
        // still gets a save label.
        String title = getString(R.string.block);
        if(dialogType == DIALOG_TYPE_EDIT)
            title = getString(R.string.save);

        MenuItem item = menu.add(title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        Intent intent = getActivity().getIntent();
        dialogType = intent.getIntExtra("type", dialogType);

        if (dialogType == DIALOG_TYPE_EDIT) {
            item.setTitle(getString(R.string.menu_save));
        }
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                doBlock();
                // Returning false leaves the click unconsumed, so the framework may also pass it
                // on to onOptionsItemSelected.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Intent intent = getActivity().getIntent();

        // Intent extras replace what newInstance or setEditData set, but only when a "type" extra
        // is present; without one the fields keep their earlier values. In edit mode the phone
        // comes from "historyPhone" and the name from "contactDisplayName".
        if (intent.hasExtra("type")) {
            dialogType = intent.getIntExtra("type", DIALOG_TYPE_ADD_NUMBER);
            if(dialogType == DIALOG_TYPE_ADD_CONTACT){
                contactName = intent.getStringExtra("contactDisplayName");
            }
            else if(dialogType == DIALOG_TYPE_ADD_HISTORY){
                contactName = intent.getStringExtra("contactDisplayName");
                historyPhone = intent.getStringExtra("historyPhone");
            }
            else if(dialogType == DIALOG_TYPE_EDIT){
                id = intent.getLongExtra("id", 0);
                savedName = intent.getStringExtra("contactDisplayName");
                savedPhone = intent.getStringExtra("historyPhone");
                savedReason = intent.getStringExtra("reason");

                callsIncoming = intent.getBooleanExtra("incoming", false);
                callsOutgoing = intent.getBooleanExtra("outgoing", false);
                blockSms = intent.getBooleanExtra("blocksms", false);
            }
        }



        // Inflated with no parent, so the layout's root params are not resolved against a
        // container.
        fragmentView = inflater.inflate(R.layout.spamfilter_block_number_fragment,null);

        editTextPhone = (EditText)fragmentView.findViewById(R.id.editTextPhone);

        // Each text field sends one analytics event every time it gains focus, tagged with that
        // field's name; losing focus sends nothing.
        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus == true){
                    CydeRelApp.trackEvent(((CydeRelApp) getActivity().getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER),
                            "Call manager", "CM.AddManually", "CM.AddManually.Tap.PhoneN");
                }
            }
        });
        editTextName = (EditText)fragmentView.findViewById(R.id.editTextName);

        editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus == true){
                    CydeRelApp.trackEvent(((CydeRelApp) getActivity().getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER),
                            "Call manager", "CM.AddManually", "CM.AddManually.Tap.Name");
                }
            }
        });

        // In add-contact mode only the name is prefilled and the phone field is hidden, which is
        // why doBlock asks for no number there.
        if(dialogType == DIALOG_TYPE_ADD_CONTACT){
            editTextName.setText(contactName);
            editTextPhone.setVisibility(View.GONE);
        }
        else if(dialogType == DIALOG_TYPE_ADD_HISTORY){
            editTextPhone.setText(historyPhone);
            editTextName.setText(contactName);
        }
        editTextReason = (EditText) fragmentView.findViewById(R.id.SFEditTextReason);
        editTextReason.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus == true){
                    CydeRelApp.trackEvent(((CydeRelApp) getActivity().getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER),
                            "Call manager", "CM.AddManually", "CM.AddManually.Tap.Reason");
                }
            }
        });


        checkBoxCallsIncoming = (CheckBox)fragmentView.findViewById(R.id.checkBoxCallsInc);
        checkBoxCallsOutgoing = (CheckBox)fragmentView.findViewById(R.id.checkBoxCallsOut);
        checkBoxSMSIncoming = (CheckBox)fragmentView.findViewById(R.id.checkBoxSMSIn);

        int apiLevel = android.os.Build.VERSION.SDK_INT;

        // Edit mode copies the saved values into every text field and all three check boxes; a
        // null saved string leaves its field empty.
        if(dialogType == DIALOG_TYPE_EDIT){
            editTextPhone.setText(savedPhone);
            editTextName.setText(savedName);
            editTextReason.setText(savedReason);
            checkBoxCallsIncoming.setChecked(callsIncoming);
            checkBoxCallsOutgoing.setChecked(callsOutgoing);
            checkBoxSMSIncoming.setChecked(blockSms);
        }

        // Without this, onCreateOptionsMenu is not called and the Block/Save action never appears.
        setHasOptionsMenu(true);
        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button submits in the same way as the action item, so pressing it with
            // no number can show the error instead of leaving.
            case android.R.id.home:
                doBlock();
                return true;
        }
        return false;
    }

    /**
     * Stores edit-mode prefill values; they reach the widgets only when onCreateView runs with
     * dialogType DIALOG_TYPE_EDIT, and an intent whose "type" extra is edit replaces them.
     */
    public void setEditData(long id, String phone, boolean callsIncoming, boolean callsOutgoing, boolean smsIncoming, String name, String reason){
        this.id = id;
        this.savedPhone = phone;
        this.callsIncoming = callsIncoming;
        this.callsOutgoing = callsOutgoing;
        this.blockSms = smsIncoming;
        this.savedName = name;
        this.savedReason = reason;
    }

}

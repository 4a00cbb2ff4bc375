/*
 * Shows a dialog that collects a new four-digit PIN and, in TYPE_RESET mode, the current password
 * first. The listener lives in a static field set by newInstance, is replaced in onAttach when the
 * activity implements the interface, and is cleared in onDetach. The OK button runs verifyPIN and
 * passes the PIN to onDialogPositiveClick only if every check passes; the dialog is not dismissed
 * here, so the listener decides what happens next. The Cancel button and onCancel both report
 * onDialogNegativeClick with the current dialogType. dialogType is saved in the instance state and
 * restored in onCreateDialog, so a recreated fragment stays in reset mode.
 */
package com.cyderel.mobile.mobilesecurity.antitheft;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cyderel.mobile.mobilesecurity.R;

import java.util.regex.Pattern;

public class ResetPINPassDialog extends DialogFragment {
    /**
     * A listener for when events happen in the dialog.
     */
    public interface ResetPINDialogListener {
        void onDialogPositiveClick(ResetPINPassDialog dialog, String newPIN);
        boolean validatePassword(String pass);
        void onDialogNegativeClick(ResetPINPassDialog dialog, int dialogType);
    }

    public static ResetPINDialogListener mListener;
    public View rootView;

    public final static int TYPE_CREATE = 0;
    public final static int TYPE_RESET = 1;

    public int dialogType = TYPE_CREATE;

    public static ResetPINPassDialog newInstance(final ResetPINDialogListener listener, int type) {
        ResetPINPassDialog newFragment = new ResetPINPassDialog();
        mListener = listener;
        newFragment.dialogType = type;
        return newFragment;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets focus and an error
     * message. The password is checked only in TYPE_RESET mode, first for emptiness and then
     * through the listener's validatePassword. The PIN must then be present and in the right
     * format, and the confirmation must be present and equal.
     */
    private boolean verifyPIN(final EditText password, final EditText pin, final EditText pinConfirm){
        String dlgPIN = pin.getText().toString();
        String dlgPINConfirm = pinConfirm.getText().toString();

        if(dialogType == TYPE_RESET) {
            String dlgPassword = password.getText().toString();
            if (TextUtils.isEmpty(dlgPassword)) {
                password.requestFocus();
                password.setError(getResources().getString(R.string.att_attf_pin_error_enter_password));
                return false;
            } else {
                password.setError(null);
            }
            if (!mListener.validatePassword(dlgPassword)) {
                password.requestFocus();
                password.setError(getResources().getString(R.string.pass_invalid));
                return false;
            } else {
                password.setError(null);
            }
        }
        if (TextUtils.isEmpty(dlgPIN)) {
            pin.requestFocus();
            pin.setError(getResources().getString(R.string.att_attf_pin_error_enter_PIN));
            return false;
        } else {
            pin.setError(null);
        }
        // Needs exactly four digits from 0 to 9: "1234" passes, while "123", "12345" and "12a4"
        // fail with the format error.
        Pattern regex = Pattern.compile("^[0-9]{4}$");
        if(!regex.matcher(dlgPIN).matches()) {
            pin.requestFocus();
            pin.setError(getResources().getString(R.string.att_attf_pin_error_PIN_format));
            return false;
        }
        else {
            pin.setError(null);
        }
        if (TextUtils.isEmpty(dlgPINConfirm)) {
            pinConfirm.requestFocus();
            pinConfirm.setError(getResources().getString(R.string.att_attf_pin_error_confirm_PIN));
            return false;
        }
        else
        if(!dlgPIN.equals(dlgPINConfirm)) {
            pinConfirm.requestFocus();
            pinConfirm.setError(getResources().getString(R.string.att_attf_pin_error_nomatch));
            return false;
        }
        return true;
    }

    /**
     * An activity that is the listener takes the static field when the dialog attaches to it, as
     * after a rotation, and gives it up when the dialog detaches, so no destroyed one is kept.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ResetPINDialogListener)
            mListener = (ResetPINDialogListener) context;
    }

    @Override
    public void onDetach() {
        // The listener is cleared only when it is the host activity, so a listener passed to
        // newInstance that is not the activity is kept.
        if (mListener == getActivity())
            mListener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is read back under the same key in onCreateDialog.
        outState.putInt("dialogType", dialogType);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling the dialog, for example with Back, is reported the same way as the Cancel
        // button.
        mListener.onDialogNegativeClick(ResetPINPassDialog.this, dialogType);
    }

    /**
     * Builds the PIN create/reset dialog.
     */
    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        } else {
        }

        // The bundle is null on first creation, so the type set by newInstance stays in force. A
        // recreated fragment starts at TYPE_CREATE and gets its real type back from the bundle.
        if (savedInstanceState != null)
            dialogType = savedInstanceState.getInt("dialogType", dialogType);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        rootView = inflater.inflate(R.layout.antitheft_reset_pin_popup, null);
        TextView textViewTitle = (TextView)rootView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(dialogType == TYPE_RESET ? getResources().getString(R.string.att_attf_reset_pin) : getResources().getString(R.string.att_attf_create_pin));
        TextView textViewMessage = (TextView)rootView.findViewById(R.id.textViewMessage);
        textViewMessage.setText(dialogType == TYPE_RESET ? getResources().getString(R.string.att_attf_p2p_reset_desc) : getResources().getString(R.string.att_attf_p2p_desc));

        final EditText etPassword = (EditText) rootView.findViewById(R.id.att_p2p_pin_password);
        // In create mode the password field is hidden; verifyPIN never reads it in that mode, so
        // its content does not matter.
        if(dialogType != TYPE_RESET)
            etPassword.setVisibility(View.GONE);
        final EditText etPIN = (EditText) rootView.findViewById(R.id.att_p2p_pin);
        final EditText etPINConfirm = (EditText) rootView.findViewById(R.id.att_p2p_pin_confirm);

        // set OnClickLister on CLOSE BUTTON
        Button closeButton = (Button) rootView.findViewById(R.id.cancel_button);
        closeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mListener.onDialogNegativeClick(ResetPINPassDialog.this, dialogType);
            }
        });

        // Focus goes to the first field the user has to fill in for this mode.
        if(dialogType == TYPE_RESET) {
            etPassword.setFocusableInTouchMode(true);
            etPassword.requestFocus();
        }
        else {
            etPIN.setFocusableInTouchMode(true);
            etPIN.requestFocus();
        }

        Button okButton = (Button) rootView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // On failure verifyPIN has already marked the bad field, so nothing is sent and
                // the dialog stays open.
                if(verifyPIN(etPassword, etPIN, etPINConfirm))
                    mListener.onDialogPositiveClick(ResetPINPassDialog.this, etPIN.getText().toString());
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(rootView);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}

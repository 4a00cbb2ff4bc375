package com.cyderel.mobile.mobilesecurity.antitheft;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;

/**
 * Password prompt whose results go to the static listener. Neither button dismisses the dialog, so
 * the listener decides when it closes.
 */
public class ConfirmPassDialog extends DialogFragment {
    /**
     * A listener for when events happen in the dialog.
     */
    public interface ConfirmPassDialogListener {
        void onDialogPositiveClick(ConfirmPassDialog dialog, String dlgPassword, int dialogType);

        void onDialogNegativeClick(ConfirmPassDialog dialog, int dialogType);
    }

    /**
     * This is static, so the latest newInstance call sets the listener for every instance,
     * including one the framework recreates.
     */
    public static ConfirmPassDialogListener mListener;
    public View rootView;

    public final static int TYPE_ATT = 0;
    public final static int TYPE_ATT_P2P = 1;
    public final static int TYPE_UNINSTALL = 2;

    public int dialogType = TYPE_ATT;

    public static ConfirmPassDialog newInstance(final ConfirmPassDialogListener listener) {
        return newInstance(listener, TYPE_ATT);
    }

    /**
     * The type is also kept in CydeRelApp.confirmPassDialogType, and onCreateDialog reads it
     * back from there. A recreated fragment starts with dialogType at TYPE_ATT and would otherwise
     * lose the type.
     */
    public static ConfirmPassDialog newInstance(final ConfirmPassDialogListener listener, int type) {
        CydeRelApp.confirmPassDialogType = type;
        ConfirmPassDialog newFragment = new ConfirmPassDialog();
        mListener = listener;

        newFragment.dialogType = type;
        return newFragment;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // A back press or a touch outside is reported the same way as the cancel button.
        mListener.onDialogNegativeClick(ConfirmPassDialog.this, dialogType);
    }

    /**
     * Builds the password confirmation dialog.
     */
    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        //noinspection ConstantConditions
        dialogType = CydeRelApp.confirmPassDialogType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        } else {
        }

        FragmentActivity activity = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        rootView = inflater.inflate(R.layout.antitheft_password_request_popup, null);

        TextView textViewMessage = (TextView)rootView.findViewById(R.id.textViewMessage);
        // For TYPE_ATT the message text from the layout is left as it is.
        if(dialogType == TYPE_ATT_P2P) {
            textViewMessage.setText(R.string.att_attf_request_pass_p2p_desc);
        }
        else if(dialogType == TYPE_UNINSTALL) {
            textViewMessage.setText(R.string.att_attf_request_pass_uninstall_desc);
        }

        // set OnClickLister on BUTTON
        Button cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mListener.onDialogNegativeClick(ConfirmPassDialog.this, dialogType);
            }
        });

        final EditText text = (EditText) rootView.findViewById(R.id.edit_password);
        text.setFocusableInTouchMode(true);
        text.requestFocus();
        text.setTransformationMethod(PasswordTransformationMethod.getInstance());

        Button loginButton = (Button) rootView.findViewById(R.id.ok_button);
        loginButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The entered text is passed on unchecked and may be empty, so checking it is up
                // to the listener.
                mListener.onDialogPositiveClick(ConfirmPassDialog.this, text.getText().toString(), dialogType);
            }
        });

        // Create the AlertDialog object and return it; it is only given the view, so cancelable
        // and the listeners keep the Builder's defaults.
        return new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).setView(rootView).create();
    }
}

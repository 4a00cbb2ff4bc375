// PLACEHOLDER (branch issue5 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here; the anti-theft issue (12) mends it. Only what CreatePopupWindowMenu
// calls.
package com.cyderel.mobile.mobilesecurity.antitheft;

import androidx.fragment.app.DialogFragment;

public class ConfirmPassDialog extends DialogFragment {
    public static final int TYPE_UNINSTALL = 2;

    public interface ConfirmPassDialogListener {
        void onDialogPositiveClick(ConfirmPassDialog dialog, String password, int dialogType);

        void onDialogNegativeClick(ConfirmPassDialog dialog, int dialogType);
    }

    public static ConfirmPassDialog newInstance(ConfirmPassDialogListener listener, int type) {
        return new ConfirmPassDialog();
    }
}

package com.cyderel.mobile.mobilesecurity.antitheft;
// PLACEHOLDER for another area's class (branch issue3 only; drop at merge)
public class ConfirmPassDialog extends androidx.fragment.app.DialogFragment {
    public interface ConfirmPassDialogListener {
        void onDialogPositiveClick(ConfirmPassDialog dialog, String dlgPassword, int dialogType);
        void onDialogNegativeClick(ConfirmPassDialog dialog, int dialogType);
    }
    public final static int TYPE_UNINSTALL = 2;
    public static ConfirmPassDialog newInstance(ConfirmPassDialogListener l, int t) { return new ConfirmPassDialog(); }
}

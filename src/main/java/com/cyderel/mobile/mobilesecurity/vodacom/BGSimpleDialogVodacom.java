/*
 * Wraps a title-less Dialog that uses one of two layouts: an error layout or a
 * subscription-confirmed layout. The constructors pick the layout, find its icon, message and
 * button views, and wire the click handlers. The public setters then restyle those same views. The
 * error layout's close button either dials a support number or opens a support chat page,
 * depending on the error code. Some buttons finish the host, so the host Context must be an
 * Activity.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.mobile.mobilesecurity.R;

public class BGSimpleDialogVodacom {

    public Dialog dialog;
    public TextView messageView;
    public Button primaryButton;
    public ImageView iconView;
    public Context context;
    public Button closeButton;
    public VodacomSubscriptionConfirmation vodaSubs;

    /**
     * Sets the message in both modes. This differs from the three-argument constructor below,
     * which sets it only in error mode.
     */
    public BGSimpleDialogVodacom(Context context, String textView, boolean errorDialog, int errorCode) {
        this.InitDialog(context, errorDialog, errorCode);
        this.setText(textView);
    }

    /**
     * Must run before any setter, because every setter uses views assigned here. Which views these
     * are depends on the layout chosen.
     */
    private void InitDialog(Context context, boolean errorDialog, int errorCode) {
        this.context = context;
        this.dialog = new Dialog(this.context);
        // Android requires the no-title feature to be requested before setContentView; requesting
        // it after content is added throws.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (errorDialog) {
            this.dialog.setContentView(R.layout.alert_dialog_error_activate_subscription_v2);
            this.iconView = this.dialog.findViewById(R.id.iv_icon_alert_2);
            this.messageView = this.dialog.findViewById(R.id.tv_error_message);
            this.primaryButton = this.dialog.findViewById(R.id.tv_cancel_vodacom_alert_dialog);
            closeButton = this.dialog.findViewById(R.id.btn_close_2);

            // When the host is a VodacomSubscriptionConfirmation, the button sends the user back
            // to phone verification and finishes the host with a fade. For any other host it only
            // dismisses the dialog.
            this.primaryButton.setOnClickListener(v -> {
                if (context instanceof VodacomSubscriptionConfirmation) {
                    Intent phoneVerificationActivity = new Intent(context, PhoneVerificationActivityVodacom.class);
                    this.context.startActivity(phoneVerificationActivity);
                    ((Activity) this.context).finish();
                    ((VodacomSubscriptionConfirmation) this.context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    this.dialog.dismiss();
                } else {
                    this.dialog.dismiss();
                }

            });

            // Because && binds tighter than ||, this reads as (57 ≤ code ≤ 73) or code 500. For
            // example, code 60 or 500 dials support, while code 74 or -1 takes the chat branch.
            if (errorCode >= 57 && errorCode <= 73 || errorCode == 500) {
                closeButton.setOnClickListener(v -> {
                    if (this.dialog.isShowing()) {
                        this.dialog.dismiss();
                    }
                    openDialingSupportPhone();
                });
            } else {
                // Relabels the close button. Its click opens the support chat page and leaves both
                // the dialog and the host open.
                closeButton.setText(context.getResources().getString(R.string.vodacom_call_cyderel_label));
                closeButton.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://support.vendor.example/Main/Chat/frmClientChat.aspx?config=0"));
                    context.startActivity(intent);
                });
            }

        } else {
            // In confirmation mode, OK moves on to ChangeEmailAccount. The cast means the host
            // must be an AppCompatActivity.
            this.dialog.setContentView(R.layout.alert_dialog_confirm_subscription);
            this.iconView = this.dialog.findViewById(R.id.iv_green);
            this.primaryButton = this.dialog.findViewById(R.id.btn_OK);
            this.messageView = this.dialog.findViewById(R.id.tv_subscription_activated);
            this.primaryButton.setOnClickListener((v) -> {
                this.dialog.dismiss();
                Intent changeEmailAccount = new Intent(this.context, ChangeEmailAccount.class);
                this.context.startActivity(changeEmailAccount);
                ((AppCompatActivity) this.context).finish();
            });
        }
    }


    /**
     * ACTION_DIAL only pre-fills the dialer and needs no call permission. The host is finished
     * afterwards, so the context must be an Activity.
     */
    private void openDialingSupportPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:555 0100"));
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public void setButtonText(int rStringId) {
        this.primaryButton.setText(rStringId);
    }

    public void setButtonText(String text) {
        this.primaryButton.setText(text);
    }

    public void setIcon(int rDrawableId) {
        this.iconView.setBackgroundResource(rDrawableId);
    }

    public void setOnButtonClickListener(View.OnClickListener click) {
        this.primaryButton.setOnClickListener(click);
    }

    public void setText(int stringId) {
        this.messageView.setText(stringId);
    }

    public void setText(String stringId) {
        this.messageView.setText(stringId);
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    /**
     * Passes -1 as the error code, so an error dialog built here always gets the chat branch. In
     * confirmation mode the message is not set, so the layout keeps its own text.
     */
    public BGSimpleDialogVodacom(Context context, String confirmationMessage, boolean b) {
        this.InitDialog(context, b, -1);
        if (b) {
            this.setText(confirmationMessage);
        }
    }
}

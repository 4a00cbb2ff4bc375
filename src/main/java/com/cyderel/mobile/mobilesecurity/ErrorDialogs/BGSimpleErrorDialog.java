/*
 * Builds a title-less, single-button error Dialog from its layout and keeps the looked-up views in
 * public fields. What the close button does depends on the Context passed in: for the license-key
 * popup activity, closing also opens the main activity and finishes the popup, and for any other
 * context it only dismisses. The all-in-one constructors fill icon, title, text and button label
 * in one step, but the caller still has to call show.
 */
package com.cyderel.mobile.mobilesecurity.ErrorDialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.account.gui.PopupLicenseKey;

public class BGSimpleErrorDialog {

	public Dialog dialog;

	public ImageView iconView;
	public TextView titleView;
	public TextView textView;
	public Button closeButton;

	public Context context;

	private void InitDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bg_simple_error_dialog);
		iconView = (ImageView)dialog.findViewById(R.id.info_icon);
		titleView = (TextView) dialog.findViewById(R.id.info_status);
		textView = (TextView) dialog.findViewById(R.id.info_text);
		closeButton = (Button) dialog.findViewById(R.id.close_button);

		// The instanceof check runs once, during construction, so the close behaviour is fixed for
		// this dialog unless setOnButtonClickListener later replaces it.
		if (context instanceof PopupLicenseKey) {
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed before its owning activity is finished, because a
					// dialog still showing when its activity finishes leaks its window.
					dialog.dismiss();
					Intent i = new Intent(BGSimpleErrorDialog.this.context, CyderelMobileInternetSecurityActivity.class);
					BGSimpleErrorDialog.this.context.startActivity(i);
					((AppCompatActivity) BGSimpleErrorDialog.this.context).finish();
				}
			});
		} else {
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	public BGSimpleErrorDialog(Context context) {
		InitDialog(context);
	}

	public BGSimpleErrorDialog(Context context, int iconResId, int titleStringResId, int textResId, int buttonTextResId) {
		InitDialog(context);

		setIcon(iconResId);
		setTitle(titleStringResId);
		setText(textResId);
		setButtonText(buttonTextResId);
	}

	/**
	 * String variant of the all-in-one constructor; its last argument is shown as the literal
	 * button label.
	 */
	public BGSimpleErrorDialog(Context context, int iconResId, String title, String text, String buttonTextResId) {
		InitDialog(context);

		setIcon(iconResId);
		setTitle(title);
		setText(text);
		setButtonText(buttonTextResId);
	}

	public void dismiss () {
		dialog.dismiss();
	}

	public void setButtonText(int text) {
		closeButton.setText(text);
	}

	public void setIcon(int resourceId) {
		iconView.setBackgroundResource(resourceId);
	}

	/**
	 * Replaces whatever close handler InitDialog installed, including the license-key navigation,
	 * so the caller's listener has to dismiss the dialog itself if it should close.
	 */
	public void setOnButtonClickListener(OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	public void setText(int text) {
		textView.setText(text);
	}

	public void setTitle (int text) {
		titleView.setText(text);
	}

	public void show () {
		dialog.show();
	}

	public void setButtonText(String text) {
		closeButton.setText(text);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTitle (String text) {
		titleView.setText(text);
	}
}

/*
 * Wraps a title-less Dialog built from the two-button layout and keeps its icon, title, body and
 * both buttons in public fields. The constructor inflates the layout and looks up every view, so
 * any setter can be used right after construction and before show. Both buttons start out only
 * dismissing the dialog until a caller installs its own listener, and each text setter accepts
 * either a string resource id or a plain String.
 */
package com.cyderel.mobile.mobilesecurity.ErrorDialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.R;

public class BGSimple2ButtonsDialog {

	public Dialog dialog;
	
	public ImageView iconView;
	public TextView titleView;
	public TextView textView;
	public Button leftButton;
	public Button rightButton;
	
	public Context context;
	
	private void InitDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context);
		// The no-title feature has to be requested before setContentView, because the framework
		// refuses window feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bg_simple_2_buttons_dialog);
		iconView = (ImageView)dialog.findViewById(R.id.info_icon);
		titleView = (TextView) dialog.findViewById(R.id.info_status);
		textView = (TextView) dialog.findViewById(R.id.info_text);
		leftButton = (Button) dialog.findViewById(R.id.left_button);
		rightButton = (Button) dialog.findViewById(R.id.right_button);

		// These default handlers only close the dialog; a listener passed to
		// setOnLeftButtonClickListener or setOnRightButtonClickListener replaces the handler
		// outright, so that listener must call dismiss itself if the dialog should close.
		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		rightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	public BGSimple2ButtonsDialog(Context context) {
		InitDialog(context);
	}
	
	public void dismiss () {
		dialog.dismiss();
	}
	
	/**
	 * Applies the drawable as the image view's background, not as its image source.
	 */
	public void setIcon(int resourceId) {
		iconView.setBackgroundResource(resourceId);
	}
	
	public void setLeftButtonText(int text) {
		leftButton.setText(text);
	}
	
	public void setOnLeftButtonClickListener(OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}
	
	public void setOnRightButtonClickListener(OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}
	
	public void setRightButtonText(int text) {
		rightButton.setText(text);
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

	public void setLeftButtonText(String text) {
		leftButton.setText(text);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTitle (String text) {
		titleView.setText(text);
	}
}

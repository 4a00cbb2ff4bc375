/*
 * Offers the actions left once the license has expired: renew, enter a license key and change
 * user, with the three buttons wired differently for ISP builds and other builds. For ISP builds,
 * the change-user button is hidden, and the license-key button takes over its label and its job of
 * erasing the stored user and opening login; renew opens a fixed renewal URL. Otherwise, renew
 * fills the stored user name into the shop URL template, the license-key button opens the
 * license-key popup, and change user logs out to the login screen. The popup menu and action bar
 * are set up after all the buttons.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.core.CreatePopupWindowMenu;
import com.cyderel.mobile.mobilesecurity.core.CreateUpActionBar;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginActivity;

public class AccountExpiredActivity extends FragmentActivity {
	
	/**
	 * The "[EMAIL]" marker in this template is replaced with the stored user name when renew is
	 * tapped; the rest of the string goes to the browser unchanged.
	 */
	public static String shopUrlTemplate = AccountWebServiceURL.BACKEND_URL_BASE + "url=https%3A%2F%2Fwww.vendor.example%2Fshop%2Fcustomizeproduct%2F%3F%26trial%3D1%26email%3D[EMAIL]%26pid%3D32%26offer%3Dtr50ms";
	
	
	public CreatePopupWindowMenu popupWindow;
	
	public CreateUpActionBar actionBar = CreateUpActionBar.getInstance();
	
	public Context context;
	
	public void goBack(View v) {
		popupWindow.goBack(v);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!CydeRelApp.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Stored for the click listeners below, which pass it to LicenseTools.
		context = this;

		setContentView(R.layout.activity_account_expired);

		Button buttonRenewLicense = (Button) findViewById(R.id.renew_license_button);
		Button buttonEnterLicenseKey = (Button) findViewById(R.id.add_license_key_button);
		Button buttonChangeUser = (Button) findViewById(R.id.button_change_user);

		if (AccountWebServiceUtils.isISP) {
			buttonChangeUser.setVisibility(View.GONE);
			// Copies the change-user label onto this button so it reads as change user, matching
			// the logout handler attached to it next.
			buttonEnterLicenseKey.setText(buttonChangeUser.getText());
			buttonEnterLicenseKey.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored user is erased before login starts, and finish removes this
					// screen from the back stack, so pressing back on the login screen cannot
					// return to the expired screen.
					LicenseTools.eraseCurrentUserStored(context);
					Intent intent = new Intent(AccountExpiredActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});

			// For ISP - Show shop URL
			buttonRenewLicense.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(AccountWebServiceURL.shopRenewUpgradeUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		} else {
			buttonEnterLicenseKey.setOnClickListener(v -> {
				//close this module after any button click
				Intent intenEnterLicense = new Intent(AccountExpiredActivity.this, PopupLicenseKey.class);

				startActivity(intenEnterLicense);
				// Finishing right after starting the popup removes this screen from the back
				// stack, so leaving the popup does not come back here.
				finish();
			});

			// For other markets - buy Variant
			// Build url from placeholders
			buttonRenewLicense.setOnClickListener(v -> {
				String email = LicenseTools.getUserNameStored(context);

				StringBuilder shopUrl = new StringBuilder(shopUrlTemplate);
				// indexOf finds the first marker, and replace swaps exactly 7 characters, the
				// length of "[EMAIL]". A 5-character stored name therefore makes the URL 2
				// characters shorter, and the text after the marker is kept as is.
				int index = shopUrl.indexOf("[EMAIL]");
				shopUrl.replace(index, index + 7, email);

				Uri uri = Uri.parse(shopUrl.toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			});

			// Handle single Change user button
			buttonChangeUser.setOnClickListener(v -> {
				LicenseTools.eraseCurrentUserStored(context);
				Intent intent = new Intent(AccountExpiredActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			});
		}
		
		popupWindow = new CreatePopupWindowMenu(this, getApplicationContext());
		popupWindow.createPopupWindowMenu();
		popupWindow.attachListenerToSettingsButton();
		
		// The title here is a literal string rather than a string resource like the one
		// AccountActivity passes.
		actionBar.setupActionBar(this, "ExpiredLicense", true);
	}
	
	public void sendMessage(View v){
		popupWindow.attachListenerToSettingsButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Same menu-key toggle as the account screen; without a settings button in the layout,
			// only the default handling below runs.
			ImageButton btn_settings = (ImageButton) findViewById(R.id.settings_button);
			if (btn_settings != null) {
				if (!popupWindow.isShowing()) {
					popupWindow.showPopupMenu(btn_settings);
				} else {
					popupWindow.dissmisPopup();
				}
			}
		}
		//Let Activity to handle other Key Down events too
		return super.onKeyDown(keyCode, event);
	}
}

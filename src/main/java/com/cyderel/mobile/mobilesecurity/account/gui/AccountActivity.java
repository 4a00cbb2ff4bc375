/*
 * Shows the stored account user name and a license-key entry, locking portrait orientation except
 * on tablets. For ISP builds, tapping the user name opens the account page in a browser; otherwise
 * it opens an in-app web view. The license-key row opens the license-key popup and is hidden for
 * ISP builds. onCreate creates and wires the settings popup menu, so it must run before goBack,
 * sendMessage or the menu-key handler use popupWindow.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.core.CreatePopupWindowMenu;
import com.cyderel.mobile.mobilesecurity.core.CreateUpActionBar;

public class AccountActivity extends FragmentActivity {

	public CreatePopupWindowMenu popupWindow;

	/**
	 * Assigned when the activity object is constructed, before onCreate runs, so it is already
	 * available there.
	 */
	public CreateUpActionBar actionBar = CreateUpActionBar.getInstance();





	public void goBack(View v) {
		popupWindow.goBack(v);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), CyderelMobileInternetSecurityActivity.class);		
		// Follows the same back-navigation rule as the About screen: clear-top and single-top
		// return to an existing main activity unless isMBK is set, in which case the activity only
		// finishes.
		if (!AccountWebServiceUtils.isMBK) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!CydeRelApp.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_account);

		TextView loggedAccount = (TextView) findViewById(R.id.logged_account_view);
		TextView licenseKey = (TextView) findViewById(R.id.license_key_view);

		String email = LicenseTools.getUserNameStored(this);
		loggedAccount.setText(email);

		if (AccountWebServiceUtils.isISP) {
			loggedAccount.setOnClickListener(view -> {
				Uri uri = Uri.parse(AccountWebServiceURL.myAccountUrl);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			});
		} else {
			loggedAccount.setOnClickListener(view -> {
				Intent intent = new Intent(AccountActivity.this, AccountWebView.class);
				startActivity(intent);
			});
		}

		// The listener is attached even for ISP builds; the row is hidden just below in that case,
		// so it cannot be tapped.
		licenseKey.setOnClickListener(view -> {
			Intent intent = new Intent(AccountActivity.this, PopupLicenseKey.class);
			startActivity(intent);
		});

		// Hide the license key entry for ISP accounts
		if (AccountWebServiceUtils.isISP) {
			licenseKey.setVisibility(View.GONE);
		}

		popupWindow = new CreatePopupWindowMenu(this, getApplicationContext());
		popupWindow.createPopupWindowMenu();
		popupWindow.attachListenerToSettingsButton();

		actionBar.setupActionBar(this,getResources().getString(R.string.menu_account),false);
	}

	public void sendMessage(View v){
		popupWindow.attachListenerToSettingsButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the settings popup, anchored at the settings button. If
		// the layout has no such button, this block does nothing and only the default key handling
		// below runs.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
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

/*
 * Shows the installed version name on a portrait-locked About screen and reads it from the package
 * manager. If that lookup fails, the version field is hidden and the error is logged. Back
 * navigation either returns to the main activity or only finishes, depending on the isMBK flag.
 * The popup-menu helper created in onCreate serves goBack and sendMessage.
 */
package com.cyderel.mobile.mobilesecurity.about.gui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.core.CreatePopupWindowMenu;
import com.cyderel.utils.logging.ExceptionManager;

public class AboutActivity extends AppCompatActivity {
	public TextView versionView;	
	public CreatePopupWindowMenu popupWindow;
	
	public void goBack(View v) {
		popupWindow.goBack(v);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), CyderelMobileInternetSecurityActivity.class);		
		// When isMBK is false, CLEAR_TOP with SINGLE_TOP brings an existing main activity to the
		// front and removes everything above it, instead of stacking a new copy. When it is true,
		// finishing alone returns to whatever screen lies below.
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
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		popupWindow = new CreatePopupWindowMenu(this, getApplicationContext());
		versionView = (TextView) findViewById(R.id.AtvVersion);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionView.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup hides the field rather than leaving it empty or showing placeholder
			// text.
			versionView.setVisibility(View.GONE);
			ExceptionManager.LogErrorM(e);
		}
		
	}
	
	public void sendMessage(View v){
		popupWindow.attachListenerToSettingsButton();
	}

}

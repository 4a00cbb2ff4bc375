/*
 * Parental control upgrade screen with an upgrade button and an add-key button, whose behaviour
 * depends on AccountWebServiceUtils.isISP. In ISP mode, add-key clears the stored user, opens
 * LoginActivity and finishes, and upgrade opens the shop URL in a browser. Otherwise both buttons
 * log analytics events, add-key opens PopupLicenseKey, and upgrade starts InAppPurchase for a
 * result. onActivityResult closes the screen only when that request comes back with
 * UPGRADE_FINISH_CODE.
 */
package com.cyderel.mobile.mobilesecurity.parental.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.InAppPurchase;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.account.gui.PopupLicenseKey;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginActivity;

public class ParentalUpgradeActivity extends Activity  {

	/**
	 * Request code and result code pair: the purchase screen has to set 3215 as its result for
	 * this screen to close.
	 */
	public static final int UPGRADE_RETURN_CODE		= 3214;
	public static final int UPGRADE_FINISH_CODE		= 3215;

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result, such as a cancelled purchase, leaves the screen open.
		if(requestCode == UPGRADE_RETURN_CODE && resultCode == UPGRADE_FINISH_CODE)
			finish();
	}
	
	@Override
	public void onBackPressed() {
		// The event is recorded before super finishes the activity.
		CydeRelApp.trackEvent(((CydeRelApp)getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Parental Control", "Parental Control Free", "PAC.Back");
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parental_upgrade_screen);
		
		Button upgradeButton = (Button)findViewById(R.id.parental_upgrade_premium);
		Button addKey = (Button)findViewById(R.id.parental_add_key);
		
		if(AccountWebServiceUtils.isISP){
			
			addKey.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// The stored user is erased before LoginActivity starts, so login begins with
					// no saved user, and finish removes this screen from the stack.
					LicenseTools.eraseCurrentUserStored(ParentalUpgradeActivity.this);
					startActivity(new Intent(ParentalUpgradeActivity.this, LoginActivity.class));
					finish();
				}
			});
			
			upgradeButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Uri uri = Uri.parse(AccountWebServiceURL.shopRenewUpgradeUrl);
					Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(webIntent);
				}
			});
		}
		else{
		
		addKey.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				CydeRelApp.trackEvent(((CydeRelApp)getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Parental Control", "Parental Control Free", "PAC.Free.Button.LicenseKey");
				Intent intent = new Intent(ParentalUpgradeActivity.this, PopupLicenseKey.class);
				// Marks the license key popup as opened by a user who is already logged in.
				intent.putExtra("loggedin", true);
				startActivity(intent);
			}
		});
		
		upgradeButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v){
				CydeRelApp.trackEvent(((CydeRelApp)getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Parental Control", "Parental Control Free", "PAC.Free.Button.UpGrade");
				Intent webIntent;
				
				webIntent  = new Intent(ParentalUpgradeActivity.this, InAppPurchase.class);
				// Started for a result so that onActivityResult can close this screen after a
				// finished purchase.
				startActivityForResult(webIntent, UPGRADE_RETURN_CODE);
			}
		});
		}
	}	
}

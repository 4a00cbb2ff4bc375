/*
 * Shows the parental control status screen: each time the activity resumes, renderUI reads
 * ParentalControllSettings and paints the status strip and the three hint views for the enabled or
 * disabled state. onCreate inflates the layout, builds the popup menu helper and caches the hint
 * views, and those fields must exist before onResume renders. When parental control is enabled,
 * onCreate also asks for location and storage permission if either is missing. Back and the action
 * bar home item both open the main activity, and only Back also records an analytics event and
 * finishes this screen.
 */
package com.cyderel.mobile.mobilesecurity.parental.gui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.core.CreatePopupWindowMenu;
import com.cyderel.mobile.mobilesecurity.customviews.HeaderView;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;
import com.cyderel.mobile.mobilesecurity.settings.ParentalControllSettings;

public class ParentalActivity extends AppCompatActivity{
	public HeaderView headerView;
	public TextView secondHintView;
	public TextView bottomHintView;
	
	public CreatePopupWindowMenu popupWindow;
	
	/**
	 * Paints the shared status container in the enabled look; the views are looked up on every
	 * call rather than cached.
	 */
	private void setupGreenIconOnParentalControl() {
		LinearLayout green = (LinearLayout) this.findViewById(R.id.pac_status_container);
		ImageView imageView = (ImageView) this.findViewById(R.id.pac_status_image);
		TextView linstText = (TextView) this.findViewById(R.id.pac_status_text);
		
		imageView.setImageResource(R.drawable.pac_check_ok);
		linstText.setText(getString(R.string.pac_enabled));
		green.setBackgroundResource(R.color.parental_status_enabled_color);
	}
	
	/**
	 * Mirror of the enabled painter, using the same three views with the off icon, disabled text
	 * and disabled colour.
	 */
	private void setupRedIconOnParentalControl() {
		LinearLayout red = (LinearLayout) this.findViewById(R.id.pac_status_container);
		ImageView imageView = (ImageView) this.findViewById(R.id.pac_status_image);
		TextView linstText = (TextView) this.findViewById(R.id.pac_status_text);
		
		imageView.setImageResource(R.drawable.pac_check_off);
		linstText.setText(getString(R.string.pac_disabled));
		red.setBackgroundResource(R.color.parental_status_disabled_color);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // Ignore the MENU key.
	     if (keyCode == KeyEvent.KEYCODE_MENU) {
	         return true;
	     }
	     return super.onKeyDown(keyCode, event);
	}
	    
	/**
	 * Key-up is consumed as well, so neither half of a MENU press reaches the base class.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Ignore the MENU key.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	        return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Relies on popupWindow, which is only assigned in onCreate.
	 */
	public void goBack(View v){
		popupWindow.goBack(v);
	}
	
	
	@Override
	public void onBackPressed() {
		popupWindow.onBackPressed();
		CydeRelApp.trackEvent(((CydeRelApp)getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Parental Control", "Parental Control", "PAC.Back");
		Intent intent = new Intent(this, CyderelMobileInternetSecurityActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On tablets the activity transition animation is switched off; onPause does the same on
		// the way out.
		if (CydeRelApp.isTablet(this))
			overridePendingTransition(0, 0);
		setContentView(R.layout.activity_parental);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setElevation(22);
		// goBack, onBackPressed and sendMessage all delegate to this helper.
		popupWindow = new CreatePopupWindowMenu(this, getApplicationContext());

		
		// Cached in fields because renderUI rewrites them on every resume, and onCreate always
		// runs before onResume.
		headerView = (HeaderView)findViewById(R.id.tv_parental_hint1);
		secondHintView = (TextView)findViewById(R.id.tv_parental_hint2);
		bottomHintView = (TextView)findViewById(R.id.tv_parental_hint_bottom);	

		ParentalControllSettings settings = ParentalControllSettings.getInstance(this);
		// Both permissions are requested together under request code 123 whenever either is
		// missing, and only while parental control is enabled.
		if(settings.isEnabled())
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE},
						123);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.parental, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home opens the main activity without finishing this one; Help passes this class's simple
		// name as "callerActivity". Both cases still fall through to super.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, CyderelMobileInternetSecurityActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_help:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			helpIntent.putExtra("callerActivity", ParentalActivity.class.getSimpleName());
			startActivity(helpIntent);
			break;
		}
	
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (CydeRelApp.isTablet(this))
			overridePendingTransition(0, 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The shared tile controller is bound to this activity and tile 3 is selected before
		// rendering.
		CydeRelApp.mainTilesController.BindActivity(this);
		CydeRelApp.mainTilesController.SetSelectedTile(3);
		// Re-rendering on each resume makes a changed enabled flag show up when the user returns
		// to this screen.
		renderUI();
	}
	
	
	
	public void renderUI() {
		
		ParentalControllSettings settings = ParentalControllSettings.getInstance(this);
		
		if (settings.isEnabled()) {
			setupGreenIconOnParentalControl();
			
			headerView.setTitle(getString(R.string.label_parental_hint1_enabled));
			secondHintView.setText(getString(R.string.label_parental_hint2_enabled));
			bottomHintView.setText(getString(R.string.pac_hint_disable));
		}
		else {
			setupRedIconOnParentalControl();
			
			headerView.setTitle(getString(R.string.label_parental_hint1_disabled));
			secondHintView.setText(getString(R.string.label_parental_hint2_disabled));
			bottomHintView.setText(getString(R.string.pac_hint_enable));
		}	
		
	}
	
	
	/**
	 * Only attaches a listener to the popup's settings button; it opens nothing directly.
	 */
	public void sendMessage(View v){
		popupWindow.attachListenerToSettingsButton();
	}
	
	
}

/*
 * Shows the expired-license screen and sends the user on to add a key, buy or renew, or log in as
 * someone else. onCreate wires the three buttons according to AccountWebServiceUtils.isISP: in ISP
 * mode the change-user button is hidden and the add-license button takes over its label and
 * action, and renewal opens shopRenewUpgradeUrl instead of the trial purchase link. A popup
 * settings menu and the shared action bar are set up after the buttons. The menu key toggles that
 * popup. A GCMInit is created in every onResume and destroyed in onPause, so each visible period
 * has its own instance.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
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
import com.cyderel.mobile.mobilesecurity.gcm.GCMInit;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginActivity;

/***
 * Expired license/
 * 
 */
public class AccountFreemiumActivity extends FragmentActivity
{
    /**
     * Shared singleton instance, so setupActionBar in onCreate configures it for this activity
     * each time the screen is created.
     */
    public CreateUpActionBar actionBar = CreateUpActionBar.getInstance();
    public ProgressDialog spinnerDialog;

    public CreatePopupWindowMenu popupMenu;   
    /**
     * The "[EMAIL]" token appears once in this URL and is replaced on every renew click with a
     * copy of the string, so the static value itself keeps the token.
     */
    public static String trialPurchaseUrl = AccountWebServiceURL.BACKEND_URL_BASE +
 			"url=https%3A%2F%2Fwww.shop.example%2Fshop%2Fcustomizeproduct%2F%3F%26trial%3D1%26email%3D[EMAIL]%26pid%3D32%26offer%3Dtr50ms";

    public GCMInit gcmInit;
    public Context context;
    
    public static Handler handler;		
    
    public static Handler getHandler() {
		return handler;
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// Phones are locked to portrait; tablets keep whatever orientation the system chooses.
		if(!CydeRelApp.isTablet(this)){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        // The anonymous listeners below use this field because inside them "this" is the listener,
        // not the activity.
        this.context = this;
        setContentView(R.layout.activity_account_freemium);  
        
        final Button addLicenseKeyBtn = (Button) findViewById(R.id.add_license_key_button);
        final Button renewLicenseBtn = (Button) findViewById(R.id.renew_license_button);
        final Button changeUserBtn = (Button) findViewById(R.id.button_change_user);
        
        // ISP mode: the add-license button shows the change-user label and runs the change-user
        // action (erase the stored user, open login, finish).
        if(AccountWebServiceUtils.isISP){
        	changeUserBtn.setVisibility(View.GONE);
        	addLicenseKeyBtn.setText(changeUserBtn.getText());
        	addLicenseKeyBtn.setOnClickListener((v)->{
        		LicenseTools.eraseCurrentUserStored(context);
        		startActivity(new Intent(this,LoginActivity.class));
        		// Finishing removes this screen, so backing out of LoginActivity does not return
        		// to the expired-license screen.
        		finish();
        	});
        	
        	renewLicenseBtn.setOnClickListener((v)->{
        		Uri uri = Uri.parse(AccountWebServiceURL.shopRenewUpgradeUrl);
       			startActivity(new Intent(Intent.ACTION_VIEW, uri));
        	});
        	
        }else{
        
        	addLicenseKeyBtn.setOnClickListener (new View.OnClickListener()
        	{
        		public void onClick(View v) 
        		{	
        			Intent keyActivateScreen = new Intent(AccountFreemiumActivity.this, PopupLicenseKey.class);
        			startActivity(keyActivateScreen);  
        			// This screen closes once the key-entry activity opens, so leaving that
        			// activity does not come back here.
        			finish();
        		}
        	});
        
        	renewLicenseBtn.setOnClickListener (new View.OnClickListener()
        	{
        		public void onClick(View v) 
        		{
        			String userName = LicenseTools.getUserNameStored(context);
        			StringBuilder newTrialPurchaseUrlSB = new StringBuilder(trialPurchaseUrl);
        			int idx = newTrialPurchaseUrlSB.indexOf("[EMAIL]");
        			newTrialPurchaseUrlSB.replace(idx, idx + "[EMAIL]".length(), userName);
        			Uri uri = Uri.parse(newTrialPurchaseUrlSB.toString());
        			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        			startActivity(intent);
        		}
        	});
        	
        	changeUserBtn.setOnClickListener (new View.OnClickListener()
        	{
        		public void onClick(View v) 
        		{
        			// The stored user is erased before LoginActivity starts, so the login screen
        			// begins without the old account.
        			LicenseTools.eraseCurrentUserStored(context);
        			startActivity(new Intent(AccountFreemiumActivity.this, LoginActivity.class));
        			finish();
        		}
        	});
        
        }
 
        // The menu must be created before the listener is attached to the settings button, because
        // that listener opens this menu.
        popupMenu = new CreatePopupWindowMenu(this, getApplicationContext());
        popupMenu.createPopupWindowMenu();
        popupMenu.attachListenerToSettingsButton();
        
        actionBar.setupActionBar(this, "ExpiredLicense", true);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key toggles the popup, anchored on the settings button. If the layout has no
        // such button, nothing is shown. Either way the key event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            ImageButton settingsButton = (ImageButton) findViewById(R.id.settings_button);
            if (settingsButton != null)
            {
                if (!popupMenu.isShowing())
                {
                    popupMenu.showPopupMenu(settingsButton);
                }
                else
                {
                    popupMenu.dissmisPopup();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
        
    public void sendMessage(View view)
    {
        popupMenu.attachListenerToSettingsButton();
    }
    
    @Override
    public void onResume()
    {
    	// A fresh GCMInit is created on every resume. The matching destroy in onPause is guarded
    	// for the case where onPause runs without a prior init.
    	gcmInit = new GCMInit(this);
    	gcmInit.init();
        super.onResume();
    }
    
    @Override
    public void onPause() 
    {
    	if (gcmInit != null) 
    	{
    		gcmInit.destroy();
    	}
    	// The spinner exists only if initializeGUI ran. It is dismissed here so it does not stay
    	// attached to a window that is going to the background.
    	if(spinnerDialog != null)
    	{
    		spinnerDialog.dismiss();
    	}
    	super.onPause();
    }
    
    private boolean hasGoogleAccount() 
    {
        return true;
    }
    
    /**
     * Builds a modal dialog that cannot be cancelled. Its only way out is OK, which finishes the
     * activity.
     */
    private void createDialog() 
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Secure Mobile");
        builder.setMessage(getResources().getString(R.string.registration_error_google_account_need)).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
			{
				// Returning true consumes the first press of SEARCH or MENU, so those keys do
				// nothing while the dialog is up. Other keys fall through to the default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
				{
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0)
				{
					return true;
				}
				return false;
			    
			}
		}).setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    	  AccountFreemiumActivity.this.finish();
		    }
		});
        
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
	
	/**
	 * Does nothing until initializeGUI has created the dialog.
	 */
	public void showSpinner()
	{
		
		if(spinnerDialog != null)
		{
			spinnerDialog.show();
		}
	}
	
	/**
	 * Shows a non-cancellable spinner and schedules its dismissal after 15000 ms, so it goes away
	 * even if nothing else closes it.
	 */
	private void initializeGUI() 
	{
		{
			spinnerDialog = new ProgressDialog(this);
			spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			spinnerDialog.setTitle(R.string.login_register_spin_title);
			spinnerDialog.setMessage(this.getResources().getString(R.string.login_register_spin_message));
	        spinnerDialog.setCancelable(false);
			spinnerDialog.show();
			
		    timerDelayRemoveDialog(15000, spinnerDialog);
		}
	}
	
	/**
	 * The Handler is bound to the looper of the calling thread (here the UI thread). After time
	 * milliseconds it dismisses the given dialog.
	 */
	private void timerDelayRemoveDialog(long time, final ProgressDialog dialog)
    {
        new Handler().postDelayed(new Runnable()
        { 
            @Override
            public void run() 
            { 
                  if(dialog != null)
                  {
                        dialog.dismiss();
                  }
            } 
      }, time);
    }
	
	/**
	 * Delegates back navigation to the popup menu helper, which holds that behaviour.
	 */
	public void goBack(View view)
	{
		popupMenu.goBack(view);
	}
}

/*
 * An Activity that sets no content and passes its lifecycle calls straight to the superclass. Its
 * only behavior is that menu key presses skip the default handling and are reported as unhandled.
 */
package com.cyderel.mobile.mobilesecurity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class UninstallActivity extends Activity {
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

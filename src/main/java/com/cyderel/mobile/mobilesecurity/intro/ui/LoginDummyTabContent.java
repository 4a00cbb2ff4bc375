/*
 * Gives every TabHost tab a new empty View built from the stored context, ignoring the tag, so the
 * tabs hold no content of their own.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Implementation of TabContentFactory to create tabSpec's. 	
 *
 */
public class LoginDummyTabContent implements TabHost.TabContentFactory{

		public Context context;
		
		public LoginDummyTabContent(Context context)
		{
			this.context = context;
		}
		
	    public View createTabContent(String tag) {
	        return new View(context);
	    }
	}

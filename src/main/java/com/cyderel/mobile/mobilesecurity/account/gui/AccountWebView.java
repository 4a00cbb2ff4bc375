/*
 * Shows an account web page in a WebView with JavaScript on. The URL comes either from the "url"
 * intent extra with the stored user name appended, or from the my-account URL plus the user name
 * and a SHA-1 checksum of the stored password. In both cases it is then passed through
 * WebLinkConverterAccount before loading. An inner WebViewClient keeps every link inside the view
 * and shows or hides a progress dialog around page loads, so redirect chains do not hide it early.
 * Back steps through WebView history first, and only then clears the cache and finishes with a
 * result.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.WebLinkConverterAccount;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.utils.WebServicesUtils;
import com.cyderel.utils.logging.ExceptionManager;

public class AccountWebView extends AppCompatActivity
{
	public WebView webView;
	public String url;
	public ProgressDialog progressBar;
	public boolean noEnqueue;
	
    @Override
    public void onBackPressed()
    {
    	
    	  // Walks back through page history. When no history is left, it clears the cache and
    	  // returns RESULT_OK with extra "return" = 6 before closing.
    	  if (webView.canGoBack() )
          {
              webView.goBack();
          }
    	  else
    	  {
    		  webView.clearCache(true);
    		  Intent intent = new Intent();
    		  intent.putExtra("return", 6);
    		  setResult(Activity.RESULT_OK, intent);
    		  finish(); 
    	  }
    }
    
    
    /**
     * Same history step as onBackPressed, but it never finishes the activity. It returns true only
     * when a page was popped, so the caller knows whether back was consumed.
     */
    public boolean handleBackPressed()
    {
    	boolean ret = false;
    	if (webView.canGoBack() )
        {
            webView.goBack();
            ret = true;
        }
  	  else
  	  {
  		  webView.clearCache(true);
  	  }
       
    	return ret;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		if(!CydeRelApp.isTablet(this)){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
        	url = bundle.getString("url");
        	// A missing "no_enqueue" key reads as false.
        	noEnqueue = bundle.getBoolean("no_enqueue");
        	// The user name is appended directly, so the passed URL must end where the user name
        	// value belongs.
        	url += LicenseTools.getUserNameStored(this);
        }
        else
        {
        	StringBuilder shaStringSB = new StringBuilder();
			// Produces "username=<user>&checksum=<SHA-1 of stored password>", appended to
			// myAccountUrl.
			shaStringSB.append("username=").append(LicenseTools.getUserNameStored(this)).append("&checksum=").append(WebServicesUtils.SHA1(LicenseTools.getPasswd(this)));
        	url = AccountWebServiceURL.myAccountUrl + shaStringSB;
        }
        
        setContentView(R.layout.activity_account_web_view);
        webView = (WebView) findViewById(R.id.webView_go_to_bg_account);
        
        WebLinkConverterAccount webLinkConverter = new WebLinkConverterAccount();
        // Both branches feed this conversion, so every URL loaded at start goes through the
        // tracking-link converter.
        url = webLinkConverter.convertLinlToTrackingLink(url, "none", noEnqueue, this);
        
        webView.loadUrl(url);
        webView.requestFocusFromTouch();
    
        WebSettings webSettings = webView.getSettings();    
        webSettings.setJavaScriptEnabled(true);
    
        webView.setWebViewClient(new GeneralWebViewClient());
        webView.clearSslPreferences();
        
        // The dialog is cancellable. Cancelling nulls the field, and the client's null checks then
        // keep it from showing again for the rest of this activity.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage(getResources().getString(R.string.loading));
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				progressBar = null;
			}
		});
    
    }
    
    /**
     * loadingFinished and redirect track whether the current onPageFinished belongs to the final
     * page of a load or to a page cut short by a redirect.
     */
    public class GeneralWebViewClient extends WebViewClient
    {
        public boolean loadingFinished = true;
        public boolean redirect = false;

        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            // A URL request that arrives while a page is still loading counts as a redirect.
            // Example: A starts, redirects to B (redirect = true); A's finish only resets
            // redirect; B's finish sets loadingFinished and dismisses the dialog.
            if(!loadingFinished) 
            {
                redirect = true;
            }

            loadingFinished = false;
            view.loadUrl(url);
            // Loading the URL here and returning true keeps every navigation inside this WebView.
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) 
        {
            loadingFinished = false;
            
            if (progressBar != null) 
            {
                progressBar.show();
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
            if(!redirect)
            { 
                loadingFinished = true;
            }

            if(loadingFinished && !redirect)
            {
                if ((progressBar != null) && progressBar.isShowing()) 
                {
                    progressBar.dismiss();
                }
            }
            else
            {
                redirect = false;
            }
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
        {
            // Cancelling stops loading the page that had the certificate error; the error is only
            // logged.
            handler.cancel();
            ExceptionManager.LogMessageM("", "onReceivedSslError called: " + error.toString());
        }
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
		getMenuInflater().inflate(R.menu.account_web_view, menu);
		return true;
	}
	
	@Override
	public void onDestroy() 
	{
		// The dialog is dismissed before the activity is destroyed so it does not outlive its
		// window.
		if (progressBar != null)
		{
			progressBar.dismiss();
			progressBar = null;
		}
		
		super.onDestroy();
	}
}

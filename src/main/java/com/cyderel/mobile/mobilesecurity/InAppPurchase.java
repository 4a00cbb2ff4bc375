/*
 * Shows a purchase page in a WebView, loaded from a tracking URL filled in with the stored user
 * name, the affiliate value and the device language. A WebViewClient watches each page load. A
 * load error swaps the page for an offline view. Reaching the confirmation URL shows a blocking
 * spinner, reveals a done button and starts a background thread that logs in again to refresh
 * stored login data. That thread broadcasts "lg_refresh_done" whatever the login outcome, and the
 * receiver registered by showRefreshSpinner then dismisses the spinner and unregisters itself.
 * Back-key and up-button presses are reported as tracking events.
 */
package com.cyderel.mobile.mobilesecurity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.cyderel.account.AccountTools;
import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.LoginData;
import com.cyderel.utils.GlobalDefines;
import com.cyderel.utils.logging.ExceptionManager;

import java.util.Locale;

import retrofit2.Response;

public class InAppPurchase extends AppCompatActivity {

    /**
     * The bracketed placeholders are replaced literally by prepareTrackingURL, so their text here
     * must match the search strings there exactly or the values are silently left out.
     */
    public static String IN_APP_PURCHASE_URL2 = AccountWebServiceURL.BACKEND_URL_BASE + "affiliate=affiliate&subaffiliate=appbutton&buyaffiliate=freeconvbutton&email=[emailaddress]&clicktype=1&apptype=1&language=[language of application]&installedpid=32&apptype2=1&mvtlink=purl-inappmobile&cbtest=true";
    /**
     * Pages are compared with contains, so any URL that includes this string, for example with
     * extra query parameters, counts as the confirmation page.
     */
    public static String CONFIRMATION_URL = "https://shop.store.example/1316/?scope=confirmation";
    public AppCompatButton doneButton;

    public LinearLayoutCompat offlineView;
    public BroadcastReceiver loginReceiver;
    public ProgressDialog refreshSpinner;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_purchase_layout);
        doneButton = findViewById(R.id.in_app_purchase_done);
        offlineView = findViewById(R.id.purchase_offline_view);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.in_app_purchase_title);
        webView = findViewById(R.id.inapp_purchase_web_view);
        String url = prepareTrackingURL(IN_APP_PURCHASE_URL2);
        webView.loadUrl(url);
        webView.setWebViewClient(new BGWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Each replace is a literal match, and a missing placeholder leaves the URL unchanged. The
     * affiliate swap only applies when the base URL ends with "?". For the language, a default
     * locale of "nb" becomes "nb-no" and "en" stays "en". The parameter is written back as
     * "&Language=" with a capital L.
     */
    public static String prepareTrackingURL(String url) {
        url = url.replace("&email=[emailaddress]", "&email=" + LicenseTools.getUserNameStored(CydeRelApp.context));
        url = url.replace("?affiliate=affiliate", "?affiliate=" + GlobalDefines.AFFILIATE_VAL);
        String language = Locale.getDefault().getLanguage();
        language = language.equalsIgnoreCase("nb") ? "nb-no" : language;
        url = url.replace("&language=[language of application]","&Language=" + language);
        return url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history only while the page is visible and not on the
        // confirmation page, so the user cannot return to the checkout after paying.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (offlineView.getVisibility() != View.VISIBLE && !webView.getUrl().contains(CONFIRMATION_URL)) {
                webView.goBack();
                return true;
            }
        }
        // Runs for every key that is not consumed above, before the default handling.
        trackBackAction();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            trackBackAction();
        }
        return super.onOptionsItemSelected(item);
    }

    private void trackBackAction() {
        CydeRelApp.trackEvent(((CydeRelApp) getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Main", "InAppPurchase", "Back");
    }

    public class BGWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError errorDescription) {
            // Nothing in this class makes the web view visible again, so the offline view stays
            // until the activity is created anew.
            webView.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            offlineView.setVisibility(View.VISIBLE);
            super.onReceivedError(view, request, errorDescription);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only the listener is set here. The button itself is made visible in onPageFinished
            // once the confirmation page has loaded.
            if(url.contains(CONFIRMATION_URL)){
                showRefreshSpinner();
                doneButton.setOnClickListener((View v) -> {
                    CydeRelApp.trackEvent(((CydeRelApp) getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Main", "InAppPurchase", "Finish");
                    // The caller receives this result code through onActivityResult.
                    setResult(3215);
                    finish();
                });
            } else {
                // Leaving the confirmation page closes a spinner that is still open.
                if(refreshSpinner != null && refreshSpinner.isShowing()){
                    refreshSpinner.dismiss();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(url.contains(CONFIRMATION_URL)){
                // The login call uses the blocking execute(), which Android forbids on the main
                // thread, so it runs on its own thread.
                Thread updateTask = new Thread(() -> {
                    try {
                        SharedPreferences dataStore = getSharedPreferences("license.dat", Context.MODE_PRIVATE);
                        String email = LicenseTools.getUserNameStored(InAppPurchase.this);
                        // The password kept in the "license.dat" preferences is sent as the uuid
                        // of the login data.
                        String uuid = LicenseTools.getPasswd(dataStore);
                        LoginData loginData = RetrofitUtils.getLoginData(InAppPurchase.this, email, uuid);
                        Response<String> loginResponse = ServiceFactory.getLoginServiceInstance(email, InAppPurchase.this).login(loginData).execute();

                        if (loginResponse.isSuccessful()) {
                            String loginResult = loginResponse.body();
                            LoginUtils.persistSuccessfulLoginResponse(getApplicationContext(), loginResult);
                        } else {
                            int statusCode = loginResponse.code();
                            // Only these three statuses turn off data upload. Other failures leave
                            // the setting as it was.
                            if (statusCode == 401 || statusCode == 404 || statusCode == 422) {
                                AccountTools.setShouldUploadDataOnAmis(getApplicationContext(), false);
                            }
                        }
                    } catch (Exception e) {
                        ExceptionManager.LogErrorH(e);
                    }
                    // Sent after the try/catch so the spinner is released even when the login
                    // throws.
                    Intent intent = new Intent();
                    intent.setAction("lg_refresh_done");
                    sendBroadcast(intent);
                });
                updateTask.start();
                doneButton.setVisibility(View.VISIBLE);
            } else {
                doneButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The receiver is registered before the dialog is shown. Because the dialog cannot be
     * cancelled, the broadcast is the only thing that closes it. Each call replaces both fields.
     */
    private void showRefreshSpinner() {
        addLoginReceiver();
        refreshSpinner = new ProgressDialog(this);
        refreshSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        refreshSpinner.setMessage(getResources().getString(R.string.wait_validation));
        refreshSpinner.setCancelable(false);
        refreshSpinner.show();
    }

    private void addLoginReceiver() {
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismissing and then unregistering means each receiver handles at most one
                // broadcast.
                refreshSpinner.dismiss();
                unregisterReceiver(loginReceiver);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lg_refresh_done");
        registerReceiver(loginReceiver, intentFilter);
    }


}

/*
 * Lets a logged-in user enter a license key and activate it for the stored account. Submit builds
 * a JSON body with the stored credentials, the key, the product id, the affiliate and the
 * installation id, and sends it via RxJava on a new thread. Results are observed on the main
 * thread. A successful response first marks the subscription type "PAID" in "license.dat", then
 * shows a confirmation and runs a background silent login to refresh the stored login data. The
 * ErrorHandler callbacks each hide the progress dialog; network and unknown errors also show an
 * alert.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.AccountTools;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.CallbackWrapper;
import com.cyderel.mobile.mobilesecurity.retrofit.ErrorHandler;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.LoginData;
import com.cyderel.utils.GlobalDefines;
import com.cyderel.utils.logging.ExceptionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PopupLicenseKey extends AppCompatActivity implements ErrorHandler {
	public static final String TAG = "PopupLicenseKey : ";

	public  static final int REQUEST_CODE_LICENSE_KEY = 10006;
	public ProgressDialog progressDialog;
	public Context context;

	@Override
	public void onNetworkError() {
		displayErrorAlert(getString(R.string.login),getString(R.string.error_nointernet_link_active));
		hideProgress();
	}

	@Override
	public void onIgnoreError() {
		hideProgress();
	}

	@Override
	public void onBadLogin() {
		hideProgress();
	}

	@Override
	public void onExpired() {
		hideProgress();
	}

	@Override
	public void onFreeLicenseType() {
		hideProgress();
	}

	@Override
	public void onTimeout() {
		hideProgress();
	}

	@Override
	public void onMaximumDevicesReached() {
		hideProgress();
	}

	@Override
	public void onMDL(JSONObject jsonResult) {
		hideProgress();
	}

	@Override
	public void onUnknownError(String message) {
		// Null arguments make displayErrorAlert fall back to the "Login" title and the generic
		// activation-key error text.
		displayErrorAlert(null,null);
		hideProgress();
	}

	@Override
	public void onBackPressed() {
		CydeRelApp.trackEvent(((CydeRelApp) getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER),
				"Main",
				"License",
				"License.Back");
		super.onBackPressed();
	}

	@Override
	@SuppressLint("CheckResult")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Throws if the theme provides no action bar, because the Up button is required here.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.key_activation_layout_new);
		
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			boolean loggedin = extras.getBoolean("loggedin");
		}

		final EditText licenseCode = findViewById(R.id.editTextLicenseCode);

		Button submitButton = findViewById(R.id.submit_button);

		submitButton.setOnClickListener((v)-> {

			CydeRelApp.trackEvent(((CydeRelApp) getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER),
					"Main",
					"License",
					"License.Button.Activate");

			Editable tv = licenseCode.getText();
				
			// An empty field does nothing: no request and no message.
			if (tv != null && tv.length() > 0) {
				showProgress();
				JSONObject ll = new JSONObject();
				final String userName = LicenseTools.getUserNameStored(this);
				// The installation id is tied to the stored user name, which is also used to pick
				// the login service instance below.
				String _installationId = RetrofitUtils.getClientInstallationId(this, userName);

				try {
					ll.put("username", userName);
					ll.put("password", LicenseTools.getPasswd(this));
					ll.put("licenseKey", tv.toString());
					ll.put("pid", AccountWebServiceUtils.PID);
					ll.put("affiliate", GlobalDefines.AFFILIATE_VAL);
					ll.put("clientInstallationId", _installationId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Request work runs on a new thread. doOnNext and the subscriber both run on the
				// main thread in that order, so "PAID" is saved before onSuccess shows the
				// confirmation.
				ServiceFactory.getLoginServiceInstance(userName, this)
						.activateLicenseKeyRx(RequestBody.create(MediaType.parse("application/json"), ll.toString()))
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext(amisServerErrorResponse -> {
							SharedPreferences sp = getSharedPreferences("license.dat", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("subType", "PAID");
							editor.apply();
						})
						.subscribeWith(new CallbackWrapper<String>(this) {
							@Override
							public void onSuccess(String amisAuthenticationResponse) {
								setResult(Activity.RESULT_OK);
								displayActivationKeyConfirm();
								// setResult(RESULT_OK) tells the caller the key was activated; the
								// silent login runs after the confirmation dialog is shown.
								doSilentLogin(context);
							}
						});
			}
		});
	}

	/**
	 * Runs a blocking Retrofit execute on its own thread with the stored credentials. A successful
	 * body is persisted through LoginUtils. HTTP 401, 404 or 422 turns off data upload. Any other
	 * failure code leaves state unchanged, and exceptions are only logged.
	 */
	final void doSilentLogin(final Context context){
		new Thread(()->{
			try {
				SharedPreferences settings = context.getSharedPreferences("license.dat", 0);
				final String userName = LicenseTools.getUserNameStored(context);
				LoginData loginData = RetrofitUtils.getLoginData(context, userName, LicenseTools.getPasswd(settings));

				Response<String> response = ServiceFactory.getLoginServiceInstance(userName, context)
						.login(loginData).execute();
				if (response.isSuccessful()){
					// persist it
					String amisAuthenticationResponseString = response.body();
					LoginUtils.persistSuccessfulLoginResponse(context.getApplicationContext(), amisAuthenticationResponseString);

				}else{
					int httpCode = response.code();
					switch (httpCode){
						case 401:
						case 404:
						case 422:
							AccountTools.setShouldUploadDataOnAmis(context, false);
							break;
					}
				}

			}catch (Exception e){
				ExceptionManager.LogErrorH(e);
			}
		}).start();
	}
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * A null title becomes "Login" and a null text becomes the activation-key error string.
	 */
	private void displayErrorAlert(String title, String text) {
		if (title == null) title = "Login";
		if (text == null) text = context.getResources().getString(R.string.error_activation_key_activate);

		BGSimpleErrorDialog alertDialog = new BGSimpleErrorDialog(PopupLicenseKey.this);
		alertDialog.setIcon(R.drawable.at_risk_icon_big);
		alertDialog.setTitle(title);
		alertDialog.setText(text);
		alertDialog.setButtonText(R.string.common_OK);
		alertDialog.show();
	}

	private void showProgress() {
		// The same dialog instance is reused across submits and reset to a non-cancellable spinner
		// each time.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.wait_validation));
		progressDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
            	// The action-bar Up button simply closes the screen.
            	finish();
            	return true;
        }
        return super.onOptionsItemSelected(item);
    }

	private boolean isKeyWellFormatted(String code) {
		if (code != null && code.length() != 0 && code.contains("-")) {
			code.length();
		}

		return false;
	}

	/**
	 * Shown only after a successful activation; it reuses the error dialog class with the
	 * confirmation title and text.
	 */
	final void displayActivationKeyConfirm() {
		BGSimpleErrorDialog alertDialog = new BGSimpleErrorDialog(PopupLicenseKey.this);
		alertDialog.setTitle(getResources().getString(R.string.add_license_key_screen_title));
		String text = getResources().getString(R.string.ConfirmActivateLicenseKey);
		alertDialog.setText(text);
		alertDialog.setButtonText(R.string.common_OK);
		alertDialog.show();
	}
}

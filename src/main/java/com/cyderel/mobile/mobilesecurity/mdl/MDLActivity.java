/*
 * Shows a vertical list of products built from JSON that the launching intent passes under
 * MDL_STRING_KEY, and reports a choice back through the activity result. onCreate parses that
 * extra and hands it to ProductsAdapter. Tapping the add-license text opens PopupLicenseKey for a
 * result, and its return makes this activity finish with MDL_RETURN_ADD_LICENSE in the "return"
 * extra. Back presses are reported through the application's trackEvent.
 */
package com.cyderel.mobile.mobilesecurity.mdl;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.account.gui.PopupLicenseKey;

import org.json.JSONException;
import org.json.JSONObject;

public class MDLActivity extends AppCompatActivity {

    public final static String MDL_STRING_KEY = "mdldata";

    public JSONObject mdlData;
    public RecyclerView recyclerView;
    public TextView addLicenseView;

    @Override
    public void onBackPressed() {
        // The event is sent after the default back handling has run.
        super.onBackPressed();
        ((CydeRelApp)getApplication()).trackEvent("Register", "MDL", "MDL.Back");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdl);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle extras = getIntent().getExtras();

        // With no extras, or when parsing throws, mdlData stays null and the adapter is built with
        // null.
        if (extras != null) {
            try {
                mdlData = new JSONObject(extras.getString(MDL_STRING_KEY));
            } catch (JSONException e) {
                e.printStackTrace();
                mdlData = null;
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.main_recycler);
        productsAdapter = new ProductsAdapter(this, mdlData);
        productsAdapter.setMode(1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(productsAdapter);

        addLicenseView = (TextView) findViewById(R.id.tvAddLicense);
        addLicenseView.setOnClickListener(v -> {
            final Intent licenseKeyIntent = new Intent(MDLActivity.this, PopupLicenseKey.class);
            licenseKeyIntent.putExtra("loggedin", false);
            startActivityForResult(licenseKeyIntent, REQUEST_CODE_ADD_LIOCENSE);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key is consumed here, while every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result code from the popup, cancel included, ends this activity with RESULT_OK and
        // MDL_RETURN_ADD_LICENSE; results for other request codes are ignored.
        if (requestCode == REQUEST_CODE_ADD_LIOCENSE) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("return", MDL_RETURN_ADD_LICENSE);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    public ProductsAdapter productsAdapter;

    /**
     * Values for the "return" result extra; of these, this activity sets only
     * MDL_RETURN_ADD_LICENSE.
     */
    public static final int MDL_RETURN_USE = 1;
    public static final int MDL_RETURN_DISABLE = 2;
    public static final int MDL_RETURN_ACTIVATE = 3;
    public static final int MDL_RETURN_RENEW = 4;
    public static final int MDL_RETURN_UPGRADE = 5;
    public static final int MDL_RETURN_SHOP = 6;
    public static final int MDL_RETURN_USE_FREE = 7;
    public static final int MDL_RETURN_ADD_LICENSE = 8;
    public static final int MDL_RETURN_BUY = 9;

    /**
     * Marks results coming back from PopupLicenseKey in onActivityResult.
     */
    public static final int REQUEST_CODE_ADD_LIOCENSE = 8888;
}

/*
 * Screen that explains why phone-state access is needed before phone verification. Clicking the
 * button asks VodacomRetrofitUtils.checkPermissions with request code MULTIPLE_PERMISSIONS. If
 * that returns true, the screen moves straight to PhoneVerificationActivityVodacom. A permission
 * result arriving with the same code also moves on when every permission was granted, and in that
 * case passes the device's line number as the "phoneNumber" extra.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import app.util.text.builder.TextBuilder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;

public class PermissionRequiredInfoActivity extends AppCompatActivity implements View.OnClickListener {

    public Context ctx;

    public static final int CLOCKED_LOGIN = 1100;

    public static final int MULTIPLE_PERMISSIONS = 1111;
    /**
     * The permissions this screen needs, currently only READ_PHONE_STATE. The array is static, so
     * it is shared by every instance.
     */
    public static String[] permissions = {Manifest.permission.READ_PHONE_STATE};

    public Button btnGrantPermissionReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ctx = this;
        setContentView(R.layout.grant_permission_layout_info);

        btnGrantPermissionReq = findViewById(R.id.btn_grant_access_vodacom);
        
        btnGrantPermissionReq.setOnClickListener(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onClick(View view) {
        // This path passes no "phoneNumber" extra, unlike the permission-result path.
        if (VodacomRetrofitUtils.getInstance().checkPermissions(this, MULTIPLE_PERMISSIONS) ) {

            ((CydeRelApp) getApplication()).
                    trackEvent("Carrier Require Permission",
                            "Require Phone Permission",
                            "PermissionRequired.GrantPermissionsButton.Use");

            Intent intent = new Intent(PermissionRequiredInfoActivity.this, PhoneVerificationActivityVodacom.class);
            startActivity(intent);
            finish();
            // Called right after finish() so the fade applies to this transition.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Since 1100 differs from 1111, the test amounts to requestCode == MULTIPLE_PERMISSIONS.
        if (requestCode != CLOCKED_LOGIN && requestCode == MULTIPLE_PERMISSIONS) {
            boolean isPermissionGood = true;
            // Every entry must be granted. An empty result array, which Android delivers when the
            // request is interrupted, leaves the flag true.
            for (int permissionResult : grantResults) {
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGood = false;
                    break;
                }
            }
            if (isPermissionGood) {
                String phoneNumberNotFormated = readPhoneData();
                Intent intent = new Intent(PermissionRequiredInfoActivity.this, PhoneVerificationActivityVodacom.class);
                // The extra may be null when the SIM does not expose its number.
                intent.putExtra("phoneNumber", phoneNumberNotFormated);
                startActivity(intent);
                finish();

                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }
    }


    /**
     * Returns getLine1Number() exactly as read, and that value may be null. Neither branch changes
     * what is returned.
     */
    public String readPhoneData(){
        TelephonyManager tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String serialNumber = tMgr.getSimSerialNumber();
        String phoneNr = tMgr.getLine1Number();
        String sim = tMgr.getNetworkOperatorName();
        if (serialNumber != null && phoneNr != null) {
            TextBuilder.concat("nr tel : ", phoneNr);
        } else if (phoneNr != null) {
            phoneNr.isEmpty();
        }
        return phoneNr;
    }
}

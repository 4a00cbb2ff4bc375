/*
 * Shows the third and last intro screen. It has the same get-started button logic as the second
 * screen plus an analytics event, and a fling that only leads back. Depending on whether a user id
 * is stored and whether the user name has been updated, the button runs the background login task,
 * opens ChangeEmailAccount, or starts registration.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.vodacom.data.CheckInternetAndVodacomLogin;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;

public class ThirdScreenVodacom extends AppCompatActivity implements View.OnClickListener {

    public Button btn_getStarted;
    public Context context;
    public GestureDetectorCompat gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_layout_vodacom);
        this.context=this;
        btn_getStarted=findViewById(R.id.btn_getStarted_screen3_vodacom);
        btn_getStarted.setOnClickListener(this);

        gestureDetector=new GestureDetectorCompat(this, new SwipeGesture());
    }

    /**
     * Tracks the tap before deciding. findUsernameHasBeenUpdated is called on every tap, even when
     * no user id is stored.
     */
    @Override
    public void onClick(View view) {
        ((CydeRelApp)getApplication()).trackEvent("Carrier Manually Registration", "Start Registration", "GetStarted.Button.Use");
        boolean stopExecution=VodacomRetrofitUtils.getInstance().findUsernameHasBeenUpdated(context);
        if (LicenseTools.hasUserIdStored(context)) {
            if(stopExecution) {
                CheckInternetAndVodacomLogin checkInternetAndVodacomLogin=new CheckInternetAndVodacomLogin(context);
                checkInternetAndVodacomLogin.execute();
            } else {
                Intent intent=new Intent(this, ChangeEmailAccount.class);
                startActivity(intent);
                finish();
            }
        } else {
            VodacomRetrofitUtils.getInstance().startButtonAction(this);
        }
    }

    /**
     * Returns the default result so child views keep their touches; only touches that reach the
     * activity feed the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private class SwipeGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            if (event2.getX() > event1.getX()) {
                ((CydeRelApp)getApplication()).trackEvent("Intro Navigation Swipe", "Go to Second Screen", "Swipe left to second screen");
                Intent intent = new Intent(ThirdScreenVodacom.this, SecondScreenVodacom.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
            return true;
        }
    }
}

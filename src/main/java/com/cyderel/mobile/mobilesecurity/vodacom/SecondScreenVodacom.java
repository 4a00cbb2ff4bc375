/*
 * Shows the second intro screen, where a button starts registration or login and horizontal flings
 * move between intro screens. The button looks at whether a user id is stored and whether the user
 * name has been updated. Depending on that, it runs the background login task, opens the
 * account-change screen, or hands over to the carrier helper's start action. Touches reach the
 * gesture detector only through onTouchEvent.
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
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginActivity;
import com.cyderel.mobile.mobilesecurity.vodacom.data.CheckInternetAndVodacomLogin;
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils;

public class SecondScreenVodacom extends AppCompatActivity implements View.OnClickListener{

    public Button getStartedButton;
    public Context context;
    public GestureDetectorCompat gestureDetector;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context=this;
        setContentView(R.layout.second_layout_vodacom);

        getStartedButton=findViewById(R.id.btn_getStarted_screen2_vodacom);
        getStartedButton.setOnClickListener(this);

        gestureDetector=new GestureDetectorCompat(this, new SwipeGesture());
    }

    /**
     * findUsernameHasBeenUpdated runs on every tap, before the stored-id test. A stored id with an
     * updated name runs the login task. A stored id without one opens ChangeEmailAccount and
     * closes this screen. No stored id starts registration through startButtonAction.
     */
    @Override
    public void onClick(View v) {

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
     * Feeds each touch to the detector but returns the default result, so onFling sees only
     * touches that reach the activity itself, not ones taken by child views such as the button.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private class SwipeGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (event2.getX() < event1.getX()) {
                ((CydeRelApp)getApplication()).trackEvent("Intro Navigation Swipe", "Go to third screen", "Swipe right to third screen");
                Intent intent = new Intent(SecondScreenVodacom.this, ThirdScreenVodacom.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            } else if (event2.getX() > event1.getX()) {
                ((CydeRelApp)getApplication()).trackEvent("Intro Navigation Swipe", "Go to first screen", "Swipe left to first screen");
                Intent intent = new Intent(SecondScreenVodacom.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
            return true;
        }
    }
}

/*
 * Opens the About screen, checks the version text it shows, and checks that its back button starts
 * the main hub activity and finishes the screen. The static isMBK flag is set to false before the
 * screen is built, so its value does not depend on an earlier test.
 */
package com.cyderel.mobile.mobilesecurity.about;

import android.content.Intent;
import android.widget.TextView;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.about.gui.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    @Test
    public void showsTheVersionAndItsBackButtonReturnsToTheHub() {
        AccountWebServiceUtils.isMBK = false;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();

        // The version text view is expected to read exactly 1.0 in this test build.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.AtvVersion)).getText().toString());

        // One click must both start the hub through an explicit intent and finish the About
        // screen, so both effects are checked after it.
        about.findViewById(R.id.about_back_button).performClick();
        assertEquals(CyderelMobileInternetSecurityActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }
}

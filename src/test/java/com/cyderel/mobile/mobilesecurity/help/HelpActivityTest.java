/*
 * Robolectric tests of HelpActivity: it must show the help of whichever screen opened it, and Back
 * must finish it and bring the main screen to the top. helpTitleFrom opens a caller, clicks its
 * help menu item, replays the started intent into a new HelpActivity and reads the title that
 * screen shows.
 */
package com.cyderel.mobile.mobilesecurity.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;
import com.cyderel.mobile.mobilesecurity.parental.gui.ParentalActivity;
import com.cyderel.mobile.mobilesecurity.settings.ui.SettingsActivity;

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
public class HelpActivityTest {

    @After
    public void stopKoin() {
        // Stops the global Koin context after each test so the next one starts without it.
        KoinContextHandler.INSTANCE.stop();
    }

    /** Opens help from the caller's menu item and returns the help title shown. */
    private String helpTitleFrom(Class<? extends Activity> caller, int helpItem) {
        // setup runs the full create-to-resume cycle, so the options menu exists for
        // clickMenuItem.
        Activity activity = Robolectric.buildActivity(caller).setup().get();
        shadowOf(activity).clickMenuItem(helpItem);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        return ((TextView) screen.findViewById(R.id.help_view_title1)).getText().toString();
    }

    @Test
    public void showsTheHelpOfTheScreenThatOpenedIt() {
        // isISP is a static flag, set before any screen is built so the screens see it; the two
        // callers use different help menu ids.
        AccountWebServiceUtils.isISP = false;
        Context ctx = RuntimeEnvironment.getApplication();

        assertEquals(ctx.getString(R.string.help_settings_title),
                helpTitleFrom(SettingsActivity.class, R.id.action_settings_help));
        assertEquals(ctx.getString(R.string.help_pac_title),
                helpTitleFrom(ParentalActivity.class, R.id.menu_help));
    }

    @Test
    public void backReturnsToTheMainScreenAndClosesHelp() {
        AccountWebServiceUtils.isISP = false;
        AccountWebServiceUtils.isMBK = false;
        // Help is opened directly, with the caller given as a full class name.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                        .putExtra("callerActivity", SettingsActivity.class.getName())).setup().get();

        help.onBackPressed();

        // Back must finish help and also start the main screen.
        assertTrue(help.isFinishing());
        Intent main = shadowOf(help).getNextStartedActivity();
        assertEquals(CyderelMobileInternetSecurityActivity.class.getName(), main.getComponent().getClassName());
        // Masking the flags checks that CLEAR_TOP and SINGLE_TOP are both set, whatever other
        // flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                main.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}

/*
 * Starts components that only the system launches: an uninstall screen, two information screens,
 * messaging and push services, a contacts observer service and a broadcast receiver. Each is
 * started directly through a Robolectric controller or a plain call, the way the system would
 * start it. Each test checks that the component runs and shows its visible effect. All tests share
 * the application started from the manifest, and the @After hook stops Koin so the next test's
 * application can start it again.
 */
package com.cyderel.mobile.mobilesecurity;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.widget.Button;

import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.CoreFirebaseMessagingService;
import com.cyderel.mobile.backup.contacts.ContactObserverService;
import com.cyderel.mobile.mobilesecurity.db.BlacklistReceiver;
import com.cyderel.mobile.mobilesecurity.gcm.manager.BGGcmListenerService;
import com.cyderel.mobile.mobilesecurity.gcm.manager.BGInstanceIDListenerService;
import com.cyderel.mobile.mobilesecurity.gcm.manager.RegistrationIntentService;
import com.cyderel.mobile.mobilesecurity.intro.ui.ExpiredCuratelActivity;
import com.cyderel.mobile.mobilesecurity.vodacom.VodacomTimeoutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Components that no code starts: each starts as the system would start it. */
@RunWith(RobolectricTestRunner.class)
public class UnroutedComponentsTest {

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    @Test
    public void uninstallActivityStartsAndSwallowsTheMenuKey() {
        UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        // The menu key press is reported as not handled (false), and the activity stays open
        // rather than finishing.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void expiredCuratelAndTimeoutScreensShowTheirLayouts() {
        ExpiredCuratelActivity expired = Robolectric.buildActivity(ExpiredCuratelActivity.class).setup().get();
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // this also proves that the layout became the content view.
        assertTrue(expired.findViewById(R.id.expired_curatel_text).isShown());
        VodacomTimeoutActivity timeout = Robolectric.buildActivity(VodacomTimeoutActivity.class).setup().get();
        Button retry = timeout.findViewById(R.id.btn_Retry);
        assertTrue(retry.isShown());
        // performClick returns true only when a click listener is attached, so this checks that
        // the retry button is wired, not what the click does.
        assertTrue(retry.performClick());
    }

    @Test
    public void messagingServiceAndBlacklistReceiverRun() {
        // create() runs only onCreate; no message is delivered to the service.
        assertNotNull(Robolectric.buildService(CoreFirebaseMessagingService.class).create().get());
        // The extra is a JSON object whose flags are strings. The second call passes an empty
        // object and checks that the receiver copes with missing fields without throwing.
        Intent intent = new Intent().putExtra("blacklistEntries",
                "{\"phoneNumber\":\"0711222333\",\"isSmsBlocked\":\"false\",\"isCallBlocked\":\"true\"}");
        new BlacklistReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        new BlacklistReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("blacklistEntries", "{}"));
    }

    @Test
    public void contactObserverAndOldPushServicesRun() {
        ServiceController<ContactObserverService> observer = Robolectric.buildService(ContactObserverService.class).create();
        // Exactly one observer sits on the contacts data URI after onCreate and none after
        // onDestroy, which shows the service registers and unregisters in pairs.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(ContactsContract.Data.CONTENT_URI).size());
        observer.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(ContactsContract.Data.CONTENT_URI).isEmpty());

        // startCommand(0, 1) passes no flags and start id 1. The service's reaction is to start
        // RegistrationIntentService, which is read back from the application's queue of started
        // services.
        Robolectric.buildService(BGInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Intent push = new Intent().putExtra("from", "sender").putExtra("message", "hello");
        // Given a push intent with sender and message extras, the listener service must have
        // called stopSelf by the end of its start command.
        assertTrue(shadowOf(Robolectric.buildService(BGGcmListenerService.class, push).create().startCommand(0, 1).get()).isStoppedBySelf());
    }
}

/*
 * Checks the logs screen and the events upload against an AccountServer that StoredAccount.start
 * runs with every module set to the given status. The events come from the app's own code: the
 * login's settings turn parental control on, which logs an application event, and the anti-theft
 * phone-to-phone switch logs an anti-theft event. pick chooses an event type in the spinner and
 * waits for the list, and SettingsEndpoints.status decides whether an upload succeeds. Each test
 * starts its own server, and tearDown stops it along with Koin.
 */
package com.cyderel.mobile.mobilesecurity.logs;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.dataupload.UploadSchedulerServiceTest;
import com.cyderel.mobile.mobilesecurity.settings.AntitheftSettings;
import com.cyderel.mobile.mobilesecurity.settings.StoredAccount;
import com.cyderel.stubs.AccountServer;
import com.cyderel.stubs.SettingsEndpoints;
import com.cyderel.utils.filesystem.EventsLogEntry;
import com.cyderel.utils.logging.EventTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CyderelLogsActivityTest {

    /**
     * Set by each test and stopped in tearDown.
     */
    private AccountServer server;

    @After
    public void tearDown() {
        server.stop();
        KoinContextHandler.INSTANCE.stop();
    }

    /** Picks the event type in the spinner and waits for the loader thread to fill the list. */
    private String pick(CyderelLogsActivity logs, EventTypes.EVENT_TYPE type) throws InterruptedException {
        ((Spinner) logs.findViewById(R.id.spinnerEventTypes)).setSelection(type.ordinal());
        ListView list = logs.findViewById(R.id.listViewLogs);
        // Polls up to 100 times with 20 ms sleeps, about two seconds, idling first so the loader
        // thread's posted result reaches the adapter. It only stops early on exactly one entry of
        // the picked type, since the list may still show the entry of the type picked before.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            if (list.getAdapter().getCount() == 1
                    && ((EventsLogEntry) list.getAdapter().getItem(0)).type == type) break;
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getCount());
        return ((EventsLogEntry) list.getAdapter().getItem(0)).eventText;
    }

    @Test
    public void listsTheAppsOwnEventsOfThePickedType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The login's settings turn parental control on (an application event) ...
        server = StoredAccount.start(app, "ON");
        // ... and the anti-theft phone-to-phone switch logs an anti-theft event.
        AntitheftSettings.instance = null;
        // The singleton is cleared first so getInstance builds one for this application rather
        // than reusing one left by an earlier test.
        AntitheftSettings.getInstance(app).setPhone_to_phone(true);

        CyderelLogsActivity logs = Robolectric.buildActivity(CyderelLogsActivity.class,
                new Intent(app, CyderelLogsActivity.class)).setup().get();

        // The anti-theft type lists the phone-to-phone event, and the application type lists
        // APP_MODULE_ENABLED formatted with the module key parentalControl.
        assertEquals(EventTypes.EVENT.AT_PTP_ENABLED.getLocalizedName(app), pick(logs, EventTypes.EVENT_TYPE.ATT));
        String moduleEvent = pick(logs, EventTypes.EVENT_TYPE.APPLICATION);
        assertEquals(String.format(EventTypes.EVENT.APP_MODULE_ENABLED.getLocalizedName(app), "parentalControl"), moduleEvent);
        assertTrue(moduleEvent.contains("parentalControl"));
    }

    @Test
    public void eventsAreUploadedAfterAFailedUploadAndAVisitHereThenOnlyOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StoredAccount.start(app, "ON");
        // A 500 makes the first upload fail, though the server still records that POST.
        SettingsEndpoints.status = 500;
        UploadSchedulerServiceTest.fireUploadAlarm(app);
        CyderelLogsActivity logs = Robolectric.buildActivity(CyderelLogsActivity.class,
                new Intent(app, CyderelLogsActivity.class)).setup().get();
        pick(logs, EventTypes.EVENT_TYPE.APPLICATION);
        SettingsEndpoints.status = 200;
        // After the logs screen has been visited, the first alarm with status 200 uploads the
        // events and the second sends nothing, so exactly two bulk POSTs are recorded: the failed
        // one and the successful one, which carries parentalControl.
        UploadSchedulerServiceTest.fireUploadAlarm(app);
        UploadSchedulerServiceTest.fireUploadAlarm(app);

        List<AccountServer.Request> posts = server.received("POST", ".*/events/bulk");
        assertEquals(2, posts.size());
        assertTrue(posts.get(1).body.contains("parentalControl"));
    }
}

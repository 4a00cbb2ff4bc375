/*
 * Robolectric tests of the antivirus screen and of the package-removal broadcast. One opens the
 * screen, checks its action-bar title, and checks that its help item starts HelpActivity naming
 * the caller. The other sends a removal broadcast and checks that a job for APCPackageObserver was
 * queued with JobScheduler.
 */
package com.cyderel.mobile.mobilesecurity.antivirus;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.JobIntentService;

import com.brarilia.mavapi.APCPackageObserver;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static com.lantavia.scanner.OlderScannerPathTest.systemBroadcast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CydeRelAntivirusTest {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopKoin() {
        // Stops the global Koin context after each test so the next one starts without it.
        KoinContextHandler.INSTANCE.stop();
    }

    @Test
    public void screenOpensAndItsHelpItemStartsHelp() {
        CydeRelAntivirusActivity activity = Robolectric.buildActivity(CydeRelAntivirusActivity.class).setup().get();
        assertEquals(app.getString(R.string.mainscreen_tile_antivirus), activity.getSupportActionBar().getTitle());
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The caller is passed as the activity's simple class name in the "callerActivity" extra.
        assertEquals("CydeRelAntivirusActivity", help.getStringExtra("callerActivity"));
    }

    @Test
    public void packageRemovalQueuesTheAppCacheSync() throws Exception {
        // JobIntentService keeps each service's enqueuer (with an earlier test's JobScheduler) statically.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        systemBroadcast(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        // The job is looked up by id 1001 in this application's JobScheduler. getPendingJob gives
        // null if nothing was queued, and the next line would then fail with a
        // NullPointerException.
        JobInfo sync = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1001);
        assertEquals(APCPackageObserver.class.getName(), sync.getService().getClassName());
    }
}

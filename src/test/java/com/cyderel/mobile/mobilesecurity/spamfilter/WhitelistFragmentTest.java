/*
 * Robolectric test of WhitelistFragment hosted in a bare AppCompatActivity. It adds a number
 * through the fragment's add dialog, adds it again to see the duplicate refused, and then swipes
 * the row away with synthetic touch events. The main looper is idled after each dialog step,
 * because showing and dismissing a dialog fragment is posted rather than done at once.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.mobile.mobilesecurity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nothing in the app shows the whitelist yet, so the test hosts the fragment itself. */
@RunWith(RobolectricTestRunner.class)
public class WhitelistFragmentTest {

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    private void add(AppCompatActivity host, WhitelistFragment list, String number) {
        list.addButton.performClick();
        // The dialog fragment is committed asynchronously; idling lets findFragmentByTag find it.
        shadowOf(Looper.getMainLooper()).idle();
        AddNumberToWhitelist dialog = (AddNumberToWhitelist) host.getSupportFragmentManager().findFragmentByTag("AddNumberToWhitelistFragment");
        dialog.etSender.setText(number);
        dialog.getDialog().findViewById(R.id.SFdialogAddNumberAdd).performClick();
        // Lets the posted list update finish before the caller checks the adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsRefusesDuplicateAndSwipesAwayANumber() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WhitelistFragment list = new WhitelistFragment();
        // commitNow attaches the fragment synchronously, so its list and addButton exist before
        // add runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        add(host, list, "0711 222 333");
        assertEquals(1, list.adapter.getCount());
        add(host, list, "0711 222 333");
        assertEquals(1, list.adapter.getCount());
        // The duplicate leaves the count at 1 and is expected to raise a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Runs pending layout, so getChildAt(0) is the first row with real bounds.
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = list.getListView();
        View row = listView.getChildAt(0);
        // Uses the row's vertical centre for all three events, so they stay on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // DOWN 5 px from the left at t=0, MOVE to 5 px from the right at t=20 ms, UP at t=40 ms.
        // Together they make a quick horizontal swipe across almost the whole width.
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, listView.getWidth() - 5, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, listView.getWidth() - 5, y, 0));
        assertEquals(0, list.adapter.getCount());
    }
}

/*
 * onTouch follows one gesture at a time. ACTION_DOWN picks the row under the finger, ACTION_MOVE
 * slides that row with the finger, and ACTION_UP or ACTION_CANCEL snaps it back and decides
 * whether to report it. The scroll listener keeps paused up to date, and paused only stops a swipe
 * from starting at ACTION_DOWN.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe-to-dismiss for ListView rows: a row dragged sideways by more than half its width is
 * reported to the callback. The constructor attaches the listener to the list; scrolling the
 * list cancels a swipe.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final OnDismissCallback callback;
    /**
     * The row being dragged, or null when no swipe is in progress; downPosition and downX are
     * valid only while it is set.
     */
    private View downView;
    private int downPosition;
    private float downX;
    private boolean paused;

    public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
        this.listView = listView;
        this.callback = callback;
        // Both setters replace any touch or scroll listener already on the list.
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downView = null;
                if (paused)
                    return false;
                Rect rect = new Rect();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    listView.getChildAt(i).getHitRect(rect);
                    // getX and getY are relative to the list, matching the children's hit rects;
                    // if rects overlap, the last matching child wins.
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        downView = listView.getChildAt(i);
                        downPosition = listView.getPositionForView(downView);
                        downX = event.getRawX();
                    }
                }
                // Returning false lets the list still handle the down event for scrolling and
                // clicks.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView != null)
                    downView.setTranslationX(event.getRawX() - downX);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null)
                    return false;
                downView.setTranslationX(0);
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > downView.getWidth() / 2f;
                downView = null;
                if (dismiss)
                    callback.onDismiss(listView, new int[]{downPosition});
                // True only on a dismiss, so the list does not get that up event.
                return dismiss;
        }
        return false;
    }
}

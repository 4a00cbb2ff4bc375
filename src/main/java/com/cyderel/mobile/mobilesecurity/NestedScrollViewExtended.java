/*
 * A NestedScrollView with no behaviour of its own; the three constructors pass straight to the
 * superclass, so the view can be built in code or inflated from XML with or without a default
 * style attribute.
 */
package com.cyderel.mobile.mobilesecurity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * The main screen's tiles container (R.id.main_screen_tiles_container).
 */
public class NestedScrollViewExtended extends NestedScrollView {

    public NestedScrollViewExtended(Context context) {
        super(context);
    }

    public NestedScrollViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollViewExtended(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

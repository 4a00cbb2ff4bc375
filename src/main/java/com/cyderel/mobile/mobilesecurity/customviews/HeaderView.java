/*
 * A vertical LinearLayout holding one bold TextView used as a section title. Every constructor
 * runs init, so a header inflated from XML and one built in code get the same padding and style,
 * and setTitle only changes the text.
 */
package com.cyderel.mobile.mobilesecurity.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A section header: one line of bold title text. The title is set from code with setTitle.
 */
public class HeaderView extends LinearLayout {

    private TextView titleView;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // 8 dp converted to pixels for the current screen: at density 2.0 this is 16 px, giving 16
        // px above and below the text and 32 px at each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        titleView = new TextView(context);
        titleView.setPadding(padding * 2, padding, padding * 2, padding);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}

/*
 * A FrameLayout that forces its measured size to a width-to-height ratio. The ratio and the fixed
 * axis are read from styleable attributes, with defaults 1 and 0. onMeasure fills in a missing
 * dimension from the given one. When both are given, it recomputes height from width if fixedAxis
 * is 0, or width from height otherwise.
 */
package com.cyderel.mobile.mobilesecurity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedAspectLayout extends FrameLayout {
    public float aspectRatio = 1.0f;
    public int fixedAxis = 0;

    public FixedAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context con, AttributeSet attrs) {
        // Attributes are read by position in R.styleable.FixedAspectLayout, so reordering the
        // declared attributes changes which value lands in which field.
        TypedArray array = con.obtainStyledAttributes(attrs, R.styleable.FixedAspectLayout);
        aspectRatio = array.getFloat(0, 1);
        fixedAxis = array.getInt(1, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: width 600, height 0 and ratio 1.5 give height 400. The int cast truncates, so
        // 601 / 1.5 gives 400 as well.
        if (width != 0 && height == 0) height = (int) ((float) width / aspectRatio);
        else if (width == 0 && height != 0) width = (int) ((float) height * aspectRatio);
        else if (width != 0 && height != 0) {
            // Both sizes given: fixedAxis 0 keeps the width, otherwise the height is kept
            if (fixedAxis == 0) {
                height = (int) ((float) width / aspectRatio);
            } else {
                width = (int) ((float) height * aspectRatio);
            }
        }
        // The original measure modes are kept with the new sizes. setMeasuredDimension after super
        // replaces whatever size the super call recorded.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}

package com.cyderel.mobile.mobilesecurity.intro.ui.swap;

/**
 *
 * Class appropriately name Check used to describe check box states as constants.
 *
 */

public final class Check {

    /**
     * Flag values that CheckableViewHolder.bindData maps to checkbox images.
     */
    public static final int NONE = 0;
    public static final int CHECKED = 1;
}

/*
 * One shared instance without state. setupActionBar sets the title and Up arrow on the support
 * action bar when the screen has one, otherwise on the framework action bar.
 */
package com.cyderel.mobile.mobilesecurity.core;

import android.app.ActionBar;
import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the title and the Up arrow of a screen, on whichever action bar it has (support or
 * framework). A screen without an action bar only gets its window title set.
 */
public class CreateUpActionBar {

    private static CreateUpActionBar instance;

    /**
     * Created on the first call; synchronized so only one instance is ever made.
     */
    public static synchronized CreateUpActionBar getInstance() {
        if (instance == null) {
            instance = new CreateUpActionBar();
        }
        return instance;
    }

    /**
     * @param noUpNavigation true for screens the user must not leave upwards (expired licence),
     *                       which get no Up arrow
     */
    public void setupActionBar(Activity activity, String title, boolean noUpNavigation) {
        activity.setTitle(title);
        // The support bar is checked first; an AppCompatActivity without one still falls through
        // to the framework check.
        if (activity instanceof AppCompatActivity
                && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            androidx.appcompat.app.ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            bar.setTitle(title);
            // The flag is inverted: false means the Up arrow is shown.
            bar.setDisplayHomeAsUpEnabled(!noUpNavigation);
        } else if (activity.getActionBar() != null) {
            ActionBar bar = activity.getActionBar();
            bar.setTitle(title);
            bar.setDisplayHomeAsUpEnabled(!noUpNavigation);
        }
    }
}

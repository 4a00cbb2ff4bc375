package com.cyderel.mobile.mobilesecurity.tiles;

import android.app.Activity;
import android.os.Handler;

/**
 * PLACEHOLDER on branch issue5 only, so that the settings package and the parental screen
 * compile: the start-chain issue (issue 3) writes the real controller. Take that one at merge.
 */
public class BGMainTilesController {
    public static Handler handler;
    public Activity activity;

    public void BindActivity(Activity activity) {
        this.activity = activity;
    }

    public void SetSelectedTile(int tile) {
    }
}

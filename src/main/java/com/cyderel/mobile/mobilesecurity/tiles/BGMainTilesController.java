package com.cyderel.mobile.mobilesecurity.tiles;

import android.app.Activity;
import android.os.Handler;

/**
 * The hub's tile controller: the module screens bind to it and mark their tile; module settings
 * post their on/off changes to its handler.
 */
public class BGMainTilesController {

    public static Handler handler;

    public Activity activity;
    public int selectedTile;

    public void BindActivity(Activity activity) {
        this.activity = activity;
    }

    /** 0 main, 2 spam filter, 3 parental, 4 anti-theft, 5 backup. */
    public void SetSelectedTile(int tile) {
        selectedTile = tile;
    }
}

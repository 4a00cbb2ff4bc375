package com.cyderel.mobile.mobilesecurity.tiles;

import android.app.Activity;
import android.os.Handler;

/**
 * PLACEHOLDER on branch issue12 only, so that the anti-theft screen compiles: the start-chain
 * issue (issue 3) writes the real controller (same members, plus the tiles). Take that one at merge.
 */
public class BGMainTilesController {
    public static Handler handler;
    public Activity activity;
    public String antitheftStatus = "OFF";

    public void BindActivity(Activity activity) {
        this.activity = activity;
    }

    public void SetSelectedTile(int tile) {
    }

    public void updateAntitheftTile(String status) {
        antitheftStatus = status;
    }
}

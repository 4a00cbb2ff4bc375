package com.cyderel.mobile.mobilesecurity.tiles;

import android.app.Activity;

/**
 * PLACEHOLDER on branch issue9 only, so that the backup screen compiles: the start-chain issue
 * (issue 3) writes the real controller (same members, plus the tiles). Take that one at merge.
 */
public class BGMainTilesController {
    public Activity activity;

    public void BindActivity(Activity activity) {
        this.activity = activity;
    }

    public void SetSelectedTile(int tile) {
    }
}

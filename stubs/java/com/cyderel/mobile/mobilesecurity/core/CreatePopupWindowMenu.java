// PLACEHOLDER (branch issue9 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the start-chain issue (3). Only the members
// the backup screen calls, doing nothing.
package com.cyderel.mobile.mobilesecurity.core;

import android.view.View;

public class CreatePopupWindowMenu {
    public void goBack(View view) {
    }

    public void attachListenerToSettingsButton() {
    }
}

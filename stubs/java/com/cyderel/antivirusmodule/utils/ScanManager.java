// PLACEHOLDER (branch issue12 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the antivirus issue (7). Only the member the
// scan command calls, doing nothing.
package com.cyderel.antivirusmodule.utils;

import android.content.Context;

public class ScanManager {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void scanAllAppsAndFiles(Context context) {
        }
    }
}

// PLACEHOLDER (branch issue8 only; delete at merge): the Kotlin ScanManager is still excluded here
// and is brought in by the antivirus issue (7). Only what CydeRelAntivirusReceiver calls.
package com.cyderel.antivirusmodule.utils;

public class ScanManager {
    public static final Companion Companion = new Companion();

    public static class Companion {
        public void scanAllAppsAndFiles(android.content.Context c) {}
        public void scanPackage(android.content.Context c, String packageName) {}
    }
}

package com.cyderel.antivirusmodule.utils;
// PLACEHOLDER for another area's class (branch issue3 only; drop at merge)
public class ScanManager {
    public static final Companion Companion = new Companion();
    public static class Companion {
        public void scanAllAppsAndFiles(android.content.Context c) {}
        public void cancelPeriodicScan(android.content.Context c) {}
    }
}

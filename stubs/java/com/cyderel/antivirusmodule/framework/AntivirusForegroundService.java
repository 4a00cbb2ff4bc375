package com.cyderel.antivirusmodule.framework;
// PLACEHOLDER for another area's class (branch issue3 only; drop at merge)
public class AntivirusForegroundService extends android.app.Service {
    public android.os.IBinder onBind(android.content.Intent i) { return null; }
}

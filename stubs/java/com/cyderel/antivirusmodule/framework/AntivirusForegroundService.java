// PLACEHOLDER (branch issue12 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the antivirus issue (7). An empty service.
package com.cyderel.antivirusmodule.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AntivirusForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

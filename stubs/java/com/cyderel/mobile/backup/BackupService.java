// PLACEHOLDER (branch issue12 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the backup issue (9). An empty bound service.
package com.cyderel.mobile.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BackupService extends Service {
    public static Class activityRootClassObject;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

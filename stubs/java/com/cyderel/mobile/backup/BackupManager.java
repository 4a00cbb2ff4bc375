// PLACEHOLDER (branch issue12 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the backup issue (9). Only the members the
// backup command calls.
package com.cyderel.mobile.backup;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BackupManager {
    public static final Integer ID_CONTACTS = 0;
    public static final Integer ID_CALENDAR = 1;
    public Map<Integer, BackupOperation> operations = new HashMap<>();

    public static BackupManager getInstance(Context context) {
        return new BackupManager();
    }

    public void resetActiveOperation() {
    }

    public void addActiveOperation(BackupOperation operation) {
    }
}

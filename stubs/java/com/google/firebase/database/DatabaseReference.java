// Stand-in for firebase-database's DatabaseReference (not served): keeps what setValue is given,
// by path, in memory.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {

    static final Map<String, Object> VALUES = new ConcurrentHashMap<>();
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    public Task<Void> setValue(Object value) {
        // Kept flat by path: writing a parent leaves its children's values here, where the library
        // would replace them.
        VALUES.put(path, value);
        return Tasks.forResult(null);
    }

    /** The values kept under this path. */
    public Map<String, Object> getValues() {
        Map<String, Object> found = new ConcurrentHashMap<>();
        for (Map.Entry<String, Object> e : VALUES.entrySet()) {
            if (e.getKey().startsWith(path + "/")) found.put(e.getKey(), e.getValue());
        }
        return found;
    }
}

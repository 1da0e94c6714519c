// Stand-in for the Batch SDK: edits of the user's identifier and attributes, logged on save.
package com.batch.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gathers changes to the user's data; {@link #save()} logs them.
 */
public final class BatchUserDataEditor {
    private final Map<String, Object> changes = new LinkedHashMap<>();

    BatchUserDataEditor() {
    }

    public BatchUserDataEditor setIdentifier(String identifier) {
        changes.put("identifier", identifier);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, String value) {
        changes.put(key, value);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, long value) {
        changes.put(key, value);
        return this;
    }

    public void save() {
        Log.i(Batch.TAG, "save user data " + changes);
    }
}

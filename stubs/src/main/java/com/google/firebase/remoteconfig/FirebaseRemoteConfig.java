// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served
// here. There is no Remote Config backend on this machine: a fetch finds nothing new, so values
// come from the in-app defaults set with setDefaultsAsync, or the static defaults (0, false, "")
// for keys without one.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Completes with false: no fetched values were activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public synchronized long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) return DEFAULT_VALUE_FOR_LONG;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public synchronized boolean getBoolean(String key) {
        String value = defaults.get(key);
        if (value == null) return DEFAULT_VALUE_FOR_BOOLEAN;
        String v = value.trim().toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
    }
}

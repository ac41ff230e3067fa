/*
 * Persists a flag as a boolean under StorageUninstallTokenFlag. The fallback false is cached on
 * the first read, so later get() calls skip the preferences.
 */
package com.weltaria.common.newstatistic.preferences;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * A Boolean flag, stored as a boolean; false until set.
 */
public class UninstallTokenFlagStorage extends PreferenceStorage<Boolean> {
    public UninstallTokenFlagStorage(Future<SharedPreferences> future) {
        super(future, "StorageUninstallTokenFlag");
    }

    @Override
    void writeValue(SharedPreferences.Editor editor, Boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    @Override
    void readValue(SharedPreferences sharedPreferences) {
        value = sharedPreferences.getBoolean(key, false);
    }
}

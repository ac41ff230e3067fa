/*
 * Persists an on/off flag as a boolean under "enableFlag". A missing key reads as true, which is
 * then cached, so the preferences are read only once.
 */
package com.weltaria.common.newstatistic.preferences;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class EnableFlagStorage extends PreferenceStorage<Boolean> {
    public EnableFlagStorage(Future<SharedPreferences> future) {
        super(future, "enableFlag");
    }

    @Override
    protected void writeValue(SharedPreferences.Editor editor, Boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    @Override
    protected void readValue(SharedPreferences sharedPreferences) {
        value = sharedPreferences.getBoolean(key, true);
    }
}

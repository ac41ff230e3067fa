/*
 * Persists the flush interval as an int under "flushInterval". When the key is absent, a read
 * yields the constructor's default, which is then cached, so the preferences are read only once.
 */
package com.weltaria.common.newstatistic.preferences;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class FlushIntervalStorage extends PreferenceStorage<Integer> {
    private final int defaultInterval;

    public FlushIntervalStorage(Future<SharedPreferences> future, int defaultInterval) {
        super(future, "flushInterval");

        this.defaultInterval = defaultInterval;
    }

    @Override
    void writeValue(SharedPreferences.Editor editor, Integer value) {
        editor.putInt(key, value);
        editor.apply();
    }

    @Override
    void readValue(SharedPreferences sharedPreferences) {
        this.value = sharedPreferences.getInt(key, defaultInterval);
    }
}

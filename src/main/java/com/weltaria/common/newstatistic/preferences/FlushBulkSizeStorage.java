/*
 * Persists the flush bulk size as an int under "flushBulkSize". When the key is absent, a read
 * yields the default passed to the constructor, which is then cached.
 */
package com.weltaria.common.newstatistic.preferences;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class FlushBulkSizeStorage extends PreferenceStorage<Integer> {
    /**
     * Used only as the fallback in readValue. It is never written back by a read.
     */
    private final int defaultBulkSize;

    public FlushBulkSizeStorage(Future<SharedPreferences> future, int defaultBulkSize) {
        super(future, "flushBulkSize");
        this.defaultBulkSize = defaultBulkSize;
    }

    @Override
    void writeValue(SharedPreferences.Editor editor, Integer value) {
        editor.putInt(key, value);
        editor.apply();
    }

    @Override
    void readValue(SharedPreferences sharedPreferences) {
        this.value = sharedPreferences.getInt(key, defaultBulkSize);
    }
}

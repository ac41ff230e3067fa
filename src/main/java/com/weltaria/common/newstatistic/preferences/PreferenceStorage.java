/*
 * Base class for one preference value, cached in memory and loaded lazily from a SharedPreferences
 * instance that becomes available through a Future. Subclasses supply the key and can override the
 * read, the write and the default. Reads and writes lock on the shared Future.
 */
package com.weltaria.common.newstatistic.preferences;

import android.content.SharedPreferences;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

abstract class PreferenceStorage<T> {
    final String key;
    /**
     * Null means not loaded yet, so get() reads the preferences again whenever this is still null.
     */
    protected T value;
    private final Future<SharedPreferences> preferencesFuture;

    PreferenceStorage(Future<SharedPreferences> preferencesFuture, String key) {
        this.preferencesFuture = preferencesFuture;

        this.key = key;
    }

    T defaultValue() {
        return null;
    }

    void writeValue(SharedPreferences.Editor editor, T value) {
        editor.putString(key, (String) value);
        editor.apply();
    }

    /**
     * A missing key goes through set(), which writes the default back. With the base default of
     * null, the value stays null and the next get() reads again.
     */
    void readValue(SharedPreferences sharedPreferences) {
        String saved = sharedPreferences.getString(key, null);
        if (saved == null)
            set(defaultValue());
        else
            value = (T) saved;
    }

    /**
     * Blocks until the Future delivers the preferences, then lets readValue fill the cache. Later
     * calls return the cached value without locking.
     */
    public T get() {
        if (value == null) {
            synchronized (preferencesFuture) {
                SharedPreferences preferences = null;
                try {
                    preferences = preferencesFuture.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                readValue(preferences);
            }
        }

        return value;
    }

    /**
     * Updates the cache before writing, so get() sees the new value at once while the subclass
     * write applies asynchronously.
     */
    public void set(T value) {
        this.value = value;
        synchronized (preferencesFuture) {
            writeValue(getEditor(), this.value);
        }
    }

    private SharedPreferences.Editor getEditor() {
        SharedPreferences preferences = null;
        try {
            preferences = preferencesFuture.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return preferences.edit();
    }
}

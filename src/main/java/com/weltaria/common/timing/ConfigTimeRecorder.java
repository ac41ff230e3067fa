package com.weltaria.common.timing;

import com.weltaria.common.UserApp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures how long a start-up fetch takes: record marks the start, reset logs the time since
 * and forgets it.
 */
public class ConfigTimeRecorder {

    private static final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();

    /**
     * A second record before reset moves the start to the later time.
     */
    public static void record(String key) {
        starts.put(key, System.currentTimeMillis());
    }

    /**
     * This logs at most once per record. A reset without a record logs nothing.
     */
    public static void reset(String key) {
        Long start = starts.remove(key);
        if (start != null) {
            UserApp.LogD("ConfigTimeRecorder", key + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}

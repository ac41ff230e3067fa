package com.weltaria.common.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Marks moments by name and tells the time passed since.
 */
public class TimeRecorder {

    private static final TimeRecorder instance = new TimeRecorder();

    private final ConcurrentHashMap<String, Long> marks = new ConcurrentHashMap<>();

    public static TimeRecorder getInstance() {
        return instance;
    }

    /**
     * getDuration measures against System.currentTimeMillis, so record with that clock. A later
     * record replaces the mark, and marks are never removed.
     */
    public void record(String key, long timeMillis) {
        marks.put(key, timeMillis);
    }

    /** Milliseconds since the mark, or null without one. */
    public Long getDuration(String key) {
        Long mark = marks.get(key);
        return mark == null ? null : System.currentTimeMillis() - mark;
    }
}

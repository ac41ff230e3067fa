package com.weltaria.common.statistic;

/**
 * Named events with one value for the in-house server.
 */
public class StatisticManager {

    public static void trackEvent(String eventId, String value) {
        // Same as onEventLabel: count 1, duration 0. Dropped while the reporter is not
        // initialised.
        StatisticReporter.onEventLabel(eventId, value);
    }
}

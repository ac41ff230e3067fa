/*
 * Builds ordered events, each an id with an order label, as JSON objects and hands them to a
 * StatisticReporter subclass that posts to ORDERED_PATH. init must run before onOrderedEvent;
 * until then events are logged and dropped, and getInstance returns null.
 */
package com.weltaria.common.statistic2;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.weltaria.common.UserApp;
import com.weltaria.common.statistic.StatisticReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

/**
 * Ordered events (a step and its order), sent like StatisticReporter's events to their own path.
 */
public class StatisticReporter2 {
    private static final String TAG = "DBT-StatisticReporter2";
    private static final String ORDERED_PATH = "/StatServer/ordered/report.do";

    private static Reporter reporter;

    private static class Reporter extends StatisticReporter {
        Reporter(Context context, RequestQueue queue, ExecutorService threadPool) {
            // The path given to the parent constructor is the only thing this subclass changes.
            super(context, queue, threadPool, ORDERED_PATH);
        }
    }

    public static void init(Context context, RequestQueue queue, ExecutorService threadPool) {
        // Each call builds a new reporter and replaces the one before.
        reporter = new Reporter(context, queue, threadPool);
    }

    public static StatisticReporter getInstance() {
        return reporter;
    }

    public static void onOrderedEvent(String eventId, String eventLabel) {
        if (reporter == null) {
            UserApp.LogD(TAG, "not initialised, drop " + eventId);
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("id", eventId);
            event.put("order", eventLabel);
        } catch (JSONException e) {
            // A failed put drops the event without a log line.
            return;
        }
        reporter.add(event);
    }
}

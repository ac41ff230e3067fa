package com.tallara.common.statistic;

import java.util.ArrayList;
import java.util.List;

/**
 * The online-time milestones of the asset AppUserTimeConfig.json, for phones and for pads: at
 * minTime minutes online, the events (usage levels) are reported.
 */
public class OnLineTimeStatis {

    /**
     * No setters: these lists are only filled when the asset's JSON is read into this class, and a
     * list the asset lacks stays null.
     */
    private ArrayList<EventItem> phone;
    private ArrayList<EventItem> pad;

    public ArrayList<EventItem> getPhone() {
        return phone;
    }

    public ArrayList<EventItem> getPad() {
        return pad;
    }

    public static class EventItem {
        /**
         * Minutes online at which the events of this item are reported.
         */
        private double minTime;
        private List<String> events;

        public double getMinTime() {
            return minTime;
        }

        public List<String> getEvents() {
            return events;
        }
    }
}

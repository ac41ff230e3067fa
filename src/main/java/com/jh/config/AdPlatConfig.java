package com.jh.config;

/**
 * One ad platform of a zone: its ids ("appId,posId"), ranking and limits.
 */
public class AdPlatConfig {
    public int platId;
    public String adIdVals = "";
    /** Seconds between two requests. */
    public double reqInter;
    /**
     * Weighs a hundred times percent in the adapter's priority-percent ranking.
     */
    public int priority;
    public double percent;
    public int groupId;
    /** Daily limits of request, success, show and click; 0 is none. */
    public String timesLimit = "0,0,0,0";
    /** Seconds a banner of this platform shows; 0 keeps the zone's refresh time. */
    public double banShowTime;
}

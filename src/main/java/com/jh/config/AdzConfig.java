package com.jh.config;

/**
 * An ad zone (placement) of the mediation config.
 */
public class AdzConfig {
    /**
     * Sent as adzId with every ad statistic of the zone's adapters.
     */
    public String adzId;
    /** Daily limits of request, success, show and click; 0 is none. */
    public String timesLimit = "0,0,0,0";
    /** Seconds before an interstitial may close; negative means 5. */
    public double countDown;
}

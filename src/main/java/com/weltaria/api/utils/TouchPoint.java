package com.weltaria.api.utils;

/**
 * Where an ad was touched: down and up, in the view and on the screen (the R values).
 */
public class TouchPoint {
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    /**
     * The screen values are whole pixels; the view values keep their fractions.
     */
    public int rDownX;
    public int rDownY;
    public int rUpX;
    public int rUpY;
}

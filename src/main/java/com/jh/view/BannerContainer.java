/*
 * Banner slot that records where each tap begins, relative to itself, for click-position reports.
 */
package com.jh.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The game's banner slot; it keeps where it was last touched, for click-position reports.
 */
public class BannerContainer extends RelativeLayout {

    private float bannerX;
    private float bannerY;

    public BannerContainer(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A parent intercept call sees touches headed for the child banner. Only the down event is
        // kept, and the result of super lets the touch carry on to the banner.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            bannerX = ev.getX();
            bannerY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public float getBanner_X() {
        return bannerX;
    }

    public float getBanner_Y() {
        return bannerY;
    }
}

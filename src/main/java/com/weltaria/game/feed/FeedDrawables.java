package com.weltaria.game.feed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Drawables of the feed-ad layout. */
public class FeedDrawables {

    /** The action button's background: a rounded box of the colour. */
    public static Drawable createActionBackground(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The radius is in pixels, so the corners look smaller on denser screens.
        background.setCornerRadius(8);
        return background;
    }
}

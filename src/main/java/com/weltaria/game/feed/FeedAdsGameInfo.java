package com.weltaria.game.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * A native ad as the game lays it out: the views its platform made (the ad view, which takes the
 * platform's click, its media, icon, texts and action button), its slot type and index.
 */
public class FeedAdsGameInfo {
    /** A GameAdsBtnType. */
    public String btnType;
    public int adIndex;
    /** 1 the media alone; 2 and 3 with the footer bar. */
    public int renderStyle;
    public View adView;
    public ViewGroup mediaLayout;
    public View iconView;
    public TextView titleView;
    public TextView descView;
    public Button actionButton;
    public CharSequence title;
    public CharSequence actionText;
    /** Made by the renderer: what it laid into the container. */
    public ViewGroup rootLayout;

    public boolean isFeedAd() {
        return GameAdsBtnType.FEED.equals(btnType);
    }

    public CharSequence getActionText(Context context) {
        return actionText;
    }

    /** The container shows this ad now: the game finds it there by the tag. */
    public void bindContainer(ViewGroup container) {
        // Replaces any earlier tag, so the container points only to the ad bound last.
        container.setTag(this);
    }

    /** A tap on the container: the ad's own view takes it as the platform's click. */
    public void onAdClick(ViewGroup container) {
        // adView must be set. performClick runs the ad view's own click handling, not the
        // container's.
        adView.performClick();
    }
}

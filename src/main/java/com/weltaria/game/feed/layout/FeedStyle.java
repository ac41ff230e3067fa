package com.weltaria.game.feed.layout;

import android.graphics.Color;

import com.weltaria.game.feed.Cocos2dxAdsViewHelper;

/** The colours of the feed-ad layout by their Cocos2dxAdsViewHelper style key. */
public class FeedStyle {

    /**
     * Any other key falls back to the text colour, whether it is VCTitle, unknown or null.
     */
    public static int getColor(String key) {
        if (Cocos2dxAdsViewHelper.VBCAction.equals(key)) {
            return Color.parseColor("#FF8C00");
        } else if (Cocos2dxAdsViewHelper.VCAction.equals(key)) {
            return Color.WHITE;
        }
        return Color.parseColor("#212025");
    }
}

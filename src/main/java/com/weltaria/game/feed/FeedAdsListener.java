package com.weltaria.game.feed;

/** What the game hears of a feed ad it laid out. */
public interface FeedAdsListener {

    /**
     * Both calls pass the ad as the game laid it out.
     */
    void onShow(FeedAdsGameInfo gameInfo);

    void onClick(FeedAdsGameInfo gameInfo);
}

package com.weltaria.game.feed;

/**
 * A slot of the game's feed-ad layout: its id (a Cocos2dxAdsViewHelper name) and its rectangle in
 * pixels of the ad's container.
 */
public class FeedViewItem {
    public String id;
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * No checks: a zero or negative size is kept as given.
     */
    public FeedViewItem(String id, int x, int y, int width, int height) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}

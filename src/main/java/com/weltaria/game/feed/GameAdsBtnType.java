package com.weltaria.game.feed;

/** What a game's ad slot shows. */
public class GameAdsBtnType {
    /** A feed (native) ad laid into the slots. */
    public static final String FEED = "feed";
    /** A video ad over the game scene. */
    public static final String OVER_SCENE_VIDEO = "overSceneVideo";
}

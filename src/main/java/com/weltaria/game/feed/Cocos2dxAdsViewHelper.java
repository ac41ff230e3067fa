package com.weltaria.game.feed;

/**
 * The names the Cocos2d-x game uses for its feed-ad layout: the slots (VN*) it fills in the
 * FeedLayoutManager and the style colours (VC*, VBC*) of the ad's texts and button.
 */
public class Cocos2dxAdsViewHelper {
    /** The slot of the ad's picture or video. */
    public static final String VNPicture = "VNPicture";
    /** The slot of the bar under it: icon, title, description and action button. */
    public static final String VNFooter = "VNFooter";
    /** Text colour of the title and the description. */
    public static final String VCTitle = "VCTitle";
    /** Text colour of the action button. */
    public static final String VCAction = "VCAction";
    /** Background colour of the action button. */
    public static final String VBCAction = "VBCAction";
}

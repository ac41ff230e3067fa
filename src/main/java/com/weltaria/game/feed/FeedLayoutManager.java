/*
 * Stores layout slots (FeedViewItem entries with id, x, y, width and height) and turns them into
 * FrameLayout.LayoutParams for an ad's picture and its footer bar. addAd appends slots and findAd
 * looks them up by id. Each footer method reads the VNFooter slot and splits it into icon, action
 * button, title and summary areas. Callers must add that slot, and any key passed to
 * createLayoutParams, beforehand, because each lookup result is dereferenced without a null check.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltaria.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedLayoutManager {
    private List<FeedViewItem> adList = new ArrayList<>();

    public void addAd(FeedViewItem ad) {
        adList.add(ad);
    }

    /**
     * Linear scan that returns the first slot whose id matches, so when ids are duplicated the
     * earliest added slot wins. Returns null when no slot matches, and key must be non-null
     * because key.equals is called on it.
     */
    public FeedViewItem findAd(String key) {
        for (FeedViewItem a : adList) {
            if (key.equals(a.id)) {
                return a;
            }
        }
        return null;
    }

    // 处理各种图片排版
    public FrameLayout.LayoutParams createLayoutParams(String key) {
        FeedViewItem ad = findAd(key);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ad.x;
        lp.topMargin = ad.y;
        lp.width = ad.width;
        lp.height = ad.height;

        return lp;
    }

    // 处理底部组件排版
    public FrameLayout.LayoutParams createFooterParams(Context context) {
        // The icon is a square inset by 1dp and sized from the footer height. With the footer at
        // x=0, y=300, height 60 and 1dp = 3px, it sits at (0,303) and is 57x57.
        int margin = CommonUtil.dip2px(context, 1);
        FeedViewItem ad = findAd(Cocos2dxAdsViewHelper.VNFooter);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ad.x;
        lp.topMargin = ad.y + margin;
        lp.width = ad.height - margin;
        lp.height = ad.height - margin;
        return lp;
    }

    // 底部 - 下载按钮
    public  FrameLayout.LayoutParams createFooterIconParams() {
        FeedViewItem ad = findAd(Cocos2dxAdsViewHelper.VNFooter);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The action button takes the rightmost 20% of the footer. A footer 500 wide and 60 high
        // at (0,300) gives left 400, top 320 and size 100x30.
        lp.leftMargin = (int) (ad.width * 0.8f) + ad.x;
        lp.topMargin = ad.y + ad.height/3;
        lp.width = (int) (ad.width * 0.2f);
        lp.height = ad.height/2;
        return lp;
    }

    // 底部 - 标题
    public FrameLayout.LayoutParams createFooterTitleParams(Context context, int x, int y) {
        // x is the width skipped on the left for the icon and y the width kept free on the right
        // for the button. With x=57 and y=100 on a 500-wide footer, the title is 343 wide, starts
        // 57 in, and begins one sixth of the way down.
        FeedViewItem ad = findAd(Cocos2dxAdsViewHelper.VNFooter);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ad.x + x;
        lp.topMargin = ad.y + ad.height/6;
        lp.width = ad.width - x - y;
        lp.height = ad.height/2;
        return lp;
    }

    // 底部 - 摘要
    public FrameLayout.LayoutParams createFooterSubtitleParams(Context context, int x, int y) {
        FeedViewItem ad = findAd(Cocos2dxAdsViewHelper.VNFooter);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ad.x + x;
        // The summary starts at the footer's vertical middle plus 5dp, just below the title, which
        // is half the footer high.
        lp.topMargin = ad.y + ad.height/2 + CommonUtil.dip2px(context, 5);
        lp.width = ad.width - x - y;
        lp.height = ad.height/2;
        return lp;
    }



    /** The ad has a picture slot to go in. */
    public boolean canShowAd() {
        return findAd(Cocos2dxAdsViewHelper.VNPicture) != null;
    }

    /**
     * A VNFooter slot must exist before any of the footer param methods are called.
     */
    public boolean hasFooter() {
        return findAd(Cocos2dxAdsViewHelper.VNFooter) != null;
    }

}

/*
 * Abstract base for feed-ad layouts. show stores the call's context, container, game info, layout
 * config and listener in fields, sizes the ad from the container, and returns early if the
 * activity is gone or the size is not positive. It then calls one of four abstract hooks for
 * subclasses to render. Feed ads go to showAd when isReadyToShow passes and to showPlaceholder
 * otherwise; other ads go to showOverSceneVideo for OVER_SCENE_VIDEO and to showDefault for
 * everything else. Subclasses use bindClickListener to report the show and forward clicks, and use
 * the view helpers at the end.
 */
package com.weltaria.game.feed.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.game.R;
import com.weltaria.game.feed.FeedAdsGameInfo;
import com.weltaria.game.feed.FeedAdsListener;
import com.weltaria.game.feed.FeedLayoutManager;
import com.weltaria.game.feed.GameAdsBtnType;

/**
 * 广告视图基类
 */
public abstract class BaseFeedAdView {

    protected static String logTag = "";
    /**
     * Size in pixels from the container, or the raw layout-param value; show only proceeds when
     * both are positive.
     */
    protected int adWidth, adHeight;
    protected Context context;
    protected FeedAdsGameInfo gameInfo;
    protected FeedLayoutManager adConfig;
    protected ViewGroup container;
    protected FeedAdsListener adListener;

    public BaseFeedAdView(){
        logTag = "DBT-Feed-" + this.getClass().getSimpleName();
    }

    /**
     * Called first in show, before any check, so the fields hold this call's values even when show
     * returns early.
     */
    private void bindParams(Context ctx, ViewGroup container, FeedAdsGameInfo gameInfo, FeedLayoutManager adConfig, FeedAdsListener adListener){
        this.context = ctx;
        this.gameInfo = gameInfo;
        this.container = container;
        this.adConfig = adConfig;
        this.adListener = adListener;

        // Before the first layout pass the measured size is 0, so it falls back to the declared
        // layout params. These can be MATCH_PARENT (-1) or WRAP_CONTENT (-2), which give no size
        // and stop show like a zero.
        adWidth = container.getWidth();
        adHeight = container.getHeight();
        // One zero dimension is enough to replace both. For example, measured 720x0 with params
        // MATCH_PARENT x 300 gives -1x300, which show then rejects.
        if( adWidth == 0 || adHeight == 0 ) {
            adWidth = container.getLayoutParams().width;
            adHeight = container.getLayoutParams().height;
        }
    }

    public void show(Context ctx, ViewGroup container, FeedAdsGameInfo gameInfo, FeedLayoutManager adConfig, FeedAdsListener adListener) {
        bindParams(ctx, container, gameInfo, adConfig, adListener);

        if ( ctx == null || ((Activity)ctx).isFinishing() ) {
            UserApp.LogD(logTag, "ctx为空");
            return;
        }

        // 宽高为0了，则无法计算
        if( adWidth <= 0 || adHeight <= 0 ) {
            UserApp.LogD(logTag, "添加广告View, 布局广告时宽高为空，直接返回了。");
            return;
        }

        UserApp.LogE(logTag, "开始展示" + gameInfo.btnType +"广告");
        // A feed ad never reaches the video or default branches, even when its btnType is
        // OVER_SCENE_VIDEO.
        if( gameInfo.isFeedAd() ) {
            if ( isReadyToShow() ) {
                showAd();
            } else {
                showPlaceholder();
            }
        } else {
            if ( gameInfo.btnType.equals(GameAdsBtnType.OVER_SCENE_VIDEO) ) {
                showOverSceneVideo();
            } else {
                showDefault();
            }
        }
    }

    /**
     * Overridable; the default needs the layout config to allow an ad as well as the game info
     * marking it as a feed ad.
     */
    protected boolean isReadyToShow(){
        return adConfig.canShowAd() && gameInfo.isFeedAd();
    }

    /**
     * onShow fires at bind time, not on click. The handler captures gameInfo and adContainer but
     * reads adListener when clicked, so a later show call's listener receives the click.
     */
    protected void bindClickListener(final FeedAdsGameInfo gameInfo, ViewGroup v, final ViewGroup adContainer) {
        // Every layout binds its click last, once the ad is in the container: it is shown.
        if (adListener != null) {
            adListener.onShow(gameInfo);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserApp.LogD(logTag, String.format("点击%d号广告", gameInfo.adIndex));
                gameInfo.onAdClick(adContainer);
                if (adListener != null) {
                    adListener.onClick(gameInfo);
                }
            }
        });
    }

    protected abstract void showAd();
    protected abstract void showOverSceneVideo();
    protected abstract void showPlaceholder();
    protected abstract void showDefault();

    /**
     * Does nothing for a detached view. It lets a view be added to a new container, since addView
     * throws if the child still has a parent.
     */
    protected void removeFromParent(View v){
        ViewGroup parent = (ViewGroup) v.getParent();
        if( parent != null ){
            parent.removeView(v);
        }
    }

    // 添加标签
    protected void addAdLabel(Context ctx, ViewGroup container) {
        // The label is grey text on a dark background with alpha 180 of 255. The bottom-right
        // gravity only applies if the container lays out children as a FrameLayout does.
        String adString = ctx.getResources().getString(R.string.api_ad);
        TextView adLabel = new TextView(ctx);
        adLabel.setText(adString);
        adLabel.setBackgroundColor(Color.argb(180, 30,30,30));
        adLabel.setTextColor(Color.rgb(180, 180, 180));
        // The single-argument setTextSize is in sp, so the label scales with the user's font size.
        adLabel.setTextSize(9);
        // 往右下角对齐
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
        params.setMargins(0, 0, 0, 0);
        container.addView(adLabel, params);
    }
}

/*
 * Builds the view tree for a video feed ad. showAd puts the ad view at the VNPicture slot inside a
 * root FrameLayout that fills the container. For render styles 2 and 3 it adds icon, action
 * button, title and summary at the footer slot's positions. The root has no padding, so slot
 * coordinates are used unchanged. showPlaceholder lets the ad view fill the container, and
 * showOverSceneVideo builds its own picture and banner with a title and a play button. Each of
 * these ends by binding the container to gameInfo and attaching the click listener.
 */
package com.weltaria.game.feed.layout;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;

public class VideoRenderer extends BaseFeedAdView {

    @Override
    protected void showAd() {
        FrameLayout.LayoutParams pictureParams = adConfig.createLayoutParams(Cocos2dxAdsViewHelper.VNPicture);
        gameInfo.rootLayout = new FrameLayout(context);

        gameInfo.rootLayout.addView(gameInfo.adView, pictureParams);
        container.addView(gameInfo.rootLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Footer widgets are added only for render styles 2 and 3.
        if(gameInfo.renderStyle==2 || gameInfo.renderStyle==3) {
            FrameLayout.LayoutParams appIconLayout = adConfig.createFooterParams(context);
            // Computed even when the button is null, since its width is still kept free to the
            // right of title and summary.
            FrameLayout.LayoutParams actionLayout = adConfig.createFooterIconParams();

            if (gameInfo.iconView != null) {
                int gap = CommonUtil.dip2px(context, 4);
                // 4dp padding on every side insets the icon's content inside its square footer
                // slot.
                gameInfo.iconView.setPadding(gap, gap, gap, gap);
                gameInfo.rootLayout.addView(gameInfo.iconView, appIconLayout);
            }

            if (gameInfo.actionButton != null) {
                int navColor = FeedStyle.getColor(Cocos2dxAdsViewHelper.VBCAction);
                int textColor = FeedStyle.getColor(Cocos2dxAdsViewHelper.VCAction);
                gameInfo.actionButton.setBackgroundDrawable(com.weltaria.game.feed.FeedDrawables.createActionBackground(navColor));
                gameInfo.actionButton.setTextColor(textColor);

                gameInfo.rootLayout.addView(gameInfo.actionButton, actionLayout);
            }

            if (gameInfo.titleView != null) {
                // Without an icon the title starts at the footer's left edge.
                int appIconW = gameInfo.iconView == null ? 0:appIconLayout.width;
                gameInfo.titleView.setTextColor(FeedStyle.getColor(
                        Cocos2dxAdsViewHelper.VCTitle));
                FrameLayout.LayoutParams titleLayout = adConfig.createFooterTitleParams(context, appIconW, actionLayout.width);
                gameInfo.rootLayout.addView(gameInfo.titleView, titleLayout);
            }

            if (gameInfo.descView != null) {
                int appIconW = gameInfo.iconView == null ? 0:appIconLayout.width;
                gameInfo.descView.setTextColor(FeedStyle.getColor(
                        Cocos2dxAdsViewHelper.VCTitle));
                FrameLayout.LayoutParams summaryLayout = adConfig.createFooterSubtitleParams(context, appIconW, actionLayout.width);
                gameInfo.rootLayout.addView(gameInfo.descView, summaryLayout);
            }
        }

        gameInfo.bindContainer(container);
        bindClickListener(gameInfo, container, container);
    }


    @Override
    protected void showPlaceholder() {
        container.addView(gameInfo.adView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        gameInfo.bindContainer(container);
        bindClickListener(gameInfo, container, container);
    }

    @Override
    protected void showDefault() {
    }

    @Override
    protected void showOverSceneVideo() {
        // The container padding set below uses these same two values, so vw and vh are the space
        // left for the root. With adWidth 300, adHeight 200, 4dp = 12px and 6dp = 18px, vw is 276
        // and vh is 164.
        int paddingSize = CommonUtil.dip2px(context,  4);
        int shadowWidth = CommonUtil.dip2px(context,  6);
        int vw = (adWidth - paddingSize * 2) ;
        int vh = (adHeight - shadowWidth * 2);
        float scale = 0.84f;
        // Title at 70%, button at 25% and right margin at 2.5% of vw leave a gap between title and
        // button: 193 + 69 + 6 = 268 of 276 in the example.
        int titleWidth = (int) (vw * 0.7f);
        int buttonWidth = (int) (vw * 0.25f);
        int marginRight = (int) (vw * 0.025f);

        // The picture takes the top 84% of vh and the banner the bottom 16%, so together they fill
        // vh without overlapping: 137 and 26 px in the example, since fractions are truncated.
        RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(vw, (int)(vh * scale));
        pictureParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        gameInfo.rootLayout = new RelativeLayout(context);
        gameInfo.rootLayout.addView(gameInfo.adView, pictureParams);

        RelativeLayout banner = new RelativeLayout(context);
        RelativeLayout.LayoutParams bannerLayout = new RelativeLayout.LayoutParams(vw, (int) (vh * 0.16f));
        bannerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        gameInfo.rootLayout.addView(banner, bannerLayout);

        TextView title = new TextView(context);
        title.setText(gameInfo.title);
        title.setId(502);
        title.setSingleLine();
        title.setTextColor(Color.parseColor("#212025"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Keeps the title to one line of at most 6 ems, cut off with an ellipsis.
        title.setMaxEms(6);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setMaxLines(1);

        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
                titleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        banner.addView(title, titleLayout);

        Button actionBtn = new Button(context);
        actionBtn.setId(504);
        actionBtn.setText("play");
        actionBtn.setTextSize(8);
        actionBtn.setTextColor(Color.parseColor("#212025"));
        // Not clickable, so it does not consume touches and they pass up to its parents and the
        // container's listener bound below.
        actionBtn.setClickable(false);

        int actionVertical =  CommonUtil.dip2px(context, 3);
        int actionHorizontal =  CommonUtil.dip2px(context, 5);
        actionBtn.setPadding(actionHorizontal, actionVertical, actionHorizontal, actionVertical);

        int btnStrokeColor = Color.parseColor("#CCCCCC");
        int btnBackgroundColor = Color.parseColor("#FFFFFF");
        GradientDrawable btnBackground = new GradientDrawable();
        btnBackground.setColor(btnBackgroundColor);
        // Corner radius and stroke width are in raw pixels, not dp.
        btnBackground.setCornerRadius(2);
        btnBackground.setStroke(1, btnStrokeColor);
        actionBtn.setBackgroundDrawable(btnBackground);

        RelativeLayout.LayoutParams btnLayout = new RelativeLayout.LayoutParams(
                            buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        btnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        btnLayout.rightMargin = marginRight;

        banner.addView(actionBtn, btnLayout);

        // The vertical inset uses the shadow width and the horizontal inset the padding size,
        // which is why vw and vh subtract them.
        container.setPadding(paddingSize, shadowWidth, paddingSize, shadowWidth);
        container.addView(gameInfo.rootLayout,new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        gameInfo.bindContainer(container);
        bindClickListener(gameInfo, container, container);

    }
}

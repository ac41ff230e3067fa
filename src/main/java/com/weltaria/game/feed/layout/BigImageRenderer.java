/*
 * Builds the view tree for a large-image feed ad inside the container. showAd places the media
 * view from the VNPicture slot. For render styles 2 and 3 it also places icon, action button,
 * title and summary from the footer slot, all inside a root FrameLayout whose padding equals the
 * picture's offset. showPlaceholder ignores the slots and sizes views by fixed fractions of
 * adWidth and adHeight on a white container. Both methods end by binding the container to gameInfo
 * and attaching the click listener, while the small-image and over-scene video variants only log
 * an error.
 */
package com.weltaria.game.feed.layout;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;

public class BigImageRenderer extends BaseFeedAdView {

    @Override
    protected void showAd() {
        UserApp.LogD(logTag, "开始渲染Adtiming大图-新版本");
        gameInfo.rootLayout = new FrameLayout(context);
        FrameLayout.LayoutParams pictureParams = adConfig.createLayoutParams(Cocos2dxAdsViewHelper.VNPicture);
        int marginLeft = pictureParams.leftMargin;
        int marginTop = pictureParams.topMargin;
        // The root is moved to the picture's origin through padding, so every child margin below
        // subtracts marginLeft and marginTop. FrameLayout lays children out inside its padding, so
        // on-screen positions stay as the slots give them. For example, with the picture at
        // (20,100), an icon slot at (20,403) becomes margin (0,303).
        gameInfo.rootLayout.setPadding(marginLeft,marginTop,0,0);

        ViewGroup adMaterial = gameInfo.mediaLayout;
        // After this the margins are always zero, so the media fills from the root's padded
        // corner.
        pictureParams.leftMargin = pictureParams.leftMargin - marginLeft;
        pictureParams.topMargin = pictureParams.topMargin - marginTop;
        gameInfo.rootLayout.addView(adMaterial, pictureParams);
        this.addAdLabel(context, adMaterial);

        // Footer widgets are added only for render styles 2 and 3; any other style shows just the
        // picture and the ad view.
        if(gameInfo.renderStyle==2 || gameInfo.renderStyle==3) {
            View appIcon = gameInfo.iconView;
            TextView appTitle = gameInfo.titleView;
            TextView appSummary = gameInfo.descView;
            Button appDownload = gameInfo.actionButton;

            FrameLayout.LayoutParams appIconLayout = adConfig.createFooterParams(context);
            // Both are computed even when the matching view is null, because appIconLayout.width
            // and actionLayout.width size the title and summary.
            FrameLayout.LayoutParams actionLayout = adConfig.createFooterIconParams();

            if (appIcon != null) {
                appIconLayout.leftMargin = appIconLayout.leftMargin - marginLeft;
                appIconLayout.topMargin = appIconLayout.topMargin - marginTop;
                appIcon.setLayoutParams(appIconLayout);
                // The view is detached first because ViewGroup.addView throws for a view that
                // already has a parent.
                removeFromParent(appIcon);
                gameInfo.rootLayout.addView(appIcon);
            }

            if (appDownload != null) {
                actionLayout.leftMargin = actionLayout.leftMargin - marginLeft;
                actionLayout.topMargin = actionLayout.topMargin - marginTop;

                appDownload.setBackgroundDrawable(com.weltaria.game.feed.FeedDrawables.createActionBackground(FeedStyle.getColor(Cocos2dxAdsViewHelper.VBCAction)));
                appDownload.setTextColor(FeedStyle.getColor(Cocos2dxAdsViewHelper.VCAction));
                appDownload.setPadding(0,0,0,0);
                appDownload.setLayoutParams(actionLayout);
                appDownload.setText(gameInfo.getActionText(context));
                appDownload.setTextSize(10);

                removeFromParent(appDownload);
                gameInfo.rootLayout.addView(appDownload);
            }

            if (appTitle != null) {
                // Without an icon the title starts at the footer's left edge, but the button's
                // width is always kept free on the right.
                int appIconW = appIcon == null ? 0 : appIconLayout.width;
                FrameLayout.LayoutParams titleLayout = adConfig.createFooterTitleParams(
                        context, appIconW, actionLayout.width);
                titleLayout.gravity = Gravity.LEFT;
                int barMarginLeft =  CommonUtil.dip2px(context, 2);
                // Adds a 2dp gap after the icon on top of the padding offset.
                titleLayout.leftMargin = titleLayout.leftMargin - marginLeft + barMarginLeft;
                titleLayout.topMargin = titleLayout.topMargin - marginTop;
                appTitle.setLayoutParams(titleLayout);
                appTitle.setTextColor(FeedStyle.getColor(
                        Cocos2dxAdsViewHelper.VCTitle));
                removeFromParent(appTitle);
                gameInfo.rootLayout.addView(appTitle);

                // A single line with an end ellipsis keeps a long title from wrapping into the
                // summary area, which begins at the footer's middle.
                appTitle.getPaint().setFakeBoldText(true);
                appTitle.setSingleLine();
                appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                appTitle.setMaxEms(30);
                appTitle.setEllipsize(TextUtils.TruncateAt.END);
                appTitle.setMaxLines(1);
            }

            if (appSummary != null) {
                int appIconW = appIcon == null ? 0 : appIconLayout.width;
                FrameLayout.LayoutParams summaryLayout = adConfig.createFooterSubtitleParams(
                        context, appIconW, actionLayout.width);
                summaryLayout.gravity = Gravity.LEFT;
                int barMarginLeft =  CommonUtil.dip2px(context, 2);
                summaryLayout.leftMargin = summaryLayout.leftMargin - marginLeft + barMarginLeft;
                summaryLayout.topMargin = summaryLayout.topMargin - marginTop;
                appSummary.setLayoutParams(summaryLayout);
                appSummary.setTextColor(FeedStyle.getColor(
                        Cocos2dxAdsViewHelper.VCTitle));
                removeFromParent(appSummary);
                gameInfo.rootLayout.addView(appSummary);
                appSummary.setSingleLine();
                appSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                appSummary.setMaxEms(30);
                appSummary.setEllipsize(TextUtils.TruncateAt.END);
                appSummary.setMaxLines(1);
            }
        }
        // The ad view is added last, so the FrameLayout draws it above all earlier children. It
        // takes the picture's size at the padded corner, where the picture also sits.
        gameInfo.rootLayout.addView(gameInfo.adView,new ViewGroup.LayoutParams(pictureParams.width, pictureParams.height));
        // Wrap content lets the root size itself around its padding and children.
        container.addView(gameInfo.rootLayout,new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        gameInfo.bindContainer(container);
        bindClickListener(gameInfo, container, container);
    }

    @Override
    protected void showPlaceholder() {
        UserApp.LogD(logTag, "开始渲染Adtiming大图");
        // The ad view fills the root, and the remaining views get fixed fractional positions:
        // media in the top 80% and a strip below for icon, title and action.
        FrameLayout.LayoutParams pictureParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gameInfo.rootLayout = new FrameLayout(context);
        gameInfo.rootLayout.addView(gameInfo.adView,pictureParams);

        ViewGroup adMaterial = gameInfo.mediaLayout;
        View appIcon = gameInfo.iconView;
        TextView appTitle = gameInfo.titleView;
        TextView appSummary = gameInfo.descView;
        Button appDownload = gameInfo.actionButton;

        // An 8dp gap is used around the media and strip views. With adWidth 600, adHeight 400 and
        // 8dp = 24px, the media is 600x296 at top 24 and the icon is 96x56 at (24,332).
        int margin = CommonUtil.dip2px(context, 8);

        FrameLayout.LayoutParams materialLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        materialLP.leftMargin = 0;
        materialLP.topMargin = margin;
        materialLP.width = adWidth;
        materialLP.height = (int) (adHeight * 0.8f) - margin;
        materialLP.gravity = Gravity.LEFT | Gravity.TOP;
        adMaterial.setLayoutParams(materialLP);

        if (appIcon != null) {
            FrameLayout.LayoutParams iconLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconLP.leftMargin = margin;
            iconLP.topMargin = (int) (adHeight * 0.8f) + margin/2;

            iconLP.width = (int) (adWidth * 0.2f) - margin;
            iconLP.height = (int) (adHeight * 0.2f) - margin;
            iconLP.gravity = Gravity.LEFT;
            appIcon.setLayoutParams(iconLP);
        }

        if (appTitle != null) {
            FrameLayout.LayoutParams titleLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // With no icon, the title takes the icon's place at margin from the left. Otherwise it
            // starts at 20% of the width and spans 60%, which gives (120,320) and size 360x80 for
            // a 600x400 ad.
            if (appIcon ==  null) {
                titleLP.leftMargin = margin;
                titleLP.topMargin = (int) (adHeight * 0.8f) + margin;
                titleLP.width = (int) (adWidth * 0.8f) - margin;
                titleLP.height = (int) (adHeight * 0.2f) - margin;
            } else {
                titleLP.leftMargin = (int) (adWidth * 0.2f);
                titleLP.topMargin = (int) (adHeight * 0.8f);
                titleLP.width = (int) (adWidth * 0.6f);
                titleLP.height = (int) (adHeight * 0.2f);
            }
            titleLP.gravity = Gravity.LEFT;
            appTitle.setLayoutParams(titleLP);
            appTitle.setTextColor(Color.parseColor("#444444"));
            appTitle.setMaxEms(30);
            appTitle.setEllipsize(TextUtils.TruncateAt.END);
            appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            appTitle.setGravity(Gravity.CENTER_VERTICAL);
            appTitle.setMaxLines(1);
        }

        if (appSummary != null) {
            // The summary has no place in this layout, so it is hidden.
            appSummary.setVisibility(View.GONE);
        }

        if (appDownload != null) {
            FrameLayout.LayoutParams actionLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The action button sits in the bottom-right corner, 10% by 10% at 85% of each
            // dimension, which gives (510,340) and size 60x40 for a 600x400 ad.
            actionLP.leftMargin = (int) (adWidth * 0.85f);
            actionLP.topMargin = (int) (adHeight * 0.85f);
            actionLP.width = (int) (adWidth * 0.1f);
            actionLP.height = (int) (adHeight * 0.1f);
            actionLP.gravity = Gravity.LEFT;
            appDownload.setLayoutParams(actionLP);
        }
        container.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The root gets the exact ad size that the fractions above are computed from.
        container.addView(gameInfo.rootLayout,new RelativeLayout.LayoutParams(adWidth, adHeight));
        gameInfo.bindContainer(container);
        bindClickListener(gameInfo, container, container);
    }

    @Override
    protected void showDefault() {
        // Only logs; the container is left unchanged.
        UserApp.LogE(logTag, "不支持小图广告位");
    }

    @Override
    protected void showOverSceneVideo() {
        UserApp.LogE(logTag, "不支持豆腐块视频广告位");
    }
}

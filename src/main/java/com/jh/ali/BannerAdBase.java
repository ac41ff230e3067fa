/*
 * Base class for banner ad platforms: it holds the context, configs, container and event listener,
 * and turns platform events into reports and listener calls. handle starts the timeout timer, asks
 * the subclass to request an ad, and stops the timer if no request could start. Request results
 * stop the timer and are dropped once isTimeOut is set. addAdView swaps the loaded view into the
 * container and reports the show.
 */
package com.jh.ali;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.config.AdConfig;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdEventListener;
import com.jh.debuglog.DebugLog;
import com.jh.view.BannerContainer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public abstract class BannerAdBase extends AdPlatformBase {

    protected AdEventListener coreListener;
    protected BannerContainer rootView;

    public BannerAdBase(ViewGroup container, Context context,
                        AdConfig adConfig, AdPlatConfig adPlat,
                        AdEventListener coreListener) {
        this.ctx = context;
        this.adzConfig = adConfig;
        this.adPlatConfig = adPlat;
        // The container must be a BannerContainer; the cast throws otherwise.
        this.rootView = (BannerContainer) container;
        this.coreListener = coreListener;
    }

    public abstract boolean startRequestAd();

    @Override
    public abstract void onResume();

    @Override
    public abstract void onPause();

    public abstract void onFinishClearCache();

    /**
     * Starts true; hideCloseBtn clears it and nothing here sets it back.
     */
    public boolean showCloseBtn = true;

    public void hideCloseBtn(){
        showCloseBtn = false;
    }

    /**
     * Refresh interval in milliseconds. A positive platform banShowTime overrides the ad config's
     * banRefreshTime: banRefreshTime 30 with banShowTime 0 gives 30000, and banShowTime 15 gives
     * 15000.
     */
    public int getBannerRefreshTime() {
        int refTime = (int) (((AdConfig)adzConfig).banRefreshTime * 1000);
        if(adPlatConfig.banShowTime > 0) // 优先拿平台
            refTime = (int) adPlatConfig.banShowTime * 1000;
        return refTime;
    }

    /**
     * The retry delay after a failure always uses the ad config's banRefreshTime, converted from
     * seconds to milliseconds, with no platform override.
     */
    public int getBannerFailTime() {
        return (int) (((AdConfig)adzConfig).banRefreshTime * 1000);
    }

    public int getBannerCloseTime() {
        int clsTime = (int) (((AdConfig)adzConfig).banCloseTime * 1000);
        DebugLog.LogDByDebug("getBannerCloseTime clsTime : " + clsTime);
        return clsTime;
    }

    public void addAdView(View adView) {
        // A view that arrives after a timeout is discarded and no show is reported.
        if(isTimeOut){
            DebugLog.LogDByDebug("请求超时 舍弃 不加载" );
            return;
        }
        if (adView == null) {
            DebugLog.LogDByDebug(getClass().getSimpleName() + "addAdView adView is null");
            return;
        }
        if (rootView == null) {
            DebugLog.LogDByDebug(getClass().getSimpleName()
                    + "addAdView rootView is null");
            return;
        }
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Clearing the container first keeps at most one ad inside it; the new view is centered at
        // its own size.
        rootView.removeAllViews();
        rootView.addView(adView, contentParams);
        notifyShowAd();
    }

    /**
     * 是否为高清图
     */
    public boolean isHighMemoryBanner() {
        return false;
    }

    @Override
    public boolean handle(int position) {
        // The timer starts before the request so a stalled request can time out. If startRequestAd
        // returns false, the timer is stopped and no request is reported.
        startTimer();
        boolean isSucceed = startRequestAd();
        if (isSucceed) {
            reportRequestAd();
        } else {
            stopTimer();
        }
        return isSucceed;
    }

    @Override
    public void finish() {
        // Subclass cleanup runs first, then the listener is dropped. Later notify calls still send
        // reports but reach no listener.
        onFinishClearCache();
        coreListener = null;
    }

    @Override
    public void notifyRequestAdFail(String error) {
        // A failure after a timeout is dropped entirely: it is neither reported nor forwarded.
        if(isTimeOut){
            return;
        }
        DebugLog.LogD(getClass().getSimpleName() + " notifyRequestAdFail:"
                + error);
        stopTimer();
        reportRequestAdFail(error);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, error);
        }
    }

    @Override
    public void notifyRequestAdSuccess() {
        if(isTimeOut){
            return;
        }
        DebugLog.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        stopTimer();
        reportRequestAdSuccess();
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
    }

    @Override
    public void notifyShowAd() {
        if(isTimeOut){
            return;
        }
        DebugLog.LogD(getClass().getSimpleName() + " notifyShowAd");
        reportShowAd();
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }

    @Override
    public void notifyShowAdError(int code, String msg) {
        // A show error is only reported; the listener is not told.
        reportShowAdError(code, msg);
    }

    @Override
    public void notifyClickAd() {
        // Clicks and closes are not gated by isTimeOut, unlike request and show events.
        DebugLog.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
    }

    public void notifyCloseAd() {
        DebugLog.LogD(getClass().getSimpleName() + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    @Override
    public String getBannerClickPos() {
        int width = rootView.getWidth();
        int height = rootView.getHeight();
        float scale = ctx.getResources().getDisplayMetrics().density;
        DebugLog.LogD("getBannerClickPos width : " + width);
        DebugLog.LogD("getBannerClickPos height : " + height);
        DebugLog.LogD("getBannerClickPos scale : " + scale);

        // Each recorded banner coordinate is divided by the container's size, then formatted to
        // three decimals with '.' as separator whatever the locale, so 0.25 becomes "0.250" and
        // the pair reads "x,y".
        float width_x = rootView.getBanner_X() / rootView.getWidth();
        float height_y = rootView.getBanner_Y() / rootView.getHeight();
        DebugLog.LogD("getBannerClickPos width_x : " + width_x);
        DebugLog.LogD("getBannerClickPos height_y : " + height_y);
        DecimalFormat df = new DecimalFormat("0.000");
        DecimalFormatSymbols fs = new DecimalFormatSymbols();
        fs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(fs);
        return df.format(width_x) + "," + df.format(height_y);
    }
}

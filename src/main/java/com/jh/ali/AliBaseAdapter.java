/*
 * Base for the ad adapters in this package. It keeps the context, root view, configs and
 * CoreListener passed to the constructor, and turns subclass SDK callbacks into report calls plus
 * CoreListener events. handle starts the timer and calls the subclass's startRequestAd. Most
 * notify methods then report the event and pass it to CoreListener, and request results and the
 * show event are dropped once isTimeOut is set. finish lets the subclass release its SDK objects
 * before the shared references are cleared.
 */
package com.jh.ali;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.jh.listener.CoreListener;
import com.jh.debuglog.DebugLog;

public abstract class AliBaseAdapter extends AdPlatformBase {

    protected CoreListener coreListener;
    protected ViewGroup rootView;

    public AliBaseAdapter(ViewGroup rootView, Context ctx, AdzConfig adzConfig,
                          AdPlatConfig adPlatConfig, CoreListener coreListener) {
        this.ctx = ctx;
        this.rootView = rootView;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
    }

    @Override
    public boolean handle(int isFill) {
        // startTimer runs before startRequestAd, and a false return stops it again because no SDK
        // callback is expected after a refused request.
        startTimer();
        if (startRequestAd()) {
            reportRequestAd();
            return true;
        } else {
            stopTimer();
            return false;
        }
    }

    @Override
    public void finish() {
        // The subclass cleanup runs first, while ctx and rootView are still set. After that, the
        // null coreListener makes later notify calls skip their listener events.
        onFinishClearCache();
        coreListener = null;
        rootView = null;
        ctx = null;
    }

    @Override
    public void notifyRequestAdFail(String error) {

        // Results that arrive after the timeout are dropped entirely, so neither the report nor
        // the listener sees a late failure.
        if (isTimeOut){
            return;
        }
        DebugLog.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + error);

        stopTimer();
        reportRequestAdFail(error);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, error);
        }
    }

    @Override
    public void notifyRequestAdSuccess() {

        if (isTimeOut){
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
        if (isTimeOut){
            return;
        }
        DebugLog.LogD(getClass().getSimpleName() + " notifyShowAd");

        reportShowAd();
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }

    @Override
    public void notifyShowAdError(int err, String error) {
        reportShowAdError(err, error);
    }

    @Override
    public void notifyClickAd() {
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
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public abstract boolean startRequestAd();
    public abstract void onFinishClearCache();
}

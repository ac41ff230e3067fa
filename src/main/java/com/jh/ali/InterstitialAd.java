/*
 * Base adapter for interstitial ads that turns one platform request into a single outcome for the
 * core listener. startloadInter gates a request on a stop flag, a minimum gap between requests and
 * NumLimitManager counts, then arms a timeout and calls the subclass's startRequestAd. mState
 * moves from START to REQUEST and then to SUCCESS or FAIL. The timeout and the delayed success and
 * fail callbacks act only while the state is still REQUEST, so the first one wins and later ones
 * are dropped. Success, show and click also feed per-platform and per-zone event counters, and
 * close reports how long the ad stayed open.
 */
package com.jh.ali;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jh.listener.CoreListener2;
import com.jh.debuglog.DebugLog;
import com.jh.debuglog.NumLimitManager;
import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.weltaria.common.UserApp;

public abstract class InterstitialAd extends AdPlatformBase {

    private long mFirstRequestTime;//第一次请求时间
    private static final String KEY_FAILED_LOAD_TIME = "key_failed_load_inter_time";//请求广告失败时间
    private boolean canReportShow = false; //每次请求 对于平台而言只上报一次展示
    private long intersShowTime = 0; //插屏展示时间
    /**
     * Minimum seconds between requests; a non-zero subclass getDelayReqTime() wins over
     * adPlatConfig.reqInter, and 0 turns the gap off.
     */
    protected double mReqInter = 0;
    /**
     * Once stopLoad sets this, every later startloadInter fails at once.
     */
    private boolean mStopLoad = false;

    public InterstitialAd(Context context, AdzConfig adzConfig,
            AdPlatConfig adPlatConfig, CoreListener2 coreListener) {
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;

        mHandler = new Handler();
        mStopLoad = false;
        if (getDelayReqTime() != 0) {
            mReqInter = getDelayReqTime();
        }else if(adPlatConfig.reqInter > 0){
            mReqInter = adPlatConfig.reqInter;
        }
    }

    public void reSetConfig(AdzConfig adzConfig, AdPlatConfig adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    protected CoreListener2 coreListener;
    private Handler mHandler;

    @Override
    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    @Override
    public double getAdPriorityPercent() {
        // Sorting key in which priority and percent dominate and platId/1000000 adds a small
        // fraction: priority 2, percent 0.5 and platId 654 give 250.000654.
        return ((double) adPlatConfig.priority + adPlatConfig.percent) * 100.0
                + (double) adPlatConfig.platId / 1000000;
    }

    @Override
    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    @Override
    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    @Override
    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }

    public double getCountDown() {
        double count = adzConfig.countDown;
        // A negative countDown falls back to 5.
        if (count < 0) {
            count = 5;
        }
        return count;
    }

    @Override
    public boolean handle(int what) {
        startloadInter();
        return false;
    }

    public void startloadInter() {
        mState = STATE_START;
        if(mStopLoad){
            mState = STATE_FAIL;
            return;
        }
        if(mReqInter > 0){
            // Refuses while the gap has not passed: with mReqInter 30 the gap is 30000 ms, and a
            // request 10 s after the last one still has 20000 left, so the state goes to FAIL.
            if(getFirstRequestDelayTime((long) (mReqInter * 1000)) > 0){
                mState = STATE_FAIL;
                return;
            }
        }
        if(!canRequestAd()){
            mState = STATE_FAIL;
            return;
        }
        // Stamped before the request, so both the gap check and the 500 ms callback delay measure
        // from here.
        mFirstRequestTime = System.currentTimeMillis();
        mState = STATE_REQUEST;
        // The timeout is armed before startRequestAd because a subclass may call back before it
        // returns; a false return cancels it.
        mHandler.postDelayed(timeoutRunnable, getReqOutTime());
        if (startRequestAd()) {
            if (isCacheRequest()) {
                reportRequestAd();
            }
            // The request event (type 0) is counted only when startRequestAd accepts.
            setNumCount(0);
        } else {
            mHandler.removeCallbacks(timeoutRunnable);
            mState = STATE_FAIL;
        }
    }

    private boolean canRequestAd(){
        return NumLimitManager.getInstance().canReqMaxNum(adPlatConfig,1);
    }

    /**
     * 记录广告事件次数
     * @param type 0=request；1=success；2=show；3=click
     */
    private void setNumCount(int type) {
        // The platform counter 1_<platId>_<type> is always kept for shows, and for other events
        // only when the platform timesLimit is set and not "0,0,0,0"; the zone counter
        // 1_<adzId>_all_<type> depends on the zone's timesLimit in the same way.
        if (type == 2 || adPlatConfig.timesLimit != null &&
                !TextUtils.equals(adPlatConfig.timesLimit,"0,0,0,0")) {
            String tagSingle = "1_"+adPlatConfig.platId + "_" + type;
            NumLimitManager.getInstance().setNumCount(tagSingle);
        }

        if (adzConfig.timesLimit != null && !TextUtils.equals(adzConfig.timesLimit,"0,0,0,0")) {
            String tagAll = "1_"+adzConfig.adzId + "_all_" + type;
            NumLimitManager.getInstance().setNumCount(tagAll);
        }
    }

    @Override
    public Double getShowNumPercent() {
        DebugLog.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        // Shows counted so far divided by percent, e.g. 6 shows at percent 0.3 gives about 20.
        return NumLimitManager.getInstance().getNumCount("1_"+ adPlatConfig.platId + "_2") / adPlatConfig.percent;
    }

    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            DebugLog.LogDByDebug("timeoutRunnable run inter : " +adPlatConfig.platId);
            // Once a result has arrived the state is no longer REQUEST, and the timeout does
            // nothing.
            if (mState != STATE_REQUEST) {
                DebugLog.LogD(getClass().getSimpleName()+"inter notifyRequestAdFail 已触发过回调，不重复接收");
                return;
            }
            mState = STATE_FAIL;
            reportTimeOutFail();
        }
    };

    @Override
    public void stopLoad() {
        mStopLoad = true;
        // Drops the pending timeout and any delayed success or fail callbacks.
        mHandler.removeCallbacksAndMessages(null);
    }

    public long getDelayReqTime(){
        return 0;
    }

    //广告失败是否重新加载
    public boolean isFailedReload(){
        return false;
    }

    /**
     * Returns the remaining wait in ms, or 0. The base is the last request start, or the last
     * stored failure when isFailedReload() is true; a base of 0 means no earlier event and no
     * wait.
     */
    protected long getFirstRequestDelayTime(long delayTime) {
        long realDelayTime = mFirstRequestTime;

        if(isFailedReload()){
            realDelayTime = getLastFailedTime();
        }

        long curTime = System.currentTimeMillis();
        if (realDelayTime == 0) {
            return 0;
        }

        if (realDelayTime + delayTime < curTime) {
            return 0;
        }
        DebugLog.LogDByDebug("getFirstRequestDelayTime 间隔请求 ");
        return (realDelayTime + delayTime) - curTime;
    }

    private long getLastFailedTime() {
        // Stored as int seconds since the epoch and turned back into milliseconds here.
        int failedTime = UserApp.curApp().getSharePrefParamIntValue(KEY_FAILED_LOAD_TIME, 0);
        DebugLog.LogDByDebug("getLastFailedTime failedTime : " + failedTime);
        return failedTime * 1000L;
    }

    private void setLoadFail(String msg) {
        DebugLog.LogDByDebug("setLoadFail  adapter: " + this);
        long currTime = System.currentTimeMillis() / 1000L;
        UserApp.curApp().setSharePrefParamIntValue(KEY_FAILED_LOAD_TIME, (int) currTime);
        mState = STATE_FAIL;
    }

    public boolean reLoadByConfigChang() {
        return false;
    }

    @Override
    public void finish() {
        onFinishClearCache();
        coreListener = null;
    }

    @Override
    public void notifyRequestAdFail(final String msg) {
        // A result that comes within 500 ms of the request is posted 500 ms later; slower ones are
        // posted with no delay. Either way delayFail runs through mHandler.
        long callbackDelay = 500L; // 加载时间短的回调延迟
        if (System.currentTimeMillis() - mFirstRequestTime >= 500L) {
            callbackDelay = 0L;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(msg);
            }
        }, callbackDelay);
    }

    private void delayFail(String msg) {
        if (mState != STATE_REQUEST) {
            DebugLog.LogD(getClass().getSimpleName()+"inter notifyRequestAdFail 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_FAIL;
        mHandler.removeCallbacks(timeoutRunnable);
        DebugLog.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + msg);
        reportRequestAdFail(msg);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, msg);
        }

        // The failure time goes under one fixed pref key, which any instance reads in the gap
        // check when isFailedReload() is true.
        setLoadFail("fail");
    }

    @Override
    public void notifyRequestAdSuccess() {
        long callbackDelay = 500L; // 加载时间短的回调延迟
        if (System.currentTimeMillis() - mFirstRequestTime >= 500L) {
            callbackDelay = 0L;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        }, callbackDelay);
    }

    private void delaySuccess() {
        if (mState != STATE_REQUEST) {
            DebugLog.LogD(getClass().getSimpleName()+"inter notifyRequestAdSuccess 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_SUCCESS;
        mHandler.removeCallbacks(timeoutRunnable);
        DebugLog.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");

        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        if (isCacheRequest()) {
            reportRequestAdSuccess();
        }

        // Arms the single show report for this load.
        canReportShow = true;
        setNumCount(1);
    }

    @Override
    public void notifyShowAd() {
        DebugLog.LogD(getClass().getSimpleName() + " notifyShowAd");
        // The show count is recorded on every call, but reportShowAd and onShowAd fire only once
        // per successful load.
        setNumCount(2);

        // 每次请求 对于平台而言只上报一次展示
        if (!canReportShow) {
            return;
        }
        canReportShow = false;

        intersShowTime = System.currentTimeMillis() / 1000L;
        reportShowAd();
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }

    }

    @Override
    public void notifyShowAdError(int errCode, String msg) {
        reportShowAdError(errCode, msg);
    }

    @Override
    public void notifyClickAd() {
        DebugLog.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }

        setNumCount(3);
    }

    public void notifyCloseAd() {
        // Seconds since the show; reported only when a show time was stored, and then cleared so a
        // second close reports nothing.
        int closeTime = (int) ((System.currentTimeMillis() / 1000L) - intersShowTime);
        DebugLog.LogD(getClass().getSimpleName() + " closeTime : " + closeTime);
        DebugLog.LogD(getClass().getSimpleName() + " intersShowTime : " + intersShowTime);
        if (intersShowTime != 0 && closeTime >= 0) {
            intersShowTime = 0;

            reportIntersClose(closeTime);
        }
        mState = STATE_START;
        DebugLog.LogD(getClass().getSimpleName() + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }

    }

    public boolean isLoadFaile() {
        if (mState == STATE_FAIL) {
            return true;
        } else {
            return false;
        }
    }

    public abstract boolean startRequestAd();

    public abstract void startShowAd();

    public abstract boolean isLoaded();

    public abstract void onFinishClearCache();

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onShowDelay() {
    }
}

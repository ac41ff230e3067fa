package com.jh.ali;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.jh.debuglog.DebugLog;
import com.tallara.common.statistic.StatisticHelper;

import java.util.HashMap;

/**
 * An ad platform adapter as the mediation core drives it: handle() requests an ad, the notify*
 * calls answer the core, and each step is reported to the statistics. The request timer ends a
 * request that gets no answer in time: the core is told it failed, isTimeOut is set, the timeout
 * reported and requestTimeOut() called.
 */
public abstract class AdPlatformBase {

    public static final int STATE_START = 0;
    public static final int STATE_REQUEST = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;

    /** Milliseconds a request may take. */
    private static final long REQ_OUT_TIME = 10000;

    protected Context ctx;
    protected AdzConfig adzConfig;
    protected AdPlatConfig adPlatConfig;
    protected boolean isTimeOut;
    protected int mState = STATE_START;

    /**
     * Bound to the main looper, so the timeout runs on the main thread whatever thread started the
     * timer.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs once per startTimer unless stopTimer removes it first; each request re-arms it.
     */
    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            DebugLog.LogD(getClass().getSimpleName() + " request timed out");
            // Must come before isTimeOut is set: notify guards that check isTimeOut (as
            // VideoAdBase's do) would otherwise drop this failure too.
            notifyRequestAdFail("request timeout");
            // From here on, late answers of this request are ignored by those guards.
            isTimeOut = true;
            reportTimeOutFail();
            // By default this finishes the adapter (see requestTimeOut).
            requestTimeOut();
        }
    };

    public abstract boolean handle(int what);

    public abstract void finish();

    public abstract void notifyRequestAdFail(String error);

    public abstract void notifyRequestAdSuccess();

    public abstract void notifyShowAd();

    public abstract void notifyShowAdError(int code, String error);

    public abstract void notifyClickAd();

    public void onPause() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onShowDelay() {
    }

    public void stopLoad() {
    }

    /** Called when the request timer ran out. */
    public void requestTimeOut() {
        finish();
    }

    /** A splash's own time limit in milliseconds; 0 uses the request time limit. */
    public int getCostomSkipOutTime() {
        return 0;
    }

    protected long getReqOutTime() {
        // Adapters override this for a limit other than 10000 ms.
        return REQ_OUT_TIME;
    }

    /** Whether this request fills the cache (and is reported as a request). */
    protected boolean isCacheRequest() {
        return true;
    }

    public String getBannerClickPos() {
        return "";
    }

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    public double getAdPriorityPercent() {
        // Priority outweighs percent while percent stays under 100: priority 3 and percent 25 give
        // 325.0.
        return adPlatConfig.priority * 100.0 + adPlatConfig.percent;
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }

    /** Today's shows of this platform against its share; the adapters that are ranked by it tell. */
    public Double getShowNumPercent() {
        return 0d;
    }

    protected void startTimer() {
        // Cleared so the new request's answers pass the isTimeOut guards again.
        isTimeOut = false;
        // Drops any pending timer, so only one timeout is ever queued per adapter.
        timerHandler.removeCallbacks(timeOut);
        // A positive splash limit wins, e.g. 5000 ms instead of the 10000 ms request limit.
        timerHandler.postDelayed(timeOut, getCostomSkipOutTime() > 0 ? getCostomSkipOutTime() : getReqOutTime());
    }

    protected void stopTimer() {
        timerHandler.removeCallbacks(timeOut);
    }

    // ---- statistics of each step ----

    private void report(String event, String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        // adPlatConfig must be set before any report.
        params.put("platId", adPlatConfig.platId);
        // An adapter without a zone reports an empty adzId.
        params.put("adzId", adzConfig == null ? "" : adzConfig.adzId);
        params.put("adapter", getClass().getSimpleName());
        if (key != null) {
            params.put(key, value);
        }
        StatisticHelper.trackEventMap(event, params, StatisticHelper.TARGET_LOCAL);
    }

    protected void reportRequestAd() {
        report("dbt_ad_request", null, null);
    }

    protected void reportRequestAdFail(String error) {
        report("dbt_ad_fail", "msg", error);
    }

    protected void reportRequestAdSuccess() {
        report("dbt_ad_success", null, null);
    }

    protected void reportShowAd() {
        report("dbt_ad_show", null, null);
    }

    protected void reportShowAdError(int code, String error) {
        // The code and text are joined with a space, e.g. "3 no fill".
        report("dbt_ad_show_error", "msg", code + " " + error);
    }

    protected void reportClickAd() {
        report("dbt_ad_click", null, null);
    }

    protected void reportTimeOutFail() {
        report("dbt_ad_timeout", null, null);
    }

    protected void reportIntersClose(int seconds) {
        // Sent under "duration", in seconds as given.
        report("dbt_ad_close", "duration", seconds);
    }
}

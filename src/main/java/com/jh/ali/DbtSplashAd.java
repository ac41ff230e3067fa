/*
 * Splash adapter that builds a SplashAdView from an app id, a position id and an api id, loads it
 * and puts it on screen. The view's events come back through adCallback, which maps them onto the
 * base notifications and ignores receive results once the request has timed out or the Activity is
 * finishing. An api id of 21 puts the view full screen over the Activity content; any other id
 * adds it to rootView. onFinishClearCache destroys the view.
 */
package com.jh.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.config.AdPlatConfig;
import com.jh.config.SplashAdzConfig;
import com.jh.listener.CoreListener;
import com.jh.debuglog.DebugLog;
import com.weltaria.api.ad.SplashAdView;
import com.weltaria.api.utils.AdCallback;

public class DbtSplashAd extends AliBaseAdapter {

    public static final int ADPLAT_ID = 0;
    public static final boolean IS_DBT_API = true;

    private static final String KEY_FIRST_LOAD = "key_first_load";

    private static String TAG = "DBTApi Splash";
    private SplashAdView mSplashView;

    public DbtSplashAd(ViewGroup parentView, Context context, SplashAdzConfig adzConfig, AdPlatConfig adPlatConfig, CoreListener coreListener) {
        super(parentView, context, adzConfig, adPlatConfig, coreListener);
    }

    AdCallback adCallback = new AdCallback() {
        @Override
        public void onRecieveSuccess(View view) {

            if (isTimeOut || null == ctx || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" 请求成功  ");
            notifyRequestAdSuccess();

        }

        @Override
        public void onRecieveFailed(View view, final String errorMsg) {
            if (isTimeOut || null == ctx || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" 请求失败 " + errorMsg);
            // The Handler uses the looper of the thread running this callback, and the failure is
            // reported one second later; the timeout and finishing checks above are not repeated
            // when it fires.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    notifyRequestAdFail(errorMsg);
                }
            }, 1000);
        }

        @Override
        public void onDisplayed(View view) {
            log(" 展示成功  ");
            notifyShowAd();
        }

        @Override
        public void onClosedAd(View view) {
            // Unlike the receive callbacks, a close is still passed on after a timeout, as long as
            // the Activity is alive.
            if (null == ctx || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 关闭  ");
            notifyCloseAd();
        }

        @Override
        public void onClicked(View view) {
            log(" 点击  ");
            notifyClickAd();
        }

        @Override
        public void onCompleted(View view) {
        }

        @Override
        public void onSpreadPrepareClosed() {
        }

    };

    /**
     * 开始请求广告
     *
     * @return
     */
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] adPlatConfigIds = adPlatConfig.adIdVals.split(",");
        // Platform 521 ignores adIdVals and uses "1" for both ids, so it passes the checks below
        // whatever was configured.
        if (521 == adPlatConfig.platId) {
            adPlatConfigIds = new String[2];
            adPlatConfigIds[0] = "1";
            adPlatConfigIds[1] = "1";
        }

        if (adPlatConfigIds.length < 2) {
            return false;
        }
        final String appId = adPlatConfigIds[0];
        final String posId = adPlatConfigIds[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The api id is the second entry of the array DbtApiHelper returns for this platform id;
        // it is given to the view and decides where the view is placed.
        final int apiIds[] = DbtApiHelper.getDbtApiIds(adPlatConfig.platId);
        final int apiId = apiIds[1];
        DebugLog.LogDByDebug("apiId : " + apiId);

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the Activity may have finished or
                // rootView been cleared between scheduling and running.
                if (rootView == null || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSplashView = new SplashAdView(ctx, apiId, appId, posId, adCallback);
                if(mSplashView != null){
                    mSplashView.setRotate(false);
                    mSplashView.loadAd();
                }
                if (apiId == 21) {
                    //全屏添加到Activity
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Full screen on the Activity itself, MATCH_PARENT in both directions, so
                    // rootView is not used for this api id.
                    if (ctx != null && !((Activity) ctx).isFinishing()) {
                        ((Activity) ctx).addContentView(mSplashView, lp);
                    }
                } else {
                    if (rootView != null) {
                        rootView.addView(mSplashView);
                    }
                }
            }
        });

        return true;
    }

    public void onFinishClearCache() {
        if (mSplashView != null) {
            // ctx is cleared only when a view existed; after that the receive and close callbacks
            // return early on their null checks.
            mSplashView.destroy();
            mSplashView = null;
            ctx = null;
        }
    }

    public void requestTimeOut() {
        log(" requestTimeOut");
        // After a timeout the receive callbacks return early through isTimeOut.
        finish();
    }


    private void log(String msg) {
        DebugLog.LogDByDebug(TAG + msg);
    }

}

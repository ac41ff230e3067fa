/*
 * Loads and plays a video ad through the NGA SDK, rewarding the user only when playback finishes.
 * startRequestAd checks the device and the "appId,pId" config, then on the UI thread initializes
 * the SDK through AliSdkManager when needed and calls requestAd. requestAd starts the load with
 * mAdListener. onReadyAd stores the controller and sets isloaded, and startShowAd plays it on the
 * UI thread. onCompletedAd sets isReward, and onCloseAd reads it to send completion, reward and
 * close notices in that order.
 */
package com.jh.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.jh.config.AdPlatConfig;
import com.jh.config.VideoAdConfig;
import com.jh.listener.AdCoreListener;
import com.jh.debuglog.DebugLog;

public class AliVideoAd extends VideoAdBase {

    private static String TAG = "654------Ali Video ";
    private NGAdController controller;
    private boolean isloaded;
    private Boolean isReward = false;

    public static final int ADPLAT_ID = 654;

    public AliVideoAd(Context context, VideoAdConfig adConfig, AdPlatConfig adPlat, AdCoreListener coreListener) {
        super(context, adConfig, adPlat, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        // Devices at API level 23 or below are refused at once: nothing is requested and the
        // caller gets false.
        if(Build.VERSION.SDK_INT <= 23){
            log("android版本低于23,bugly 阿里广告报错过高");
            return false;
        }
        log("广告开始");
        // Cleared so isLoaded reports false until onReadyAd accepts a controller for this request.
        isloaded = false;

        // adIdVals must hold at least two comma-separated values, app id first. For example "a,b"
        // gives appId "a" and pId "b", and any further values are ignored.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        final String appId = ids[0];
        final String pId = ids[1];

        log("appid : " + appId);
        log("pid : " + pId);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pId)) {
            return false;
        }

        // The context must be an Activity, since it is cast here and again when loading and
        // showing.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!AliSdkManager.getInstance().isInit()) {
                    log("广告未初始化");

                    // On first use the SDK is initialized with the app id, and the load starts
                    // only after onInitSucceed. An init failure is reported as a failed request.
                    AliSdkManager.getInstance().init(ctx, appId, new AliSdkManager.InitListener() {
                        @Override
                        public void onInitSucceed() {
                            requestAd(appId, pId);
                        }

                        @Override
                        public void onInitFail() {
                            notifyRequestAdFail("广告未初始化");
                            log("init ali fail");
                        }
                    });
                } else {
                    requestAd(appId, pId);
                }
            }
        });

        return true;
    }

    /**
     * Binds the activity and both ids into load properties and starts the SDK load, with results
     * delivered to mAdListener. It does nothing if the activity is finishing or the request
     * already timed out, so a late init cannot start a load.
     */
    public void requestAd(String appId, String pId) {

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (isTimeOut) {
            return;
        }
        NGAVideoProperties properties = new NGAVideoProperties((Activity) ctx, appId, pId);
        properties.setListener(mAdListener);

        NGASDKFactory.getNGASDK().loadAd(properties);
    }

    @Override
    public void startShowAd() {
        // 必须在非子线程调用播放方法

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (controller != null)
                    controller.showAd();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {

        if (mAdListener != null) {
            mAdListener = null;
        }
    }

    @Override
    public void requestTimeOut() {
        // Finishes the ad on timeout. Because requestAd checks isTimeOut, a load still waiting on
        // SDK init is skipped after this.
        finish();
    }

    private void log(String msg) {
        // The tag is rebuilt from the configured platform id on each call, so log lines carry that
        // id.
        TAG = adPlatConfig.platId + "------Ali Video  ";
        DebugLog.LogDByDebug(TAG + msg);
    }


    /**
     * One listener serves every load; it turns SDK events into notify calls and keeps isloaded,
     * controller and isReward in step.
     */
    private NGAVideoListener mAdListener = new NGAVideoListener() {

        /**
         * 视频广告展示回调
         */
        @Override
        public void onShowAd() {
            log("onShowAd");
            notifyVideoStarted();
        }

        /**
         * 视频广告点击回调
         */
        @Override
        public void onClickAd() {
            log("onClickAd");
            notifyClickAd();
        }

        /**
         * 视频广告关闭回调
         */
        @Override
        public void onCloseAd() {
            log("onCloseAd");
            // The played ad is used up: a new request loads the next one.
            isloaded = false;
            controller = null;
            // Completion is always reported on close. The reward goes out only if onCompletedAd
            // fired during this playback, and the flag is then cleared so it cannot carry over to
            // the next ad.
            notifyVideoCompleted();
            if (isReward) {
                notifyVideoRewarded("");
                log("onCompletedAd:notifyVideoRewarded");
                isReward = false;
            }
            // The close notice is posted 100 ms later, so it follows the completed and rewarded
            // notices; the Handler uses the looper of the thread running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyCloseVideoAd();
                }
            }, 100);
        }

        /**
         * @描述： 视频广告错误回调
         */
        @Override
        public void onErrorAd(int errorCode, String errorString) {
            log("onErrorAd code=" + errorCode);
            notifyRequestAdFail(errorString);
        }

        @Override
        public void onRequestAd() {
            log("onRequestAd");

        }

        /**
         * 视频广告请求成功回调
         */
        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            log("onReadyAd");
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                // Only a controller that holds a cached ad counts as loaded. Otherwise neither
                // success nor failure is reported from here.
                if (controller != null && ((NGAVideoController) controller).hasCacheAd()) {
                    isloaded = true;
                    AliVideoAd.this.controller = controller;
                    notifyRequestAdSuccess();
                }
            } else {
                return;
            }

        }

        @Override
        public void onCompletedAd() {
            log("onCompletedAd");
            // Marks the playback as watched to the end; the reward itself is sent in onCloseAd.
            isReward = true;
        }

    };

}

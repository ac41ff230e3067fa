/*
 * Loads a splash ad through the NGA SDK into rootView. startRequestAd checks the Android version
 * and the "appId,pid" pair, then on the UI thread initializes AliSdkManager if needed and calls
 * initSplash, which posts the actual loadAd. The method returns true before any result exists. The
 * welcome listener then reports success once, shows the ad and forwards show, click, close and
 * error events to the base notify methods. requestTimeOut and onFinishClearCache cut this chain by
 * setting isTimeOut and nulling the SDK handle and listener.
 */
package com.jh.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAWelcomeListener;
import cn.sirius.nga.properties.NGAWelcomeProperties;
import cn.sirius.nga.properties.NGAdController;

import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.jh.listener.CoreListener;
import com.jh.debuglog.DebugLog;

/**
 * 开屏
 */

public class AliSplashAd extends AliBaseAdapter {
    public static final int ADPLAT_ID = 654;
    private static String TAG = ADPLAT_ID + "------Ali Splash ";

    private NGASDK ngasdk;
    /**
     * Set by whichever of onReadyAd or onShowAd fires first, so notifyRequestAdSuccess is sent
     * only once per instance.
     */
    private boolean adIsLoaded = false;

    private NGAWelcomeProperties properties;
    private long startTime;

    public AliSplashAd(ViewGroup viewGroup, Context context, AdzConfig adzConfig, AdPlatConfig adPlatConfig, CoreListener coreListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        if (Build.VERSION.SDK_INT <=23){
            log("android版本低于23,bugly 阿里广告报错过高");
            return false;
        }
        log("开屏广告开始");
        // Kept only so onShowAd can log the milliseconds from request start to display.
        startTime = System.currentTimeMillis();
        // adIdVals holds "appId,pid". For example "123,456" gives appId 123 and pid 456, while
        // "123," splits to one element and is refused.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        final String appId = ids[0];
        final String pid = ids[1];
        log( " appid : " +appId);
        log(" pid : " +pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ngasdk = NGASDKFactory.getNGASDK();
                    if (!AliSdkManager.getInstance().isInit()) {
                        log( "广告未初始化");
                        AliSdkManager.getInstance().init(ctx, appId, new AliSdkManager.InitListener() {

                            @Override
                            public void onInitSucceed() {
                                initSplash(appId, pid);
                            }

                            @Override
                            public void onInitFail() {
                                notifyRequestAdFail("广告未初始化");
                                log("init ali fail");
                            }
                        });
                    } else {
                        initSplash(appId, pid);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private void initSplash(final String appId, final String pid) {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (isTimeOut) {
            return;
        }
        // Reaching here means the manager was either already initialized or its init just
        // succeeded, so the flag is set and later isInit checks skip init.
        AliSdkManager.getInstance().setInit(true);
        log( "init ali success");
        //开屏广告进行加载判断
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //初始化开屏广告布局容器
                if (rootView != null && ngasdk != null) {
                    properties = new NGAWelcomeProperties((Activity) ctx, appId, pid, rootView);
                    properties.setListener(splashAdListener);
                    ngasdk.loadAd(properties);
                }
            }

        });
    }

    private NGAWelcomeListener splashAdListener = new NGAWelcomeListener() {

        public void onTimeTickAd(long time) {
        }

        public void onShowAd() {
            log( "onShowAd time:" + String.valueOf(System.currentTimeMillis() - startTime));
            if (isTimeOut) {
                return;
            }
            if (!adIsLoaded) {
                notifyRequestAdSuccess();
            }
            adIsLoaded = true;
            notifyShowAd();
        }

        public void onRequestAd() {
            log( "onRequestAd");
        }

        // There is no guard here because notifyRequestAdFail itself returns early once isTimeOut
        // is set.
        public void onErrorAd(int errorCode, String message) {
            log( "onErrorAd errorCode:" + errorCode + ", message:" + message);
            notifyRequestAdFail(message);
        }

        public void onCloseAd() {
            log( "onCloseAd");
            notifyCloseAd();
        }

        public void onClickAd() {
            log( "onClickAd");
            notifyClickAd();
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            log( "onReadyAd");
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (!adIsLoaded) {
                notifyRequestAdSuccess();
            }
            adIsLoaded = true;
            // Success is reported before showAd, so the listener hears of the fill before onShowAd
            // triggers notifyShowAd.
            controller.showAd();
        }
    };

    @Override
    public void onFinishClearCache() {
        log( "onFinishClearCache");
        if (ngasdk != null){
            ngasdk = null;
        }

        if (properties != null) {
            // The listener is detached from the properties as well as nulled, so the SDK object
            // holding properties no longer calls into this adapter.
            properties.setListener(null);
            properties = null;
        }
        if (splashAdListener != null) {
            splashAdListener = null;
        }
    }


    @Override
    public void requestTimeOut() {
        log( "requestTimeOut");
        // isTimeOut is set before finish, so any SDK callback still in flight is ignored by the
        // guarded paths.
        isTimeOut = true;
        finish();
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Ali Splash ";
        DebugLog.LogDByDebug(TAG + msg);
    }

    @Override
    public int getCostomSkipOutTime() {
        return 5000;
    }
}

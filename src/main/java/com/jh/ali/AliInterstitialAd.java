/*
 * Interstitial adapter whose ad-id string holds an app id and a placement id. startRequestAd
 * checks the device and the ids, then on the UI thread starts the SDK through AliSdkManager if
 * needed and calls requestAd, which loads an insert ad with insertAdListener attached. The
 * listener keeps the ready controller and raises the success, show, click, close and fail
 * notifications, while isloaded tracks whether a loaded ad is waiting. startShowAd shows that
 * controller, and onFinishClearCache releases it.
 */
package com.jh.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAdController;

import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.jh.listener.InterstitialCoreListener;
import com.jh.debuglog.DebugLog;

public class AliInterstitialAd extends InterstitialAd {

    public static final int ADPLAT_ID = 654;
    /**
     * Static, so it is shared by all instances; log() rebuilds it from the current platId before
     * each message.
     */
    private static String TAG = ADPLAT_ID + "------Ali Interstitial ";
    private NGAInsertProperties mProperties;
    private NGAInsertController controller;
    /**
     * Set only in onReadyAd; cleared by a new request, an error, a show, a close or cleanup, and
     * reported by isLoaded.
     */
    private boolean isloaded = false;

    public AliInterstitialAd(Context context, AdzConfig adConfig, AdPlatConfig adPlatConfig, InterstitialCoreListener coreListener) {
        super(context, adConfig, adPlatConfig, coreListener);
    }

    private NGAInsertListener insertAdListener = new NGAInsertListener() {
        public <T extends NGAdController> void onReadyAd(T adController) {
            log("onReadyAd");
            // ctx is cast to Activity here and throughout, so the adapter needs an Activity
            // context; once the screen is finishing, a ready ad raises no notification.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (adController != null) {
                isloaded = true;
                controller = (NGAInsertController) adController;

                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("广告controller为空");
            }
        }

        public void onShowAd() {
            log("onShowAd");
            notifyShowAd();
        }

        public void onClickAd() {
            log("onClickAd");
            notifyClickAd();
        };

        public void onCloseAd() {
            isloaded = false;
            controller = null;
            log("onCloseAd");
            notifyCloseAd();
        };

        public void onErrorAd(int code, String message) {
            isloaded = false;
            //广告请求失败回调
            log("onErrorAd errorCode:" + code + ", message:" + message);
            notifyRequestAdFail(message);
        }

        public void onRequestAd() {
            //广告开始请求
            log("onRequestAd");
        }
    };

    @Override
    public boolean startRequestAd() {
        // At API level 23 or lower the request is refused at once with false.
        if (Build.VERSION.SDK_INT <= 23) {
            log("android版本低于23,bugly 阿里广告报错过高");
            return false;
        }
        isloaded = false;
        log("ali 插屏广告开始");
        // adIdVals holds "appId,pid"; for example "a1,p9" gives appId a1 and pid p9. A value
        // without a comma yields one entry and is refused, and entries after the second are
        // ignored.
        String adPlatConfigIds[] = adPlatConfig.adIdVals.split(",");
        if(adPlatConfigIds.length < 2) {
            return false;
        }

        final String appId = adPlatConfigIds[0];
        final String pid =adPlatConfigIds[1];

        log(" appid : " + appId);
        log(" pid : " + pid);
        String deviceName = Build.MANUFACTURER;
        log("判断该机型为：" + deviceName + " Android Level为：" + Build.VERSION.SDK_INT);
        if(deviceName != null && "huawei".equalsIgnoreCase(deviceName)){
        }else if(deviceName != null && "vivo".equalsIgnoreCase(deviceName)){
            if(Build.VERSION.SDK_INT == 22 ){
                log("阿里插屏广告在vivo 22手机上存在崩溃问题，暂时屏蔽");
                return false;
            }
        }

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!AliSdkManager.getInstance().isInit()) {
                    log("广告未初始化");
                    // The SDK is started once through the shared manager; the load runs only from
                    // its success callback, and a failed start is reported as a request failure.
                    AliSdkManager.getInstance().init(ctx, appId, new AliSdkManager.InitListener() {
                        @Override
                        public void onInitSucceed() {
                            requestAd(appId,pid);
                        }

                        @Override
                        public void onInitFail() {
                            notifyRequestAdFail("广告未初始化");
                            log("init ali fail");
                        }
                    });
                } else {
                    requestAd(appId,pid);
                }
            }
        });
        // True means only that the request was started; the result arrives later through
        // insertAdListener.
        return true;
    }

    public void requestAd(String appid, String pid) {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // A load that would begin after the request has timed out is skipped, for example when SDK
        // start-up finishes late.
        if (isTimeOut) {
            return;
        }

        mProperties = new NGAInsertProperties((Activity) ctx, appid, pid, null);
        mProperties.setListener(insertAdListener);
        NGASDKFactory.getNGASDK().loadAd(mProperties);
    }

    /**
     * 展示广告
     */
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no controller (nothing loaded, or the ad already closed) the adapter
                // finishes instead; after a show, isLoaded reports false so the same ad is not
                // offered again.
                if (controller != null) {
                    controller.showAd();
                    isloaded = false;
                } else {
                    finish();
                }

            }
        });

    }

    public boolean isLoaded() {
        return isloaded;
    }

    /** 销毁 */
    public void onFinishClearCache() {
        isloaded = false;
        // The ad is cancelled and closed before the reference is dropped, and the properties are
        // detached from insertAdListener.
        if (controller != null) {
            controller.cancelAd();
            controller.closeAd();
            controller = null;
        }
        if (mProperties != null) {
            mProperties.setListener(null);
            mProperties = null;
        }
        insertAdListener = null;

    }

    /** 请求超时 */
    public void requestTimeOut() {
        // On timeout the adapter finishes; requestAd's isTimeOut check then stops any pending
        // load.
        finish();
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Ali Interstitial ";
        DebugLog.LogDByDebug(TAG + msg);
    }
}

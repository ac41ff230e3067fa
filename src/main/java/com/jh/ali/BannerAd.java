/*
 * Shows one banner from the NGA SDK inside the host's rootView. startRequestAd checks the API
 * level and splits adIdVals into an app id and a placement id. It also holds off within the close
 * window after the last banner close and makes sure AliSdkManager has started. requestAd then
 * builds a fresh RelativeLayout container and calls loadAd on the UI thread. On the first ready
 * callback the listener puts that container in rootView, reports success and show, and fits its
 * height toward 55dp; a close records the time in AliSdkManager.closeBannerTime and finishes the
 * adapter.
 */
package com.jh.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGABannerListener;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAdController;

import com.jh.listener.AdEventListener;
import com.jh.debuglog.DebugLog;
import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig3;
import com.weltaria.common.utils.CommonUtil;

public class BannerAd extends BannerAdBase {
    /**
     * Rebuilt by log() from the configured platId on every log call.
     */
    private static String TAG = "654------Ali Banner ";
    public static final int ADPLAT_ID = 654;
    private RelativeLayout adView;
    /**
     * Lets only the first ready callback per request place the view; reset at the start of each
     * startRequestAd.
     */
    private boolean mIsLoad = false;
    private NGABannerListener bannerAdListener = new NGABannerListener() {
        @Override
        public void onRequestAd() {
            log("onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T ad) {
            log("onReadyAd ctx : " + ctx + " mIsLoad " + mIsLoad + " adView " + adView);
            // Nothing is placed once the Activity is finishing or when no container has been
            // built.
            if (ctx != null && !((Activity) ctx).isFinishing()){
                if(!mIsLoad && adView != null) {
                    mIsLoad = true;
                    if (ad != null) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        if (rootView != null){
                            // rootView is emptied first so only this banner sits in it, centred.
                            rootView.removeAllViews();
                            rootView.addView(adView,layoutParams);
                        }
                        // Success and show are reported before ad.showAd(), and the height is
                        // fitted after the view is in place.
                        notifyRequestAdSuccess();
                        notifyShowAd();
                        ad.showAd();
                        adjustBannerHeight();
                    }
                }
            }
        }

        @Override
        public void onShowAd() {
            log("onShowAd");
        }

        @Override
        public void onCloseAd() {
            // Shared through AliSdkManager; startRequestAd refuses new banners until the close
            // window has passed since this stamp.
            AliSdkManager.closeBannerTime = System.currentTimeMillis();
            log("onCloseAd:" + AliSdkManager.closeBannerTime);
            rootView.removeAllViews();
            notifyCloseAd();
            finish();
        }

        @Override
        public void onErrorAd(int errCode, String errMsg) {
            log("onErrorAd errorCode:" + errCode + ", message:" + errMsg);
            notifyRequestAdFail(errMsg);
        }

        @Override
        public void onClickAd() {
            log("onClickAd");
            notifyClickAd();
        }
    };

    public BannerAd(ViewGroup viewGroup, Context context, AdzConfig3 adzConfig, AdPlatConfig adPlatConfig, AdEventListener adEventListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adEventListener);
    }

    @Override
    public boolean startRequestAd() {
        if (Build.VERSION.SDK_INT <= 23) {
            log("android版本低于23,bugly 阿里广告报错过高");
            return false;
        }
        log("广告开始");
        // adIdVals must hold the app id and placement id separated by a comma; with fewer than two
        // parts, or either part empty, no request starts and false is returned.
        final String adIdVals[] = adPlatConfig.adIdVals.split(",");
        mIsLoad = false;
        if (adIdVals.length >= 2) {
            final String appId = adIdVals[0];
            final String pid = adIdVals[1];
            log("appid : " + appId);
            log("pid : " + pid);
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pid)) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    // closeTime is in seconds, and any value below 15 falls back to 60: a
                    // configured 10 becomes 60, blocking banners for 60000 ms after a close. With
                    // closeBannerTime still 0, the difference is huge and the first request
                    // passes.
                    int closeTime = (int) ((AdzConfig3) adzConfig).banCloseTime;
                    if (closeTime < 15) {
                        closeTime = 60;
                    }
                    log("closeTime : " + (System.currentTimeMillis() - AliSdkManager.closeBannerTime));
                    if (System.currentTimeMillis() - AliSdkManager.closeBannerTime <= (closeTime * 1000.0)) {
                        return false;
                    }
                    // If the SDK is not up, this starts it without a listener and reports no
                    // request; a later startRequestAd finds isInit set.
                    if (!AliSdkManager.getInstance().isInit()) {
                        log("广告未初始化");
                        AliSdkManager.getInstance().init(ctx, appId);
                        return false;
                    }
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!AliSdkManager.getInstance().isInit()) {
                                log("广告未初始化");
                                AliSdkManager.getInstance().init(ctx, appId, new AliSdkManager.InitListener(){
                                    @Override
                                    public void onInitSucceed() {
                                        requestAd(appId, pid);
                                    }

                                    @Override
                                    public void onInitFail() {
                                        notifyRequestAdFail("广告未初始化");
                                        log("init ali fail");
                                    }
                                });
                            }else {
                                requestAd(appId, pid);
                            }
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    public void requestAd(String appId, String pid) {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // Skips the load when isTimeOut is already set for this request.
            if (isTimeOut) {
                return;
            }
            // A new container per request; onReadyAd later adds this same view to rootView.
            adView = new RelativeLayout(ctx);
            NGABannerProperties bannerProperties = new NGABannerProperties((Activity) ctx, appId, pid, adView);
            bannerProperties.setListener(bannerAdListener);
            NGASDK ngasdk = NGASDKFactory.getNGASDK();
            log("开始请求广告");
            ngasdk.loadAd(bannerProperties);
        }
    }

    @Override
    public void onFinishClearCache() {
        if(bannerAdListener != null) {
            bannerAdListener = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void requestTimeOut() {
        // A timeout finishes the adapter without a fail report from this class.
        finish();
    }

    private View bannerView;
    /**
     * Last measured height of adView in pixels, 0 until a layout has given it a size.
     */
    int bannerRealHeight = 0;

    private void adjustBannerHeight() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            if (rootView == null) {
                return;
            }
            // Target height is 55dp converted to pixels for the screen density.
            int expectHeight = CommonUtil.dip2px(ctx, 55.0F);
            if (adView != null) {
                bannerRealHeight = adView.getHeight();
                bannerView = adView;
                log("Banner expectHeight " + expectHeight + " realHeight " + bannerRealHeight + " ScaleY " + bannerView.getScaleY() + " getPaddingBottom " + bannerView.getPaddingBottom());
                if (bannerRealHeight > 0) {
                    // Example: at density 3 the target is 165; a 200px banner gets scaleY 0.825
                    // and rootView bottom padding -35/2 = -17. Scaling is about the view's centre,
                    // so half the removed height lies below, and the negative padding takes it
                    // back.
                    if (bannerRealHeight > expectHeight) {
                        float scaleYNum = expectHeight / (float) bannerRealHeight;
                        bannerView.setScaleY(scaleYNum);
                        rootView.setPadding(0, 0, 0, -(bannerRealHeight - expectHeight) / 2);
                    } else {
                        bannerView.setScaleY(1);
                        rootView.setPadding(0, 0, 0, 0);
                    }
                } else {
                    //上面的处理只在有宽高不为0时成立。增加监听处理
                    if(bannerView.getViewTreeObserver() != null) {
                        // Height 0 means the view has not been laid out yet. The listener reruns
                        // this method when a non-zero height appears and stays registered, so each
                        // later change in height triggers a refit.
                        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (ctx == null || ((Activity) ctx).isFinishing() || bannerView == null)
                                    return;
                                // Comparing with bannerRealHeight stops repeated layouts of the
                                // same height from refitting again.
                                if (bannerView.getHeight() != 0 && bannerView.getHeight() != bannerRealHeight) {
                                    bannerRealHeight = bannerView.getHeight();
                                    log("BannerView onGlobalLayout height " + bannerRealHeight);
                                    adjustBannerHeight();
                                }
                            }
                        };
                        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                    }
                }
                log(" new ScaleY " + bannerView.getScaleY() + " getPaddingBottom " + bannerView.getPaddingBottom());
            }
        }
    }
    
    
    private void log(String msg) {
        // Tag comes from the configured platId, so the logs carry the platform id actually in use.
        TAG = adPlatConfig.platId + "------Ali Banner ";
        DebugLog.LogDByDebug(TAG + msg);
    }
}

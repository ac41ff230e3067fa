/*
 * Builds a native banner from an NGA SDK ad. startRequestAd checks the Android version, the
 * "appId,posId" pair and the Activity, then asks the SDK for one ad with mAdListener attached.
 * onReadyAd takes the first ad, requires a title or description and an icon URL, and fetches the
 * icon through singleton.addToRequestQueue. A fetched bitmap triggers notifyRequestAdSuccess and
 * then initBannerView, which lays out the icon, texts and an ad label in bannerRootView, hands it
 * to addAdView and reports exposure. The asynchronous load steps recheck isTimeOut and the
 * Activity first, and onFinishClearCache empties the view and drops the listener.
 */
package com.jh.ali;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGANativeAdData;
import cn.sirius.nga.properties.NGANativeController;
import cn.sirius.nga.properties.NGANativeListener;
import cn.sirius.nga.properties.NGANativeProperties;
import cn.sirius.nga.properties.NGAdController;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.jh.config.AdPlatConfig;
import com.jh.config.BannerAdzConfig;
import com.jh.listener.AdEventListener;
import com.jh.debuglog.DebugLog;
import com.weltaria.common.UserApp;

import java.util.HashMap;
import java.util.Map;

public class AliNativeBanner extends BannerAdBase {
    public static final int ADPLAT_ID = 0;
    /**
     * The field is static, so it is shared by every instance. log rebuilds it with this config's
     * platId on each call, and the failure messages that prepend TAG use whatever value it was
     * last set to.
     */
    private static String TAG = "------Ali Native Banner";
    private RelativeLayout bannerRootView = null;
    private VolleySingleton singleton;
    /**
     * Screen density is captured in startRequestAd, and initBannerView multiplies it to turn dp
     * sizes into pixels, so it must be set before the view is built.
     */
    private float density = 0;
    private NGANativeController mController;
    private NGANativeProperties mProperties;
    private NGANativeAdData nativeData;

    public AliNativeBanner(ViewGroup viewGroup, Context context, BannerAdzConfig adzConfig, AdPlatConfig adPlatConfig, AdEventListener adEventListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adEventListener);
    }

    @Override
    public boolean startRequestAd() {
        // Requests on API level 23 and below are refused outright, before any SDK call is made.
        if (Build.VERSION.SDK_INT <=23){
            log("android版本低于23,bugly 阿里广告报错过高");
            return false;
        }
        log("广告开始");
        // Expects "appId,posId". For example ",7" still splits into two elements but fails the
        // emptiness check below, and a single value returns false here.
        String[] adIdValues = adPlatConfig.adIdVals.split(",");
        if (adIdValues.length < 2) {
            return false;
        }
        String appId = adIdValues[0];
        String spaceId = adIdValues[1];
        log(" appid : " + appId);
        log(" pid : " + spaceId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(spaceId)) {
            return false;
        }
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            //初始化
            singleton = VolleySingleton.getInstance(UserApp.curApp());
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            density = dm.density;
            bannerRootView = new RelativeLayout(ctx);
            Map<String, Object> map = new HashMap<String, Object>();
            // Only one ad is asked for, and onReadyAd uses just the first entry of the list.
            map.put("key_ad_count", 1);
            map.put("appId", appId);
            map.put("posId", spaceId);
            mProperties = new NGANativeProperties((Activity) ctx, map);
            mProperties.setListener(mAdListener);
            NGASDKFactory.getNGASDK().loadAd(mProperties);
            return true;
        } else {
            return false;
        }
    }


    private void initBannerView(Bitmap bitmap) {
        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Banner height is 50 dp rounded to pixels: at density 3.0, 3.0*100/2+0.5 = 150.5,
        // truncated to 150. The same params object also sizes nativeAdContainer below.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (density * 100 / 2 + 0.5f));
        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (bannerRootView != null){
            bannerRootView.setLayoutParams(rootParams);
        }


        RelativeLayout nativeAdContainer = new RelativeLayout(ctx);
        nativeAdContainer.setBackgroundColor(0xffffffff);
        if (bannerRootView != null) {
            bannerRootView.addView(nativeAdContainer, rootParams);
        }
        ImageView imageView = new ImageView(ctx);
        // The fixed id lets the title and description rules place them RIGHT_OF the icon, and it
        // only needs to be unique within nativeAdContainer.
        imageView.setId(1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        nativeAdContainer.addView(imageView);
        //设置图片
        if (bitmap != null) {
            RelativeLayout.LayoutParams params = getPictureParams(ctx, bitmap, false);
            params.setMargins(12, 0, 0, 0);
            imageView.setImageBitmap(bitmap);
            imageView.setLayoutParams(params);

        }
        // nativeData is set in onReadyAd before the icon request is queued, so it is non-null
        // whenever this runs from the Volley callback.
        String titleText = nativeData.getTitle();
        String descriptionText = nativeData.getDesc();
        if (titleText != null && !titleText.isEmpty()) {
            TextView title = new TextView(ctx);
            title.setText(titleText);
            title.setTextSize(15);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextColor(0xff000000);
            title.getPaint().setFakeBoldText(true);
            // Title and description each take half the banner height, 25 dp (75 px at density
            // 3.0). They are anchored top and bottom respectively, so together they fill the
            // banner.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (density * 50 / 2 + 0.5f));
            titleParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            title.setLayoutParams(titleParams);
            titleParams.setMargins(12, 0, 0, 0);
            title.setGravity(Gravity.CENTER_VERTICAL);
            nativeAdContainer.addView(title);

        }
        if (descriptionText != null && !descriptionText.isEmpty()) {
            TextView description = new TextView(ctx);
            description.setText(descriptionText);
            description.setTextSize(10);
            description.setTextColor(0xff000000);
            description.setSingleLine();
            description.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (density * 50 / 2 + 0.5f));
            descriptionParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            descriptionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            descriptionParams.setMargins(12, 0, 0, 0);
            description.setLayoutParams(descriptionParams);
            description.setGravity(Gravity.CENTER_VERTICAL);
            nativeAdContainer.addView(description);

        }
        // 广告文字
        TextView adLabel = new TextView(ctx);
        // The label sits over the bottom-right corner of the container in semi-transparent dark
        // grey, drawn over the icon and texts because it is added last.
        adLabel.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adLabel.setTextColor(Color.rgb(180, 180, 180));
        adLabel.setTextSize(9);
        adLabel.setText("广告");
        // RL LayoutParams for text
        RelativeLayout.LayoutParams adLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nativeAdContainer.addView(adLabel, adLabelParams);
        //添加到当前父布局
        addAdView(bannerRootView);
        //上报曝光
        try {
            // Exposure is reported only after bannerRootView has been passed to addAdView. Any
            // exception from the SDK is logged and swallowed, so it cannot undo the success
            // already reported.
            nativeData.exposure(nativeAdContainer);
        }catch (Exception e){
            log("Exception e : " + e);
        }

    }

    /**
     * Scales the bitmap to the screen width, then falls back to the banner height if that is
     * taller. Example: width 1080 px, density 3.0 and a 200x100 bitmap give scale 5.4 and height
     * 540 > 150, so scale becomes 150.5/100 = 1.505 and the params are 301x150.
     */
    private RelativeLayout.LayoutParams getPictureParams(Context ctx, Bitmap bitmap, boolean bFullScreen) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 按屏幕宽度缩放，高度超过横幅高度时改按横幅高度缩放
        float scale = dm.widthPixels / (float) bitmap.getWidth();
        // The limit is compared truncated to 150, but the new scale uses the untruncated 150.5, so
        // the resulting height still truncates to 150 px.
        if (scale * bitmap.getHeight() > (int) (dm.density * 100 / 2 + 0.5f)) {
            scale = (dm.density * 100 / 2 + 0.5f) / (float) bitmap.getHeight();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (scale * bitmap.getWidth()),
                (int) (scale * bitmap.getHeight()));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        return params;
    }

    private NGANativeListener mAdListener = new NGANativeListener() {

        @Override
        public void onAdStatusChanged(NGANativeAdData adData, int status, Map<String, String> extras) {
            log("onAdStatusChanged");
        }

        @Override
        public void onShowAd() {
            log("onShowAd");
        }

        @Override
        public void onRequestAd() {
            log("onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            log( "onReadyAd");
            // The controller is stored before the timeout check, so it is kept even when the
            // result is then ignored.
            mController = (NGANativeController) controller;
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // An empty ad list is no fill; an icon-only ad has an empty image list.
            if (mController.getAdList() == null || mController.getAdList().isEmpty()) {
                notifyRequestAdFail(TAG + " ad list empty");
                return;
            }
            nativeData = (NGANativeAdData) mController.getAdList().get(0);
            // The large image URL is only logged; the banner is built from the icon URL, title and
            // description.
            String imgUrl = nativeData.getImgList() == null || nativeData.getImgList().isEmpty() ? "" : (String) nativeData.getImgList().get(0);
            log(" request success getImgUrl : " + imgUrl);
            String title = nativeData.getTitle();
            log(" request success title : " + title);
            String desc = nativeData.getDesc();
            log(" request success desc : " + desc);
            String url = nativeData.getIconUrl();
            log(" request success url : " + url);
            //显示文本
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc)) {
                log(" 文本为空，没法渲染");
                notifyRequestAdFail(TAG +" 文本为空，没法渲染");
                return;
            }
            //获取Icon
            if (!TextUtils.isEmpty(url)) {
                log(" 开始请求网络图片");
                // The Volley ImageRequest with max width and height 0 decodes the icon at full
                // size in RGB_565. Both callbacks recheck isTimeOut and the Activity because the
                // network result can arrive after the timeout or after the Activity closes.
                ImageRequest imageRequest = new ImageRequest(
                        url,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                    return;
                                }
                                if (response != null) {
                                    log( " 网络图片请求成功");
                                    // Success is reported before the view is built, and
                                    // initBannerView itself never reports a failure.
                                    notifyRequestAdSuccess();
                                    initBannerView(response);
                                } else {
                                    log(" Icon请求失败");
                                    notifyRequestAdFail(TAG +" request failed");
                                }
                            }
                        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                    return;
                                }
                                log(  " 网络图片请求失败");
                                notifyRequestAdFail(TAG +" 网络图片请求失败");
                            }
                        });
                singleton.addToRequestQueue(imageRequest);
            }else {
                // An ad without an icon URL is treated as no fill even when it has text.
                notifyRequestAdFail(TAG +" 网络图片url为空");
            }

        }

        @Override
        public void onCloseAd() {
            log( "onCloseAd");
        }

        @Override
        public void onClickAd() {
            log( "onClickAd");
            // Clicks are forwarded without a timeout check.
            notifyClickAd();
        }

        @Override
        public void onErrorAd(int code, String message) {
            log("onADError paramAdError---code:" + code + ",message:" + message);
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail(message);
        }
    };

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");
        // Emptying bannerRootView removes the container with the icon and texts, while
        // bannerRootView itself stays referenced.
        if (bannerRootView != null){
            bannerRootView.removeAllViews();
        }


        if (mAdListener != null) {
            mAdListener = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log( " requestTimeOut");
        // Unlike the splash adapter, isTimeOut is not set here before finish.
        finish();
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Ali Native Banner ";
        DebugLog.LogDByDebug(TAG +  msg);
    }
}

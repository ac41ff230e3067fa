/*
 * Shows a full-screen interstitial ad over a dimmed backdrop that takes every touch, and fits
 * image and HTML bodies inside 80% of the screen, centred. The base class calls these overrides.
 * Image, HTML and video ads are shown here, while image-text and text ads are refused with a
 * request-failure status. For video, loadVideo must run before launchVideoActivity, because the
 * launch reads the VideoAdData that loadVideo builds to fill the Bundle for VideoAct.
 * handleActivityResult reports click, completion and close only for results tagged with this
 * view's apiId and position type.
 */
package com.weltaria.api.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.api.act.VideoAct;
import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.video.VideoAdData;
import com.weltaria.common.UserApp;

public class InterstitialVideoView extends BaseView {
    /**
     * Position type given to the base class, passed to the video activity and matched against the
     * returned position_type in handleActivityResult.
     */
    private static final String POSITION_TYPE = "itst";
    /**
     * Set only by loadVideo, so it stays null until then.
     */
    private VideoAdData videoLoader;

    /**
     * Value 1 picks the in-view close button and 2 the out-of-view one; any other value keeps the
     * base class style.
     */
    private int closeType = 0;
    private int closeSize = 0;


    public InterstitialVideoView(Context context, int apiId, String positionName, String key, AdCallback listener) {
        super(context, POSITION_TYPE, apiId, positionName, key, listener);
    }

    @Override
    protected void addRootView(RelativeLayout rootview) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // ARGB colour: black at alpha 0xB0 (176 of 255, about 69% opaque), which dims the app
        // behind the ad.
        adContainer.setBackgroundColor(0xB0000000);
        // Swallow touches so they do not reach the views behind the ad
        adContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, including those on the dimmed area outside
                // the ad body.
                return true;
            }
        });

        addView(adContainer, layoutParams);
    }

    @Override
    protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
        // A full-size HTML ad keeps the base class layout, and only fixed-size ones are scaled
        // here.
        if (adInfo.isHtmlFullSize()) {
            return super.getHtmlLayoutParams();
        }
        int width = adInfo.getWidth();
        int height = adInfo.getHeight();
        // A missing or non-positive size falls back to 480x700, so the ratio below never divides
        // by zero.
        if (width <= 0 || height <= 0) {
            width = 480;
            height = 700;
        }
        // Scales to the full max width unless that makes the body too tall, and then scales to the
        // max height instead. Example on a 1080x1920 screen: the max is 864x1536, and 480x700
        // gives scaleX 1.8 and height 1260 < 1536, so the result is 864x1260.
        int maxWidth = (int) (0.80 * requestHelper.getScreenWidth(context));
        int maxHeight = (int) (0.80 * requestHelper.getScreenHeight(context));
        float scaleX = maxWidth / (width * 1.0f);
        float scale = 1.0f;
        if (height * scaleX < maxHeight) {
            scale = scaleX;
        } else {
            // Example: a 1000x2000 body on a 1080x1920 screen gets scaleX 0.864, and its height of
            // 1728 is not below 1536, so the scale is 0.768 and the size is 768x1536.
            scale = maxHeight / (height * 1.0f);
        }
        width = (int) (width * scale);
        height = (int) (height * scale);
        RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(
                width, height);
        bodyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bodyLayoutParams.setMargins(0, 0, 0, 0);
        Logger.log(POSITION_TYPE, "html webview size:" + width + "-" + height);
        return bodyLayoutParams;
    }

    @Override
    protected void fillImageAd(Bitmap bitmap) {
        // The context must be an Activity, or the cast throws. Nothing is added once that activity
        // is finishing.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        Logger.log(POSITION_TYPE, "图片广告获取成功,开始填充图片广告");
        // The bitmap must be non-null. Its pixel size is fitted with the same 80% rule as
        // getHtmlLayoutParams.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxWidth = (int) (0.80 * requestHelper.getScreenWidth(context));
        int maxHeight = (int) (0.80 * requestHelper.getScreenHeight(context));
        float scaleX = maxWidth / (width * 1.0f);
        float scale = 1.0f;
        if (height * scaleX < maxHeight) {
            scale = scaleX;
        } else {
            scale = maxHeight / (height * 1.0f);
        }
        width = (int) (width * scale);
        height = (int) (height * scale);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageParams.setMargins(0, 0, 0, 0);

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setId(100);
        imageView.setPadding(0, 0, 0, 0);
        adContainer.addView(imageView, imageParams);
        // Composite images get no ad label, and all others get one attached to this image view.
        if (!adInfo.isCompositeImage()) {
            addAdLabel(imageView);
        }
        // The close button, view registration and touch listener are added after the image is in
        // the container. The base call comes last and is given null rather than the bitmap.
        addCloseButton();
        registerAdView(imageView);
        imageView.setOnTouchListener(touchListener);
        super.fillImageAd(null);
    }

    @Override
    protected void fillImageTextAd(Bitmap bitmap) {
        // Image-text ads are reported as a failed request instead of being rendered.
        notifyAdStatus(AdStatus.RequestFail, "插屏暂不支持使用图文拼装广告");
    }

    @Override
    protected void loadTextAd() {
        notifyAdStatus(AdStatus.RequestFail, "插屏暂不支持使用文本拼装广告");
    }

    /**
     * The close button getters below read these values each time they are called.
     */
    public void setCloseStyle(int type, int size) {
        closeType = type;
        closeSize = size;
    }

    @Override
    protected CloseButtomType getCloseButtomType() {
        if (closeType == 1) {
            return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
        } else if (closeType == 2) {
            return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW;
        }
        return super.getCloseButtomType();
    }

    @Override
    protected int getCloseBtnWidth() {
        // A size of 10 or less counts as unset and falls back to the base width.
        if (closeSize > 10) {
            return closeSize;
        }
        return super.getCloseBtnWidth();
    }

    @Override
    protected int getCloseBtnHeight() {
        // Unlike the width, type 1 uses closeSize even when it is 10 or less, and type 2 stretches
        // the height by 53/32. Example: closeSize 40 gives 40*53/32 = 2120/32 = 66 after integer
        // division; multiplying first keeps precision that 53/32 alone (1) would lose.
        if (closeType == 1) {
            return closeSize;
        } else if (closeType == 2) {
            return closeSize * 53 / 32;
        }
        return super.getCloseBtnHeight();
    }

    @Override
    protected RelativeLayout.LayoutParams layoutFromImageBytes(byte[] data) {
        // Returns null when the bytes do not decode to an image, and data itself must be non-null.
        // The same 80% fit applies, with no fallback size.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Logger.log(POSITION_TYPE, "width : " + width + " height : " + height);

        int maxWidth = (int) (0.80 * requestHelper.getScreenWidth(context));
        int maxHeight = (int) (0.80 * requestHelper.getScreenHeight(context));
        float scaleX = maxWidth / (width * 1.0f);
        float scale = 1.0f;
        if (height * scaleX < maxHeight) {
            scale = scaleX;
        } else {
            scale = maxHeight / (height * 1.0f);
        }
        width = (int) (width * scale);
        height = (int) (height * scale);
        RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(
                width, height);
        bodyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bodyLayoutParams.setMargins(0, 0, 0, 0);
        return bodyLayoutParams;
    }

    @Override
    public void loadVideo() {
        Logger.log(POSITION_TYPE, "开始处理视频做插屏广告");
        // Each call builds a new loader and replaces any earlier one. The ad status follows the
        // callback: RequestSuccess on true, RequestFail on false.
        videoLoader = new VideoAdData(context);
        videoLoader.setAdInfo(adInfo);
        videoLoader.setLoadCallback(new VideoAdData.LoadCallback() {
            @Override
            public void onLoaded(Boolean success) {
                setAdStatus(success ? AdStatus.RequestSuccess : AdStatus.RequestFail);
            }
        });
        videoLoader.load();
    }

    /**
     * loadVideo must have run first; otherwise videoLoader is null and this throws.
     */
    @Override
    public void launchVideoActivity() {
        Logger.log(POSITION_TYPE, "launchVideoActivity");
        // Besides the loader's video, tracking and deep-link data, the extras carry positionType
        // and apiId, which handleActivityResult later checks in the returned intent.
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", videoLoader.getVideoPath());
        bundle.putInt("videoDura", videoLoader.getVideoDuration());
        bundle.putSerializable("videoPgtMap", videoLoader.getProgressTrackMap());
        bundle.putSerializable("videoEvtMap", videoLoader.getEventTrackMap());
        bundle.putString("cadStart", videoLoader.getCadStart());
        bundle.putString("cadEnd", videoLoader.getCadEnd());
        bundle.putString("dpUrl", videoLoader.getDeepLinkUrl());
        bundle.putSerializable("dpUrlList", videoLoader.getDeepLinkUrlList());
        bundle.putInt("urlAtt", videoLoader.getUrlAtt());
        bundle.putString("urlAtu", videoLoader.getUrlAtu());
        bundle.putInt("clickPosType", videoLoader.getClickPosType());
        bundle.putSerializable("trackMap", videoLoader.getTrackMap());
        bundle.putString("positionType", positionType);
        bundle.putInt("apiId", apiId);
        bundle.putString("dlpkg", videoLoader.getDownloadPackage());
        bundle.putInt("keep", videoLoader.getKeep());
        // The activity is started for a result, and handleActivityResult handles what comes back.
        UserApp.startActivityForResult(this.context, VideoAct.class, false, bundle);
        super.launchVideoActivity();
    }

    @Override
    public void removeVideo() {
        Logger.log(POSITION_TYPE, "removeVideo");
        super.removeVideo();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(POSITION_TYPE, "onActivityResult  requestCode : " + requestCode
                + "  resultCode : " + resultCode + "  data : " + data);
        // data must be non-null because it is read before any check. This local apiId shadows the
        // field, so the comparison below uses this.apiId.
        int apiId = data.getIntExtra("api_id", -1);
        String videoPos = data.getStringExtra("position_type");
        // Results from other ad views, from other position types or without RESULT_OK are ignored,
        // and no status is sent for them.
        if (resultCode == Activity.RESULT_OK && this.apiId == apiId
                && TextUtils.equals(videoPos, POSITION_TYPE)) {
            // Reports the click first, then completion, then the close, which is sent for every
            // matching result even with neither flag set.
            Boolean isClick = data.getBooleanExtra("video_click", false);
            if (isClick) {
                notifyAdStatus(AdStatus.ClickAPI, "");
            }
            Boolean isComplete = data.getBooleanExtra("video_complete", false);
            if (isComplete) {
                setAdStatus(AdStatus.Complete);
            }
            notifyAdClosed();
        }
    }
}

/*
 * loadAd() requests one ad. The response is decrypted, saved, and its first entry parsed into
 * adInfo; a tracker is created, and the logo is fetched unless the ad is a video or has no logo
 * URL, then showAd() chooses the form. HTML is laid out here; the image-text, text and video forms
 * go to hooks whose defaults report RequestFail, and the image hook's default reports success.
 * notifyAdStatus maps statuses onto AdCallback, with RequestSuccess passed on once. The show is
 * tracked once, when the ad is loaded, has a registered view and is attached. Video views join a
 * static list so the host's activity results reach them.
 */
package com.weltaria.api.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.tallara.api.act.InAppWebViewAct;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.api.utils.AdData;
import com.weltaria.api.utils.AdDataParser;
import com.weltaria.api.utils.AdJsonKeys;
import com.weltaria.api.utils.AdRequestHelper;
import com.weltaria.api.utils.AdTracker;
import com.weltaria.api.utils.ApiWebView;
import com.weltaria.api.utils.ImageUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.TouchPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An API ad of one position: loadAd() asks the ad API for it, and the form it has (image, HTML,
 * image and text, text or video) is laid out through the hooks the views override. Shows, clicks
 * on the view and the request are tracked (a video's clicks by VideoAdController); each step
 * reaches the AdCallback. A click opens the ad's page in
 * InAppWebViewAct, or its download or deep link in the app that takes it.
 */
public abstract class BaseView extends RelativeLayout {

    public enum AdStatus {
        RequestSuccess, RequestFail, ClickAPI, CloseAPI, Complete
    }

    public enum CloseButtomType {
        CLOSEBUTTONTYPE_HIDDEN, CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW, CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW
    }

    private static final String TAG = "API BaseView";

    /** The views whose video Activity is open: the host's onActivityResult reaches them. */
    private static final List<BaseView> awaitingResult = new ArrayList<>();

    protected Context context;
    protected String positionType;
    protected int apiId;
    protected String appId;
    protected String posId;
    protected AdCallback adCallback;
    protected AdData adInfo;
    protected RelativeLayout adContainer;
    protected RelativeLayout rootView;
    protected AdRequestHelper requestHelper;
    /**
     * The same object as requestHelper, under a second name.
     */
    protected AdRequestHelper displayUtils;

    private AdTracker tracker;
    private View adView;
    /**
     * Defaults to true, so the ad is laid out again on a configuration change unless a caller
     * turns it off.
     */
    private boolean rotate = true;
    /**
     * Set on the first RequestSuccess and never cleared; it lets later relayouts skip the success
     * callback and gates display tracking.
     */
    private boolean loaded;
    /**
     * Ensures the show is tracked and onDisplayed is called at most once per view.
     */
    private boolean displayed;
    /**
     * One TouchPoint is reused across touches, each down overwriting the previous gesture's
     * fields.
     */
    private final TouchPoint touchPoint = new TouchPoint();

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchPoint.downX = event.getX();
                touchPoint.downY = event.getY();
                touchPoint.rDownX = (int) event.getRawX();
                touchPoint.rDownY = (int) event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                touchPoint.upX = event.getX();
                touchPoint.upY = event.getY();
                touchPoint.rUpX = (int) event.getRawX();
                touchPoint.rUpY = (int) event.getRawY();
                // The tracker exists here because this listener is attached only in showAd, which
                // runs after the tracker is created.
                tracker.track(adInfo, AdJsonKeys.keyTrackClick, touchPoint);
                setAdStatus(AdStatus.ClickAPI);
                openAdUrl(context, adInfo.getAtt(), adInfo.getAtu(), adInfo.getDl());
            }
            return true;
        }
    };

    public BaseView(Context context, String positionType, int apiId, String appId, String posId, AdCallback adCallback) {
        super(context);
        this.context = context;
        this.positionType = positionType;
        this.apiId = apiId;
        this.appId = appId;
        this.posId = posId;
        this.adCallback = adCallback;
        requestHelper = new AdRequestHelper();
        requestHelper.init(context);
        displayUtils = requestHelper;
        adContainer = new RelativeLayout(context);
        rootView = this;
    }

    /** Opens an ad's target: the deep link when an app takes it, else a download (att 2) or the page. */
    public static void openAdUrl(Context ctx, String att, String atu, String deepLink) {
        // A non-empty deep link for which getJumpType returns 1 ends here; any other result falls
        // through to atu.
        if (!TextUtils.isEmpty(deepLink) && ImageUtils.getJumpType(ctx, deepLink) == 1) {
            return;
        }
        // With no atu nothing opens, whatever att is.
        if (TextUtils.isEmpty(atu)) {
            return;
        }
        // For att "2", atu goes to getJumpType first; when that does not return 1, the page opens
        // in the web view like any other att.
        if ("2".equals(att) && ImageUtils.getJumpType(ctx, atu) == 1) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity, which openAdUrl does not
        // check.
        ctx.startActivity(new Intent(ctx, InAppWebViewAct.class).putExtra("url", atu)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The host's onActivityResult: the video Activity's result reaches the view that opened it. */
    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Iterates over a copy, so a handler may remove its view through destroy or notifyAdClosed
        // without a ConcurrentModificationException.
        for (BaseView view : new ArrayList<>(awaitingResult)) {
            view.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing by default; only views that launch a video need the result.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Whether the ad is laid out again when the screen turns. */
    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void loadAd() {
        // addRootView adds the container only while it has no parent, so calling loadAd again does
        // not add a second one.
        addRootView(this);
        String url = requestHelper.buildUrl(context, positionType, apiId, appId, posId);
        Logger.log(TAG, positionType + " request " + url);
        requestHelper.addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onAdResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyAdStatus(AdStatus.RequestFail, "request failed: " + error);
            }
        }));
    }

    private void onAdResponse(String response) {
        try {
            // A failure while decoding or parsing, including a missing ads array, reports
            // RequestFail and returns before any tracker exists.
            String data = AdDataParser.decryptConfig(response);
            AdDataParser.saveAdsResponse(data, context);
            JSONArray ads = new JSONObject(data).getJSONArray(AdJsonKeys.keyAdsinfo);
            if (ads.length() == 0) {
                notifyAdStatus(AdStatus.RequestFail, "no ad");
                return;
            }
            // Only the first ad of the array is used.
            adInfo = AdDataParser.parseAdData(ads.getJSONObject(0));
        } catch (Exception e) {
            notifyAdStatus(AdStatus.RequestFail, String.valueOf(e.getMessage()));
            return;
        }
        // The tracker's label joins position and api id, so position "banner" with id 7 gives
        // "banner_7".
        tracker = new AdTracker(context, VolleySingleton.getInstance(context), adInfo.getAdIdNum(), positionType + "_" + apiId);
        tracker.track(adInfo, "Track_request");
        // A failed logo request still calls showAd, so the ad appears without its logo.
        if (TextUtils.isEmpty(adInfo.getLogoUrl()) || adInfo.hasVideo()) {
            showAd();
            return;
        }
        requestHelper.addToRequestQueue(new ImageRequest(adInfo.getLogoUrl(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                adInfo.setLogo(bitmap);
                showAd();
            }
        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAd();
            }
        }));
    }

    /** Lays the loaded ad out by its form. */
    private void showAd() {
        // Video is checked before the ad type, so a video ad takes this branch whatever its type.
        if (adInfo.hasVideo()) {
            loadVideo();
        } else if ("html".equals(adInfo.getAdType())) {
            ApiWebView web = new ApiWebView(context);
            web.loadDataWithBaseURL(null, adInfo.getH5Data(), "text/html", "utf-8", null);
            // Id 100 is what addCloseButton looks for when placing the button relative to the ad
            // view.
            web.setId(100);
            web.setOnTouchListener(touchListener);
            adContainer.addView(web, getHtmlLayoutParams());
            addAdLabel(web);
            addCloseButton();
            // Registered before success is reported, so notifyAdStatus can track the show at once
            // if the view is already attached.
            registerAdView(web);
            setAdStatus(AdStatus.RequestSuccess);
        } else if ("img_txt".equals(adInfo.getAdType())) {
            loadImage(null);
        } else if ("txt".equals(adInfo.getAdType())) {
            loadTextAd();
        } else {
            // Any type not matched above is treated as an image and fetched as raw bytes.
            requestHelper.addToRequestQueue(new BytesRequest(adInfo.getImageUrl(), new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] bytes) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The bytes are decoded here and again in layoutFromImageBytes, which
                    // subclasses may override to size the image; a null from either one means
                    // failure.
                    if (bitmap == null || layoutFromImageBytes(bytes) == null) {
                        notifyAdStatus(AdStatus.RequestFail, "the image is not an image");
                    } else {
                        fillImageAd(bitmap);
                    }
                }
            }));
        }
    }

    /** The bytes of a URL (an ad image). */
    private class BytesRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> listener;

        BytesRequest(String url, Response.Listener<byte[]> listener) {
            // A failed image fetch reports RequestFail to the outer view.
            super(Method.GET, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    notifyAdStatus(AdStatus.RequestFail, "image failed: " + error);
                }
            });
            this.listener = listener;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // Returns the raw body, with the cache entry built from the response headers.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            listener.onResponse(response);
        }
    }

    // ---- hooks of the forms ----

    protected void addRootView(RelativeLayout bottomRoot) {
        if (adContainer.getParent() == null) {
            bottomRoot.addView(adContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return params;
    }

    /** Where an image of these bytes goes; null when they are no image. */
    protected RelativeLayout.LayoutParams layoutFromImageBytes(byte[] rawImageData) {
        // Any bytes that BitmapFactory cannot decode return null, which showAd treats as a failed
        // ad.
        if (BitmapFactory.decodeByteArray(rawImageData, 0, rawImageData.length) == null) {
            return null;
        }
        return getHtmlLayoutParams();
    }

    /** The views call it with null once they placed the image: the ad is ready. */
    protected void fillImageAd(Bitmap bitmap) {
        // The default reports success without placing any image.
        setAdStatus(AdStatus.RequestSuccess);
    }

    protected void loadImage(Bitmap bitmap) {
        fillImageTextAd(bitmap);
    }

    protected void fillImageTextAd(Bitmap bitmap) {
        // The default means the position has no image-text form unless a subclass overrides this.
        notifyAdStatus(AdStatus.RequestFail, positionType + " has no image and text ads");
    }

    protected void loadTextAd() {
        fillTextContent(null, adInfo.getText(), adInfo.getSubText());
    }

    protected void fillTextContent(View imgView, String txt, String txtNav) {
        // The default reports failure; subclasses that show text override it.
        notifyAdStatus(AdStatus.RequestFail, positionType + " has no text ads");
    }

    public void loadVideo() {
        // The default reports failure; only subclasses with a video form override it.
        notifyAdStatus(AdStatus.RequestFail, positionType + " has no video ads");
    }

    /** Plays the loaded video; its result comes back through handleActivityResult. */
    public void launchVideoActivity() {
        // The contains check keeps a view in the list at most once, however often the video is
        // launched.
        if (!awaitingResult.contains(this)) {
            awaitingResult.add(this);
        }
        // A video's show is tracked when it is launched, through the same at-most-once guard.
        reportDisplayed();
    }

    public void removeVideo() {
        destroy();
    }

    /** Shows a loaded video in place. */
    public void load() {
        reportDisplayed();
    }

    public void onClose() {
        close();
    }

    public void onDestroy() {
        destroy();
    }

    // ---- close button and label ----

    protected CloseButtomType getCloseButtomType() {
        // The default places the button inside the ad view; subclasses may hide it or move it
        // outside.
        return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
    }

    protected int getCloseBtnWidth() {
        // A size of 0 or less from the ad falls back to 30 dp, so cbw 0 gives 30 dp and cbw 40
        // gives 40 dp, converted to pixels.
        return AdRequestHelper.dpToPx(context, adInfo.getCbw() > 0 ? adInfo.getCbw() : 30);
    }

    protected int getCloseBtnHeight() {
        return AdRequestHelper.dpToPx(context, adInfo.getCbh() > 0 ? adInfo.getCbh() : 30);
    }

    protected void addCloseButton() {
        CloseButtomType type = getCloseButtomType();
        if (type == CloseButtomType.CLOSEBUTTONTYPE_HIDDEN) {
            return;
        }
        TextView close = new TextView(context);
        // Splash ads show a skip label, and all other positions show a cross.
        close.setText("splash".equals(positionType) ? "跳过" : "×");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        close.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getCloseBtnWidth(), getCloseBtnHeight());
        // Without a view 100 the button sits at the container's top right. With one, OUT_ADVIEW
        // places it above that view and the other types inside its top edge, right-aligned in both
        // cases.
        if (adContainer.findViewById(100) == null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(type == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW ? RelativeLayout.ABOVE : RelativeLayout.ALIGN_TOP, 100);
            params.addRule(RelativeLayout.ALIGN_RIGHT, 100);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        adContainer.addView(close, params);
    }

    /** The "广告" label in the corner of the ad's view, or of the strip when it is null. */
    protected void addAdLabel(View view) {
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextSize(9);
        label.setTextColor(Color.rgb(220, 220, 220));
        label.setBackgroundColor(Color.argb(180, 30, 30, 30));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null view puts the label at the container's bottom right.
        if (view == null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.ALIGN_BOTTOM, view.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, view.getId());
        }
        adContainer.addView(label, params);
    }

    /** The view that shows the ad (null: the strip itself); once it is on screen the ad is shown. */
    protected void registerAdView(View view) {
        // Null falls back to adContainer, so the show can still be tracked.
        adView = view == null ? adContainer : view;
    }

    // ---- status ----

    protected void setAdStatus(AdStatus status) {
        notifyAdStatus(status, "");
    }

    protected void notifyAdStatus(AdStatus status, String msg) {
        Logger.log(TAG, positionType + " " + status + " " + msg);
        switch (status) {
            case RequestSuccess:
                // A second RequestSuccess only logs, so the callback hears of success once per
                // view.
                if (loaded) {
                    break;   // laid out again after a turn of the screen
                }
                loaded = true;
                adCallback.onRecieveSuccess(this);
                // If the view is not attached yet, onAttachedToWindow tracks the show later.
                if (adView != null && isAttachedToWindow()) {
                    reportDisplayed();
                }
                break;
            case RequestFail:
                // Failures are not deduplicated; each one reaches the callback.
                adCallback.onRecieveFailed(this, msg);
                break;
            case ClickAPI:
                adCallback.onClicked(this);
                break;
            case CloseAPI:
                adCallback.onClosedAd(this);
                break;
            case Complete:
                adCallback.onCompleted(this);
                break;
        }
    }

    protected void notifyAdClosed() {
        // The view leaves the result list before the close is reported.
        awaitingResult.remove(this);
        setAdStatus(AdStatus.CloseAPI);
    }

    private void reportDisplayed() {
        // Never reset, so rotation and repeated attaching do not track the show again.
        if (displayed) {
            return;
        }
        displayed = true;
        tracker.track(adInfo, AdJsonKeys.keyTrackShow);
        adCallback.onDisplayed(this);
    }

    private void close() {
        // Splash ads get this extra callback before the general close.
        if ("splash".equals(positionType)) {
            adCallback.onSpreadPrepareClosed();
        }
        // The view is only hidden: it stays attached and, for a video, stays in the result list
        // until destroy.
        setVisibility(View.GONE);
        setAdStatus(AdStatus.CloseAPI);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tracks the show of an ad that finished loading before the view was attached.
        if (loaded && adView != null) {
            reportDisplayed();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a loaded, registered ad that is not a video is laid out again; loaded stays true,
        // so the relayout's RequestSuccess does not call back again.
        if (rotate && loaded && adView != null && !adInfo.hasVideo()) {
            adContainer.removeAllViews();
            showAd();
        }
    }

    public void destroy() {
        // Leaves the result list, releases the tracker if the request got that far, and detaches
        // from the parent.
        awaitingResult.remove(this);
        if (tracker != null) {
            tracker.release();
        }
        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

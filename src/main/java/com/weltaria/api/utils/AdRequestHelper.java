/*
 * Builds the ad server's request and tracking URLs from the app's package, version, device id,
 * language and screen size, and sends requests through the app-wide Volley queue. init must run
 * before addToRequestQueue, because it is the only place that sets context. The URL builders and
 * the static screen helpers take their context as an argument instead.
 */
package com.weltaria.api.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.utils.DeviceIdUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The API ads' requests (the ad server's answer also carries the current ads config) and the
 * screen they are laid out on.
 */
public class AdRequestHelper {

    /**
     * Both URL builders pass this to HostHelper.resolveHost and append their path to whatever it
     * returns.
     */
    private static final String DEFAULT_HOST = "https://adapi.example";

    private Context context;

    public void init(Context ctx) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held for the helper's lifetime.
        context = ctx.getApplicationContext();
    }

    /** The ad request of a position. */
    public String buildUrl(Context ctx, String posType, int apiId, String appId, String posId) {
        // appendQueryParameter encodes each value. w and h are the screen's pixel size at the
        // moment of the call.
        return Uri.parse(HostHelper.resolveHost(DEFAULT_HOST) + "/AdApi/ads/get.do").buildUpon()
                .appendQueryParameter("pos", posType)
                .appendQueryParameter("apiId", String.valueOf(apiId))
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("posId", posId)
                .appendQueryParameter("pkg", ctx.getPackageName())
                .appendQueryParameter("appVer", UserAppHelper.getVersionName(ctx))
                .appendQueryParameter("devId", DeviceIdUtil.getDeviceId(ctx))
                .appendQueryParameter("lang", Locale.getDefault().getLanguage())
                .appendQueryParameter("w", String.valueOf(getScreenWidth(ctx)))
                .appendQueryParameter("h", String.valueOf(getScreenHeight(ctx)))
                .build().toString();
    }

    /** The product's own record of an ad event. */
    public String buildTrackUrl(Context ctx, String trackId, String event, int adId) {
        return Uri.parse(HostHelper.resolveHost(DEFAULT_HOST) + "/AdApi/track.do").buildUpon()
                .appendQueryParameter("trackId", trackId)
                .appendQueryParameter("tcktype", event)
                .appendQueryParameter("adId", String.valueOf(adId))
                .appendQueryParameter("pkg", ctx.getPackageName())
                .appendQueryParameter("devId", DeviceIdUtil.getDeviceId(ctx))
                .build().toString();
    }

    public String getUserAgent(Context ctx) {
        try {
            // getDefaultUserAgent can throw, and then the http.agent system property is used;
            // String.valueOf turns a missing property into the text "null".
            return WebSettings.getDefaultUserAgent(ctx);
        } catch (Exception e) {
            return String.valueOf(System.getProperty("http.agent"));
        }
    }

    public Map<String, String> parseUrlParams(String url) {
        // Each name maps to getQueryParameter's first value, so "?a=1&a=2" keeps only "1". A URL
        // with no query gives an empty map.
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    public static int dpToPx(Context ctx, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, giving 5 rather than 4.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }
}

/*
 * Sends ad event tracking requests. track passes each event through a show-then-click gate,
 * trackAll gathers the ad's URLs for that event plus one URL built by AdRequestHelper, and
 * sendTrackUrl queues each URL on the shared Volley queue with a User-Agent header. canReportClick
 * is state kept across calls on one instance, so events must arrive in order: a request clears it,
 * a show sets it, and a click uses it up. URLs that start with a prefix from StringDecryptor are
 * never requested; in debug builds they are recorded to SQLite instead. After release drops the
 * context, track does nothing.
 */
package com.weltaria.api.utils;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 追踪url映射
 */
public class AdTracker {
    
    /**
     * Supplies the extra strategy URL, the User-Agent and URL parameter parsing; it is initialized
     * with the context in the constructor, so every later call can use it.
     */
    AdRequestHelper urlBuilder;
    /**
     * 是否上报DBT_CLICK
     */
    protected boolean canReportClick = false;
    /**
     * While tracking this must be an Activity, because track casts it to check isFinishing;
     * release sets it to null.
     */
    private Context context;
    /**
     * 请求标记
     */
    private String trackId;
    protected VolleySingleton volleySingleton;
    /**
     * 广告id
     */
    private int adId;
    
    /**
     * The same adId and trackId are stamped on every URL this tracker builds and on every row it
     * saves.
     */
    public AdTracker(Context context, VolleySingleton singleton, int adId, String trackId) {
        this.context = context;
        this.volleySingleton = singleton;
        this.adId = adId;
        this.trackId = trackId;
        
        urlBuilder = new AdRequestHelper();
        urlBuilder.init(context);
    }
    
    /**
     * 上报
     *
     * @param adData 广告数据源
     * @param event 事件
     */
    public void track(AdData adData, String event) {
        this.track(adData, event, null);
    }
    
    /**
     * 上报
     *
     * @param adData 广告数据源
     * @param event 事件
     * @param touchPoint 点击的坐标
     */
    public void track(AdData adData, String event, TouchPoint touchPoint) {
        if (adData == null) {
            return;
        }
        // A null context, as after release, or a finishing Activity drops the event quietly, and
        // canReportClick is left as it was.
        if (context != null && !((Activity) context).isFinishing()) {
            // Any event other than these three cases skips the gate and goes straight to trackAll.
            switch (event) {
                // 开始请求广告
                case "Track_request":
                    // 每次请求都无法上报点击
                    canReportClick = false;
                    // Request and show events still continue past the switch, so they are reported
                    // as well as changing the flag.
                    break;
                // 曝光
                case "Track_Show":
                    // 曝光之后才能上报点击
                    canReportClick = true;
                    break;
                // 上报DBT_CLICK
                case "Track_Click":
                    // For example, the sequence show, click, click sends only the first click,
                    // because the second finds the flag already cleared and returns below.
                    Logger.log(trackId, "TrackType.CLICK canReportClick : " + canReportClick);
                    // 曝光之后才能上报点击
                    if (canReportClick) {
                        // 每次曝光只响应一次点击
                        canReportClick = false;
                    } else {
                        // 没有发生曝光事件，不响应点击
                        return;
                    }
                    break;
            }
            // 上报
            trackAll(adData.getTrackUrls(), event, touchPoint);
        }
    }
    
    /**
     * 上报
     */
    public void trackAll(Map<String, Object> adTrackUrlList, String event, TouchPoint touchPoint) {
        
        Logger.log(trackId, event + ":开始上报");
        
        // A null map stops here; an empty map, or one without this event's key, leaves the list
        // below empty, so nothing is sent.
        if (adTrackUrlList == null) {
            return;
        }
        // When the event has no URL list, this stays empty and nothing is sent. When it has one,
        // the strategy URL is added to a copy, so the ad's own list stays as the server sent it.
        List<String> trackUrlList = new ArrayList<>();
        
        // 集合中存在
        if (adTrackUrlList.containsKey(event)) {
            // 获取请求数据
            trackUrlList = new ArrayList<>((List<String>) adTrackUrlList.get(event));
            // 策略追踪url
            trackUrlList.add(urlBuilder.buildTrackUrl(context, trackId, event, adId));
        }

        // The list is non-null at this point, so in practice only the size check decides whether
        // anything is sent.
        if (trackUrlList != null && trackUrlList.size() > 0) {
            Logger.log(trackId, event + ":开始上报");
            // Each URL becomes its own request; for clicks the touch coordinates are filled in
            // first, and for other events the URL is sent unchanged.
            for (String url : trackUrlList) {
                // DBT_CLICK坐标替换
                if ("Track_Click".equals(event)) {
                    url = replaceTouchCoords(url, touchPoint);
                }
                Logger.log(trackId, event + ":开始上报:" + url);
                sendTrackUrl(url);
            }
        }
    }
    
    /**
     * 上报
     *
     * @param url 地址
     */
    public void sendTrackUrl(String url) {
        // URLs with this decoded prefix are not requested over the network; they only reach
        // saveTrackData below.
        if (!url.startsWith(StringDecryptor.decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa"))) {
            // With null listeners the request uses GET and discards both the response and any
            // error.
            StringRequest stringRequest = new StringRequest(url, null, null) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // The User-Agent is read each time Volley asks for headers, not once per
                    // tracker.
                    String userAgent = urlBuilder.getUserAgent(context);
                    headers.put("User-Agent", userAgent);
                    return headers;
                }
            };
            volleySingleton.addToRequestQueue(stringRequest);
        }
        // This runs for every URL, whether it was sent or not; saveTrackData applies its own
        // filter on debug mode and the prefix.
        saveTrackData(url);
    }
    
    /**
     * 保存tck数据
     */
    private void saveTrackData(String url) {
        // Only debug builds write rows, each keyed by adId, trackId and the value of the URL's
        // tcktype parameter.
        if (Logger.isDebug && url.startsWith(StringDecryptor.decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa"))) {
            Map<?, ?> param = urlBuilder.parseUrlParams(url);
            String trackType = (String) param.get("tcktype");
            SqliteHelper.getInstance(context.getApplicationContext()).insertTrackData(adId, trackId, trackType);
        }
    }
    
    /**
     * 替换点击坐标
     *
     * @param source 源地址
     * @param touchPoint 坐标
     * @return 替换后的地址
     */
    public static String replaceTouchCoords(String source, TouchPoint touchPoint) {
        // Returns early when no placeholder is present; the {DBT_R_ check covers all four R
        // placeholders at once.
        if (!source.contains("{DBT_DOWN_X}") && !source.contains("{DBT_DOWN_Y}") && !source.contains("{DBT_UP_X}") && !source.contains("{DBT_UP_Y}")
                && !source.contains("{DBT_R_")) {
            return source;
        }
        // Without a touch point, any placeholders stay in the URL as they are.
        if (touchPoint == null) {
            return source;
        }
        // Down and up values are written as floats and the R values as ints, so downX 120f gives
        // "120.0" while rDownX 120 gives "120"; replace swaps every occurrence.
        if (source.contains("{DBT_DOWN_X}")) {
            source = source.replace("{DBT_DOWN_X}", Float.toString(touchPoint.downX));
        }
        if (source.contains("{DBT_DOWN_Y}")) {
            source = source.replace("{DBT_DOWN_Y}", Float.toString(touchPoint.downY));
        }
        if (source.contains("{DBT_UP_X}")) {
            source = source.replace("{DBT_UP_X}", Float.toString(touchPoint.upX));
        }
        if (source.contains("{DBT_UP_Y}")) {
            source = source.replace("{DBT_UP_Y}", Float.toString(touchPoint.upY));
        }
        if (source.contains("{DBT_R_DOWN_X}")) {
            source = source.replace("{DBT_R_DOWN_X}", Integer.toString(touchPoint.rDownX));
        }
        if (source.contains("{DBT_R_DOWN_Y}")) {
            source = source.replace("{DBT_R_DOWN_Y}", Integer.toString(touchPoint.rDownY));
        }
        if (source.contains("{DBT_R_UP_X}")) {
            source = source.replace("{DBT_R_UP_X}", Integer.toString(touchPoint.rUpX));
        }
        if (source.contains("{DBT_R_UP_Y}")) {
            source = source.replace("{DBT_R_UP_Y}", Integer.toString(touchPoint.rUpY));
        }
        return source;
    }
    
    /**
     * 替换播放时间
     */
    public static String replacePlaySeconds(String source, int playIndex) {
        // A playIndex of -1 leaves the placeholder in place; for example, playIndex 5 turns
        // {DBT_PLAY_SEC} into 5.
        if (source.contains("{DBT_PLAY_SEC}") && playIndex != -1) {
            source = source.replace("{DBT_PLAY_SEC}", Integer.toString(playIndex));
        }
        return source;
    }
    
    /**
     * 回收
     */
    public void release() {
        // After this, track returns without sending anything, because it needs a non-null context.
        context = null;
    }
}

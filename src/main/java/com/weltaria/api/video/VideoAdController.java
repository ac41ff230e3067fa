package com.weltaria.api.video;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.AdJsonKeys;
import com.weltaria.api.utils.AdTracker;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.TouchPoint;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A playing video ad's tracking and clicks, from the bundle the views hand to VideoAct: its event
 * (videoEvtMap) and progress (videoPgtMap, by played second) tracking URLs, and its click target.
 */
public class VideoAdController {

    private static final String TAG = "API VideoAdController";

    private final Context context;
    /**
     * Empty until setData is called, so any tracking before that finds no maps and sends nothing.
     */
    private Bundle data = new Bundle();
    /**
     * Seconds already reported. The set is never cleared, so each second is sent at most once per
     * controller.
     */
    private final Set<String> progressSent = new HashSet<>();

    public VideoAdController(Context context) {
        this.context = context;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    /** Sends the tracking URLs of an event ("pbtk" playback began, "petk" ended, "stk" stopped). */
    public void trackEvent(String key) {
        // A missing map, or a key whose value is not a List, sends nothing.
        send((Map<?, ?>) data.getSerializable("videoEvtMap"), key, -1, null);
    }

    /** Sends the progress URLs of this played second, once each. */
    public void trackProgress(int second) {
        // Set.add returns false on a repeat, so seeking back over a second does not send its URLs
        // again.
        if (progressSent.add(String.valueOf(second))) {
            send((Map<?, ?>) data.getSerializable("videoPgtMap"), String.valueOf(second), second, null);
        }
    }

    /** The click: its tracking URLs, then the deep link, download or page. */
    public void click(Context ctx, TouchPoint touchPoint) {
        send((Map<?, ?>) data.getSerializable("trackMap"), AdJsonKeys.keyTrackClick, -1, touchPoint);
        // urlAtt is read as an int and passed on as text; a missing key gives "0".
        BaseView.openAdUrl(ctx, String.valueOf(data.getInt("urlAtt")), data.getString("urlAtu"), data.getString("dpUrl"));
    }

    private void send(Map<?, ?> urls, final String key, int second, TouchPoint touchPoint) {
        if (urls == null || !(urls.get(key) instanceof List)) {
            return;
        }
        for (Object url : (List<?>) urls.get(key)) {
            // Play seconds are replaced first, then touch coordinates; touchPoint is null except
            // for clicks.
            String target = AdTracker.replaceTouchCoords(AdTracker.replacePlaySeconds(String.valueOf(url), second), touchPoint);
            Logger.log(TAG, key + " " + target);
            // Responses are ignored; a failed hit is only logged, not retried.
            VolleySingleton.getInstance(context).addToRequestQueue(new StringRequest(target, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log(TAG, key + " failed: " + error);
                }
            }));
        }
    }
}

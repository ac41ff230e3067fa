package com.weltaria.common.utils;

import com.weltaria.common.UserApp;

/**
 * The Google advertising id, through Google Play services when the app has them; null without.
 * Play services answer off the main thread only, so the id is read once in the background.
 */
public class AdvertisingId {

    private static final AdvertisingId instance = new AdvertisingId();

    private volatile String advertisingId;
    private volatile boolean asked;

    public static AdvertisingId getInstance() {
        return instance;
    }

    /**
     * The first call only starts the lookup and returns null. Later calls see the id once the
     * background read sets it. A failed read is never retried, because asked stays true.
     */
    public String getAdvertisingId() {
        if (!asked) {
            asked = true;
            UserApp.curApp().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The class is loaded by name, so the app runs without Play services. Any
                        // failure, including a missing class, leaves the id null.
                        Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        Object info = client.getMethod("getAdvertisingIdInfo", android.content.Context.class)
                                .invoke(null, UserApp.curApp());
                        advertisingId = (String) info.getClass().getMethod("getId").invoke(info);
                    } catch (Throwable e) {
                        DebugLog.log("AdvertisingId", "no advertising id: " + e);
                    }
                }
            });
        }
        return advertisingId;
    }
}

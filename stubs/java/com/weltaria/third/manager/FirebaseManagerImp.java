/*
 * Stand-in for the Firebase Analytics manager: neither the Firebase SDK nor its manager is part of
 * this build. It keeps the user properties it is given and logs every call under the tag
 * "Firebase"; nothing is sent anywhere.
 */
package com.weltaria.third.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.weltaria.common.managers.FirebaseManager;

import java.util.HashMap;
import java.util.Map;

public class FirebaseManagerImp implements FirebaseManager {

    private final Map<String, String> userProperties = new HashMap<>();

    @Override
    public void init(Context context) {
        Log.d("Firebase", "init");
    }

    @Override
    public void onEventMap(String eventId, Map<String, Object> params) {
        Log.d("Firebase", "event " + eventId + " " + params);
    }

    @Override
    public void onEventBundle(String eventId, Bundle params) {
        Log.d("Firebase", "event " + eventId + " " + params);
    }

    @Override
    public void setUserProperty(String property, String value) {
        userProperties.put(property, value);
        Log.d("Firebase", "user properties " + userProperties);
    }
}

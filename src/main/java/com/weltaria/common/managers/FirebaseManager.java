/*
 * Analytics interface reached through DBTClient: set it up with a Context, then log events from a
 * map or a Bundle and set user properties.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public interface FirebaseManager {

    void init(Context context);

    void onEventMap(String eventId, Map<String, Object> params);

    void onEventBundle(String eventId, Bundle params);

    void setUserProperty(String property, String value);
}

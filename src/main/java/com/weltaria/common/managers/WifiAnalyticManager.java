/*
 * Analytics interface reached through DBTClient: set it up with the Application, then forward each
 * Activity's resume and pause.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.app.Application;

public interface WifiAnalyticManager {

    void init(Application application);

    void onResume(Activity activity);

    void onPause(Activity activity);
}

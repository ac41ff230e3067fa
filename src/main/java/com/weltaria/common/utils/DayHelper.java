/*
 * Counts calendar days between install time and now in the device's current time zone, using
 * UserAppHelper.getFirstInstallTime.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.UserAppHelper;

import java.util.TimeZone;

/**
 * Calendar days since the app was installed: 0 on the install day.
 */
public class DayHelper {

    private static final long DAY_MS = 24 * 3600 * 1000L;

    private static final DayHelper instance = new DayHelper();

    public static DayHelper getInstance() {
        return instance;
    }

    public int getDayCount(Context ctx) {
        TimeZone tz = TimeZone.getDefault();
        long install = UserAppHelper.getFirstInstallTime();
        long now = System.currentTimeMillis();
        // Each time is shifted by its own zone offset before dividing by a day, so day boundaries
        // fall at local midnight: install at 23:00 and now at 01:00 the next day gives 1.
        return (int) ((now + tz.getOffset(now)) / DAY_MS - (install + tz.getOffset(install)) / DAY_MS);
    }
}

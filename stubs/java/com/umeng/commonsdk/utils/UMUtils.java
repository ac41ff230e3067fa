/*
 * Stand-in for the Umeng common SDK's UMUtils (not served): it keeps the channel it is given.
 */
package com.umeng.commonsdk.utils;

import android.content.Context;
import android.util.Log;

public class UMUtils {

    private static String channel;

    public static void setChannel(Context context, String value) {
        channel = value;
        Log.d("Umeng", "UMUtils.setChannel " + value);
    }

    public static String getChannel(Context context) {
        return channel;
    }
}

/*
 * Stand-in for a channel's sign-in SDK (none is part of this build): it signs the player in as a
 * guest, with a guest id made once on this device, and answers a moment later, as a sign-in screen
 * would.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class GuestLoginHandler implements LoginHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void login(Activity activity, String channel, String params, final LoginCallback callback) {
        android.content.SharedPreferences prefs = activity.getSharedPreferences("GuestLogin", Context.MODE_PRIVATE);
        String guestId = prefs.getString("guestId", null);
        if (guestId == null) {
            guestId = "guest_" + UUID.randomUUID().toString().substring(0, 8);
            prefs.edit().putString("guestId", guestId).apply();
        }
        final String id = guestId;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.doFinish(LoginCallback.RESULT_SUCCESS, id);
            }
        }, 500);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release(Activity activity) {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleNewIntent(Activity activity, Intent intent) {
    }
}

/*
 * Forwards each connectivity broadcast to one listener, along with whether any network is up and
 * whether it is Wi-Fi.
 */
package com.lorlatra.common.appupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlatra.common.appupdate.listener.NetworkChangeListener;
import com.lorlatra.common.appupdate.utils.UpdateUtils;

/**
 * Tells its listener of every connectivity change.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    private NetworkChangeListener listener;

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the broadcast is ignored.
        if (listener != null) {
            listener.onNetworkChanged(UpdateUtils.isNetworkAvailable(context), UpdateUtils.isWifi(context));
        }
    }
}

/*
 * Reports connectivity changes: whether connected, and whether the network is Wi-Fi.
 */
package com.lorlatra.common.appupdate.listener;

/**
 * 网络链接变化回调
 */
public interface NetworkChangeListener {
    void onNetworkChanged(boolean isConnected, boolean isWifi);
}

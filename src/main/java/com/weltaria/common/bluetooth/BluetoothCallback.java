/*
 * Declares the abstract listener methods a Bluetooth consumer implements to learn about adapter
 * state, device name, connection and disconnection, status reports, incoming text or raw bytes,
 * and error codes.
 */
package com.weltaria.common.bluetooth;

public abstract class BluetoothCallback{
    //手机蓝牙设备状态发生变化的回调
    public abstract void onStateChanged(int state);
    //设备名称发生变化的回调
    public abstract void onNameChanged(String deviceName);
    //开始连接的回调
    public abstract void onConnected();
    //连接断开的回调
    public abstract void onDisconnected();
    //当前状态反馈的回调
    public abstract void onStatus(int errorCode, String status);
    //开始接收的消息的返回
    public abstract void onMessage(String message);
    //接收到原始消息数组
    public abstract void onDataReceived(byte[] data);
    //接收到错误回调
    public abstract void onError(int code);
}

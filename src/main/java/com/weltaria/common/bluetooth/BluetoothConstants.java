/*
 * Holds the integer codes that BluetoothController posts to its Handler as Message.what, plus the
 * serial-port UUID and fixed names and request codes. The codes are grouped by tens: 10x for
 * adapter on/off, 11x for discovery, 12x for connection, I/O and errors, and 13x for server and
 * device-name events.
 */
package com.weltaria.common.bluetooth;

public class BluetoothConstants {
    /**
     * Sent when BluetoothAdapter.getDefaultAdapter() returns null, with a text message as
     * Message.obj.
     */
    public static final int MSG_NOT_SUPPORTED = -1;//不支持
    public static final int MSG_STATE_ON = 101;//打开蓝牙
    public static final int MSG_STATE_OFF = 102;//关闭蓝牙
    public static final int MSG_DISCOVERY_FINISHED = 110;//发现结束
    public static final int MSG_DISCOVERY_STARTED = 111;//发现开始
    public static final int MSG_DEVICE_FOUND = 112;//设备找到
    public static final int MSG_CONNECTED = 120;//已连接
    public static final int MSG_CONNECTING = 121;//连接中
    public static final int MSG_DISCONNECTED = 122;//已断开
    public static final int MSG_READ = 123;//读取中
    public static final int MSG_WRITE = 125;//写入中
    public static final int MSG_ERROR = 126;//发生错误
    public static final int MSG_TOAST = 127;//通知消息提示
    public static final int MSG_SERVER_READY = 130;//蓝牙服务端已就绪
    public static final int MSG_DEVICE_NAME = 131;
    public static final int MSG_STATE = 132;

    /**
     * The well-known Serial Port Profile UUID used for RFCOMM connections to serial-style devices.
     */
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    public static final int REQUEST_ENABLE_BT = 5;
    public static final String SERVER_NAME = "server";
    public static final String CLIENT_NAME = "client";
}

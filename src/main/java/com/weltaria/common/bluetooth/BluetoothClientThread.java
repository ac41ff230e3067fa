/*
 * Runs on its own thread as the client side of one RFCOMM link. It reports that it is connecting,
 * opens a socket to the device's SPP service and hands the socket to the shared connected logic.
 * If anything fails, it reports the error and closes the socket.
 */
package com.weltaria.common.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;

/** Connects to a device's serial port (SPP) service. */
public class BluetoothClientThread extends BluetoothSocketThread {

    private final BluetoothDevice device;
    private final BluetoothAdapter adapter;

    public BluetoothClientThread(BluetoothDevice device, BluetoothAdapter adapter, Handler handler) {
        super(handler);
        this.device = device;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        handler.obtainMessage(BluetoothConstants.MSG_CONNECTING, device.getName()).sendToTarget();
        if (adapter != null) {
            // Discovery is stopped first because an ongoing scan slows down a connection attempt
            // on Android.
            adapter.cancelDiscovery();
        }
        try {
            socket = device.createRfcommSocketToServiceRecord(UUID.fromString(BluetoothConstants.SPP_UUID));
            // connect() blocks until the link is up or throws IOException.
            socket.connect();
            connected(socket, device);
        } catch (IOException e) {
            failed(e);
            // If creating the socket threw, socket is still null and cancel skips closing it.
            cancel();
        }
    }
}

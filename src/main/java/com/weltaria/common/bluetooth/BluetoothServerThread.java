/*
 * Server side of one RFCOMM link, run on its own thread. It opens a listening SPP service record,
 * tells the handler it is ready and blocks until one device connects. It then passes that socket
 * to the shared connected logic and closes the listener, so no later device is accepted. cancel
 * closes the listener and also the connected socket.
 */
package com.weltaria.common.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;

/** Offers the serial port (SPP) service and takes the first device that connects. */
public class BluetoothServerThread extends BluetoothSocketThread {

    private final BluetoothAdapter adapter;
    /**
     * Volatile because cancel runs on another thread while run is blocked in accept.
     */
    private volatile BluetoothServerSocket serverSocket;

    public BluetoothServerThread(BluetoothAdapter adapter, Handler handler) {
        super(handler);
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(BluetoothConstants.SERVER_NAME,
                    UUID.fromString(BluetoothConstants.SPP_UUID));
            handler.obtainMessage(BluetoothConstants.MSG_SERVER_READY).sendToTarget();
            // accept blocks; when cancel closes serverSocket meanwhile, accept throws IOException,
            // which ends up in failed.
            BluetoothSocket accepted = serverSocket.accept();
            connected(accepted, accepted.getRemoteDevice());
            // Closing the listener only stops further connections; the accepted socket stays open
            // for read and write.
            serverSocket.close();
        } catch (IOException e) {
            failed(e);
        }
    }

    @Override
    public void cancel() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            failed(e);
        }
        // The superclass closes the accepted socket, if there is one, and reports the
        // disconnection.
        super.cancel();
    }
}

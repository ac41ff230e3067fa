package com.weltaria.common.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One RFCOMM connection: the thread opens it (connect or accept), then write and read carry bytes
 * until cancel closes it. Each step reaches the handler as a BluetoothConstants message.
 */
abstract class BluetoothSocketThread extends Thread {

    protected final Handler handler;
    /**
     * Set by the connecting thread and closed by cancel from any thread, hence volatile.
     */
    protected volatile BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    BluetoothSocketThread(Handler handler) {
        this.handler = handler;
    }

    /** The socket is open: its streams are kept and MSG_CONNECTED carries the other device's name. */
    protected void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        this.socket = socket;
        in = socket.getInputStream();
        out = socket.getOutputStream();
        // A missing device sends a null name instead of failing.
        handler.obtainMessage(BluetoothConstants.MSG_CONNECTED, device == null ? null : device.getName()).sendToTarget();
    }

    protected void failed(IOException e) {
        // String.valueOf turns a null message into "null", so the handler always receives a
        // String.
        handler.obtainMessage(BluetoothConstants.MSG_ERROR, String.valueOf(e.getMessage())).sendToTarget();
    }

    public boolean write(byte[] buff) {
        // Returns false before the streams exist or once the socket is no longer connected;
        // nothing is sent then.
        if (out == null || !BluetoothUtils.isSocketConnected(socket)) {
            return false;
        }
        try {
            out.write(buff);
            out.flush();
            // The message carries the caller's own array, not a copy.
            handler.obtainMessage(BluetoothConstants.MSG_WRITE, buff.length, -1, buff).sendToTarget();
            return true;
        } catch (IOException e) {
            // A write error ends the connection.
            cancel();
            return false;
        }
    }

    /** Waits for the next bytes, at most buffSize of them; null once the connection is gone. */
    public byte[] read(int buffSize) {
        if (in == null) {
            return null;
        }
        try {
            // A negative buffSize throws. With 0 the read returns 0 at once and an empty array
            // comes back.
            byte[] buff = new byte[buffSize];
            int count = in.read(buff);
            // -1 means the other side closed the stream.
            if (count < 0) {
                cancel();
                return null;
            }
            // Trimmed to what arrived: asking for 1024 bytes and receiving 17 gives a 17-byte
            // array.
            byte[] data = Arrays.copyOf(buff, count);
            handler.obtainMessage(BluetoothConstants.MSG_READ, count, -1, data).sendToTarget();
            return data;
        } catch (IOException e) {
            cancel();
            return null;
        }
    }

    /** Closes the socket; MSG_DISCONNECTED only when it was still connected, so a hang-up is told once. */
    public void cancel() {
        try {
            if (socket != null) {
                boolean wasConnected = BluetoothUtils.isSocketConnected(socket);
                socket.close();
                if (wasConnected) {
                    handler.obtainMessage(BluetoothConstants.MSG_DISCONNECTED).sendToTarget();
                }
            }
        } catch (IOException e) {
            failed(e);
        }
    }
}

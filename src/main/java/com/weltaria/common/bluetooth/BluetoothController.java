/*
 * Wraps the default Bluetooth adapter for an Activity and turns platform broadcasts and connection
 * work into Message objects on the supplied Handler. Construction registers a broadcast receiver.
 * enableBluetooth, enableDiscoverable or getBondedDevices2 must run before discovery, server start
 * or a bond-triggered client start, because only they set the adapter field. connectDevice starts
 * a client thread at once for a bonded device; otherwise it records the address in
 * pendingAddresses, and the receiver starts the client when that bond completes. Each start method
 * leaves only one of clientThread and serverThread set, and write and read go to whichever is set.
 */
package com.weltaria.common.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙控制类
 *
 */
public class BluetoothController {

    /**
     * Used to register the receiver and to launch the system enable and discoverable requests.
     */
    private Activity activity;
    /**
     * Null until an enable or bonded-device method runs; startDiscovery and cancelDiscovery
     * dereference it without a check.
     */
    private BluetoothAdapter adapter;
    private Handler handler;
    private BluetoothClientThread clientThread;
    private BluetoothServerThread serverThread;
    /**
     * Addresses whose bonding this controller started or joined; the receiver starts a client only
     * for these.
     */
    private CopyOnWriteArrayList<String> pendingAddresses;
    private BluetoothStateReceiver stateReceiver;

    /**
     * 蓝牙控制的构造函数
     *
     * @param activity
     * @param handler
     */
    public BluetoothController(Activity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;
        registerStateReceiver();
    }

    /**
     * 注册蓝牙状态变更广播接收器
     */
    public void registerStateReceiver() {
        // The list is recreated on every registration, so calling this again forgets bonds that
        // are still pending.
        pendingAddresses = new CopyOnWriteArrayList<String>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // Unregisters any previous receiver first, so two receivers never post the same broadcast
        // twice.
        if (stateReceiver != null) {
            activity.unregisterReceiver(stateReceiver);
        }
        stateReceiver = new BluetoothStateReceiver();
        activity.registerReceiver(stateReceiver, filter);
    }

    /**
     * Maps each filtered broadcast action to one Handler message; the handler receives everything
     * on its own thread.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra counts as STATE_OFF; the TURNING_ON and TURNING_OFF states post
                // no message.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (BluetoothAdapter.STATE_ON == state) {
                    Message message = handler.obtainMessage(BluetoothConstants.MSG_STATE_ON);
                    handler.sendMessage(message);
                } else if (BluetoothAdapter.STATE_OFF == state) {
                    Message message = handler.obtainMessage(BluetoothConstants.MSG_STATE_OFF);
                    handler.sendMessage(message);
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                // The found device travels as Message.obj.
                Message message = handler.obtainMessage(BluetoothConstants.MSG_DEVICE_FOUND, device);
                handler.sendMessage(message);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Message message = handler.obtainMessage(BluetoothConstants.MSG_DISCOVERY_STARTED);
                handler.sendMessage(message);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Message message = handler.obtainMessage(BluetoothConstants.MSG_DISCOVERY_FINISHED);
                handler.sendMessage(message);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes for devices this controller did not ask to pair with are ignored.
                if (device == null || pendingAddresses == null) {
                    return;
                }
                String address = device.getAddress();
                if (!BluetoothUtils.containsAddress(pendingAddresses, address)) {
                    return;
                }

                // Only a completed bond acts. A bond that falls back to BOND_NONE leaves the
                // address in the pending list.
                int bondState = device.getBondState();
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDED: {
                        pendingAddresses.remove(address);
                        // Uses the controller's own adapter and handler fields for the client
                        // connection.
                        startClient(device, adapter, handler);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 启动可发现模式
     *
     * @param enableRequestCode
     * @param discoverableDuration
     * @param discoverableRequestCode
     */
    public String enableDiscoverable(int enableRequestCode, int discoverableDuration, int discoverableRequestCode) {
        // If the radio is off, this only asks to enable it and does not request discoverability,
        // so the caller must call again after the enable result. Returns the adapter name, or ""
        // when Bluetooth is unsupported.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Message message = handler.obtainMessage(BluetoothConstants.MSG_NOT_SUPPORTED, "不支持蓝牙设备");
            handler.sendMessage(message);
            return "";
        }
        if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, enableRequestCode);
        } else {
            BluetoothUtils.requestDiscoverable(activity, discoverableDuration, discoverableRequestCode);
        }
        return adapter.getName();
    }

    /**
     * 启动蓝牙设备
     *
     * @param requestCode
     */
    public String enableBluetooth(int requestCode) {
        // Returns the adapter name, or "" when unsupported. When the radio is already on, it posts
        // MSG_STATE_ON at once instead of waiting for a broadcast.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Message message = handler.obtainMessage(BluetoothConstants.MSG_NOT_SUPPORTED, "不支持蓝牙设备");
            handler.sendMessage(message);
            return "";
        }
        if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, requestCode);
        } else {
            // device is enabled
            Message message = handler.obtainMessage(BluetoothConstants.MSG_STATE_ON);
            handler.sendMessage(message);
        }
        return adapter.getName();
    }

    /**
     * 启动搜索
     */
    public void startDiscovery() {
        // Requires adapter to be set by an earlier enable call; results arrive as
        // MSG_DISCOVERY_STARTED, MSG_DEVICE_FOUND and MSG_DISCOVERY_FINISHED.
        adapter.startDiscovery();
    }

    /**
     * 取消搜索
     */
    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    /**
     * 连接设备
     *
     * @param device
     */
    public void connectDevice(BluetoothDevice device) {
        if (adapter != null) {
            // An ongoing discovery slows down connection attempts, so it is stopped first.
            adapter.cancelDiscovery();
        }
        String address = device.getAddress();
        if (address == null) {
            return;
        }
        // This replaces whatever address BluetoothUtils held before, and it is recorded before the
        // bond state is checked.
        BluetoothUtils.markBonded(address);
        int bondState = device.getBondState();
        switch (bondState) {
            case BluetoothDevice.BOND_BONDED: {
                startClient(device, adapter, handler);
                break;
            }
            // Pairing is already in progress, so the address is added once and the BOND_BONDED
            // broadcast later starts the client.
            case BluetoothDevice.BOND_BONDING: {
                if (!BluetoothUtils.containsAddress(pendingAddresses, address)) {
                    pendingAddresses.add(address);
                }
                break;
            }
            default: {
                // createBond returns true only if the device was unbonded and the request was
                // issued; on false, nothing is queued and no client starts.
                if (BluetoothUtils.createBond(device)) {
                    pendingAddresses.add(address);
                }
                break;
            }
        }
    }

    /**
     * 启动服务器
     */
    public void startServer() {
        // Drops any client first. stopThreads then only cancels an existing server, which is
        // replaced on the next line.
        if (clientThread != null) {
            clientThread.cancel();
            clientThread = null;
        }
        stopThreads();
        serverThread = new BluetoothServerThread(adapter, handler);
        serverThread.start();
    }

    /**
     * @param device
     * @param adapter
     * @param handler
     */
    public void startClient(BluetoothDevice device, BluetoothAdapter adapter, Handler handler) {
        // Mirror of startServer. The adapter and handler come from the parameters, not the fields.
        if (serverThread != null) {
            serverThread.cancel();
            serverThread = null;
        }
        stopThreads();
        clientThread = new BluetoothClientThread(device, adapter, handler);
        clientThread.start();
    }

    /**
     * 停止线程
     */
    public void stopThreads() {
        // Cancels the client if there is one, otherwise the server. Neither field is cleared, so
        // write and read still route to the cancelled thread.
        if (clientThread != null) {
            clientThread.cancel();
        } else if (serverThread != null) {
            serverThread.cancel();
        }
    }

    /**
     * 写入消息
     *
     * @param buff
     */
    public boolean write(byte[] buff) {
        // The client takes priority over the server. Returns false when no thread exists.
        if (clientThread != null) {
            return clientThread.write(buff);
        } else if (serverThread != null) {
            return serverThread.write(buff);
        }
        return false;
    }

    /**
     * 读取消息
     */
    public byte[] read(int buffSize) {
        // Returns null when no thread exists; otherwise the result comes from the active thread's
        // read with this buffer size.
        if (clientThread != null) {
            return clientThread.read(buffSize);
        } else if (serverThread != null) {
            return serverThread.read(buffSize);
        }
        return null;
    }

    /**
     * 转换成字节数组
     *
     * @param str
     * @return
     */
    public byte[] toBytes(String str) {
        // Null gives an empty array. UTF-8 is a charset every Java platform must support, so the
        // catch is only defensive. For example, "é" becomes 2 bytes.
        if (str == null) {
            return new byte[0];
        }
        try {
            return str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * 转换成字符串
     *
     * @param buff
     * @return
     */
    public String bytesToString(byte[] buff) {
        if (buff == null) {
            return "";
        }
        try {
            // trim() strips leading and trailing chars up to U+0020, NUL included, so a padded
            // buffer such as 'O','K',0,0 becomes "OK".
            return (new String(buff, "utf-8")).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 销毁
     */
    public void destroy() {
        // The order is discovery, then threads, then radio, then receiver. unregisterReceiver is
        // called on the current receiver, so a second destroy would pass null.
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        stopThreads();
        // This turns off the device's Bluetooth radio itself, not just this controller's
        // connection.
        disableBluetooth();
        activity.unregisterReceiver(stateReceiver);
        stateReceiver = null;
        pendingAddresses.clear();
        BluetoothUtils.clearBonded();
    }

    /**
     * 关闭蓝牙设备
     */
    public void disableBluetooth() {
        if (adapter != null) {
            adapter.disable();
        }
    }

    /**
     * 获取已配对的蓝牙设备列表
     *
     * @param requestCode
     */
    public List<BluetoothDevice> getBondedDevices2(int requestCode) {
        // Returns an empty list when Bluetooth is unsupported or off; in the off case it also
        // launches the enable request with requestCode.
        List<BluetoothDevice> pairedlist = new ArrayList<BluetoothDevice>();
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Message message = handler.obtainMessage(BluetoothConstants.MSG_NOT_SUPPORTED, "不支持蓝牙设备");
            handler.sendMessage(message);
            return pairedlist;
        }
        if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, requestCode);
        } else {
            // Fetches the default adapter again instead of using the field set just above; the
            // result is the same instance.
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    pairedlist.add(device);

                }
            }
        }
        return pairedlist;
    }
}

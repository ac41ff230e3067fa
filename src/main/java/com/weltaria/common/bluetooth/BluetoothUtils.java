/*
 * Static helpers used by the controller. They find an address in a list, check whether a socket is
 * connected (falling back to reflection on old API levels), start bonding, request
 * discoverability, and track bonded addresses in a process-wide map. The bonded-address methods
 * are synchronized on the class, and markBonded clears the map first, so it holds at most one
 * address at a time.
 */
package com.weltaria.common.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothUtils {

    /**
     * Shared across all controllers in the process; read and written only through the synchronized
     * methods below.
     */
    private static ConcurrentHashMap<String, Boolean> bondedAddresses = new ConcurrentHashMap<String, Boolean>();

    /**
     * set中是否有某一个address
     *
     * @param set
     * @param address
     * @return
     */
    public static boolean containsAddress(CopyOnWriteArrayList<String> set, String address) {
        // A linear scan with exact, case-sensitive equals. A null address is never found.
        if (address == null) {
            return false;
        }
        for (String addr : set) {
            if (address.equals(addr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取socket是否连接
     *
     * @param socket
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean isSocketConnected(BluetoothSocket socket) {
        // isConnected exists from API 14. Below that, the private mClosed field is read by
        // reflection, and any reflection failure reports false.
        if (Build.VERSION.SDK_INT >= 14) {
            return socket.isConnected();
        } else {
            try {
                Field closedField = BluetoothSocket.class.getDeclaredField("mClosed");
                closedField.setAccessible(true);
                return !closedField.getBoolean(socket);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * 建立和目标设备的bond关系
     *
     * @param device
     */
    @TargetApi(19)
    public static boolean createBond(BluetoothDevice device) {
        boolean state = false;
        int bondState = device.getBondState();
        // Only an unbonded device is asked to bond. Bonded or bonding devices return false.
        if (bondState == BluetoothDevice.BOND_NONE) {
            if (Build.VERSION.SDK_INT >= 19) {
                device.createBond();
                // True means the request was issued, not that pairing succeeded; the boolean from
                // createBond() is not checked.
                state = true;
            } else {
                // 低版本通过反射调用createBond
                try {
                    // Before API 19, createBond is not public API, so it is looked up by name; any
                    // failure leaves state false.
                    Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                    createBondMethod.invoke(device);
                    state = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }

    /**
     * 判断地址是否已经bond过
     *
     * @param address
     * @return
     */
    public static synchronized boolean isBonded(String address) {
        if (address == null) {
            return false;
        }
        // An address never marked gives null, which is reported as false.
        Boolean state = bondedAddresses.get(address);
        if (state == null) {
            return false;
        }
        return state.booleanValue();
    }

    /**
     * 设置为bonded
     *
     * @param address
     */
    public static synchronized void markBonded(String address) {
        if (address == null) {
            return;
        }
        // Clearing first keeps only the newest address, so isBonded is true for one address at a
        // time.
        clearBonded();
        bondedAddresses.put(address, true);
    }

    /**
     * 清理bondedAddresses
     */
    public static synchronized void clearBonded() {
        bondedAddresses.clear();
    }

    /**
     * 请求设备变为可发现
     * <p>
     * duration小于0时使用默认的300秒
     *
     * @param context
     * @param duration
     * @param requestCode
     */
    public static void requestDiscoverable(Context context, int duration, int requestCode) {
        if (context == null) {
            return;
        }
        // Only negative values become 300 seconds; 0 and positive durations pass through
        // unchanged.
        if (duration < 0) {
            duration = 300;// 设置为默认300秒
        }
        // The context must be an Activity because it is cast for startActivityForResult; another
        // Context type throws ClassCastException.
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
        ((Activity) context).startActivityForResult(discoverableIntent, requestCode);
    }


}

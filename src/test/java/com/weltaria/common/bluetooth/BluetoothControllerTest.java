/*
 * Runs one BluetoothController session on MainGameAct in a strict order, with Robolectric's
 * Bluetooth shadows acting as the adapter and the remote phone: enabling, making discoverable,
 * discovery, the server role, the client role through pairing, then hang-up and destroy. A
 * main-looper Handler records the what of every message in heard, and hears polls that list.
 * started idles the looper before reading the next launched activity, and field uses reflection to
 * reach the sockets held by the controller's threads.
 */
package com.weltaria.common.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.weltaria.common.UserApp;
import com.weltaria.game.MainGameAct;
import com.weltaria.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BluetoothController on the game's Activity; Robolectric's Bluetooth is the device and the other phone. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothControllerTest {

    /**
     * The handler fills this in delivery order; it is compared as a whole list twice, so order and
     * duplicates matter.
     */
    private final List<Integer> heard = new ArrayList<>();
    private MainGameAct act;

    private boolean hears(int what) {
        return Backend.waitFor(() -> heard.contains(what), 5000);
    }

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    /**
     * getDeclaredField looks only in the class it is given, so callers pass the class that
     * declares the field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String drain(InputStream sink, int count) throws Exception {
        byte[] buff = new byte[count];
        int read = 0;
        // A single read may return fewer bytes than asked for, so it loops until count bytes are
        // in.
        while (read < count) {
            read += sink.read(buff, read, count - read);
        }
        return new String(buff, "utf-8");
    }

    @Test
    public void eventsArriveAsMessagesAndBothRolesCarryBytes() throws Exception {
        // These are granted before the activity is built.
        shadowOf(UserApp.curApp()).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_ADVERTISE");
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting disabled makes enableBluetooth ask the system, which the next lines check.
        shadowOf(adapter).setEnabled(false);
        BluetoothController bt = new BluetoothController(act, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                heard.add(msg.what);
            }
        });
        bt.registerStateReceiver();

        bt.enableBluetooth(5);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started().getAction());
        shadowOf(adapter).setEnabled(true);
        // The test switches the adapter on and sends the state broadcast itself; the registered
        // receiver turns it into MSG_STATE_ON.
        act.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(hears(BluetoothConstants.MSG_STATE_ON));
        bt.enableDiscoverable(5, 120, 6);
        Intent discoverable = started();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        // The 120 passed to enableDiscoverable arrives as the discoverable-duration extra.
        assertEquals(120, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        bt.startDiscovery();
        act.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        act.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        act.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertTrue(hears(BluetoothConstants.MSG_DISCOVERY_FINISHED));
        // This is the exact sequence of all messages so far, so an extra or repeated message from
        // the discovery broadcasts would fail here.
        assertEquals(Arrays.asList(101, 111, 112, 110), heard);

        // the server: the other phone connects, bytes go both ways
        bt.startServer();
        assertTrue(hears(BluetoothConstants.MSG_SERVER_READY));
        Object server = field(bt, BluetoothController.class, "serverThread");
        // The listening socket is taken from the server thread so that the shadow can make the
        // phone connect. deviceConnected returns the accepted socket, whose output sink captures
        // what the controller writes.
        BluetoothServerSocket listening = (BluetoothServerSocket) field(server, BluetoothServerThread.class, "serverSocket");
        BluetoothSocket accepted = shadowOf(listening).deviceConnected(phone);
        assertTrue(hears(BluetoothConstants.MSG_CONNECTED));
        assertTrue(bt.write(bt.toBytes("ping")));
        assertEquals("ping", drain(shadowOf(accepted).getOutputStreamSink(), 4));
        // Bytes fed into the accepted socket come back from read(16) even though fewer than 16
        // arrived.
        shadowOf(accepted).getInputStreamFeeder().write(bt.toBytes("pong"));
        assertEquals("pong", bt.bytesToString(bt.read(16)));

        // the client: pairing first, the bond broadcast connects
        heard.clear();
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        // The device starts unbonded and createBond succeeds, so connectDevice has to pair first.
        // The connection is expected only after the BONDED broadcast.
        shadowOf(other).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(other).setCreatedBond(true);
        bt.connectDevice(other);
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        act.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        assertTrue(hears(BluetoothConstants.MSG_CONNECTED));
        assertTrue(heard.contains(BluetoothConstants.MSG_CONNECTING));
        BluetoothSocket client = (BluetoothSocket) field(field(bt, BluetoothController.class, "clientThread"),
                BluetoothSocketThread.class, "socket");
        assertTrue(bt.write(new byte[]{1, 2, 3}));
        byte[] got = new byte[3];
        assertEquals(3, shadowOf(client).getOutputStreamSink().read(got));
        assertArrayEquals(new byte[]{1, 2, 3}, got);

        // the other phone hangs up: told once, also when the game then ends
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled just before this, so messages already posted by the connect land
        // before the clear and only the hang-up is counted.
        heard.clear();
        shadowOf(client).getInputStreamFeeder().close();
        // Closing the feeder ends the input stream, and read then returns null.
        assertNull(bt.read(16));
        bt.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Only one MSG_DISCONNECTED is expected, although both the hang-up and destroy ended the
        // link.
        assertEquals(Arrays.asList(BluetoothConstants.MSG_DISCONNECTED), heard);
        assertFalse(client.isConnected());
        // Destroy also leaves the adapter off, refuses further writes and unregisters the state
        // receiver.
        assertFalse(adapter.isEnabled());
        assertFalse(bt.write(new byte[]{4}));
        assertTrue(shadowOf(UserApp.curApp()).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).isEmpty());
    }
}

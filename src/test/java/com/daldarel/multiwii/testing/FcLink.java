package com.daldarel.multiwii.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.standin.FcStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone's radio for tests: the FC stand-in as a bonded BLE serial module (HM-10 style) in
 * Robolectric's Bluetooth shadows. Every chunk the app writes goes to the stand-in; its answer
 * comes back as notifications of at most 20 bytes.
 */
public class FcLink {

    public static final String MAC = "00:15:83:FC:00:01";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static FcLink last;

    public final FcStandIn fc;
    private final App running = App.getInstance();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;

    private FcLink(FcStandIn fc) {
        this.fc = fc;
    }

    public static FcLink attach(FcStandIn fc) {
        final FcLink link = last = new FcLink(fc);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("FC " + MAC.substring(12));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(device).setGattConnectionInterceptor(g -> {
            ShadowBluetoothGatt shadow = shadowOf(g);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            service.addCharacteristic(serial);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(serial);
            link.gatt = g;
            link.app = shadow.getGattCallback();
            shadow.setGattCallback(link.new Radio());
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(MAC));
        });
        return link;
    }

    /** A @Rule of every test that connects: when the test ends, its app's link is closed. */
    public static class Closer extends ExternalResource {
        @Override
        protected void after() {
            if (last == null) return;
            // the app stops listening, polling and talking, so none of its threads runs into the next test
            App app = last.running;
            last = null;
            app.mspProtocol.UnregisterOnMSPExecutedListener();
            app.mspProtocol.UnregisterOnMSPFrameListener();
            app.frequentJobs.stop();
            app.connection.Close();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Connects the running app's link as the launcher does and waits until it is up. */
    public void connect() {
        App app = App.getInstance();
        app.connection.Enable();
        app.connection.Connect(MAC, 115200);
        runUntil(() -> app.connection.Connected, 5000);
    }

    /** Bytes the FC sends unasked. */
    public void push(byte[] raw) {
        for (int i = 0; i < raw.length; i += 20) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(SERIAL, 0, 0);
            c.setValue(Arrays.copyOfRange(raw, i, Math.min(raw.length, i + 20)));
            app.onCharacteristicChanged(gatt, c);
        }
    }

    /** Runs the main looper (and its clock) alongside the app's threads until cond holds. */
    public static void runUntil(BooleanSupplier cond, long timeoutMs) {
        // the link's threads run in real time: on a loaded machine give them three times as long
        if (!waitFor(cond, 3 * timeoutMs)) fail("timed out after " + timeoutMs + " ms");
    }

    /**
     * Taps as a user does until the answer comes, for taps that are harmless to repeat. The app
     * drops its whole queue once more than 20 requests wait, and a tap's request with it; so each
     * tap waits for the queue to drain first, and comes again after a second without an answer.
     */
    public static void tapUntil(Runnable tap, BooleanSupplier answered, long timeoutMs) {
        for (long end = System.currentTimeMillis() + 3 * timeoutMs; System.currentTimeMillis() < end; ) {
            waitFor(() -> App.getInstance().mspProtocol.mspQueue.getQueueSize() == 0, 1000);
            tap.run();
            if (waitFor(answered, 1000)) return;
        }
        fail("no answer after taps for " + timeoutMs + " ms");
    }

    private static boolean waitFor(BooleanSupplier cond, long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Hands the app's GATT events on, and what it writes to the FC. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] answer = fc.onWrite(c.getValue());
            app.onCharacteristicWrite(g, c, status);
            push(answer);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}

/*
 * Wraps an Android Bluetooth LE link as a byte stream. Initialize fetches the adapter, a scan
 * fills mDevices, and Connect opens a GATT connection whose callback discovers services and picks
 * the characteristic matching UUID_NOTIFY_Characteristic inside UUID_SERVICE. Notifications and
 * reads append bytes to readBuffer, which DataAvailable and Read drain one byte at a time. Write
 * queues bytes in WriteBuffer and starts a thread running processWriteBuffer, and each write
 * completion starts the next chunk. Connected and the ConnectionStatus listener become true only
 * once that characteristic is found, and Initialize must run before any method that touches
 * mBluetoothAdapter.
 */
package com.daldarel.multiwii.core.Communication.Drivers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLE {

    /**
     * The service and characteristic are matched by comparing these UUIDs as strings, ignoring
     * case, in findService.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY_Characteristic = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private final String TAG = "BLEBLE";
    private final int ScanTime = 2000;
    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private BluetoothGatt mConnectedGatt;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    public int RSSI = 0;


    private final int ReadBufferSize = 1024;
    /**
     * Bytes from the device wait here until Read polls them, and ReadBytes keeps the last 100
     * slots of the 1024 free.
     */
    private ArrayBlockingQueue<Byte> readBuffer = new ArrayBlockingQueue<Byte>(ReadBufferSize);
    private final int WriteBufferSize = 1024;
    /**
     * Outgoing bytes wait here until processWriteBuffer takes them in chunks of up to 20.
     */
    private ArrayBlockingQueue<Byte> WriteBuffer = new ArrayBlockingQueue<Byte>(WriteBufferSize);

    /**
     * Filled by scanCallback and keyed by the device hash code, so a device reported again
     * replaces its own entry rather than adding another.
     */
    public SparseArray<BluetoothDevice> mDevices = new SparseArray<BluetoothDevice>();

    /**
     * Set on the GATT callback thread and by processWriteBuffer, and read by the driver before
     * each Read and Write.
     */
    public boolean Connected = false;

    private LeScanCallback scanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i(TAG, "New LE Device found: " + device.getName() + " @ " + rssi);
            // SparseArray.append falls back to a keyed put when the key is not larger than the
            // last one, so repeated scan results for one device never duplicate it.
            mDevices.append(device.hashCode(), device);
        }
    };

    public BLE(Context c) {
        this.context = c;
    }

    public boolean Initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // The manager is cached after the first success, but the adapter below is fetched
            // again on every call.
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        Log.d(TAG, "BluetoothManager initialized");
        return true;
    }

    public boolean isBluetoothON() {
        Log.d(TAG, "checkBluetoothStateOn_OFF");
        // A null adapter means Initialize has not succeeded yet, which is reported the same as
        // Bluetooth being off.
        if (mBluetoothAdapter == null)
            return false;
        else if (mBluetoothAdapter.isEnabled())  // bluetooth is on
            return true;
        return false;
    }

    public void EnableBluetooth() {
        // Needs a successful Initialize first, as mBluetoothAdapter is not checked for null here.
        mBluetoothAdapter.enable();
    }

    public void DisableBluetooth() {
        mBluetoothAdapter.disable();
    }

    public static boolean checkIfBLEisSupported(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        } else {
            return true;
        }
    }

    public void startScan() {
        if (isBluetoothON() == true) {
            Log.d(TAG, "Start scan");
            Scan();
        }
    }

    @SuppressWarnings("deprecation")
    private void Scan() {
        if (isBluetoothON() == true) {
            Log.d(TAG, "Start scan");
            // Each new scan starts from an empty device list, so only devices seen since this call
            // are offered.
            mDevices.clear();
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.startLeScan(scanCallback);
        }
    }

    public void stopScan() {
        Log.d(TAG, "Stop scan");
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(scanCallback);
    }

    @SuppressWarnings("deprecation")
    public boolean Connect(String MacAddress) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, which is why
        // the driver checks the address format before calling.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MacAddress);
        // The call returns at once with autoConnect off, and the outcome arrives later through
        // mGattCallback.
        mConnectedGatt = device.connectGatt(context, false, mGattCallback);
        Log.d(TAG, "Connecting to " + device.getName() + "...");

        // clear buffer
        readBuffer.clear();
        WriteBuffer.clear();
        // Clearing the flag lets the first Write after reconnecting send, even if a write was
        // still pending on the old link.
        writePending = false;

        // True only means a GATT object was created, since the link counts as connected once
        // findService succeeds.
        if (mConnectedGatt == null)
            return false;
        else
            return true;
    }

    private void ReadBytes(BluetoothGattCharacteristic characteristic) {
        // Once more than 924 bytes are queued, the queue is emptied and the arriving chunk is
        // dropped too. For example, with 930 bytes waiting, a 20-byte notification leaves the
        // buffer at 0.
        if (readBuffer.size() > ReadBufferSize - 100) { // if buffer is full clear it
            Log.e("buffers", "Read buffer full");
            readBuffer.clear();
        } else {
            byte[] data = characteristic.getValue();
            // An empty or missing value adds nothing and leaves the buffer unchanged.
            if (data == null || data.length <= 0)
                return;
            else {
                for (int i = 0; i < data.length; i++)
                    readBuffer.add(data[i]);
            }
        }
    }

    public void Disconnect() {
        Log.d(TAG, "Disconnect BT LE");
        stopScan();
        if (mConnectedGatt != null) {
            // Closing releases the GATT client, and the listener is not called here, so the driver
            // sets its own state after this returns.
            mConnectedGatt.close();
            mConnectedGatt = null;
        }

        Connected = false;

    }

    @SuppressLint("NewApi")
    private boolean WriteToGatt(byte[] bytes) {
        boolean res = false;
        if (mConnectedGatt != null && mNotifyCharacteristic != null) {
            try {
                // The same characteristic that delivers notifications also carries writes, and a
                // thrown exception is reported as a failed write.
                mNotifyCharacteristic.setValue(bytes);
                res = mConnectedGatt.writeCharacteristic(mNotifyCharacteristic);
            } catch (Exception e) {
                res = false;
            }
        }
        return res;
    }

    /**
     * Set while processWriteBuffer runs, so a call that finds it true returns without sending.
     */
    boolean processing = false;
    /**
     * True from handing a chunk to the GATT until its write completes; the GATT takes one write
     * at a time.
     */
    volatile boolean writePending = false;
    /**
     * Holds the readBuffer size last seen by Read and is updated only when that size changes.
     */
    int lastBufSize = 0;

    /**
     * Sends at most one chunk of up to 20 bytes per call, waiting 50 ms first, and none while a
     * write is pending. Because the method is synchronized, sends are at least 50 ms apart. Write
     * and every write completion each trigger one call, so 45 queued bytes go out as 20, 20 and 5.
     */
    private synchronized void processWriteBuffer() {
        if (processing == false && writePending == false) {
            processing = true;

            if (WriteBuffer.size() > 0) { //MAX 20 bytes

                // wait between packets
                try {
                    // The sleep runs while holding the lock, so concurrent callers queue behind
                    // it.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // get 20 bytes
                byte[] buf;
                int buffersize = 20; // max bytes sent in one BLE packet
                if (WriteBuffer.size() >= buffersize) {
                    buf = new byte[buffersize];
                    for (int i = 0; i < buffersize; i++) {
                        buf[i] = WriteBuffer.poll();
                    }
                } else {
                    buf = new byte[WriteBuffer.size()];
                    for (int i = 0; i < buf.length; i++)
                        buf[i] = WriteBuffer.poll();
                }

                // Connected follows the outcome of the latest write attempt. The pending mark is
                // set first, as the completion may come before writeCharacteristic returns.
                writePending = true;
                Connected = WriteToGatt(buf);
                if (!Connected) writePending = false;

            }
            processing = false;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Three cases are handled below: a successful connect starts discovery, a clean
            // disconnect or any failure status reports false to the listener, and other states
            // such as connecting are only logged.
            Log.d(TAG, "connection State Change: " + status + " -> " + connectionStateToString(newState));
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                /*
                 * Once successfully connected, we must next discover all the services on the
                 * device before we can read and write their characteristics.
                 */
                gatt.discoverServices();

            } else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
                /*
                 * If at any point we disconnect, report the lost connection
                 */
                gatt.disconnect();
                Connected = false;
                sendConnectionStatus(Connected);
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                /*
                 * If there is a failure at any stage, simply disconnect
                 */
                gatt.disconnect();
                Connected = false;
                sendConnectionStatus(Connected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered");
            // On a failed discovery nothing is reported, so the listener is never told and the
            // driver keeps its connecting state.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                /*
                 * Log all discovered services, characteristics and descriptors
                 */

                for (BluetoothGattService s : gatt.getServices()) {
                    Log.d(TAG, s.getUuid().toString() + " " + BLE_SampleGattAttributes.lookup(s.getUuid().toString(), "N/A"));
                    for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                        Log.d(TAG, "---" + ch.getUuid().toString() + " " + BLE_SampleGattAttributes.lookup(ch.getUuid().toString(), "N/A"));
                        for (BluetoothGattDescriptor d : ch.getDescriptors()) {
                            Log.d(TAG, "--- ---" + d.getUuid().toString() + " " + BLE_SampleGattAttributes.lookup(d.getUuid().toString(), "N/A"));
                        }
                    }
                }

                /* Find the notify characteristic */
                findService(gatt.getServices());

            }
        }

        private void findService(List<BluetoothGattService> gattServices) {
            Log.d(TAG, "findService");
            Log.i(TAG, "Count is:" + gattServices.size());
            // Stops at the first matching characteristic, and if none matches,
            // mNotifyCharacteristic and Connected keep their previous values.
            for (BluetoothGattService gattService : gattServices) {

                Log.i(TAG, gattService.getUuid().toString());
                Log.i(TAG, UUID_SERVICE.toString());
                if (gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE.toString())) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    Log.i(TAG, "Count is:" + gattCharacteristics.size());
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(UUID_NOTIFY_Characteristic.toString())) {
                            Log.i(TAG, gattCharacteristic.getUuid().toString());
                            Log.i(TAG, UUID_NOTIFY_Characteristic.toString());
                            mNotifyCharacteristic = gattCharacteristic;
                            // Enables notification delivery on this client so
                            // onCharacteristicChanged receives the device's data.
                            setCharacteristicNotification(gattCharacteristic, true);

                            // connected
                            Connected = true;
                            sendConnectionStatus(Connected);

                            return;
                        }
                    }
                }
            }
        }

        private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
            // mConnectedGatt is null after Disconnect, so a discovery that completes after closing
            // enables nothing.
            if (mBluetoothAdapter == null || mConnectedGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mConnectedGatt.setCharacteristicNotification(characteristic, enabled);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ReadBytes(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The flag is cleared whatever the status, so a failed write does not stall the queue.
            writePending = false;
            // A new thread runs the next send because processWriteBuffer sleeps 50 ms and would
            // otherwise block the GATT callback thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    processWriteBuffer();
                }
            }).start();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notification data follows the same path as read results, including the clear when
            // the buffer is past 924 bytes.
            ReadBytes(characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor bd, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor bd, int status) {
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Stored for callGetRSSI, which reads it after GetRSSI has only requested a new value.
            RSSI = rssi;
        }
    };

    private String connectionStateToString(int connectionState) {
        switch (connectionState) {
            case BluetoothProfile.STATE_CONNECTED:
                return "Connected";
            case BluetoothProfile.STATE_CONNECTING:
                return "Connecting";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "Disconnected";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "Disconnecting";
            default:
                // States outside the four named ones come back as their number, for example 5
                // becomes "5".
                return String.valueOf(connectionState);
        }
    }

    public boolean DataAvailable() {
        boolean res = false;
        if (readBuffer.size() > 0)
            res = true;
        return res;
    }

    public void Write(byte data[]) {

        // The margin and the free slots are checked once, before any bytes are appended. When
        // either is exceeded, the whole array is dropped rather than split.
        if (WriteBuffer.size() > WriteBufferSize - 100 || data.length > WriteBuffer.remainingCapacity()) { // if buffer is full drop the data
            Log.e("buffers", "Write buffer full");
        } else {
            for (int i = 0; i < data.length; i++)
                WriteBuffer.add(data[i]);

            // Each accepted call starts its own thread, and a thread that arrives while a chunk is
            // pending returns without sending, leaving the bytes to the completion callback.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    processWriteBuffer();
                }
            }).start();
        }

    }

    /**
     * Returns 0 both for a real zero byte and for an empty buffer, so callers check DataAvailable
     * first.
     */
    public byte Read() {
        byte ch = 0;
        // for debug
        if (lastBufSize != readBuffer.size()) {
            lastBufSize = readBuffer.size();
        }

        // read
        Byte b = readBuffer.poll();
        if (b != null)
            ch = b;
        else
            try {
                // The empty case is only logged through a printed stack trace and is not passed to
                // the caller.
                throw new Exception("Read 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        return ch;
    }

    public void GetRSSI() {
        if (mConnectedGatt != null)
            mConnectedGatt.readRemoteRssi();
    }

    //////////////////////////////////
// Connection status
    ConnectionStatus listener;

    public interface ConnectionStatus {
        public void Connected(boolean connectedStatus);
    }

    public void SetConnectionStatusListener(ConnectionStatus listener) {
        this.listener = listener;
    }

    /**
     * Called on the GATT callback thread, so the listener runs there and not on the caller's
     * thread.
     */
    private void sendConnectionStatus(boolean status) {
        if (this.listener != null)
            listener.Connected(status);
    }
    //////////////////////////////////

}

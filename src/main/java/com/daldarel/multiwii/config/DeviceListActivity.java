/*
 * Lets the user pick a Bluetooth device and returns its name and address to the caller. onCreate
 * fills one list with bonded devices and registers a receiver for ACTION_FOUND. Each scan started
 * with the Scan button then adds any device not already listed to a second list. Both lists share
 * one click handler, which cancels discovery and splits the "name\naddress" item into the two
 * result extras. The result starts as RESULT_CANCELED, so leaving without a pick reports a cancel.
 * onDestroy cancels discovery and unregisters the receiver.
 */
package com.daldarel.multiwii.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldarel.multiwii.R;

/**
 * Lists the paired Bluetooth devices and, after Scan, the ones discovered nearby. Picking one
 * returns its address and name.
 */
public class DeviceListActivity extends AppCompatActivity {

    /**
     * StartActivity reads this key from the result to get the address it connects to.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private BluetoothAdapter adapter;
    /**
     * Created in onCreate before the receiver is registered, so onReceive always finds it set.
     */
    private ArrayAdapter<String> discovered;

    /**
     * The IntentFilter passed at registration lets only ACTION_FOUND reach this receiver.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String item = device.getName() + "\n" + device.getAddress();
            // getPosition compares the strings by equality, so a device reported several times
            // during one scan is listed only once.
            if (discovered.getPosition(item) < 0) discovered.add(item);
        }
    };

    // Items are "name\naddress".
    private final AdapterView.OnItemClickListener pick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Discovery is stopped before returning, because a scan still running would slow down
            // the connection that comes next.
            adapter.cancelDiscovery();
            // Index 0 is the name and index 1 the address, following how both lists build their
            // items.
            String[] item = ((String) parent.getItemAtPosition(position)).split("\n");
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_NAME, item[0]).putExtra(EXTRA_DEVICE_ADDRESS, item[1]));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Set before anything else, so a back press or a finish without a pick returns a cancel.
        setResult(RESULT_CANCELED);
        adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        ArrayAdapter<String> paired = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Bonded devices are read only once, here; pairing a new device while this screen is open
        // does not add it.
        for (BluetoothDevice device : adapter.getBondedDevices())
            paired.add(device.getName() + "\n" + device.getAddress());
        ListView pairedList = (ListView) findViewById(R.id.listViewPaired);
        pairedList.setAdapter(paired);
        pairedList.setOnItemClickListener(pick);

        discovered = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView discoveredList = (ListView) findViewById(R.id.listViewDiscovered);
        discoveredList.setAdapter(discovered);
        discoveredList.setOnItemClickListener(pick);
        // Paired with the unregisterReceiver call in onDestroy; both belong to this activity's
        // lifetime.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        findViewById(R.id.buttonScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first restarts any scan already running, instead of leaving it to end
                // on its own schedule.
                adapter.cancelDiscovery();
                adapter.startDiscovery();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan that is still running when the screen closes without a pick.
        adapter.cancelDiscovery();
        unregisterReceiver(receiver);
    }
}

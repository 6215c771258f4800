/*
 * Drives the launcher and device list through Robolectric. One test makes a full connection to an
 * FcStandIn and checks the decoded FC fields. One checks the link on an overfull send queue and on
 * refused BLE writes. One checks the saved FC family and the discovered-device list with no
 * connection at all.
 */
package com.daldarel.multiwii.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.settings.Settings;
import com.daldarel.multiwii.config.DeviceListActivity;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    @Test
    public void connectsThroughTheDeviceListAndShowsTheFc() {
        FcStandIn fc = FcStandIn.load("standin/betaflight.fc");
        FcLink.attach(fc);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        App app = (App) start.getApplication();

        start.findViewById(R.id.buttonConnect).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        // Built from the launcher's own intent, so the result set by the click answers that
        // request.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView paired = list.findViewById(R.id.listViewPaired);
        paired.performItemClick(null, 0, 0);
        // The first paired row is the device FcLink registers, so its address comes back.
        assertEquals(FcLink.MAC, shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        TextView status = start.findViewById(R.id.textViewStatus);
        // The status line names the firmware and API version once the one-time batch is answered.
        FcLink.runUntil(() -> status.getText().toString().contains("BTFL 3.5.7 (API 1.40)"), 10000);
        assertTrue(status.getText().toString().startsWith("Connected"));
        assertFalse(start.findViewById(R.id.spinnerFcFamily).isEnabled());
        // the rotating requests follow the one-time batch and their answers land in the FC fields
        FcLink.runUntil(() -> app.mspProtocol.battery.VBat == 164 && app.mspProtocol.gps.GPS_numSat == 11
                && app.mspProtocol.imu.alt_m != 0, 10000);
        // Exact values from the betaflight table, read after the wait so the first rotating
        // answers are in.
        assertEquals(473977419, app.mspProtocol.gps.GPS_latitude);
        assertEquals(1.53f, app.mspProtocol.imu.alt_m, 0.001f);
    }

    @Test
    public void theLinkDropsAMessageItCannotQueueAndReportsARefusedWrite() {
        FcStandIn fc = FcStandIn.load("standin/betaflight.fc");
        FcLink.attach(fc).connect();
        App app = App.getInstance();
        // An MSP request for id 1 with no payload: length 0, id 1, and checksum 0 ^ 1 = 1.
        byte[] apiVersion = {'$', 'M', '<', 0, 1, 1};
        // a long message while 900 bytes wait is dropped whole; what follows still goes out
        app.connection.Write(new byte[900]);
        app.connection.Write(new byte[250]);
        app.connection.Write(apiVersion);
        // The id 1 frame reaching the table shows the link kept working after the dropped message.
        FcLink.runUntil(() -> fc.received.stream().anyMatch(f -> f.id == 1), 10000);
        // the radio refuses the next writes: the link is no longer reported as up
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FcLink.MAC);
        // From here on, every characteristic write on the device's first GATT fails with
        // ERROR_UNKNOWN.
        shadowOf(shadowOf(device).getBluetoothGatts().get(0)).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        // Writes again on each poll, since only a write meets the refusal; Connected must turn
        // false within 5 s.
        FcLink.runUntil(() -> {
            app.connection.Write(apiVersion);
            return !app.connection.Connected;
        }, 5000);
    }

    @Test
    public void savesTheFcFamilyAndListsDiscoveredDevices() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((Spinner) start.findViewById(R.id.spinnerFcFamily)).setSelection(1);
        // The selection listener runs on the main looper, so it is idled before a fresh Settings
        // reads back what was saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(230, new Settings(start).profiles.getCurrentProfile().Protocol);

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:00:AB:CD");
        // Discovery reports a device with ACTION_FOUND; idling delivers the broadcast before the
        // row is clicked.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) list.findViewById(R.id.listViewDiscovered)).performItemClick(null, 0, 0);
        assertEquals("00:15:83:00:AB:CD", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }
}

/*
 * Adapts the BLE class to the Communication interface, turning its listener events into the
 * numeric states 3, 2 and 0 and toasts. Connect checks the address format before handing it to
 * BLE, Read converts each byte to 0 to 255 and reports it to the read listener, and Write forwards
 * data only while the BLE link reports Connected.
 */
package com.daldarel.multiwii.core.Communication.Drivers;

import android.content.Context;
import android.util.Log;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.helpers.Functions;

public class BLE_Driver extends Communication {

    BLE ble;

    public BLE_Driver(Context c) {
        super(c);
        ble = new BLE(c);

        // connection state callback
        ble.SetConnectionStatusListener(new BLE.ConnectionStatus() {
            @Override
            public void Connected(boolean connectedStatus) {
                if (connectedStatus == true) {
                    Connected = true;
                    setState(3); // connected
                } else {
                    Connected = false;
                    setState(0); // none
                    sendMessageToUI_Toast("connection problem");
                }

            }
        });
    }


    @Override
    public void Enable() {
        super.Enable();
        // The result of Initialize is ignored, so a missing adapter shows up later in the calls
        // that use it.
        ble.Initialize();
        if (!ble.isBluetoothON()) {
            ble.EnableBluetooth();
        }
    }

    @Override
    public void Connect(String uri, int baudrate) {
        String mac_pattern = "^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$";
        // Only six uppercase hex pairs separated by colons or hyphens pass, so a lowercase address
        // is rejected here.
        if (uri.matches(mac_pattern))     //Checks if the MAC address provided is correct
        {
            // State 2 stays until the BLE listener reports success or failure.
            setState(2); // connecting
            if (!ble.Connect(uri)) {
                Connected = false;
                setState(0);
                sendMessageToUI_Toast("connection problem");
            }

        } else {
            Connected = false;
            setState(0);
            Log.e("EZ-GUI", "BT: Wrong MAC address");
            sendMessageToUI_Toast("BT: Wrong MAC address");
        }
    }


    @Override
    public boolean dataAvailable() {
        return ble.DataAvailable();
    }

    @Override
    public int Read() {
        Connected = ble.Connected;
        // Counted on every call, including when the buffer is empty and Read returns 0.
        BytesReceived++;

        int readByte = 0;
        // Masking turns the signed byte into an unsigned value, so a byte of -1 becomes 255.
        readByte = ble.Read() & 0xFF;      // unsigned byte value 0 - 255

        SendToCommunicationListenerReadData(readByte);
        return readByte;
    }

    @Override
    public void ClearReadBuffer() {
    }


    @Override
    public void Write(byte[] data) {
        // Takes the BLE flag first, so a failed GATT write also stops further writes.
        Connected = ble.Connected;
        if (Connected) {
            super.Write(data);
            ble.Write(data);
        }
    }

    @Override
    public void Close() {
        ble.Disconnect();
        Connected = false;
        setState(0);
        sendMessageToUI_Toast(context.getString(R.string.Disconnected));
    }

    @Override
    public void Disable() {
        ble.DisableBluetooth();
        Connected = false;
        setState(0);
    }

    @Override
    public int callGetRSSI() {
        ble.GetRSSI();
        // Returns the value from an earlier RSSI reading, as the request just made has not
        // completed yet, mapped from the range -100 to -25 onto 0 to 100.
        return Functions.map(ble.RSSI, -100, -25, 0, 100);
    }

}

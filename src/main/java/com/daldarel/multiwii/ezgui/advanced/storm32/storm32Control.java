/*
 * Positions a Storm32 gimbal by hand with three seek bars and an on-screen stick. One Storm32 is
 * built in onCreate and lives as long as the activity. The Connect button runs the Bluetooth
 * enable and device-pick flow, and onActivityResult connects that Storm32 to the chosen address.
 * Releasing a seek bar or moving the stick calls SetAngle, which reads all three bars and sends
 * the angles. onDestroy disconnects if the link is still up.
 */
package com.daldarel.multiwii.ezgui.advanced.storm32;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.config.DeviceListActivity;
import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.ezgui.radio.Stick2View;
import com.daldarel.multiwii.helpers.Functions;

public class storm32Control extends AppCompatActivity {
    App app;
    Storm32 storm32;
    SeekBar s1;
    SeekBar s2;
    SeekBar s3;
    TextView TV;
    Stick2View stick2View;
    /**
     * Last angles sent, each one a bar's progress minus 90.
     */
    float x, y, z;
    /**
     * Angles go out only when a touch on a bar ends, not on each progress step, so a drag sends
     * one command per release.
     */
    SeekBar.OnSeekBarChangeListener listenerSeekbar = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SetAngle();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storm32_control);
        app = (App)getApplication();
        s1 = (SeekBar)findViewById(R.id.StormseekBar1);
        s2 = (SeekBar)findViewById(R.id.StormseekBar2);
        s3 = (SeekBar)findViewById(R.id.StormseekBar3);
        TV = (TextView)findViewById(R.id.textViewStorm32);
        stick2View = (Stick2View)findViewById(R.id.stickViewStorm32);
        storm32 = new Storm32(getApplicationContext());
        storm32.setCommunicationListener(new Communication.CommunicationListener() {
            @Override
            public void OnMessage(String message) {

            }

            @Override
            public void OnCommunicationStateChanged(Communication.CommunicationState communicationState) {
                switch (communicationState){
                    case None:
                        app.Say("Disconnected");
                        break;
                    case Connecting:
                        app.Say("Connecting to Storm32");
                        break;
                    case Connected:
                        app.Say("Connected");
                        break;

                }
            }
            @Override
            public void OnDataReceived(int b){

            }
        });
        s1.setOnSeekBarChangeListener(listenerSeekbar);
        s2.setOnSeekBarChangeListener(listenerSeekbar);
        s3.setOnSeekBarChangeListener(listenerSeekbar);
        // Stick positions from 1000 to 2000 go through Functions.map with a 0 to 180 target:
        // vertical drives s1, horizontal drives s3, and s2 is left alone. SetAngle is called here
        // because onProgressChanged, which setProgress triggers, sends nothing.
        stick2View.setOnMovedListener(new Stick2View.OnMovedListener() {
            @Override
            public void Position(int x, int y) {
                s1.setProgress(Functions.map(y,1000,2000,0,180));
                s3.setProgress(Functions.map(x,1000,2000,0,180));
                SetAngle();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only when the Storm32's communication reports connected.
        if (storm32.communication.Connected) storm32.Disconnect();
    }

    public void ConnectOnClick(View view){
        // Passes null because SelectBTdevice does not use its View argument.
        SelectBTdevice(null);
    }
    public void DisconnectOnCLick(View view){
        storm32.Disconnect();
    }
    /**
     * Each bar is centered at 90: progress 135 gives 45, 90 gives 0 and 0 gives -90. The three
     * values are shown in TV and then sent in bar order s1, s2, s3.
     */
    public void SetAngle(){
        x=s1.getProgress()-90;
        y=s2.getProgress()-90;
        z=s3.getProgress()-90;
        TV.setText(String.valueOf(x)+" "+String.valueOf(y)+" "+String.valueOf(z));
        storm32.setCameraAngle(x,y,z);
    }
    /**
     * Request code private to this activity, 3 for enabling Bluetooth. The device-list reply uses
     * 1, and onActivityResult tells the two replies apart by these codes.
     */
    private final int REQUEST_ENABLE_BT_MW = 3;
    /**
     * If Bluetooth is off, asks to enable it, and onActivityResult later opens the device list.
     * Otherwise it opens the device list straight away.
     */
    public void SelectBTdevice(View v) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intentBtEnabled = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intentBtEnabled, REQUEST_ENABLE_BT_MW);
        } else {
            // If Bluetooth is already on, go directly to DeviceListActivity
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_MULTIWII);
        }
    }
    private final int REQUEST_CONNECT_DEVICE_MULTIWII = 1;
    /**
     * The enable-Bluetooth reply opens the device list once Bluetooth is on. A picked device
     * connects the Storm32 built in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_MULTIWII:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the device name
                    String strInfo = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_NAME);
                    storm32.Connect(address);
                }
                break;
            case REQUEST_ENABLE_BT_MW:
                // When the request to enable Bluetooth returns
                if (resultCode != RESULT_OK) break;
                // Bluetooth is now enabled, so set up a session
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent,
                        REQUEST_CONNECT_DEVICE_MULTIWII);
                break;
        }
    }
}

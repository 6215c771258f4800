/*
 * Points a Storm32 camera gimbal along a heading relative to a recorded start heading. The host
 * activity calls SelectBTdeviceAndConnect and forwards its onActivityResult to OnActivityResult,
 * which calls Connect with the picked address. The listener set in Connect speaks each connection
 * state and keeps Connected in step. SetAngles is then fed heading and altitude, but until
 * setStartHeading has been called it sends only a centered 0,0,0.
 */
package com.daldarel.multiwii.ezgui.advanced.storm32;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.config.DeviceListActivity;
import com.daldarel.multiwii.core.Communication.Communication;

public class CameraFollow {
    /**
     * Heading captured by setStartHeading. CameraSetupReady becomes true with it and never goes
     * back to false, which lets SetAngles send yaw tracking.
     */
    private float StartHeading;
    private boolean CameraSetupReady = false;

    Storm32 storm32;
    private float altitude = 0;
    public boolean Connected = false;
    private App app;
    public CameraFollow(Context context,App app) {
        this.context = context;
        this.app = app;
    }
    private Context context;
    /**
     * Public request codes so the host activity can route its onActivityResult here; they must not
     * clash with the host's own request codes.
     */
    public final static int REQUEST_CONNECT_DEVICE_MULTIWII = 132;
    public static final int REQUEST_ENABLE_BT_MW = 331;

    /**
     * Called from the host activity's onActivityResult. Returns true only when a device was picked
     * and Connect started. The enable-Bluetooth reply opens the device list next once Bluetooth
     * is on, and returns false.
     */
    public boolean OnActivityResult( Activity activity,int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_MULTIWII:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the device name
                    String strInfo = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_NAME);
                    Connect(address);
                    return true;

                }
                break;
            case REQUEST_ENABLE_BT_MW:
                // When the request to enable Bluetooth returns
                if (resultCode != Activity.RESULT_OK) break;
                // Bluetooth is now enabled, so set up a session
                Intent serverIntent = new Intent(activity, DeviceListActivity.class);
                activity.startActivityForResult(serverIntent,
                        REQUEST_CONNECT_DEVICE_MULTIWII);
                break;
        }
        return false;
    }

    /**
     * If Bluetooth is off, asks the user to enable it, and OnActivityResult opens the device list
     * after approval. Otherwise it opens the device list directly.
     */
    public void SelectBTdeviceAndConnect(Activity activity) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intentBtEnabled = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intentBtEnabled, REQUEST_ENABLE_BT_MW);
        } else {
            // If Bluetooth is already on, go directly to DeviceListActivity
            Intent serverIntent = new Intent(activity, DeviceListActivity.class);
            activity.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_MULTIWII);
        }
    }

    /**
     * Each call disconnects the previous Storm32, then builds a new one.
     */
    public void Connect(String btAddress){
        if (storm32 != null) storm32.Disconnect();
        storm32 = new Storm32(context);
        storm32.Connect(btAddress);
        // Connected mirrors the reported state: true only for Connected, false for None and
        // Connecting. SetAngles checks the Storm32's own communication flag instead.
        storm32.setCommunicationListener(new Communication.CommunicationListener() {
            @Override
            public void OnMessage(String message) {
            }

            @Override
            public void OnCommunicationStateChanged(Communication.CommunicationState communicationState) {
                switch (communicationState){

                    case None:
                        app.Say(context.getString(R.string.Disconnected));
                        Connected = false;
                        break;
                    case Connecting:
                        app.Say(context.getString(R.string.Connecting));
                        Connected = false;
                        break;
                    case Connected:
                        app.Say(context.getString(R.string.Connected));
                        Connected = true;
                        break;
                }
            }
            @Override
            public void OnDataReceived(int b) {}
        });
    }
    /**
     * Commands the gimbal to center before dropping the link; it does nothing if Connect was never
     * called.
     */
    public void Disconnect(){
        if(storm32!=null){
            storm32.setCameraAngle(0,0,0);
            storm32.Disconnect();
        }
    }
    /**
     * Mirrors the heading and adds the start heading. Heading 90 with start 30 gives 360-90+30 =
     * 300, which from360t180 turns into -60; heading 0 with start 30 gives 390, wrapped to 30. The
     * Altitude argument, negated, becomes the first angle sent.
     */
    public void SetAngles(float magneticHeading,float Altitude) {
        float TargetAngle = magneticHeading;
        TargetAngle = 360 - TargetAngle + StartHeading;
        if (TargetAngle < 0)
            TargetAngle = 360 - TargetAngle;
        if (TargetAngle > 360)
            TargetAngle = TargetAngle - 360;
        TargetAngle = from360t180(TargetAngle);
            // Nothing is sent unless the Storm32's communication reports connected.
            if (storm32 != null&&storm32.communication.Connected) {
                if(CameraSetupReady)
                storm32.setCameraAngle(-Altitude, 0, TargetAngle);
                else
                storm32.setCameraAngle(0, 0, 0);
            }
    }
    public float getStartHeading() {
        return StartHeading;
    }

    public void setStartHeading(float startHeading) {
        StartHeading = startHeading;
        CameraSetupReady = true;
    }

    /**
     * Maps 0..360 onto the gimbal's signed range: 270 becomes -90, while 180 itself stays 180.
     */
    public float from360t180(float t) {
        if (t > 180) //convert to servo position
            t -= 360;
        return t;
    }

    public float getAltitude() {
        return altitude;
    }

    /**
     * Only stored for getAltitude; SetAngles takes altitude as its own argument.
     */
    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }
}

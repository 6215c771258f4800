/*
 * Lets the user read, edit and write the accelerometer pitch and roll trims of the flight
 * controller, and save them to its EEPROM. onResume registers an MSP listener, requests
 * MSP_ACC_TRIM and starts a Handler loop that reads incoming data and sends standard requests
 * every RefreshRate milliseconds. Replies reach the listener, which fills the two fields, shows a
 * toast and stops the refresh spinner. The button handlers send read, write and save requests and
 * start the spinner, which the matching reply then stops. onPause stops the loop and removes the
 * listener.
 */
package com.daldarel.multiwii.ezgui.other;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.CustomInputDialog;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.helpers.Notifications;

import java.util.ArrayList;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ACC_TRIM;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_ACC_TRIM;

public class TrimsActivity extends AppCompatActivity {
    App app;
    EditText ETTrimPitch, ETTrimRoll;
    SwipeRefreshLayout swipeLayout;
    /**
     * Set in onPause so that a run already in progress does not post itself again.
     */
    private boolean killme = false;

    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Functions.SetAnimation(this);


        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        setContentView(R.layout.trims_layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getSupportActionBar().setTitle(getString(R.string.Trims));

        ETTrimPitch = (EditText) findViewById(R.id.editTextTrimPitch);
        ETTrimRoll = (EditText) findViewById(R.id.editTextTrimRoll);


        // Both fields show 0 until an MSP_ACC_TRIM reply replaces them.
        ETTrimPitch.setText("0");
        ETTrimRoll.setText("0");

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // A pull gesture only hides the spinner again and sends no request.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        killme = false;
        mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);

        // The listener is registered on every resume and removed in onPause, so replies update the
        // views only while this screen is in front.
        app.mspProtocol.setOnMSPExecutedListener(this, new ProtocolMainClass.MSPListener() {
            @Override
            public void MSPExecuted(int MSP) {
                // Each handled reply stops the spinner that its matching request started. Any
                // other MSP code is ignored.
                switch (MSP) {
                    case MSP_SET_ACC_TRIM:
                        Toast.makeText(getApplicationContext(), getString(R.string.Set), Toast.LENGTH_SHORT).show();
                        swipeLayout.setRefreshing(false);
                        break;
                    case MSP_ACC_TRIM:
                        ETTrimPitch.setText(String.valueOf(app.mspProtocol.imu.AccTrimPitch));
                        ETTrimRoll.setText(String.valueOf(app.mspProtocol.imu.AccTrimRoll));
                        swipeLayout.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), getString(R.string.SettingsBeenRead), Toast.LENGTH_SHORT).show();
                        break;
                    case MSP_EEPROM_WRITE:
                        Toast.makeText(getApplicationContext(), getString(R.string.Settingssaved), Toast.LENGTH_SHORT).show();
                        swipeLayout.setRefreshing(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void MSPFrameReceived(MSPDecode.MSPFrame MSPframe) {
            }

            @Override
            public void MSPCRCError(int MSP) {
            }

            @Override
            public void LTM(int LTM) {
            }
        });
        // The current trims are read on every resume, and the spinner runs until the MSP_ACC_TRIM
        // reply arrives.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_ACC_TRIM);
        swipeLayout.setRefreshing(true);
    }


    @Override
    protected void onPause() {
        super.onPause();

        mHandler.removeCallbacks(update);
        killme = true;
        app.mspProtocol.UnregisterOnMSPExecutedListener();
    }


    /**
     * Runnable
     */
    private Runnable update = new Runnable() {
        public void run() {

            app.mspProtocol.ReadAndProcessData();
            app.mspProtocol.SendStandardRequests();
            // Same self-posting loop as the info screen: read, send, then post again unless killme
            // is set.
            if (!killme) mHandler.postDelayed(this, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };

    //==============================================================================
    // Buttons method
    //==============================================================================
    public void ReadTrimsOnClick(View v) {
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_ACC_TRIM);
        swipeLayout.setRefreshing(true);
    }

    public void WriteTrimsOnClick(View v) {
        // The spinner is started first. A successful send leaves it running until the
        // MSP_SET_ACC_TRIM reply stops it, and a parse error stops it in the catch block.
        swipeLayout.setRefreshing(true);
        // Both fields must hold whole numbers. Empty or non-numeric text sends nothing and is
        // reported instead.
        try {
            SendRequestMSP_SET_ACC_TRIM(Integer.parseInt(ETTrimPitch.getText().toString()), Integer.parseInt(ETTrimRoll.getText().toString()));
        } catch (NumberFormatException e) {
            swipeLayout.setRefreshing(false);
            Toast.makeText(getApplicationContext(), getString(R.string.Error), Toast.LENGTH_SHORT).show();
        }
    }

    public void SendRequestMSP_SET_ACC_TRIM(int trimPitch, int trimRoll) {

        // The payload is two 16-bit values, each with the low byte first. For example, pitch -5 is
        // 0xFFFB and gives 0xFB, 0xFF, and roll 300 is 0x012C and gives 0x2C, 0x01. The masks drop
        // any bits above the low 16.
        ArrayList<Character> payload = new ArrayList<Character>();
        payload.add((char) (trimPitch & 0xff));
        payload.add((char) ((trimPitch >> 8) & 0xff));
        payload.add((char) (trimRoll & 0xff));
        payload.add((char) ((trimRoll >> 8) & 0xff));

        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_ACC_TRIM, new Payload().setPayload(payload)));
    }

    public void SaveToEEPROMOnClick(View v) {
        // Writing to EEPROM is allowed only while disarmed. The spinner starts only when the
        // request is actually sent, and the MSP_EEPROM_WRITE reply stops it.
        if (!app.mspProtocol.isArmed) {
            swipeLayout.setRefreshing(true);
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE);
        } else {
            Notifications.DisplayInfoDialog(getString(R.string.Info), getString(R.string.NotPossibleWhenArmed), getString(R.string.OK), this);
            Log.d("bbb", "not possible when armed");
        }
    }

    public void ShowCustomDialogOnClick(View vv) {
        CustomInputDialog.ShowCustomDialogOnClick(vv, this);
    }


}

/*
 * Runs the start screen, which connects to the flight controller, shows what it reports and opens
 * the other screens. onResume registers the activity as the protocol's listener and starts a
 * handler loop. Every RefreshRate milliseconds the loop calls ReadAndProcessData and
 * SendStandardRequests, then redraws the status. Connecting goes through DeviceListActivity, and
 * the address it returns is handed to App.connection. The FC family spinner rewrites the profile's
 * Protocol and rebuilds App.mspProtocol, so the listener has to be registered again on the new
 * object. onPause stops the loop and drops the listener.
 */
package com.daldarel.multiwii.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.config.DeviceListActivity;
import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: connects to the FC, shows the link state and what the FC said of itself, and opens
 * the app's screens, which are the activities with an intent filter for ACTION_SCREEN.
 */
public class StartActivity extends AppCompatActivity implements ProtocolMainClass.MSPListener {

    /**
     * Both the intent filter of each screen activity and the intent that opens it use this action.
     */
    public static final String ACTION_SCREEN = "com.daldarel.multiwii.SCREEN";
    /**
     * Request code for the device picker; onActivityResult acts only on this code.
     */
    private static final int REQUEST_DEVICE = 1;

    App app;
    TextView TVStatus;
    Spinner fcFamily;
    Handler mHandler = new Handler();
    /**
     * Set in onPause so that a tick already queued does not post the next one; cleared again in
     * onResume.
     */
    private boolean killme = false;
    /**
     * Kept so that a tapped list position can be mapped back to its activity; names are added in
     * the same order.
     */
    private List<ResolveInfo> screens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        setContentView(R.layout.start_layout);
        TVStatus = (TextView) findViewById(R.id.textViewStatus);

        // On Android 12 and later, the four permissions are asked for together whenever
        // BLUETOOTH_CONNECT is missing. The rest of onCreate runs without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}, 0);

        findViewById(R.id.buttonConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(StartActivity.this, DeviceListActivity.class), REQUEST_DEVICE);
            }
        });
        findViewById(R.id.buttonDisconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.connection.Close();
            }
        });

        // The family decides the protocol class, so it can only change while disconnected.
        final int[] protocols = getResources().getIntArray(R.array.start_fc_family_protocols);
        fcFamily = (Spinner) findViewById(R.id.spinnerFcFamily);
        // Only two positions exist: 0 when the stored Protocol equals the first entry of the
        // array, and 1 for anything else.
        fcFamily.setSelection(app.settings.profiles.getCurrentProfile().Protocol == protocols[0] ? 0 : 1);
        fcFamily.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the selection made above, and the protocol then already
                // matches. Returning here means nothing is saved and the protocol object is not
                // replaced.
                if (app.settings.profiles.getCurrentProfile().Protocol == protocols[position]) return;
                app.settings.profiles.getCurrentProfile().Protocol = protocols[position];
                // Written synchronously so that the new family is stored before the protocol
                // object changes.
                app.settings.SaveSettings(true);
                app.CreateProtocol();
                // CreateProtocol makes a fresh object, and the listener registered in onResume
                // belonged to the old one. Without this line the status would stop updating when
                // frames arrive.
                app.mspProtocol.setOnMSPExecutedListener(StartActivity.this, StartActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Switch simulation = (Switch) findViewById(R.id.switchSimulation);
        simulation.setChecked(app.SIMULATION_STARTED);
        simulation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.SIMULATION_STARTED = isChecked;
            }
        });

        // Only activities of this package are matched, so other apps cannot add entries to the
        // list.
        screens = getPackageManager().queryIntentActivities(new Intent(ACTION_SCREEN).setPackage(getPackageName()), 0);
        List<String> names = new ArrayList<>();
        for (ResolveInfo screen : screens) names.add(screen.loadLabel(getPackageManager()).toString());
        ListView list = (ListView) findViewById(R.id.listViewScreens);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes screens directly, because names was filled in the same
                // order.
                ActivityInfo screen = screens.get(position).activityInfo;
                Intent intent = new Intent(ACTION_SCREEN).setClassName(screen.packageName, screen.name);
                // If the package lookup fails, the extra is left out and the screen still starts.
                try { // the messages screen asks the server for the messages of this version
                    intent.putExtra("AppVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DeviceListActivity sets RESULT_CANCELED up front, so backing out of it leaves the
        // connection untouched.
        if (requestCode == REQUEST_DEVICE && resultCode == RESULT_OK) {
            // Enable runs before Connect because it resets BytesReceived for the new link.
            app.connection.Enable();
            // The address comes from the picker's result; the second argument is the baud rate.
            app.connection.Connect(data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS), 115200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before polling starts: every decoded frame is posted to this activity.
        app.mspProtocol.setOnMSPExecutedListener(this, this);
        killme = false;
        // The first tick waits one RefreshRate, and ShowStatus below draws the current state at
        // once.
        mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        ShowStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the tick that is pending; killme also stops a tick from rescheduling itself.
        mHandler.removeCallbacks(update);
        killme = true;
        app.mspProtocol.UnregisterOnMSPExecutedListener();
    }

    private Runnable update = new Runnable() {
        public void run() {
            // Incoming data is processed first, then new requests are sent. The status drawn
            // afterwards therefore reflects the replies gathered up to this tick.
            app.mspProtocol.ReadAndProcessData();
            app.mspProtocol.SendStandardRequests();
            ShowStatus();
            // Rereads RefreshRate on every tick, so a changed rate applies from the next poll.
            if (!killme) mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };

    /**
     * Builds "Connected" or "Disconnected" and adds a second line with the identifier, firmware
     * and API version. That line appears only once the identifier is non-empty, that is, after the
     * FC has answered.
     */
    private void ShowStatus() {
        String status = getString(app.connection.Connected ? R.string.Connected : R.string.Disconnected);
        FC_Info fcInfo = app.mspProtocol.info.FCInfo;
        if (!fcInfo.getFLIGHT_CONTROLLER_IDENTIFIER().isEmpty())
            status += "\n" + fcInfo.getFLIGHT_CONTROLLER_IDENTIFIER() + " " + fcInfo.getFC_firmware_VersionToString() + " (API " + fcInfo.getAPI_VersionToString() + ")";
        TVStatus.setText(status);
        // The family cannot be changed while a link is up, because it decides which protocol class
        // is talking on that link.
        fcFamily.setEnabled(!app.connection.Connected);
    }

    @Override
    public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {
    }

    /**
     * Of the listener callbacks, only this one refreshes the status, so the screen updates as soon
     * as each decoded message has been applied.
     */
    @Override
    public void MSPExecuted(int MSP) {
        ShowStatus();
    }

    @Override
    public void MSPCRCError(int MSP) {
    }

    @Override
    public void LTM(int LTM) {
    }
}

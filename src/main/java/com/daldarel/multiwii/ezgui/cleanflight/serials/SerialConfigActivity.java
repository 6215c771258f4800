/*
 * Shows the flight controller's serial port list and moves it to and from the board over MSP. It
 * binds SerialConfigs to the list adapter, requests MSP_CF_SERIAL_CONFIG on create and on Read,
 * and refreshes the list when that reply arrives. Tapping a port opens SerialEditorActivity with
 * the port's identifier. On Write, the ports are packed into MSP_SET_CF_SERIAL_CONFIG, followed by
 * an EEPROM write. Once that write completes, a reboot is sent, and the ports are read again five
 * seconds later.
 */
package com.daldarel.multiwii.ezgui.cleanflight.serials;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.core.FC.FC_UART;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.helpers.EZGUIActivity;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_CF_SERIAL_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_REBOOT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_CF_SERIAL_CONFIG;

public class SerialConfigActivity extends EZGUIActivity {
    ListView SerialsLV;
    SerialsCustomListViewAdapter adapter;

    @Override
    public void EZLoopRun() {
        super.EZLoopRun();
    }

    @Override
    public void EZonCreate_() {
        super.EZonCreate_();
        setContentView(R.layout.activity_serial_config_new);

        SerialsLV = (ListView) findViewById(R.id.listViewSerials);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);


        getSupportActionBar().setTitle(getString(R.string.Ports));


        // The adapter is given the SerialConfigs list itself, so decoded replies and editor
        // changes appear after notifyDataSetChanged without building a new adapter.
        adapter = new SerialsCustomListViewAdapter(SerialConfigActivity.this, app.mspProtocol.cleanflightConfig.SerialConfigs, app);
        SerialsLV.setAdapter(adapter);


        SerialsLV.setItemsCanFocus(false);

        EZSend_MSP_GET_Requests();


    }

    @Override
    public void EZonResume_() {
        super.EZonResume_();
        // Refreshing on resume picks up changes made in SerialEditorActivity, which edits the port
        // objects in place.
        adapter.notifyDataSetChanged();
        SerialsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), SerialEditorActivity.class);
                // The editor looks the port up by this identifier, not by its list position.
                i.putExtra("id", ((FC_UART) parent.getItemAtPosition(position)).identifier);
                startActivity(i);

            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void EZonPause_() {
        super.EZonPause_();
    }

    @Override
    public void EZSend_MSP_GET_Requests() {
        super.EZSend_MSP_GET_Requests();
        //get the serial port settings from the fc
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_CF_SERIAL_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);

    }

    @Override
    public void EZSaveSettingsMSP() {
        super.EZSaveSettingsMSP();
    }


    @Override
    public void EZSend_MSP_SET_Requests_after_SaveSettings() {
        super.EZSend_MSP_SET_Requests_after_SaveSettings();


        // Each port adds 7 bytes in this order: identifier (1 byte), function mask (2 bytes), then
        // the MSP, GPS, telemetry and blackbox baud indices (1 byte each). Three ports therefore
        // give 21 bytes.
        Payload payload = new Payload();
        for (FC_UART u : app.mspProtocol.cleanflightConfig.SerialConfigs)
        {
            payload.add8(u.identifier);
            payload.add16(u.functionMask);
            payload.add8(u.msp_baudrateIndex);
            payload.add8(u.gps_baudrateIndex);
            payload.add8(u.telemetry_baudrateIndex);
            payload.add8(u.blackbox_baudrateIndex);
        }
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_CF_SERIAL_CONFIG, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        //save eeprom
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
    }





    @Override
    public void EZMSPExecuted_(int MSP) {
        super.EZMSPExecuted_(MSP);
        switch (MSP)
        {
            case MSP_CF_SERIAL_CONFIG:
                adapter.notifyDataSetChanged();
                SetSwipeLayout(false);
                break;

            // Once the EEPROM write is acknowledged, the board is rebooted. After 5000 ms the
            // ports are read again, so the list shows what the board holds after the restart.
            case MSP_EEPROM_WRITE:
                app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_REBOOT, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        //read the settings again
                        EZSend_MSP_GET_Requests();

                    }
                }, 5000);
                break;
        }
    }

    @Override
    public void EZMSPCRCError_(int MSP) {
        super.EZMSPCRCError_(MSP);
    }

    @Override
    public void EZLTMExecuted_(int LTM) {
        super.EZLTMExecuted_(LTM);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_standard_read_write, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;

        switch (item.getItemId()) {
            case R.id.MenuRead:
                EZSend_MSP_GET_Requests();
                break;

            case R.id.MenuWrite:
                // Writing is allowed only when unlocked; otherwise a snackbar reports that the
                // function is locked.
                if (unlocked)
                    EZSaveSettingsMSP();
                else
                    ShowFunctionLockedSnackbar();

                break;


            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;

    }

}

/*
 * Edits one serial port from the shared SerialConfigs list, picked by matching the "id" extra
 * against each port's identifier. SetupDisplay loads the port's function flags and baud-rate
 * indices into check boxes and spinners, and SetOnClick writes them back through the port's
 * setters before closing. CurrentUart is the list element itself, so changes are visible to
 * SerialConfigActivity at once but reach the board only when that screen writes. Data flow
 * detection is switched off while this screen is shown and back on when it pauses.
 */
package com.daldarel.multiwii.ezgui.cleanflight.serials;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.FC.FC_UART;

public class SerialEditorActivity extends AppCompatActivity {

    /**
     * Refers to the list element itself, not a copy.
     */
    private FC_UART CurrentUart;
    private TextView UARTNameTV;
    private CheckBox MSPCB, BlackboxCB, GPSCB, SerialRXCB;
    private Spinner MSPBaudrateS, BlackboxBaudrateS, TelemetryTypeS, TelemetryBaudrateS, GPSBaudrateS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_editor_layout);


        UARTNameTV = (TextView) findViewById(R.id.UARTNameTV);

        MSPCB = (CheckBox) findViewById(R.id.MSPCB);
        BlackboxCB = (CheckBox) findViewById(R.id.BlackboxCB);
        SerialRXCB = (CheckBox) findViewById(R.id.SerialRXCB);
        GPSCB = (CheckBox) findViewById(R.id.GPSCB);

        MSPBaudrateS = (Spinner) findViewById(R.id.MSPBaudrateS);
        BlackboxBaudrateS = (Spinner) findViewById(R.id.BlackboxBaudrateS);
        TelemetryTypeS = (Spinner) findViewById(R.id.TelemetryTypeS);
        TelemetryBaudrateS = (Spinner) findViewById(R.id.TelemetryBaudrateS);
        GPSBaudrateS = (Spinner) findViewById(R.id.GPSBaudrateS);


        //get extras from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, and 0 is then looked up like any
            // other identifier.
            int id = extras.getInt("id");

            //get UART that is passed on
            for (FC_UART u : App.getInstance().mspProtocol.cleanflightConfig.SerialConfigs)
                if (u.identifier == id) {
                    CurrentUart = u;
                    break;
                }

            // If no port has this identifier, there is nothing to edit and the editor closes.
            if (CurrentUart != null) {
                SetupDisplay();
            } else {
                finish();
            }
        } else
        {
            // Without extras there is no port to look up, so the error is reported through the
            // logger and the screen closes.
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            App.getInstance().fabricLogger.SendException(new Exception("Uart ID not found, SerialEditorActivity"), "");
            finish();
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Turned off while the editor is visible and restored in onPause, so these two calls must
        // stay paired.
        App.getInstance().mspProtocol.setDataFlowDetectionEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().mspProtocol.setDataFlowDetectionEnabled(true);
    }

    private void SetupDisplay() {
        UARTNameTV.setText(CurrentUart.getName());

        MSPCB.setChecked(CurrentUart.isMSPCB());
        BlackboxCB.setChecked(CurrentUart.isBlackboxCB());
        SerialRXCB.setChecked(CurrentUart.isSerialRXCB());
        GPSCB.setChecked(CurrentUart.isGPSCB());

        // Spinner positions are used directly as the stored index values, so each spinner's entry
        // order must match the index numbering of its field.
        MSPBaudrateS.setSelection(CurrentUart.getMsp_baudrateIndex());
        BlackboxBaudrateS.setSelection(CurrentUart.getBlackbox_baudrateIndex());
        TelemetryTypeS.setSelection(CurrentUart.getTelemetryTypeIndex());
        TelemetryBaudrateS.setSelection(CurrentUart.getTelemetry_baudrateIndex());
        GPSBaudrateS.setSelection(CurrentUart.getGps_baudrateIndex());
    }

    /**
     * Leaving with Back skips this method, so the port keeps its previous values.
     */
    public void SetOnClick(View view) {
        //apply settings
        CurrentUart.setMSPCB(MSPCB.isChecked());
        CurrentUart.setBlackboxCB(BlackboxCB.isChecked());
        CurrentUart.setSerialRXCB(SerialRXCB.isChecked());
        CurrentUart.setGPSCB(GPSCB.isChecked());

        CurrentUart.setMsp_baudrateIndex(MSPBaudrateS.getSelectedItemPosition());
        CurrentUart.setBlackbox_baudrateIndex(BlackboxBaudrateS.getSelectedItemPosition());
        CurrentUart.setTelemetryTypeIndex(TelemetryTypeS.getSelectedItemPosition());
        CurrentUart.setTelemetry_baudrateIndex(TelemetryBaudrateS.getSelectedItemPosition());
        CurrentUart.setGps_baudrateIndex(GPSBaudrateS.getSelectedItemPosition());

        finish();
    }
}

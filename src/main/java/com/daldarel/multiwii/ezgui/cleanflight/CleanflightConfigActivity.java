/*
 * Shows and edits a flight controller's settings over MSP. onResume registers a listener on
 * app.mspProtocol, and Read_SendRequests queues read requests for each settings group the firmware
 * supports. As each reply is handled, the listener copies the decoded values held in
 * app.mspProtocol into the matching widgets. Saving runs the other way: SaveAndReboot checks two
 * fields, packs each group from the widgets (and from previously read values the screen does not
 * edit) into a Payload, sends the set commands, an EEPROM write and a reboot, then reads
 * everything back five seconds later. While the app is unlocked, a Handler runnable polls the
 * protocol until onPause stops it. Firmware identity and version checks, repeated in onCreate,
 * reading and saving, decide which widgets show and which commands and payload bytes are used.
 */
package com.daldarel.multiwii.ezgui.cleanflight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.FC.FC_Feature;
import com.daldarel.multiwii.core.FC.FC_Radio;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Functions;

import java.util.ArrayList;
import java.util.List;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ARMING_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BATTERY_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BOARD_ALIGNMENT_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_CURRENT_METER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FEATURE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_LOOP_TIME;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MISC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MIXER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_REBOOT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RX_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RX_MAP;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SENSOR_ALIGNMENT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_ARMING_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_BATTERY_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_BOARD_ALIGNMENT_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_CURRENT_METER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_FEATURE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_LOOP_TIME;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MISC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MIXER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RX_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RX_MAP;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_SENSOR_ALIGNMENT;

/**
 * Keeps no settings of its own: widgets are filled from the objects held by app.mspProtocol, and
 * fields the screen does not edit are sent back from those same objects.
 */
public class CleanflightConfigActivity extends AppCompatActivity {
    /**
     * Application object giving access to mspProtocol, the settings profiles and the unlock flag.
     */
    App app;
    /**
     * Main-thread handler used both for the polling runnable and for the delayed re-read after
     * saving; onPause removes only the polling callback.
     */
    Handler mHandler = new Handler();

    /**
     * Spinner positions map directly to firmware values and are sent and selected as raw indices,
     * except the mixer, which is offset by one (firmware value 3 is position 2).
     */
    Spinner MixerS, ReceiverModeS, SerialReceiverProviderS, GPSProtocolS, GPSGroundAssistanceTypeS,
            SensorAlignmentGYROS, SensorAlignmentACCELS, SensorAlignmentMAGS, RCInterpolationS;
    /**
     * Checkboxes for single feature bits, plus the arming kill switch and the legacy current
     * output flag; the feature labels are set once MSP_FEATURE is answered.
     */
    CheckBox RSSI_ADCCB, RX_failsafeCB, GPSCB,MotorStopCB, VbatCB, CurrentMeterCB, DisarmKillSwitchCB,EnableSupportForLegancyMSPCurrentOutputCB;
    /**
     * Most of these are parsed with Integer.parseInt on save, so they must hold whole numbers;
     * voltages and declination go through parseFloat and also accept a comma as the decimal mark.
     */
    EditText BoardAlignmentRollET, BoardAlignmentPitchET, BoardAlignmentYawET,
            FailsafeThrottleET, MagneticDeclinationET,
            MinThrottleET, MidThrottleET, MaxThrottleET, MinCommandET,
            MinCellVoltageET, MaxCellVoltageET, WarningCellVotageET, VoltageScaleET,
            ScaleOutputVoltageET, OffsetInMillivoltET,
            ChannelMapET,RSSIChannelET, LoopTime,RCInterpolationIntervalET;
    /**
     * Multi-choice list for features flagged addToOtherList; row i corresponds to
     * OtherFeaturesList.get(i), which is how its bit is found when loading and saving.
     */
    ListView OtherFeaturesLV;
    /**
     * Backing list for OtherFeaturesLV, built once in onCreate; its order defines the row indices
     * used in the MSP_FEATURE handler and in SaveAndReboot.
     */
    List<FC_Feature> OtherFeaturesList;
    /**
     * Its spinner doubles as a busy indicator: switched on when reading or saving starts and
     * cleared when the sensor alignment reply is handled.
     */
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Functions.SetAnimation(this);
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        setContentView(R.layout.cleanflight_config_layout);
        // Keeps the screen awake while this screen is shown, since polling and reply handling stop
        // once the activity is paused.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getSupportActionBar().setTitle(getString(R.string.CleanflightConfig));

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull-to-refresh gesture only hides the indicator again; re-reading is done from the
        // Read menu item.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
            }});


        MixerS = (Spinner) findViewById(R.id.spinnerMixer);
        ReceiverModeS = (Spinner) findViewById(R.id.spinnerReceiverMode);
        SerialReceiverProviderS = (Spinner) findViewById(R.id.spinnerSerialReceiverProvider);
        GPSProtocolS = (Spinner) findViewById(R.id.spinnerGPS_protocol);
        GPSGroundAssistanceTypeS = (Spinner) findViewById(R.id.spinnerGPS_ground_assistance_type);
        BoardAlignmentRollET = (EditText) findViewById(R.id.editTextBoardAlignmentRoll);
        BoardAlignmentPitchET = (EditText) findViewById(R.id.editTextBoardAlignmentPitch);
        BoardAlignmentYawET = (EditText) findViewById(R.id.editTextBoardAlignmentYaw);
        FailsafeThrottleET = (EditText) findViewById(R.id.editTextFailSafeThrottle);
        MagneticDeclinationET = (EditText) findViewById(R.id.editTextMagneticDeclinationCF);
        MinThrottleET = (EditText) findViewById(R.id.editTextMinThrottleCF);
        MidThrottleET = (EditText) findViewById(R.id.editTextMidThrottleCF);
        MaxThrottleET = (EditText) findViewById(R.id.editTextMaxThrottleCF);
        MinCommandET = (EditText) findViewById(R.id.editTextMinCommandCF);
        MinCellVoltageET = (EditText) findViewById(R.id.editTextMinCellVoltage);
        MaxCellVoltageET = (EditText) findViewById(R.id.editTextMaxCellVoltage);
        WarningCellVotageET = (EditText) findViewById(R.id.editTextWarnCellVoltage);
        VoltageScaleET = (EditText) findViewById(R.id.editTextVoltageScale);
        ScaleOutputVoltageET = (EditText) findViewById(R.id.editTextScaleOutputVoltage);
        OffsetInMillivoltET = (EditText) findViewById(R.id.editTextOffsetInMillivoltStep);
        ChannelMapET = (EditText) findViewById(R.id.EdittextChannelMap);
        RSSIChannelET = (EditText) findViewById(R.id.EdittextRSSIChannel);

        RSSI_ADCCB = (CheckBox) findViewById(R.id.checkBoxRSSI_ADC);
        RX_failsafeCB = (CheckBox) findViewById(R.id.checkBoxFailsafe);
        GPSCB = (CheckBox) findViewById(R.id.checkBoxGPS);
        MotorStopCB = (CheckBox) findViewById(R.id.CheckBoxMotorStop);
        VbatCB = (CheckBox) findViewById(R.id.checkBoxVbat);
        CurrentMeterCB = (CheckBox) findViewById(R.id.checkBoxCurrentMeter);
        DisarmKillSwitchCB = (CheckBox) findViewById(R.id.CheckBoxDisarm_kill_switch);
        EnableSupportForLegancyMSPCurrentOutputCB = (CheckBox) findViewById(R.id.checkBoxEnableSupportForLegancyMSPCurrentOutput);

        RCInterpolationS = (Spinner) findViewById(R.id.spinnerRCInterpolation);
        RCInterpolationIntervalET = (EditText) findViewById(R.id.EdittextRCInterpolationInterval);
        // RC interpolation is editable only on BTFL with API version 120 or above, matching the
        // extra RX_CONFIG bytes that SaveAndReboot sends under the same check.
        if (!app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120)) {
            RCInterpolationS.setEnabled(false); //do not use "RCInterpolation"
            RCInterpolationIntervalET.setEnabled(false); //do not use "RCInterpolationInterval
        }

        //Other features
        OtherFeaturesList = new ArrayList<FC_Feature>();
        // Collects the features that have no dedicated widget; getFeatures is read once here, so
        // the list stays fixed for the life of the activity.
        for (FC_Feature f : app.mspProtocol.cleanflightConfig.getFeatures()) {
            if (f.addToOtherList) {
                OtherFeaturesList.add(f);
            }
        }
        OtherFeaturesLV = (ListView) findViewById(R.id.listViewOtherFeatures);
        // Multiple-choice mode lets setItemChecked and isItemChecked track one on/off state per
        // feature row.
        OtherFeaturesLV.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<FC_Feature> adapter = new ArrayAdapter<FC_Feature>(this,
                android.R.layout.simple_list_item_multiple_choice, OtherFeaturesList);
        OtherFeaturesLV.setAdapter(adapter);

        SensorAlignmentGYROS = (Spinner) findViewById(R.id.spinnerSensorGyroAlingment);
        SensorAlignmentACCELS = (Spinner) findViewById(R.id.spinnerSensorAccelAlingment);
        SensorAlignmentMAGS = (Spinner) findViewById(R.id.spinnerSensorMagAlingment);

        LoopTime = (EditText) findViewById(R.id.editTextLoopTime);

        // Firmware with BTFL API 120+ or CLFL API 124+ hides the old loop time setting. The field
        // is set to 0, and neither MSP_LOOP_TIME nor MSP_SET_LOOP_TIME is used under the same
        // condition.
        if (app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120)
            || app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("CLFL", 124)) {
            LoopTime.setEnabled(false); //do not use "LoopTime"
            LoopTime.setText("0");
            findViewById(R.id.LinearLayoutLoopTimeConfigurationOLD).setVisibility(View.GONE); //do not display "LoopTime"
        }

        // Keeps the soft keyboard closed when the screen opens, even though it contains text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // From CLFL 1.14.0 the battery is configured through MSP_BATTERY_CONFIG, which carries no
        // voltage scale or current sensor fields, so those rows are hidden.
        if (app.mspProtocol.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("CLFL","1.14.0")) {
            findViewById(R.id.tableRowVbatScale).setVisibility(View.GONE);
            findViewById(R.id.LinearLayoutCurrentSensor).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The polling loop starts only when the app is unlocked; otherwise a dialog offers the
        // unlocker, and either answer closes this screen.
        if (app.isUnlocked) {
            mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        } else {
            String unlockerMessage;
            // The message depends on whether the unlocker package is already installed, but the
            // Yes action is the same in both cases.
            if (Functions.appInstalledOrNot(getApplicationContext(), "com.daldarel.ez_gui_unlocker")) {
                unlockerMessage = getString(R.string.PressYesToStartUnlocker);
            } else {
                unlockerMessage = getString(R.string.DoYouWantToUnlock);
            }
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setTitle(getString(R.string.Locked));
            dlgAlert.setMessage(unlockerMessage);
            // Not cancelable, so the dialog can only be left through Yes or No, and both call
            // finish().
            dlgAlert.setCancelable(false);
            dlgAlert.setPositiveButton(getString(R.string.Yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Starting the unlocker by its action string throws when no activity
                            // handles it; in that case the store details page for the unlocker is
                            // opened instead.
                            try {
                                startActivity(new Intent("com.daldarel.ez_gui_unlocker.MAIN"));
                            } catch (Exception e) {
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri.parse("market://details?id=com.daldarel.ez_gui_unlocker"));
                                startActivity(goToMarket);
                            }
                            finish();
                        }
                    });

            dlgAlert.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dlgAlert.create().show();
        }
        // Cleared before polling runs so the update runnable keeps reposting itself; onPause sets
        // it again.
        killme = false;
        // Registered on every resume and removed in onPause, so replies are handled only while
        // this screen is in front. MSPExecuted receives the command whose reply has been decoded
        // into app.mspProtocol, and each case copies those values into widgets.
        app.mspProtocol.setOnMSPExecutedListener(CleanflightConfigActivity.this, new ProtocolMainClass.MSPListener() {
            @Override
            public void MSPExecuted(int MSP) {
                switch (MSP) {
                    case MSP_BATTERY_CONFIG: // battery config
                        // Cell voltages are held in tenths of a volt; the float division shows 35
                        // as 3.5, and saving multiplies by 10 again.
                        MinCellVoltageET.setText(String.valueOf((float) app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage / 10));
                        MaxCellVoltageET.setText(String.valueOf((float) app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage / 10));
                        WarningCellVotageET.setText(String.valueOf((float) app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage / 10));
                        VoltageScaleET.setText(String.valueOf(app.mspProtocol.battery.vbatscale));
                        break;
                    case MSP_FEATURE: // features
                        try {
                            // Feature bits with their own widgets: 15 RSSI ADC, 8 RX failsafe, 7
                            // GPS, 4 motor stop, 1 vbat, 11 current meter. Their labels come from
                            // the feature descriptions held by cleanflightConfig.
                            RSSI_ADCCB.setText(app.mspProtocol.cleanflightConfig.getFeature(15).getNameAndDescription());
                            RX_failsafeCB.setText(app.mspProtocol.cleanflightConfig.getFeature(8).getNameAndDescription());
                            GPSCB.setText(app.mspProtocol.cleanflightConfig.getFeature(7).getNameAndDescription());
                            MotorStopCB.setText(app.mspProtocol.cleanflightConfig.getFeature(4).getNameAndDescription());
                            VbatCB.setText(app.mspProtocol.cleanflightConfig.getFeature(1).getNameAndDescription());
                            CurrentMeterCB.setText(app.mspProtocol.cleanflightConfig.getFeature(11).getNameAndDescription());

                            // Receiver mode is one spinner over four feature bits (0 PPM, 3 PWM,
                            // 13 serial, 14 MSP). The checks run in that order, so if several bits
                            // are set the last one wins: bits 0 and 13 give position 2. If none is
                            // set, the spinner keeps its previous position.
                            if (app.mspProtocol.cleanflightConfig.getFeature(0).State )
                                ReceiverModeS.setSelection(0);
                            if (app.mspProtocol.cleanflightConfig.getFeature(3).State )
                                ReceiverModeS.setSelection(1);
                            if (app.mspProtocol.cleanflightConfig.getFeature(13).State )
                                ReceiverModeS.setSelection(2);
                            if (app.mspProtocol.cleanflightConfig.getFeature(14).State )
                                ReceiverModeS.setSelection(3);


                            RSSI_ADCCB.setChecked(app.mspProtocol.cleanflightConfig.getFeature(15).State);
                            RX_failsafeCB.setChecked(app.mspProtocol.cleanflightConfig.getFeature(8).State);
                            GPSCB.setChecked(app.mspProtocol.cleanflightConfig.getFeature(7).State);
                            MotorStopCB.setChecked(app.mspProtocol.cleanflightConfig.getFeature(4).State);
                            VbatCB.setChecked(app.mspProtocol.cleanflightConfig.getFeature(1).State);
                            CurrentMeterCB.setChecked(app.mspProtocol.cleanflightConfig.getFeature(11).State);


                            // Row i maps to the feature whose bit is OtherFeaturesList.get(i).bit,
                            // the same mapping SaveAndReboot uses to write the states back.
                            for (int i=0; i <  OtherFeaturesList.size(); i++) {
                                OtherFeaturesLV.setItemChecked(i, app.mspProtocol.cleanflightConfig.getFeature(OtherFeaturesList.get(i).bit).State);
                            }
                        } catch (Exception ex) {
                            // Any exception above, for example when the features have not been
                            // downloaded, may leave the widgets partly filled; it shows a toast
                            // and is reported through app.fabricLogger.
                            Toast.makeText(CleanflightConfigActivity.this, "Error: Features not downloaded", Toast.LENGTH_LONG).show();
                            app.fabricLogger.SendException(new Exception("Features not downloaded"), ex.getMessage());
                        }
                        break;
                    case MSP_BOARD_ALIGNMENT_CONFIG: // board alignment
                        BoardAlignmentRollET.setText(String.valueOf(app.mspProtocol.cleanflightConfig.BoardAlignmentRoll));
                        BoardAlignmentPitchET.setText(String.valueOf(app.mspProtocol.cleanflightConfig.BoardAlignmentPitch));
                        BoardAlignmentYawET.setText(String.valueOf(app.mspProtocol.cleanflightConfig.BoardAlignmentYaw));
                        break;
                    case MSP_CURRENT_METER_CONFIG: // current meter config
                        ScaleOutputVoltageET.setText(String.valueOf(app.mspProtocol.cleanflightConfig.batteryConfig_currentMeterScale));
                        OffsetInMillivoltET.setText(String.valueOf(app.mspProtocol.cleanflightConfig.batteryConfig_currentMeterOffset));
                        break;
                    case MSP_MIXER_CONFIG: // mixer
                        // Firmware mixer numbers start at 1 while spinner positions start at 0, so
                        // Mixer 3 selects position 2; a number past the spinner's last entry
                        // throws instead of selecting.
                        if ((app.mspProtocol.cleanflightConfig.Mixer - 1) >= MixerS.getAdapter().getCount())
                            throw new RuntimeException("MSP_MIXER type unsupported!  number of mixer= " + String.valueOf(app.mspProtocol.cleanflightConfig.Mixer));
                        MixerS.setSelection(app.mspProtocol.cleanflightConfig.Mixer - 1);

                        break;
                    case MSP_RX_CONFIG: // rx config
                        SerialReceiverProviderS.setSelection(app.mspProtocol.cleanflightConfig.rxConfig_serialrx_provider);

                        RCInterpolationS.setSelection(app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolation);
                        // The interval field is editable only while the interpolation value is 3,
                        // and this is re-evaluated on every RX_CONFIG reply.
                        RCInterpolationIntervalET.setEnabled(app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolation == 3);
                        RCInterpolationIntervalET.setText(String.valueOf(app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolationInterval));


                        break;
                    case MSP_ARMING_CONFIG: // kill switch
                        // The firmware keeps the kill switch as a number; only the value 1 checks
                        // the box.
                        DisarmKillSwitchCB.setChecked(app.mspProtocol.cleanflightConfig.disarm_kill_switch == 1);
                        break;
                    case MSP_RX_MAP: // rx map
                        // rcmap is turned into its letter string for editing; SaveAndReboot turns
                        // the letters back into positions.
                        ChannelMapET.setText(app.mspProtocol.radio.RCMapToString(app.mspProtocol.radio.rcmap));
                        break;
                    case MSP_LOOP_TIME: // loop time
                        LoopTime.setText(String.valueOf(app.mspProtocol.info.loopTime));
                        break;
                    case MSP_MISC: // misc settings
                        // GPS provider and SBAS mode are shown and sent as raw spinner indices.
                        GPSProtocolS.setSelection(app.mspProtocol.cleanflightConfig.gpsConfig_provider);
                        GPSGroundAssistanceTypeS.setSelection(app.mspProtocol.cleanflightConfig.gpsConfig_sbasMode);

                        FailsafeThrottleET.setText(String.valueOf(app.mspProtocol.radio.failsafe_throttle));
                        MagneticDeclinationET.setText(String.valueOf(app.mspProtocol.gps.mag_decliniation));
                        MinThrottleET.setText(String.valueOf(app.mspProtocol.radio.minthrottle));
                        // Mid throttle is shown from rxConfig_midrc, and SaveAndReboot sends this
                        // field as the first value of MSP_SET_MISC.
                        MidThrottleET.setText(String.valueOf(app.mspProtocol.cleanflightConfig.rxConfig_midrc));
                        MaxThrottleET.setText(String.valueOf(app.mspProtocol.radio.maxthrottle));
                        MinCommandET.setText(String.valueOf(app.mspProtocol.radio.mincommand));
                        // Before CLFL 1.14.0 the battery values arrive in the MISC reply; from
                        // 1.14.0 they come from MSP_BATTERY_CONFIG, handled above.
                        if (!app.mspProtocol.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("CLFL","1.14.0")) { //cleanflight 1.14.0 configures the battery separately
                            MinCellVoltageET.setText(String.valueOf((float) app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage / 10));
                            MaxCellVoltageET.setText(String.valueOf((float) app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage / 10));
                            WarningCellVotageET.setText(String.valueOf((float) app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage / 10));
                            VoltageScaleET.setText(String.valueOf(app.mspProtocol.battery.vbatscale));
                        }
                        // Any stored value above zero checks the box; saving writes back 1 or 0.
                        EnableSupportForLegancyMSPCurrentOutputCB.setChecked(app.mspProtocol.cleanflightConfig.batteryConfig_multiwiiCurrentMeterOutput > 0);
                        RSSIChannelET.setText(String.valueOf(app.mspProtocol.cleanflightConfig.rxConfig_rssi_channel));
                        break;
                    case MSP_SENSOR_ALIGNMENT: // sensor alignment
                        SensorAlignmentGYROS.setSelection(app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_gyro_align);
                        SensorAlignmentACCELS.setSelection(app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_acc_align);
                        SensorAlignmentMAGS.setSelection(app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_mag_align);
                        // The sensor alignment reply clears the refresh indicator set by
                        // Read_SendRequests; it does not wait for the loop time or battery replies
                        // queued after it.
                        swipeLayout.setRefreshing(false);

                        break;
                    case MSP_EEPROM_WRITE: // eeprom write
                        // Confirms the EEPROM write sent at the end of SaveAndReboot.
                        Toast.makeText(getApplicationContext(), getString(R.string.Settingssaved), Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {

            }

            @Override
            public void MSPCRCError(int MSP) {

            }

            @Override
            public void LTM(int LTM) {

            }
        });

        // Sent after the listener is registered, so the replies have a handler.
        Read_SendRequests();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    //region Read and Save
    private void Read_SendRequests() {
        // Shows the busy indicator; the MSP_SENSOR_ALIGNMENT reply turns it off.
        swipeLayout.setRefreshing(true);
        // These calls only request data. The widgets update when each reply is handled in
        // MSPExecuted, not when this method returns.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_MIXER_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_BOARD_ALIGNMENT_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_FEATURE, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_RX_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_MISC, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        // Current meter settings are read as a separate group only before CLFL 1.14.0, matching
        // the save path.
        if (!app.mspProtocol.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("CLFL","1.14.0")) { //cleanflight 1.14.0 configures the battery separately
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_CURRENT_METER_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        }
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_ARMING_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_RX_MAP, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_SENSOR_ALIGNMENT, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        // Loop time is read only when neither BTFL API 120+ nor CLFL API 124+ applies, which is
        // the same condition under which its field stays visible.
        if (!app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120)
            && !app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("CLFL", 124)) {
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_LOOP_TIME, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        }

        // From CLFL 1.14.0 the battery values come from their own command rather than from MISC.
        if (app.mspProtocol.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("CLFL","1.14.0")) {
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_BATTERY_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        }

    }

    /**
     * Validates the RSSI channel and the channel map, showing the first error on its field and
     * sending nothing. Otherwise it sends every settings group, saves to EEPROM, reboots the board
     * and re-reads after 5 s. Fields the screen does not edit are sent back from the values last
     * read, so a read should have completed before saving.
     */
    private void SaveAndReboot() {
        // An empty RSSI channel passes, and any number up to Channels.length is accepted; with 8
        // channels, 9 is rejected with max=8.
        if (!RSSIChannelET.getText().toString().isEmpty() &&
                Integer.parseInt(RSSIChannelET.getText().toString()) > app.mspProtocol.radio.Channels.length) {
            RSSIChannelET.setError("Channel is not correct. min=0, max=" + String.valueOf(app.mspProtocol.radio.Channels.length));
        } else if (!app.mspProtocol.radio.RCMapCheck(ChannelMapET.getText().toString()).isEmpty()) {
            ChannelMapET.setError(app.mspProtocol.radio.RCMapCheck(ChannelMapET.getText().toString()));
        } else {
            swipeLayout.setRefreshing(true);
            swipeLayout.setRefreshing(true);
            Payload p;

            //Mixer Config
            p = new Payload();
            p.clear();
            // Converts the zero-based spinner position back to the firmware's one-based mixer
            // number.
            p.add8(MixerS.getSelectedItemPosition() + 1);
            app.mspProtocol.SendOneRequestWithPayload(
                    new MSPDecode.MSPFrame(MSP_SET_MIXER_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

            //Board Alignment config
            p = new Payload();
            p.clear();
            // Each angle is sent as 16 bits; the char cast keeps the low 16 bits in two's
            // complement, so -10 becomes 0xFFF6.
            p.add16((char) Integer.parseInt(BoardAlignmentRollET.getText().toString()));
            p.add16((char) Integer.parseInt(BoardAlignmentPitchET.getText().toString()));
            p.add16((char) Integer.parseInt(BoardAlignmentYawET.getText().toString()));
            app.mspProtocol.SendOneRequestWithPayload(
                    new MSPDecode.MSPFrame(MSP_SET_BOARD_ALIGNMENT_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

            // Features
            try {
                // For positions 0 to 3, exactly one of the four receiver feature bits ends up set;
                // any other position leaves all four as they were.
                switch (ReceiverModeS.getSelectedItemPosition()) {
                    case 0:
                        app.mspProtocol.cleanflightConfig.getFeature(0).State = true;//PPM
                        app.mspProtocol.cleanflightConfig.getFeature(3).State = false;
                        app.mspProtocol.cleanflightConfig.getFeature(13).State = false;
                        app.mspProtocol.cleanflightConfig.getFeature(14).State = false;

                        break;
                    case 1:
                        app.mspProtocol.cleanflightConfig.getFeature(0).State = false; //PWM
                        app.mspProtocol.cleanflightConfig.getFeature(3).State = true;
                        app.mspProtocol.cleanflightConfig.getFeature(13).State = false;
                        app.mspProtocol.cleanflightConfig.getFeature(14).State = false;
                        break;
                    case 2:
                        app.mspProtocol.cleanflightConfig.getFeature(0).State = false;
                        app.mspProtocol.cleanflightConfig.getFeature(3).State = false;
                        app.mspProtocol.cleanflightConfig.getFeature(13).State = true; //SERIAL
                        app.mspProtocol.cleanflightConfig.getFeature(14).State = false;

                        break;
                    case 3: //MSP
                        app.mspProtocol.cleanflightConfig.getFeature(0).State = false;
                        app.mspProtocol.cleanflightConfig.getFeature(3).State = false;
                        app.mspProtocol.cleanflightConfig.getFeature(13).State = false;
                        app.mspProtocol.cleanflightConfig.getFeature(14).State = true; //MSP
                        break;
                }
                // The checkbox states overwrite the cached feature states before the mask is built
                // from them.
                app.mspProtocol.cleanflightConfig.getFeature(15).State = RSSI_ADCCB.isChecked();

                app.mspProtocol.cleanflightConfig.getFeature(8).State = RX_failsafeCB.isChecked();
                app.mspProtocol.cleanflightConfig.getFeature(7).State = GPSCB.isChecked();
                app.mspProtocol.cleanflightConfig.getFeature(4).State = MotorStopCB.isChecked();
                app.mspProtocol.cleanflightConfig.getFeature(1).State = VbatCB.isChecked();
                app.mspProtocol.cleanflightConfig.getFeature(11).State = CurrentMeterCB.isChecked();

                // getCount equals OtherFeaturesList.size because the adapter is backed by that
                // list, so index i names the same feature in both.
                for (int i=0; i < OtherFeaturesLV.getCount(); i++) {
                    app.mspProtocol.cleanflightConfig.getFeature(OtherFeaturesList.get(i).bit).State = OtherFeaturesLV.isItemChecked(i);
                }

                //Send Feature mask
                p = new Payload();
                p.clear();
                // The 32-bit mask is sent little-endian, one byte at a time; a mask of 0x8001
                // (bits 0 and 15) gives the bytes 0x01, 0x80, 0x00, 0x00.
                long mask = app.mspProtocol.cleanflightConfig.GenerateFeaturesMask();
                p.add8((char) (mask & 0xff));
                p.add8((char) ((mask >> 8) & 0xff));
                p.add8((char) ((mask >> 16) & 0xff));
                p.add8((char) ((mask >> 24) & 0xff));
                app.mspProtocol.SendOneRequestWithPayload(
                        new MSPDecode.MSPFrame(MSP_SET_FEATURE, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
            } catch (Exception ex) {
                // On an exception the feature frame is skipped, a toast is shown and the error is
                // logged, but the remaining groups are still sent.
                Toast.makeText(this,"Error: Features not set", Toast.LENGTH_LONG).show();
                app.fabricLogger.SendException(new Exception("Features not downloaded when sending MSP_SET_FEATURE"), ex.getMessage());
            }

            // RX_CONFIG:
            p = new Payload();
            p.clear();
            // RX_CONFIG layout: provider (8 bits), then maxcheck, midrc and mincheck (16 bits
            // each), then Spektrum bind (8 bits). Every value except the provider is echoed from
            // the last read.
            p.add8(SerialReceiverProviderS.getSelectedItemPosition());
            p.add16(app.mspProtocol.cleanflightConfig.rxConfig_maxcheck);
            p.add16(app.mspProtocol.cleanflightConfig.rxConfig_midrc);
            p.add16(app.mspProtocol.cleanflightConfig.rxConfig_mincheck);
            p.add8(app.mspProtocol.cleanflightConfig.rxConfig_spektrum_sat_bind);
            // API version 20 and above expects rx_min_usec and rx_max_usec after the fixed part.
            if (app.mspProtocol.info.FCInfo.getAPI_Version_int() >= 20) {
                p.add16(app.mspProtocol.cleanflightConfig.rx_min_usec);
                p.add16(app.mspProtocol.cleanflightConfig.rx_max_usec);
            }
            // BTFL with API 120+ also takes interpolation mode, interval and air mode threshold;
            // the interval field must then hold a whole number.
            if (app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120)) {
                p.add8(RCInterpolationS.getSelectedItemPosition());
                p.add8(Integer.parseInt(RCInterpolationIntervalET.getText().toString()));
                p.add16(app.mspProtocol.cleanflightConfig.rxConfig_airModeActivateThreshold);
            }
            app.mspProtocol.SendOneRequestWithPayload(
                    new MSPDecode.MSPFrame(MSP_SET_RX_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

            // Misc settings (throttle, GPS, RSSI, declination)
            p = new Payload();
            p.clear();
            // Each 16-bit MISC value is split into a low byte and then a high byte, so 1500
            // becomes 0xDC, 0x05. The order is midrc, minthrottle, maxthrottle, mincommand,
            // failsafe throttle.
            p.add8(Integer.parseInt(MidThrottleET.getText().toString()) & 0xff);
            p.add8((Integer.parseInt(MidThrottleET.getText().toString()) >> 8) & 0xff);

            p.add8(Integer.parseInt(MinThrottleET.getText().toString()) & 0xff);
            p.add8((Integer.parseInt(MinThrottleET.getText().toString()) >> 8) & 0xff);

            p.add8(Integer.parseInt(MaxThrottleET.getText().toString()) & 0xff);
            p.add8((Integer.parseInt(MaxThrottleET.getText().toString()) >> 8) & 0xff);

            p.add8(Integer.parseInt(MinCommandET.getText().toString()) & 0xff);
            p.add8((Integer.parseInt(MinCommandET.getText().toString()) >> 8) & 0xff);

            p.add8(Integer.parseInt(FailsafeThrottleET.getText().toString()) & 0xff);
            p.add8((Integer.parseInt(FailsafeThrottleET.getText().toString()) >> 8) & 0xff);

            p.add8(GPSProtocolS.getSelectedItemPosition() & 0xff);

            // A constant zero byte sits between the GPS provider and the SBAS mode; dropping it
            // would shift every later field.
            p.add8(0);

            p.add8(GPSGroundAssistanceTypeS.getSelectedItemPosition());

            p.add8(EnableSupportForLegancyMSPCurrentOutputCB.isChecked() ? 1 : 0);

            // An empty RSSI channel passes the check above and is sent as 0.
            p.add8((RSSIChannelET.getText().toString().isEmpty() ? 0 : Integer.parseInt(RSSIChannelET.getText().toString())) & 0xff);

            // Another constant zero byte before the declination, which holds its place in the
            // layout like the one above.
            p.add8(0);

            // Declination is sent in tenths as a signed 16-bit little-endian value; -2.5 becomes
            // -25, giving 0xE7 then 0xFF.
            p.add8((int) (parseFloat(MagneticDeclinationET.getText().toString()) * 10f) & 0xff);
            p.add8((int) (parseFloat(MagneticDeclinationET.getText().toString()) * 10f) >> 8 & 0xff);

            // Before CLFL 1.14.0 MISC ends with four battery bytes: the voltage scale and the
            // three cell voltages in tenths, so 3.5 V becomes 35.
            if (!app.mspProtocol.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("CLFL","1.14.0")) { //cleanflight 1.14.0 configures the battery separately
                p.add8(Integer.parseInt(VoltageScaleET.getText().toString())); //batteryConfig_vbatscale
                p.add8((int) (parseFloat(MinCellVoltageET.getText().toString()) * 10f)); //batteryConfig_vbatmincellvoltage
                p.add8((int) (parseFloat(MaxCellVoltageET.getText().toString()) * 10f)); //batteryConfig_vbatmaxcellvoltage
                p.add8((int) (parseFloat(WarningCellVotageET.getText().toString()) * 10f)); //batteryConfig_vbatwarningcellvoltage
            }

            app.mspProtocol.SendOneRequestWithPayload(
                    new MSPDecode.MSPFrame(MSP_SET_MISC, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

            // The current meter group exists only before CLFL 1.14.0, matching the read side.
            if (!app.mspProtocol.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("CLFL","1.14.0")) { //cleanflight 1.14.0 configures the battery separately
                // Current meter config
                p = new Payload();
                p.clear();
                // Scale and offset are sent as 16-bit little-endian values from the fields; meter
                // type and capacity are echoed from the last read.
                p.add8((Integer.parseInt(ScaleOutputVoltageET.getText().toString()) & 0xff));
                p.add8(Integer.parseInt(ScaleOutputVoltageET.getText().toString()) >> 8 & 0xff);
                p.add8((Integer.parseInt(OffsetInMillivoltET.getText().toString()) & 0xff));
                p.add8(Integer.parseInt(OffsetInMillivoltET.getText().toString()) >> 8 & 0xff);
                p.add8(app.mspProtocol.cleanflightConfig.batteryConfig_currentMeterType);
                p.add8((app.mspProtocol.cleanflightConfig.batteryConfig_batteryCapacity) & 0xff); //In mAh
                p.add8(app.mspProtocol.cleanflightConfig.batteryConfig_batteryCapacity >> 8 & 0xff);
                app.mspProtocol.SendOneRequestWithPayload(
                        new MSPDecode.MSPFrame(MSP_SET_CURRENT_METER_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
            }

            // Kill switch
            p = new Payload();
            p.clear();
            // The auto-disarm delay is echoed as read, followed by the kill switch as 1 or 0.
            p.add8(app.mspProtocol.cleanflightConfig.auto_disarm_delay & 0xff);
            p.add8(DisarmKillSwitchCB.isChecked() ? 1 : 0);
            app.mspProtocol.SendOneRequestWithPayload(
                    new MSPDecode.MSPFrame(MSP_SET_ARMING_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

            // Channel map
            p = new Payload();
            p.clear();
            // The map string holds one letter per channel position. For each mappable input, the
            // index of its letter is sent, so a letter at index 2 sends 2. An absent letter would
            // give indexOf -1, sent as 0xFF, but RCMapCheck has already accepted the string.
            String RCSTring = ChannelMapET.getText().toString();

            for (int i = 0; i < FC_Radio.MAX_MAPPABLE_RX_INPUTS; i++) {
                int pos = RCSTring.indexOf(FC_Radio.RC_MAP_Letters[i]);
                p.add8(pos & 0xff);
            }
            app.mspProtocol.SendOneRequestWithPayload(
                    new MSPDecode.MSPFrame(MSP_SET_RX_MAP, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

            // Sensor alignment
            p = new Payload();
            p.clear();
            // Spinner positions are sent as the raw alignment values, the same values used to
            // select them on read.
            p.add8(SensorAlignmentGYROS.getSelectedItemPosition());
            p.add8(SensorAlignmentACCELS.getSelectedItemPosition());
            p.add8(SensorAlignmentMAGS.getSelectedItemPosition());
            app.mspProtocol.SendOneRequestWithPayload(
                    new MSPDecode.MSPFrame(MSP_SET_SENSOR_ALIGNMENT, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

            // Loop time

            if (!app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120)
                    && !app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("CLFL", 124)) {
                p = new Payload();
                p.clear();
                // The old loop time is sent as one 16-bit value, only on firmware that still shows
                // the field.
                p.add16(Integer.parseInt(LoopTime.getText().toString()));
                app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_LOOP_TIME, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
            }

            if (app.mspProtocol.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("CLFL","1.14.0")) {
                // All three voltages must be filled in; otherwise the battery frame is skipped
                // with a toast and a logged message, while the other groups are still saved.
                if (!Functions.IsETEmpty(MinCellVoltageET) && !Functions.IsETEmpty(MaxCellVoltageET) && !Functions.IsETEmpty(WarningCellVotageET)) {
                    p = new Payload();
                    p.clear();
                    // Cell voltages go out in tenths of a volt; capacity and current meter source
                    // are echoed from the last read.
                    p.add8((int) (parseFloat(MinCellVoltageET.getText().toString()) * 10f)); //batteryConfig_vbatmincellvoltage
                    p.add8((int) (parseFloat(MaxCellVoltageET.getText().toString()) * 10f)); //batteryConfig_vbatmaxcellvoltage
                    p.add8((int) (parseFloat(WarningCellVotageET.getText().toString()) * 10f)); //batteryConfig_vbatwarningcellvoltage
                    p.add16(app.mspProtocol.cleanflightConfig.batteryCapacity); //In mAh
                    p.add8(app.mspProtocol.cleanflightConfig.currentMeterSource);
                    app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_BATTERY_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
                } else {
                    Toast.makeText(getApplicationContext(), "Battery config has been omitted. One or more fields are empty", Toast.LENGTH_LONG).show();
                    app.fabricLogger.SendException(new Exception("Empty ET in MSP_SET_BATTERY_CONFIG, " + app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER() + " " + app.mspProtocol.info.FCInfo.getFC_firmware_VersionToString()), app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER() + " " + app.mspProtocol.info.FCInfo.getFC_firmware_VersionToString());
                }
            }
            // Save to EEPROM and reboot FC
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_REBOOT, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
            Toast.makeText(getApplicationContext(), getString(R.string.SettingssavedRebooting), Toast.LENGTH_SHORT).show();

            // After five seconds, which gives the board time to restart, all settings are
            // requested again so the widgets show what was stored.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Read_SendRequests();
                }
            }, 5000);

        }
    }
    //endregion

    //region Runnable
    private boolean killme =false;
    /**
     * Polling loop: processes received data, sends the protocol's standard requests and reposts
     * itself after the profile's RefreshRate in milliseconds. It stops once killme is true, which
     * also covers a run already in progress when onPause removes the pending callback.
     */
    private Runnable update = new Runnable() {
        @Override
        public void run() {

            app.mspProtocol.ReadAndProcessData();
            app.mspProtocol.SendStandardRequests();
            if (!killme) {
                mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
            }

        }
    };
    //endregion

    //region Helpers
    private float parseFloat(String value) {
        // Trims the text and accepts a comma decimal mark, so "3,5 " parses as 3.5; an empty
        // string still throws NumberFormatException.
        return Float.parseFloat(value.trim().replace(",", "."));
    }
    //endregion

    //region Pause
    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending callback and setting killme together stop the loop, even if update
        // is running at that moment.
        mHandler.removeCallbacks(update);
        killme =true;
        // Unregisters the listener so replies arriving after leaving the screen no longer touch
        // its widgets.
        app.mspProtocol.UnregisterOnMSPExecutedListener();
    }
    //endregion

    //region GPS Manager/get Declination
    public void GetDeclinationOnClick(View v) {

    }

    //endregion

    //region Top Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the misc menu, whose Read and Save items are handled below.
        getMenuInflater().inflate(R.menu.menu_misc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the Read and Save items; any other item is reported as not
        // handled.
        boolean result = false;
        if (item.getItemId() == R.id.MenuRead) {
            result = true;
            // Re-requests all settings without saving anything.
            Read_SendRequests();
        } else if (item.getItemId() == R.id.MenuSave) {
            result = true;
            // Saving rewrites and reboots the board, so it is confirmed first; only Yes calls
            // SaveAndReboot.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_action_av_upload);
            builder.setTitle(getString(R.string.Continue));
            builder.setMessage(getString(R.string.SendDataToFC))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            SaveAndReboot();
                        }
                    })
                    .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
        return result;
    }
    //endregion


}

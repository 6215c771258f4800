/*
 * Android screen that reads and writes a flight controller's filter, advanced PID,
 * loop-timing/motor and sensor settings over MSP. Each resume and each Read menu tap queues four
 * GET requests, and EZMSPExecuted_ copies the decoded values from app.mspProtocol's config objects
 * into the views as each reply arrives. EZSend_MSP_SET_Requests_after_SaveSettings builds SET
 * payloads from the views, plus some values kept from the last reply, then queues an EEPROM write
 * and a reboot and re-reads everything three seconds later. The swipe refresh indicator is turned
 * on by a save and turned off by the next filter-config reply.
 */
package com.daldarel.multiwii.ezgui.cleanflight;

import android.annotation.TargetApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.helpers.EZGUIActivity;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.helpers.NumberPickerNew;

import java.util.ArrayList;
import java.util.List;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ADVANCED_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FILTER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_PID_ADVANCED;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_REBOOT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SENSOR_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_ADVANCED_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_FILTER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_PID_ADVANCED;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_SENSOR_CONFIG;

/**
 * Configuration page whose view contents mirror the board state held in app.mspProtocol.
 */
public class Config2Activity extends EZGUIActivity {
    Spinner ESCMotorProtocolS;
    Spinner PIDLoopTimeFreqS;
    Spinner GyroUpdateFrequencyS;
    /**
     * Labels for the PID loop spinner, rebuilt in place whenever the gyro update rate changes, so
     * the adapter built on this same list sees the new entries.
     */
    List<String> PIDLooptimeFrequencesList = new ArrayList<>();
    /**
     * One picker instance serves as the click handler for every numeric field on the page.
     */
    NumberPickerNew numberPickerNew;
    ArrayAdapter<String> PIDLooptimeFrequencesAdapter;

    @Override
    public void EZonCreate_() {
        setContentView(R.layout.activity_config2);
        super.EZonCreate_();
        this.getSupportActionBar().setTitle(getString(R.string.configuration_2));
        // Created before any listener is attached, because each numeric field below registers this
        // same instance.
        this.numberPickerNew = new NumberPickerNew(this);
        ((TextView) findViewById(R.id.Gyro_soft_lowpass_freq)).setOnClickListener(numberPickerNew);

        ((TextView) findViewById(R.id.Gyro_Notch_filter_freq)).setOnClickListener(numberPickerNew);
        ((TextView) findViewById(R.id.Gyro_Notch_filter_cutoff_freq)).setOnClickListener(numberPickerNew);

        ((TextView) findViewById(R.id.D_term_lowpass_freq)).setOnClickListener(numberPickerNew);

        ((TextView) findViewById(R.id.D_term_Notch_filter_freq)).setOnClickListener(numberPickerNew);
        ((TextView) findViewById(R.id.D_term_Notch_cutoff_freq)).setOnClickListener(numberPickerNew);

        ((TextView) findViewById(R.id.Yaw_lowpass_filter_freq)).setOnClickListener(numberPickerNew);

        findViewById(R.id.P_setpoint_weight).setOnClickListener(numberPickerNew);
        findViewById(R.id.D_setpoint_weight).setOnClickListener(numberPickerNew);

        // Enabled or disabled by the separate-PWM-speed switch listener further down.
        findViewById(R.id.MotorPWMFrequency).setOnClickListener(numberPickerNew);

        // Stored in the inherited field so SetSwipeLayout can show and hide the refresh indicator.
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        GyroUpdateFrequencyS = (Spinner) findViewById(R.id.spinnerGyroUpdateFrequency);

        PIDLoopTimeFreqS = (Spinner) findViewById(R.id.spinnerPIDlooptimeFrequency);

        ESCMotorProtocolS = (Spinner) findViewById(R.id.spinnerESCMotorProtocol);

        // Bound to the mutable list rather than a copy, so clearing and refilling the list plus
        // notifyDataSetChanged updates the spinner.
        PIDLooptimeFrequencesAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, PIDLooptimeFrequencesList);

        PIDLoopTimeFreqS.setAdapter(PIDLooptimeFrequencesAdapter);

        GyroUpdateFrequencyS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PIDLooptimeFrequencesList.clear();
                for (int i = 1; i <= 8; i++) {
                    // Rate is 8 kHz divided by the gyro denominator times i: gyro position 0 gives
                    // 8, 4, 2.67 ... 1 KHz, and position 1 with i = 3 gives 8/6 = "1.33KHz".
                    PIDLooptimeFrequencesList.add(Functions.FormatFloat(8F / ((position + 1) * i), 2) + "KHz");
                }
                PIDLooptimeFrequencesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ((Switch) findViewById(R.id.SwitchMotorPWMSpeedSeparatedFromPIDspeed)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((TextView) findViewById(R.id.MotorPWMFrequency)).setEnabled(isChecked);
            }
        });
    }

    @Override
    public void EZonResume_() {
        super.EZonResume_();
        // Every return to the screen refreshes all four settings groups from the board.
        EZSend_MSP_GET_Requests();
    }

    @Override
    public void EZonPause_() {
        super.EZonPause_();
    }

    @Override
    public void EZLoopRun() {
        super.EZLoopRun();
    }

    @Override
    public void EZSend_MSP_GET_Requests() {
        super.EZSend_MSP_GET_Requests();
        // All four reads use the highest repeat priority; their replies arrive separately and are
        // handled case by case in EZMSPExecuted_.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_FILTER_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_PID_ADVANCED, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_ADVANCED_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_SENSOR_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
    }

    @Override
    public void EZSaveSettingsMSP() {
        super.EZSaveSettingsMSP();
    }

    @Override
    public void EZSend_MSP_SET_Requests_after_SaveSettings() {
        super.EZSend_MSP_SET_Requests_after_SaveSettings();

        // One payload object is reused for every frame, so it is cleared before each new frame is
        // built.
        Payload pl = new Payload();
        pl.clear();
        // The gyro low-pass value is packed as one byte and the next two as 16-bit values; the
        // field order and widths form the frame layout, so they must not be reordered.
        pl.add8(GetTextTV(R.id.Gyro_soft_lowpass_freq));
        pl.add16(GetTextTV(R.id.D_term_lowpass_freq));
        pl.add16(GetTextTV(R.id.Yaw_lowpass_filter_freq));
        if (app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120)) {
            pl.add16(GetTextTV(R.id.Gyro_Notch_filter_freq));
            pl.add16(GetTextTV(R.id.Gyro_Notch_filter_cutoff_freq));
            pl.add16(GetTextTV(R.id.D_term_Notch_filter_freq));
            pl.add16(GetTextTV(R.id.D_term_Notch_cutoff_freq));
        }
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_FILTER_CONFIG, pl, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        pl.clear();
        // The whole advanced-PID frame is skipped on other firmware, so nothing is sent for it
        // there.
        if (app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120)) {
            // Fields without a view on this page are written back with the values from the last
            // MSP_PID_ADVANCED reply, so a write keeps whatever the board reported.
            pl.add16(app.mspProtocol.pidAux.rollPitchItermIgnoreRate);
            pl.add16(app.mspProtocol.pidAux.yawItermIgnoreRate);
            pl.add16(app.mspProtocol.pidAux.yaw_p_limit);
            pl.add8(app.mspProtocol.pidAux.deltaMethod);
            pl.add8(((Switch) findViewById(R.id.VbatPIDcompensationSwitch)).isChecked() ? 1 : 0);
            pl.add8(GetTextTV(R.id.P_setpoint_weight));
            pl.add8(GetTextTV(R.id.D_setpoint_weight));
            pl.add8(app.mspProtocol.pidAux.toleranceBand);
            pl.add8(app.mspProtocol.pidAux.toleranceBandReduction);
            pl.add8(app.mspProtocol.pidAux.itermThrottleGain);
            pl.add16(app.mspProtocol.pidAux.rateAccelLimitPitchRoll);
            pl.add16(app.mspProtocol.pidAux.yawRateAccelLimit);
            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_PID_ADVANCED, pl, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        }

        pl.clear();
        if (app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120)) {
            pl.add8(GyroUpdateFrequencyS.getSelectedItemPosition() + 1);
            pl.add8(PIDLoopTimeFreqS.getSelectedItemPosition() + 1);
            pl.add8(((Switch) findViewById(R.id.SwitchMotorPWMSpeedSeparatedFromPIDspeed)).isChecked() ? 1 : 0);
            pl.add8(ESCMotorProtocolS.getSelectedItemPosition());
            pl.add16(GetTextTV(R.id.MotorPWMFrequency));
            Log.i("ccc", "EZSend_MSP_SET_Requests_after_SaveSettings: " + app.mspProtocol.cleanflightConfig.motor_pwm_rate);

            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_ADVANCED_CONFIG, pl, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        }

        pl.clear();
        pl.add8(((Switch) findViewById(R.id.SwitchACC)).isChecked() ? 0 : 1);
        pl.add8(((Switch) findViewById(R.id.SwitchBaro)).isChecked() ? 0 : 1);
        pl.add8(((Switch) findViewById(R.id.SwitchMag)).isChecked() ? 0 : 1);
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_SENSOR_CONFIG, pl, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));


        // Queued after all SET frames so the persisted settings include them; the reboot follows
        // the write.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_REBOOT, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);

        SetSwipeLayout(true);
        // re-read the settings once the board had time to apply them
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-read refills every view, so the page shows what the board actually stored
                // rather than what was typed.
                EZSend_MSP_GET_Requests();
            }
        }, 3000L);
    }

    @Override
    @TargetApi(14)
    public void EZMSPExecuted_(int MSP) {
        super.EZMSPExecuted_(MSP);
        switch (MSP) {
            case MSP_FILTER_CONFIG:
                // Each reply overwrites the field text and clears its background.
                SetTextTVandClearBackground(app.mspProtocol.cleanflightConfig.gyro_soft_lpf_hz, R.id.Gyro_soft_lowpass_freq);
                SetTextTVandClearBackground(app.mspProtocol.pidAux.dterm_lpf_hz, R.id.D_term_lowpass_freq);
                SetTextTVandClearBackground(app.mspProtocol.pidAux.yaw_lpf_hz, R.id.Yaw_lowpass_filter_freq);
                if (app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120)) {
                    SetTextTVandClearBackground(app.mspProtocol.cleanflightConfig.gyro_soft_notch_hz, R.id.Gyro_Notch_filter_freq);
                    SetTextTVandClearBackground(app.mspProtocol.cleanflightConfig.gyro_soft_notch_cutoff, R.id.Gyro_Notch_filter_cutoff_freq);
                    SetTextTVandClearBackground(app.mspProtocol.pidAux.dterm_notch_hz, R.id.D_term_Notch_filter_freq);
                    SetTextTVandClearBackground(app.mspProtocol.pidAux.dterm_notch_cutoff, R.id.D_term_Notch_cutoff_freq);
                }
                // Only the filter-config reply turns off the refresh indicator; the other three
                // replies leave it as it is.
                SetSwipeLayout(false);
                break;
            case MSP_PID_ADVANCED:
                SetTextTVandClearBackground(app.mspProtocol.pidAux.ptermSetpointWeight, R.id.P_setpoint_weight);
                SetTextTVandClearBackground(app.mspProtocol.pidAux.dtermSetpointWeight, R.id.D_setpoint_weight);
                ((Switch) findViewById(R.id.VbatPIDcompensationSwitch)).setChecked(app.mspProtocol.pidAux.vbatPidCompensation > 0);
                break;
            case MSP_ADVANCED_CONFIG:
                GyroUpdateFrequencyS.setSelection(app.mspProtocol.cleanflightConfig.gyro_sync_denom - 1);
                PIDLoopTimeFreqS.setSelection(app.mspProtocol.cleanflightConfig.pid_process_denom - 1);
                ESCMotorProtocolS.setSelection(app.mspProtocol.cleanflightConfig.motor_pwm_protocol);
                ((Switch) findViewById(R.id.SwitchMotorPWMSpeedSeparatedFromPIDspeed)).setChecked(app.mspProtocol.cleanflightConfig.use_unsyncedPwm > 0);
                SetTextTVandClearBackground(app.mspProtocol.cleanflightConfig.motor_pwm_rate, R.id.MotorPWMFrequency);
                break;
            case MSP_SENSOR_CONFIG:
                ((Switch) findViewById(R.id.SwitchACC)).setChecked(app.mspProtocol.cleanflightConfig.acc_hardware == 0);
                ((Switch) findViewById(R.id.SwitchBaro)).setChecked(app.mspProtocol.cleanflightConfig.baro_hardware == 0);
                ((Switch) findViewById(R.id.SwitchMag)).setChecked(app.mspProtocol.cleanflightConfig.mag_hardware == 0);
                break;
        }
    }

    @Override
    public void EZMSPCRCError_(int MSP) {
        // No page-specific handling; the base class deals with the error.
        super.EZMSPCRCError_(MSP);
    }

    @Override
    public void EZLTMExecuted_(int LTM) {
        super.EZLTMExecuted_(LTM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu provides Read and Write items handled below.
        getMenuInflater().inflate(R.menu.menu_standard_read_write, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to handled; only unrecognised items defer to the base class.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.MenuRead:
                EZSend_MSP_GET_Requests();
                break;
            case R.id.MenuWrite:
                // Writes require the inherited unlocked flag; otherwise only a snackbar is shown
                // and nothing is sent.
                if (unlocked) {
                    EZSaveSettingsMSP();
                } else {
                    ShowFunctionLockedSnackbar();
                }
                break;
            default:
                // Any other item, such as the action bar's own buttons, goes to the base class
                // result.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}

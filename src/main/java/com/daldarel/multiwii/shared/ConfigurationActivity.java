/*
 * Builds a settings screen for a flight controller, reads its configuration over MSP and writes
 * the edited values back. onCreate adds one row per setting to the ParametersView and keeps each
 * row's key in a P_ field. onStart then requests the configuration messages. Replies are decoded
 * in EZMSPFrameReceived into the shared app.mspProtocol objects, and EZMSPExecuted_ copies those
 * objects into the rows and refreshes the view. On save,
 * EZSend_MSP_SET_Requests_after_SaveSettings packs row values, together with stored fields the
 * screen does not edit, into the matching set messages, then requests an EEPROM write and a reboot
 * whose reply schedules a fresh read.
 */
package com.daldarel.multiwii.shared;

import android.os.Bundle;
import android.util.Log;

import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.helpers.EZGUIActivityNG1;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.helpers.ParametersView.ParametersView;
import com.daldarel.multiwii.helpers.ParametersView.ParametersViewItem;
import com.daldarel.multiwii.helpers.ParametersView.ValuesListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ACC_TRIM;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ADVANCED_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ARMING_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BATTERY_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BOARD_ALIGNMENT_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FEATURE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MISC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MIXER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MOTOR_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_NAME;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_REBOOT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RX_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SENSOR_ALIGNMENT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SENSOR_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_ACC_TRIM;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_ADVANCED_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_ARMING_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_BATTERY_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_BOARD_ALIGNMENT_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_FEATURE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MISC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MIXER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MOTOR_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_NAME;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RX_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_SENSOR_ALIGNMENT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_SENSOR_CONFIG;

/**
 * Overrides the EZGUIActivityNG1 hooks for requesting, decoding, applying and saving MSP data.
 * Each override calls the super version before its own work, so any base-class handling runs
 * first.
 */
public class ConfigurationActivity extends EZGUIActivityNG1 {
    /**
     * Each P_ field holds the key string that addViewItem returns for one row. Every later read or
     * write of that row goes through findViewItem with this key. These fields are assigned only in
     * onCreate and stay null until that method has added their rows.
     */
    private String P_MIXER; //Mixer
    private String P_BOARD_ALIGNMENT_ROLL;  //BoardAlignmentRoll,BoardAlignmentPitch,BoardAlignmentYaw
    private String P_BOARD_ALIGNMENT_PITCH;  //BoardAlignmentRoll,BoardAlignmentPitch,BoardAlignmentYaw
    private String P_BOARD_ALIGNMENT_YAW;  //BoardAlignmentRoll,BoardAlignmentPitch,BoardAlignmentYaw
    private String P_GYRO_ALIGNMENT;  //sensorAlignmentConfig_gyro_align
    private String P_ACCEL_ALIGNMENT;  //sensorAlignmentConfig_acc_align
    private String P_MAG_ALIGNMENT;  //sensorAlignmentConfig_mag_align
    /**
     * Both trim rows are filled from app.mspProtocol.imu when an MSP_ACC_TRIM reply has been
     * handled, and are saved in pitch-then-roll order.
     */
    private String P_ACC_TRIM_ROLL;
    private String P_ACC_TRIM_PITCH;
    /**
     * Receiver mode has no config field of its own: it is derived from feature flags 0, 3, 13 and
     * 14, and saving turns exactly one of those four on.
     */
    private String P_RECEIVER_MODE;
    private String P_SERIAL_RECEIVER_PROVIDER;  //rxConfig_serialrx_provider
    /**
     * Mirrors feature flag 15 when read and when saved.
     */
    private String P_RSSI_ADC;
    private String P_ENABLE_GYRO_32KHZ_SAMPLING_MODE;  //gyro_use_32khz
    private String P_GYRO_UPDATE_FREQ;  //gyro_sync_denom
    private String P_PID_LOOP_FREQUENCY;  //pid_process_denom
    private String P_ENABLE_ACCEL;  //acc_hardware
    private String P_ENABLE_BARO;  //baro_hardware
    private String P_ENABLE_MAG;  //mag_hardware
    private String P_AUTO_DISARM_DELAY;  //auto_disarm_delay
    private String P_KILL_SWITCH;  //disarm_kill_switch
    private String P_MIN_CELL_VOLTAGE;  //batteryConfig_vbatmincellvoltage
    private String P_MAX_CELL_VOLTAGE;  //batteryConfig_vbatmaxcellvoltage
    private String P_WARN_CELL_VOLTAGE;  //batteryConfig_vbatwarningcellvoltage
    /**
     * Mirrors feature flag 1, and also decides whether the three cell-voltage rows are visible.
     */
    private String P_VBAT;
    /**
     * Mirrors feature flag 11.
     */
    private String P_CURRENT_METER;
    private String P_CRAFT_NAME;  //craftName
    private String P_ESC_PROTOCOL;  //motor_pwm_protocol
    private String P_MOTOR_PWM_FREQUENCY;  //motor_pwm_rate
    private String P_MOTOR_PWM_SEPARETED;  //use_unsyncedPwm
    private String P_MOTOR_IDLE_THROTTLE_VALUE; //digitalIdleOffsetValue
    /**
     * Mirrors feature flag 4, and also decides whether the auto-disarm delay row is visible.
     */
    private String P_MOTOR_STOP;
    private String P_MINIMUM_THROTTLE;  //minthrottle
    private String P_MAXIMUM_THROTTLE;  //maxthrottle
    private String P_MINIMUM_COMMAND;  //mincommand
    /**
     * From here to P_OSD, each switch mirrors one feature flag; the index used for each is the
     * same in EZMSPExecuted_ and in the save method.
     */
    private String P_LED_STRIP;
    private String P_GPS;
    private String P_CAMERA_ANGLE; //rxConfig_fpvCamAngleDegrees
    private String P_DISPLAY;
    private String P_SONAR;
    private String P_SOFTSERIAL;
    private String P_TELEMETRY;
    private String P_SERVO_TILT;
    private String P_INFLIGHT_ACC_CAL;
    private String P_3D;
    private String P_BLACKBOX;
    private String P_CHANNEL_FORWARDING;
    private String P_TRANSPONDER;
    private String P_AIRMODE;
    private String P_SDCARD;
    private String P_OSD;


    /**
     * Builds every row of the screen and installs the listener that keeps the dependent rows
     * consistent. No controller data is read here; the rows start with placeholder values until
     * the replies requested in onStart are applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run, and getParametersView and the firmware
        // checks below come after it.
        super.onCreate(savedInstanceState);

        Functions.ShowStylizedAlertDialog(this,"May contain bugs","This is completely new part of the app and very little testing has been done. If you find an bug please report to support@configurator.example","OK",null);
        // The supported firmware entries must be registered before isFirmwareSupported is asked
        // just below. NotSupported and Unknown are tested separately, and each shows its own
        // dialog.
        addSupportedFirmware(new SupportedFirmware(FC_Info.SupportedFirmwares.BetaFlight, 1, 31, 1, 36));
        addSupportedFirmware(new SupportedFirmware(FC_Info.SupportedFirmwares.CleanFlight,  1, 31, 1, 36));
        if(isFirmwareSupported()== firmwareSupportedStatus.NotSupported) {
            Functions.ShowStylizedAlertDialog(this,"Firmware may be not supported","Your flight controller firmware may be not supported by this configurator\nMSP API:"+app.mspProtocol.info.FCInfo.getAPI_VERSION_MAJOR()+"."+app.mspProtocol.info.FCInfo.getAPI_VERSION_MINOR(),"OK",null);
            // Records the controller identifier, firmware version and API version on the app's
            // event logger so unsupported setups can be counted.
            app.fabricLogger.logEvent("Unsupported firmware - configurationActivity","firmware",app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER()+" "+app.mspProtocol.info.FCInfo.getFC_firmware_VersionToString()+" API:"+app.mspProtocol.info.FCInfo.getAPI_VersionToString());
        }
        if(isFirmwareSupported()== firmwareSupportedStatus.Unknown) {
            Functions.ShowStylizedAlertDialog(this,"Firmware unknown","Flight controller version is unknown.","OK",null);
        }


        // Clears the view's title and description.
        getParametersView().setTitle("");
        getParametersView().setDescription("");

        //generate and sort mixers
        List<Mixer> mixers = new ArrayList<>();
        // Arguments are the display name, the ID exchanged with the controller, the display
        // position, then two further strings. Example: "Quad X" has ID 3 and position 0, so it is
        // listed first, yet choosing it stores 3.
        mixers.add(new Mixer("Tricopter",1,3,"tricopter","tri"));
        mixers.add(new Mixer("Quad +",2,2,"quad_x","quad_p"));
        mixers.add(new Mixer("Quad X",3,0,"quad_x","quad_x"));
        mixers.add(new Mixer("Bicopter",4,16,"custom","bicopter"));
        mixers.add(new Mixer("Gimbal",5,4,"custom","custom"));
        mixers.add(new Mixer("Y6",6,20,"y6","y6"));
        mixers.add(new Mixer("Hex +",7,5,"hex_plus","hex_p"));
        mixers.add(new Mixer("Flying Wing",8,10,"custom","flying_wing"));
        mixers.add(new Mixer("Y4",9,19,"y4","y4"));
        mixers.add(new Mixer("Hex X",10,6,"hex_x","hex_x"));
        mixers.add(new Mixer("Octo X8",11,21,"custom","octo_x8"));
        mixers.add(new Mixer("Octo Flat +",12,8,"custom","octo_flat_p"));
        mixers.add(new Mixer("Octo Flat X",13,9,"custom","octo_flat_x"));
        mixers.add(new Mixer("Airplane",14,11,"custom","airplane"));
        mixers.add(new Mixer("Heli 120",15,12,"custom","custom"));
        mixers.add(new Mixer("Heli 90",16,13,"custom","custom"));
        mixers.add(new Mixer("V-tail Quad",17,17,"quad_vtail","vtail_quad"));
        mixers.add(new Mixer("Hex H",18,7,"custom","custom"));
        mixers.add(new Mixer("PPM to SERVO",19,22,"custom","custom"));
        mixers.add(new Mixer("Dualcopter",20,15,"custom","custom"));
        mixers.add(new Mixer("Singlecopter",21,14,"custom","custom"));
        mixers.add(new Mixer("A-tail Quad",22,18,"quad_atail","atail_quad"));
        mixers.add(new Mixer("Custom",23,23,"custom","custom"));
        mixers.add(new Mixer("Custom Airplane",24,24,"custom","custom"));
        mixers.add(new Mixer("Custom Tricopter",25,25,"custom","custom"));
        mixers.add(new Mixer("Quad X 1234",26,1,"quad_x","quad_x_1234"));

        // Orders the list by position ascending. Subtracting positions cannot overflow because
        // every position here lies between 0 and 25.
        Collections.sort(mixers, new Comparator<Mixer>(){
            @Override
            public int compare(Mixer o1, Mixer o2) {
                return (o1.getPos()-o2.getPos());
            }
        });

        // Each entry is labelled with the mixer name and carries the mixer ID as its value. The
        // spinner's selected value is therefore the ID that MSP_MIXER_CONFIG reads and
        // MSP_SET_MIXER_CONFIG writes, whatever the display order.
        List<ValuesListView> MixersItems = new ArrayList<>();
        for (Mixer m : mixers) {
            MixersItems.add(new ValuesListView(m.getName(),m.getID()));
        }

        // The section heading string starts the "Mixer" group.
        P_MIXER=getParametersView().addViewItem(new ParametersViewItem("P_MIXER", ParametersViewItem.Type.Spinner, "Mixer", "", MixersItems,-1,"Mixer"));


        // Three integer rows in degrees. They are filled from BoardAlignmentRoll, Pitch and Yaw,
        // and saved as three 16-bit values in the same roll, pitch, yaw order in which they were
        // read.
        P_BOARD_ALIGNMENT_ROLL=getParametersView().addViewItem(new ParametersViewItem("A_ROLL", ParametersViewItem.Type.Integer, "Roll degrees", "",0,"Board Alignment"));
        P_BOARD_ALIGNMENT_PITCH=getParametersView().addViewItem(new ParametersViewItem("A_PITCH", ParametersViewItem.Type.Integer, "Pitch degrees", "",0,null));
        P_BOARD_ALIGNMENT_YAW=getParametersView().addViewItem(new ParametersViewItem("A_YAW", ParametersViewItem.Type.Integer, "Yaw degrees", "",0,null));

        // One list is shared by the gyro, accel and mag spinners. Values 0 to 8 are the ones
        // MSP_SENSOR_ALIGNMENT reads and the set message writes back, one byte per sensor.
        List<ValuesListView> sensorsAlignmentItems = new ArrayList<>();
        sensorsAlignmentItems.add(new ValuesListView("Default", 0));
        sensorsAlignmentItems.add(new ValuesListView("CW 0°", 1));
        sensorsAlignmentItems.add(new ValuesListView("CW 90°", 2));
        sensorsAlignmentItems.add(new ValuesListView("CW 180°", 3));
        sensorsAlignmentItems.add(new ValuesListView("CW 270°", 4));
        sensorsAlignmentItems.add(new ValuesListView("CW 0° flip", 5));
        sensorsAlignmentItems.add(new ValuesListView("CW 90° flip", 6));
        sensorsAlignmentItems.add(new ValuesListView("CW 180° flip", 7));
        sensorsAlignmentItems.add(new ValuesListView("CW 270° flip", 8));

        P_GYRO_ALIGNMENT=getParametersView().addViewItem(new ParametersViewItem("P_GYRO_ALIGNMENT", ParametersViewItem.Type.Spinner, "Gyro alignment", "", sensorsAlignmentItems,-1,"Sensors Alignment"));
        P_ACCEL_ALIGNMENT=getParametersView().addViewItem(new ParametersViewItem("P_ACCEL_ALIGNMENT", ParametersViewItem.Type.Spinner, "Accel alignment", "", sensorsAlignmentItems,-1,null));
        P_MAG_ALIGNMENT=getParametersView().addViewItem(new ParametersViewItem("P_MAG_ALIGNMENT", ParametersViewItem.Type.Spinner, "Mag alignment", "", sensorsAlignmentItems,-1,null));

        // Plain integer rows. They are sent back as 16-bit values, pitch first, in
        // MSP_SET_ACC_TRIM.
        P_ACC_TRIM_ROLL=getParametersView().addViewItem(new ParametersViewItem("P_ACC_TRIM_ROLL", ParametersViewItem.Type.Integer, "Accelerometer Roll trim", "",0,"Accelerometer trim"));
        P_ACC_TRIM_PITCH=getParametersView().addViewItem(new ParametersViewItem("P_ACC_TRIM_PITCH", ParametersViewItem.Type.Integer, "Accelerometer PItch trim", "",0,null));

        // These values are never sent directly. On save each maps to one feature flag: 0 to flag
        // 0, 1 to flag 3, 2 to flag 13 and 3 to flag 14. For example, choosing 2 turns flag 13 on
        // and flags 0, 3 and 14 off.
        List<ValuesListView> receiverModes = new ArrayList<>();
        receiverModes.add(new ValuesListView("PPM RX input", 0));
        receiverModes.add(new ValuesListView("Serial based receiver (SPEKSAT, SBUS, SUMD)", 1));
        receiverModes.add(new ValuesListView("PWM RX input (one wire per channel)", 2));
        receiverModes.add(new ValuesListView("MSP RX input (control via MSP port)", 3));
        P_RECEIVER_MODE=getParametersView().addViewItem(new ParametersViewItem("P_RECEIVER_MODE", ParametersViewItem.Type.Spinner, "Receiver mode", "", receiverModes,-1,"Receiver"));

        // The value is the provider byte that starts MSP_RX_CONFIG and is written back at that
        // position. ItemValueChanged shows the row only while receiver mode 1 is selected.
        List<ValuesListView> serialRXtypes = new ArrayList<>();
        serialRXtypes.add(new ValuesListView("SPEKTRUM1024", 0));
        serialRXtypes.add(new ValuesListView("SPEKTRUM2048", 1));
        serialRXtypes.add(new ValuesListView("SBUS", 2));
        serialRXtypes.add(new ValuesListView("SUMD", 3));
        serialRXtypes.add(new ValuesListView("SUMH", 4));
        serialRXtypes.add(new ValuesListView("XBUS_MODE_B", 5));
        serialRXtypes.add(new ValuesListView("XBUS_MODE_B_RJ01", 6));
        serialRXtypes.add(new ValuesListView("IBUS", 7));
        serialRXtypes.add(new ValuesListView("JETIEXBUS", 8));
        serialRXtypes.add(new ValuesListView("CRSF", 9));
        serialRXtypes.add(new ValuesListView("SRXL", 10));
        P_SERIAL_RECEIVER_PROVIDER=getParametersView().addViewItem(new ParametersViewItem("P_SERIAL_RECEIVER_PROVIDER", ParametersViewItem.Type.Spinner, "Serial Receiver Provider", "", serialRXtypes,-1,null));

        // Switch mirroring feature flag 15.
        P_RSSI_ADC=getParametersView().addViewItem(new ParametersViewItem("P_RSSI_ADC", ParametersViewItem.Type.Switch, "Analog RSSI input", "", false,null));


        // This switch picks 32 or 8 as the base frequency for the gyro and PID lists in
        // ItemValueChanged. It is saved as 1 or 0 in MSP_SET_ADVANCED_CONFIG and set on read when
        // gyro_use_32khz equals 1.
        P_ENABLE_GYRO_32KHZ_SAMPLING_MODE=getParametersView().addViewItem(new ParametersViewItem("P_ENABLE_GYRO_32KHZ_SAMPLING_MODE", ParametersViewItem.Type.Switch, "Enable gyro 32kHz sampling mode", "Make sure your FC is able to operate at these speeds! Check CPU and cycletime stability. Changing this may require PID re-tuning. TIP: Disable Accelerometer and other sensors to gain more performance.", false,"System configuration"));

        // The list starts with the 8 kHz base: 32 entries, where value i is labelled 8/i kHz. For
        // example, value 1 shows "8.0 kHz" and value 4 shows "2.0 kHz".
        List<ValuesListView> gyroUpdateFreqItems = generateUpdateFrequencyItems(8);
        P_GYRO_UPDATE_FREQ=getParametersView().addViewItem(new ParametersViewItem("P_GYRO_UPDATE_FREQ", ParametersViewItem.Type.Spinner, "Gyro update frequency", "", gyroUpdateFreqItems,-1,null));

        // The PID base is the gyro base divided by the gyro spinner's current value. At this point
        // no settings have arrived, so the list only holds until ItemValueChanged rebuilds it.
        List<ValuesListView> PIDloopFrequencies = generatePIDFrequencyItems(8 / getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).getSelectedSpinnerValue());

        // Entries carry denominators 1 to 16, so pid_process_denom selects by value.
        P_PID_LOOP_FREQUENCY=getParametersView().addViewItem(new ParametersViewItem("P_PID_LOOP_FREQUENCY", ParametersViewItem.Type.Spinner, "PID loop frequency", "", PIDloopFrequencies,-1,null));

        // The three sensor switches are stored inverted on the wire: a hardware value of 0 turns
        // the switch on, and an enabled switch is saved as 0.
        P_ENABLE_ACCEL=getParametersView().addViewItem(new ParametersViewItem("P_ENABLE_ACCEL", ParametersViewItem.Type.Switch, "Enable Accelerometer", "", false,null));
        P_ENABLE_BARO=getParametersView().addViewItem(new ParametersViewItem("P_ENABLE_BARO", ParametersViewItem.Type.Switch, "Enable Barometer", "", false,null));
        P_ENABLE_MAG=getParametersView().addViewItem(new ParametersViewItem("P_ENABLE_MAG", ParametersViewItem.Type.Switch, "Enable Magnetometer", "", false,null));

        // Values 0 to 9 are read and written as motor_pwm_protocol. ItemValueChanged treats values
        // above 4 as digital protocols and swaps which motor rows are visible.
        List<ValuesListView> escprotocols = new ArrayList<>();
        escprotocols.add(new ValuesListView("PWM", 0));
        escprotocols.add(new ValuesListView("ONESHOT125", 1));
        escprotocols.add(new ValuesListView("ONESHOT42", 2));
        escprotocols.add(new ValuesListView("MULTISHOT", 3));
        escprotocols.add(new ValuesListView("BRUSHED", 4));
        escprotocols.add(new ValuesListView("DSHOT150", 5));
        escprotocols.add(new ValuesListView("DSHOT300", 6));
        escprotocols.add(new ValuesListView("DSHOT600", 7));
        escprotocols.add(new ValuesListView("DSHOT1200", 8));
        escprotocols.add(new ValuesListView("PROSHOT1000", 9));
        P_ESC_PROTOCOL=getParametersView().addViewItem(new ParametersViewItem("P_ESC_PROTOCOL", ParametersViewItem.Type.Spinner, "ESC protocol", "", escprotocols,-1,"ESC/Motor Features"));

        // Saved as use_unsyncedPwm 1 or 0. It also decides whether the PWM frequency row is
        // visible.
        P_MOTOR_PWM_SEPARETED=getParametersView().addViewItem(new ParametersViewItem("P_MOTOR_PWM_SEPARETED", ParametersViewItem.Type.Switch, "Motor PWM speed separated from PID speed", "", false,null));
        // Sent as a 16-bit value. It is hidden unless separated PWM is on and the protocol is
        // analog.
        P_MOTOR_PWM_FREQUENCY=getParametersView().addViewItem(new ParametersViewItem("P_MOTOR_PWM_FREQUENCY", ParametersViewItem.Type.Integer, "Motor PWM frequency", "", 0,null));
        P_MOTOR_STOP=getParametersView().addViewItem(new ParametersViewItem("P_MOTOR_STOP", ParametersViewItem.Type.Switch, "Motor Stop", "", false,null));
        // Sent as a single byte in MSP_SET_ARMING_CONFIG. It is shown only while the Motor Stop
        // switch is on.
        P_AUTO_DISARM_DELAY=getParametersView().addViewItem(new ParametersViewItem("P_AUTO_DISARM_DELAY", ParametersViewItem.Type.Integer, "Disarm motors after set delay [seconds](Requires MOTOR STOP feature)", "", 0,null));
        // Read as on only when disarm_kill_switch equals 1, and saved as 1 or 0.
        P_KILL_SWITCH=getParametersView().addViewItem(new ParametersViewItem("P_KILL_SWITCH", ParametersViewItem.Type.Switch, "Disarm motors regardless throttle value (When arming via AUX channel)", "", false,null));
        // Shown in percent but carried in hundredths. For example, 550 on the wire reads as 5.5,
        // and 5.5 saves as 550. It is shown only for digital protocols.
        P_MOTOR_IDLE_THROTTLE_VALUE=getParametersView().addViewItem(new ParametersViewItem("P_MOTOR_IDLE_THROTTLE_VALUE", ParametersViewItem.Type.Float, "Motor idle throttle value [percent]", "", 0,null));
        // The three throttle rows go to MSP_SET_MOTOR_CONFIG on API 1.33 or newer and to
        // MSP_SET_MISC otherwise. All three are hidden for digital protocols.
        P_MINIMUM_THROTTLE=getParametersView().addViewItem(new ParametersViewItem("P_MINIMUM_THROTTLE", ParametersViewItem.Type.Integer, "Minimum throttle (Lowest ESC value when armed)", "", 0,null));
        P_MAXIMUM_THROTTLE=getParametersView().addViewItem(new ParametersViewItem("P_MAXIMUM_THROTTLE", ParametersViewItem.Type.Integer, "Maximum throttle (Highest ESC value when armed)", "", 0,null));
        P_MINIMUM_COMMAND=getParametersView().addViewItem(new ParametersViewItem("P_MINIMUM_COMMAND", ParametersViewItem.Type.Integer, "Minimum command (ESC value when disarmed)", "", 0,null));

        P_VBAT=getParametersView().addViewItem(new ParametersViewItem("P_VBAT", ParametersViewItem.Type.Switch, "VBAT Battery voltage monitoring", "", false,"Battery voltage"));
        // Cell voltages are shown in volts but carried in tenths: a stored 35 shows 3.5, and 3.5
        // saves as 35. These rows are hidden while VBAT is off.
        P_MIN_CELL_VOLTAGE=getParametersView().addViewItem(new ParametersViewItem("P_MIN_CELL_VOLTAGE", ParametersViewItem.Type.Float, "Minimum cell voltage", "", 0,null));
        P_MAX_CELL_VOLTAGE=getParametersView().addViewItem(new ParametersViewItem("P_MAX_CELL_VOLTAGE", ParametersViewItem.Type.Float, "Maximum cell voltage", "", 0,null));
        P_WARN_CELL_VOLTAGE=getParametersView().addViewItem(new ParametersViewItem("P_WARN_CELL_VOLTAGE", ParametersViewItem.Type.Float, "Warning cell voltage", "", 0,null));

        // Switch mirroring feature flag 11.
        P_CURRENT_METER=getParametersView().addViewItem(new ParametersViewItem("P_CURRENT_METER", ParametersViewItem.Type.Switch, "CURRENT_METER Battery current monitoring", "", false,"Current sensor"));

        // Filled from the MSP_NAME payload and saved one byte per character.
        P_CRAFT_NAME=getParametersView().addViewItem(new ParametersViewItem("P_CRAFT_NAME", ParametersViewItem.Type.String, "Craft name", "", "","Misc"));
        // Comes from the last byte of MSP_RX_CONFIG and is written back as the last byte of the
        // set message.
        P_CAMERA_ANGLE=getParametersView().addViewItem(new ParametersViewItem("P_CAMERA_ANGLE", ParametersViewItem.Type.Integer, "FPV camera angle [degrees]", "", 0,null));

        // Each switch in this group mirrors one feature flag, read in the MSP_FEATURE case and
        // written into the feature mask on save.
        P_GPS=getParametersView().addViewItem(new ParametersViewItem("P_GPS", ParametersViewItem.Type.Switch, "GPS", "", false,"Other features"));
        P_3D=getParametersView().addViewItem(new ParametersViewItem("P_3D", ParametersViewItem.Type.Switch, "3D", "", false,null));
        P_INFLIGHT_ACC_CAL=getParametersView().addViewItem(new ParametersViewItem("P_INFLIGHT_ACC_CAL", ParametersViewItem.Type.Switch, "INFLIGHT_ACC_CAL", "", false,null));
        P_SERVO_TILT=getParametersView().addViewItem(new ParametersViewItem("P_SERVO_TILT", ParametersViewItem.Type.Switch, "SERVO_TILT", "", false,null));
        P_SOFTSERIAL=getParametersView().addViewItem(new ParametersViewItem("P_SOFTSERIAL", ParametersViewItem.Type.Switch, "SOFTSERIAL", "", false,null));
        P_SONAR=getParametersView().addViewItem(new ParametersViewItem("P_SONAR", ParametersViewItem.Type.Switch, "SONAR", "", false,null));
        P_TELEMETRY=getParametersView().addViewItem(new ParametersViewItem("P_TELEMETRY", ParametersViewItem.Type.Switch, "TELEMETRY", "", false,null));
        P_LED_STRIP=getParametersView().addViewItem(new ParametersViewItem("P_LED_STRIP", ParametersViewItem.Type.Switch, "LED_STRIP", "", false,null));
        P_DISPLAY=getParametersView().addViewItem(new ParametersViewItem("P_DISPLAY", ParametersViewItem.Type.Switch, "DISPLAY", "", false,null));
        P_BLACKBOX=getParametersView().addViewItem(new ParametersViewItem("P_BLACKBOX", ParametersViewItem.Type.Switch, "BLACKBOX", "", false,null));
        P_CHANNEL_FORWARDING=getParametersView().addViewItem(new ParametersViewItem("P_CHANNEL_FORWARDING", ParametersViewItem.Type.Switch, "CHANNEL_FORWARDING", "", false,null));
        P_TRANSPONDER=getParametersView().addViewItem(new ParametersViewItem("P_TRANSPONDER", ParametersViewItem.Type.Switch, "TRANSPONDER", "", false,null));
        P_AIRMODE=getParametersView().addViewItem(new ParametersViewItem("P_AIRMODE", ParametersViewItem.Type.Switch, "AIRMODE", "", false,null));
        P_SDCARD=getParametersView().addViewItem(new ParametersViewItem("P_SDCARD", ParametersViewItem.Type.Switch, "SDCARD", "", false,null));
        P_OSD=getParametersView().addViewItem(new ParametersViewItem("P_OSD", ParametersViewItem.Type.Switch, "OSD", "", false,null));


        // The button callback is empty. All behaviour lives in ItemValueChanged.
        getParametersView().setParametersViewListener(new ParametersView.ParametersViewListener() {
            @Override
            public void OnButtonClicked(String key) {
            }

            // Runs for a change to any row, whatever the key. It recomputes both frequency lists
            // and every dependent visibility from scratch rather than only what the changed row
            // affects.
            @Override
            public void ItemValueChanged(String key) {
                 // rebuild frequency lists for the selected gyro sampling base (32 or 8 kHz)
                 getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).getValuesSpinner().clear();
                 // Rebuilds the gyro list on the 32 or 8 base chosen by the switch. For example,
                 // with 32 and value 3 the label becomes 32/3 = 10.67 kHz.
                 getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).setValuesSpinner(generateUpdateFrequencyItems(getParametersView().findViewItem(P_ENABLE_GYRO_32KHZ_SAMPLING_MODE).getValueSwitch()?32:8));

                 getParametersView().findViewItem(P_PID_LOOP_FREQUENCY).getValuesSpinner().clear();
                 // Reads the gyro selection after the line above rebuilt that list, and uses float
                 // division. For example, a 32 base with gyro value 4 gives an 8.0 PID base, so
                 // the entries run 8.0, 4.0, 2.67 and so on down to 0.5 kHz at value 16.
                 getParametersView().findViewItem(P_PID_LOOP_FREQUENCY).setValuesSpinner(generatePIDFrequencyItems((getParametersView().findViewItem(P_ENABLE_GYRO_32KHZ_SAMPLING_MODE).getValueSwitch()?32f:8f) / getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).getSelectedSpinnerValue()));


                 // The provider row is visible only for receiver mode value 1, the serial receiver
                 // entry.
                 getParametersView().findViewItem(P_SERIAL_RECEIVER_PROVIDER).setHidden(getParametersView().findViewItem(P_RECEIVER_MODE).getSelectedSpinnerValue()!= 1);
                 // First pass for the frequency row: it is hidden when the separated-PWM switch is
                 // off. The line that ORs in the protocol test relies on this result, so it must
                 // stay below.
                 getParametersView().findViewItem(P_MOTOR_PWM_FREQUENCY).setHidden(!getParametersView().findViewItem(P_MOTOR_PWM_SEPARETED).getValueSwitch());
                 getParametersView().findViewItem(P_AUTO_DISARM_DELAY).setHidden(!getParametersView().findViewItem(P_MOTOR_STOP).getValueSwitch());
                 // protocols above 4 are digital (DSHOT/PROSHOT)
                 getParametersView().findViewItem(P_MOTOR_PWM_SEPARETED).setHidden((getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue())>4);
                 // Keeps the hidden state set above and also hides the row for protocols above 4.
                 // For example, with the switch on and DSHOT600 (value 7), the first pass shows
                 // the row and this line hides it again.
                 getParametersView().findViewItem(P_MOTOR_PWM_FREQUENCY).setHidden(getParametersView().findViewItem(P_MOTOR_PWM_FREQUENCY).isHidden() || (getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue())>4);
                 // Analog throttle endpoints apply only to protocols 0 to 4, so they disappear for
                 // any digital protocol.
                 getParametersView().findViewItem(P_MINIMUM_THROTTLE).setHidden((getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue())>4);
                 getParametersView().findViewItem(P_MAXIMUM_THROTTLE).setHidden((getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue())>4);
                 getParametersView().findViewItem(P_MINIMUM_COMMAND).setHidden((getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue())>4);
                 // This is the opposite test from the throttle rows: the idle value is shown only
                 // for values 5 and up. For any protocol, exactly one of these two groups is
                 // visible.
                 getParametersView().findViewItem(P_MOTOR_IDLE_THROTTLE_VALUE).setHidden((getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue())<5);
                 // All three cell-voltage rows follow the VBAT switch together.
                 getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).setHidden(!getParametersView().findViewItem(P_VBAT).getValueSwitch());
                 getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).setHidden(!getParametersView().findViewItem(P_VBAT).getValueSwitch());
                 getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).setHidden(!getParametersView().findViewItem(P_VBAT).getValueSwitch());
            }
        });
    }

    /**
     * Returns 16 entries whose value i is the PID denominator and whose label is baseFrequency/i
     * in kHz. The base is passed as a float so fractional bases such as 2.67 stay exact enough to
     * divide.
     */
    private  List<ValuesListView> generatePIDFrequencyItems(float baseFrequency) {
        List<ValuesListView> list = new ArrayList<>();
        for(int i=1;i<=16;i++) {
            list.add(addDenomOption(i, baseFrequency));
        }
        return list;

    }

    /**
     * Rounds to two decimals by scaling, rounding to int and dividing by 100. For example, a base
     * of 8 with i = 3 gives 266.67, which rounds to 267 and shows "2.67 kHz". Whole results keep a
     * ".0", as in "8.0 kHz".
     */
    private ValuesListView addDenomOption(int i, float baseFreq) {
        return new ValuesListView(String.valueOf(Math.round(baseFreq / i * 100f) / 100f) + " kHz", i);
    }

    /**
     * Same labelling as the PID list but with 32 denominators. The int base is widened to float on
     * the call to addDenomOption.
     */
    private  List<ValuesListView> generateUpdateFrequencyItems(int baseFrequency) {
        List<ValuesListView> list = new ArrayList<>();
        for(int i=1;i<=32;i++) {
            list.add(addDenomOption(i, baseFrequency));
        }
        return list;

    }

    /**
     * Requests the configuration every time the activity starts, so returning to the screen
     * re-reads the controller.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EZSend_MSP_GET_Requests();
    }

    @Override
    public void EZSend_MSP_GET_Requests() {
        super.EZSend_MSP_GET_Requests();
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_MIXER_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_BOARD_ALIGNMENT_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_SENSOR_ALIGNMENT, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_RX_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_FEATURE, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_ADVANCED_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_SENSOR_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_ARMING_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);

        // API 1.33 and newer carry throttle limits in a separate motor config message
        if(FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.BetaFlight,1,33) || FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.CleanFlight,1,33)) {
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_MOTOR_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        }
        else
        {
            // Older APIs carry the throttle limits and cell voltages together in MSP_MISC instead.
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_MISC, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        }
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_ACC_TRIM, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        // Battery configuration is requested only on API 1.33 or newer. Older firmware delivers
        // the cell voltages through MSP_MISC instead.
        if(FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.BetaFlight,1,33) || FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.CleanFlight,1,33))
        {
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_BATTERY_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        }
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_NAME, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
    }

    @Override
    public void EZMSPFrameReceived(MSPDecode.MSPFrame mspFrame) {
        super.EZMSPFrameReceived(mspFrame);
        switch (mspFrame.Message_ID)
        {
            case MSP_NAME:
                // The whole payload is the name, with no length byte or terminator. An empty
                // payload gives an empty name, and new String uses the platform default charset.
                byte [] name = new byte[mspFrame.payload.size()];
                for(int g=0;g<name.length;g++)
                {
                    name[g]=(byte)mspFrame.payload.read8();
                }
                app.mspProtocol.cleanflightConfig.craftName=new String(name);
                break;
            case MSP_BATTERY_CONFIG:
                // The cell voltages arrive in tenths of a volt. The capacity and the two meter
                // sources are kept only so the save can echo them back.
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage = mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage = mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage = mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryCapacity = mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.voltageMeterSource = mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.currentMeterSource = mspFrame.payload.read8();
                break;
            case MSP_BOARD_ALIGNMENT_CONFIG:
                app.mspProtocol.cleanflightConfig.BoardAlignmentRoll=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.BoardAlignmentPitch=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.BoardAlignmentYaw=mspFrame.payload.read16();
                break;
            case MSP_MIXER_CONFIG:
                app.mspProtocol.cleanflightConfig.Mixer=mspFrame.payload.read8();
                // Debug log of the decoded mixer ID.
                Log.d("aaa","EZMSPFrameReceived: mixer "+app.mspProtocol.cleanflightConfig.Mixer);
                break;
            case MSP_RX_CONFIG:
                // All of these fields are stored even though the screen edits only the provider
                // and the camera angle, so that the set message can echo the rest unchanged.
                app.mspProtocol.cleanflightConfig.rxConfig_serialrx_provider=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_maxcheck=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.rxConfig_midrc=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.rxConfig_mincheck=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.rxConfig_spektrum_sat_bind=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.rx_min_usec=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.rx_max_usec=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolation=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolationInterval=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_airModeActivateThreshold=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_protocol=mspFrame.payload.read8();
                // The SPI id is the only 32-bit field in this message.
                app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_id=mspFrame.payload.read32();
                app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_rf_channel_count=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_fpvCamAngleDegrees = mspFrame.payload.read8();
                break;
            case MSP_ARMING_CONFIG:
                // Both values are single bytes. The kill switch is treated as on only when its
                // value is 1.
                app.mspProtocol.cleanflightConfig.auto_disarm_delay=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.disarm_kill_switch=mspFrame.payload.read8();
                break;
            case MSP_ADVANCED_CONFIG:
                // This order is the one the save writes in MSP_SET_ADVANCED_CONFIG, ending with
                // motorPwmInversion, which is echoed back as it was read.
                app.mspProtocol.cleanflightConfig.gyro_sync_denom=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.pid_process_denom=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.use_unsyncedPwm=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.motor_pwm_protocol=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.motor_pwm_rate=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.digitalIdleOffsetValue=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.gyro_use_32khz=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.motorPwmInversion=mspFrame.payload.read8();
                break;
            case MSP_MISC:
                // Older-API layout. The unnamed single-byte reads are discarded only to keep the
                // cursor aligned, and the save writes 0 into those same slots.
                app.mspProtocol.cleanflightConfig.rxConfig_midrc=mspFrame.payload.read16();
                app.mspProtocol.radio.minthrottle=mspFrame.payload.read16();
                app.mspProtocol.radio.maxthrottle=mspFrame.payload.read16();
                app.mspProtocol.radio.mincommand=mspFrame.payload.read16();
                app.mspProtocol.radio.failsafe_throttle=mspFrame.payload.read16();
                app.mspProtocol.cleanflightConfig.gpsConfig_provider=mspFrame.payload.read8();
                mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.gpsConfig_sbasMode=mspFrame.payload.read8();
                mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_rssi_channel=mspFrame.payload.read8();
                mspFrame.payload.read8();
                // Declination arrives in tenths. For example, 25 becomes 2.5f, and the save
                // multiplies it back by 10.
                app.mspProtocol.gps.mag_decliniation=mspFrame.payload.read16()/10.0f;
                mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage = mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage = mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage = mspFrame.payload.read8();
                break;
            case MSP_SENSOR_ALIGNMENT:
                app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_gyro_align=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_acc_align=mspFrame.payload.read8();
                app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_mag_align=mspFrame.payload.read8();
                break;
            case MSP_MOTOR_CONFIG:
                // This holds the same three throttle values that MSP_MISC carries after midrc, so
                // both paths feed the same radio fields.
                app.mspProtocol.radio.minthrottle=mspFrame.payload.read16();
                app.mspProtocol.radio.maxthrottle=mspFrame.payload.read16();
                app.mspProtocol.radio.mincommand=mspFrame.payload.read16();
                break;
            default:
                break;
        }
    }

    @Override
    public void EZMSPExecuted_(int MSP) {
        super.EZMSPExecuted_(MSP);
        switch (MSP)
        {
            case MSP_NAME:
                getParametersView().findViewItem(P_CRAFT_NAME).setValue(app.mspProtocol.cleanflightConfig.craftName);
                break;
            case MSP_BATTERY_CONFIG:
                // Tenths to volts: a stored 35 shows 3.5.
                getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage/10.0f);
                getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage/10.0f);
                getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage/10.0f);
                break;
            case MSP_FEATURE: try {
                // Receiver flags are tested in the order 0, 3, 13, 14, and each match overwrites
                // the selection. If flags 0 and 3 are both set, mode 1 wins.
                if (app.mspProtocol.cleanflightConfig.getFeature(0).State)
                    getParametersView().findViewItem(P_RECEIVER_MODE).setSelectedSpinnerValue(0);
                if (app.mspProtocol.cleanflightConfig.getFeature(3).State)
                    getParametersView().findViewItem(P_RECEIVER_MODE).setSelectedSpinnerValue(1);
                if (app.mspProtocol.cleanflightConfig.getFeature(13).State)
                    getParametersView().findViewItem(P_RECEIVER_MODE).setSelectedSpinnerValue(2);
                if (app.mspProtocol.cleanflightConfig.getFeature(14).State)
                    getParametersView().findViewItem(P_RECEIVER_MODE).setSelectedSpinnerValue(3);

                getParametersView().findViewItem(P_MOTOR_STOP).setValue(app.mspProtocol.cleanflightConfig.getFeature(4).State);
                getParametersView().findViewItem(P_RSSI_ADC).setValue(app.mspProtocol.cleanflightConfig.getFeature(15).State);
                getParametersView().findViewItem(P_CURRENT_METER).setValue(app.mspProtocol.cleanflightConfig.getFeature(11).State);
                getParametersView().findViewItem(P_VBAT).setValue(app.mspProtocol.cleanflightConfig.getFeature(1).State);
                getParametersView().findViewItem(P_GPS).setValue(app.mspProtocol.cleanflightConfig.getFeature(7).State);
                getParametersView().findViewItem(P_3D).setValue(app.mspProtocol.cleanflightConfig.getFeature(12).State);
                getParametersView().findViewItem(P_INFLIGHT_ACC_CAL).setValue(app.mspProtocol.cleanflightConfig.getFeature(2).State);
                getParametersView().findViewItem(P_SERVO_TILT).setValue(app.mspProtocol.cleanflightConfig.getFeature(5).State);
                getParametersView().findViewItem(P_SOFTSERIAL).setValue(app.mspProtocol.cleanflightConfig.getFeature(6).State);
                getParametersView().findViewItem(P_SONAR).setValue(app.mspProtocol.cleanflightConfig.getFeature(9).State);
                getParametersView().findViewItem(P_TELEMETRY).setValue(app.mspProtocol.cleanflightConfig.getFeature(10).State);
                getParametersView().findViewItem(P_LED_STRIP).setValue(app.mspProtocol.cleanflightConfig.getFeature(16).State);
                getParametersView().findViewItem(P_DISPLAY).setValue(app.mspProtocol.cleanflightConfig.getFeature(17).State);
                getParametersView().findViewItem(P_BLACKBOX).setValue(app.mspProtocol.cleanflightConfig.getFeature(19).State);
                getParametersView().findViewItem(P_CHANNEL_FORWARDING).setValue(app.mspProtocol.cleanflightConfig.getFeature(20).State);
                getParametersView().findViewItem(P_TRANSPONDER).setValue(app.mspProtocol.cleanflightConfig.getFeature(21).State);
                getParametersView().findViewItem(P_AIRMODE).setValue(app.mspProtocol.cleanflightConfig.getFeature(22).State);
                getParametersView().findViewItem(P_SDCARD).setValue(app.mspProtocol.cleanflightConfig.getFeature(23).State);
                getParametersView().findViewItem(P_OSD).setValue(app.mspProtocol.cleanflightConfig.getFeature(18).State);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
                break;
            case MSP_BOARD_ALIGNMENT_CONFIG:
                // Board alignment rows take integers through setValueInteger, unlike the other
                // numeric rows.
                getParametersView().findViewItem(P_BOARD_ALIGNMENT_ROLL).setValueInteger(app.mspProtocol.cleanflightConfig.BoardAlignmentRoll);
                getParametersView().findViewItem(P_BOARD_ALIGNMENT_PITCH).setValueInteger(app.mspProtocol.cleanflightConfig.BoardAlignmentPitch);
                getParametersView().findViewItem(P_BOARD_ALIGNMENT_YAW).setValueInteger(app.mspProtocol.cleanflightConfig.BoardAlignmentYaw);
                break;
            case MSP_MIXER_CONFIG:
                getParametersView().findViewItem(P_MIXER).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.Mixer);
                break;
            case MSP_RX_CONFIG:
                // Selects the provider by its byte value, so a value outside 0 to 10 matches no
                // entry.
                getParametersView().findViewItem(P_SERIAL_RECEIVER_PROVIDER).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.rxConfig_serialrx_provider);
                getParametersView().findViewItem(P_CAMERA_ANGLE).setValue(app.mspProtocol.cleanflightConfig.rxConfig_fpvCamAngleDegrees);
                break;
            case MSP_ARMING_CONFIG:
                getParametersView().findViewItem(P_AUTO_DISARM_DELAY).setValue(app.mspProtocol.cleanflightConfig.auto_disarm_delay);
                getParametersView().findViewItem(P_KILL_SWITCH).setValue(app.mspProtocol.cleanflightConfig.disarm_kill_switch == 1);
                break;
            case MSP_REBOOT:
                // reload the settings once the flight controller has restarted
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EZSend_MSP_GET_Requests();
                    }
                }, 3000);
                break;
            case MSP_ADVANCED_CONFIG:
                // Both spinners hold denominators as values, so the stored denominators select
                // entries directly. This works only if the gyro list was built on the base that
                // matches gyro_use_32khz.
                getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.gyro_sync_denom);
                getParametersView().findViewItem(P_PID_LOOP_FREQUENCY).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.pid_process_denom);

                getParametersView().findViewItem(P_ESC_PROTOCOL).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.motor_pwm_protocol);
                getParametersView().findViewItem(P_ENABLE_GYRO_32KHZ_SAMPLING_MODE).setValue(app.mspProtocol.cleanflightConfig.gyro_use_32khz == 1);
                getParametersView().findViewItem(P_MOTOR_PWM_SEPARETED).setValue(app.mspProtocol.cleanflightConfig.use_unsyncedPwm == 1);
                getParametersView().findViewItem(P_MOTOR_PWM_FREQUENCY).setValue(app.mspProtocol.cleanflightConfig.motor_pwm_rate);
                // Converts hundredths back to percent: 550 shows 5.5.
                getParametersView().findViewItem(P_MOTOR_IDLE_THROTTLE_VALUE).setValue(app.mspProtocol.cleanflightConfig.digitalIdleOffsetValue/100.0f);
                break;
            case MSP_SENSOR_CONFIG:
                // a hardware value of 0 means the sensor is enabled
                getParametersView().findViewItem(P_ENABLE_ACCEL).setValue(app.mspProtocol.cleanflightConfig.acc_hardware == 0);
                getParametersView().findViewItem(P_ENABLE_BARO).setValue(app.mspProtocol.cleanflightConfig.baro_hardware == 0);
                getParametersView().findViewItem(P_ENABLE_MAG).setValue(app.mspProtocol.cleanflightConfig.mag_hardware == 0);
                break;
            case MSP_MISC:
                // Older-API path: the throttle and cell-voltage rows are filled from the values
                // decoded out of MSP_MISC.
                getParametersView().findViewItem(P_MINIMUM_THROTTLE).setValue(app.mspProtocol.radio.minthrottle);
                getParametersView().findViewItem(P_MAXIMUM_THROTTLE).setValue(app.mspProtocol.radio.maxthrottle);
                getParametersView().findViewItem(P_MINIMUM_COMMAND).setValue(app.mspProtocol.radio.mincommand);
                getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage/10.0f);
                getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage/10.0f);
                getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage/10.0f);
                break;
            case MSP_SENSOR_ALIGNMENT:
                getParametersView().findViewItem(P_GYRO_ALIGNMENT).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_gyro_align);
                getParametersView().findViewItem(P_ACCEL_ALIGNMENT).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_acc_align);
                getParametersView().findViewItem(P_MAG_ALIGNMENT).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_mag_align);
                break;
            case MSP_MOTOR_CONFIG:
                getParametersView().findViewItem(P_MINIMUM_THROTTLE).setValue(app.mspProtocol.radio.minthrottle);
                getParametersView().findViewItem(P_MAXIMUM_THROTTLE).setValue(app.mspProtocol.radio.maxthrottle);
                getParametersView().findViewItem(P_MINIMUM_COMMAND).setValue(app.mspProtocol.radio.mincommand);
                break;
            case MSP_ACC_TRIM:
                // Trim values are read from the imu object, which is filled before this hook runs.
                // Swipe layout is then turned off.
                getParametersView().findViewItem(P_ACC_TRIM_ROLL).setValue(app.mspProtocol.imu.AccTrimRoll);
                getParametersView().findViewItem(P_ACC_TRIM_PITCH).setValue(app.mspProtocol.imu.AccTrimPitch);
                SetSwipeLayout(false);
                break;
            default:
                break;

        }

        // Runs after every case so the list redraws whatever changed.
        getParametersView().notifyDataSetChanged();
    }

    @Override
    public void EZSend_MSP_SET_Requests_after_SaveSettings() {
        super.EZSend_MSP_SET_Requests_after_SaveSettings();
        // A single Payload is reused and cleared before each new message is built.
        Payload p=new Payload();

        // The mixer ID is the spinner value, not its display position.
        p.add8(getParametersView().findViewItem(P_MIXER).getSelectedSpinnerValue());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_MIXER_CONFIG,p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        p.clear();
        p.add16(getParametersView().findViewItem(P_BOARD_ALIGNMENT_ROLL).getValueInteger());
        p.add16(getParametersView().findViewItem(P_BOARD_ALIGNMENT_PITCH).getValueInteger());
        p.add16(getParametersView().findViewItem(P_BOARD_ALIGNMENT_YAW).getValueInteger());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_BOARD_ALIGNMENT_CONFIG,p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        p.clear();
        p.add8(getParametersView().findViewItem(P_GYRO_ALIGNMENT).getSelectedSpinnerValue());
        p.add8(getParametersView().findViewItem(P_ACCEL_ALIGNMENT).getSelectedSpinnerValue());
        p.add8(getParametersView().findViewItem(P_MAG_ALIGNMENT).getSelectedSpinnerValue());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_SENSOR_ALIGNMENT,p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        p.clear();
        // Only the provider and the camera angle come from rows. Every other field is echoed from
        // the values decoded in MSP_RX_CONFIG, in the same order and widths.
        p.add8(getParametersView().findViewItem(P_SERIAL_RECEIVER_PROVIDER).getSelectedSpinnerValue());
        p.add16(app.mspProtocol.cleanflightConfig.rxConfig_maxcheck);
        p.add16(app.mspProtocol.cleanflightConfig.rxConfig_midrc);
        p.add16(app.mspProtocol.cleanflightConfig.rxConfig_mincheck);
        p.add8(app.mspProtocol.cleanflightConfig.rxConfig_spektrum_sat_bind);
        p.add16(app.mspProtocol.cleanflightConfig.rx_min_usec);
        p.add16(app.mspProtocol.cleanflightConfig.rx_max_usec);
        p.add8(app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolation);
        p.add8(app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolationInterval);
        p.add16(app.mspProtocol.cleanflightConfig.rxConfig_airModeActivateThreshold);
        p.add8(app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_protocol);
        p.add32(app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_id);
        p.add8(app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_rf_channel_count);
        p.add8(getParametersView().findViewItem(P_CAMERA_ANGLE).getValueInteger());

        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_RX_CONFIG,p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        try {
            // Turns on exactly one of the four receiver flags and turns off the other three. The
            // default case leaves the flags as they were read.
            switch (getParametersView().findViewItem(P_RECEIVER_MODE).getSelectedSpinnerValue()) {
                case 0:
                    app.mspProtocol.cleanflightConfig.getFeature(0).State = true;
                    app.mspProtocol.cleanflightConfig.getFeature(3).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(13).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(14).State = false;
                    break;
                case 1:
                    app.mspProtocol.cleanflightConfig.getFeature(0).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(3).State = true;
                    app.mspProtocol.cleanflightConfig.getFeature(13).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(14).State = false;
                    break;
                case 2:
                    app.mspProtocol.cleanflightConfig.getFeature(0).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(3).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(13).State = true;
                    app.mspProtocol.cleanflightConfig.getFeature(14).State = false;
                    break;
                case 3:
                    app.mspProtocol.cleanflightConfig.getFeature(0).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(3).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(13).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(14).State = true;
                    break;
                default:
                    break;
            }

            app.mspProtocol.cleanflightConfig.getFeature(15).State = getParametersView().findViewItem(P_RSSI_ADC).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(4).State = getParametersView().findViewItem(P_MOTOR_STOP).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(1).State = getParametersView().findViewItem(P_VBAT).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(11).State = getParametersView().findViewItem(P_CURRENT_METER).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(7).State = getParametersView().findViewItem(P_GPS).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(12).State = getParametersView().findViewItem(P_3D).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(2).State = getParametersView().findViewItem(P_INFLIGHT_ACC_CAL).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(5).State = getParametersView().findViewItem(P_SERVO_TILT).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(6).State = getParametersView().findViewItem(P_SOFTSERIAL).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(9).State = getParametersView().findViewItem(P_SONAR).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(10).State = getParametersView().findViewItem(P_TELEMETRY).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(16).State = getParametersView().findViewItem(P_LED_STRIP).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(17).State = getParametersView().findViewItem(P_DISPLAY).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(19).State = getParametersView().findViewItem(P_BLACKBOX).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(20).State = getParametersView().findViewItem(P_CHANNEL_FORWARDING).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(21).State = getParametersView().findViewItem(P_TRANSPONDER).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(22).State = getParametersView().findViewItem(P_AIRMODE).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(23).State = getParametersView().findViewItem(P_SDCARD).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(18).State = getParametersView().findViewItem(P_OSD).getValueSwitch();


            p.clear();
            // Splits the mask into four bytes, low byte first. In Java, >> binds tighter than &,
            // so each term is (mask >> n) & 0xFF. For example, 0x00400081 gives 0x81, 0x00, 0x40,
            // 0x00.
            long FeaturesMask = app.mspProtocol.cleanflightConfig.GenerateFeaturesMask();
            p.add8((char) (FeaturesMask & 0xFF));
            p.add8((char) (FeaturesMask >> 8 & 0xFF));
            p.add8((char) (FeaturesMask >> 16 & 0xFF));
            p.add8((char) (FeaturesMask >> 24 & 0xFF));

            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_FEATURE, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        p.clear();
        // Field order and widths match the MSP_ADVANCED_CONFIG decode.
        p.add8(getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).getSelectedSpinnerValue());
        p.add8(getParametersView().findViewItem(P_PID_LOOP_FREQUENCY).getSelectedSpinnerValue());
        p.add8(getParametersView().findViewItem(P_MOTOR_PWM_SEPARETED).getValueSwitch()?1:0);
        p.add8(getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue());
        p.add16(getParametersView().findViewItem(P_MOTOR_PWM_FREQUENCY).getValueInteger());
        // The cast truncates toward zero, so 5.5 percent is sent as 550.
        p.add16((int) (getParametersView().findViewItem(P_MOTOR_IDLE_THROTTLE_VALUE).getValueFloat()*100f));
        p.add8(getParametersView().findViewItem(P_ENABLE_GYRO_32KHZ_SAMPLING_MODE).getValueSwitch()?1:0);
        // motorPwmInversion is not shown on screen and is sent back as it was read.
        p.add8(app.mspProtocol.cleanflightConfig.motorPwmInversion);
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_ADVANCED_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));


        p.clear();
        // Inverted on the wire: an enabled sensor is sent as 0 and a disabled one as 1.
        p.add8(getParametersView().findViewItem(P_ENABLE_ACCEL).getValueSwitch()?0:1);
        p.add8(getParametersView().findViewItem(P_ENABLE_BARO).getValueSwitch()?0:1);
        p.add8(getParametersView().findViewItem(P_ENABLE_MAG).getValueSwitch()?0:1);
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_SENSOR_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));


        p.clear();
        // The delay is packed into one byte.
        p.add8(getParametersView().findViewItem(P_AUTO_DISARM_DELAY).getValueInteger());
        p.add8(getParametersView().findViewItem(P_KILL_SWITCH).getValueSwitch()?1:0);
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_ARMING_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        // The API test matches the one in EZSend_MSP_GET_Requests, so the save writes the message
        // that was read.
        if(FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.BetaFlight,1,33) || FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.CleanFlight,1,33))
        {
            p.clear();
            p.add16(getParametersView().findViewItem(P_MINIMUM_THROTTLE).getValueInteger());
            p.add16(getParametersView().findViewItem(P_MAXIMUM_THROTTLE).getValueInteger());
            p.add16(getParametersView().findViewItem(P_MINIMUM_COMMAND).getValueInteger());
            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_MOTOR_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        }
        else {
            // Rebuilds the MSP_MISC layout field for field, using stored values for the parts the
            // screen does not edit and 0 in the slots the read discarded.
            p.clear();
            p.add16(app.mspProtocol.cleanflightConfig.rxConfig_midrc);
            p.add16(getParametersView().findViewItem(P_MINIMUM_THROTTLE).getValueInteger());
            p.add16(getParametersView().findViewItem(P_MAXIMUM_THROTTLE).getValueInteger());
            p.add16(getParametersView().findViewItem(P_MINIMUM_COMMAND).getValueInteger());
            p.add16(app.mspProtocol.radio.failsafe_throttle);

            p.add8(app.mspProtocol.cleanflightConfig.gpsConfig_provider);
            p.add8(0);
            p.add8(app.mspProtocol.cleanflightConfig.gpsConfig_sbasMode);
            p.add8(0);
            p.add8(app.mspProtocol.cleanflightConfig.rxConfig_rssi_channel);
            p.add8(0);
            // Converts the declination back to tenths: 2.5 becomes 25.
            p.add16((int) (app.mspProtocol.gps.mag_decliniation * 10.0f));
            p.add8(0);

            // Volts to tenths, truncated: 3.5 is sent as 35.
            p.add8((int) ((getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).getValueFloat()*10.0f)));
            p.add8((int) ((getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).getValueFloat()*10.0f)));
            p.add8((int) ((getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).getValueFloat()*10.0f)));
            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_MISC, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        }
        p.clear();
        // Pitch is written before roll, the reverse of the order of the screen rows.
        p.add16(getParametersView().findViewItem(P_ACC_TRIM_PITCH).getValueInteger());
        p.add16(getParametersView().findViewItem(P_ACC_TRIM_ROLL).getValueInteger());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_ACC_TRIM, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        p.clear();
        // Each character becomes one payload byte through add8. An empty name sends an empty
        // payload.
        char [] name = getParametersView().findViewItem(P_CRAFT_NAME).getValueString().toCharArray();
        for(int g=0;g<name.length;g++)
        {
            p.add8(name[g]);
        }
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_NAME, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        p.clear();
        // The battery payload is always built, but it is sent only on API 1.33 or newer; older
        // firmware receives the cell voltages through MSP_SET_MISC.
        p.add8((int) (getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).getValueFloat()*10.0f));
        p.add8((int) (getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).getValueFloat()*10.0f));
        p.add8((int) (getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).getValueFloat()*10.0f));
        p.add16(app.mspProtocol.cleanflightConfig.batteryCapacity);
        p.add8(app.mspProtocol.cleanflightConfig.voltageMeterSource);
        p.add8(app.mspProtocol.cleanflightConfig.currentMeterSource);
        if(FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.BetaFlight,1,33) || FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.CleanFlight,1,33))
            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_BATTERY_CONFIG, p, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        // The EEPROM write follows all set messages. The reboot's reply triggers the delayed
        // reload in EZMSPExecuted_.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_REBOOT, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
    }


    /**
     * One mixer option: the displayed name, the ID exchanged with the controller, the position
     * used for sorting in onCreate, and two further strings.
     */
    private class Mixer {
            private String name;
            private int ID;
            private int pos;
            private String model;
            private String image;

            public Mixer(String name,int ID,int pos, String model,String  image) {
                this.name = name;
                this.ID=ID;
                this.pos=pos;
                this.model = model;
                this.image = image;
            }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }
    }

    /**
     * Holds five integers describing one voltage sensor.
     */
    private class VoltageSensor {
        private int sensorID;
        private int typeOfTheSensor;
        private int vbatScale;
        private int vbatresdivval;
        private int vbatresdivmultiplier;

        public VoltageSensor(int sensorID, int typeOfTheSensor, int vbatScale, int vbatresdivval, int vbatresdivmiltiplier) {
            this.sensorID = sensorID;
            this.typeOfTheSensor = typeOfTheSensor;
            this.vbatScale = vbatScale;
            this.vbatresdivval = vbatresdivval;
            this.vbatresdivmultiplier= vbatresdivmiltiplier;
        }

        public int getSensorID() {
            return sensorID;
        }

        public void setSensorID(int sensorID) {
            this.sensorID = sensorID;
        }

        public int getTypeOfTheSensor() {
            return typeOfTheSensor;
        }

        public void setTypeOfTheSensor(int typeOfTheSensor) {
            this.typeOfTheSensor = typeOfTheSensor;
        }

        public int getVbatScale() {
            return vbatScale;
        }

        public void setVbatScale(int vbatScale) {
            this.vbatScale = vbatScale;
        }

        public int getVbatresdivval() {
            return vbatresdivval;
        }

        public void setVbatresdivval(int vbatresdivval) {
            this.vbatresdivval = vbatresdivval;
        }

        public int getVbatresdivmultiplier() {
            return vbatresdivmultiplier;
        }

        public void setVbatresdivmultiplier(int vbatresdivmultiplier) {
            this.vbatresdivmultiplier = vbatresdivmultiplier;
        }

        @Override
        public String toString() {
            // Joins the five values with labels. For example, VoltageSensor(1,2,3,4,5) gives "
            // id:1  type:2  vbat scale:3  resdivval:4  miltiplier:5 ".
            return " id:"+String.valueOf(getSensorID())+"  type:"+String.valueOf(getTypeOfTheSensor())+"  vbat scale:"+String.valueOf(getVbatScale())+"  resdivval:"+String.valueOf(getVbatresdivval())+"  miltiplier:"+String.valueOf(getVbatresdivmultiplier())+" ";
        }
    }

}

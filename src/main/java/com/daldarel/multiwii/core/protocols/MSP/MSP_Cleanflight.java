/*
 * Turns MSP reply frames from Cleanflight-family flight controllers into the shared model objects
 * inherited from ProtocolMainClass (info, gps, imu, radio, battery, pidAux, cleanflightConfig,
 * motors_Servos), and schedules which requests are polled. SendStandardRequests is called
 * repeatedly while connected: with periodicalIndex at -1 it sends a one-time identification and
 * configuration batch, otherwise it sends a fixed request set plus one rotating entry. Replies
 * arrive in evaluateCommand, which reads each payload field by field in wire order and then
 * notifies MSP listeners. An MSP_IDENT reply calls prepareRequests to rebuild the lists from the
 * current sensor flags, firmware and mixer, and an MSP_BOXNAMES reply calls init to resize the
 * flight-mode flags. The SendRequest methods build little-endian payloads as lists of chars that
 * mirror the decoded layouts.
 */
package com.daldarel.multiwii.core.protocols.MSP;

import android.util.Log;

import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.app.FabricLogger;
import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.core.FC.FC_GPS;
import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.FC.FC_Mode;
import com.daldarel.multiwii.core.FC.FC_Radio;
import com.daldarel.multiwii.core.FC.FC_UART;
import com.daldarel.multiwii.core.common.WaypointNav;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_3D;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ACC_CALIBRATION;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ACC_TRIM;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ADVANCED_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ALTITUDE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ANALOG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_API_VERSION;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ARMING_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ATTITUDE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BATTERY_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BOARD_ALIGNMENT_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BOARD_INFO;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BOXIDS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BOXNAMES;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BUILD_INFO;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_CF_SERIAL_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_COMP_GPS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_CURRENT_METER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_DATAFLASH_READ;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_DATAFLASH_SUMMARY;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FAILSAFE_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FC_VARIANT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FC_VERSION;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FEATURE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FILTER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_GPSSTATISTICS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_GPSSVINFO;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_IDENT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_INAV_PID;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_LOOP_TIME;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MAG_CALIBRATION;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MISC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MIXER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MODE_RANGES;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MOTOR;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MOTOR_PINS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_NAV_STATUS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_PID;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_PIDNAMES;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_PID_ADVANCED;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_PID_CONTROLLER;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RADIO;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RAW_GPS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RAW_IMU;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RC_DEADBAND;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RC_TUNING;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_REBOOT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RX_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RX_MAP;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SELECT_SETTING;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SENSOR_ALIGNMENT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SENSOR_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SENSOR_STATUS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SERVO;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SERVO_CONF;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_ADVANCED_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_ARMING_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_BATTERY_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_BOARD_ALIGNMENT_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_CF_SERIAL_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_CURRENT_METER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_FEATURE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_FILTER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MISC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MIXER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MODE_RANGE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MOTOR;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_PID;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_PID_ADVANCED;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RAW_GPS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RAW_RC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RC_DEADBAND;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RC_TUNING;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RX_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RX_MAP;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_SENSOR_ALIGNMENT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_SENSOR_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_WP;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_STATUS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_STATUS_EX;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_TRANSPONDER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_UID;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_WP;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_WP_GETINFO;

/**
 * MSP decoding and request scheduling for this protocol. periodicalIndex drives the polling rotation.
 */
public class MSP_Cleanflight extends ProtocolMainClass {
    /**
     * Rotation cursor for SendStandardRequests. -1 means the one-time batch goes out on the next
     * tick; 0 up to requestsPeriodical.length-1 selects the rotating request. The initializer sets
     * -1, but the constructor's prepareRequests call sets it to 0. It returns to -1 through
     * ZeroConnection or when the detected protocol is not MSP.
     */
    private int periodicalIndex = -1;
    @Deprecated
    ArrayList<Character> payload = new ArrayList<>();
    /**
     * Message IDs sent together at the highest priority while periodicalIndex is -1; filled by
     * prepareRequests.
     */
    private int[] requestsOnce;
    /**
     * Message IDs sent on every regular tick; slot 0 is overwritten with the current rotating
     * entry before each send.
     */
    private int[] requests;
    /**
     * Rotating IDs, one per tick, written into requests[0]. It always holds at least MSP_ANALOG,
     * MSP_MOTOR and MSP_RC, so its length is never zero when the cursor wraps.
     */
    private int[] requestsPeriodical;
    /**
     * Last sensor-presence mask copied from MSP_STATUS or MSP_STATUS_EX.
     */
    private int info_old_sensorPresent;

    public MSP_Cleanflight(Communication bt) {
        this.communication = bt;
        pidAux.PIDITEMS = 10;
        pidAux.FlightModesCount = 0;
        pidAux.byteP = new int[pidAux.PIDITEMS];
        pidAux.byteI = new int[pidAux.PIDITEMS];
        pidAux.byteD = new int[pidAux.PIDITEMS];
        pidAux.ModesNames = new String[0];
        init();
        prepareRequests();
    }

    /**
     * Sizes ActiveFlightModes to match ModesNames so that the mode loop in the status cases stays
     * in bounds. It must run again each time ModesNames is replaced. Example: names
     * "ARM;ANGLE;HORIZON" give a count of 3 and three false flags.
     */
    private void init() {
        pidAux.FlightModesCount = pidAux.ModesNames.length;
        pidAux.ActiveFlightModes = new boolean[pidAux.FlightModesCount];

    }

    /**
     * Rebuilds all three request arrays from scratch, so a later call drops entries whose
     * condition no longer holds. The GPS and BARO flags come from the last MSP_STATUS/STATUS_EX
     * reply, and Mixer comes from the last MSP_MIXER_CONFIG reply. Because the constructor builds
     * the lists before any reply exists, those replies change the lists only when a later
     * MSP_IDENT reply calls this method again.
     */
    private void prepareRequests() {
        Log.d("EZ-GUI", "prepareRequests");
        List<Integer> requestsOnceList = new ArrayList<Integer>();
        List<Integer> requestsList = new ArrayList<Integer>();
        List<Integer> requestsPeriodicalList = new ArrayList<Integer>();
        // The one-time batch lists MSP_FC_VARIANT before MSP_FEATURE, since the feature decoding
        // uses the variant string. It lists MSP_STATUS before MSP_IDENT, so sensor flags set by an
        // earlier status reply are seen when IDENT triggers the rebuild.
        requestsOnceList.add(MSP_FC_VARIANT);
        requestsOnceList.add(MSP_API_VERSION);
        requestsOnceList.add(MSP_FC_VERSION);
        requestsOnceList.add(MSP_BUILD_INFO);
        requestsOnceList.add(MSP_BOARD_INFO);
        requestsOnceList.add(MSP_UID);
        requestsOnceList.add(MSP_MIXER_CONFIG);
        requestsOnceList.add(MSP_FEATURE);
        requestsOnceList.add(MSP_BOXNAMES);
        requestsOnceList.add(MSP_BOXIDS);
        requestsOnceList.add(MSP_MISC);
        requestsOnceList.add(MSP_3D);
        requestsOnceList.add(MSP_STATUS);
        requestsOnceList.add(MSP_IDENT);
        //
        requestsList.add(0); // slot 0 is replaced by the periodical request in SendStandardRequests
        // Inav and BetaFlight are polled with MSP_STATUS_EX and all other firmware with
        // MSP_STATUS. Both cases decode the shared leading fields the same way.
        if (FirmwareEquals(FC_Info.SupportedFirmwares.Inav) || FirmwareEquals(FC_Info.SupportedFirmwares.BetaFlight)) {
            requestsList.add(MSP_STATUS_EX);
        } else {
            requestsList.add(MSP_STATUS);
        }
        //
        requestsList.add(MSP_ATTITUDE);
        // Position and altitude enter the every-tick set only when the matching sensor bit was
        // reported present.
        if (info.Sensors.GPS) {
            requestsList.add(MSP_RAW_GPS);
        }
        if (info.Sensors.BARO) {
            requestsList.add(MSP_ALTITUDE);
        }

        requestsPeriodicalList.add(MSP_ANALOG);
        // Servo outputs are polled for every mixer value except 3.
        if (cleanflightConfig.Mixer != 3) {
            requestsPeriodicalList.add(MSP_SERVO);
        }
        requestsPeriodicalList.add(MSP_MOTOR);
        requestsPeriodicalList.add(MSP_RC);
        // MSP_COMP_GPS is polled whenever GPS is present. Satellite info and nav status are added
        // too only when the firmware is not Inav.
        if (info.Sensors.GPS) {// if GPS present
            requestsPeriodicalList.add(MSP_COMP_GPS);
            if (!FirmwareEquals(FC_Info.SupportedFirmwares.Inav)) {
                requestsPeriodicalList.add(MSP_GPSSVINFO);
                requestsPeriodicalList.add(MSP_NAV_STATUS);
            }
        }
        // The lists are converted to plain int arrays because SendStandardRequests indexes them
        // and overwrites requests[0] in place.
        requestsOnce = Functions.List_integer_to_int_array(requestsOnceList);
        requests = Functions.List_integer_to_int_array(requestsList);
        requestsPeriodical = Functions.List_integer_to_int_array(requestsPeriodicalList);
        // Restarts the rotation at its first entry. This also means the one-time batch is not sent
        // again unless periodicalIndex is set back to -1.
        periodicalIndex = 0;
    }

    /**
     * Runs one scheduling step per call and does nothing while disconnected. Trace with four
     * rotating entries starting from -1: the once batch is sent and the cursor becomes 0, then
     * ticks send rotating entries 0, 1, 2, 3, 0, and so on. The rotating IDs therefore go out once
     * every four ticks, while the rest of requests goes out every tick.
     */
    @Override
    public void SendStandardRequests() {
        if (communication.Connected) {
            // While detection has not settled on MSP, the cursor is forced to -1 on every tick, so
            // the identification batch is re-sent each time instead of the regular set.
            if (detectedProtocol != DetectedProtocol.MSP) periodicalIndex = -1;
            switch (periodicalIndex) {
                case -1:
                    // HIGHEST_SEND_NOW_AND_REPEAT is used only for the once batch; regular polling
                    // uses NORMAL.
                    SendMultipleMSPWithoutPayload(requestsOnce, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
                    break;
                default:
                    // Slot 0 of requests is overwritten in place on every tick. Example:
                    // periodical {110,103,104,105}, requests {0,150,108} and periodicalIndex 1 sends 103,
                    // 150, 108.
                    requests[0] = requestsPeriodical[periodicalIndex];
                    SendMultipleMSPWithoutPayload(requests, MSPDecode.MSPFrame.Priority.NORMAL);
                    break;
            }
            // After the once batch this moves the cursor from -1 to 0; after a regular send it
            // advances to the next rotating entry.
            periodicalIndex++;
            // Wraps to 0 at the end of the rotation, so requestsPeriodical[periodicalIndex] stays
            // in range on the next tick.
            if (periodicalIndex >= requestsPeriodical.length) periodicalIndex = 0;
        }
    }

    /**
     * Decodes one reply by its message ID. Each case reads the payload sequentially, so the reads
     * must follow the wire order exactly; moving or dropping one read shifts every later field.
     * Where a layout depends on the payload length, the size checks choose which optional fields
     * are read. Listeners are notified after the switch for every ID, including unknown ones.
     */
    @Override
    public void evaluateCommand(MSPDecode.MSPFrame frame) {
        // Rewinds the payload cursor so the first read starts at byte 0 no matter how the frame
        // was read before.
        frame.payload.ResetReadIndex();
        // Accumulator for the cases that build strings byte by byte; it is reset before each use.
        String tmp = "";
        int i; // counter
        switch (frame.Message_ID) {
            case MSP_SERVO:
                // Eight 16-bit servo values, so 16 bytes are read.
                for (i = 0; i < 8; i++) motors_Servos.servo[i] = frame.payload.read16();
                break;
            case MSP_MOTOR:
                for (i = 0; i < 8; i++) motors_Servos.mot[i] = frame.payload.read16();
                // Mixer types 20 and 21 copy the first one or two motor values into the top servo
                // slots, overwriting what MSP_SERVO last stored there.
                if (info.multiType == 20) motors_Servos.servo[7] = motors_Servos.mot[0];
                if (info.multiType == 21) {
                    motors_Servos.servo[7] = motors_Servos.mot[0];
                    motors_Servos.servo[6] = motors_Servos.mot[1];
                }
                break;
            case MSP_RC:
                // The channel count is payload bytes / 2; for example, 36 bytes give 18 channels.
                // The array is reallocated only when that count changes, and an odd trailing byte
                // is ignored by the integer division.
                if (frame.payload.size() / 2 != radio.Channels.length) {
                    radio.Channels = new int[(frame.payload.size() / 2)];
                    Log.d("EZ-GUI", "Resizing channels to " + String.valueOf(radio.Channels.length));
                }
                for (int j = 0; j < frame.payload.size() / 2; j++)
                    radio.Channels[j] = frame.payload.read16();
                // Named sticks and AUX1-2 are set only with more than 5 channels, AUX3 with more
                // than 6. AUX4 needs at least 8, since length-1 > 6 means length >= 8.
                if (radio.Channels.length > 5) {
                    // Channels 0 to 3 are mapped in this fixed order to roll, pitch, yaw and
                    // throttle, with no use of rcmap.
                    radio.Roll = radio.Channels[0];
                    radio.Pitch = radio.Channels[1];
                    radio.Yaw = radio.Channels[2];
                    radio.Throttle = radio.Channels[3];
                    radio.AUX1 = radio.Channels[4];
                    radio.AUX2 = radio.Channels[5];
                    if (radio.Channels.length > 6) radio.AUX3 = radio.Channels[6];
                    if (radio.Channels.length - 1 > 6) radio.AUX4 = radio.Channels[7];
                }
                break;
            case MSP_RAW_GPS: //gps_coord
                // The base layout is 16 bytes (1+1+4+4+2+2+2). An 18-byte reply carries one more
                // 16-bit word, which is read only to consume it.
                gps.GPS_fix = frame.payload.read8();
                gps.GPS_numSat = frame.payload.read8();
                gps.GPS_latitude = frame.payload.read32();
                gps.GPS_longitude = frame.payload.read32();
                gps.GPS_altitude = frame.payload.read16();
                gps.GPS_groundSpeed_cm_s = frame.payload.read16();
                gps.GPS_ground_course = frame.payload.read16();
                if (frame.payload.size() == 18) frame.payload.read16(); // skip the extra field
                break;
            case MSP_COMP_GPS: // distance to home - direction to home
                // Five bytes in total: two 16-bit words followed by a one-byte heartbeat.
                gps.GPS_distanceToHome_m = frame.payload.read16();
                gps.GPS_directionToHome = frame.payload.read16();
                gps.GPS_Heartbeat = frame.payload.read8();
                break;
            case MSP_GPSSTATISTICS:
                // A 28-byte layout: a 16-bit message interval, three 32-bit counters, then three
                // 16-bit precision values.
                gps.GPS_lastMessageDt = frame.payload.read16();
                gps.GPS_errors = frame.payload.read32();
                gps.GPS_timeouts = frame.payload.read32();
                gps.GPS_packetCount = frame.payload.read32();
                gps.GPS_HDOP = frame.payload.read16();
                gps.GPS_eph = frame.payload.read16();
                gps.GPS_epv = frame.payload.read16();
                break;
            case MSP_ATTITUDE:
                // Roll and pitch arrive scaled by 10 and are divided by 10 here; the heading is
                // stored as received.
                imu.roll = frame.payload.read16() / 10;
                imu.pitch = frame.payload.read16() / 10;
                imu.head = frame.payload.read16();
                break;
            case MSP_ANALOG:
                battery.VBat = frame.payload.read8();
                // The 0xFFFF mask keeps only the low 16 bits, so a raw word read as a negative
                // value is mapped into 0..65535; for example, -1 becomes 65535. amperage is not
                // masked, so it keeps any sign the read gives it.
                battery.mAhDrawn = frame.payload.read16() & 0xFFFF;
                radio.RSSI = frame.payload.read16() & 0xFFFF;
                battery.amperage = frame.payload.read16();
                break;
            case MSP_ALTITUDE:
                // The 32-bit altitude is divided by 100 in float, so 12345 becomes 123.45; the
                // vario value is stored raw.
                imu.alt_m = (float) frame.payload.read32() / 100.0f;
                imu.vario = frame.payload.read16();
                break;
            case MSP_RAW_IMU: // accelerometer_raw
                imu.ax = frame.payload.read16();
                imu.ay = frame.payload.read16();
                imu.az = frame.payload.read16();
                // Gyro values are divided by 8 and magnetometer values by 3, while accelerometer
                // values are kept raw.
                imu.gx = frame.payload.read16() / 8;
                imu.gy = frame.payload.read16() / 8;
                imu.gz = frame.payload.read16() / 8;
                imu.magx = frame.payload.read16() / 3;
                imu.magy = frame.payload.read16() / 3;
                imu.magz = frame.payload.read16() / 3;
                break;
            case MSP_STATUS:
                // The base layout is 11 bytes (2+2+2+4+1). A 15-byte reply also carries a 16-bit
                // load value and a byte that is read to consume it.
                info.cycleTime = frame.payload.read16();
                info.i2cErrorsCount = frame.payload.read16();
                info.SensorPresent = frame.payload.read16();
                info.ActiveFlightModebyBit = frame.payload.read32();
                info.currentProfile = frame.payload.read8();
                if (frame.payload.size() == 15) {
                    info.averageSystemLoadPercent = frame.payload.read16();
                    frame.payload.read8();
                }
                // Each sensor flag is one bit of the presence mask. Example: mask 0x000B sets bits
                // 0, 1 and 3, so ACC, BARO and GPS are true and the rest false. Bit 15 is the
                // failure flag.
                info.Sensors.ACC = Functions.BitCheckOnPosition(info.SensorPresent, 0);
                info.Sensors.BARO = Functions.BitCheckOnPosition(info.SensorPresent, 1);
                info.Sensors.MAG = Functions.BitCheckOnPosition(info.SensorPresent, 2);
                info.Sensors.GPS = Functions.BitCheckOnPosition(info.SensorPresent, 3);
                info.Sensors.SONAR = Functions.BitCheckOnPosition(info.SensorPresent, 4);
                info.Sensors.OPFLOW = Functions.BitCheckOnPosition(info.SensorPresent, 5);
                info.Sensors.PITOT = Functions.BitCheckOnPosition(info.SensorPresent, 6);
                info.Sensors.SensorFailure = Functions.BitCheckOnPosition(info.SensorPresent, 15);
                if (info_old_sensorPresent != info.SensorPresent) {
                    info_old_sensorPresent = info.SensorPresent;
                }
                // Mode i is active when bit i of the 32-bit mode mask is set, and only the first
                // FlightModesCount bits are examined. Example: mask 5 with three modes gives true,
                // false, true.
                for (i = 0; i < pidAux.FlightModesCount; i++) pidAux.ActiveFlightModes[i] = (info.ActiveFlightModebyBit & (1 << i)) > 0;
                break;
            case MSP_RC_TUNING:
                // The payload length selects the layout, and at most one block runs. Lengths 12,
                // 11 and 10 share the same first ten bytes, including a 16-bit TPA breakpoint, and
                // add yaw expo and then yaw rate. The 7-byte form has a single combined roll/pitch
                // rate and no TPA. Any other length leaves every tuning value unchanged.
                if (frame.payload.size() == 12) {
                    pidAux.RCRate = frame.payload.read8();
                    pidAux.RCExpo = frame.payload.read8();
                    pidAux.RollRate = frame.payload.read8();
                    pidAux.PitchRate = frame.payload.read8();
                    pidAux.YawRate = frame.payload.read8();
                    pidAux.DynThrPID = frame.payload.read8();
                    pidAux.Throttle_MID = frame.payload.read8();
                    pidAux.Throttle_EXPO = frame.payload.read8();
                    pidAux.TPA_breakpoint = frame.payload.read16();
                    pidAux.RCYawExpo = frame.payload.read8();
                    pidAux.RCYawRate = frame.payload.read8();
                }
                if (frame.payload.size() == 11) {
                    pidAux.RCRate = frame.payload.read8();
                    pidAux.RCExpo = frame.payload.read8();
                    pidAux.RollRate = frame.payload.read8();
                    pidAux.PitchRate = frame.payload.read8();
                    pidAux.YawRate = frame.payload.read8();
                    pidAux.DynThrPID = frame.payload.read8();
                    pidAux.Throttle_MID = frame.payload.read8();
                    pidAux.Throttle_EXPO = frame.payload.read8();
                    pidAux.TPA_breakpoint = frame.payload.read16();
                    pidAux.RCYawExpo = frame.payload.read8();
                }
                if (frame.payload.size() == 10) {
                    pidAux.RCRate = frame.payload.read8();
                    pidAux.RCExpo = frame.payload.read8();
                    pidAux.RollRate = frame.payload.read8();
                    pidAux.PitchRate = frame.payload.read8();
                    pidAux.YawRate = frame.payload.read8();
                    pidAux.DynThrPID = frame.payload.read8();
                    pidAux.Throttle_MID = frame.payload.read8();
                    pidAux.Throttle_EXPO = frame.payload.read8();
                    pidAux.TPA_breakpoint = frame.payload.read16();
                }
                if (frame.payload.size() == 7) {
                    pidAux.RCRate = frame.payload.read8();
                    pidAux.RCExpo = frame.payload.read8();
                    pidAux.RollPitchRate = frame.payload.read8();
                    pidAux.YawRate = frame.payload.read8();
                    pidAux.DynThrPID = frame.payload.read8();
                    pidAux.Throttle_MID = frame.payload.read8();
                    pidAux.Throttle_EXPO = frame.payload.read8();
                }
                break;
            case MSP_PID:
                Log.d("aaa", "evaluateCommand: PID");
                for (i = 0; i < pidAux.PIDITEMS; i++) {
                    pidAux.byteP[i] = frame.payload.read8();
                    pidAux.byteI[i] = frame.payload.read8();
                    pidAux.byteD[i] = frame.payload.read8();
                }
                break;
            case MSP_BOXIDS:
                // Each payload byte is one box ID, and the array is replaced with one sized to the
                // payload.
                pidAux.BoxIDPermanent = new int[frame.payload.size()];
                for (i = 0; i < frame.payload.size(); i++) pidAux.BoxIDPermanent[i] = frame.payload.read8();
                break;
            case MSP_MISC:
                // The first 18 bytes are always read: five 16-bit values, three GPS bytes with the
                // middle one consumed, two single bytes, one consumed byte, and a 16-bit
                // declination divided by 10 (for example, -15 becomes -1.5).
                // SendRequestMSP_SET_MISC writes the same positions.
                cleanflightConfig.rxConfig_midrc = frame.payload.read16();//midrc
                radio.minthrottle = frame.payload.read16();
                radio.maxthrottle = frame.payload.read16();
                radio.mincommand = frame.payload.read16();
                radio.failsafe_throttle = frame.payload.read16();

                cleanflightConfig.gpsConfig_provider = frame.payload.read8();
                frame.payload.read8();
                cleanflightConfig.gpsConfig_sbasMode = frame.payload.read8();

                cleanflightConfig.batteryConfig_multiwiiCurrentMeterOutput = frame.payload.read8(); //multiwiiCurrentMeterOutput
                cleanflightConfig.rxConfig_rssi_channel = frame.payload.read8();//rssiChannel
                frame.payload.read8(); // unused
                gps.mag_decliniation = (float) frame.payload.read16() / 10.0f; // mag_declination
                // Only a reply longer than 18 bytes carries the four battery bytes, so shorter
                // replies leave those values as they were.
                if (frame.payload.size() > 18) {
                    battery.vbatscale = frame.payload.read8(); // vbatscale
                    cleanflightConfig.batteryConfig_vbatmincellvoltage = frame.payload.read8();
                    cleanflightConfig.batteryConfig_vbatmaxcellvoltage  = frame.payload.read8();
                    cleanflightConfig.batteryConfig_vbatwarningcellvoltage  = frame.payload.read8();
                }
                // Runs on every MISC reply; the flag is set only while ArmCount is below 1.
                if (other.ArmCount < 1) logging.Log_Permanent_Hidden = true;
                break;
            case MSP_BOXNAMES:
                // Replaces the mode names with the ';'-separated list. Java's split drops trailing
                // empty strings, so a final ';' adds no empty name. init then resizes the
                // active-mode flags to the new count.
                pidAux.ModesNames = frame.payload.readString().split(";");
                init();
                break;
            case MSP_PIDNAMES:
                pidAux.PIDNames = frame.payload.readString().split(";");
                break;
            case MSP_WP:
                // A 21-byte layout (1+1+4+4+4+2+2+2+1). The altitude is divided by 100, mirroring
                // the multiply by 100 in SendRequestMSP_SET_WP_NAV.
                WaypointNav WP = new WaypointNav();
                WP.Number = frame.payload.read8();
                WP.Action = frame.payload.read8();
                WP.Lat = frame.payload.read32();
                WP.Lon = frame.payload.read32();
                WP.Altitude = frame.payload.read32() / 100;
                WP.Parameter1 = frame.payload.read16();
                WP.Parameter2 = frame.payload.read16();
                WP.Parameter3 = frame.payload.read16();
                WP.Flag = frame.payload.read8();
                // Number 0 replaces the home waypoint and 255 replaces the hold waypoint. Numbers
                // 1 to 254 are appended to WaypointsList, which is not cleared here, so each reply
                // adds another entry.
                if (WP.Number > 0 && WP.Number < 255) gps.WaypointsList.add(WP);
                if (WP.Number == 0) gps.HOME_WP = WP;
                if (WP.Number == 255) gps.HOLD_WP = WP;
                Log.d("nav", "MSP_WP (get) " + String.valueOf(WP.Number) + "  " + String.valueOf(WP.Lat) + "x" + String.valueOf(WP.Lon) + " A" + String.valueOf(WP.Action) + " F" + String.valueOf(WP.Flag));
                break;
            case MSP_SERVO_CONF:
                // Eight servos of 7 bytes each (three 16-bit values and a rate byte), 56 bytes in
                // all. Every ServoConf element must already exist.
                for (i = 0; i < 8; i++) {
                    motors_Servos.ServoConf[i].Min = frame.payload.read16();
                    motors_Servos.ServoConf[i].Max = frame.payload.read16();
                    motors_Servos.ServoConf[i].MidPoint = frame.payload.read16();
                    motors_Servos.ServoConf[i].Rate = frame.payload.read8();
                }
                break;
            case MSP_NAV_STATUS:
                // Five single bytes followed by a 16-bit bearing, 7 bytes in all.
                gps.NavStatus.GPSMode = frame.payload.read8();
                gps.NavStatus.NavState = frame.payload.read8();
                gps.NavStatus.WPAction = frame.payload.read8();
                gps.NavStatus.WPNumber = frame.payload.read8();
                gps.NavStatus.Error = frame.payload.read8();
                gps.NavStatus.TargetBearing = frame.payload.read16();
                break;
            case MSP_IDENT:
                // After the version and capability fields are stored, prepareRequests rebuilds the
                // polling lists from the sensor flags and mixer known at this point and restarts
                // the rotation at index 0.
                info.MultiWiiVersion = frame.payload.read8();
                info.multiType = frame.payload.read8();
                info.MSPversion = frame.payload.read8();
                info.multiCapability = frame.payload.read32();
                info.multi_Capability.SetCapabilities(info.multiCapability);
                prepareRequests();
                break;
            // These IDs are accepted without decoding, which keeps them out of the unknown-command
            // report; listeners still receive the frame.
            case MSP_INAV_PID:
            case MSP_ACC_CALIBRATION:
            case MSP_MAG_CALIBRATION:
                break;
            case MSP_RX_CONFIG:
                // The base layout is 8 bytes (1+2+2+2+1). Longer than 8 adds 16-bit min and max
                // pulse widths, reaching 12 bytes. Longer than 12 adds two interpolation bytes and
                // a 16-bit threshold, reaching 16 bytes.
                cleanflightConfig.rxConfig_serialrx_provider  = frame.payload.read8(); // serialrx_provider
                cleanflightConfig.rxConfig_maxcheck = frame.payload.read16(); // maxcheck
                cleanflightConfig.rxConfig_midrc = frame.payload.read16(); // midrc
                cleanflightConfig.rxConfig_mincheck = frame.payload.read16(); // mincheck
                cleanflightConfig.rxConfig_spektrum_sat_bind = frame.payload.read8(); // spektrum_sat_bind
                if (frame.payload.size() > 8) {
                    cleanflightConfig.rx_min_usec = frame.payload.read16(); // rx_min_usec
                    cleanflightConfig.rx_max_usec = frame.payload.read16(); // rx_max_usec
                }
                if (frame.payload.size() > 12) {
                    cleanflightConfig.rxConfig_rcInterpolation = frame.payload.read8();
                    cleanflightConfig.rxConfig_rcInterpolationInterval = frame.payload.read8();
                    cleanflightConfig.rxConfig_airModeActivateThreshold = frame.payload.read16();
                }
                break;
            // This and the other SET_* cases only log the acknowledgement; no model state changes.
            case MSP_SET_RX_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_RX_CONFIG");
                break;
            case MSP_FAILSAFE_CONFIG:
                cleanflightConfig.failsafeConfig_failsafe_delay = frame.payload.read8();
                cleanflightConfig.failsafeConfig_failsafe_off_delay = frame.payload.read8();
                cleanflightConfig.failsafeConfig_failsafe_throttle = frame.payload.read16();
                // When the API version value is 25 or more, four further bytes (8, 16 and 8 bits)
                // follow and are read only to consume them.
                if (info.FCInfo.getAPI_Version_int() >= 25) {
                    frame.payload.read8();
                    frame.payload.read16();
                    frame.payload.read8();
                }
                break;
            case MSP_SENSOR_STATUS:
                // The first byte equal to 1 marks the hardware healthy. Seven per-sensor status
                // bytes follow, then one consumed byte, 9 bytes in all.
                info.isHardwareHealthy = frame.payload.read8() == 1;
                info.Sensors.setHwGyroStatus(frame.payload.read8());
                info.Sensors.setHwAccelerometerStatus(frame.payload.read8());
                info.Sensors.setHwCompassStatus(frame.payload.read8());
                info.Sensors.setHwBarometerStatus(frame.payload.read8());
                info.Sensors.setHwGPSStatus(frame.payload.read8());
                info.Sensors.setHwRangefinderStatus(frame.payload.read8());
                info.Sensors.setHwPitotmeterStatus(frame.payload.read8());
                frame.payload.read8(); // unknown for now
                break;
            case MSP_UID: // unique ID
                // Three 32-bit words (12 bytes); the uid array needs at least three slots.
                cleanflightConfig.uid[0] = frame.payload.read32();
                cleanflightConfig.uid[1] = frame.payload.read32();
                cleanflightConfig.uid[2] = frame.payload.read32();
                break;
            case MSP_ACC_TRIM:
                imu.AccTrimPitch = frame.payload.read16();
                imu.AccTrimRoll = frame.payload.read16();
                break;
            case MSP_SENSOR_CONFIG:
                // Three hardware bytes are always read. A longer reply adds a pitot byte and two
                // bytes that are consumed.
                cleanflightConfig.acc_hardware = frame.payload.read8();
                cleanflightConfig.baro_hardware = frame.payload.read8();
                cleanflightConfig.mag_hardware = frame.payload.read8();
                if( frame.payload.size() > 3){
                    cleanflightConfig.pitot_hardware = frame.payload.read8();
                    frame.payload.read8();
                    frame.payload.read8();
                }
                break;
            case MSP_SET_SENSOR_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_SENSOR_CONFIG");
                break;
            //
            case MSP_MIXER_CONFIG:
                // Stored only here. prepareRequests reads it to decide servo polling, so it takes
                // effect on the lists only after the next rebuild.
                cleanflightConfig.Mixer = frame.payload.read8();
                Log.d("aaa", "EZMSPFrameReceived: oryginal mixer " + String.valueOf(cleanflightConfig.Mixer));
                break;

            case MSP_RADIO:
                // A fixed 9-byte layout: two 16-bit error counters followed by five single bytes.
                radio.msp3DRRadioClass.RxErrors = frame.payload.read16(); //receive errors
                radio.msp3DRRadioClass.FixedErrors = frame.payload.read16();//fixed errors
                radio.msp3DRRadioClass.LocalRssi = frame.payload.read8(); //local rssi
                radio.msp3DRRadioClass.RemRssi = frame.payload.read8(); // remote rssi
                radio.msp3DRRadioClass.TxBuf = frame.payload.read8(); // txbuffer
                radio.msp3DRRadioClass.LocalNoise = frame.payload.read8(); // noise
                radio.msp3DRRadioClass.RemNoise = frame.payload.read8(); // noise remote
                break;
            case MSP_API_VERSION:
                info.FCInfo.setMSP_PROTOCOL_VERSION(frame.payload.read8());
                info.FCInfo.setAPI_VERSION_MAJOR(frame.payload.read8());
                info.FCInfo.setAPI_VERSION_MINOR(frame.payload.read8());
                break;
            case MSP_FC_VARIANT:
                tmp = "";
                // Every payload byte becomes one char, so the whole payload forms the identifier
                // string. The MSP_FEATURE case passes this string to PrepareFeaturesFor.
                for (i = 0; i < frame.payload.size(); i++) tmp += (char) frame.payload.read8();
                info.FCInfo.setFLIGHT_CONTROLLER_IDENTIFIER(tmp);
                break;
            case MSP_FC_VERSION:
                info.FCInfo.setFC_VERSION_MAJOR(frame.payload.read8());
                info.FCInfo.setFC_VERSION_MINOR(frame.payload.read8());
                info.FCInfo.setFC_VERSION_PATCH_LEVEL(frame.payload.read8());
                break;
            case MSP_BOARD_INFO:
                tmp = "";
                // The identifier has a fixed length of BOARD_IDENTIFIER_LENGTH bytes and is
                // followed by a 16-bit revision. The board-type byte is read only when the payload
                // is longer than those two fields together.
                for (i = 0; i < FC_Info.BOARD_IDENTIFIER_LENGTH; i++) tmp += (char) frame.payload.read8();
                info.FCInfo.setBOARD_IDENTIFIER(tmp); //target
                info.FCInfo.setBOARD_HARDWARE_REVISION(frame.payload.read16());
                if (frame.payload.size() > FC_Info.BOARD_IDENTIFIER_LENGTH + 2)
                    info.FCInfo.boardType_FCorOSD = frame.payload.read8();
                break;
            case MSP_BUILD_INFO:
                tmp = "";
                // Three fixed-length strings sit back to back: date, time, then short revision.
                // Each length constant sets where the next one starts.
                for (i = 0; i < FC_Info.BUILD_DATE_LENGTH; i++) tmp += (char) frame.payload.read8();
                info.FCInfo.setBUILD_DATE(tmp);
                tmp = "";
                for (i = 0; i < FC_Info.BUILD_TIME_LENGTH; i++) tmp += (char) frame.payload.read8();
                info.FCInfo.setBUILD_TIME(tmp);
                tmp = "";
                for (i = 0; i < FC_Info.GIT_SHORT_REVISION_LENGTH; i++)
                    tmp += (char) frame.payload.read8();
                info.FCInfo.setGIT_SHORT_REVISION(tmp);
                break;
            case MSP_DATAFLASH_SUMMARY:
                int flags = frame.payload.read8();
                // Bit 0 is the ready flag. Bit 1, or readiness itself, marks support. Example:
                // flags 1 give ready and supported; flags 2 give supported but not ready.
                cleanflightConfig.blackbox_flashReady = (flags & 0x01) != 0;
                cleanflightConfig.blackbox_supported = (flags & 0x02) != 0 || cleanflightConfig.blackbox_flashReady;
                cleanflightConfig.blackbox_sectors = frame.payload.read32();
                cleanflightConfig.blackbox_totalSize = frame.payload.read32();
                cleanflightConfig.blackbox_usedSize = frame.payload.read32();
                break;
            case MSP_DATAFLASH_READ:
                // The first 4 bytes are the chunk address and the rest is data; for example, a
                // 132-byte payload gives a 128-byte chunk. The byte cast keeps the low 8 bits of
                // each read.
                cleanflightConfig.blackBoxChunkAddress = frame.payload.read32();
                cleanflightConfig.blackBoxFileChunk = new byte[frame.payload.size() - 4];
                for (i = 0; i < frame.payload.size() - 4; i++)
                    cleanflightConfig.blackBoxFileChunk[i] = (byte) frame.payload.read8();
                break;
            case MSP_BATTERY_CONFIG:
                // A fixed 6-byte layout: three cell-voltage bytes, a 16-bit capacity and a source
                // byte.
                cleanflightConfig.batteryConfig_vbatmincellvoltage = frame.payload.read8();
                cleanflightConfig.batteryConfig_vbatmaxcellvoltage = frame.payload.read8();
                cleanflightConfig.batteryConfig_vbatwarningcellvoltage = frame.payload.read8();
                cleanflightConfig.batteryCapacity = frame.payload.read16();
                cleanflightConfig.currentMeterSource = frame.payload.read8();
                break;
            case MSP_SET_BATTERY_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_BATTERY_CONFIG");
                break;
            case MSP_MODE_RANGES:
                // The list is cleared first, so after each reply it holds exactly the ranges of
                // that reply.
                cleanflightConfig.ModeRangesCleanFlight.clear();
                // Four bytes per range; for example, a 160-byte payload gives 40 ranges, and
                // leftover bytes are ignored.
                int modeRangeCount = frame.payload.size() / 4;
                for (int ii = 0; ii < modeRangeCount; ii++) {
                    FC_Mode modeRange = new FC_Mode();
                    // Id is the range's position in the reply, not a value read from it.
                    modeRange.Id = ii;
                    modeRange.permanentBoxId = frame.payload.read8();// permanentID
                    modeRange.auxChannelIndex = frame.payload.read8();// auxChannelIndex
                    // Steps map to pulse widths as step * 25 + 900; for example, step 24 gives
                    // 1500 and step 48 gives 2100.
                    modeRange.startStep = frame.payload.read8() * 25 + 900; //range_start_steps
                    modeRange.endStep = frame.payload.read8() * 25 + 900; //range_end_steps
                    cleanflightConfig.ModeRangesCleanFlight.add(modeRange);
                }
                break;
            case MSP_SET_MODE_RANGE:
                Log.i("EZ-GUI", "MSP_SET_MODE_RANGE");
                break;
            case MSP_FEATURE:
                // The order matters: the feature set is prepared for the current controller
                // identifier before the mask is expanded into the list. If MSP_FC_VARIANT has not
                // yet been decoded, the identifier passed here is whatever FCInfo holds at that
                // moment.
                cleanflightConfig.FeaturesMask = frame.payload.read32();
                cleanflightConfig.PrepareFeaturesFor(info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER());
                cleanflightConfig.SetFeaturesList(cleanflightConfig.FeaturesMask);
                break;
            case MSP_SET_FEATURE:
                Log.i("EZ-GUI", "MSP_SET_FEATURE");
                break;
            case MSP_BOARD_ALIGNMENT_CONFIG:
                // Three 16-bit angles, 6 bytes.
                cleanflightConfig.BoardAlignmentRoll = frame.payload.read16();
                cleanflightConfig.BoardAlignmentPitch = frame.payload.read16();
                cleanflightConfig.BoardAlignmentYaw = frame.payload.read16();
                break;
            case MSP_SET_BOARD_ALIGNMENT_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_BOARD_ALIGNMENT_CONFIG");
                break;
            case MSP_CURRENT_METER_CONFIG:
                // A 7-byte layout: 16-bit scale, 16-bit offset, a type byte and a 16-bit capacity.
                cleanflightConfig.batteryConfig_currentMeterScale = frame.payload.read16(); //scale
                cleanflightConfig.batteryConfig_currentMeterOffset = frame.payload.read16(); // offset
                cleanflightConfig.batteryConfig_currentMeterType = frame.payload.read8(); // type
                cleanflightConfig.batteryConfig_batteryCapacity = frame.payload.read16();
                break;
            case MSP_SET_CURRENT_METER_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_CURRENT_METER_CONFIG");
                break;
            case MSP_SET_MIXER_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_MIXER");
                break;
            case MSP_SET_ARMING_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_ARMING_CONFIG");
                break;
            case MSP_SET_RX_MAP:
                Log.i("EZ-GUI", "MSP_SET_RX_MAP");
                break;
            case MSP_REBOOT:
                Log.i("EZ-GUI", "MSP_REBOOT");
                break;
            case MSP_SET_CF_SERIAL_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_CF_SERIAL_CONFIG");
                break;
            case MSP_EEPROM_WRITE:
                Log.i("EZ-GUI", "MSP_EEPROM_WRITE");
                break;

            case MSP_PID_ADVANCED:
                // A fixed 17-byte layout: three 16-bit values, seven single bytes, then two 16-bit
                // acceleration limits.
                pidAux.rollPitchItermIgnoreRate = frame.payload.read16();
                pidAux.yawItermIgnoreRate = frame.payload.read16();
                pidAux.yaw_p_limit = frame.payload.read16();
                pidAux.deltaMethod = frame.payload.read8(); //pidCntrl.deltaMethod
                pidAux.vbatPidCompensation = frame.payload.read8(); //vbatPidCompensation
                pidAux.ptermSetpointWeight = frame.payload.read8(); //ptermSetpointWeight
                pidAux.dtermSetpointWeight = frame.payload.read8(); //dtermSetpointWeight
                pidAux.toleranceBand = frame.payload.read8(); //toleranceBand
                pidAux.toleranceBandReduction = frame.payload.read8(); //toleranceBandReduction
                pidAux.itermThrottleGain = frame.payload.read8(); //itermThrottleGain
                pidAux.rateAccelLimitPitchRoll = frame.payload.read16(); //rateAccelLimitPitchRoll
                pidAux.yawRateAccelLimit = frame.payload.read16();//yawRateAccelLimit
                break;
            case MSP_SET_PID_ADVANCED:
                Log.i("EZ-GUI", "MSP_SET_PID_ADVANCED");
                break;
            case MSP_LOOP_TIME:
                info.loopTime = frame.payload.read16();
                break;
            case MSP_FILTER_CONFIG:
                // The base layout is 5 bytes (1+2+2). Longer than 5 adds four 16-bit notch values,
                // reaching 13 bytes. Longer than 13 adds a second gyro notch pair, reaching 17
                // bytes.
                cleanflightConfig.gyro_soft_lpf_hz = frame.payload.read8(); //gyro_soft_lpf_hz
                pidAux.dterm_lpf_hz = frame.payload.read16(); //dterm_lpf_hz
                pidAux.yaw_lpf_hz = frame.payload.read16(); //yaw_lpf_hz
                if (frame.payload.size() > 5) {
                    cleanflightConfig.gyro_soft_notch_hz = frame.payload.read16();
                    cleanflightConfig.gyro_soft_notch_cutoff = frame.payload.read16();
                    pidAux.dterm_notch_hz = frame.payload.read16();
                    pidAux.dterm_notch_cutoff = frame.payload.read16();
                }
                if (frame.payload.size() > 13)
                {
                    pidAux.gyro_soft_notch_hz_2 = frame.payload.read16();
                    pidAux.gyro_soft_notch_cutoff_2 = frame.payload.read16();
                }
                break;
            case MSP_SET_FILTER_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_FILTER_CONFIG");
                break;

            case MSP_ADVANCED_CONFIG:
                // A 6-byte layout: four single bytes followed by a 16-bit PWM rate.
                cleanflightConfig.gyro_sync_denom = frame.payload.read8(); // gyro_sync_denom
                cleanflightConfig.pid_process_denom = frame.payload.read8(); // pid_process_denom
                cleanflightConfig.use_unsyncedPwm = frame.payload.read8(); // use_unsyncedPwm
                cleanflightConfig.motor_pwm_protocol = frame.payload.read8(); // motor_pwm_protocol
                cleanflightConfig.motor_pwm_rate = frame.payload.read16(); // motor_pwm_rate
                break;
            case MSP_SET_ADVANCED_CONFIG:
                Log.i("EZ-GUI", "MSP_SET_ADVANCED_CONFIG");
                break;
            case MSP_STATUS_EX:
                // These are the same leading fields as MSP_STATUS plus a load value that is always
                // present, 13 bytes so far. INAV replies longer than 15 bytes add 16-bit arming
                // flags, and BTFL replies of exactly 15 bytes add two profile bytes. Other
                // combinations read nothing more.
                info.cycleTime = frame.payload.read16();
                info.i2cErrorsCount = frame.payload.read16();
                info.SensorPresent = frame.payload.read16();
                info.ActiveFlightModebyBit = frame.payload.read32();
                info.currentProfile = frame.payload.read8();
                info.averageSystemLoadPercent = frame.payload.read16();
                if (frame.payload.size() > 15 && FirmwareEquals("INAV")) info.armingFlags = frame.payload.read16();
                if (frame.payload.size() == 15 && FirmwareEquals("BTFL")) {
                    info.max_profile_count = frame.payload.read8();
                    info.currentRateProfile = frame.payload.read8();
                }

                // Decodes the sensor bits and mode flags the same way as MSP_STATUS, so switching
                // the polled status message does not change these results.
                info.Sensors.ACC = Functions.BitCheckOnPosition(info.SensorPresent, 0);
                info.Sensors.BARO = Functions.BitCheckOnPosition(info.SensorPresent, 1);
                info.Sensors.MAG = Functions.BitCheckOnPosition(info.SensorPresent, 2);
                info.Sensors.GPS = Functions.BitCheckOnPosition(info.SensorPresent, 3);
                info.Sensors.SONAR = Functions.BitCheckOnPosition(info.SensorPresent, 4);
                info.Sensors.OPFLOW = Functions.BitCheckOnPosition(info.SensorPresent, 5);
                info.Sensors.PITOT = Functions.BitCheckOnPosition(info.SensorPresent, 6);
                info.Sensors.SensorFailure = Functions.BitCheckOnPosition(info.SensorPresent, 15);
                if (info_old_sensorPresent != info.SensorPresent) {
                    info_old_sensorPresent = info.SensorPresent;
                }
                for (i = 0; i < pidAux.FlightModesCount; i++) pidAux.ActiveFlightModes[i] = (info.ActiveFlightModebyBit & (1 << i)) > 0;
                break;

            case MSP_SET_PID:
                Log.i("EZ-GUI", "MSP_SET_PID");
                break;

            case MSP_ARMING_CONFIG: //get armingConfig()
                // Two single bytes.
                cleanflightConfig.auto_disarm_delay = frame.payload.read8();//autoDisarmDelay
                cleanflightConfig.disarm_kill_switch = frame.payload.read8();// disarm_kill_switch
                break;
            case MSP_RX_MAP: //get RX_MAP
                // One byte per mappable input, MAX_MAPPABLE_RX_INPUTS in all; rcmap must be at
                // least that long.
                for (i = 0; i < FC_Radio.MAX_MAPPABLE_RX_INPUTS; i++)
                    radio.rcmap[i] = frame.payload.read8();
                Log.d("EZ-GUI", "rcmap=" + Arrays.toString(radio.rcmap) + radio.RCMapToString(radio.rcmap));
                break;
            case MSP_WP_GETINFO:
                // The first byte is consumed. The next three give the maximum waypoint count, the
                // list-valid flag and the current mission count.
                frame.payload.read8();
                cleanflightConfig.inav_maxNumberOfWayoints = frame.payload.read8();
                cleanflightConfig.inav_isWaypointListValid = frame.payload.read8();
                cleanflightConfig.inav_currentMissionWaypointCount = frame.payload.read8();
                break;
            case MSP_CF_SERIAL_CONFIG:
                // Seven bytes per port (1+2+1+1+1+1); for example, 35 bytes give 5 ports. The list
                // is cleared and rebuilt, so it mirrors the latest reply.
                int portsCount = frame.payload.size() / 7;
                cleanflightConfig.SerialConfigs.clear();
                for (i = 0; i < portsCount; i++) {
                    int identifier = frame.payload.read8();
                    int functionMask = frame.payload.read16();
                    int msp_baudrateIndex = frame.payload.read8();
                    int gps_baudrateIndex = frame.payload.read8();
                    int telemetry_baudrateIndex = frame.payload.read8();
                    int blackbox_baudrateIndex = frame.payload.read8();
                    Log.d("msp_baudrateIndex", "msp_baudrateIndex: " + String.valueOf(msp_baudrateIndex));
                    cleanflightConfig.SerialConfigs.add(new FC_UART(identifier, functionMask, msp_baudrateIndex, gps_baudrateIndex, telemetry_baudrateIndex, blackbox_baudrateIndex));
                }
                break;
            case MSP_PID_CONTROLLER:
                cleanflightConfig.PIDController = frame.payload.read8();
                break;
            case MSP_TRANSPONDER_CONFIG:
                // A first byte of 1 enables decoding of the remaining bytes as transponder data.
                // Any other value leaves the previous data array in place.
                info.transponderSupported = frame.payload.read8() == 1;
                if (info.transponderSupported) {
                    info.transponderData = new int[frame.payload.size() - 1];
                    for (i = 0; i < frame.payload.size() - 1; i++) info.transponderData[i] = frame.payload.read8();
                }
                break;
            case MSP_MOTOR_PINS:
                // Eight pin bytes.
                for (i = 0; i < 8; i++) motors_Servos.MotorPins[i] = frame.payload.read8();
                break;
            case MSP_3D:
                // Three 16-bit values, 6 bytes.
                cleanflightConfig.deadband3d_low = frame.payload.read16();
                cleanflightConfig.deadband3d_high = frame.payload.read16();
                cleanflightConfig.neutral3d = frame.payload.read16();
                break;
            case MSP_RC_DEADBAND:
                // Three single bytes followed by a 16-bit throttle deadband, 5 bytes.
                pidAux.RC_deadband = frame.payload.read8();
                pidAux.Yaw_deadband = frame.payload.read8();
                pidAux.alt_hold_deadband = frame.payload.read8();
                pidAux.deadband3d_throttle = frame.payload.read16();
                break;
            case MSP_SENSOR_ALIGNMENT:
                // Three alignment bytes.
                cleanflightConfig.sensorAlignmentConfig_gyro_align = frame.payload.read8();
                cleanflightConfig.sensorAlignmentConfig_acc_align = frame.payload.read8();
                cleanflightConfig.sensorAlignmentConfig_mag_align = frame.payload.read8();
                break;
            case MSP_GPSSVINFO:
                // The list is cleared, then one count byte is followed by 4 bytes per satellite.
                // Java evaluates constructor arguments left to right, so the four reads fill the
                // parameters in wire order.
                gps.GPS_sat_info.clear();
                int satCount = frame.payload.read8(); // number of satellites, read once
                for (int ii = 0; ii < satCount; ii++) {
                    gps.GPS_sat_info.add(new FC_GPS.GPS_sat_signal(frame.payload.read8(), frame.payload.read8(), frame.payload.read8(), frame.payload.read8()));
                }
                break;
            case MSP_SET_RAW_GPS:
                Log.i("EZ-GUI", "MSP_SET_RAW_GPS");
                break;
            case MSP_SET_RC_TUNING:
                Log.i("EZ-GUI", "MSP_SET_RC_TUNING");
                break;
            case MSP_SET_MISC:
                Log.i("EZ-GUI", "MSP_SET_MISC");
                break;
            case MSP_SET_MOTOR:
                Log.i("EZ-GUI", "MSP_SET_MOTOR");
                break;
            case MSP_SET_RC_DEADBAND:
                Log.i("EZ-GUI", "MSP_SET_RC_DEADBAND");
                break;
            case MSP_SET_SENSOR_ALIGNMENT:
                Log.i("EZ-GUI", "MSP_SET_SENSOR_ALIGNMENT");
                break;

            default:
                // An unrecognised ID is logged and reported as an UNKNOWN_COMMAND event with its
                // ID and payload size. The listener call below still runs.
                Log.e("EZ-GUI", "Unknown command: " + frame.toString());
                List<FabricLogger.EventParameters> eventParameters = new ArrayList<>();
                eventParameters.add(new FabricLogger.EventParameters("Command", String.valueOf(frame.Message_ID)));
                eventParameters.add(new FabricLogger.EventParameters("Data_size", String.valueOf(frame.payload.size())));
                App.getInstance().fabricLogger.logEvent("UNKNOWN_COMMAND",eventParameters);
        } //end of switch
        // Runs after decoding, so listeners see the models already updated from this frame.
        MSPListenerFire(frame);
    }

    @Override
    public void SendRequestMSP_SET_MISC(int PowerTrigger, int minthrottle, int maxthrottle, int mincommand, int failsafe_throttle, float mag_decliniation, int vbatscale, float vbatlevel_warn1, float vbatlevel_warn2, float vbatlevel_crit) {
        payload = new ArrayList<>();
        int q;
        int nn;
        q = Math.round(PowerTrigger);
        payload.add((char) (q % 256));
        payload.add((char) (q / 256));
        payload.add((char) (minthrottle % 256));
        payload.add((char) (minthrottle / 256));
        payload.add((char) (maxthrottle % 256));
        payload.add((char) (maxthrottle / 256));
        payload.add((char) (mincommand % 256));
        payload.add((char) (mincommand / 256));
        payload.add((char) (failsafe_throttle % 256));
        payload.add((char) (failsafe_throttle / 256));
        // Six zero bytes fill the slots the decoder reads as GPS provider, a consumed byte, SBAS
        // mode, current-meter output, RSSI channel and an unused byte.
        payload.add((char) (0));
        payload.add((char) (0));
        payload.add((char) (0));
        payload.add((char) (0));
        payload.add((char) (0));
        payload.add((char) (0));
        // The declination is multiplied by 10 and rounded. The low byte is nn minus nn with its
        // low 8 bits cleared; for example, -15 gives 241 for the low part and -1 from nn >> 8 for
        // the high part.
        nn = Math.round(10 * mag_decliniation);
        payload.add((char) (nn - ((nn >> 8) << 8)));
        payload.add((char) (nn >> 8)); //note this is a signed value
        nn = Math.round(vbatscale);
        payload.add((char) (nn));
        q = (int) (vbatlevel_warn1 * 10);
        payload.add((char) (q));
        q = (int) (vbatlevel_warn2 * 10);
        payload.add((char) (q));
        q = (int) (vbatlevel_crit * 10);
        payload.add((char) (q));
        SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_MISC, new Payload().setPayload(payload)));
        // MSP_EEPROM_WRITE is queued right after the settings frame, so it follows the values it
        // is meant to store.
        SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE); //EEPROMWRITE
    }
    @Override
    public void SendRequestMSP_SET_RAW_RC(int[] channels8) {
        ArrayList<Character> payload = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            payload.add((char) (channels8[i] & 0xff));
            payload.add((char) (channels8[i] >> 8 & 0xff));
        }
        SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_RAW_RC, new Payload().setPayload(payload)));
    }

    @Override
    public void ZeroConnection() {
        // The next SendStandardRequests tick re-sends the one-time identification batch.
        periodicalIndex = -1;
        Log.d("EZ-GUI", "ZeroConnection");
    }

    @Override
    public void SendRequestMSP_WP(int message_id) {
        ArrayList<Character> payload = new ArrayList<>();
        payload.add((char) message_id);
        SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_WP, new Payload().setPayload(payload)));
        Log.d("EZ-GUI", "MSP_WP (SendRequestGetWayPoint) " + String.valueOf(message_id));
    }

    @Override
    public void SendRequestMSP_SELECT_PROFILE(int setting) {
        payload = new ArrayList<>();
        payload.add((char) setting);
        SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SELECT_SETTING, new Payload().setPayload(payload)));
    }

    @Override
    public void SendRequestMSP_SET_WP_NAV(WaypointNav w) {
        ArrayList<Character> payload = new ArrayList<>();
        payload.add((char) w.Number);
        payload.add((char) w.Action);
        payload.add((char) ((w.Lat) & 0xff));
        payload.add((char) ((w.Lat >> 8) & 0xff));
        payload.add((char) ((w.Lat >> 16) & 0xff));
        payload.add((char) ((w.Lat >> 24) & 0xff));
        payload.add((char) ((w.Lon) & 0xff));
        payload.add((char) ((w.Lon >> 8) & 0xff));
        payload.add((char) ((w.Lon >> 16) & 0xff));
        payload.add((char) ((w.Lon >> 24) & 0xff));
        // The altitude is multiplied by 100 and truncated to int; for example, 12.5 gives 1250,
        // matching the divide by 100 on decode.
        PayloadAdd32(payload, (int) (w.Altitude * 100.0f));
        payload.add((char) (w.Parameter1 & 0xff));
        payload.add((char) ((w.Parameter1 >> 8) & 0xff));
        payload.add((char) (w.Parameter2 & 0xff));
        payload.add((char) ((w.Parameter2 >> 8) & 0xff));
        payload.add((char) (w.Parameter3 & 0xff));
        payload.add((char) ((w.Parameter3 >> 8) & 0xff));
        payload.add((char) (w.Flag));
        SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_WP, new Payload().setPayload(payload)));
        Log.d("EZ-GUI", "MSP_SET_WP " + String.valueOf(w.Number) + "  " + String.valueOf(w.Lat) + "x" + String.valueOf(w.Lon) + " " + String.valueOf(w.Altitude) + " " + String.valueOf(w.Flag));
    }

    @Override
    public void SendRequestMSP_SET_PID_RAW(int[] confP, int[] confI, int[] confD) {
        payload = new ArrayList<>();
        for (int i = 0; i < pidAux.PIDITEMS; i++) {
            payload.add((char) confP[i]);
            payload.add((char) confI[i]);
            payload.add((char) confD[i]);
        }
        SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_PID, new Payload().setPayload(payload)));
    }

}

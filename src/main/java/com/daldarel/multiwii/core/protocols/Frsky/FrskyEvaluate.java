/*
 * Applies one decoded FrSky frame to the shared flight-controller model passed in as fc. It logs
 * the frame, runs extractValues, and ignores anything whose frame type is not the data frame type.
 * Frames from the internal RSSI sensor are only logged. Frames from sensor id 0x1B are dispatched
 * on data id: some are only logged, while others scale the value into fc's imu, battery or gps
 * fields and then fire the matching MSP listener event (attitude, analog, altitude or raw GPS), so
 * code listening for MSP updates also sees the telemetry.
 */
package com.daldarel.multiwii.core.protocols.Frsky;

import android.util.Log;

import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Functions;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ALTITUDE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ANALOG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ATTITUDE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RAW_GPS;

public class FrskyEvaluate {

    private static final String TAG = "Frsky";
    /**
     * Data ids of the internal RSSI sensor's frames; only RSSI, BATT and SWR are matched below.
     */
    static final int RSSI_ID = 0xF101;
    static final int ADC1_ID = 0XF102;
    static final int ADC2_ID = 0XF103;
    static final int BATT_ID = 0XF104;
    static final int SWR_ID = 0XF105;
    private static final boolean debug = false;

    /**
     * The frame needs a complete payload, since extractValues reads nine bytes from it, and its
     * sensorId, frameType, dataId and value fields are overwritten on each call.
     */
    static public void evaluate(FrskyDecode.FrskyFrame frame, ProtocolMainClass fc){
        Log.d(TAG, "evaluate: ");
        Log.i(TAG, "evaluate: Frsky  frame  : "+frame.toString()+" ["+String.valueOf(frame.checkCRC()));
        frame.extractValues();
        Log.d(TAG, "evaluate: --------------");


        if(frame.frameType == FrskyDecode.FrskyFrame.FSSP_DATA_FRAME) {
            if (frame.sensorId == FrskyDecode.FrskyFrame.FSSP_SENSOR_INTERNAL_RSSI) {
                // Masking keeps only the low 16 bits of dataId before it is compared with the
                // 0xF1xx ids.
                switch (frame.dataId & 0xffff) {
                    case RSSI_ID:
                        Log.d(TAG, "evaluate: RSSI_ID "+(frame.value));
                        break;
                    case BATT_ID:
                        Log.d(TAG, "evaluate: BATT_ID "+(frame.value));
                        break;
                    case SWR_ID:
                        Log.d(TAG, "evaluate: SWR_ID "+(frame.value));
                        break;
                        default:
                            Log.e(TAG, "evaluate: Unknown internal frame");
                }
            }

            if (frame.sensorId == FrskyDecode.FrskyFrame.FSSP_SENSOR_ID1 && frame.frameType == FrskyDecode.FrskyFrame.FSSP_DATA_FRAME) {
                switch (frame.dataId) {
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_A3:
                        Log.d(TAG, "evaluate: a3 "+(frame.value));
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_A4:
                        Log.d(TAG, "evaluate: a4 "+(frame.value));
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_ACCX:
                        Log.d(TAG, "evaluate: accx "+(frame.value));
                        // Integer division truncates, so a value of 981 stores 9. Pitch and roll
                        // are recomputed only in this case, from this ax and the ay and az left by
                        // the latest ACCY and ACCZ frames; with ax 10 and az 10 the roll is
                        // atan(-1), which is -45 degrees.
                        fc.imu.ax = frame.value / 100;
                        fc.info.Sensors.ACC = true;
                        try{
                            fc.imu.pitch	=  (float) Math.toDegrees(Math.atan(fc.imu.ay / Math.sqrt(Math.pow(fc.imu.ax 	, 2) + Math.pow(fc.imu.az, 2))));
                            fc.imu.roll 	= (float) Math.toDegrees(Math.atan(-fc.imu.ax / (double) fc.imu.az));
                        } catch(Exception e) {};

                        fc.MSPListenerFire(MSP_ATTITUDE);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_ACCY:
                        Log.d(TAG, "evaluate: accy "+(frame.value));
                        // Only stores ay; the angles are not recomputed until the next ACCX frame.
                        fc.imu.ay = frame.value / 100;
                        fc.MSPListenerFire(MSP_ATTITUDE);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_ACCZ:
                        Log.d(TAG, "evaluate: accz "+(frame.value));
                        fc.imu.az = frame.value / 100;
                        fc.MSPListenerFire(MSP_ATTITUDE);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_CURRENT:
                        // Scaled up by ten, so 15 becomes 150.
                        fc.battery.amperage = frame.value * 10;
                        Log.d(TAG, "evaluate: current "+(frame.value));
                        fc.MSPListenerFire(MSP_ANALOG);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_VFAS:
                        // Integer division drops the last digit, so 1260 stores 126.
                        fc.battery.VBat = frame.value / 10;
                        Log.d(TAG, "evaluate: vfas "+(frame.value));
                        fc.MSPListenerFire(MSP_ANALOG);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_CELLS:
                        Log.d(TAG, "evaluate: cells "+(frame.value));
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_CELLS_LAST:
                        Log.d(TAG, "evaluate: cells_last "+(frame.value));
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_ALTITUDE:
                        Log.d(TAG, "evaluate: altitude "+(frame.value));
                        // The float cast makes this a fractional division, so 1234 becomes 12.34
                        // rather than 12.
                        fc.imu.alt_m = (float)frame.value / 100;
                        fc.MSPListenerFire(MSP_ALTITUDE);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_GPS_ALT:
                        Log.d(TAG, "evaluate: gps_alt "+(frame.value));
                        // Stored without scaling.
                        fc.gps.GPS_altitude = frame.value;
                        fc.MSPListenerFire(MSP_ALTITUDE);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_T2:
                        Log.d(TAG, "evaluate: t2 "+(frame.value));
                        // The value packs a fix flag and the satellite count. Any value of 1000 or
                        // more sets GPS_fix to 1, and the count is the value minus 0, 1000 or
                        // 2000, so 2008 gives a fix with 8 satellites. A value below 1000 leaves
                        // GPS_fix as it was.
                        if(frame.value >= 1000)
                            fc.gps.GPS_fix = 1;
                        if(frame.value < 1000)
                            fc.gps.GPS_numSat = frame.value;
                        if(frame.value >= 1000 && frame.value < 2000)
                            fc.gps.GPS_numSat = frame.value - 1000;
                        if(frame.value >= 2000)
                            fc.gps.GPS_numSat = frame.value - 2000;
                        fc.MSPListenerFire(MSP_RAW_GPS);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_T1:
                        Log.d(TAG, "evaluate: t1 "+(frame.value));
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_RPM:
                        Log.d(TAG, "evaluate: rpm "+(frame.value));
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_VARIO:
                        Log.d(TAG, "evaluate: vario "+(frame.value));
                        // The one updated field stored without firing a listener event.
                        fc.imu.vario = frame.value;
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_FUEL:
                        // FSSP_DATAID_CAP_USED has the same id, so capacity-used frames also land
                        // here and set mAhDrawn.
                        Log.d(TAG, "evaluate: cap_used "+(frame.value));
                        fc.battery.mAhDrawn = frame.value;
                        fc.MSPListenerFire(MSP_ANALOG);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_ASPD:
                        Log.d(TAG, "evaluate: aspd "+(frame.value));
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_ADC1:
                        Log.d(TAG, "evaluate: adc1 "+(frame.value));
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_ADC2:
                        Log.d(TAG, "evaluate: adc2 "+(frame.value));
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_LATLONG:
                        Log.d(TAG, "evaluate: latlong "+(frame.value));
                        // Bits 0-29 hold the magnitude. The flag checked at position 30 makes it
                        // negative, and the flag at position 31 chooses longitude over latitude.
                        int temp_val = frame.value;
                        temp_val &= 0x3FFFFFFF;
                        if(Functions.BitCheckOnPosition(frame.value,30))
                            temp_val = -1 * temp_val;
                        // Multiplying before dividing keeps precision: a magnitude of 600000
                        // becomes 3000000 / 3 = 1000000. The product stays in int range only for
                        // magnitudes up to 429496729.
                        temp_val = (temp_val * 5 / 3);
                        if(Functions.BitCheckOnPosition(frame.value,31))
                            fc.gps.GPS_longitude = temp_val;
                        else
                            fc.gps.GPS_latitude = temp_val;

                        fc.MSPListenerFire(MSP_RAW_GPS);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_HEADING:
                        Log.d(TAG, "evaluate: heading "+(frame.value));
                        // Tenths are truncated, so 1805 stores 180.
                        fc.imu.head	= frame.value / 10;
                        fc.MSPListenerFire(MSP_ATTITUDE);
                        break;
                    case FrskyDecode.FrskyFrame.FSSP_DATAID_SPEED:
                        Log.d(TAG, "evaluate: SPEED "+(frame.value));
                        // The multiplication comes first, so 5000 gives 257 and 1943 gives 99.
                        fc.gps.GPS_groundSpeed_cm_s = (frame.value * 100) / 1944;

                        fc.MSPListenerFire(MSP_RAW_GPS);
                        break;
                    default:
                        Log.e(TAG, "evaluate: frsky unknown frame "+(Integer.toHexString(frame.dataId)));
                    break;
                }

            }
        }

    }
}

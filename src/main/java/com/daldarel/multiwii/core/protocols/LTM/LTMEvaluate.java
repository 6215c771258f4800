/*
 * Applies one checksum-checked LTM frame to the flight-controller model fc. The payload is read
 * field by field in wire order for the frame's id, and the values are stored in fc's gps, imu,
 * battery, radio, flight-mode and sensor state. It then fires the MSP listener ids for the data
 * that changed, so consumers written for MSP replies refresh. Every read advances the payload read
 * index, so the read sequence must match the frame layout exactly. After any frame, known or
 * unknown, the LTM listener is told the id and the current state is logged.
 */
package com.daldarel.multiwii.core.protocols.LTM;

import android.util.Log;

import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.common.WaypointNav;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.helpers.geo.GeoTools;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ALTITUDE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ANALOG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ATTITUDE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_GPSSTATISTICS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_NAV_STATUS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RAW_GPS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_STATUS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_STATUS_EX;

public class LTMEvaluate {
    private final static String TAG = "LTM";
    private final static boolean debug = false;

    public static void evaluate(final LTMDecode.LTMFrame f, final ProtocolMainClass fc) {

        // Rewinds the payload so that the reads below start at its first byte.
        f.payload.ResetReadIndex();

        switch (f.Message_ID) {

            case LTMDecode.LTMFrame.G_FRAME:
                fc.gps.GPS_latitude = f.payload.read32();
                fc.gps.GPS_longitude = f.payload.read32();
                // The byte is whole metres per second, so 12 becomes 1200 cm/s.
                fc.gps.GPS_groundSpeed_cm_s = f.payload.read8() * 100; // GroundSpeed
                // Received in centimetres: 1234 becomes 12.34 m.
                fc.imu.alt_m = f.payload.read32() / 100.0f;
                // The upper six bits are the satellite count and the lower two the fix type: 43
                // gives 10 satellites and fix 3.
                int LTM_GPS = f.payload.read8();
                fc.gps.GPS_numSat = LTM_GPS >> 2;
                fc.gps.GPS_fix = LTM_GPS & 3;
                // calculate home
                fc.gps.GPS_distanceToHome_m = (int) GeoTools.getDistanceBetweenPoints_m(fc.gps.HOME_WP.getLatLng().latitude, fc.gps.HOME_WP.getLatLng().longitude, fc.gps.getCopterLatLng().latitude, fc.gps.getCopterLatLng().longitude);
                // The home distance computed above uses HOME_WP, which is replaced only by an O
                // frame flagged as home.
                fc.MSPListenerFire(MSP_RAW_GPS);
                fc.MSPListenerFire(MSP_ALTITUDE);
                break;
            case LTMDecode.LTMFrame.A_FRAME:
                fc.imu.pitch = f.payload.read16();
                fc.imu.roll = f.payload.read16();
                fc.imu.head = f.payload.read16();
                fc.MSPListenerFire(MSP_ATTITUDE);
                break;
            case LTMDecode.LTMFrame.S_FRAME:
                fc.battery.VBat = f.payload.read16() / 100;
                fc.battery.amperage = f.payload.read16();
                // Rescales the 0..255 RSSI byte onto the 0..1023 range.
                fc.radio.RSSI = Functions.map(f.payload.read8(), 0, 255, 0, 1023);
                fc.other.airspeed = f.payload.read8();
                // Bit 0 is armed, bit 1 is failsafe, and the upper six bits are the flight mode.
                int LTM_Status = f.payload.read8();
                fc.isArmed = Functions.BitCheckOnPosition(LTM_Status, 0);
                fc.isFailsafe = Functions.BitCheckOnPosition(LTM_Status, 1);
                // Mode flags go back to their defaults first, and the switch below then sets at
                // most one mode on top of them for this S frame.
                fc.pidAux.setDefaultFlightModes();
                // LTM flight mode -> permanent flight mode id
                switch (LTM_Status >> 2) {
                    // Example: status 33 is armed and not failsafe, and 33 >> 2 = 8 selects
                    // permanent id 3. Mode values not listed here set no mode.
                    case 13:
                        fc.pidAux.setFlightModeStatusByPernamentId(10, true);
                        break;
                    case 8:
                        fc.pidAux.setFlightModeStatusByPernamentId(3, true);
                        break;
                    case 9:
                        fc.pidAux.setFlightModeStatusByPernamentId(11, true);
                        break;
                    case 3:
                        fc.pidAux.setFlightModeStatusByPernamentId(2, true);
                        break;
                    case 2:
                        fc.pidAux.setFlightModeStatusByPernamentId(1, true);
                        break;
                }
                fc.MSPListenerFire(MSP_ANALOG);
                fc.MSPListenerFire(MSP_STATUS);
                break;
            case LTMDecode.LTMFrame.O_FRAME:
                // O frames update only the home waypoint and fire no listener.
                WaypointNav WP = new WaypointNav();
                WP.Lat = f.payload.read32();
                WP.Lon = f.payload.read32();
                // These fields are read and discarded only to move the index forward to the home
                // flag byte.
                f.payload.read32();
                f.payload.read8();
                int homeInfo = f.payload.read8();
                if (homeInfo == 1)
                    fc.gps.HOME_WP = WP;
                break;
            case LTMDecode.LTMFrame.X_FRAME:
                fc.gps.GPS_HDOP = f.payload.read16();
                // Any nonzero byte counts as a sensor failure. The three bytes after it are
                // skipped.
                fc.info.Sensors.SensorFailure = f.payload.read8() != 0;
                f.payload.read8();
                f.payload.read8();
                f.payload.read8();
                fc.MSPListenerFire(MSP_GPSSTATISTICS);
                fc.MSPListenerFire(MSP_STATUS);
                fc.MSPListenerFire(MSP_STATUS_EX);
                break;
            case LTMDecode.LTMFrame.N_FRAME:
                // The five bytes are stored in frame order, and the sixth is skipped.
                fc.gps.NavStatus.GPSMode = f.payload.read8();
                fc.gps.NavStatus.NavState = f.payload.read8();
                fc.gps.NavStatus.WPAction = f.payload.read8();
                fc.gps.NavStatus.WPNumber = f.payload.read8();
                fc.gps.NavStatus.Error = f.payload.read8();
                f.payload.read8();
                fc.MSPListenerFire(MSP_NAV_STATUS);

                break;
            // Unknown ids are logged, but the listener call and state logging after the switch
            // still run.
            default:
                Log.e("EZ-GUI", "evaluate: Unknown LTM frame: " + f.toString() );
                App.getInstance().fabricLogger.logEvent("LTM_FRAME_UNKNOWN", "frame", Character.toString((char) f.Message_ID));
        }

        fc.ListenerLTM(f.Message_ID);
        fc.logging.logCurrentState(); // give correct speed to fcLogging

    }
}

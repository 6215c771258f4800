/*
 * Holds the GPS fix, position, speed, waypoints and navigation state that the protocol decoders
 * fill and the screens read. Position stays in scaled integers, and only getCopterLatLng converts
 * it to degrees for the map.
 */
package com.daldarel.multiwii.core.FC;

import com.daldarel.multiwii.core.common.WaypointNav;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS state; latitude and longitude in 1e-7 degrees.
 */
public class FC_GPS {
    public int GPS_fix, GPS_numSat;
    public int GPS_latitude, GPS_longitude;
    public int GPS_altitude, GPS_groundSpeed_cm_s, GPS_ground_course;
    public int GPS_distanceToHome_m, GPS_directionToHome, GPS_Heartbeat;
    public int GPS_lastMessageDt, GPS_errors, GPS_timeouts, GPS_packetCount;
    public int GPS_HDOP, GPS_eph, GPS_epv;
    /**
     * Degrees.
     */
    public float mag_decliniation;
    /**
     * The list and the home and hold waypoints start as empty objects, not null, so readers need
     * no null check before the first reply.
     */
    public List<WaypointNav> WaypointsList = new ArrayList<>();
    public WaypointNav HOME_WP = new WaypointNav();
    public WaypointNav HOLD_WP = new WaypointNav();
    public NavStatusClass NavStatus = new NavStatusClass();
    public FC_NavConfig NavConfig = new FC_NavConfig();
    public List<GPS_sat_signal> GPS_sat_info = new ArrayList<>();

    public LatLng getCopterLatLng() {
        // Dividing by the double 1e7 keeps every digit: 523456789 becomes 52.3456789 degrees.
        return new LatLng(GPS_latitude / 1e7, GPS_longitude / 1e7);
    }

    public static class NavStatusClass {
        public int GPSMode, NavState, WPAction, WPNumber, Error, TargetBearing;
    }

    public static class GPS_sat_signal {
        public int channel, svid, quality, cno;

        public GPS_sat_signal(int channel, int svid, int quality, int cno) {
            this.channel = channel;
            this.svid = svid;
            this.quality = quality;
            this.cno = cno;
        }
    }
}

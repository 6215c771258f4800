package com.daldarel.multiwii.core.common;

import com.google.android.gms.maps.model.LatLng;

/**
 * One waypoint as MSP carries it: Lat/Lon in 1e-7 degrees, Altitude in metres. Number 0 is home
 * and 255 is the hold position.
 */
public class WaypointNav {
    public int Number, Action;
    public int Lat, Lon;
    public float Altitude;
    public int Parameter1, Parameter2, Parameter3;
    public int Flag;

    public LatLng getLatLng() {
        return new LatLng(Lat / 1e7, Lon / 1e7);
    }

    public void setLatLng(LatLng latLng) {
        Lat = (int) Math.round(latLng.latitude * 1e7);
        Lon = (int) Math.round(latLng.longitude * 1e7);
    }
}

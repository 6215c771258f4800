package com.daldarel.multiwii.helpers;

import com.daldarel.multiwii.helpers.geo.GeoTools;
import com.google.android.gms.maps.model.LatLng;

/**
 * A simulated craft: each processNext (one 100 ms pass of FrequentJobs) moves it a tenth of the
 * way to target, while its battery drains slowly.
 */
public class Simulation {

    public LatLng latLng = new LatLng(0, 0);
    public LatLng target = new LatLng(0, 0);
    public float altitude_m = 10f;
    /**
     * Metres per second over the last step.
     */
    public float speed = 0f;
    private float vbat = 12.6f;

    public int getNumSat() {
        return 10;
    }

    /**
     * Tenths of a volt.
     */
    public int getVBat() {
        return Math.round(vbat * 10);
    }

    public void processNext() {
        LatLng next = new LatLng(latLng.latitude + (target.latitude - latLng.latitude) / 10, latLng.longitude + (target.longitude - latLng.longitude) / 10);
        speed = GeoTools.getDistanceBetweenPoints_m(latLng.latitude, latLng.longitude, next.latitude, next.longitude) * 10;
        latLng = next;
        if (vbat > 10.5f) vbat -= 0.0005f;
    }
}

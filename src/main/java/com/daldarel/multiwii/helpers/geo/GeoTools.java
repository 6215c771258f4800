/*
 * Computes distances and destination points on a sphere of radius 6371 km, working in radians
 * inside and taking and returning degrees.
 */
package com.daldarel.multiwii.helpers.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle helpers on a spherical earth.
 */
public class GeoTools {
    private static final double EARTH_RADIUS_M = 6371000;

    /**
     * Haversine: a is the squared half-chord between the points, the atan2 term the central angle,
     * times the radius; one degree of latitude at equal longitude gives 6371000 × π/180, about
     * 111195 m.
     */
    public static float getDistanceBetweenPoints_m(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (EARTH_RADIUS_M * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /**
     * The point distance_m away from "from" in direction headingDeg (0 north, 90 east).
     */
    public static LatLng LocationFromHeadingAndDistance(LatLng from, float headingDeg, float distance_m) {
        double d = distance_m / EARTH_RADIUS_M;
        double h = Math.toRadians(headingDeg);
        double lat1 = Math.toRadians(from.latitude);
        double lon1 = Math.toRadians(from.longitude);
        // Destination point on the sphere, with d the angular distance; the new longitude is lon1
        // plus the offset, with no wrapping into ±180 degrees.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(h));
        double lon2 = lon1 + Math.atan2(Math.sin(h) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }
}

// Stand-in for Play services maps' Projection: the area a view of the given size in dp shows
// around the camera's target (256 dp span the world's 360 degrees of longitude at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final VisibleRegion region;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        double degreesPerDp = 360 / (256 * Math.pow(2, camera.zoom));
        double halfLon = widthDp / 2 * degreesPerDp;
        double halfLat = heightDp / 2 * degreesPerDp * Math.cos(Math.toRadians(camera.target.latitude));
        region = new VisibleRegion(new LatLngBounds(
                new LatLng(Math.max(-85, camera.target.latitude - halfLat), camera.target.longitude - halfLon),
                new LatLng(Math.min(85, camera.target.latitude + halfLat), camera.target.longitude + halfLon)));
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}

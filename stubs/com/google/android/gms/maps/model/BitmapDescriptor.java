// Stand-in for Play services maps' BitmapDescriptor: a marker's look, here the hue of the default pin.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}

// Stand-in for the Mapbox SDK (a map renderer, not rebuilt here).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}

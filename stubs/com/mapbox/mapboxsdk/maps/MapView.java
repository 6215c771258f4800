// Stand-in for the Mapbox SDK (a map renderer, not rebuilt here): a plain view holding a MapboxMap,
// handed to getMapAsync's callback on the main thread. A tap reports the point under the finger
// (the camera's target at the view's centre, ZOOM_DEGREES_PER_DP off it per dp) to the map's click
// listener.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapView extends View {
    public static final double ZOOM_DEGREES_PER_DP = 0.0001;
    private final MapboxMap map = new MapboxMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xD8));
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            float density = getResources().getDisplayMetrics().density;
            LatLng target = map.getCameraPosition().target;
            map.clickListener.onMapClick(new LatLng(
                    target.getLatitude() - (event.getY() - getHeight() / 2f) / density * ZOOM_DEGREES_PER_DP,
                    target.getLongitude() + (event.getX() - getWidth() / 2f) / density * ZOOM_DEGREES_PER_DP));
        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}

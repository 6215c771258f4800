package com.daldarel.multiwii.ezgui.nav;

import android.app.Activity;
import android.location.Location;

import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.ezgui.map.AirportClass;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the model, home, hold and pilot markers and the airport markers on a map. The map opens
 * at the profile's MapZoomLevel, the level the map screen saves.
 */
public class MapHelperClass {
    public GoogleMap map;
    public Marker ModelMarker;
    public Marker HomeMarker, HoldMarker, PilotMarker;
    public List<Marker> AirportMarkers = new ArrayList<>();

    /**
     * The third argument (5 at the map screen) and multiType are taken but not used: every model
     * shows the same marker.
     */
    public MapHelperClass(Activity activity, GoogleMap map, int unused, int multiType) {
        this.map = map;
        int zoom = ((App) activity.getApplication()).settings.profiles.getCurrentProfile().MapZoomLevel;
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(map.getCameraPosition().target, zoom, 0, 0)));
        ModelMarker = addMarker(new LatLng(0, 0), "Model", BitmapDescriptorFactory.HUE_RED);
    }

    private Marker addMarker(LatLng position, String title, float hue) {
        return map.addMarker(new MarkerOptions().position(position).title(title).icon(BitmapDescriptorFactory.defaultMarker(hue)));
    }

    /**
     * Moves the model's marker and turns it to the heading (degrees); the altitude shows in its
     * snippet.
     */
    public void SetCopterLocation(LatLng position, int heading, float alt_m) {
        ModelMarker.setPosition(position);
        ModelMarker.setRotation(heading);
        ModelMarker.setSnippet(String.format("%.1f m", alt_m));
    }

    public void setHomeMarker(LatLng position) {
        if (HomeMarker == null) HomeMarker = addMarker(position, "Home", BitmapDescriptorFactory.HUE_GREEN);
        HomeMarker.setPosition(position);
    }

    public void setHoldMarker(LatLng position) {
        if (HoldMarker == null) HoldMarker = addMarker(position, "Hold", BitmapDescriptorFactory.HUE_YELLOW);
        HoldMarker.setPosition(position);
    }

    public void setPilotMarker(Location location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        if (PilotMarker == null) PilotMarker = addMarker(position, "Pilot", BitmapDescriptorFactory.HUE_AZURE);
        PilotMarker.setPosition(position);
    }

    /**
     * Replaces the airport markers with these: the name as title, ident, IATA code and type below.
     */
    public void AddAirports(List<AirportClass> airports) {
        RemAirports();
        for (AirportClass airport : airports) {
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(airport.getLat()), Double.parseDouble(airport.getLon())))
                    .title(airport.getName())
                    .snippet(airport.getIdent() + " " + airport.getIATA() + " " + airport.getType())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)));
            AirportMarkers.add(marker);
        }
    }

    public void RemAirports() {
        for (Marker marker : AirportMarkers) marker.remove();
        AirportMarkers.clear();
    }

    /**
     * The area the map shows now.
     */
    public LatLngBounds getMapBounds() {
        return map.getProjection().getVisibleRegion().latLngBounds;
    }
}

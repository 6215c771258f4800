/*
 * Exercises the airspace map screen under Robolectric. Location permissions are granted through
 * the app's shadow, and a GPS fix is fed to the shadow LocationManager. Each check then waits
 * until the status banner shows the result for that point. Taps are made by centring the map
 * camera on a point and sending a touch at the middle of the map. The second test checks that the
 * screen asks for location with request code 874 and reports a status once the grants arrive
 * through onRequestPermissionsResult.
 */
package com.daldarel.multiwii.helpers.AirMapMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.testing.FcLink;
import com.daldarel.multiwii.testing.Launcher;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AirMapViewActivityTest {
    /**
     * The fine and coarse pair, both granted on the shadow and both passed back in the permission
     * result.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    final App app = App.getInstance();
    AirMapViewActivity screen;

    /**
     * Feeds one fix through the LocationManager shadow, stamped with the current wall-clock time.
     */
    void phoneAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    String status() {
        return ((TextView) screen.findViewById(R.id.AirMapLocationStatusTV)).getText().toString();
    }

    int statusColor() {
        // Reads the banner colour by casting its background to ColorDrawable; any other kind of
        // background makes this cast throw.
        return ((ColorDrawable) screen.findViewById(R.id.linearLayoutLocationStatus).getBackground()).getColor();
    }

    void tapOn(double lat, double lon) {
        MapView map = screen.findViewById(R.id.mapView);
        // getMapAsync runs its callback later, so the idle below must run before the touch;
        // otherwise the touch would land on the previous camera target.
        map.getMapAsync(m -> m.setCameraPosition(new CameraPosition.Builder().target(new LatLng(lat, lon)).build()));
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at half the map's width and height, which is the point the
        // camera was just centred on.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theFirstFixAndEachTapShowThePointsAirspaceStatus() {
        // A one-element array lets the getMapAsync lambda hand the style URL out of the callback.
        String[] style = new String[1];
        shadowOf(app).grantPermissions(LOCATION);
        phoneAt(48.830066, 2.441416); // Bois de Vincennes
        screen = new Launcher().open(R.string.airmap_label, AirMapViewActivity.class).get();
        // No tap has happened yet, so this status comes from the first fix alone.
        FcLink.runUntil(() -> status().equals("Fly safe"), 5000);
        ((MapView) screen.findViewById(R.id.mapView)).getMapAsync(m -> style[0] = m.getStyleUrl());
        shadowOf(Looper.getMainLooper()).idle();
        // The style URL must end with the full list of airspace layers; on failure the message
        // shows the URL actually used.
        assertTrue(style[0], style[0].endsWith("?layers=TFRS,Wildfires,HazardAreas,AerialRecreationalAreas,Prohibited,Restricted,"
                + "NationalParks,NOAA,Schools,Hospitals,Heliports,PowerPlants,AirportsCommercial,AirportsCommercialPrivate,"
                + "AirportsRecreational,AirportsRecreationalPrivate,ClassB,ClassC,ClassD,ClassE,EssentialAirspace"));
        assertEquals(Color.GREEN, statusColor());
        assertEquals("Clouds 17.0C, visibility 10.0km\nhumidity 60%, precipitation 20%\nwind 15.0km/h, gusts 25.0km/h",
                ((TextView) screen.findViewById(R.id.textViewAirmapWeather)).getText().toString());

        tapOn(48.8566, 2.34);
        assertEquals("Prohibited airspace", status());
        assertEquals(screen.getResources().getColor(R.color.ezgui_red), statusColor());
        // Clicking the banner opens a dialog with the advice, a blank line, then each advisory's
        // name followed by a comma.
        screen.findViewById(R.id.linearLayoutLocationStatus).performClick();
        assertEquals("Do not fly in prohibited airspace\n\nP 23 Paris,", dialogText());

        // A second point with a different status and colour shows that the banner follows each tap
        // rather than keeping the first result.
        tapOn(48.93, 2.40);
        assertEquals("Controlled airspace", status());
        assertEquals(Color.YELLOW, statusColor());
        screen.findViewById(R.id.linearLayoutLocationStatus).performClick();
        assertEquals("Always yield to manned aircraft and never fly beyond line of sight\n\nParis-Le Bourget CTR,", dialogText());
    }

    @Test
    public void locationStartsOnceThePermissionIsGranted() {
        screen = Robolectric.buildActivity(AirMapViewActivity.class).setup().get();
        // The permission request may come after setup returns, so the test waits for it instead of
        // reading it at once.
        FcLink.runUntil(() -> shadowOf(screen).getLastRequestedPermission() != null, 5000);
        assertEquals(874, shadowOf(screen).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(LOCATION);
        // The grants are set on the shadow before the callback, so any permission check the screen
        // makes inside it sees them; the fix is only fed afterwards.
        screen.onRequestPermissionsResult(874, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        phoneAt(48.830066, 2.441416);
        FcLink.runUntil(() -> status().equals("Fly safe"), 5000);
    }
}

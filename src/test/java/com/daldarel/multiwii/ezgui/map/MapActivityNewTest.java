/*
 * Drives the map screen against a flight controller loaded from the betaflight file. The setup
 * method connects, sets the profile's map-centre period to 1 and opens the screen. One helper
 * grants the location permission and places the pilot; another answers the warning dialog that
 * builds the airports table from the csv. The tests check the model and pilot markers, the info
 * text, airport markers, re-centring, menu choices saved to the profile, and the geo intent. They
 * also check home and hold markers from an LTM origin frame, and airport queries by distance and
 * by bounds.
 */
package com.daldarel.multiwii.ezgui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.app.settings.Settings;
import com.daldarel.multiwii.ezgui.nav.MapHelperClass;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;
import com.daldarel.multiwii.testing.Launcher;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityNewTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    /**
     * Set afresh in connectAndOpen before each test.
     */
    FcLink link;
    App app;
    MapActivityNew map;

    @Before
    public void connectAndOpen() {
        link = FcLink.attach(FcStandIn.load("standin/betaflight.fc"));
        Launcher launcher = new Launcher();
        link.connect();
        app = App.getInstance();
        // This is set before the screen opens. The re-centring check further down waits only 3000
        // ms, so this period must stay short.
        app.settings.profiles.getCurrentProfile().MapCenterPeriod = 1;
        map = launcher.open(R.string.map_label, MapActivityNew.class).get();
    }

    /** Opened without the location permission: the screen asks, the user grants it, the phone reports its place. */
    void grantLocationAndPutThePilotAt(double latitude, double longitude) {
        // The map helper and the permission request both arrive asynchronously, so the test waits
        // for both before answering.
        FcLink.runUntil(() -> map.mapHelperClass != null && shadowOf(map).getLastRequestedPermission() != null, 10000);
        // The result below is sent back with this same request code, so the two must match.
        assertEquals(874, shadowOf(map).getLastRequestedPermission().requestCode);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both steps are needed. The shadow grant lets later permission checks pass, and the
        // callback tells the screen the answer.
        shadowOf(app).grantPermissions(location);
        map.onRequestPermissionsResult(874, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location pilot = new Location(LocationManager.GPS_PROVIDER);
        pilot.setLatitude(latitude);
        pilot.setLongitude(longitude);
        pilot.setTime(System.currentTimeMillis());
        // The fix goes through the system LocationManager, so it reaches the screen only through
        // the location updates it asked for after the grant.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(pilot);
    }

    /** The warning dialog shown when the airports table is first made; OK imports the csv. */
    void buildAirportsDatabase() {
        // The dialog appears asynchronously, so the test polls for it.
        FcLink.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.MapWarning), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The import runs in the background. The test waits until buildingDatabase is cleared and
        // at least one airport marker exists.
        FcLink.runUntil(() -> !map.buildingDatabase && !map.mapHelperClass.AirportMarkers.isEmpty(), 10000);
    }

    /**
     * Collects marker titles in order, so a failed assertion can print them.
     */
    static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers) titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void showsTheModelPilotInfoAndAirportsAndKeepsTheMenuChoices() {
        grantLocationAndPutThePilotAt(47.41, 8.55);
        MapHelperClass helper = map.mapHelperClass;
        // A non-zero latitude on the model marker is taken as the sign that the model's GPS
        // position has been applied.
        FcLink.runUntil(() -> helper.PilotMarker != null && helper.ModelMarker.getPosition().latitude != 0, 10000);
        assertEquals(47.41, helper.PilotMarker.getPosition().latitude, 1e-9);
        assertEquals(8.5455938, helper.ModelMarker.getPosition().longitude, 1e-7);
        // The model marker is rotated to 87 degrees, the same figure the info text shows as Head.
        assertEquals(87, helper.ModelMarker.getRotation(), 0);
        TextView infoView = map.findViewById(R.id.textViewInfoMap);
        FcLink.runUntil(() -> infoView.getText().toString().contains("DirToHome:270deg"), 10000);
        String info = infoView.getText().toString();
        // Only the start and end of the text are compared, so the speed value between them is left
        // unchecked.
        assertTrue(info, info.startsWith("Bat:16.40V\nAlt:1.53m\nSat:11\nSpeed:"));
        assertTrue(info, info.endsWith("\nDirToHome:270deg\nHead:87deg\n"));

        buildAirportsDatabase(); // on the first camera move; then the airports near the pilot and the view
        List<String> airports = titles(helper.AirportMarkers);
        // Zürich lies near the pilot at 47.41, 8.55 and Bern does not, which exercises the
        // distance filter.
        assertTrue(airports.toString(), airports.contains("Zürich Airport") && !airports.contains("Bern Airport"));

        // re-centred on the model after the user moved the map
        helper.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                new com.google.android.gms.maps.model.CameraPosition(new LatLng(0, 0), 10, 0, 0)));
        // After the camera is moved to 0, 0, the test waits up to 3000 ms for its target to return
        // to the model's latitude, 47.3977419.
        FcLink.runUntil(() -> helper.map.getCameraPosition().target.latitude == 47.3977419, 3000);

        shadowOf(map).clickMenuItem(R.id.MenuMapTypeSatellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, helper.map.getMapType());
        shadowOf(map).clickMenuItem(R.id.MenuMapHideAllAirports);
        assertTrue(helper.AirportMarkers.isEmpty());
        // A new Settings built from the app reads the stored values, which shows that the menu
        // choices were saved and not just applied to the map.
        Settings saved = new Settings(app);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, saved.profiles.getCurrentProfile().MapType);
        assertTrue(saved.profiles.getCurrentProfile().HideAirportsOnMaps);

        shadowOf(map).clickMenuItem(R.id.OpenGoogleMaps);
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The query text is URL-encoded, with %2C for the comma and %20 for each space, and the
        // zoom is 16.
        assertEquals("geo:47.3977419,8.5455938?q=47.3977419%2C8.5455938(Your%20model%20last%20location)&z=16", geo.getDataString());
    }

    @Test
    public void homeAndHoldMarkersComeWithLtm() {
        FcLink.runUntil(() -> map.mapHelperClass != null, 10000);
        assertEquals(null, map.mapHelperClass.HomeMarker);
        // From here the FcStandIn sends no replies, so only the LTM frames pushed below reach the
        // app.
        link.fc.answering = false; // LTM only from now on
        // The frame is eighteen bytes: three header bytes, three 4-byte little-endian ints, two
        // single bytes, and a checksum byte at index 17.
        ByteBuffer origin = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        // The first int is the expected home latitude times 10^7, so 473980421 becomes 47.3980421.
        origin.put((byte) '$').put((byte) 'T').put((byte) 'O').putInt(473980421).putInt(85460000).putInt(0).put((byte) 1).put((byte) 1);
        // Byte 17 starts at 0 and is XORed with each of bytes 3 through 16, the part after the
        // header.
        for (int i = 3; i < 17; i++) origin.put(17, (byte) (origin.get(17) ^ origin.get(i)));
        // The frame is pushed again on every poll, as a live LTM link streams it, until the home
        // marker sits within 1e-7 of that latitude.
        FcLink.runUntil(() -> { // an LTM link streams its frames
            link.push(origin.array());
            Marker home = map.mapHelperClass.HomeMarker;
            return home != null && Math.abs(home.getPosition().latitude - 47.3980421) < 1e-7;
        }, 5000);
        // The same origin frame also brings the hold marker.
        assertFalse(map.mapHelperClass.HoldMarker == null);
    }

    @Test
    public void airportsDatabaseIsBuiltFromTheCsvAndQueriedByDistanceAndBounds() {
        buildAirportsDatabase();
        AirportsDataSourceClass airports = new AirportsDataSourceClass(app);
        // The data source is new and never opened before, yet the query works. The names come back
        // one per line, each ending in a newline.
        String names = airports.getCloseAirportsNames(48.7519, 2.1061, 30000); // before it was ever opened
        assertTrue(names, names.contains("Paris-Orly Airport\n") && names.contains("Toussus-le-Noble Airport\n"));
        // 30 km around Toussus-le-Noble reaches Orly, 19 km east at 48.7 degrees north
        List<String> idents = new ArrayList<>();
        for (AirportClass a : airports.getCloseAirports(48.7519, 2.1061, 30000, AirportsDataSourceClass.ALL_AIRPORTS)) idents.add(a.getIdent());
        assertTrue(idents.toString(), idents.containsAll(List.of("LFPO", "LFPN", "LFPI")));

        // This box holds five airports and the NO_HELIPORTS query holds four, so exactly one of
        // the five is dropped, and the loop checks that none of the four is a heliport.
        LatLngBounds paris = new LatLngBounds(new LatLng(48.8, 2.2), new LatLng(48.9, 2.4));
        assertEquals(5, airports.getCloseAirports(paris, AirportsDataSourceClass.ALL_AIRPORTS).size());
        List<AirportClass> noHeliports = airports.getCloseAirports(paris, AirportsDataSourceClass.NO_HELIPORTS);
        assertEquals(4, noHeliports.size());
        for (AirportClass a : noHeliports) assertFalse(a.getType().equals("heliport"));
    }
}

/*
 * Shows a map styled with airspace layers and reports the flight advisory and weather for a chosen
 * point. onCreate starts the map SDK and AirMap, then waits for the map to be ready. At that point
 * it sets the tile style, shows the user's position, sends taps to a status check and creates the
 * location helper, which calls back through OnConnected, OnLastLocation and OnLocationChanged.
 * Each fix or tap moves the camera and calls checkAirMapLocationStatus. Its callbacks update a
 * colored banner, status text, weather text and the moreInfo text that MoreInfoOnClick displays.
 */
package com.daldarel.multiwii.helpers.AirMapMap;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airmap.airmapsdk.AirMapException;
import com.airmap.airmapsdk.models.Coordinate;
import com.airmap.airmapsdk.models.status.AirMapStatus;
import com.airmap.airmapsdk.models.status.AirMapStatusAdvisory;
import com.airmap.airmapsdk.networking.callbacks.AirMapCallback;
import com.airmap.airmapsdk.networking.services.AirMap;
import com.airmap.airmapsdk.networking.services.MappingService;
import com.daldarel.multiwii.R;
import com.daldarel.multiwii.helpers.FusedLocationGPS;
import com.daldarel.multiwii.helpers.Notifications;
import com.mapbox.mapboxsdk.MapboxAccountManager;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AirMapViewActivity extends AppCompatActivity implements FusedLocationGPS.GPSListener {

    private MapView mapView;
    /**
     * Set only inside onMapReady and null before it, so methods that use it need the map to be
     * ready.
     */
    private MapboxMap mapboxMap;
    /**
     * Created in onMapReady, so it is null until the map is ready; onPause checks for that.
     */
    private FusedLocationGPS fusedLocationGPS;
    private TextView LocationStatusTV;
    ProgressBar progressBar;
    /**
     * Rebuilt on every successful status reply; it stays empty after a green result.
     */
    String moreInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before setContentView inflates the layout that holds the MapView.
        MapboxAccountManager.start(this, "YOUR_MAPBOX_ACCESS_TOKEN");
        setContentView(R.layout.activity_airmap_view);

        // checkAirMapLocationStatus does nothing until this initialization has happened.
        AirMap.init(this);

        LocationStatusTV = (TextView) findViewById(R.id.AirMapLocationStatusTV);
        progressBar = (ProgressBar) findViewById(R.id.progressBarAirMap);

        // Retrieve the mapView by id
        mapView = (MapView) findViewById(R.id.mapView);

        // The MapView needs every activity lifecycle call passed on; the overrides below forward
        // resume, pause, low memory, destroy and state saving.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                AirMapViewActivity.this.mapboxMap = mapboxMap;
                MappingService.AirMapMapTheme theme = MappingService.AirMapMapTheme.Standard;
                // These 21 layer types and the theme are combined into one tile URL, so this list
                // alone decides which airspace categories the map draws.
                List<MappingService.AirMapLayerType> layers = new ArrayList<>();
                layers.add(MappingService.AirMapLayerType.TFRS);
                layers.add(MappingService.AirMapLayerType.Wildfires);
                layers.add(MappingService.AirMapLayerType.HazardAreas);
                layers.add(MappingService.AirMapLayerType.AerialRecreationalAreas);
                layers.add(MappingService.AirMapLayerType.Prohibited);
                layers.add(MappingService.AirMapLayerType.Restricted);
                layers.add(MappingService.AirMapLayerType.NationalParks);
                layers.add(MappingService.AirMapLayerType.NOAA);
                layers.add(MappingService.AirMapLayerType.Schools);
                layers.add(MappingService.AirMapLayerType.Hospitals);
                layers.add(MappingService.AirMapLayerType.Heliports);
                layers.add(MappingService.AirMapLayerType.PowerPlants);
                layers.add(MappingService.AirMapLayerType.AirportsCommercial);
                layers.add(MappingService.AirMapLayerType.AirportsCommercialPrivate);
                layers.add(MappingService.AirMapLayerType.AirportsRecreational);
                layers.add(MappingService.AirMapLayerType.AirportsRecreationalPrivate);
                layers.add(MappingService.AirMapLayerType.ClassB);
                layers.add(MappingService.AirMapLayerType.ClassC);
                layers.add(MappingService.AirMapLayerType.ClassD);
                layers.add(MappingService.AirMapLayerType.ClassE);
                layers.add(MappingService.AirMapLayerType.EssentialAirspace);

                updateMapLayersAndTheme(layers, theme);

                // Shows the device position on the map; the camera is moved separately through
                // setCameraOnLocation.
                mapboxMap.setMyLocationEnabled(true);
                mapboxMap.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng point) {
                        // A tap first checks the tapped point's status, then recenters the camera
                        // on it. The camera position sets only a target.
                        checkAirMapLocationStatus(point);
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(point)
                                .build();

                        AirMapViewActivity.this.mapboxMap.setCameraPosition(cameraPosition);
                    }
                });
                // Created only after the map is ready, so its location callbacks always find
                // mapboxMap set.
                fusedLocationGPS = new FusedLocationGPS(AirMapViewActivity.this, AirMapViewActivity.this, 60 * 1000, 104);

                // Shown each time the map becomes ready, before the user looks at any airspace
                // result.
                Notifications.DisplayInfoDialog("Warning", "Any and all airspace maps, airspace data and flight restrictions provided through the App may contain inaccuracies and are provided for informational purposes only", "OK", AirMapViewActivity.this);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 874 with its first permission granted starts the location updates.
        // Other codes and denials are ignored.
        switch (requestCode) {
            case FusedLocationGPS.PERMISSION_REQUEST_CALLBACK: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A granted permission starts the same updates that OnConnected would start.
                    fusedLocationGPS.StartLocationUpdates();

                    Log.d("aaa", "Location permission");

                }
            }
        }
    }

    public void updateMapLayersAndTheme(List<MappingService.AirMapLayerType> layers, MappingService.AirMapMapTheme theme) {
        // The style URL encodes both layers and theme. Setting it replaces the whole map style, so
        // a call must pass the full set of layers wanted.
        String url = AirMap.getTileSourceUrl(layers, theme);
        mapboxMap.setStyleUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        // A pause can come before onMapReady has created the helper.
        if (fusedLocationGPS != null) {
            fusedLocationGPS.StopLocationUpdates();
            fusedLocationGPS.StopFinish();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void OnConnected() {
        // Updates start once the helper reports a connection; that fix then arrives through
        // OnLocationChanged.
        fusedLocationGPS.StartLocationUpdates();
    }

    @Override
    public void OnLocationChanged(Location location, long LastUpdateTime) {
        setCameraOnLocation(location);
        // Updates stop after the first fix, so the camera centers once and does not follow later
        // movement.
        fusedLocationGPS.StopLocationUpdates();
    }

    @Override
    public void OnLastLocation(Location location) {
        // The last known position gives an immediate center and status check before any fresh fix
        // arrives.
        setCameraOnLocation(location);
    }

    private void setCameraOnLocation(Location location) {
        // A missing last location leaves the camera where it is and starts no status check.
        if (location != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .build();

            mapboxMap.setCameraPosition(cameraPosition);
            checkAirMapLocationStatus(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    private void checkAirMapLocationStatus(LatLng latLng) {
        // Before AirMap is initialized, a check is skipped entirely and the progress bar is not
        // shown.
        if (AirMap.hasBeenInitialized()) {

            boolean verbose = true;
            Date datetime = new Date();
            // Passed as the range around the coordinate; the time is the current moment, so each
            // check reflects conditions now.
            double range = 1000;


            // The progress bar is hidden again in both the success and the error callback.
            progressBar.setVisibility(View.VISIBLE);

            // Views are touched only inside runOnUiThread, so these callbacks work whichever
            // thread they arrive on.
            AirMap.checkCoordinate(new Coordinate(latLng.getLatitude(), latLng.getLongitude()), range, null, null, verbose, datetime, new AirMapCallback<AirMapStatus>() {
                @Override
                public void onSuccess(final AirMapStatus response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);

                            String text = "";
                            // Reset so that advisories from an earlier point don't carry over to
                            // this one.
                            moreInfo = "";

                            // Only one advisory color matches per reply. A color other than these
                            // three leaves the text empty and the banner background unchanged.
                            if (response.getAdvisoryColor() == AirMapStatus.StatusColor.Green) {
                                text = text + getString(R.string.flySafe);
                                findViewById(R.id.linearLayoutLocationStatus).setBackgroundColor(Color.GREEN);
                            }
                            if (response.getAdvisoryColor() == AirMapStatus.StatusColor.Yellow) {
                                text = text + getString(R.string.ControlledAirspace);
                                findViewById(R.id.linearLayoutLocationStatus).setBackgroundColor(Color.YELLOW);
                                moreInfo = moreInfo + "Always yield to manned aircraft and never fly beyond line of sight";
                                moreInfo = moreInfo + "\n\n";
                                List<AirMapStatusAdvisory> list = response.getAdvisories();
                                // Names are joined with a trailing comma each, e.g. advisories "A"
                                // and "B" add "A,B,".
                                for (AirMapStatusAdvisory advisory : list) {
                                    moreInfo = moreInfo + advisory.getName() + ",";
                                }
                            }
                            if (response.getAdvisoryColor() == AirMapStatus.StatusColor.Red) {
                                text = text + getString(R.string.ProhibitedAirspace);
                                findViewById(R.id.linearLayoutLocationStatus).setBackgroundColor(getResources().getColor(R.color.ezgui_red));

                                moreInfo = moreInfo + "Do not fly in prohibited airspace";
                                moreInfo = moreInfo + "\n\n";
                                List<AirMapStatusAdvisory> list = response.getAdvisories();
                                for (AirMapStatusAdvisory advisory : list) {
                                    moreInfo = moreInfo + advisory.getName() + ",";
                                }
                            }

                            LocationStatusTV.setText(text);

                            // Without weather data the previous weather text stays on screen.
                            // Otherwise three lines are built: condition and temperature with
                            // visibility, then humidity with precipitation, then wind speed with
                            // gusts.
                            if (response.getWeather() != null) {
                                text = "";
                                text = text + response.getWeather().getCondition() + " " + String.valueOf(response.getWeather().getTemperature() + "C, visibility " + String.valueOf(response.getWeather().getVisibility()) + "km\n" + "humidity " + String.valueOf(response.getWeather().getHumidity()) + "%, precipitation " + String.valueOf(response.getWeather().getPrecipitation()) + "%\n" + "wind " + String.valueOf(response.getWeather().getWind().getSpeed()) + "km/h, gusts " + String.valueOf(response.getWeather().getWind().getGusting()) + "km/h");
                                ((TextView) findViewById(R.id.textViewAirmapWeather)).setText(text);
                            }

                        }
                    });
                }

                @Override
                public void onError(AirMapException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // An error changes only the status text; the banner color and moreInfo
                            // keep their earlier values.
                            LocationStatusTV.setText("Can't get location status");
                        }
                    });
                }
            });
        }
    }

    public void MoreInfoOnClick(View view){
        // Shows the latest advisory text, which is empty if no check has succeeded yet or the last
        // result was green.
        Notifications.DisplayInfoDialog("Info", moreInfo, "OK", this);
    }
}

/*
 * Shows a live map of a connected flight controller's model, the pilot's own position and nearby
 * airports, beside a text panel of battery, altitude, satellite, speed, home and heading values. A
 * Runnable posted on a Handler reads protocol data, moves the model marker, recenters the camera
 * at most once per configured period, refreshes the text panel, sends the next standard requests
 * and then reposts itself. onResume starts that loop only while connected, and onPause stops it.
 * The map helper exists only after the asynchronous map callback fires, so the update loop and
 * location callbacks check it for null. Airports come from a local database, which a background
 * task fills from a bundled CSV the first time the database is created; the buildingDatabase flag
 * suppresses airport queries while that load runs.
 */
package com.daldarel.multiwii.ezgui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.ezgui.nav.MapHelperClass;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.helpers.FusedLocationGPS;
import com.daldarel.multiwii.helpers.geo.GeoTools;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

/**
 * Implements the fused-location listener, so OnConnected, OnLocationChanged and OnLastLocation are
 * called here with the pilot's device location.
 */
public class MapActivityNew extends AppCompatActivity implements FusedLocationGPS.GPSListener {
    App app;
    TextView TVInfoMap;
    private FusedLocationGPS fusedLocationGPS;

    Random random = new Random();

    final boolean Simulation = false;
    /**
     * Set in onPause so that an update pass already running when removeCallbacks is called does
     * not post itself again.
     */
    boolean killme = false;
    Handler mHandler = new Handler();

    /**
     * Two fixed decimals for the info panel, e.g. 12.3 becomes "12.30".
     */
    NumberFormat format = new DecimalFormat("0.00");

    AirportsDataSourceClass airportsDataSourceClass;
    /**
     * True from CreateAirportDB.onPreExecute until its onPostExecute or onCancelled; while true
     * the camera listener skips airport queries.
     */
    boolean buildingDatabase = false;

    MapHelperClass mapHelperClass;

    /**
     * Wall-clock time in milliseconds before which the camera is not recentered; starting at 0
     * makes the first pass recenter at once.
     */
    private long centerStep= 0;

    private Runnable update = new Runnable() {
        @Override
        public void run() {
            // Incoming data is processed first so the marker and text below use the newest values.
            app.mspProtocol.ReadAndProcessData();

            if (mapHelperClass != null) {
                 //keep map centered
                if (System.currentTimeMillis()>centerStep && mapHelperClass.ModelMarker.getPosition().latitude!= 0 && mapHelperClass.ModelMarker.getPosition().longitude != 0) {
                    // With MapCenterPeriod 5, the next recenter is allowed 5000 ms from now.
                    centerStep = System.currentTimeMillis()+ app.settings.profiles.getCurrentProfile().MapCenterPeriod*1000;
                    // Keeps the user's current zoom and bearing while moving the target to the
                    // model; tilt is reset to 0.
                    mapHelperClass.map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(app.mspProtocol.gps.getCopterLatLng(), mapHelperClass.map.getCameraPosition().zoom, 0, mapHelperClass.map.getCameraPosition().bearing)));
                }

                mapHelperClass.SetCopterLocation(app.mspProtocol.gps.getCopterLatLng(), app.mspProtocol.imu.head, app.mspProtocol.imu.alt_m);

                // Home and hold markers are taken from the protocol only when the detected
                // protocol is LTM.
                if (app.mspProtocol.detectedProtocol == ProtocolMainClass.DetectedProtocol.LTM) {
                    mapHelperClass.setHomeMarker(app.mspProtocol.gps.HOME_WP.getLatLng());
                    mapHelperClass.setHoldMarker(app.mspProtocol.gps.HOLD_WP.getLatLng());
                }
            }

            DisplayInfo();

            // Requests go out after the display step, so their replies are read by the next pass's
            // ReadAndProcessData.
            app.mspProtocol.SendStandardRequests();

            if (!killme) {
                // The loop period is the profile's RefreshRate, read again on each pass so a
                // changed setting applies without restarting.
                mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
            }
        }
    };

    /**
     * Rebuilds the whole panel on each call; which lines appear depends on the BARO, GPS and MAG
     * sensor flags reported by the controller.
     */
    void DisplayInfo() {
        TVInfoMap.setText("");
        // VBat is divided by 10, so a raw 115 is shown as "Bat:11.50V".
        TVInfoMap.append("Bat:" + format.format(app.mspProtocol.battery.VBat / 10.0) + "V\n");
        if (app.mspProtocol.info.Sensors.BARO) {
            TVInfoMap.append("Alt:" + format.format(app.unitsConverter.ConvertFrom_m(app.mspProtocol.imu.alt_m)) + app.unitsConverter.getDistanceUnitName() +"\n");
        }

        if (app.mspProtocol.info.Sensors.GPS) {
            TVInfoMap.append("Sat:" + String.valueOf(app.mspProtocol.gps.GPS_numSat) + "\n");
            TVInfoMap.append("Speed:" + format.format(app.unitsConverter.ConvertFrom_cm_s(app.mspProtocol.gps.GPS_groundSpeed_cm_s)) + app.unitsConverter.getSpeedUnitName()+"\n");
            // Straight-line distance in metres from the home waypoint to the model, then converted
            // to the user's distance unit below.
            float distanceInMeters = GeoTools.getDistanceBetweenPoints_m(app.mspProtocol.gps.HOME_WP.getLatLng().latitude,app.mspProtocol.gps.HOME_WP.getLatLng().longitude,app.mspProtocol.gps.getCopterLatLng().latitude,app.mspProtocol.gps.getCopterLatLng().longitude);
            TVInfoMap.append("ToHome:" + format.format(app.unitsConverter.ConvertFrom_m(distanceInMeters)) + app.unitsConverter.getDistanceUnitName()+"\n");
            TVInfoMap.append("DirToHome:"+ String.valueOf(app.mspProtocol.gps.GPS_directionToHome + "deg\n"));
        }

        if (app.mspProtocol.info.Sensors.MAG) {
            TVInfoMap.append("Head:" + String.valueOf(app.mspProtocol.imu.head)+"deg\n");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the transition animation is set before the activity is set
        // up.
        Functions.SetAnimation(this);
        super.onCreate(savedInstanceState);

        // finish() does not return from onCreate, so the rest of setup still runs after the toast
        // when Play services are missing.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext())
                != ConnectionResult.SUCCESS) {
            Toast.makeText(this, getString(R.string.GooglePlayServiecesError), Toast.LENGTH_LONG).show();
            finish();
        }

        app = (App) getApplication();

        setContentView(R.layout.map_layout);

        // The action bar shows only the menu; title and home icon are hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        TVInfoMap = (TextView) findViewById(R.id.textViewInfoMap);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // setup the maps here
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapHelperClass = new MapHelperClass(MapActivityNew.this, googleMap, 5, app.mspProtocol.info.multiType);
                mapHelperClass.map.setMapType(app.settings.profiles.getCurrentProfile().MapType);

                mapHelperClass.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        // Each camera move reloads airports inside the visible bounds, excluding
                        // heliports, unless the database is being built or airports are hidden.
                        if (!buildingDatabase && !app.settings.profiles.getCurrentProfile().HideAirportsOnMaps) {
                            mapHelperClass.AddAirports(airportsDataSourceClass.getCloseAirports(mapHelperClass.getMapBounds(), AirportsDataSourceClass.NO_HELIPORTS));
                        }

                        // The zoom is saved to the profile only when GPS_fix equals 1.
                        if (app.mspProtocol.gps.GPS_fix == 1) {
                            app.settings.profiles.getCurrentProfile().MapZoomLevel = (int) cameraPosition.zoom;
                        }
                    }
                });

                // Places the model marker right away instead of waiting for the first update pass.
                mapHelperClass.SetCopterLocation(app.mspProtocol.gps.getCopterLatLng(), app.mspProtocol.imu.head, app.mspProtocol.imu.alt_m);
            }
        });


        airportsDataSourceClass = new AirportsDataSourceClass(getApplicationContext());
        // When the SQL helper reports that it created the database, a non-cancelable warning must
        // be acknowledged before the airport load starts.
        airportsDataSourceClass.airportsSQLOpenHelper.setOnDBcreatedListener(new AirportsSQLOpenHelper.DBCreatedListener() {
            @Override
            public void setOnCreateDB() {

                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivityNew.this);
                builder.setTitle(getString(R.string.Warning));
                builder.setIcon(R.drawable.ic_alert_warning);
                builder.setMessage(getString(R.string.MapWarning))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new CreateAirportDB(MapActivityNew.this).execute();
                                // Sets the saved zoom to 12 when the load is started.
                                app.settings.profiles.getCurrentProfile().MapZoomLevel = 12;
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


    }

    @Override
    protected void onStop() {
        super.onStop();
        // fusedLocationGPS is created in onStart, so it is set here; a fresh instance is built on
        // every start.
        fusedLocationGPS.StopLocationUpdates();
        fusedLocationGPS.StopFinish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        fusedLocationGPS = new FusedLocationGPS(this, this, 2000, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        killme = false;

        // If not connected at resume, the loop is not started until a later resume.
        if (app.connection.Connected) {
            mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // removeCallbacks drops a pending pass; killme covers a pass that is already executing.
        mHandler.removeCallbacks(update);
        killme = true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 874 with its first permission granted starts the location updates.
        switch (requestCode) {
            case FusedLocationGPS.PERMISSION_REQUEST_CALLBACK: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fusedLocationGPS.StartLocationUpdates();
                }
            }
        }
    }

    @Override
    public void OnConnected() {
        // Location updates begin only once the client reports it is connected, or after the
        // permission result below.
        fusedLocationGPS.StartLocationUpdates();
    }

    @Override
    public void OnLocationChanged(Location location, long timeStamp) {
        // Location fixes that come in before the map is ready are dropped.
        if (mapHelperClass != null) {
            mapHelperClass.setPilotMarker(location);
        }
    }

    @Override
    public void OnLastLocation(Location location) {
        // Clears airport markers, places the pilot marker, stops any running camera animation so
        // it cannot override this one, then flies to the pilot two zoom levels below the maximum
        // with tilt and bearing 0.
        if (location != null && mapHelperClass != null) {
            mapHelperClass.RemAirports();
            mapHelperClass.setPilotMarker(location);
            mapHelperClass.map.stopAnimation(); //stops the running camera animation

            mapHelperClass.map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), mapHelperClass.map.getMaxZoomLevel()-2, 0, 0)));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map_new, menu);

        // The toggle's title shows the action it will take, based on the saved hide setting.
        MenuItem item = menu.findItem(R.id.MenuMapHideAllAirports);
        item.setTitle(app.settings.profiles.getCurrentProfile().HideAirportsOnMaps ? getString(R.string.ShowAirports) : getString(R.string.HideAllAirports));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.MenuMapTypeSatellite) {
            setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            return true;
        } else if (item.getItemId() == R.id.MenuMapTypeNormal) {
            setMapType(GoogleMap.MAP_TYPE_NORMAL);
            return true;
        } else if (item.getItemId() == R.id.MenuMapTypeHybrid) {
            setMapType(GoogleMap.MAP_TYPE_HYBRID);
            return true;
        } else if (item.getItemId() == R.id.MenuMapTypeTerrain) {
            setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            return true;
        } else if (item.getItemId() == R.id.MenuMapHideHeliports) {
            // Loads airports within 50000 of the last known device location without heliports; any
            // exception is swallowed and the item still counts as handled.
            try {
                mapHelperClass.AddAirports(airportsDataSourceClass.getCloseAirports(fusedLocationGPS.getLastKnowLocation().getLatitude(), fusedLocationGPS.getLastKnowLocation().getLongitude(), 50000, AirportsDataSourceClass.NO_HELIPORTS));
                return true;
            } catch (Exception ex) {
                return true;
            }
        } else if (item.getItemId() == R.id.OpenGoogleMaps) {
            // Builds a geo URI for an external map app; e.g. 45.5, 9.2 gives "geo:45.5,9.2?q="
            // plus the encoded "45.5,9.2(Your model last location)" and "&z=16".
            double  latitude = app.mspProtocol.gps.getCopterLatLng().latitude;
            double  longitude = app.mspProtocol.gps.getCopterLatLng().longitude;
            String label = "Your model last location";
            String uriBegin = "geo:" + latitude + "," + longitude;
            String query = latitude + "," + longitude + "(" + label + ")";
            String encodedQuery = Uri.encode(query);
            String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        else if (item.getItemId() == R.id.MenuMapHideAllAirports) {
            try {
                // Flips the hide flag, saves settings, retitles the item, then either removes all
                // airport markers or reloads those in the current view.
                app.settings.profiles.getCurrentProfile().HideAirportsOnMaps = !app.settings.profiles.getCurrentProfile().HideAirportsOnMaps;
                app.settings.SaveSettings(true);

                item.setTitle(app.settings.profiles.getCurrentProfile().HideAirportsOnMaps ? getString(R.string.ShowAirports) : getString(R.string.HideAllAirports));

                if (app.settings.profiles.getCurrentProfile().HideAirportsOnMaps) {
                    mapHelperClass.RemAirports();
                } else {
                    mapHelperClass.AddAirports(airportsDataSourceClass.getCloseAirports(mapHelperClass.getMapBounds(), AirportsDataSourceClass.NO_HELIPORTS));
                }
                return true;
            } catch (Exception ex) {
                return true;
            }
        }

        return false;
    }


    /**
     * Saves the chosen type in the profile and persists it before applying it to the map;
     * mapHelperClass must already exist.
     */
    private void setMapType(int mapType) {
        app.settings.profiles.getCurrentProfile().MapType = mapType;
        app.settings.SaveSettings(true);
        mapHelperClass.map.setMapType(app.settings.profiles.getCurrentProfile().MapType);
    }


    /**
     * onPreExecute shows a progress dialog and sets buildingDatabase on the UI thread,
     * doInBackground loads the CSV, and onPostExecute dismisses the dialog, shows nearby airports
     * and clears the flag.
     */
    private class CreateAirportDB extends AsyncTask<String, Integer, String> {
        private ProgressDialog dialog;
        /**
         * Used only as the progress bar's maximum; the reading loop stops at the end of the file
         * regardless.
         */
        int airportsCount = 46126;
        /**
         * Rows inserted so far; written on the background thread and read by onProgressUpdate on
         * the UI thread.
         */
        int i = 0;

        public CreateAirportDB(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                readFile();
            } catch (IOException e) {
                // The IOException is only printed; null is returned, so onPostExecute still
                // dismisses the dialog and clears the flag.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            buildingDatabase = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Needs both a last known device location and a ready map before adding airports.
            if (fusedLocationGPS.getLastKnowLocation() != null && mapHelperClass != null) {
                // Unlike the other queries, this first display includes heliports.
                mapHelperClass.AddAirports(airportsDataSourceClass.getCloseAirports(fusedLocationGPS.getLastKnowLocation().getLatitude(), fusedLocationGPS.getLastKnowLocation().getLongitude(), 50000, AirportsDataSourceClass.ALL_AIRPORTS));
            }

            buildingDatabase = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Creating airport database...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.setMax(airportsCount);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            buildingDatabase = true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Shows the field i rather than the published value, so the bar reflects the latest
            // count when the update is handled.
            dialog.setProgress(i);
            super.onProgressUpdate(values);
        }

        private void readFile() throws IOException {
            // A separate data-source instance is opened just for the load and closed in the
            // finally block.
            AirportsDataSourceClass airportsDataSourceClass = new AirportsDataSourceClass(getApplicationContext());
            airportsDataSourceClass.Open();

            // All inserts run in one transaction; setTransactionSuccessful is reached only if the
            // whole file is read, and endTransaction runs in either case.
            airportsDataSourceClass.beginTransaction();

            try (CSVReader reader = new CSVReader(new InputStreamReader(getAssets().open("airports.csv")))) {
                String[] nextLine = null;
                while ((nextLine = reader.readNext()) != null) {
                    // Progress is published on rows 0, 100, 200 and so on, limiting UI updates
                    // during the load.
                    if (i % 100 == 0) {
                        publishProgress(i);
                    }

                    // Only columns 1 to 5, 11 and 13 of each CSV row are stored.
                    airportsDataSourceClass.InsertAirport(nextLine[1], nextLine[2], nextLine[3], nextLine[4], nextLine[5],  nextLine[11], nextLine[13]);
                    i++;
                }

                airportsDataSourceClass.setTransactionSuccessful();
            } finally {
                airportsDataSourceClass.endTransaction();
                airportsDataSourceClass.Close();
            }
        }
    }
}

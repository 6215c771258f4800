/*
 * Wraps the Google Play services fused location provider for one Activity and pushes results to a
 * GPSListener. The constructor builds a LocationRequest and connects a GoogleApiClient;
 * onConnected then checks device location settings, calls OnConnected and passes the last known
 * location. Updates begin only when the caller invokes StartLocationUpdates, so it belongs after
 * OnConnected, and each fix goes through onLocationChanged to the listener. Missing permissions
 * trigger a request whose answer arrives in the Activity, which must call again once granted.
 */
package com.daldarel.multiwii.helpers;

import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class FusedLocationGPS implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * The Activity is needed both for permission requests and for starting the settings resolution
     * dialog.
     */
    private Activity context;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private GPSListener gpsListener;

    // ===========================================================
    // Constants
    // ===========================================================

    public static final int PERMISSION_REQUEST_CALLBACK = 874;
    /**
     * Request code for the settings dialog; the outcome arrives in the Activity's onActivityResult
     * under this code.
     */
    public static final int REQUEST_CHECK_SETTINGS = 15648;

    // ===========================================================
    // Location Settings Status Codes
    // ===========================================================

    public enum locationSettingsState {CHECKED_AND_ALLOWED, CHECKED_AND_NOT_ALLOWED, UNCHECKED}

    /**
     * Starts UNCHECKED and is set only by the settings callback; the resolution-dialog branch
     * leaves it unchanged.
     */
    public locationSettingsState locationSettingsAreOK = locationSettingsState.UNCHECKED;

    // ===========================================================
    // Fields
    // ===========================================================

    public Location mCurrentLocation;


    /**
     * Wall-clock milliseconds of the latest fix; 0 until the first update arrives.
     */
    public long mLastUpdateTime = 0;

    /**
     * All three callbacks run from the client's callbacks; OnLastLocation may receive null when no
     * fix exists or permission is missing.
     */
    public interface GPSListener {
        abstract void OnConnected();
        abstract void OnLastLocation(Location location);
        abstract void OnLocationChanged(Location location, long updateTime);
    }

    // ===========================================================
    // Constructors
    // ===========================================================

    public FusedLocationGPS(Activity context, GPSListener gpsListener, int refreshTimeMS, int priority) {
        this.context = context;
        this.gpsListener = gpsListener;
        this.mLocationRequest = createLocationRequest(refreshTimeMS, priority);
        createAndConnectToService();
    }

    public void createAndConnectToService() {
        // Reuses an existing client, so calling this after DisconnectFromLocationAPI reconnects
        // without rebuilding it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (!mGoogleApiClient.isConnected()) {
            ConnectToLocationAPI();
        }
    }

    // ===========================================================
    // Public Methods
    // ===========================================================

    public void CheckLocationLocationSettingsOnDevice() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
                .setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                Status status = result.getStatus();
                // Status codes other than these three are ignored and leave the state as it was.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        locationSettingsAreOK = locationSettingsState.CHECKED_AND_ALLOWED;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(context, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        locationSettingsAreOK = locationSettingsState.CHECKED_AND_NOT_ALLOWED;
                        break;
                }
            }
        });
    }

    public void StartLocationUpdates() {
        // Check for permissions
        if (ActivityCompat.checkSelfPermission(context,  android.Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(context,  android.Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(context,
                    new String[]{  android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_CALLBACK);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    public void StopLocationUpdates() {
        try {
            // Any exception here, such as the client not being connected, is swallowed so stopping
            // is harmless at any point.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        catch (Exception e) {}
    }

    public void StopFinish() {
        // Disconnecting drops the client's connection; createAndConnectToService can reconnect
        // later.
        DisconnectFromLocationAPI();
    }

    private void ConnectToLocationAPI() {
        mGoogleApiClient.connect();
    }

    public void DisconnectFromLocationAPI() {
        mGoogleApiClient.disconnect();
    }

    public Location getLastKnowLocation() {
        Location lastKnowPoint = null;
        // Check for permissions
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(context,
                new String[]{  android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                PERMISSION_REQUEST_CALLBACK);
        } else {
            lastKnowPoint = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        return lastKnowPoint;
    }

    // ===========================================================
    // Private Methods
    // ===========================================================

    private void callGpsListener(Location location,
                                 long updateTime) {
        if (gpsListener != null) {
            gpsListener.OnLocationChanged(location,
                    updateTime);
        }
    }

    @NonNull
    private LocationRequest createLocationRequest(int refreshTimeMS, int priority) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(refreshTimeMS);
        // Fastest interval equals the interval, so fixes are not delivered more often than
        // refreshTimeMS.
        mLocationRequest.setFastestInterval(refreshTimeMS);
        // priority is passed straight through as one of LocationRequest's PRIORITY constants.
        mLocationRequest.setPriority(priority);
        return mLocationRequest;
    }

    // ===========================================================
    // Interface(FusedLocation) implementation
    // ===========================================================

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Runs before the listener callbacks, but its result arrives asynchronously, so
        // locationSettingsAreOK may still be UNCHECKED inside OnConnected.
        CheckLocationLocationSettingsOnDevice();

        if (gpsListener != null) {
            gpsListener.OnConnected();
            gpsListener.OnLastLocation(getLastKnowLocation());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("EZ-GUI", "FusedLocationGPS onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("EZ-GUI", "FusedLocationGPS onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix and the phone's clock time before notifying, so readers of the public
        // fields see the same values the listener gets.
        mCurrentLocation = location;
        mLastUpdateTime = System.currentTimeMillis();

        callGpsListener(mCurrentLocation,
                mLastUpdateTime);
    }

}

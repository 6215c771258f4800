// Stand-in for Play services' old availability check, as the map screen asks it: the maps and
// location stand-ins in stubs/ serve here, so they are available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

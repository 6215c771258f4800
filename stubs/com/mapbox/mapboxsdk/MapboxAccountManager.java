// Stand-in for the Mapbox SDK (a map renderer, not rebuilt here): the access token holder.
package com.mapbox.mapboxsdk;

import android.content.Context;

public class MapboxAccountManager {
    private static String accessToken;

    public static void start(Context context, String token) {
        accessToken = token;
    }
}

/* Stand-in for the AirMap SDK (not served here): init, the tile style's name, and the point status
   check, answered from the airspace table in stubs/ by AirspaceTable, the same code that answers
   the server stand-in's airspace requests. */
package com.airmap.airmapsdk.networking.services;

import android.content.Context;

import com.airmap.airmapsdk.AirMapException;
import com.airmap.airmapsdk.models.Coordinate;
import com.airmap.airmapsdk.models.status.AirMapStatus;
import com.airmap.airmapsdk.networking.callbacks.AirMapCallback;
import com.daldarel.multiwii.standin.AirspaceTable;

import java.util.Date;
import java.util.List;

public class AirMap {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean hasBeenInitialized() {
        return initialized;
    }

    /** A style name listing the layers; the map stand-in only keeps it. */
    public static String getTileSourceUrl(List<MappingService.AirMapLayerType> layers, MappingService.AirMapMapTheme theme) {
        StringBuilder names = new StringBuilder();
        for (MappingService.AirMapLayerType layer : layers) {
            names.append(names.length() > 0 ? "," : "").append(layer);
        }
        return "airmap:" + theme + "?layers=" + names;
    }

    /** Types and date are taken as given: the table has no times and lists every type. */
    public static void checkCoordinate(Coordinate coordinate, Double buffer, List<?> types, List<?> ignoredTypes,
                                       boolean weather, Date date, AirMapCallback<AirMapStatus> callback) {
        try {
            callback.onSuccess(AirspaceTable.status(coordinate.getLatitude(), coordinate.getLongitude(), buffer, weather));
        } catch (Exception e) {
            callback.onError(new AirMapException(String.valueOf(e.getMessage())));
        }
    }
}

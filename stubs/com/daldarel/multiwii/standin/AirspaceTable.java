/*
 * Stand-in for the airspace status service (the AirMap SDK and its server can't be had here): answers
 * a point's status from the small table airspace.txt beside this file. Used by both the SDK stand-in
 * (AirMap.checkCoordinate) and ServerStandIn's airspace endpoint.
 */
package com.daldarel.multiwii.standin;

import com.airmap.airmapsdk.models.status.AirMapStatus;
import com.airmap.airmapsdk.models.status.AirMapStatusAdvisory;
import com.airmap.airmapsdk.models.status.AirMapStatusWeather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AirspaceTable {

    /**
     * The areas whose circle comes within buffer metres of the point: red when one is prohibited,
     * yellow when one is controlled, else green; the weather of the first weather circle holding the
     * point when asked for, else null.
     */
    public static AirMapStatus status(double lat, double lon, double buffer, boolean withWeather) throws IOException {
        List<AirMapStatusAdvisory> advisories = new ArrayList<>();
        AirMapStatusWeather weather = null;
        AirMapStatus.StatusColor color = AirMapStatus.StatusColor.Green;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AirspaceTable.class.getResourceAsStream("airspace.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(";");
                double distance = distance_m(lat, lon, Double.parseDouble(f[2]), Double.parseDouble(f[3]));
                double radius = Double.parseDouble(f[4]);
                if (f[0].equals("weather")) {
                    if (withWeather && weather == null && distance <= radius) {
                        weather = new AirMapStatusWeather(f[1], Double.parseDouble(f[5]), Double.parseDouble(f[6]),
                                Integer.parseInt(f[7]), Integer.parseInt(f[8]),
                                new AirMapStatusWeather.Wind(Double.parseDouble(f[9]), Double.parseDouble(f[10])));
                    }
                } else if (distance <= radius + buffer) {
                    advisories.add(new AirMapStatusAdvisory(f[1], f[0]));
                    if (f[0].equals("prohibited")) {
                        color = AirMapStatus.StatusColor.Red;
                    } else if (f[0].equals("controlled") && color == AirMapStatus.StatusColor.Green) {
                        color = AirMapStatus.StatusColor.Yellow;
                    }
                }
            }
        }
        return new AirMapStatus(color, advisories, weather);
    }

    /** Great-circle distance (haversine, mean earth radius). */
    static double distance_m(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000d * Math.asin(Math.sqrt(h));
    }
}

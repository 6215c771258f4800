package com.daldarel.multiwii.helpers;

/**
 * Converts the FC's metric values into the units shown and spoken: 5 metres (km/h), 6 feet (mph).
 */
public class UnitsConverter {

    public int DistanceUnits = 5;

    public int getDistanceUnitsConf() {
        return DistanceUnits;
    }

    public float ConvertFrom_m(float m) {
        return DistanceUnits == 6 ? m * 3.28084f : m;
    }

    public float ConvertFrom_cm_s(float cm_s) {
        return DistanceUnits == 6 ? cm_s * 0.0223694f : cm_s * 0.036f;
    }

    public String getDistanceUnitName() {
        return DistanceUnits == 6 ? "ft" : "m";
    }

    public String getSpeedUnitName() {
        return DistanceUnits == 6 ? "mph" : "km/h";
    }
}

/* Stand-in for the AirMap SDK (not served here): a point's status, built by
   com.daldarel.multiwii.standin.AirspaceTable. */
package com.airmap.airmapsdk.models.status;

import java.util.List;

public class AirMapStatus {
    public enum StatusColor { Red, Yellow, Green }

    private final StatusColor advisoryColor;
    private final List<AirMapStatusAdvisory> advisories;
    private final AirMapStatusWeather weather;

    public AirMapStatus(StatusColor advisoryColor, List<AirMapStatusAdvisory> advisories, AirMapStatusWeather weather) {
        this.advisoryColor = advisoryColor;
        this.advisories = advisories;
        this.weather = weather;
    }

    public StatusColor getAdvisoryColor() {
        return advisoryColor;
    }

    public List<AirMapStatusAdvisory> getAdvisories() {
        return advisories;
    }

    /** null when the point has no weather. */
    public AirMapStatusWeather getWeather() {
        return weather;
    }
}

/* Stand-in for the AirMap SDK (not served here): one airspace area near the checked point (its type
   goes out in the server stand-in's answers). */
package com.airmap.airmapsdk.models.status;

public class AirMapStatusAdvisory {
    private final String name;
    private final String type;

    public AirMapStatusAdvisory(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }
}

/* Stand-in for the AirMap SDK (not served here): the airspace layers and map themes. */
package com.airmap.airmapsdk.networking.services;

public class MappingService {
    public enum AirMapLayerType {
        TFRS, Wildfires, HazardAreas, AerialRecreationalAreas, Prohibited, Restricted, NationalParks, NOAA,
        Schools, Hospitals, Heliports, PowerPlants, AirportsCommercial, AirportsCommercialPrivate,
        AirportsRecreational, AirportsRecreationalPrivate, ClassB, ClassC, ClassD, ClassE, EssentialAirspace
    }

    public enum AirMapMapTheme { Standard }
}

/*
 * Holds one airport's fields as text, filled one at a time through the setters. The map helper
 * parses lat and lon with Double.parseDouble, so both must hold plain decimal numbers.
 */
package com.daldarel.multiwii.ezgui.map;

/**
 * One row of the airports table; every field is kept as the text the table returns.
 */
public class AirportClass {
    /**
     * Every field stays null until its setter runs, and a null ident, IATA or type shows as "null"
     * in the marker snippet built by string concatenation.
     */
    private String ident, type, name, lat, lon, scheduled_service, IATA;

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setScheduled_service(String scheduled_service) {
        this.scheduled_service = scheduled_service;
    }

    public String getIATA() {
        return IATA;
    }

    public void setIATA(String IATA) {
        this.IATA = IATA;
    }
}

/*
 * Reads and writes the local airports table created by AirportsSQLOpenHelper. InsertAirport and
 * the transaction methods use the handle set by Open, so Open must come first, and a bulk load
 * runs as beginTransaction, repeated InsertAirport, setTransactionSuccessful, endTransaction, then
 * Close. The query methods open the database themselves, build a latitude/longitude box, select
 * rows whose lat and lon fall inside it and close the database before returning, mapping columns
 * by position into AirportClass objects or, for the names query, into a newline-separated string.
 */
package com.daldarel.multiwii.ezgui.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class AirportsDataSourceClass {

    /**
     * Null until Open is called; Close closes it but keeps the reference.
     */
    private SQLiteDatabase database;
    public AirportsSQLOpenHelper airportsSQLOpenHelper;
    /**
     * Filter codes for getCloseAirports; any value other than NO_HELIPORTS returns every type.
     */
    public static int ALL_AIRPORTS = 0;
    public static int NO_HELIPORTS = 1;


    public AirportsDataSourceClass(Context context) {
        airportsSQLOpenHelper = new AirportsSQLOpenHelper(context);
    }

    public void Open() {
        database = airportsSQLOpenHelper.getWritableDatabase();
    }

    public void Close() {
        database.close();
    }

    /**
     * lat and lon arrive as text but go into REAL columns, where SQLite's numeric affinity stores
     * numeric strings as numbers; that is what lets the BETWEEN filters below compare them
     * numerically.
     */
    public void InsertAirport(final String ident, final String type, final String name, final String lat, final String lon,
                              final String scheduled_service, final String IATA) {
        ContentValues values = new ContentValues();
        values.put(AirportsSQLOpenHelper.ALTAIR_COLUMN_IDENT, ident);
        values.put(AirportsSQLOpenHelper.ALTAIR_COLUMN_TYPE, type);
        values.put(AirportsSQLOpenHelper.ALTAIR_COLUMN_NAME, name);
        values.put(AirportsSQLOpenHelper.ALTAIR_COLUMN_LAT, lat);
        values.put(AirportsSQLOpenHelper.ALTAIR_COLUMN_LON, lon);
        values.put(AirportsSQLOpenHelper.ALTAIR_COLUMN_SERVICE, scheduled_service);
        values.put(AirportsSQLOpenHelper.ALTAIR_COLUMN_IATA, IATA);
        database.insert(AirportsSQLOpenHelper.TABLE_AIRPORTS, null, values);

    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();

    }

    /**
     * Returns the names of airports inside a box reaching about meters from the point in each
     * direction, one per line with a trailing newline, or an empty string when none match. The
     * query runs only while no connection is open; if one is already open the method returns an
     * empty string without querying.
     */
    public String getCloseAirportsNames(double lat, double lon, double meters) {

        double latFrom, latTo, lonFrom, lonTo;
        String ret = "";
        if (database == null || !database.isOpen()) {

            // Half-size in degrees is meters divided by the earth's equatorial radius, converted
            // from radians: 1000 m gives about 0.00898 degrees of latitude, and dividing by
            // cos(lat) widens longitude to about 0.018 degrees at 60 degrees latitude.
            latFrom = lat - 180d / Math.PI * (meters / 6378137d);
            latTo = lat + 180d / Math.PI * (meters / 6378137d);
            lonFrom = lon - 180d / Math.PI * (meters / 6378137d) / Math.cos(Math.toRadians(lat));
            lonTo = lon + 180d / Math.PI * (meters / 6378137d) / Math.cos(Math.toRadians(lat));
            String DBquery = "SELECT * FROM " + AirportsSQLOpenHelper.TABLE_AIRPORTS + " WHERE (" + AirportsSQLOpenHelper.ALTAIR_COLUMN_LAT + " BETWEEN " +
                    String.valueOf(latFrom) +
                    " and " + String.valueOf(latTo) +
                    ") and " +
                    "(" + AirportsSQLOpenHelper.ALTAIR_COLUMN_LON + " BETWEEN " +
                    String.valueOf(lonFrom) +
                    " and " +
                    String.valueOf(lonTo) +
                    ")";

            Open();
            Cursor cursor = database.rawQuery(DBquery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Column 3 is name, following the column order of the CREATE TABLE statement.
                    ret += cursor.getString(3) + "\n";

                } while (cursor.moveToNext());
            }
            cursor.close();
            Close();
        }

        return ret;
    }


    /**
     * Same box idea using about 111111 metres per degree: 1000 m gives about 0.009 degrees each
     * way. Near the poles cos(lat) approaches zero and the longitude bounds become very wide.
     */
    public List<AirportClass> getCloseAirports(double lat, double lon, double meters, int airportsType) {

        double latFrom, latTo, lonFrom, lonTo;
        List<AirportClass> airports = new ArrayList<>();

        latFrom = lat - meters / 111111d;
        latTo = lat + meters / 111111d;
        lonFrom = lon - meters / 111111d / Math.cos(Math.toRadians(lat));
        lonTo = lon + meters / 111111d / Math.cos(Math.toRadians(lat));

        String DBquery = "SELECT * FROM " + AirportsSQLOpenHelper.TABLE_AIRPORTS + " WHERE (" + AirportsSQLOpenHelper.ALTAIR_COLUMN_LAT + " BETWEEN " +
                String.valueOf(latFrom) +
                " and " + String.valueOf(latTo) + ")" +
                " and " +
                "(" + AirportsSQLOpenHelper.ALTAIR_COLUMN_LON + " BETWEEN " +
                String.valueOf(lonFrom) +
                " and " + String.valueOf(lonTo) + ")";

        // Heliport rows are excluded by their type text only when NO_HELIPORTS is asked for.
        if (airportsType == NO_HELIPORTS) {
            DBquery += ("and (" + AirportsSQLOpenHelper.ALTAIR_COLUMN_TYPE + "<>'heliport')");
        }


        Open();
        Cursor cursor = database.rawQuery(DBquery, null);
        if (cursor.moveToFirst()) {
            do {
                AirportClass airport = new AirportClass();
                // Indices 1 to 7 follow the CREATE TABLE column order, skipping _id at 0;
                // reordering columns there changes this mapping.
                airport.setIdent(cursor.getString(1));
                airport.setType(cursor.getString(2));
                airport.setName(cursor.getString(3));
                airport.setLat(cursor.getString(4));
                airport.setLon(cursor.getString(5));
                airport.setScheduled_service(cursor.getString(6));
                airport.setIATA(cursor.getString(7));
                airports.add(airport);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();
        return airports;
    }


    /**
     * Searches the given map bounds widened by 0.1 degree on every side. The box runs from
     * southwest to northeast, so bounds crossing the antimeridian give lonFrom greater than lonTo
     * and the BETWEEN on lon matches nothing.
     */
    public List<AirportClass> getCloseAirports(LatLngBounds mapBounds, int airportsType) {

        double latFrom, latTo, lonFrom, lonTo;
        List<AirportClass> airports = new ArrayList<>();

        latFrom = mapBounds.southwest.latitude - 0.1;
        latTo = mapBounds.northeast.latitude + 0.1;
        lonFrom = mapBounds.southwest.longitude - 0.1;
        lonTo = mapBounds.northeast.longitude + 0.1;

        String DBquery = "SELECT * FROM " + AirportsSQLOpenHelper.TABLE_AIRPORTS + " WHERE (" + AirportsSQLOpenHelper.ALTAIR_COLUMN_LAT + " BETWEEN " +
                String.valueOf(latFrom) +
                " and " + String.valueOf(latTo) + ")" +
                " and " +
                "(" + AirportsSQLOpenHelper.ALTAIR_COLUMN_LON + " BETWEEN " +
                String.valueOf(lonFrom) +
                " and " + String.valueOf(lonTo) + ")";

        if (airportsType == NO_HELIPORTS) {
            DBquery += (" and (" + AirportsSQLOpenHelper.ALTAIR_COLUMN_TYPE + "<>'heliport')");
        }


        // At most 50 rows, picked at random, so a dense area can return a different sample on each
        // call.
        DBquery += " ORDER BY RANDOM() LIMIT 50";
        Open();
        Cursor cursor = database.rawQuery(DBquery, null);
        if (cursor.moveToFirst()) {
            do {
                AirportClass airport = new AirportClass();
                airport.setIdent(cursor.getString(1));
                airport.setType(cursor.getString(2));
                airport.setName(cursor.getString(3));
                airport.setLat(cursor.getString(4));
                airport.setLon(cursor.getString(5));
                airport.setScheduled_service(cursor.getString(6));
                airport.setIATA(cursor.getString(7));
                airports.add(airport);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();
        return airports;
    }
}

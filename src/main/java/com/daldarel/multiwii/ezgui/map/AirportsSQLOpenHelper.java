/*
 * Owns the on-device airports database: creates the single airports table and, on any version
 * change, drops and recreates it empty. An optional listener is told when the table has just been
 * created, so a caller can fill it; it must be registered before the database is first opened to
 * receive that call.
 */
package com.daldarel.multiwii.ezgui.map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AirportsSQLOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "airports.db";
    /**
     * Raising this number makes onUpgrade discard all stored airports the next time the database
     * is opened.
     */
    private static final int DATABASE_VERSION = 155;
    public static final String TABLE_AIRPORTS = "airports";
    public static final String ALTAIR_COLUMN_ID = "_id";
    public static final String ALTAIR_COLUMN_IDENT = "ident";
    public static final String ALTAIR_COLUMN_TYPE = "type";
    public static final String ALTAIR_COLUMN_NAME = "name";
    public static final String ALTAIR_COLUMN_LAT = "lat";
    public static final String ALTAIR_COLUMN_LON = "lon";
    public static final String ALTAIR_COLUMN_SERVICE = "scheduled_service";
    public static final String ALTAIR_COLUMN_IATA = "IATA";




    // Database creation sql statement
    private static final String DATABASE_CREATE_TABLE = "\tCREATE TABLE `airports` " +
            "(\t`_id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "\t`ident`\tTEXT," +
            "\t`type`\tTEXT," +
            "\t`name`\tTEXT," +
            "\t`lat`\tREAL DEFAULT 0.0," +
            "\t`lon`\tREAL DEFAULT 0.0, `scheduled_service` TEXT, `IATA` TEXT);";


    DBCreatedListener listener;

    public void setOnDBcreatedListener(DBCreatedListener listener) {
        this.listener = listener;
    }

    public AirportsSQLOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_TABLE);

        // Runs inside onCreate, during the first open, before getWritableDatabase returns to its
        // caller.
        if( listener!= null )
        listener.setOnCreateDB();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reaching onCreate again here means the listener also fires after an upgrade, giving the
        // caller a chance to reload data.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AIRPORTS);
        onCreate(db);

    }
    public interface DBCreatedListener{
        void setOnCreateDB();
    }
}

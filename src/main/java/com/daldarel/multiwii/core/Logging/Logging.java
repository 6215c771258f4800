/*
 * Writes a semicolon-separated flight log. StartLogging opens a new file named from the profile
 * and the current date and time, then writes the header. Each logCurrentState call appends one row
 * from the shared ProtocolMainClass state, and StopLogging closes the file. All three methods are
 * synchronized on the instance, so a row can't interleave with closing the writer. A null writer
 * means logging is off, and every method then returns quietly.
 */
package com.daldarel.multiwii.core.Logging;

import android.util.Log;

import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Folders;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Flight log: while logging is on, every decoded frame appends the current state as one line
 * to a file in the logs folder.
 */
public class Logging {
    private final ProtocolMainClass fc;
    private BufferedWriter writer;
    private long startTime;
    public boolean Log_Permanent_Hidden = false;

    public Logging(ProtocolMainClass fc) {
        this.fc = fc;
    }

    public synchronized void StartLogging(String profileName) {
        // Closing any open log first means a second start never leaves the earlier file open.
        StopLogging();
        Folders.createFolder(Folders.FULL_PATH_TO_LOGS_FOLDER);
        String path = Folders.FULL_PATH_TO_LOGS_FOLDER + "/" + profileName + " "
                + Folders.GenerateFileNameWithDateAndTime() + "." + Folders.LOGS_EXTENSION;
        try {
            writer = new BufferedWriter(new FileWriter(path));
            // The header's column order must match the row built in logCurrentState.
            writer.write("time_ms;lat;lon;alt_m;speed_cm_s;sats;fix;roll;pitch;head;vbat;amperage;rssi;armed");
            writer.newLine();
            startTime = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e("Logging", "StartLogging: " + e.getMessage());
            // A failed open leaves logging off, so logCurrentState returns at once instead of
            // throwing.
            writer = null;
        }
    }

    public synchronized void StopLogging() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
            Log.e("Logging", "StopLogging: " + e.getMessage());
        }
        // Cleared even when close fails, so the next start opens a fresh file.
        writer = null;
    }

    public synchronized void logCurrentState() {
        if (writer == null) return;
        try {
            // Time is milliseconds since StartLogging, latitude and longitude are the raw 1e-7
            // integers, and armed is written as 1 or 0.
            writer.write((System.currentTimeMillis() - startTime) + ";" + fc.gps.GPS_latitude + ";" + fc.gps.GPS_longitude
                    + ";" + fc.imu.alt_m + ";" + fc.gps.GPS_groundSpeed_cm_s + ";" + fc.gps.GPS_numSat + ";" + fc.gps.GPS_fix
                    + ";" + fc.imu.roll + ";" + fc.imu.pitch + ";" + fc.imu.head + ";" + fc.battery.VBat
                    + ";" + fc.battery.amperage + ";" + fc.radio.RSSI + ";" + (fc.isArmed ? 1 : 0));
            writer.newLine();
        } catch (IOException e) {
            // The writer is kept after a write error, so later rows still try to write.
            Log.e("Logging", "logCurrentState: " + e.getMessage());
        }
    }
}

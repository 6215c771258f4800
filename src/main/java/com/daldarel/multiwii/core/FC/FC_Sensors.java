/*
 * Keeps two views of the sensors: public flags for which sensors are present and, behind getters
 * and setters, a hardware status code for each sensor. getSensorStatusToString turns those codes
 * into labels for display. Every status field starts at 0, so it reads as "NONE" until a status
 * reply sets it.
 */
package com.daldarel.multiwii.core.FC;

/**
 * Sensors present (from the status reply) and, for INAV, each sensor's hardware status.
 */
public class FC_Sensors {
    public boolean ACC, BARO, MAG, GPS, SONAR, OPFLOW, PITOT, SensorFailure;

    /**
     * The codes are kept as received; the setters don't range-check, so any value is stored and
     * later shown as "UNKNOWN" if it is outside 0..3.
     */
    private int hwGyroStatus, hwAccelerometerStatus, hwCompassStatus, hwBarometerStatus;
    private int hwGPSStatus, hwRangefinderStatus, hwPitotmeterStatus;

    /**
     * Status codes: 0 none, 1 OK, 2 unavailable, 3 unhealthy.
     */
    public static String getSensorStatusToString(int status) {
        // Codes outside 0..3, including negatives, fall to the default: 4 or -1 gives "UNKNOWN".
        switch (status) {
            case 0:
                return "NONE";
            case 1:
                return "OK";
            case 2:
                return "UNAVAILABLE";
            case 3:
                return "UNHEALTHY";
            default:
                return "UNKNOWN";
        }
    }

    public int getHwGyroStatus() { return hwGyroStatus; }
    public void setHwGyroStatus(int s) { hwGyroStatus = s; }
    public int getHwAccelerometerStatus() { return hwAccelerometerStatus; }
    public void setHwAccelerometerStatus(int s) { hwAccelerometerStatus = s; }
    public int getHwCompassStatus() { return hwCompassStatus; }
    public void setHwCompassStatus(int s) { hwCompassStatus = s; }
    public int getHwBarometerStatus() { return hwBarometerStatus; }
    public void setHwBarometerStatus(int s) { hwBarometerStatus = s; }
    public int getHwGPSStatus() { return hwGPSStatus; }
    public void setHwGPSStatus(int s) { hwGPSStatus = s; }
    public int getHwRangefinderStatus() { return hwRangefinderStatus; }
    public void setHwRangefinderStatus(int s) { hwRangefinderStatus = s; }
    public int getHwPitotmeterStatus() { return hwPitotmeterStatus; }
    public void setHwPitotmeterStatus(int s) { hwPitotmeterStatus = s; }
}

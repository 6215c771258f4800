package com.daldarel.multiwii.core.FC;

/**
 * Attitude in degrees, altitude in metres and the raw sensor values.
 */
public class FC_IMU {
    public float roll, pitch;
    public int head;
    public float alt_m;
    public int vario;
    public int ax, ay, az;
    public int gx, gy, gz;
    public int magx, magy, magz;
    public int AccTrimPitch, AccTrimRoll;
}

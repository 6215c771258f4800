package com.daldarel.multiwii.core.FC;

import com.daldarel.multiwii.core.Communication.Communication;

/**
 * State of the flight controller as the decoders fill it. Every part exists from the start, so
 * screens and decoders can read it before the first reply arrives.
 */
public class FC {
    public FC_Status info = new FC_Status();
    /**
     * The link the protocol talks over; set by the protocol class.
     */
    public Communication communication;
    public FC_CleanflightConfig cleanflightConfig = new FC_CleanflightConfig();
    public FC_PIDAux pidAux = new FC_PIDAux();
    public FC_Radio radio = new FC_Radio();
    public FC_GPS gps = new FC_GPS();
    public FC_IMU imu = new FC_IMU();
    public FC_Battery battery = new FC_Battery();
    public FC_MotorsServos motors_Servos = new FC_MotorsServos();
    public FC_Other other = new FC_Other();
    public boolean isArmed = false;
    public boolean isFailsafe = false;
}

package com.daldarel.multiwii.core.FC;

/**
 * Navigation settings in the order of the 21-byte MSP frame.
 */
public class FC_NavConfig {
    public int NAVflags1, NAVflags2;
    public int NAVwp_radius, NAVsafe_wp_distance, NAVmax_altitude;
    public int NAVspeed_max, NAVspeed_min;
    public int NAVcrosstrack_gain, NAVbank_max;
    public int NAVrth_altitude, NAVland_speed, NAVfence, NAVmax_wp_number;
}

package com.daldarel.multiwii.core.FC;

/**
 * PIDs, rates, filters and flight modes. ModesNames, BoxIDPermanent and ActiveFlightModes are
 * parallel: entry i of each describes the same mode.
 */
public class FC_PIDAux {
    public int PIDITEMS;
    public int FlightModesCount;
    public int[] byteP = new int[0], byteI = new int[0], byteD = new int[0];
    public String[] PIDNames = new String[0];
    public String[] ModesNames = new String[0];
    public boolean[] ActiveFlightModes = new boolean[0];
    /**
     * Null until the box ids are read.
     */
    public int[] BoxIDPermanent;
    /**
     * [mode][AUX position]; empty until the AUX settings are read.
     */
    public Boolean[][] AUXCheckbox = new Boolean[0][12];

    public int RCRate, RCExpo, RollRate, PitchRate, YawRate, RollPitchRate, DynThrPID;
    public int Throttle_MID, Throttle_EXPO, TPA_breakpoint, RCYawExpo, RCYawRate;

    public int rollPitchItermIgnoreRate, yawItermIgnoreRate, yaw_p_limit, deltaMethod;
    public int vbatPidCompensation, ptermSetpointWeight, dtermSetpointWeight, toleranceBand;
    public int toleranceBandReduction, itermThrottleGain, rateAccelLimitPitchRoll, yawRateAccelLimit;

    public int dterm_lpf_hz, yaw_lpf_hz, dterm_notch_hz, dterm_notch_cutoff;
    public int gyro_soft_notch_hz_2, gyro_soft_notch_cutoff_2;

    public int RC_deadband, Yaw_deadband, alt_hold_deadband, deadband3d_throttle;

    /**
     * Clears every active flag. Without a mode list from the FC (telemetry-only links) it sets up
     * the modes telemetry can report, so they can be shown.
     */
    public void setDefaultFlightModes() {
        if (BoxIDPermanent == null || ModesNames.length == 0) {
            ModesNames = new String[]{"ANGLE", "HORIZON", "BARO", "GPS HOME", "GPS HOLD"};
            BoxIDPermanent = new int[]{1, 2, 3, 10, 11};
            FlightModesCount = ModesNames.length;
        }
        ActiveFlightModes = new boolean[FlightModesCount];
    }

    public void setFlightModeStatusByPernamentId(int permanentId, boolean active) {
        if (BoxIDPermanent == null) return;
        for (int i = 0; i < BoxIDPermanent.length && i < ActiveFlightModes.length; i++) {
            if (BoxIDPermanent[i] == permanentId) ActiveFlightModes[i] = active;
        }
    }
}

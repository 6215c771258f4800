package com.daldarel.multiwii.core.FC;

/**
 * RC channels in microseconds, throttle limits, the receiver channel map and the 3DR radio status.
 */
public class FC_Radio {
    public static final int MAX_MAPPABLE_RX_INPUTS = 8;
    /**
     * One letter per function in rcmap order: roll, pitch, yaw, throttle, aux 1..4.
     */
    public static final String[] RC_MAP_Letters = {"A", "E", "R", "T", "1", "2", "3", "4"};

    public int[] Channels = new int[8];
    public int Roll, Pitch, Yaw, Throttle, AUX1, AUX2, AUX3, AUX4;
    /**
     * 0..1023.
     */
    public int RSSI;
    public int minthrottle, maxthrottle, mincommand, failsafe_throttle;
    public int[] rcmap = new int[MAX_MAPPABLE_RX_INPUTS];
    public MSP3DRRadio msp3DRRadioClass = new MSP3DRRadio();

    /**
     * rcmap[i] is the channel that carries function i, so letter i goes to position rcmap[i]:
     * {0,1,3,2,4,5,6,7} gives "AETR1234".
     */
    public String RCMapToString(int[] rcmap) {
        char[] map = new char[MAX_MAPPABLE_RX_INPUTS];
        for (int i = 0; i < MAX_MAPPABLE_RX_INPUTS; i++) map[i] = '-';
        for (int i = 0; i < MAX_MAPPABLE_RX_INPUTS; i++) {
            if (rcmap[i] >= 0 && rcmap[i] < MAX_MAPPABLE_RX_INPUTS) map[rcmap[i]] = RC_MAP_Letters[i].charAt(0);
        }
        return new String(map);
    }

    /**
     * Returns "" for a valid map (every letter exactly once), otherwise the reason.
     */
    public String RCMapCheck(String map) {
        if (map.length() != MAX_MAPPABLE_RX_INPUTS)
            return "The map needs " + MAX_MAPPABLE_RX_INPUTS + " letters";
        for (String letter : RC_MAP_Letters) {
            if (map.indexOf(letter) < 0 || map.indexOf(letter) != map.lastIndexOf(letter))
                return "Use each of AETR1234 once";
        }
        return "";
    }

    public static class MSP3DRRadio {
        public int RxErrors, FixedErrors, LocalRssi, RemRssi, TxBuf, LocalNoise, RemNoise;
    }
}

/*
 * Eight motor and servo outputs with servo limits; the constructor fills all eight ServoConf
 * slots, so none starts null.
 */
package com.daldarel.multiwii.core.FC;

public class FC_MotorsServos {
    public int[] mot = new int[8];
    public int[] servo = new int[8];
    public int[] MotorPins = new int[8];
    public ServoConfig[] ServoConf = new ServoConfig[8];

    public FC_MotorsServos() {
        for (int i = 0; i < ServoConf.length; i++) ServoConf[i] = new ServoConfig();
    }

    public static class ServoConfig {
        public int Min, Max, MidPoint, Rate;
    }
}

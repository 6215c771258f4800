/*
 * Counters and a reading filled from FC replies, with no logic of their own.
 */
package com.daldarel.multiwii.core.FC;

public class FC_Other {
    public int ArmCount;
    /**
     * Seconds.
     */
    public int LifeTime;
    public int airspeed;
}

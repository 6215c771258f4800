package com.daldarel.multiwii.core.FC;

public class FC_Battery {
    /**
     * Tenths of a volt: 125 is 12.5 V.
     */
    public int VBat;
    /**
     * Hundredths of an ampere.
     */
    public int amperage;
    public int mAhDrawn;
    public int vbatscale;
}

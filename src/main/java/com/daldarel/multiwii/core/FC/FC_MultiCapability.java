package com.daldarel.multiwii.core.FC;

import com.daldarel.multiwii.helpers.Functions;

/**
 * Capability bits of the MSP_IDENT reply: 0 bind, 2 dynamic balance, 3 flaps, 4 navigation,
 * 5 extended AUX; bits 28..31 hold the navigation version.
 */
public class FC_MultiCapability {
    public boolean RXBindCapable, DynBalCapable, FlapsCapable, NavCapable, ExtendedAUXCapable;

    public void SetCapabilities(long capability) {
        int c = (int) capability;
        RXBindCapable = Functions.BitCheckOnPosition(c, 0);
        DynBalCapable = Functions.BitCheckOnPosition(c, 2);
        FlapsCapable = Functions.BitCheckOnPosition(c, 3);
        NavCapable = Functions.BitCheckOnPosition(c, 4);
        ExtendedAUXCapable = Functions.BitCheckOnPosition(c, 5);
    }

    public int getNavVersion(long capability) {
        return (int) ((capability >> 28) & 0xF);
    }
}

package com.daldarel.multiwii.core.protocols.MSP;

import com.daldarel.multiwii.core.Communication.Communication;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BOX;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MISC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_NAV_CONFIG;

/**
 * MSP for MultiWii firmware (profile Protocol other than 1230). Decodes what only MultiWii sends:
 * 113 (AUX boxes), 122 (NAV config) and 114 in MultiWii's layout. Every other reply goes to
 * MSP_Cleanflight.
 */
public class MSP_MultiWii extends MSP_Cleanflight {

    public MSP_MultiWii(Communication bt) {
        super(bt);
        // MultiWii sends no FC identifier, the sign FrequentJobs restarts the link for, so the
        // one-time batch (IDENT, BOXNAMES, MISC...) goes out with the first requests instead.
        ZeroConnection();
    }

    @Override
    public void evaluateCommand(MSPDecode.MSPFrame frame) {
        frame.payload.ResetReadIndex();
        switch (frame.Message_ID) {
            case MSP_BOX:
                // One word per flight mode: 16 bits with 3 per AUX (L, M, H), or with extended AUX
                // 32 bits with 6 per AUX. Bit j is column j of the AUX screen.
                boolean extended = info.multi_Capability.ExtendedAUXCapable;
                pidAux.AUXCheckbox = new Boolean[pidAux.FlightModesCount][extended ? 24 : 12];
                for (int i = 0; i < pidAux.FlightModesCount; i++) {
                    long boxes = extended ? frame.payload.read32() & 0xFFFFFFFFL : frame.payload.read16() & 0xFFFF;
                    for (int j = 0; j < pidAux.AUXCheckbox[i].length; j++)
                        pidAux.AUXCheckbox[i][j] = (boxes & (1L << j)) != 0;
                }
                break;
            case MSP_NAV_CONFIG:
                // The same 21 bytes, in the same order, that MSP 215 writes.
                gps.NavConfig.NAVflags1 = frame.payload.read8();
                gps.NavConfig.NAVflags2 = frame.payload.read8();
                gps.NavConfig.NAVwp_radius = frame.payload.read16();
                gps.NavConfig.NAVsafe_wp_distance = frame.payload.read16();
                gps.NavConfig.NAVmax_altitude = frame.payload.read16();
                gps.NavConfig.NAVspeed_max = frame.payload.read16();
                gps.NavConfig.NAVspeed_min = frame.payload.read16();
                gps.NavConfig.NAVcrosstrack_gain = frame.payload.read8();
                gps.NavConfig.NAVbank_max = frame.payload.read16();
                gps.NavConfig.NAVrth_altitude = frame.payload.read16();
                gps.NavConfig.NAVland_speed = frame.payload.read8();
                gps.NavConfig.NAVfence = frame.payload.read16();
                gps.NavConfig.NAVmax_wp_number = frame.payload.read8();
                break;
            case MSP_MISC:
                // The layout SendRequestMSP_SET_MISC writes, with the arm count and lifetime the
                // FC fills in the 6 bytes that request leaves at zero.
                frame.payload.read16(); // power trigger
                radio.minthrottle = frame.payload.read16();
                radio.maxthrottle = frame.payload.read16();
                radio.mincommand = frame.payload.read16();
                radio.failsafe_throttle = frame.payload.read16();
                other.ArmCount = frame.payload.read16();
                other.LifeTime = frame.payload.read32();
                gps.mag_decliniation = (float) frame.payload.read16() / 10.0f;
                battery.vbatscale = frame.payload.read8();
                battery.vbatlevel_warn1 = frame.payload.read8() / 10.0f;
                battery.vbatlevel_warn2 = frame.payload.read8() / 10.0f;
                battery.vbatlevel_crit = frame.payload.read8() / 10.0f;
                if (other.ArmCount < 1) logging.Log_Permanent_Hidden = true;
                break;
            default:
                super.evaluateCommand(frame);
                return;
        }
        MSPListenerFire(frame);
    }
}

/*
 * Routes a decoded frame by message ID. Only ATTITUDE changes state: it writes roll, pitch and
 * heading in degrees into fc.imu and then fires the MSP attitude listener. Other known IDs are
 * only logged, and unknown IDs are logged as errors with the frame's header.
 */
package com.daldarel.multiwii.core.protocols.Mavlink;

import android.util.Log;

import com.daldarel.multiwii.core.protocols.ProtocolMainClass;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ATTITUDE;

/**
 * Evaluates decoded Mavlink frames
 */

public class MavlinkEvaluate {
    private static final String TAG = "MavlinkEvaluate";
    /**
     * The leading zeros make these octal literals, equal here to 0 and 1.
     */
    private final static int HEARTBEAT = 00;
    private final static int SYS_STATUS = 01;
    private final static int RC_CHANNELS_RAW = 35;
    private final static int ATTITUDE = 30;
    private final static int VFR_HUD = 74;

    public static void evaluate(MavlinkDecode.MavlinkFrame frame,  ProtocolMainClass fc) {
        // Payload.clear does not reset the read index, so it is rewound here before reading each
        // frame's fields.
        frame.payload.ResetReadIndex();
        switch (frame.Message_ID) {
            case HEARTBEAT:
                Log.i(TAG, "evaluate: HEARTBEAT");
                break;
            case SYS_STATUS:
                Log.d(TAG, "evaluate: SYS_STATUS");
                break;
            case RC_CHANNELS_RAW:
                Log.d(TAG, "evaluate: RC_CHANNELS_RAW");
                break;
            case ATTITUDE:
                Log.d(TAG, "evaluate: ATTITUDE");
                frame.payload.read32(); // time, unused
                float _roll = frame.payload.readFloat();
                float _pitch = frame.payload.readFloat();
                float _yaw = frame.payload.readFloat();
                // roll, pitch and yaw speeds, unused
                frame.payload.readFloat();
                frame.payload.readFloat();
                frame.payload.readFloat();
                fc.imu.roll = (float) Math.toDegrees(_roll);
                fc.imu.pitch = (float) Math.toDegrees(_pitch);
                // Heading is truncated toward zero: a yaw of -0.5 rad is -28.6 degrees and becomes
                // -28.
                fc.imu.head = (int) Math.toDegrees(_yaw);
                fc.MSPListenerFire(MSP_ATTITUDE);
                break;
            case VFR_HUD:
                Log.d(TAG, "evaluate: VFR_HUD");
                break;
            default:
                Log.e(TAG, "evaluate: Unknown Mavlink frame: " + frame.toString());
        }
    }
}

/*
 * Decodes an LTM telemetry stream one byte at a time with a state machine: two fixed preamble
 * bytes, then a message id that selects the payload length, then the payload bytes, then one
 * checksum byte. Each received byte goes to decode. When the checksum matches, the frame is passed
 * to the registered listener and decode returns true. A single LTMFrame instance is reused and is
 * cleared on every new message id, so a listener must finish with it before more bytes are
 * decoded.
 */
package com.daldarel.multiwii.core.protocols.LTM;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.daldarel.multiwii.core.protocols.MSP.Payload;

import java.util.ArrayList;
import java.util.List;

public class LTMDecode {

    private final String TAG = "Ltm";

    public LtmListener getLtmListener() {
        return LtmListener;
    }

    public void setLtmListener(LtmListener LtmListener) {
        this.LtmListener = LtmListener;
    }

    private LtmListener LtmListener;
    /**
     * Changed only by decode. A wrong preamble byte returns it to Unknown, and so does the
     * checksum byte, whether it matches or not.
     */
    private Step state = Step.Unknown; // decoding state
    private LTMFrame frame = new LTMFrame(); // last read frame
    private final boolean debug = false;

    private enum Step {
        Unknown, GOT_PREAMBLE1, GOT_PREAMBLE2, GOT_MESSAGE_ID, GOT_PAYLOAD, GOT_CRC
    }

    public interface LtmListener {
        void gotFrame(LTMFrame f);
    }
    /**
     * With no listener set, a valid frame is dropped, but decode still returns true.
     */
    private void listenerGotFrame(LTMFrame f) {
        if (LtmListener != null)
            LtmListener.gotFrame(f);
    }

    public boolean decode(int bi) {

        switch (state) {
            case Unknown:
                if (bi == LTMFrame.PREAMBLE1)
                    state = Step.GOT_PREAMBLE1;
                else
                    state = Step.Unknown;
                break;
            case GOT_PREAMBLE1:
                if (bi == LTMFrame.PREAMBLE2)
                    state = Step.GOT_PREAMBLE2;
                else
                    state = Step.Unknown;
                break;
            // Any byte is accepted as the id. An id with no known length gives a length of 0, yet
            // the next byte is still stored as payload before the checksum is expected.
            case GOT_PREAMBLE2:
                frame.Clear();
                frame.Message_ID = bi;
                state = Step.GOT_MESSAGE_ID;
                break;
            case GOT_MESSAGE_ID:
                frame.payload.add8(bi);
                // For a G frame (14 bytes), the 14th payload byte moves the state on, and the byte
                // after it is taken as the checksum.
                if (frame.payload.size() >= frame.getPayloadLength()) {
                    state = Step.GOT_PAYLOAD;
                }
                break;
            case GOT_PAYLOAD:
                // Only the payload bytes enter the checksum; the message id does not.
                if (frame.getCRC() == bi) {
                    listenerGotFrame(frame);
                    state = Step.Unknown;
                    return true;
                } else {
                    // On a mismatch, this byte is not tested as a new preamble, so sync restarts
                    // with the next byte.
                    state = Step.Unknown;
                    Log.e(TAG, "decode: Ltm CRC ERROR "+String.valueOf(bi)+" "+String.valueOf(frame.getCRC()));
                    Log.e(TAG, "decode: "+frame.toString());
                    Answers.getInstance().logCustom(new CustomEvent("LTM CRC required=" + Integer.toHexString(frame.getCRC()) + " got=" + Integer.toHexString(bi)));
                }
                break;
        }


        return false;
    }


    private List<Integer> detectedFrames = new ArrayList<>();

    public static class LTMFrame {
        public static final int PREAMBLE1 = 0x24; // $
        public static final int PREAMBLE2 = 0x54; // T
        public static final int G_FRAME = 0x47; //G
        public static final int N_FRAME = 0x4e;
        public static final int S_FRAME = 0x53; //S
        public static final int O_FRAME = 0x4f;
        public static final int A_FRAME = 0x41; //A
        public static final int X_FRAME = 0x58; //X

        public int Message_ID = 0;
        public Payload payload = new Payload();

        public void Clear() {
            Message_ID = 0;
            payload.clear();
        }

        public int getPayloadLength() {
            switch (Message_ID) {
                case G_FRAME:
                    return 14;
                case N_FRAME:
                    return 6;
                case S_FRAME:
                    return 7;
                case A_FRAME:
                    return 6;
                case X_FRAME:
                    return 6;
                case O_FRAME:
                    return 14;
                default:
                    return 0;
            }
        }

        /**
         * XOR of all payload bytes: 0x01, 0x02 and 0x04 give 0x07. Masking each byte keeps the
         * result in 0..255, so it can equal a byte passed to decode.
         */
        public int getCRC() {
            int crc = 0x0;
            for (int i = 0; i < payload.size(); i++) {
                crc ^= payload.getByte(i) & 0xFF;
            }
            return crc;
        }

        @Override
        public String toString() {
            return "$T" + (char) Message_ID + " pl="+String.valueOf(payload.size())+"\t<payload>\t";
        }
    }
}

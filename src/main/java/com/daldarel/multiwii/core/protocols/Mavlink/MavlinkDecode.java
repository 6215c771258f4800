/*
 * Parses a byte stream into frames, one byte per decode call, with a state machine whose states
 * name the last field received. The fields arrive in this order: the 0xFE start marker, length,
 * sequence, system ID, component ID, message ID, payload, and two checksum bytes. A single
 * MavlinkFrame is reused for every frame. It is cleared when the byte after a start marker
 * arrives, so a listener handed the frame must copy what it needs before more bytes are decoded.
 * Once the payload is complete, the checksum is compared low byte then high byte. A mismatch logs
 * and drops back to searching for a start marker.
 */
package com.daldarel.multiwii.core.protocols.Mavlink;

import android.util.Log;

import com.daldarel.multiwii.core.protocols.MSP.Payload;

public class MavlinkDecode {
    final String TAG = "Mavlink";
    /**
     * Current parser position; parsing begins by hunting for a start marker.
     */
    private Step state = Step.Unknown;
    private MavlinkFrame frame = new MavlinkFrame();
    private MavlinkListener mavlinklistener;

    public MavlinkListener getMavlinklistener() {
        return mavlinklistener;
    }

    public void setMavlinklistener(MavlinkListener mavlinklistener) {
        this.mavlinklistener = mavlinklistener;
    }

    private void listenerGotFrame(MavlinkFrame frame) {
        if (mavlinklistener != null) {
            mavlinklistener.gotFrame(frame);
        }
    }

    /**
     * Returns true only for the byte that delivers a frame: the second checksum byte, once both
     * matched.
     */
    public boolean decode(int inbyte) {
        switch (state) {
            case Unknown:
                // Bytes outside a frame are discarded until 0xFE appears.
                if (inbyte == MavlinkFrame.START_OF_FRAME) {
                    state = Step.GOT_Start_of_frame;
                } else {
                    state = Step.Unknown;
                }
                break;
            case GOT_Start_of_frame:
                // Clearing here rather than after delivery keeps the last delivered frame intact
                // until a new frame begins.
                frame.Clear();
                frame.Payload_length = inbyte;
                state = Step.GOT_Payload_length;
                break;
            case GOT_Payload_length:
                frame.Packet_sequence = inbyte;
                state = Step.GOT_Packet_sequence;
                break;
            case GOT_Packet_sequence:
                frame.System_ID = inbyte;
                state = Step.GOT_System_ID;
                break;
            case GOT_System_ID:
                frame.Component_ID = inbyte;
                state = Step.GOT_Component_ID;
                break;
            case GOT_Component_ID:
                frame.Message_ID = inbyte;
                state = Step.GOT_Message_ID;
                break;
            case GOT_Message_ID:
                // Collects payload bytes until their count reaches the length byte. For example, a
                // length of 28 keeps this state for 28 bytes.
                frame.payload.add8(inbyte);
                if (frame.payload.size() >= frame.Payload_length) {
                    state = Step.GOT_Payload;
                }
                break;
            case GOT_Payload:
                // Computes the checksum over the header and payload when the first checksum byte
                // arrives. It therefore runs once per frame, after Clear restarted it.
                frame.getCRC();
                if (inbyte == frame.crc.getLSB()) {
                    state = Step.GOT_CRC1;
                } else {
                    Log.e(TAG, " decode: LSB " + String.valueOf(inbyte) + " " + String.valueOf(frame.crc.getLSB()));
                    state = Step.Unknown;
                }
                break;
            case GOT_CRC1:
                if (inbyte == frame.crc.getMSB()) {
                    // The listener is called before the state resets and before true is returned,
                    // so it sees the frame synchronously.
                    listenerGotFrame(frame);
                    state = Step.Unknown;
                    return true;
                } else {
                    Log.e(TAG, " decode: MSB " + String.valueOf(inbyte) + " " + String.valueOf(frame.crc.getMSB()));
                    state = Step.Unknown;
                }
                break;
        }
        return false;
    }

    enum Step {
        Unknown,
        GOT_Start_of_frame,
        GOT_Payload_length,
        GOT_Packet_sequence,
        GOT_System_ID,
        GOT_Component_ID,
        GOT_Message_ID,
        GOT_Payload,
        GOT_CRC1,
        GOT_CRC2
    }

    public interface MavlinkListener {
        void gotFrame(MavlinkFrame frame);
    }

    public static class MavlinkFrame {
        static final int START_OF_FRAME = 0xFE;
        public int Payload_length = 0;
        public int Packet_sequence = 0;
        public int System_ID = 0;
        public int Component_ID = 0;
        public int Message_ID = 0;
        /**
         * Package-visible so MavlinkEvaluate can read the payload directly.
         */
        Payload payload = new Payload();
        public CRC crc = new CRC();


        public void Clear() {
            Payload_length = 0;
            Packet_sequence = 0;
            System_ID = 0;
            Component_ID = 0;
            Message_ID = 0;
            payload.clear();
            crc.start_checksum();
        }

        @Override
        public String toString() {
            return "0xFE " + String.valueOf(Payload_length) + "\t" + String.valueOf(Packet_sequence) +
                    "\t" + String.valueOf(System_ID) + "\t" + String.valueOf(Component_ID) + "\t->" +
                    String.valueOf(Message_ID) + "\t<payload>\t";
        }

        /**
         * Feeds the five header fields and then each payload byte into crc in wire order, then
         * calls finish_checksum with the message ID. Clear must have restarted crc first, or the
         * new values add to the old ones.
         */
        public void getCRC() {
            crc.update_checksum(Payload_length);
            crc.update_checksum(Packet_sequence);
            crc.update_checksum(System_ID);
            crc.update_checksum(Component_ID);
            crc.update_checksum(Message_ID);
            for (int i = 0; i < payload.size(); i++) {
                crc.update_checksum(payload.getByte(i));
            }
            crc.finish_checksum(Message_ID);
        }
    }
}

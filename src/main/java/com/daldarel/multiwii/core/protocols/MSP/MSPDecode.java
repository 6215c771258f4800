/*
 * Parses an incoming MSP byte stream one byte at a time and builds outgoing MSP frames. decode
 * walks a state machine through two preamble bytes, a direction byte, a length byte, a message ID,
 * the payload and a trailing XOR checksum, filling one reused MSPFrame. When the checksum matches,
 * it passes that frame to the registered MSPListener and returns true. MSPFrame also turns itself
 * into bytes with getMSPBytes and supplies the per-command timeout that the send queue uses.
 */
package com.daldarel.multiwii.core.protocols.MSP;

import android.util.Log;

import com.daldarel.multiwii.app.App;

import java.util.LinkedList;
import java.util.List;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_REBOOT;

public class MSPDecode {

    /**
     * Each value records the last field consumed, so it tells what the next byte must be; payload
     * bytes are collected while in GOT_Message_ID.
     */
    private enum Step {
        Unknown,
        GOT_PREAMBLE1,
        GOT_PREAMBLE2,
        GOT_DIRECTION,
        GOT_PAYLOAD_SIZE,
        GOT_Message_ID,
        GOT_Payload,
        GOT_CRC
    }

    private final String TAG = "MSP";
    private Step state = Step.Unknown;
    /**
     * One frame object is reused for every incoming message and is cleared when the next message's
     * direction byte arrives, so a listener that keeps data past gotFrame must copy it.
     */
    private MSPFrame frame = new MSPFrame();

    private MSPListener mspListener;

    public MSPDecode() {
    }

    public MSPListener getMspListener() {
        return mspListener;
    }

    public void setMspListener(MSPListener mspListener) {
        this.mspListener = mspListener;
    }

    /**
     * With no listener set, frames are dropped, but decode still returns true for them.
     */
    private void listenerGotFrame(MSPFrame frame) {
        if (this.mspListener != null) {
            mspListener.gotFrame(frame);
        }
    }

    /**
     * Returns true only on the byte that completes a frame whose checksum matches; all other
     * bytes, including a bad checksum, return false. Example: feeding '$','M','>',0,108,108 builds
     * ID 108 with no payload and returns true on the last byte, since the checksum of length 0 and
     * ID 108 is 108.
     */
    public boolean decode(int byteIn) {
        switch (state) {
            case Unknown:
                if (byteIn == MSPFrame.PREAMBLE1) {
                    state = Step.GOT_PREAMBLE1;
                } else {
                    state = Step.Unknown;
                }
                break;
            case GOT_PREAMBLE1:
                if (byteIn == MSPFrame.PREAMBLE2) {
                    state = Step.GOT_PREAMBLE2;
                } else {
                    state = Step.Unknown;
                }
                break;
            case GOT_PREAMBLE2:
                // The frame is cleared before the direction byte is checked, so the previous
                // frame's data is gone even if this byte is invalid.
                frame.Clear();
                if (byteIn == '<' || byteIn == '>' || byteIn == '!') {
                    if (byteIn == '<') frame.direction = MSPFrame.Direction.IN_FC;
                    if (byteIn == '>') frame.direction = MSPFrame.Direction.OUT_FC;
                    if (byteIn == '!') frame.direction = MSPFrame.Direction.ERROR;
                    state = Step.GOT_DIRECTION;
                }
                else {
                    state = Step.Unknown;
                }
                break;
            case GOT_DIRECTION:
                frame.Payload_length = byteIn;
                state = Step.GOT_PAYLOAD_SIZE;
                break;
            case GOT_PAYLOAD_SIZE:
                frame.Message_ID = byteIn;
                // A zero length skips payload collection and goes straight to waiting for the
                // checksum.
                if (frame.Payload_length == 0) {
                    state = Step.GOT_Payload;
                } else {
                    state = Step.GOT_Message_ID;
                }
                break;
            case GOT_Message_ID:
                frame.payload.add8(byteIn);
                if (frame.payload.size() >= frame.Payload_length) {
                    state = Step.GOT_Payload;
                }
                break;
            case GOT_Payload:
                if (frame.getCRC() == byteIn) {
                    listenerGotFrame(frame);
                    // An '!' frame is still delivered to the listener before it is logged as
                    // unsupported.
                    if (frame.direction == MSPFrame.Direction.ERROR) {
                        Log.e(TAG, "FC doesn't support this command " + String.valueOf(frame.Message_ID)
                                + " datasize=" + String.valueOf(frame.payload.size()));
                        App.getInstance().fabricLogger.logEvent("UNSUPPORTED_COMMAND","command", String.valueOf(frame.Message_ID));
                    }

                    state = Step.Unknown;
                    return true;
                } else {
                    // A bad checksum discards the frame and falls through to return false; its
                    // fields stay until the next direction byte clears them.
                    state = Step.Unknown;
                    Log.e(TAG, "decode: MSP CRC ERROR " + String.valueOf(byteIn) + " "+  String.valueOf(frame.getCRC()));
                    Log.e(TAG, "decode: " + frame.toString());
                    App.getInstance().fabricLogger.logEvent("COMMAND_CRC_ERR","command_CRC_datasize", String.valueOf(frame.Message_ID)
                    + "_" + String.valueOf(byteIn) + "[" + String.valueOf(frame.getCRC()) + "]_" + String.valueOf(frame.payload.size()));
                    if (frame.direction == MSPFrame.Direction.ERROR) {
                        Log.e(TAG, "FC doesn't support this command " + String.valueOf(frame.Message_ID)
                                + " datasize=" + String.valueOf(frame.payload.size()));
                        App.getInstance().fabricLogger.logEvent("UNSUPPORTED_COMMAND","command", String.valueOf(frame.Message_ID));
                    }
                }
        }
        return false;
    }

    public interface MSPListener {
        void gotFrame(MSPFrame mspFrame);
    }

    /**
     * Holds one MSP message in either direction: the decoder fills its public fields while
     * parsing, and the queue builds outgoing frames with the constructors.
     */
    public static class MSPFrame {
        public enum Direction {
            IN_FC,
            OUT_FC,
            ERROR,
            None
        }

        public enum Priority {
            NORMAL,
            HIGH_SEND_NOW,
            HIGHEST_SEND_NOW_AND_REPEAT,
        }

        public static final int PREAMBLE1 = '$';
        public static final int PREAMBLE2 = 'M';

        /**
         * In milliseconds, since the queue's watchdog compares it with elapsed
         * System.currentTimeMillis time.
         */
        private int timeout=500;
        /**
         * The length read from the stream, or the payload size at construction; getCRC uses this
         * value rather than payload.size().
         */
        public int Payload_length = 0;
        public int Message_ID = 0;
        public Payload payload = new Payload();
        public Priority priority = Priority.NORMAL;
        public Direction direction;

        public MSPFrame() {
        }

        @Deprecated
        public MSPFrame(int Message_ID, Payload payload) {
            this.Message_ID = Message_ID;
            if (payload != null) {
                this.payload = payload;
                Payload_length = this.payload.size();
            }
            direction =Direction.IN_FC;
        }

        public MSPFrame(int Message_ID, Payload payload , Priority priority) {
            this.Message_ID = Message_ID;
            this.priority = priority;
            if (payload != null) {
                // Unlike the deprecated constructor, this stores a new Payload filled from the
                // argument instead of the argument itself.
                this.payload = new Payload().setPayload(payload);
                Payload_length = this.payload.size();
            }
           direction =Direction.IN_FC;
        }



        /**
         * Overrides the default timeout of 500; EEPROM write and reboot still get four times the
         * given value.
         */
        public MSPFrame(int Message_ID, Payload payload , Priority priority, int customTimeout) {
            this.Message_ID = Message_ID;
            this.priority = priority;
            if (payload != null) {
                this.payload = new Payload().setPayload(payload);
                Payload_length = this.payload.size();
            }
            direction =Direction.IN_FC;
            this.timeout = customTimeout;
        }

        /**
         * Always writes '<' as the direction byte, whatever the direction field holds, and masks
         * each field to 8 bits.
         */
        public List<Byte> getMSPBytes() {
            List<Byte> bf = new LinkedList<Byte>();
            bf.add((byte) PREAMBLE1);
            bf.add((byte) PREAMBLE2);
            bf.add((byte) '<');
            bf.add((byte) (payload.size()&0xFF));
            bf.add((byte) (Message_ID&0xFF));
            for (int idx = 0; idx < payload.size(); idx++) {
                bf.add((byte) (payload.getByte(idx)&0xFF));
            }
            bf.add((byte) (getCRC()&0xFF));
            return bf;
        }

        public void Clear() {
            direction = Direction.None;
            Payload_length = 0;
            Message_ID = 0;
            payload.clear();
        }

        /**
         * XORs the low 8 bits of the length, the ID and each payload byte, so the result stays
         * within 0-255. Example: length 2, ID 100, payload 1,2 gives 2^100=102, 102^1=103,
         * 103^2=101.
         */
        public int getCRC() {
            int crc = 0;
            crc = crc ^ (Payload_length&0xFF);
            crc = crc ^ (Message_ID&0xFF);
            for (int i = 0; i < payload.size(); i++) {
                crc = crc ^ (payload.getByte(i)&0xFF);
            }
            return crc;
        }

        public int getTimeout(){
            if(Message_ID == MSP_EEPROM_WRITE || Message_ID == MSP_REBOOT){
                // these commands get four times the normal timeout
                return timeout*4;
            }
            return timeout;
        }

        @Override
        public String toString() {
            String dir = "";
            switch (direction) {
                case IN_FC:
                    dir = "IN_FC";
                    break;
                case OUT_FC:
                    dir = "OUT_FC";
                    break;
                case ERROR:
                    dir = "ERROR";
                    break;
            }
            return "MSP  " + String.valueOf(Message_ID) + "\t" + dir + "\t"
                    + "pl=" + String.valueOf(Payload_length) + "\t "
                    + String.valueOf( priority);
        }
    }
}

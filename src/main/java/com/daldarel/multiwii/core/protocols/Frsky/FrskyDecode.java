/*
 * Reassembles FrSky telemetry frames from bytes fed one at a time to decode. A 0x7E byte closes
 * the frame being collected and is then stored as byte 0 of the next one. A closed frame reaches
 * the listener only if it holds exactly ten bytes and passes checkCRC, and the single shared
 * FrskyFrame is cleared either way. FrskyFrame also parses its stored bytes into sensor id, frame
 * type, data id and value.
 */
package com.daldarel.multiwii.core.protocols.Frsky;

import android.util.Log;

import com.daldarel.multiwii.core.protocols.MSP.Payload;

public class FrskyDecode {

    private final String TAG = "Frsky";

    /**
     * Receives the decoder's one reused frame, which is cleared as soon as gotFrame returns, so an
     * implementation must read or copy what it needs before returning.
     */
    public interface FrskyListener{
        void gotFrame(FrskyFrame frame);
    }

    private FrskyListener frskyListener;

    public FrskyListener getFrskyListener() {
        return frskyListener;
    }

    public void setFrskyListener(FrskyListener frskyListener) {
        this.frskyListener = frskyListener;
    }

    private void listenerGotFrame(FrskyFrame frame) {
        if (frskyListener != null) {
            frskyListener.gotFrame(frame);
        }
    }


    private enum  Step {
        Unknown,
        IN_FRAME,
        DATA_XOR,
        GOT_REQUIRED_SIZE
    }

    private Step state = Step.Unknown;
    private FrskyFrame    frame = new FrskyFrame();
    /**
     * Payload layout: byte 0 is the 0x7E marker, 1 the sensor id, 2 the frame type, 3-4 the data
     * id, 5-8 the value and 9 the checksum.
     */
    public static class FrskyFrame {
        public static final int FSSP_SENSOR_ID1 = 0x1B;
        public static final int FSSP_SENSOR_ID2 = 0x0D;
        public static final int FSSP_SENSOR_ID3 = 0x34;
        public static final int FSSP_SENSOR_ID4 = 0x67;

        public static final int FSSP_SENSOR_INTERNAL_RSSI = 0x98;

        public static final int PREAMBLE_START_STOP = 0x7E;
        public static final int NEXT_BYTE_XOR = 0x7D;
        public static final int XOR_MASK = 0x20;
        public static final int RX_PACKET_SIZE = 0x9;

        public static final int FSSP_DATA_FRAME = 0x10;

        public int sensorId = 0;
        public int frameType = 0;
        public int dataId = 0;
        public int value = 0;

        public Payload payload = new Payload();
        public static final int FSSP_DATAID_ASPD = 0x0A00;
        public static final int FSSP_DATAID_ADC1 = 0xF102;
        public static final int FSSP_DATAID_ADC2 = 0xF103;
        public static final int FSSP_DATAID_A3 = 0x0900;
        public static final int FSSP_DATAID_A4 = 0x0910;
        public static final int FSSP_DATAID_FUEL = 0x0600;
        public static final int FSSP_DATAID_VARIO = 0x0110;
        public static final int FSSP_DATAID_SPEED = 0x0830;
        public static final int FSSP_DATAID_LATLONG = 0x0800;
        public static final int FSSP_DATAID_HEADING = 0x0840;
        public static final int FSSP_DATAID_ALTITUDE = 0x0100;
        public static final int FSSP_DATAID_GPS_ALT = 0x0820;
        public static final int FSSP_DATAID_T1 = 0x0400;
        public static final int FSSP_DATAID_T2 = 0x0410;
        public static final int FSSP_DATAID_RPM = 0x050F;
        public static final int FSSP_DATAID_CELLS = 0x0300;
        public static final int FSSP_DATAID_CELLS_LAST = 0x030F;
        public static final int FSSP_DATAID_VFAS = 0x0210;
        public static final int FSSP_DATAID_CURRENT = 0x0200;
        public static final int FSSP_DATAID_CAP_USED = 0x0600;
        public static final int FSSP_DATAID_ACCX = 0x0700;
        public static final int FSSP_DATAID_ACCY = 0x0710;
        public static final int FSSP_DATAID_ACCZ = 0x0720;

        public void Clear(){
            sensorId = 0;
            frameType = 0;
            dataId = 0;
            value = 0;
            payload.clear();
        }
        /**
         * Adds the bytes from index 2 through the checksum at index 9 and folds each carry above
         * bit 7 back into the low byte; a valid frame totals 0xFF. For example 0xF0 then 0x20
         * gives 0x110, adding the carry 1 makes 0x111, and masking leaves 0x11.
         */
        boolean checkCRC() {
            int crc = 0;
            for (int i = 2; i < payload.size(); i++) {
                crc += payload.getByte(i);
                crc += crc >> 8;
                crc &= 0x00ff;
            }
            return (crc == 0x00ff);
        }

        public void extractValues(){
            // Restarting at index 0 and discarding the 0x7E marker lines the following reads up
            // with the payload layout.
            payload.ResetReadIndex();
            payload.read8();
            sensorId  = payload.read8();
            frameType = payload.read8();
            dataId    = payload.read16();
            value     = payload.read32();

            Log.d("Frsky", "evaluate extractValues: sensorID="+ Integer.toHexString(sensorId)+"  frameType="+  Integer.toHexString(frameType)+
                    "  dataId="+Integer.toHexString(dataId)+" value="+Integer.toString(value));
        }

        @Override
        public String toString() {
            return "FRSKY size="+String.valueOf(payload.size())+"\t"+payload.toHexString();
        }
    }

    private final boolean debug = false;
    /**
     * Keeps its value between calls and is not reset when a frame ends.
     */
    boolean xor = false;
    public boolean decode(int b) {
        if (b == FrskyDecode.FrskyFrame.PREAMBLE_START_STOP){     //end of frame, reset machine state
            // a complete frame holds the preamble byte plus the packet
            if(frame.payload.size() == FrskyDecode.FrskyFrame.RX_PACKET_SIZE + 1 && frame.checkCRC()){
                listenerGotFrame(frame);
            } else{
                // Also reached when fewer than ten bytes were stored, for example when two 0x7E
                // bytes arrive in a row.
                Log.e(TAG, "decode: Frsky CRC error: "+frame.toString()+" ["+String.valueOf(frame.checkCRC()));
            }
            frame.Clear();
        }

        // Nothing above returns, so the 0x7E itself is stored here as byte 0; bytes beyond the
        // tenth are dropped until the next 0x7E.
        if(frame.payload.size() < FrskyDecode.FrskyFrame.RX_PACKET_SIZE + 1) {

            // 0x7D is never stored; it only marks the next byte as escaped.
            if (b == FrskyFrame.NEXT_BYTE_XOR) {
                xor = true;
            }
            else {
                // XOR with 0x20 restores the escaped byte, so 0x5E becomes 0x7E and 0x5D becomes
                // 0x7D.
                if (xor) {
                    frame.payload.add8(b ^ FrskyFrame.XOR_MASK);
                    xor = false;
                } else {
                    frame.payload.add8(b);
                }
            }
        }

        // Always false; frames are delivered only through the listener.
        return false;
    }

}

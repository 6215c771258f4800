package com.daldarel.multiwii.core.protocols.Mavlink;

/**
 * MAVLink 1 checksum: CRC-16/X.25 (MCRF4XX) seeded 0xFFFF over the header after the start marker
 * and the payload, finished with the message's CRC_EXTRA byte.
 */
public class CRC {
    /**
     * CRC_EXTRA of the messages MavlinkEvaluate knows: HEARTBEAT 0, SYS_STATUS 1, ATTITUDE 30,
     * RC_CHANNELS_RAW 35, VFR_HUD 74.
     */
    private static final int[][] CRC_EXTRA = {{0, 50}, {1, 124}, {30, 39}, {35, 244}, {74, 20}};
    private int crc;

    public CRC() {
        start_checksum();
    }

    public void start_checksum() {
        crc = 0xFFFF;
    }

    public void update_checksum(int data) {
        int tmp = (data & 0xFF) ^ (crc & 0xFF);
        tmp = (tmp ^ (tmp << 4)) & 0xFF;
        crc = ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
    }

    public void finish_checksum(int messageId) {
        for (int[] extra : CRC_EXTRA) {
            if (extra[0] == messageId) update_checksum(extra[1]);
        }
    }

    public int getLSB() {
        return crc & 0xFF;
    }

    public int getMSB() {
        return (crc >> 8) & 0xFF;
    }
}

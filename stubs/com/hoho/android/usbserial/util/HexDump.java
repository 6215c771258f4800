// Stand-in for the usb-serial library's HexDump: the one call Payload makes.
package com.hoho.android.usbserial.util;

public class HexDump {
    /**
     * Two upper-case hex digits: (byte) 0x0a gives "0A".
     */
    public static String toHexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }
}

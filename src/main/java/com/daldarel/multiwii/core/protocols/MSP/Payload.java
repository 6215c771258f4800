/*
 * Holds a byte sequence as a list of Characters, each carrying one byte value, and packs and
 * unpacks little-endian integers and floats in it. Writers append with add8/add16/add32 or
 * setPayload. Readers consume from readIndex with read8/read16/read32/readFloat; these advance the
 * index even when a read fails, and then return 0. clear empties the list but keeps readIndex, so
 * callers rewind with ResetReadIndex before reading a refilled payload.
 */
package com.daldarel.multiwii.core.protocols.MSP;

import android.util.Log;

import com.hoho.android.usbserial.util.HexDump;

import java.util.ArrayList;
import java.util.List;

public class Payload {
    private List<Character> payload;
    private int readIndex = 0;

    public Payload() {
        payload = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, so changes made through either reference show in both.
     */
    public Payload(List<Character> payload) {
        this.payload = payload;
    }

    public List<Character> getPayload() {
        return payload;
    }

    /**
     * Appends to the current contents rather than replacing them, and returns this for chaining.
     */
    public Payload setPayload(List<Character> payload) {
        for (int i = 0; i < payload.size(); i++) {
            this.payload.add(payload.get(i));
        }
        return this;
    }

    public Payload setPayload(Payload payload) {
        for (int i = 0; i < payload.size(); i++) {
            this.payload.add((char) payload.getByte(i));
        }
        return this;
    }

    /**
     * Returns the stored char widened to int, so the result is never negative.
     */
    public int getByte(int index) {
        return payload.get(index);
    }

    //Gives Character array
    public Character[] toArray() {
        return (payload.toArray(new Character[payload.size()]));
    }

    public void add8(int data) {
        payload.add((char) data);
    }

    /**
     * Low byte first: 0x1234 is stored as 0x34 then 0x12.
     */
    public void add16(int data) {
        payload.add((char) (data & 0xFF));
        payload.add((char) ((data >> 8) & 0xFF));
    }

    public void add32(int data) {
        payload.add((char) (data & 0xFF));
        payload.add((char) ((data >> 8) & 0xFF));
        payload.add((char) ((data >> 16) & 0xFF));
        payload.add((char) ((data >> 24) & 0xFF));
    }

    //Pull 8 bits out of payload, increase read index
    public int read8() {
        int data = 0;
        try {
            data = payload.get(readIndex++) & 0xff;
        } catch (Exception e) {
            Log.e("EZ-GUI", "payload read8: can't read");
        }
        return data;
    }

    //Pull 16 bits out of payload, increase read index
    public int read16() {
        int data = 0;
        try {
            data = payload.get(readIndex++) & 0xff;
            data |= payload.get(readIndex++) << 8;
            // Keeps the low 16 bits as a signed value: bytes 0x34, 0xFF give 0xFF34, which becomes
            // -204.
            data = data << 16 >> 16; // extend sign
        } catch (Exception e) {
            Log.e("EZ-GUI", "payload read16: can't read");
            data = 0;
        }
        return data;
    }

    /**
     * Gives the same value as read16, low byte first. The index moves forward by two before
     * reading, so a failed read still skips both positions.
     */
    public int read16littleEndian() {
        readIndex++;
        readIndex++;
        int data = 0;
        try {
            data = payload.get(readIndex - 2) & 0xff;
            data |= payload.get(readIndex - 1) << 8;
            data = data << 16 >> 16; // extend sign
        } catch (Exception e) {
            Log.e("EZ-GUI", "payload read16: can't read");
            data = 0;
        }
        return data;
    }

    //Pull 32 bits out of payload, increase read index
    public int read32() {
        int data = 0;
        try {
            // Each byte is masked and shifted into its own bit range, so + acts like |. A top byte
            // of 0x80 or more gives a negative int: 01 00 00 80 yields -2147483647.
            data = (payload.get(readIndex++) & 0xff);
            data += (payload.get(readIndex++) & 0xff) << 8;
            data += (payload.get(readIndex++) & 0xff) << 16;
            data += (payload.get(readIndex++) & 0xff) << 24;
        } catch (Exception e) {
            Log.e("EZ-GUI", "payload read32: can't read");
            data = 0;
        }
        return data;
    }

    //Pull 32 bits out of payload as a float, increase read index
    public float readFloat() {
        float data = 0;
        try {
            int bits = (payload.get(readIndex++) & 0xff);
            bits += (payload.get(readIndex++) & 0xff) << 8;
            bits += (payload.get(readIndex++) & 0xff) << 16;
            bits += (payload.get(readIndex++) & 0xff) << 24;
            // Reinterprets the little-endian bits as an IEEE 754 float: bytes 00 00 80 3F give
            // 0x3F800000, which is 1.0f.
            data = Float.intBitsToFloat(bits);
        } catch (Exception e) {
            Log.e("EZ-GUI", "payload readFloat: can't read");
        }
        return data;
    }

    /**
     * Concatenates every element from the start and ignores readIndex.
     */
    public String readString() {
        String str = "";
        for (Character c : payload) {
            str += c;
        }
        return str;
    }

    public void clear() {
        payload.clear();
    }

    public int size() {
        return payload.size();
    }

    public void ResetReadIndex() {
        readIndex = 0;
    }

    public String toHexString() {
        String packetstring = "";
        for (int i = 0; i < payload.size(); i++) {
            // Each element is narrowed to a byte before HexDump formats it, and each result is
            // followed by a space.
            packetstring += HexDump.toHexString((byte) payload.get(i).charValue()) + " ";
        }
        return packetstring;
    }
}

/*
 * Maps GATT UUID strings to readable names for the services and characteristics shown on BLE
 * serial modules.
 */
package com.daldarel.multiwii.core.Communication.Drivers;

import java.util.HashMap;

/**
 * Names of the GATT services and characteristics the BLE serial modules show.
 */
public class BLE_SampleGattAttributes {
    /**
     * Filled once by the static block, and every key is lowercase.
     */
    private static final HashMap<String, String> attributes = new HashMap<>();

    static {
        attributes.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
        attributes.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
        attributes.put("0000ffe0-0000-1000-8000-00805f9b34fb", "Serial Service");
        attributes.put("0000ffe1-0000-1000-8000-00805f9b34fb", "Serial RX/TX");
        attributes.put("00002902-0000-1000-8000-00805f9b34fb", "Client Characteristic Configuration");
    }

    public static String lookup(String uuid, String defaultName) {
        // The UUID is lowercased before lookup, so "0000FFE1-0000-1000-8000-00805F9B34FB" also
        // gives "Serial RX/TX". An unknown UUID returns defaultName.
        String name = attributes.get(uuid.toLowerCase());
        return name == null ? defaultName : name;
    }
}
